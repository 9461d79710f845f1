/*
 * A full-size layout that hosts a WebView for a host activity, draws a thin progress bar over it
 * and swaps in a tap-to-reload message when a page fails. Setup happens in setActivity, which
 * calls init, and loadUrl and every other method that touches the web view depend on that call
 * having been made. Link clicks pass through the WebViewClient, which matches marker strings in
 * the URL and turns them into native actions such as image viewing, attachment download, phone
 * calls, local database updates and screens started for a result. Links to another host go to an
 * external viewer and the rest load in place. Page title and load progress feed the host
 * activity's title view and the progress bar, an optional listener is told of finished pages and
 * JavaScript prompts, and ReleaseWeb tears the web view down.
 */
package com.ixvivik.qihua.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.db.DBServiceOfSurvey;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.BoardRoomNew;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.NewBookingActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.helpers.JsInterface;
import com.ixvivik.qihua.soft.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.soft.report.activity.ReportReplyActivity;
import com.ixvivik.qihua.soft.report.activity.ReportReviewActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles clicks itself so that the reload text can retry the current page.
 */
public class ADWebView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Set through setActivity and used to launch every screen, dialog and broadcast; its title
	 * view receives page titles.
	 */
	public WebViewActivity activity;// 宿主Activity
	private Context context;
	/**
	 * Visible only while progress is below 100, and again when a reload starts.
	 */
	private ProgressBar progressBar;// 加载网页的进度条
	/**
	 * Hidden until a load error occurs; tapping it reloads the page.
	 */
	private TextView textInfo;// 改失败之后显示的文本信息
	/**
	 * Null until init runs, and null again after ReleaseWeb.
	 */
	public WebView webView = null;
	private ADWebViewListener adWebViewListener;
	private Handler handler;
	/**
	 * When set, it is inserted before the extension of downloaded attachment names.
	 */
	private Integer noticeServId;

	/**
	 * Created in init, then released and set to null in ReleaseWeb.
	 */
	private LoadFileUtil loadFileUtil;

	/**
	 * Lets the host observe finished pages and take over JavaScript prompts.
	 */
	public interface ADWebViewListener {
		public boolean onPageFinished(WebView view, String url);

		/**
		 * Return true to mark the prompt handled; the prompt is then cancelled and no default
		 * dialog appears.
		 */
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
	}

	public ADWebView(Context context) {
		super(context);
		this.context = context;
	}

	public ADWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Setup starts here, because init needs the activity for the web view's context and for the
	 * JavaScript bridge.
	 */
	public void setActivity(WebViewActivity activity) {
		this.activity = activity;
		init();
	}

	/**
	 * jni and dbSevice are fetched first because LoadFileUtil is built from them. Each call adds
	 * another set of child views.
	 */
	public void init() {
		jni = QIhuaAPP.getContxtQihuajin(context);
		dbSevice = QIhuaAPP.getInstance().dbSevice();
		handler = new Handler();
		loadFileUtil=new LoadFileUtil(context,jni,dbSevice,handler,0);
		// 创建layout的参数
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setBackgroundColor(Color.WHITE);
		textInfo = new TextView(context);
		textInfo.setId(R.id.view_adview);
		textInfo.setTextSize(22);
		textInfo.setVisibility(View.GONE);
		textInfo.setText("网络不给力，点击重新加载");
		textInfo.setOnClickListener(this);
		LayoutParams lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.addRule(CENTER_IN_PARENT);
		addView(textInfo, lparams);
		// The web view is built with the activity's context, not the layout's context.
		webView = new WebView(activity.GetContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.requestFocus();
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.setLayoutParams(layoutParams);
		// Page scripts reach JsInterface through the global object named android.
		webView.addJavascriptInterface(new JsInterface(activity), "android");
		// Timers are shared by all web views in the process, and ReleaseWeb pauses them, so they
		// are resumed here for each new instance.
		webView.resumeTimers();
		// When online, pages load normally; when offline, cached copies are used even if stale,
		// with the network as a fallback.
		if (ConUtil.isConn(context)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		addView(webView, layoutParams);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar));
		// The bar is eight pixels tall and full width, and it is added last so that it sits on top
		// of the web view.
		LayoutParams proLp = new LayoutParams(LayoutParams.FILL_PARENT, 8);
		addView(progressBar, proLp);
	}

	/**
	 * Throws if setActivity has not been called, since webView is still null.
	 */
	public void loadUrl(String server) {
		webView.loadUrl(server);
	}

	/**
	 * Both are assigned in init from the application object.
	 */
	private QihuaJni jni;
	private DBSevice dbSevice;

	/**
	 * Takes everything after the first '=' in the link, URL-decodes it, then Base64-decodes it as
	 * UTF-8 to get the file URL. Any failure while decoding or naming is caught, and the download
	 * is skipped.
	 */
	private void loadingFile(String urlPath) {
		int xh = urlPath.indexOf("=");
		if (xh >= 0 && xh < urlPath.length()) {
			String url = urlPath.substring(xh + 1).trim();
			try {
				url = Uri.decode(url);
				url = new String(Base64.decode("" + url, Base64.DEFAULT), "utf-8");
				String fname=FileUtils.UrlFileName(url);
				// If the name carries an origName query part, the last path segment of that part
				// becomes the saved name.
				int po= fname.indexOf("?origName=");

				if(po>0){
					String origName=new File(fname.substring(po+10)).getName();
					int x=origName.lastIndexOf(".");
					// Example with noticeServId 42: report.pdf becomes report-42.pdf, readme
					// becomes readme-42, and .cfg (dot at index 0) becomes -42.
					if(noticeServId!=null){
						if(x>0){
							String ext=origName.substring(x+1);
							origName=origName.substring(0,x)+"-"+noticeServId+"."+ext;
						}else{
							origName=(x<0?origName:origName.substring(0,x))+"-"+noticeServId;
						}
					}
					if(!TextUtils.isEmpty(origName)){
						fname=origName;
					}
				}
				// Files go under an attachment folder in the path returned by Utility.CreatSdcard,
				// and the folder is created if missing.
				String path = Utility.CreatSdcard() + "/attachment/";
				FileHelper.creatDir(path);
				// The name can come from the link, so the canonical target must stay inside the
				// folder; otherwise nothing is downloaded.
				if (!isInsideDir(path, path + fname)) {
					return;
				}
				loadFileUtil.loadFile(1,url,path + fname);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Both paths are canonicalised, which resolves .. segments, before they are compared.
	 * Appending the separator keeps a sibling such as attachment2 from matching attachment.
	 * Example: dir /sd/attachment/ with ../x resolves to /sd/x and returns false.
	 */
	private static boolean isInsideDir(String dir, String filePath) throws java.io.IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Decodes the text after the first '=' the same way as loadingFile. It expects comma-separated
	 * image paths, then '#', then the start index. Example: a.jpg,b.jpg#1 opens the viewer at the
	 * second image. Payloads without exactly one '#' are ignored.
	 */
	private void showimage(String urlPath) {
		int xh = urlPath.indexOf("=");
		if (xh >= 0 && xh < urlPath.length()) {
			String url = urlPath.substring(xh + 1).trim();
			try {
				url = Uri.decode(url);
				url = new String(Base64.decode("" + url, Base64.DEFAULT), "utf-8");
				String[] parts = url.split("#");
				if (parts.length == 2) {
					String imgPaths = parts[0];
					String currentIndex = parts[1].trim();
					String[] imglist = imgPaths.split(",");
					ArrayList<String> targetImgs = new ArrayList<>();
					for (int i = 0; i < imglist.length; i++) {
						targetImgs.add("http://" + jni.GetFileServer("" + imglist[i]) + imglist[i]);
					}
					Intent intent = new Intent(activity, SendViewPagerActivity.class);
					intent.putExtra("currentIndex", Integer.parseInt(currentIndex));
					intent.putExtra("TAG", 10086);
					intent.putStringArrayListExtra("imgpathlist", targetImgs);
					// The result returns to the host activity under request code 10086.
					activity.startActivityForResult(intent, 10086);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Unlike the other handlers, this one passes the text after the first '=' on as is, neither
	 * decoded nor trimmed.
	 */
	public void getPhone(String urlPath) {
		int xh = urlPath.indexOf("=");
		if (xh >= 0 && xh < urlPath.length()) {
			String url = urlPath.substring(xh + 1);
			showSendData(url);
		}
	}

	/**
	 * Confirming does two things at once. A background thread records the call through jni when
	 * the number belongs to a locally stored user, and initPermission places the call or asks for
	 * the permission.
	 */
	public void showSendData(final String serverurl) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.qihua_alertdialog_lauyout);
		TextView ok = (TextView) window.findViewById(R.id.alertDialog_ok);
		TextView title = (TextView) window.findViewById(R.id.alertDialog_title);
		TextView content = (TextView) window.findViewById(R.id.alertDialog_content);
		TextView cancle = (TextView) window.findViewById(R.id.alertDialog_cancel);
		title.setText("确定呼叫联系人吗？");
		content.setText(serverurl);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The lookup runs off the UI thread; numbers with no matching user are not
						// recorded.
						UserInfor infor = dbSevice.getUserByMobel(serverurl);
						if(infor!=null){
							jni.WriteCall(infor.Account, infor.Name, serverurl);
						}
					}
				}).start();
				initPermission(serverurl);
				alertDialog.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Without CALL_PHONE, the app details settings open if a rationale should be shown; otherwise
	 * the permission is requested with code 1. In both cases no call is made now, and the number
	 * is not kept.
	 */
	private void initPermission(String phone) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
				intent.setData(uri);
				activity.startActivity(intent);
			} else {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
			}
		} else {
			CallPhone(phone);
		}
	}

	 /**
	  * ACTION_CALL dials at once without showing the dialer; a SecurityException is logged and
	  * swallowed.
	  */
	 private void CallPhone(String phoneNumber) {
		 try {
			 Intent intent = new Intent();
			 intent.setAction(Intent.ACTION_CALL);
			 intent.setData(Uri.parse("tel:" + phoneNumber));
			 activity.startActivity(intent);
		 }catch (SecurityException e){
			 e.printStackTrace();
		 }
	 }

	public void setADWebViewListener(ADWebViewListener listener) {
		this.adWebViewListener = listener;
	}

	/**
	 * Every branch of shouldOverrideUrlLoading returns true, so the web view never navigates on
	 * its own. Matching is by substring and the first matching marker wins, so the order of the
	 * checks matters.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String urlPath) {
			if (urlPath.contains("toshow.do")) {// 展示大图片;
				showimage(urlPath);
				return true;
			}
			else if(urlPath.contains("tocall.do")){
				getPhone(urlPath);
				return true;
			}
			else if (urlPath.contains("getFile.do")) {
				// A value of 0 shows a no-network toast, 1 downloads at once, and any other value
				// asks the user to confirm first.
				int netType=Utility.isNetworkAvailable(activity);
				if(netType==0){
					activity.showToast("网络无法连接");
				}else if(netType==1){
					loadingFile(urlPath);
				}else {
					new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean isOk) {
							if(isOk){
								loadingFile(urlPath);
							}
						}
					},activity);
				}

				return true;
			}else if (urlPath.contains("toNewsReject.do")) {
				rejectNews(urlPath);
				return true;
			}else if (urlPath.contains("p8_step1.do")) {//华为安全设置跳转，开启自启动
				goHuaWeiSetting(5);
				return true;
			}else if (urlPath.contains("mate7_step1.do") || urlPath.contains("mate8_step1.do")) {//华为安全设置跳转，开启自启动
				goHuaWeiSetting(0);
				return true;
			}else if (urlPath.contains("p8_step2.do") || urlPath.contains("mate7_step2.do") || urlPath.contains("mate8_step2.do")) {//华为安全设置跳转，受保护应用设置
				goHuaWeiSetting(1);
				return true;
			}else if (urlPath.contains("p8_step3.do") || urlPath.contains("mate7_step3.do") || urlPath.contains("mate8_step3.do")) {//华为安全设置跳转，通知中心设置
				goHuaWeiSetting(2);
				return true;
			}else if (urlPath.contains("p8_step4.do") || urlPath.contains("mate7_step4.do") || urlPath.contains("mate8_step4.do")) {//华为安全设置跳转，悬浮窗设置
				goHuaWeiSetting(4);
				return true;
			}else if (urlPath.contains("webreportreview")) {//工作报告审批;
				Intent mIntent = new Intent(activity, ReportReviewActivity.class);
				activity.startActivityForResult(mIntent, REVIEW_REPORT_REQUEST_CODE);
				return true;
			}else if (urlPath.contains("webreportreply")) {//工作报告点评;
				Intent mIntent = new Intent(activity, ReportReplyActivity.class);
				activity.startActivityForResult(mIntent, Reply_REPORT_REQUEST_CODE);
				return true;
			}else if (urlPath.contains("webVote")) {//投票
				// The number after the first '=' marks the local survey as voted, and then the
				// action is broadcast.
				int order = parseValuesOfUrlPath(urlPath);
				DBServiceOfSurvey.getInstance().updateVotedOfSurveyById(order);
				Intent it = new Intent("com.ixvivik.qihua.soft.survey");
				activity.sendBroadcast(it);
				return true;
			}else if (urlPath.contains("UserInfoView")) {//查看用户信息
				int order = parseValuesOfUrlPath(urlPath);
				UserInfor infor = dbSevice.getUserInfor(order);
				Intent intent;
				// The screen that opens depends on whether the id is the signed-in user's own.
				if (order == jni.GetUserID()) {
					intent = new Intent(activity, PersonalInfoActivity.class);
				} else {
					intent = new Intent(activity, UserInforAcitvity.class);
				}
				intent.putExtra("User", infor);
				activity.startActivity(intent);
				return true;
			} else if (urlPath.contains("updateMeeting")) {//修改会议

				int order = parseValuesOfUrlPath(urlPath);
				BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean bRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(order);
				Intent intent = new Intent(activity, NewBookingActivity.class);
				intent.putExtra("boardRoomOrder", bRoomOrder);
				intent.putExtra("update", "update");
				activity.startActivity(intent);
				return true;
			} else if (urlPath.contains("updatePassOrFail")) {//审批通过或拒绝
				// Query values are read by name; a non-numeric orderid or type throws
				// NumberFormatException out of this callback.
				String order = getValueByName(urlPath, "orderid");
				String type = getValueByName(urlPath, "type");
				String approveuserid = getValueByName(urlPath, "approveuserid");
				String coninf = getValueByName(urlPath, "compid");
				checkApprovalBoardRoom(Integer.valueOf(order), Integer.valueOf(type));
				return true;
			} else if (urlPath.contains("cancelBook?")) {//取消预定
				String order = getValueByName(urlPath, "orderid");
				String revokeuserid = getValueByName(urlPath, "revokeuserid");
				int orderId = Integer.valueOf(order);
				Integer.valueOf(revokeuserid);
				checkqueryRoom(orderId, 4);
				return true;
			}

			// A link to a different host opens in an external app through ACTION_VIEW, and if no
			// app handles it, the link is dropped. A link to the same host, or one where either
			// host is missing, loads in place.
			String curUrl = view.getUrl();
			String curHost = curUrl == null ? null : Uri.parse(curUrl).getHost();
			String newHost = Uri.parse(urlPath).getHost();
			if (curHost != null && newHost != null && !newHost.equalsIgnoreCase(curHost)) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			view.loadUrl(urlPath);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MLog.i("aaa", "webview  onPageStarted");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so the page is not shown.
			handler.cancel();
			MLog.i("aaa", "webview  onReceivedSslError");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			MLog.i("aaa", "webview  onReceivedError" + description);
			// Replaces the page with the reload text; onClick or hideReloadMsg undo this.
			if (textInfo != null) {
				textInfo.setVisibility(View.VISIBLE);
			}
			if (webView != null) {
				webView.clearView();
				webView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			MLog.i("aaa", "webview  onPageFinished");
			// Example: a 15-character title shows as its first 11 characters plus three dots. The
			// length test uses the trimmed title, but the cut is made on the original.
			String title = view.getTitle();
			if (title == null)
				title = "";
			if (title.trim().length() > 11) {
				title = title.substring(0, 11) + "...";
			}
			activity.title.setText("" + title);
			if (adWebViewListener != null) {
				adWebViewListener.onPageFinished(view, url);
			}
			super.onPageFinished(view, url);
		}

	};
	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows for any value below 100 and is hidden at 100.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// A handled prompt is cancelled, which gives the page null, and returning true stops
			// the default dialog. Without a listener, the default behaviour applies.
			if (adWebViewListener != null) {
				boolean handled = adWebViewListener.onJsPrompt(view, url, message, defaultValue, result);
				if (handled)
					result.cancel();
				return handled;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Uses the same 11-character cut as onPageFinished.
			if (title.trim().length() > 11) {
				title = title.substring(0, 11) + "...";
			}
			activity.title.setText("" + title);
		}
	};
	/**
	 * These are 1200, 1300 and 1400 in decimal; results come back to the host activity under these
	 * codes.
	 */
	public static final int REJECT_NEWS_REQUEST_CODE = 0x4B0;
	public static final int REVIEW_REPORT_REQUEST_CODE = 0x514;
	public static final int Reply_REPORT_REQUEST_CODE = 0x578;

	/**
	 * Affects only the names of attachments downloaded after this call.
	 */
	public void setNoticeId(Integer noticeServId) {
		this.noticeServId=noticeServId;
	}

	/**
	 * Example: a.do?id=37 gives 37, and with no '=' the result is 0. Only the text between the
	 * first and second '=' is used, and non-numeric text throws NumberFormatException.
	 */
	private int parseValuesOfUrlPath(String urlPath) {
		int server = 0;
		if (urlPath.contains("=")) {
			String dataStr = urlPath.split("=")[1];
					server = Integer.valueOf(dataStr);
		}
		return server;
	}

	/**
	 * The order must exist in the local board-room table, because its id is read without a check.
	 * Types 1 and 2 get titles; any other type gets an empty title but is still passed as state.
	 * The result returns under code 682.
	 */
	private void checkApprovalBoardRoom(int order, int type) {//审核会议室
		BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean bRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(order);
		Intent intent = new Intent(activity, InputCommentsActivity.class);
		String title = "";
		switch (type) {
            case 1:
                title = "通过";
                break;
            case 2:
                title = "不通过";
                break;
        }
		intent.putExtra("state", type);
		intent.putExtra("title", title);
		intent.putExtra("notice", "");
		intent.putExtra("id", bRoomOrder.id);
		activity.startActivityForResult(intent, 682);
	}

	/**
	 * Reads the text after the first '?'; if there is none, indexOf gives -1 and the whole URL is
	 * scanned. The first pair whose text contains the name wins, and its name= prefix is stripped.
	 * Example: x?orderid=12&type=1 with type gives 1, and a missing name gives an empty string.
	 */
	private String getValueByName(String url, String name) {
		String value = "";
		url = url.substring(url.indexOf("?") + 1);
		String[] splits = url.split("&");
		for (String str : splits) {
			if (str.contains(name)) {
				value = str.replace(name + "=", "");
				break;
			}
		}
		return value;
	}

	/**
	 * Passes the given type as state with a fixed title and reports back under request code 6666.
	 * The order must exist locally.
	 */
	private void checkqueryRoom(int order, int type) {//取消会议室预定
		BoardRoomNew.BoardRoom.BoardroomOrderBeanListBean bRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(order);
		Intent intent = new Intent(activity, InputCommentsActivity.class);
		intent.putExtra("state", type);
		intent.putExtra("title", "取消预定");
		intent.putExtra("notice", "");
		intent.putExtra("id", bRoomOrder.id);
		activity.startActivityForResult(intent, 6666);

	}

	/**
	 * A missing or non-numeric id leaves servId at 0, and the lookup still runs with 0.
	 */
	private void rejectNews(String urlPath) {
		DBServiceNews serviceNews = new DBServiceNews(jni);
		int xh = urlPath.indexOf("=");
		int servId = 0;
		if (xh >= 0 && xh < urlPath.length()) {
			String servIdStr = urlPath.substring(xh + 1).trim();
			try {
				servId = Integer.valueOf(servIdStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		NewsVo newsVo = serviceNews.getNewsByServID(servId);
		Intent intent = new Intent(context, ReasonforRefusalActivity.class);
		intent.putExtra("news", newsVo);
		activity.startActivityForResult(intent, REJECT_NEWS_REQUEST_CODE);
	}

	/**
	 * Must not be called after ReleaseWeb, which sets webView to null.
	 */
	public void hideReloadMsg() {
		if (textInfo != null) {
			webView.setVisibility(View.VISIBLE);
			textInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the reload text is registered with this listener, and it is matched by its id.
		if (v.getId() == R.id.view_adview) {
			textInfo.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			webView.reload();
		}
	}

	/**
	 * Views are detached first, then the page is blanked, timers are paused and the web view is
	 * destroyed. Timers stay paused for every web view in the process until a later init resumes
	 * them. A second call fails on the null loadFileUtil, and the exception is caught and logged.
	 */
	public void ReleaseWeb() {
		try {
			this.removeAllViews();
			if (webView != null) {
				webView.removeAllViews();
				webView.clearCache(false);
				webView.loadUrl("about:blank");
				webView.pauseTimers();
				webView.destroy();
				webView = null;
			}
			loadFileUtil.release();
			loadFileUtil=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Tags 0 to 5 pick a system manager screen: 0 startup list, 1 protected apps, 2 notifications,
	 * 3 permissions, 4 overlay monitor, 5 boot start. The URL handler uses every tag except 3.
	 */
	private void goHuaWeiSetting(int settingTag) {
		try {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName componentName = null;
			switch (settingTag) {
				case 0:
					componentName = new ComponentName("com.huawei.systemmanager",
							"com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
					break;
				case 1:
					componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.process.ProtectActivity");
					break;
				case 2:
					componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
					break;
				case 3:
					componentName = new ComponentName("com.huawei.systemmanager",
							"com.huawei.permissionmanager.ui.MainActivity");
					break;
				case 4:
					componentName = new ComponentName("com.huawei.systemmanager",
							"com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
					break;
				case 5:
					componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.bootstart.BootStartActivity");
					break;
			}
			intent.setComponent(componentName);
			activity.startActivity(intent);
		} catch (SecurityException e) {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.huawei.systemmanager",
					"com.huawei.permissionmanager.ui.MainActivity"));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent("com.example.activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.huawei.systemmanager",
					"com.huawei.permissionmanager.ui.MainActivity"));
			activity.startActivity(intent);
			e.printStackTrace();

		} catch (Exception e) {
			Toast.makeText(activity, "进入设置页面失败，请手动设置", Toast.LENGTH_LONG).show();
		}

	}

}
