/*
 * Shared base for the app's activities. On creation it styles the status bar, pushes the activity
 * onto ScreenManager, registers it as a QihuaJni callback and attaches a swipe-to-close layout,
 * and onDestroy undoes each of these. Subclasses override empty hooks (titleBack, rightMenuAction,
 * addAction, handleMessage, HanderRecvMsg), which are called by title-bar clicks, mHandler and
 * QihuaJni. One loading dialog at a time is held in fields and replaced on each show. On resume
 * and pause it reports to Umeng analytics and asks CoreApp.CORE_CALLBACK to check notices or to
 * mark that the auth page must be shown once the app has left the foreground.
 */
package com.ixvivik.qihua.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.login.LoginForgetpw;
import com.ixvivik.qihua.login.LoginForgetpwnew;
import com.ixvivik.qihua.login.LoginForgetpwnext;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CoreBaseActivity extends FragmentActivity implements CommonCallBack {
    /**
     * Obtained in onCreate, so it is null before then.
     */
    public QihuaJni mQihuaJni;
    public TextView coreTitle;
    /**
     * 左上角返回按钮
     */
    public RelativeLayout coreTitleBack;

    protected TextView coreRightMenu;
    public ImageView addImage;

    /**
     * Read in onResume. Subclasses call checkNotice(false) or checkAuth(false) before onResume
     * runs to skip the unread-notice check or the auth-page registration.
     */
    protected boolean checkNotice = true;
    protected boolean checkAuth = true;
    /**
     * Created while the activity is constructed, so it uses that thread's looper, normally the
     * main thread. Every message is handed to the overridable handleMessage, and
     * setNeedShowAuthPage also posts its delayed task here.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            CoreBaseActivity.this.handleMessage(msg);
        }
    };
    public SwipeBackLayout swipeBackLayout;
    /**
     * Holds at most one loading dialog, with loading as the animation inside it; both are set and
     * cleared together.
     */
    private Dialog loadingDialog;
    private AnimationDrawable loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 only, an activity whose theme is translucent or floating has its requested
        // orientation reset to unspecified before super.onCreate, because that release rejects a
        // fixed orientation for such windows.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                fixOrientation();
            }
        }
        // Paired with popActivity in onDestroy.
        ScreenManager.getScreenManager().pushActivity(this);
        //android6.0及以上设置状态栏字体颜色为黑色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            // An auxiliary function to make the background can be displayed in the status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // StartPageActivity, MainActivity and the three LoginForgetpw classes draw their
            // content under a transparent status bar with dark icons. Every other activity gets a
            // solid title_background status bar, also with dark icons.
            if (getClass().equals(StartPageActivity.class) || getClass().equals(MainActivity.class)
                    || getClass().equals(LoginForgetpw.class)
                    || getClass().equals(LoginForgetpwnew.class)
                    || getClass().equals(LoginForgetpwnext.class)) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.title_background));
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // Window flags and the status bar colour are set before super.onCreate, while no content
        // view exists yet.
        super.onCreate(savedInstanceState);

        // From here until removeCallBack in onDestroy, QihuaJni may deliver HanderRecvMsg calls to
        // this activity.
        mQihuaJni = QihuaJni.getInstance(CoreApp.INSTANCE);
        mQihuaJni.addCallback(this);
        QihuaJni.InitJni(getApplicationContext());

        // Plays the enter animation; the matching exit animation is set in finish.
        overridePendingTransition(R.anim.activity_ani_enter, 0);
        // Clears both the window and the decor backgrounds, so whatever lies behind shows through
        // wherever the content does not draw.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated without a parent and then attached to this activity; setSwipeBackEnable depends
        // on this having run.
        swipeBackLayout = (SwipeBackLayout) mInflater.inflate(R.layout.base, null);
        swipeBackLayout.attachToActivity(this);
    }

    /**
     * Uses reflection to overwrite the private mActivityInfo.screenOrientation. If the field
     * cannot be reached it prints the stack trace and returns false.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the theme's window attributes through the internal styleable array and passes them to
     * the hidden ActivityInfo.isTranslucentOrFloating. Any reflection failure yields false, which
     * skips the API 26 workaround.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    // 设置是否开启滑动关闭界面
    public void setSwipeBackEnable(boolean enable) {
        // Must run after onCreate, because swipeBackLayout is null until then.
        swipeBackLayout.setEnableGesture(enable);
    }

    /**
     * title back
     */
    protected void initTitle(String title) {
        coreTitle = findViewById(R.id.title_layout_title);
        coreTitle.setText(title);
        coreTitleBack = findViewById(R.id.title_layout_leftRel);
        coreTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                titleBack();
            }
        });
    }

    /**
     * The content view must contain title_right_menu; it is made visible and its clicks go to
     * rightMenuAction.
     */
    protected void initRightMenu(String menuTitle) {
        coreRightMenu = findViewById(R.id.title_right_menu);
        coreRightMenu.setText(menuTitle);
        coreRightMenu.setVisibility(View.VISIBLE);
        coreRightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rightMenuAction();
            }
        });
    }

    protected void rightMenuAction() {

    }

    /**
     * The content view must contain iv_add; it is made visible and its clicks go to addAction.
     */
    protected void showAddIcon() {
        addImage = findViewById(R.id.iv_add);
        addImage.setVisibility(View.VISIBLE);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addAction();
            }
        });
    }

    protected void titleBack() {
    }

    protected void addAction() {

    }

    protected void handleMessage(Message msg) {
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so this on its own does not close the activity; the back key is
        // closed through onKeyDown instead.
        overridePendingTransition(0, R.anim.activity_ani_exist);
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish, the point at which the platform
        // applies an overriding transition.
        super.finish();
        overridePendingTransition(0, R.anim.activity_ani_exist);
    }

    /**
     * Both this overload and the next show a dialog that the back key can cancel; an empty tips
     * string hides the text line.
     */
    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    public void showLoadingDialog(String tips) {
        showLoadingDialogWithListener(tips, false);
    }

    /**
     * requestTAG is used only in the log line.
     */
    public void showLoadingDialog(String tips, int requestTAG) {
        MLog.i("loading", "===show===" + this.getClass().getSimpleName() + " " + requestTAG);

        showLoadingDialogWithListener(tips, false);
    }

    /**
     * isCancel true makes the dialog non-cancelable: keylistener swallows the back key and
     * setCancelable(false) is applied. With false, the back key can still cancel the dialog, but
     * the fields stay set until dismissDialog runs.
     */
    public void showLoadingDialogWithListener(String tips, boolean isCancel) {
        // Dismisses any earlier dialog first, so the fields never lose track of a dialog that is
        // still on screen.
        dismissDialog();
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        if (isCancel) {
            adb.setOnKeyListener(keylistener).setCancelable(false);
        }
        loadingDialog = adb.create();
        loadingDialog.show();

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.loading_dialog_view, null);
        ImageView loadingIv = v.findViewById(R.id.loading_mark_iv);
        TextView loadTextView = v.findViewById(R.id.textView1);
        // A null or empty tips hides the text line.
        if (TextUtils.isEmpty(tips)) {
            loadTextView.setVisibility(View.GONE);
        }
        loadTextView.setText(tips);
        // The image in loading_dialog_view must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        loading = (AnimationDrawable) loadingIv.getDrawable();
        loadingDialog.setContentView(v);
        Window window = loadingDialog.getWindow();
        loadingDialog.setCanceledOnTouchOutside(false);
        window.setGravity(Gravity.CENTER);
        // The dialog window is sized to wrap its content and centred on screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        loading.start();
        loadingDialog.show();

    }

    /**
     * Does nothing when no dialog is held. If stop or dismiss throws, the exception is swallowed
     * and both fields keep their values, so the next call tries again.
     */
    public void dismissDialog() {
        MLog.i("loading", "===dissmiss===" + this.getClass().getSimpleName());
        if (loadingDialog != null) {
            try {
                loading.stop();
                loadingDialog.dismiss();
                loadingDialog = null;
                loading = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * key only changes the log line.
     */
    public void dismissDialog(String key) {
        MLog.i("loading", "===dissmiss===" + this.getClass().getSimpleName() + " " + key);
        dismissDialog();
    }

    public void checkNotice(boolean checkNotice) {
        this.checkNotice = checkNotice;
    }

    public void checkAuth(boolean checkAuth) {
        this.checkAuth = checkAuth;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMConfigure.setLogEnabled(false);
        MobclickAgent.onResume(this);
        MobclickAgent.onError(this);
        // Both checks require CoreApp.CORE_CALLBACK to be set; the notice check also requires
        // authPageEnable() to return true.
        if (checkAuth && CoreApp.CORE_CALLBACK != null) {
            CoreApp.CORE_CALLBACK.registerSafeAuthPage(this);
        }
        if (CoreApp.CORE_CALLBACK != null && checkNotice) {
            if (CoreApp.CORE_CALLBACK.authPageEnable()) {
                CoreApp.CORE_CALLBACK.checkUnreadNotice();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        setNeedShowAuthPage();
    }

    /**
     * After 200 ms on mHandler, if isRunningForeground reports false, the callback is told the
     * auth page must be shown. The delay gives a newly started activity of this app time to reach
     * the front, so moving between the app's own screens does not set the flag.
     */
    private void setNeedShowAuthPage() {
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isRunningForeground()) {
                        if (CoreApp.CORE_CALLBACK != null) {
                            CoreApp.CORE_CALLBACK.setNeedShowAuthPage(true);
                        }
                    }
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the top task. It returns true when that task's top activity belongs to this
     * package and the process has foreground importance, or when the top activity belongs to
     * another package but the task's base activity name contains InformationActivity. Example:
     * after the Home key, the top activity is the launcher's and the base is not
     * InformationActivity, so the result is false.
     */
    public boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        // Assumes at least one running task; get(0) throws on an empty list.
        ComponentName topActivity = tasksInfo.get(0).baseActivity;
        String topAc = tasksInfo.get(0).topActivity.getPackageName();

        if (getPackageName().equals(topAc) && isAppProcessForeground(am)) {
            return true;
        } else if (!getPackageName().equals(topAc)
                && topActivity.getClassName().contains("com.ixvivik.qihua.fragmentTab.InformationActivity")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the process whose name equals the package name and reports whether its importance is
     * IMPORTANCE_FOREGROUND; a null list or no match gives false.
     */
    private boolean isAppProcessForeground(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Undoes the callback registration and the ScreenManager push from onCreate, and dismisses
        // any loading dialog still held.
        super.onDestroy();
        mQihuaJni.removeCallBack(this);

        dismissDialog();
        ScreenManager.getScreenManager().popActivity(this);
    }

    @Override
    public void HanderRecvMsg(int i, int j, int k, String s, String s1, String s2) {

    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used only when showLoadingDialogWithListener gets isCancel true. It consumes back-key events
     * whose repeat count is 0 (the first down and the up), so the dialog stays open; repeated
     * key-downs are not consumed.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key closes the activity directly through finish, which also plays the exit
            // animation, and the event is reported as handled.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Off by default; sethideInputOnTouchOutside turns it on.
     */
    private boolean hideInputOnTouchOutside = false;

    public void sethideInputOnTouchOutside(boolean flag) {
        this.hideInputOnTouchOutside = flag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (hideInputOnTouchOutside) {
            // On a press, the soft keyboard is hidden if the focused view is an EditText and the
            // touch falls outside it; the press is then dispatched normally.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return super.dispatchTouchEvent(ev);
            }
            // Other events go to the window first, then to the activity's own handler
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Whether the current need to hide
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch point with the EditText's rectangle in window coordinates, using
        // strict comparisons, so the border counts as outside. Example: an EditText at (20, 100)
        // sized 300 by 50 accepts x between 20 and 320 and y between 100 and 150 exclusive; a
        // touch at (10, 120) is outside, so the result is true. A null or non-EditText focus gives
        // false.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //get the input box locationInWindow
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                //click inside the edittext, no hide
                return false;
            } else {
                //outside, hide
                return true;
            }
        }
        return false;
    }
}
