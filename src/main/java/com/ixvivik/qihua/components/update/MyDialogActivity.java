/*
 * Shows a message dialog that, when launched with type 1, becomes an update prompt which downloads
 * an APK and passes it to the system installer. OK runs a chain of checks: storage and install
 * permissions, then the network type (asking first on non-wifi), then a storage location chosen by
 * free space. It then starts an OkHttp download. writApkFile streams the response body to disk and
 * posts numbered messages through sendMsg to the main-thread handler. The handler updates the
 * progress dialog, watches connectivity, and at the end checks the file size and that the APK's
 * signatures equal the installed app's before installing. The isDownLoad flag is shared across
 * threads: clearing it stops the copy loop and makes both sendMsg and the handler drop messages.
 */
package com.ixvivik.qihua.components.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyDialogActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title, tv_message;
	private Button bt_cancle, bt_ok;
	/**
	 * Read from the "type" extra; only 1 loads the update text, and any other value leaves the
	 * layout's default text.
	 */
	private int type = 0;// 0消息提示框,1升级确认
	private Context context = MyDialogActivity.this;
	private AlertDialog.Builder dialogBuilder;
	private Button btn_download_cancel;

	private File file;
	/**
	 * Set from the response Content-Length, which OkHttp reports as -1 when unknown; downlength
	 * counts the bytes written so far.
	 */
	private float filelength = 0;
	private float downlength = 0;
	private String description = null;
	private String mustupdate = null;
	private final String UPDATE_SAVENAME="qihua.apk";

	private TextView update, updateDownlength, updateFilelength;
	private ProgressBar updateProgress;
	private AlertDialog downloadAlertDialog;
	private final int REQUEST_PERMISSION_CODE = 1;
	private final static int FOR_SDCARD = 1;
	private final static int FOR_SYSTEM = 2;
	private OkHttpClient okHttpClient;
	/**
	 * Set just before the worker thread starts and cleared by cancel or network loss; each step of
	 * the download checks it.
	 */
	private boolean isDownLoad = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Messages that arrive after the flag is cleared are ignored.
			if (isDownLoad)
			{
				switch (msg.what)
				{
				case 0:

					// Progress is counted in KiB: a 10,485,760-byte file gives a max of 10240. The
					// label divides by 1024*1000, so it shows "10M".
					updateProgress
							.setMax((int) filelength / 1024);
					updateFilelength.setText((int) filelength
							/ (1024*1000) + "M");
					break;
				case 1:
					updateProgress.setProgress((int) downlength / 1024);
					updateDownlength.setText((int) downlength
							/ (1024*1000) + "M/");
					// For example, 5,242,880 of 10,485,760 bytes gives 0.5, shown as "50%".
					update.setText(format(downlength
							/ filelength));
					// Connectivity is checked on every progress message, so a drop is noticed
					// within one 1 KiB chunk.
					checkNet();
					break;
				case 2:
					// Installs only when the file exists and its size either matches
					// Content-Length exactly or the length was unknown (<= 0).
					if (file != null && file.exists() && (filelength <= 0 || file.length() == filelength)) {
						if (hasSameSignature(file)) {
							showToast("下载完成，请等待安装...");
							dismissDownDialog();
							installApk(file);
						} else {
							dismissDownDialog();
							delApkFile();
							showToast("安装包校验失败");
						}
					}
					break;
				case 3:
					// 下载失败
					showToast("下载失败");
					break;
				}
			}
			super.handleMessage(msg);
		};
	};
	private void checkNet(){
		if(!ConUtil.isConn(context)){
			// Clearing isDownLoad ends the copy loop at its next read and turns later sendMsg
			// calls into no-ops.
			delApkFile();
			isDownLoad=false;
			Toast.makeText(context, "网络已断开，请连接后重新下载", Toast.LENGTH_SHORT).show();
			dismissDownDialog();
		}
	}
	private void dismissDownDialog(){
		if(downloadAlertDialog!=null&&downloadAlertDialog.isShowing())
		{
			downloadAlertDialog.dismiss();
			// Cleared to null so a second call does nothing.
			downloadAlertDialog = null;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.dialog_comment_view);
		checkNotice(false);
		initView();
		initData();
	}

	private void initData() {
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {// 升级检测
			description = getIntent().getStringExtra("apk_update_desc");
			// "1" marks the update as mandatory; cancleUpdate uses this field, and onKeyDown reads
			// the extra again.
			mustupdate = getIntent().getStringExtra("apk_update_must_flaf");
			if(TextUtils.isEmpty(description)){
				description = "有新版本是否需要升级？";
			}
			// "{n}" placeholders become CRLF, so "a{n}b" shows on two lines.
			description = description.replace("{n}", "\r\n");
			tv_title.setText("更新提示");
			tv_message.setText(description);
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);
		bt_cancle = (Button) findViewById(R.id.bt_cancle);
		bt_cancle.setOnClickListener(this);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		// Lets a long update description scroll inside the fixed dialog.
		tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	private void checkPermission() {
		// Without mounted external storage, no permission is requested; download then falls back
		// to internal storage.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			checkOK();
			return;
		}
		int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplication(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int installPermission=ContextCompat.checkSelfPermission(getApplication(),
				Manifest.permission.REQUEST_INSTALL_PACKAGES);
		// Both permissions must already be granted; otherwise the answer comes back through
		// onRequestPermissionsResult.
		if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED&&installPermission==PackageManager.PERMISSION_GRANTED) {
			checkOK();
		} else {
			ActivityCompat.requestPermissions(MyDialogActivity.this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.REQUEST_INSTALL_PACKAGES,Manifest.permission.REQUEST_INSTALL_PACKAGES},REQUEST_PERMISSION_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String permissions[],
			int[] grantResults)  {
		switch (requestCode) {
			case REQUEST_PERMISSION_CODE: {
				// Continues only when the first requested permission, write storage, is granted.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkOK();
				}
				break;
			}
		}
	}

	private void checkOK() {
		int isNetWork = Utility.isNetworkAvailable(context);
		// 0 stops with a toast and 1 downloads at once. Any other value asks first, and the
		// download starts only when the callback receives true.
		if (isNetWork == 0) {
			showToast("网络无法连接");
		} else if (isNetWork == 1) {
			download();
		} else {
			UIAlertView alterView = new UIAlertView();
			alterView.show("提示", "您正在使用非wifi网络,继续下载吗?", "取消", "确认",
					new UIAlertView.AlertCallBack() {

						@Override
						public void onCallBack(boolean button) {
							if (button)
								download();

						}
					}, context);
		}
	}

	private void download() {
		View v = LayoutInflater.from(context).inflate(R.layout.update_view,
				null);
		// 下载过程中进度更新的组件
		update = (TextView) v.findViewById(R.id.textView);
		updateProgress = (ProgressBar) v.findViewById(R.id.update_bar);
		updateDownlength = (TextView) v.findViewById(R.id.update_data);
		updateFilelength = (TextView) v.findViewById(R.id.update_data2);
		btn_download_cancel=(Button)v.findViewById(R.id.btn_download_cancel);
		btn_download_cancel.setOnClickListener(this);
		updateProgress.setIndeterminate(false);
		dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.updateApk_dialog_theme));
		dialogBuilder.setView(v);
		// Not cancellable, so the dialog can only close through the cancel button or through code.
		dialogBuilder.setCancelable(false);
		//优先存在SD卡上，没有的话则存在手机内部内存
		String url = getIntent().getStringExtra("apk_update_url");
		// The app's external files directory is preferred. If neither location has enough space
		// for the file, nothing is downloaded.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& MemorySpaceCheck.hasEnoughMemory(getExternalFilesDir(null) + "/" + UPDATE_SAVENAME)) {
			downFile(url, FOR_SDCARD);
		} else if (MemorySpaceCheck.hasEnoughMemory(getFilesDir() + "/" + UPDATE_SAVENAME)) {
			downFile(url, FOR_SYSTEM);
		}
	}

	private void downFile(final String url, final int downTage) {
		// The dialog is built here on the main thread and shown only if the activity is not
		// already finishing.
		downloadAlertDialog = dialogBuilder.create();
		if (!MyDialogActivity.this.isFinishing()) {
			downloadAlertDialog.show();
		}
		// Set before the thread starts so that sendMsg calls from the download callback are not
		// dropped.
		isDownLoad=true;
		new Thread() {
			@Override
			public void run() {
				if (isDownLoad)
				{
					okHttpClient = new OkHttpClient();
					//创建一个Request  
					final Request request = new Request.Builder()
							.url(url)
							.build();
					//new call  
					okHttpClient.newCall(request).enqueue(new Callback()
					{
						@Override
						public void onFailure(Call call, IOException e)
						{
							// Failures whose text contains "closed" post no failure message.
							if (!e.toString().contains("closed")) {
								sendMsg(3);
							}
						}
						@Override
						public void onResponse(Call call, Response response)throws IOException
						{
							writApkFile(call, response, downTage);
						}
					});
				}
			}

		}.start();
	}
	private InputStream is=null;
	private FileOutputStream fileOutputStream=null;
	private void writApkFile(Call call, Response response, int storage) throws IOException {
		try {
			// With an unknown length (-1), no progress messages are sent and the handler skips the
			// size check.
			filelength = response.body().contentLength();
			is = response.body().byteStream();
			if (is != null) {
				try {
					if (storage == FOR_SDCARD) {
						// the app's own folder on the card, where other apps can't replace the package
						file = new File(getExternalFilesDir(null),
								UPDATE_SAVENAME);
						fileOutputStream = new FileOutputStream(file);
					} else if (storage == FOR_SYSTEM) {
						// 安装时经 FileProvider(files-path)授权，文件本身私有即可
						file = new File(getFilesDir(), UPDATE_SAVENAME);
						// openFileOutput writes to the same getFilesDir() path assigned to file,
						// with private mode.
						fileOutputStream = this.openFileOutput(
								UPDATE_SAVENAME,
								Context.MODE_PRIVATE);
					}
					byte[] buf = new byte[1024];
					sendMsg(0);
					int ch;
					downlength = 0;
					// Checked once before the loop: if the download was cancelled already, the
					// call is cancelled and queued handler messages are cleared.
					if (!isDownLoad) {
						call.cancel();
						handler.removeCallbacksAndMessages(null);
						Thread.currentThread().interrupt();
					}
                    // Stops at end of stream or as soon as isDownLoad is cleared.
                    while ((ch = is.read(buf)) != -1&&isDownLoad)
                    {
						fileOutputStream.write(buf, 0, ch);
						downlength += ch;
						if (filelength > 0) {
							sendMsg(1);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// On a read or write error, the partial file is deleted and a failure message
					// is posted.
					delApkFile();
					sendMsg(3);
				}
			}
		}finally {
			dismissDownDialog();
			// Runs on every path; the handler installs only if the file and size checks pass, and
			// only while isDownLoad is still set.
			sendMsg(2);// 下载结束，校验后安装
			if (is != null)
				is.close();
			if (fileOutputStream != null) {
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		}
	}

	private void delApkFile() {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns false whenever signer information is missing on either side, or when the app's own
	 * package info cannot be found.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals needs the same signers in the same order and count.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void installApk(File file) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// From API 24 the file is shared through a FileProvider content URI with read
			// permission granted. The authority has to match the provider declared for the app.
			// Older versions pass a file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				//7.0及以上使用此方法
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(context,"com.ixvivik.qihua.fileprovider",file);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			}
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Formats a fraction as a whole percentage, such as 0.5 → "50%".
	 */
	private String format(double per) {
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMaximumIntegerDigits(5);
		format.setMinimumFractionDigits(0);
		return format.format(per);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back on a mandatory update resets settings and login state and finishes; other back
			// presses go to the default handling.
			if (type == 1 && ("1").equals(getIntent().getStringExtra("apk_update_must_flaf"))) {
				QIhuaAPP.getInstance().restoreDefaultSettings();
				ScreenManager.getScreenManager().popAllActivityExceptOne(null);
				SharedPreferencesUtil.putLoginState(getApplicationContext(),
						false);
				this.finish();

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 传递消息到handler
	 *
	 * @param what
	 *            消息类型
	 */
	private void sendMsg(int what) {
		// Once isDownLoad is false, messages are not queued at all.
		if (isDownLoad) {
			Message message = new Message();
			message.what = what;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancle:
			// Repeated taps in quick succession are ignored.
			if(FastClickUtil.isFastClick()){
				return;
			}
			cancleUpdate();
			delApkFile();
			break;
		case R.id.bt_ok:
			if(FastClickUtil.isFastClick()){
				return;
			}
			// Deletes any earlier download before starting a new one.
			delApkFile();
			if (!MyDialogActivity.this.isFinishing())
				checkPermission();
			else
				finish();
			break;
		case R.id.btn_download_cancel:
			if(FastClickUtil.isFastClick()){
				return;
			}
			//取消下载
			isDownLoad = false;
			dismissDownDialog();
			delApkFile();
			break;
		}
	}

	private void cancleUpdate() {
		// For a mandatory update, cancelling restores default settings, calls
		// ScreenManager.popAllActivityExceptOne(null) and clears login state before finishing. For
		// other updates it just finishes.
		if (("1").equals(mustupdate)) {
			bt_cancle.setText("关闭");
			QIhuaAPP.getInstance().restoreDefaultSettings();
			ScreenManager.getScreenManager().popAllActivityExceptOne(null);
			SharedPreferencesUtil.putLoginState(getApplicationContext(),
					false);
			this.finish();
		} else {
			bt_cancle.setText("取消");
			this.finish();
		}
	}


}
