/*
 * Shows a confirmation dialog that asks whether to remove a named meeting room member. It reports
 * which button was tapped to an optional listener, together with the list position passed to show.
 * The context comes from the constructor, and each show call builds a fresh dialog.
 */
package com.ixvivik.qihua.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class DialogUtil {
	private Context mContext;
	private AlertDialog alertDialog;
	public DoialogUtilListener mDoialogUtilListener;

	public void setmDoialogUtilListener(DoialogUtilListener doialogUtilListener) {
		this.mDoialogUtilListener = doialogUtilListener;
	}

	/**
	 * 
	 * @param position
	 *            点击item的位置
	 * @param name
	 *            被删除的会议室成员
	 */
	public void show(final int position, String name) {
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setCancelable(true);
		// The dialog is shown before its window is filled in, because AlertDialog installs its own
		// layout when first shown and would replace an earlier content view.
		alertDialog.show();
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.dialog_item, null, false);
		Window window = alertDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the window take input method focus.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(view);
		TextView dialog_item_content = (TextView) view
				.findViewById(R.id.dialog_item_content);
		dialog_item_content.setText("你确定要删除会议室成员" + name + "吗");
		Button dialog_item_leftBtn = (Button) view
				.findViewById(R.id.dialog_item_leftBtn);
		Button dialog_item_rightBtn = (Button) view
				.findViewById(R.id.dialog_item_rightBtn);

		// Both buttons notify the listener first, if one is set, and then close the dialog;
		// position is the value captured from show's argument.
		dialog_item_leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mDoialogUtilListener) {
					mDoialogUtilListener.cancelBtn(position);
				}
				alertDialog.cancel();
			}
		});

		dialog_item_rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mDoialogUtilListener) {
					mDoialogUtilListener.sureBtn(position);
				}
				alertDialog.cancel();
			}
		});
	}

	/**
	 * The left button maps to cancelBtn and the right button to sureBtn.
	 */
	public interface DoialogUtilListener {
		public void cancelBtn(int position);

		public void sureBtn(int position);
	}

	public DialogUtil(Context context) {
		this.mContext = context;
	}
}
