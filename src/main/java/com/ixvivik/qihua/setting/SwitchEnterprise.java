/*
 * Lists the companies the account belongs to, read from mQihuaJni, and switches the session to the
 * chosen one. onCreate reads the account, password, check code and origin from the intent, builds
 * the list, and calls loadCompany. When a check code and account are present, loadCompany fetches
 * company data on a worker thread and then refreshes the adapter. A tap either hands off to
 * password reset or goes through switchCompany, which finds a password before login restarts at
 * MainActivity. The fields name, psw and checkCode carry state between these steps.
 */
package com.ixvivik.qihua.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.login.LoginForgetpwnew;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertViewEdit;

public class SwitchEnterprise extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout title_layout_leftRel;
	private TextView title_layout_title;

	private SwitchEnterpriseAdapter adapter;

	private DragListView listview;

	/**
	 * One edit dialog is reused for every password prompt, and showInputDialog reads the typed
	 * text back from its alertDialog_content field.
	 */
	private UIAlertViewEdit dialog = new UIAlertViewEdit();
	/**
	 * These fields are overwritten by initIntentInfo and become null when an extra is absent; the
	 * later TextUtils.isEmpty checks treat null the same as empty.
	 */
	private String name = "";
	private String psw = "";
	private String checkCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.switchenterprise);
		initIntentInfo(getIntent());
		initView();
		loadCompany();
	}

	private void initIntentInfo(Intent intent) {
		// A null intent leaves all four fields at their empty-string defaults.
		if (intent == null) {
			return;
		}
		name = intent.getStringExtra("login_user_account_key_name");
		psw = intent.getStringExtra("login_user_password_key_name");
		checkCode = intent.getStringExtra("login_check_code_key_name");
		from = intent.getStringExtra("from");
	}

	private void initView() {
		title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		title_layout_leftRel.setOnClickListener(this);
		title_layout_title = (TextView) findViewById(R.id.title_layout_title);
		title_layout_title.setText("选择单位");

		listview = (DragListView) findViewById(R.id.lv_enterprise);
		adapter = new SwitchEnterpriseAdapter();
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// the list's first row is a header, so company indices are shifted by one
			int id = mQihuaJni.GetMyCompanyID(position - 1);
			String compName = mQihuaJni.GetMyCompanyName(position - 1);

			// A tap on an expired company is ignored. The adapter marks such rows by showing the
			// nameu view.
			if (mQihuaJni.ExpireCompany(id) == 1) {
				return;
			}

			// A non-empty check code means the reset flow is active. The chosen company is saved
			// for the account, and LoginForgetpwnew opens instead of a login.
			if (!TextUtils.isEmpty(checkCode)) {
				SharedPreferencesUtil.putCompanyId(SwitchEnterprise.this,
						SwitchEnterprise.this.name, id);
				startActivity(new Intent(SwitchEnterprise.this,
						LoginForgetpwnew.class).putExtra(
						"login_user_account_key_name",
						SwitchEnterprise.this.name).putExtra(
						"login_check_code_key_name",
						SwitchEnterprise.this.checkCode));
				finish();
			} else if (!mQihuaJni.GetCompName().equals(compName)) {
				switchCompany(id, compName);
			} else if (mQihuaJni.GetUseCompID() == 0) {
				switchCompany(id, compName);
			}

		}
	};

	/**
	 * The download runs off the main thread. Only a return of 1 triggers a refresh, posted through
	 * runOnUiThread because the adapter must be notified on the UI thread. Without both a check
	 * code and a name, nothing is fetched and the list keeps whatever GetMyCompanySize already
	 * reports.
	 */
	private void loadCompany() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(checkCode) && !TextUtils.isEmpty(name)) {

					int ret = mQihuaJni.DownloadCompanyInfo(
							Constent. getIp(), Constent. getPort(), name);
					if (ret == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}

			}
		}).start();

	}

	/**
	 * Empty name and psw values are filled from saved preferences, and the saved password is
	 * looked up per company id. With no current company name, login runs at once even if psw is
	 * still empty. Otherwise stored info from LoginUtil overwrites psw, and the dialog is shown
	 * only when neither source yields a password.
	 */
	private void switchCompany(final int id, final String compName) {
		name = TextUtils.isEmpty(name) ? SharedPreferencesUtil
				.getUserName(this) : name;
		psw = TextUtils.isEmpty(psw) ? SharedPreferencesUtil.getPassWord(this,
				id) : psw;
		if (TextUtils.isEmpty(mQihuaJni.GetCompName())) {
			login(id);
		} else {
			UserInfor info = LoginUtil.getInstance().getUserCompany(id, name);
			if (info == null) {
				if (TextUtils.isEmpty(psw)) {
					showInputDialog(id, compName);
				} else {
					login(id);
				}

			} else {
				psw = info.Password;
				login(id);
			}
		}
	}

	private void showInputDialog(final int id, final String compName) {

		dialog.show(compName, null, "取消", "确定", "请输入密码",
				new UIAlertViewEdit.AlertCallBackEdit() {

					@Override
					public void onCallBackEdit(boolean isLeftClick) {
						if (isLeftClick) {
							QIhuaAPP.getUserAccount(QIhuaAPP.getInstance());
							psw = dialog.alertDialog_content.getText()
									.toString();
							// An empty entry only shows a toast, so login never starts from the
							// dialog without a password.
							if (TextUtils.isEmpty(psw)) {
								showToast("密码不能为空");
							} else {
								login(id);
							}
						}
					}
				}, this);
		// The input type is set after show, which relies on the edit field existing once show
		// returns. The password variation masks the typed characters.
		dialog.alertDialog_content.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * The company id is saved for the account before the worker starts. If the stored login state
	 * is true, the worker restores the app's defaults and clears the first-check and login-state
	 * flags. It then returns to the UI thread to close the loading dialog and call
	 * popAllActivityExceptOne(null). Finally it starts MainActivity with name, psw and type 10010.
	 */
	private void login(final int id) {
		showLoadingDialog("请稍候...");
		SharedPreferencesUtil.putCompanyId(SwitchEnterprise.this, name, id);
		new Thread() {

			@Override
			public void run() {
				if (SharedPreferencesUtil
						.getLoginState(SwitchEnterprise.this
								.getApplicationContext())) {
					QIhuaAPP.getInstance().restoreDefaultSettings();
					SharedPreferencesUtil.putCheckFirst(SwitchEnterprise.this,
							false);
					SharedPreferencesUtil.putLoginState(SwitchEnterprise.this,
							false);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						ScreenManager.getScreenManager()
								.popAllActivityExceptOne(null);
						startActivity(new Intent(SwitchEnterprise.this,
								MainActivity.class).putExtra(
								"login_user_account_key_name",
								SwitchEnterprise.this.name)
								.putExtra("login_user_password_key_name",
										SwitchEnterprise.this.psw).putExtra(
										"type", 10010));
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// On back, the company currently in use (GetCompID) is saved under the user's Mobile
		// before closing, but only when user info exists.
		if (id == R.id.title_layout_leftRel) {

			if (QIhuaAPP.getUserInfor(SwitchEnterprise.this) != null) {
				SharedPreferencesUtil.putCompanyId(
						SwitchEnterprise.this,
						QIhuaAPP.getUserInfor(SwitchEnterprise.this).Mobile,
						mQihuaJni.GetCompID());
			}

			finish();
		} 
	}

	private String from = "";

	/**
	 * Rows are read straight from mQihuaJni by index, with no item objects. getItem returns null,
	 * so only positions identify rows.
	 */
	class SwitchEnterpriseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mQihuaJni.GetMyCompanySize();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SwitchEnterprise.this).inflate(
						R.layout.switchenterprise_item, null);
				holder.name = ((TextView) convertView.findViewById(R.id.name));
				holder.nameu = ((TextView) convertView.findViewById(R.id.nameU));
				holder.content = ((TextView) convertView.findViewById(R.id.content));
				holder.sanjiao = ((ImageView) convertView.findViewById(R.id.sanjiao));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Here position is used directly as the company index, while the click listener
			// subtracts one for the header row.
			holder.name.setText(mQihuaJni.GetMyCompanyName(position));
			if (mQihuaJni.ExpireCompany(mQihuaJni
					.GetMyCompanyID(position)) == 1) {
				holder.nameu.setVisibility(View.VISIBLE);
			} else {
				holder.nameu.setVisibility(View.GONE);
			}
			// The content marker replaces the sanjiao arrow only for the active company, only
			// outside the check-code flow, and only when the screen was not opened from "main"; a
			// null from counts as not "main".
			if (mQihuaJni.GetCompID() == mQihuaJni.GetMyCompanyID(position)
					&& TextUtils.isEmpty(checkCode)
					&& (from == null || !from.equals("main"))) {
				holder.content.setVisibility(View.VISIBLE);
				holder.sanjiao.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.GONE);
				holder.sanjiao.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView nameu;
			TextView content;
			ImageView sanjiao;
		}
	}
}
