/*
 * Keeps a process-wide stack of activities, where the last element is the current one. Callers
 * register activities with pushActivity, and the pop methods finish and remove them. The stack is
 * static, so every caller of the lazily created singleton shares it. An activity is tracked only
 * after pushActivity has been called for it, and it stays listed until a pop method removes it.
 * Lookups compare exact classes, so a subclass never matches its parent class.
 */
package com.ixvivik.qihua.utils;

import android.app.Activity;

import com.ixvivik.qihua.base.CoreBaseActivity;

import java.util.Stack;

public class ScreenManager {
	/**
	 * Index 0 holds the oldest entry, and the last element is the top of the stack.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static ScreenManager instance;

	private ScreenManager() {
	}

	/**
	 * Creates the instance on the first call. The stack is static, so it exists before any
	 * instance does.
	 */
	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}
	public void popActivity(Class className) {
		if (className!= null) {
			MLog.i("ScreenManager", "popActivity(class)=="+className.getSimpleName());
		}
		try {
            if (activityStack!=null&&!activityStack.isEmpty()){
                // Walking from the top down means that removing the entry at i shifts only the
                // entries above it, so the indices still to visit stay valid. A null entry ends
                // the scan early.
                for (int i=activityStack.size()-1;i>=0;i--) {
                    Activity activity =activityStack.get(i);
                    if (activity == null) {
                        break;
                    }
                    // Compares class names, so every tracked instance of the class is finished,
                    // not just the top one.
                    if (activity.getClass().getName().equals(className.getName())) {
                        popActivity(activity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void popActivity(Activity activity) {
		if (activity != null) {
			MLog.i("ScreenManager", "popActivity(activity)=="+activity.getClass().getSimpleName());
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Needs a non-empty stack, because lastElement throws NoSuchElementException on an empty one
	 * and nothing here catches it.
	 */
	public void popActivity() {
		Activity activity = activityStack.lastElement();
		if (activity != null) {
			MLog.i("ScreenManager", "popActivity=="+activity.getClass().getSimpleName());
			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * Returns the top activity, or null when nothing is tracked.
	 */
	public Activity currentActivity() {
		Activity activity = null;

		if (activityStack!=null&&!activityStack.isEmpty()) {
			activity = activityStack.lastElement();
		}

		return activity;
	}

	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Starts nothing. It only moves each activity of the given class to index 0, the bottom of the
	 * stack, so that activity is no longer the current one.
	 */
	public void startActivity(Class cls) {
		for (int i = 0; i < activityStack.size(); i++) {
			if (activityStack.get(i).getClass().equals(cls)) {
				activityStack.add(0, activityStack.remove(i));
			}
		}
	}

	/**
	 * Returns the oldest tracked activity of exactly this class, or null if there is none.
	 */
	public Activity getActivity(Class cls) {
		Activity activity = null;
		for (int i = 0; i < activityStack.size(); i++) {
			if (activityStack.get(i).getClass().equals(cls)) {
				activity=activityStack.get(i);
				break;
			}
		}
		return activity;
	}
	public void popAllActivityExceptOne(Class cls) {
		if (cls!= null) {
			MLog.i("ScreenManager", "popAllActivityExceptOne(class)=="+cls.getSimpleName());
		}
		try{
			// Pops from the top until the stack is empty or the top is of class cls. Entries below
			// the kept activity stay, and a null cls clears the whole stack, e.g. [A, B, C] with
			// cls B pops C and leaves [A, B].
			while (true) {
				Activity activity = currentActivity();
				if (activity == null) {
					break;
				}
				if (cls != null && activity.getClass().equals(cls)) {

					break;
				}
				// The activity's dialog is dismissed before the activity is finished.
				if(activity instanceof CoreBaseActivity)
				{
					((CoreBaseActivity)activity).dismissDialog();
				}
				popActivity(activity);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	
	}
	/**
	 * Behaves the same as popActivity(Class): it scans from the top and finishes every tracked
	 * instance of the class.
	 */
	public void popAllScreenNoticeActivity(Class className) {
		if (className!= null) {
			MLog.i("ScreenManager", "popAllScreenNoticeActivity(class)=="+className.getSimpleName());
		}
		try {
			if (activityStack!=null&&!activityStack.isEmpty()){
				for (int i=activityStack.size()-1;i>=0;i--) {
					Activity activity =activityStack.get(i);
					if (activity == null) {
						break;
					}
					if (activity.getClass().getName().equals(className.getName())) {
						popActivity(activity);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
