/*
 * Runs the screen for one network voice or video call, both outgoing calls (no "dialog_id" extra,
 * so DialogId starts at -1) and incoming calls (the id arrives in the intent). onCreate reads the
 * intent extras. init then builds the video renderers and views and picks the outgoing or incoming
 * layout, and initData places an outgoing call through mQihuaJni and fills in the name, avatar and
 * signal display. After that, control comes from button taps dispatched in onClick and from engine
 * event codes delivered to HanderRecvMsg. These move the screen between ringing, connected and
 * video states, and finish the activity when the call ends. Shared fields such as DialogId,
 * IsOpenVideo, isHF, isMute, InCall and isTimer tie these paths together, and the looping ring
 * player is stopped through closeCallRinging on the hang-up paths.
 */
package com.ixvivik.qihua.soft.netcall;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.VolumnController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * One onClick handles every button by switching on the view id, and engine events for the call
 * arrive through the HanderRecvMsg override.
 */
public class TongHuaActivity extends BaseActivity implements OnClickListener, CommonCallBack {

	private LinearLayout bohaoLinear;
	private LinearLayout nameTopLinear;
	private LinearLayout nameBottomLinear;
	private RelativeLayout connectLinear;
	private LinearLayout tonghua_layout_linear;
	private ImageView iconImage;
	private TextView contentNameText;
	private TextView positionText;
	private TextView contentCauseText;
	private Button ringOffBtn;
	private TextView tv_xinhao;
	private ImageView xinhao1, xinhao2, xinhao3, xinhao4;
	private DisplayImageOptions options;
	private AudioManager audioManager;
	private VolumnController vc;
	private ImageView videoImage;
	private ImageView muteImage;
	private ImageView HFImage;
	private float streamVolumeMax;
	/**
	 * Contact looked up in the local database by the stripped calling number. It may be null, so
	 * each display path checks it before falling back to the raw number.
	 */
	private UserInfor OhterUserInfor;
	/**
	 * The "calling" extra, with every "_m" and "_p" removed once the conference check has run.
	 */
	private String networkNumber;
	/**
	 * Contact passed in the "user" extra. When it is non-null, initData dials one of its numbers,
	 * chosen by UserFlag; when it is null, the outgoing call goes to networkNumber.
	 */
	private UserInfor mInfor;
	private ImageView yuyingjieting;
	private ImageView mobile;
	private Button qiehuan;
	/**
	 * Starts false and is toggled only by the mute button while InCall is true; the new value is
	 * also sent to the engine as 1 or 0.
	 */
	private boolean isMute;
	/**
	 * Disabled at the end of onCreate and re-enabled in onDestroy, so the two calls bracket the
	 * life of the call screen.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	/**
	 * The window flags let the call screen show over the lock screen and wake the display; the
	 * keyguard is also dismissed at the end so an incoming call can be handled without unlocking
	 * first; onDestroy turns it back on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.tonghua_layout1);
		setSwipeBackEnable(false);

		qiehuan = (Button) findViewById(R.id.qiehuan);
		qiehuan.setOnClickListener(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		networkNumber = getIntent().getStringExtra("calling");

		// The conference check runs on the raw extra, before the suffixes are stripped. The "" +
		// prefix turns a missing extra into the string "null" instead of passing null.
		if (mQihuaJni.IsConfCall("" + networkNumber) == 1) {
			isMeeting = true;
			mQihuaJni.GetConfInfo(networkNumber);
		}
		if (networkNumber != null) {
			networkNumber = networkNumber.replaceAll("_m", "");
			networkNumber = networkNumber.replaceAll("_p", "");
		}

		// The lookup uses the stripped number, so a suffixed number and its bare form find the
		// same contact.
		OhterUserInfor = dbSevice.getUserInfor(networkNumber);
		mInfor = (UserInfor) getIntent().getSerializableExtra("user");
		// UserFlag picks which number of mInfor is dialled, DialogId keeps -1 as the marker for an
		// outgoing call, and VideoFlag "1" marks a video call.
		UserFlag = getIntent().getIntExtra("Userflag", 0);
		DialogId = getIntent().getIntExtra("dialog_id", -1);
		VideoFlag = getIntent().getStringExtra("video");
		// init has to run first, because initData uses the views and remoteSurfaceView that init
		// creates.
		init();
		initData();
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("");
		keyguardLock.disableKeyguard();

	}

	/**
	 * Builds the subtitle shown under the name. For example, a department string "Sales" with
	 * position "Lead" gives "Sales->Lead", while an empty or null position gives just "Sales".
	 */
	public String GetMemployees(UserInfor infor) {
		String deptStr = dbSevice.getUserDeptStrAll(infor.UserID);
		if (!TextUtils.isEmpty(infor.Position)) {
			return deptStr + "->" + infor.Position;
		}
		return deptStr;
	}

	private final int EVENT_ADD_PEOPLE_FLAG = 1;

	/**
	 * Camera index sent to UpdateCamera: 0 or 1, flipped on each tap of the switch button.
	 */
	private int flagUp = 0;// 摄像头切换标识
	private Handler mhHandler = new Handler();

	/**
	 * True means speakerphone. It starts true, so setSeakerOpenOrClose turns the speaker on when a
	 * call connects unless the user has switched to the earpiece.
	 */
	private boolean isHF = true;
	private LinearLayout mLlRemoteSurface = null;
	private LinearLayout mLlLocalSurface = null;
	private SurfaceView remoteSurfaceView = null;
	private SurfaceView svLocal = null;
	/**
	 * Stays -1 for outgoing calls until initData replaces it with a new id from CreateDialogID.
	 * Every later engine call for this conversation passes that id.
	 */
	private int DialogId = -1;

	private String VideoFlag = "";

	private void init() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
				.showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565) // 防止内存溢出的，图片太多就这这个。
				.build();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		MLog.i("tonghua", "=getRingerMode==" + audioManager.getRingerMode());
		MLog.i("tonghua", "=getRingerMode==" + audioManager.getMode());
		int streamCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		float volumper = streamCurrent / streamVolumeMax;
		vc = new VolumnController(this);

		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sp.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			}
		});
		// 远程视图
		mLlRemoteSurface = (LinearLayout) findViewById(R.id.llRemoteView);
		mLlLocalSurface = (LinearLayout) findViewById(R.id.llLocalView);
		// The remote renderer fills its container. The local preview is drawn on top as a media
		// overlay so the small self-view stays visible over the remote video.
		remoteSurfaceView = ViERenderer.CreateRenderer(this, true);
		mLlRemoteSurface.removeAllViews();
		mLlRemoteSurface.addView(remoteSurfaceView);
		// 本地视图
		svLocal = ViERenderer.CreateRenderer(this);
		svLocal.setZOrderOnTop(true);
		svLocal.setZOrderMediaOverlay(true);
		mLlLocalSurface.removeAllViews();
		mLlLocalSurface.addView(svLocal);
		// Hands the preview surface to the capture side, so StartCapture in onResume draws the
		// camera into svLocal.
		VideoCaptureAndroid.setLocalPreview(svLocal.getHolder());

		tonghua_layout_linear = (LinearLayout) findViewById(R.id.tonghua_layout_linear);
		tonghua_layout_linear.setOnClickListener(this);
		iconImage = (ImageView) findViewById(R.id.tonghua_layout_icon);
		contentNameText = (TextView) findViewById(R.id.tonghua_layout_nameText1);
		positionText = (TextView) findViewById(R.id.tonghua_layout_positionText1);
		contentCauseText = (TextView) findViewById(R.id.tonghua_layout_causeText);

		ringOffBtn = (Button) findViewById(R.id.tonghua_layout_ringOffBtn);
		ringOffBtn.setOnClickListener(this);
		tv_xinhao = (TextView) findViewById(R.id.tv_xinhao);
		xinhao1 = (ImageView) findViewById(R.id.xinhao1);
		xinhao2 = (ImageView) findViewById(R.id.xinhao2);
		xinhao3 = (ImageView) findViewById(R.id.xinhao3);
		xinhao4 = (ImageView) findViewById(R.id.xinhao4);
		bohaoLinear = (LinearLayout) findViewById(R.id.tonghua_layout_bohao);

		videoImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_videoImage);
		muteImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_muteImage);

		HFImage = (ImageView) findViewById(R.id.tonghua_bohao_layout_HFImage);

		yuyingjieting = (ImageView) findViewById(R.id.yuyingjieting);
		mobile = (ImageView) findViewById(R.id.mobile);

		HFImage.setOnClickListener(this);
		mobile.setOnClickListener(this);
		yuyingjieting.setOnClickListener(this);
		findViewById(R.id.tonghua_bohao_layout_addPeopleLinear).setOnClickListener(this);
		findViewById(R.id.tonghua_bohao_layout_videoLinear).setOnClickListener(this);
		muteImage.setOnClickListener(this);

		// 普通未接通
		connectLinear = (RelativeLayout) findViewById(R.id.tonghua_layout_connectLinear);
		findViewById(R.id.tonghua_layout_VideoBtn).setOnClickListener(this);
		findViewById(R.id.tonghua_layout_VoiceBtn).setOnClickListener(this);
		findViewById(R.id.tonghua_layout_hangupBtn).setOnClickListener(this);

		// 拨号界面不显示
		bohaoLinear.setVisibility(View.GONE);
		// 呼入时 挂断按钮不显示
		if (DialogId == -1) {
			ringOffBtn.setVisibility(View.VISIBLE);
			HFImage.setVisibility(View.VISIBLE);
			muteImage.setVisibility(View.VISIBLE);
			connectLinear.setVisibility(View.GONE);
			int streamvol_ring = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
			if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT
					|| ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				// 设置手机震动和静音
				NotificationManager n = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// From Android N on, changing ring volume while the ringer is silent or vibrating
				// needs Do Not Disturb access. Without it the settings screen opens and the ring
				// volume is left as it is.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !n.isNotificationPolicyAccessGranted()) {
					Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
					startActivity(intent);
				} else {
					audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
				}
			} else if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				// In normal ringer mode the ring volume is set to the value just read, and the
				// looping ringback starts.
				audioManager.setStreamVolume(AudioManager.STREAM_RING, streamvol_ring, 0);
				playCallRinging();
			}
		} else {
			// Incoming call: the same ringer-mode handling is deferred 50 ms through mhHandler,
			// and this path does not include the Do Not Disturb check.
			mhHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					int streamvol_ring = ((AudioManager) getSystemService(AUDIO_SERVICE))
							.getStreamVolume(AudioManager.STREAM_RING);
					if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT
							|| ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
						// 设置手机震动和静音
						audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
					} else if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						audioManager.setStreamVolume(AudioManager.STREAM_RING, streamvol_ring, 0);
						playCallRinging();
					}
				}
			}, 50);

			// Before answering, the in-call controls are hidden and the answer/decline panel is
			// shown.
			ringOffBtn.setVisibility(View.GONE);
			HFImage.setVisibility(View.GONE);
			muteImage.setVisibility(View.GONE);
			connectLinear.setVisibility(View.VISIBLE);
			// For a video call the voice button in the panel is hidden, and yuyingjieting offers
			// voice answering instead. For a voice call the panel's voice button stays and
			// yuyingjieting is hidden.
			if (VideoFlag.equals("1")) {
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
				contentCauseText.setText("视频来电中...");
				yuyingjieting.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
				contentCauseText.setText("语音来电中...");
				yuyingjieting.setVisibility(View.GONE);
			}
		}
		nameTopLinear = (LinearLayout) findViewById(R.id.tonghua_layout_linear_topLinear);
		nameBottomLinear = (LinearLayout) findViewById(R.id.tonghua_layout_linear_bottomLinear);

		// 调整本地窗口显示
		int mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		int mMarginRight = DataTools.dip2px(getApplicationContext(), 26);
		ViewGroup.LayoutParams params = mLlLocalSurface.getLayoutParams();
		// The local preview takes a quarter of the screen width, with a 288:352 width-to-height
		// ratio. For example, a 1080-pixel-wide screen gives 270 x 330 (270 * 352 / 288).
		params.width = mScreenWidth * 1 / 4;
		params.height = params.width * 352 / 288;
		mLlLocalSurface.setLayoutParams(params);
	}

	private void initData() {

		// Only an outgoing call places a call here. An incoming call already has its id and waits
		// for the answer buttons.
		if (DialogId == -1) {
			DialogId = mQihuaJni.CreateDialogID();

			if (mInfor == null) {
				// With no contact passed in, the raw number is dialled as a voice call (third
				// argument 0).
				mQihuaJni.MakeCall("" + networkNumber, DialogId, 0, remoteSurfaceView);
			} else {
				// Video branch: MakeCall gets 1 as the third argument. UserFlag 0 dials the
				// account directly, while 1, 2, 3 and 5 dial Mobile, Phone1, Phone2 and PhoneExt
				// behind GetCalloutPrefix. Any other UserFlag places no call.
				if (VideoFlag != null && VideoFlag.equals("1")) {
					tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
					IsOpenVideo = true;
					isOpenVideo(IsOpenVideo);
					if (UserFlag == 0) {
						// The background set just above is replaced with callphone_bg only when
						// calling a contact's account.
						tonghua_layout_linear.setBackgroundResource(R.drawable.callphone_bg);
						mQihuaJni.MakeCall("" + mInfor.Account, DialogId, 1, remoteSurfaceView);
					} else if (UserFlag == 1) {
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Mobile, DialogId, 1, remoteSurfaceView);
					} else if (UserFlag == 2) {
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Phone1, DialogId, 1, remoteSurfaceView);
					} else if (UserFlag == 3) {
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Phone2, DialogId, 1, remoteSurfaceView);
					} else if (UserFlag == 5) {
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.PhoneExt, DialogId, 1, remoteSurfaceView);
					}
					mLlRemoteSurface.setVisibility(View.VISIBLE);
					mLlLocalSurface.setVisibility(View.VISIBLE);
					qiehuan.setVisibility(View.VISIBLE);
					// Deferred by 50 ms, matching the incoming path, then applies the ringer-mode
					// volume rule and plays the ringback in normal mode.
					mhHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							int streamvol_ring = ((AudioManager) getSystemService(AUDIO_SERVICE))
									.getStreamVolume(AudioManager.STREAM_RING);
							if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT
									|| ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
								// 设置手机震动和静音
								audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
							} else if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
								audioManager.setStreamVolume(AudioManager.STREAM_RING, streamvol_ring, 0);
								playCallRinging();
							}

						}
					}, 50);
				} else {
					// Voice branch: same UserFlag mapping with 0 as the third argument. Here the
					// extension for UserFlag 5 is dialled without the callout prefix, and the
					// video surfaces are hidden but keep their layout space.
					tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);

					IsOpenVideo = false;
					isOpenVideo(IsOpenVideo);
					mhHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							int streamvol_ring = ((AudioManager) getSystemService(AUDIO_SERVICE))
									.getStreamVolume(AudioManager.STREAM_RING);
							if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT
									|| ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
								// 设置手机震动和静音
								audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
							} else if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
								audioManager.setStreamVolume(AudioManager.STREAM_RING, streamvol_ring, 0);
								playCallRinging();
							}

						}
					}, 50);
					if (UserFlag == 0) {
						mQihuaJni.MakeCall(mInfor.Account, DialogId, 0, remoteSurfaceView);
					} else if (UserFlag == 1) {
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Mobile, DialogId, 0, remoteSurfaceView);
					} else if (UserFlag == 2) {
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Phone1, DialogId, 0, remoteSurfaceView);
					} else if (UserFlag == 3) {
						mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix() + mInfor.Phone2, DialogId, 0, remoteSurfaceView);
					} else if (UserFlag == 5) {
						mQihuaJni.MakeCall("" + mInfor.PhoneExt, DialogId, 0, remoteSurfaceView);
					}
					qiehuan.setVisibility(View.GONE);
					mLlRemoteSurface.setVisibility(View.INVISIBLE);
					mLlLocalSurface.setVisibility(View.INVISIBLE);
				}
			}
		}

		// 获取当前铃声音量
		int streamCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// 设置静音
		if (isMute == true) {
			muteImage.setImageResource(R.drawable.callphone_jy_sel);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		} else {
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				muteImage.setImageResource(R.drawable.callphone_jy_nor);
				audioManager.setStreamVolume(AudioManager.STREAM_RING, streamCurrent, 0);
			}
		}
		if (isHF == true) {
			HFImage.setImageResource(R.drawable.callphone_tt_sel);
		} else {
			HFImage.setImageResource(R.drawable.callphone_tt_nor);
		}

		// The header prefers the passed contact, then the database contact, then the raw number.
		// For a conference, "召集的会议" is appended to the name. Avatars load from getSeverUrl plus
		// the icon name, cropped to a circle.
		if (mInfor != null) {
			Glide.with(this).load(QIhuaAPP.getSeverUrl(mInfor.user_icon) + mInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(iconImage);
			contentNameText.setText(mInfor.Name);
			positionText.setText(GetMemployees(mInfor));
		} else {
			if (OhterUserInfor != null) {
				Glide.with(this).load(QIhuaAPP.getSeverUrl(OhterUserInfor.user_icon) + OhterUserInfor.user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(iconImage);
				if (isMeeting) {
					contentNameText.setText(OhterUserInfor.Name + "召集的会议");
				} else {
					contentNameText.setText(OhterUserInfor.Name);
				}
				positionText.setText(GetMemployees(OhterUserInfor));
			} else {
				Glide.with(this).load(R.drawable.moren_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(iconImage);
				Glide.with(this).load(R.drawable.moren_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(iconImage);
				if (isMeeting) {
					contentNameText.setText(networkNumber + "召集的会议");
				} else {
					contentNameText.setText(networkNumber);
				}
				positionText.setText("");
			}

		}

		// Signal bars follow the reported network type: 4G and WiFi light all four, 3G three, 2G
		// two, and "未知" lights none but sets a label. Any other string leaves the layout's
		// defaults.
		NetWorkUtil network = new NetWorkUtil();
		String networktype = network.getCurrentNetworkType();
		if (networktype.equals("4G")) {
			tv_xinhao.setText("信号优秀");
			xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao4.setBackgroundResource(R.drawable.networkstatus_sel);
		} else if (networktype.equals("3G")) {
			tv_xinhao.setText("信号中等");
			xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
		} else if (networktype.equals("2G")) {
			tv_xinhao.setText("信号差");
			xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
		} else if (networktype.equals("WiFi")) {
			tv_xinhao.setText("信号优秀");
			xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao4.setBackgroundResource(R.drawable.networkstatus_sel);
		} else if (networktype.equals("未知")) {
			tv_xinhao.setText("信号未知");
		}
	}

	@SuppressLint("InvalidWakeLockTag")
	@Override
	protected void onResume() {
		super.onResume();
		// Capture starts on every resume and stops in onPause, so the camera is released whenever
		// the call screen leaves the foreground.
		mQihuaJni.StartCapture(mLlRemoteSurface);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakelock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TAG");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("test", "onPause");
		mQihuaJni.StopCapture();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// With two or more cameras the tap alternates between index 1 and 0. With exactly one
			// camera it always selects 0, and with none it does nothing.
			case R.id.qiehuan:
				if (Camera.getNumberOfCameras() > 1) {
					if (flagUp == 0) {
						flagUp = 1;
						mQihuaJni.UpdateCamera(1);
					} else {
						flagUp = 0;
						mQihuaJni.UpdateCamera(0);
					}

				} else if (Camera.getNumberOfCameras() == 1) {
					flagUp = 0;
					mQihuaJni.UpdateCamera(0);
				}

				break;
			case R.id.tonghua_layout_linear:// 全屏
				tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
				// Tapping the background toggles the controls only after startTime has set
				// isTimer, that is, once the call is connected.
				if (isTimer) {
					if (bohaoLinear.getVisibility() == View.VISIBLE) {
						this.bohaoLinear.setVisibility(View.GONE);
						this.nameTopLinear.setVisibility(View.GONE);
						this.nameBottomLinear.setVisibility(View.GONE);
						mobile.setVisibility(View.GONE);
						// In video mode the remaining buttons are hidden too, for a full-screen
						// picture. In voice mode the panel and buttons are shown again at once, so
						// a voice call keeps its controls.
						if (IsOpenVideo) {
							if (connectLinear.isShown()) {
								findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
								mobile.setVisibility(View.GONE);
								this.nameTopLinear.setVisibility(View.GONE);
								HFImage.setVisibility(View.GONE);
								muteImage.setVisibility(View.GONE);
							} else {
								this.nameTopLinear.setVisibility(View.GONE);
								this.mobile.setVisibility(View.GONE);
								ringOffBtn.setVisibility(View.GONE);
								HFImage.setVisibility(View.GONE);
								muteImage.setVisibility(View.GONE);

							}
						} else {
							this.bohaoLinear.setVisibility(View.VISIBLE);
							this.nameBottomLinear.setVisibility(View.VISIBLE);
							this.mobile.setVisibility(View.VISIBLE);

							if (connectLinear.isShown()) {
								findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.VISIBLE);
								this.nameTopLinear.setVisibility(View.VISIBLE);
								HFImage.setVisibility(View.VISIBLE);
								muteImage.setVisibility(View.VISIBLE);
								ringOffBtn.setVisibility(View.VISIBLE);
							} else {
								this.nameTopLinear.setVisibility(View.VISIBLE);
								ringOffBtn.setVisibility(View.VISIBLE);
								HFImage.setVisibility(View.VISIBLE);
								muteImage.setVisibility(View.VISIBLE);
							}

						}

					} else {
						// Panel was hidden: the name rows and dial panel come back. If the answer
						// panel is still up, the speaker, mute and decline buttons stay hidden.
						this.bohaoLinear.setVisibility(View.VISIBLE);
						this.nameTopLinear.setVisibility(View.VISIBLE);
						this.nameBottomLinear.setVisibility(View.VISIBLE);
						mobile.setVisibility(View.VISIBLE);
						if (connectLinear.isShown()) {
							findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
							HFImage.setVisibility(View.GONE);
							muteImage.setVisibility(View.GONE);
						} else {
							ringOffBtn.setVisibility(View.VISIBLE);
							HFImage.setVisibility(View.VISIBLE);
							muteImage.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case R.id.tonghua_bohao_layout_videoLinear:// 打开视频
				// Toggles video on the current dialog and swaps the views through isOpenVideo. Any
				// exception from the engine is swallowed, so the views may already have changed
				// when it fails.
				try {
					if (IsOpenVideo == false) {
						isOpenVideo(true);
						mQihuaJni.OpenVideo(DialogId, remoteSurfaceView);
					} else {
						isOpenVideo(false);
						mQihuaJni.CloseVideo(DialogId);

					}
				} catch (Exception ex) {

				}
				break;
			case R.id.tonghua_bohao_layout_HFImage:// 免提
				if (isHF == true) {
					closeSpeaker();
				} else {
					openSpeaker();
				}
				break;
			case R.id.tonghua_bohao_layout_addPeopleLinear:// 添加人员
				// Adding people needs service 5 to be both supported and authorised. Either check
				// returning 0 shows an alert and leaves the call untouched.
				if (mQihuaJni.SupportService(5) == 0) {
					new UIAlertView().show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean confirm) {

						}
					}, this);
					return;
				}

				if (mQihuaJni.AuthServiceCreate(5) == 0) {
					new UIAlertView().show(null, "您没有权限", "知道了", "", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean confirm) {

						}
					}, this);
					return;
				}
				// Seeds the member picker with two entries: the signed-in user first, then the
				// other party. isincompany is 1 only when the other party is a bare number with no
				// contact record.
				ArrayList<SelectMeetingPerson> list = new ArrayList<SelectMeetingPerson>();
				SelectMeetingPerson selectMeetingPerson_01 = new SelectMeetingPerson();
				selectMeetingPerson_01.isincompany = 0;
				UserInfor infor = QIhuaAPP.getUserInfor(getApplicationContext());

				selectMeetingPerson_01.name = infor.Name;
				selectMeetingPerson_01.Account = infor.Account;
				selectMeetingPerson_01.moble = infor.Account;
				list.add(selectMeetingPerson_01);

				SelectMeetingPerson selectMeetingPerson_02 = new SelectMeetingPerson();
				if (mInfor != null) {
					selectMeetingPerson_02.isincompany = 0;
					selectMeetingPerson_02.name = mInfor.Name;
					selectMeetingPerson_02.Account = mInfor.Account;
					selectMeetingPerson_02.moble = mInfor.Account;
				} else if (OhterUserInfor != null) {
					selectMeetingPerson_02.isincompany = 0;
					selectMeetingPerson_02.name = OhterUserInfor.Name;
					selectMeetingPerson_02.Account = OhterUserInfor.Account;
					selectMeetingPerson_02.moble = OhterUserInfor.Account;
				} else {
					selectMeetingPerson_02.name = networkNumber;
					selectMeetingPerson_02.Account = networkNumber;
					selectMeetingPerson_02.moble = networkNumber;
					selectMeetingPerson_02.isincompany = 1;
				}
				list.add(selectMeetingPerson_02);

				// The current call is cancelled and the activity finishes before the picker is
				// shown, so the conference replaces this call.
				closeCallRinging();
				mQihuaJni.CancelCall(DialogId);
				activityFinish("挂断电话");
				showMeetingAddMemberView(this, 0, 0, list, false);
				break;
			case R.id.yuyingjieting:
			case R.id.tonghua_layout_VoiceBtn:// 语音接听
				// Voice answer: swap the answer panel for the in-call controls, stop the ring,
				// apply the speaker state, and start the duration timer. MakeAnswer then gets 1
				// (accept) and 0 (no video).
				InCall = true;
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
				findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
				connectLinear.setVisibility(View.GONE);
				mobile.setVisibility(View.VISIBLE);
				findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
				yuyingjieting.setVisibility(View.GONE);
				ringOffBtn.setVisibility(View.VISIBLE);
				HFImage.setVisibility(View.VISIBLE);
				muteImage.setVisibility(View.VISIBLE);
				closeCallRinging();
				setSeakerOpenOrClose();
				startTime();

				bohaoLinear.setVisibility(View.VISIBLE);
				nameBottomLinear.setVisibility(View.VISIBLE);
				mQihuaJni.MakeAnswer(1, DialogId, 0, remoteSurfaceView);
				mLlRemoteSurface.setVisibility(View.INVISIBLE);
				qiehuan.setVisibility(View.GONE);

				break;
			case R.id.tonghua_bohao_layout_muteImage:// 静音
				// Mute works only after answering. The engine gets 1 to mute and 0 to unmute on
				// this dialog.
				if (InCall) {
					if (isMute == true) {
						isMute = false;
						muteImage.setImageResource(R.drawable.callphone_jy_nor);
						mQihuaJni.MuteSpeak(DialogId, 0);
					} else {
						isMute = true;
						muteImage.setImageResource(R.drawable.callphone_jy_sel);
						mQihuaJni.MuteSpeak(DialogId, 1);
					}
				}
				break;
			case R.id.tonghua_layout_VideoBtn:// 视频接听
				// Video answer: same as the voice answer, but it passes 1 for video and shows both
				// surfaces and the camera switch.
				IsOpenVideo = true;
				isOpenVideo(true);
				InCall = true;
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
				findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
				connectLinear.setVisibility(View.GONE);
				mobile.setVisibility(View.VISIBLE);
				ringOffBtn.setVisibility(View.VISIBLE);
				HFImage.setVisibility(View.VISIBLE);
				muteImage.setVisibility(View.VISIBLE);

				findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);

				closeCallRinging();
				setSeakerOpenOrClose();
				startTime();
				yuyingjieting.setVisibility(View.GONE);
				bohaoLinear.setVisibility(View.VISIBLE);
				nameBottomLinear.setVisibility(View.VISIBLE);
				mQihuaJni.MakeAnswer(1, DialogId, 1, remoteSurfaceView);
				mLlRemoteSurface.setVisibility(View.VISIBLE);
				mLlLocalSurface.setVisibility(View.VISIBLE);
				qiehuan.setVisibility(View.VISIBLE);

				break;
			case R.id.tonghua_layout_ringOffBtn:// 挂断
				// Cancels the call but does not finish the activity. In this class, the screen
				// closes through activityFinish when HanderRecvMsg receives the release or clear
				// event.
				closeCallRinging();
				mQihuaJni.CancelCall(DialogId);
				break;
			case R.id.tonghua_layout_hangupBtn:// 挂断
				// Declines an incoming call by answering with 0, then closes the screen right away
				// with a toast.
				closeCallRinging();
				mQihuaJni.MakeAnswer(0, DialogId, 0, remoteSurfaceView);
				activityFinish("挂断电话");

				break;
			case R.id.mobile:
				// Ends the network call and continues on the phone network. This only happens when
				// account, name and mobile are all non-empty; otherwise the call is just
				// cancelled.
				closeCallRinging();
				mQihuaJni.CancelCall(DialogId);
				UserInfor userInfor = new UserInfor();
				if (mInfor != null) {
					userInfor.Account = mInfor.Account;
					userInfor.Name = mInfor.Name;
					userInfor.Mobile = mInfor.Mobile;
				} else {
					if (OhterUserInfor != null) {
						userInfor.Account = OhterUserInfor.Account;
						userInfor.Name = OhterUserInfor.Name;
						userInfor.Mobile = OhterUserInfor.Mobile;
					}
				}

				if (!TextUtils.isEmpty(userInfor.Account) && !TextUtils.isEmpty(userInfor.Name)
						&& !TextUtils.isEmpty(userInfor.Mobile)) {

					// WriteCall runs on its own thread so the UI thread is not blocked. Its timing
					// relative to the dial intent is not ordered.
					new Thread(new Runnable() {

						@Override
						public void run() {
							mQihuaJni.WriteCall(userInfor.Account, userInfor.Name, userInfor.Mobile);
						}
					}).start();

					// A failure to start the dialer, such as a missing call permission, is caught
					// and only logged.
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + userInfor.Mobile));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				break;
		}
	}

	/**
	 * Last level set by the volume keys. The stored "VOICE_VOLUME" preference is the source of
	 * truth and defaults to 3.
	 */
	private int progress = 3;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Each press moves the stored level by one within 1 to 9 and sends it to the engine. For
		// example, a stored 9 plus volume-up gives 10, clamped to 9, and the controller shows
		// level times 10 (90).
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			progress = PreferenceHelper.getInt("VOICE_VOLUME", 3) + 1;
			progress = progress > 9 ? 9 : progress;
			PreferenceHelper.putInt("VOICE_VOLUME", progress);
			QIhuaAPP.getInstance().getQIhuaJni().SetVolume(progress);
			vc.show(progress * 10);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			progress = PreferenceHelper.getInt("VOICE_VOLUME", 3) - 1;
			progress = progress < 1 ? 1 : progress;
			PreferenceHelper.putInt("VOICE_VOLUME", progress);
			QIhuaAPP.getInstance().getQIhuaJni().SetVolume(progress);
			vc.show(progress * 10);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Restores speakerphone and normal audio mode before finishing, so audio leaves in-call
	 * routing after the call. An empty title skips the toast.
	 */
	private void activityFinish(String toastTitle) {

		try {
			if (audioManager == null) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} catch (Exception e) {

		}

		if (!TextUtils.isEmpty(toastTitle))
			ConUtil.showToast(TongHuaActivity.this, toastTitle);

		finish();
	}

	private PowerManager mPowerManager = null;
	private WakeLock mWakelock = null;
	private SoundPool sp;
	private TextView textViewTime;
	/**
	 * Seconds left on the incoming-video prompt; showDialogTime resets it to 20.
	 */
	public int Time = 20;
	private boolean IsOpenVideo = false;
	private int UserFlag = 0;
	AlertDialog alertDialog;
	private boolean isMeeting = false;

	// 消息处理
	@Override
	public void HanderRecvMsg(int nEvent, int wParam, int lParam, String data, String strAction,
							  String strMessage) {

		// The base class handles the event first; the switch below only updates this screen.
		super.HanderRecvMsg(nEvent, wParam, lParam, data, strAction, strMessage);
		MLog.i("tonghua", "methodid=" + nEvent + "   status=" + wParam + "   dialogid=" + lParam);
		switch (nEvent) {
			// Passes the event's data string straight to the media setup.
			case 100000:
				MLog.i("tonghua", "100000=");
				mQihuaJni.MediaSetup("" + data);
				break;
			case 100105:
				// The outgoing call was answered: mark it in call, turn the speaker on, start the
				// duration timer and stop the ringback.
				InCall = true;

				isHF = true;
				tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
				yuyingjieting.setVisibility(View.GONE);

				contentCauseText.setText("语音来电中...");
				mobile.setVisibility(View.VISIBLE);
				startTime();
				bohaoLinear.setVisibility(View.VISIBLE);
				nameBottomLinear.setVisibility(View.VISIBLE);

				closeCallRinging();
				setSeakerOpenOrClose();
				break;
			case 100107:
				// The call was released: stop the ring and finish with no toast.
				closeCallRinging();
				activityFinish("");
				MLog.i("tonghua", "_EVENT_CALL_RELEASE=1");
				break;

			case 100106:
				MLog.i("tonghua", "_EVENT_CALL_NOANSWER=");
				break;
			case 100103:
				// wParam selects the failure toast, with 500, 480 and 486 each mapped to a
				// specific message and anything else to a generic one. This event does not finish
				// the screen.
				if (wParam == 500) {
					Toast.makeText(TongHuaActivity.this, "对方未开启录音权限，无法接听网络电话", Toast.LENGTH_SHORT).show();

				} else if (wParam == 480) {
					Toast.makeText(TongHuaActivity.this, "对方不在线，呼叫失败", Toast.LENGTH_SHORT).show();
				} else if (wParam == 486) {
					Toast.makeText(TongHuaActivity.this, "对方正在通话，呼叫失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TongHuaActivity.this, "呼叫失败", Toast.LENGTH_SHORT).show();
				}

				MLog.i("tonghua", "_EVENT_CALL_FAILE=1");
				break;
			case 100102:
				closeCallRinging();
				// wParam 1 or 2 shows the handled-on-another-device toast, and any other value
				// shows the other-party-hung-up toast; both finish the activity.
				if (wParam == 1 || wParam == 2) {
					activityFinish("已在其他设备处理");
				} else {
					activityFinish("对方挂断");
				}
				MLog.i("tonghua", "_EVENT_CLEAR_CALL=1");
				break;
			case 100112:
				MLog.i("tonghua", "_EVENT_ALLOW_VIDEO=");
				tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
				isOpenVideo(true);
				break;
			case 100113:
				MLog.i("tonghua", "_EVENT_NOALLOW_VIDEO=");
				// Video was refused: the local preview drops from the top layer and the avatar is
				// shown again.
				Utility.showToast(getApplicationContext(), "对方不允许接通视频", Toast.LENGTH_LONG);
				svLocal.setZOrderOnTop(false);
				iconImage.setVisibility(View.VISIBLE);

				break;
			case 100104:
				MLog.i("tonghua", "_EVENT_CALL_RINGING=1");
				contentCauseText.setText("对方振铃中...");
				break;
			case 100110:
				MLog.i("tonghua", "_EVENT_OPEN_VIDEO=");
				// The other side asked for video; this opens the 20-second accept prompt for the
				// current dialog.
				showDialogTime(DialogId);
				break;
			case 100111:
				MLog.i("tonghua", "_EVENT_CLOSE_VIDEO=");
				iconImage.setVisibility(View.VISIBLE);
				break;

			case 200308:
				// The status text depends on whether DialogId is still -1 and, otherwise, on
				// VideoFlag.
				if (DialogId == -1) {
					contentCauseText.setText("等待对方接听...");
					tonghua_layout_linear.setBackgroundResource(R.drawable.callphone_bg);
				} else {
					tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
					if (VideoFlag.equals("1")) {
						contentCauseText.setText("视频来电中...");
					} else {
						contentCauseText.setText("语音来电中...");
					}
				}

				// For a conference, the header shows the name from strMessage. OhterUserInfor is
				// replaced only when data matches a local user.
				if (isMeeting) {
					UserInfor userInfor = dbSevice.getUserInfor("" + data);
					if (userInfor != null) {
						OhterUserInfor = userInfor;

					}
					contentNameText.setText("" + strMessage);
					positionText.setText("");
				}

				break;
			case 100114:

				// The remote side turned video on or off; the engine and the views are updated to
				// match.
				mQihuaJni.OpenVideo(DialogId, remoteSurfaceView);
				isOpenVideo(true);
				break;
			case 100115:

				isOpenVideo(false);
				mQihuaJni.CloseVideo(DialogId);

				break;

			default:
				break;
		}

	}

	/**
	 * Sets IsOpenVideo itself and swaps the video icon. When off, the surfaces go GONE and leave
	 * the layout; the outgoing voice path in initData later sets them to INVISIBLE, which keeps
	 * their space.
	 */
	private void isOpenVideo(boolean flags) {
		IsOpenVideo = flags;
		if (flags) {
			videoImage.setImageResource(R.drawable.callphone_video_dis);
			qiehuan.setVisibility(View.VISIBLE);
			mLlRemoteSurface.setVisibility(View.VISIBLE);
			mLlLocalSurface.setVisibility(View.VISIBLE);
		} else {
			videoImage.setImageResource(R.drawable.callphone_video);
			qiehuan.setVisibility(View.GONE);
			mLlRemoteSurface.setVisibility(View.GONE);
			mLlLocalSurface.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		// Timer cancel and ring stop are wrapped so a failure in either still lets the keyguard be
		// re-enabled and the activity destroyed.
		try {
			timer.cancel();
			closeCallRinging();

		} catch (Exception e) {
		}
		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Any prompt already open is dismissed first, so at most one video prompt and one countdown
	 * are live. Cancel answers 0 and OK answers 1 to the engine.
	 */
	public void showDialogTime(final int dialogId) {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);
		alertDialog.show();

		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tonghua_dialog_item, null, false);
		Window win = alertDialog.getWindow();
		// The content view is set after show() because the
		// dialog window only takes custom content once it has been created.
		win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.getWindow().setContentView(view);
		this.textViewTime = ((TextView) view.findViewById(R.id.tonghua_dialog_item_time));
		Button btn_cancel = (Button) view.findViewById(R.id.tonghua_dialog_item_cancleBtn);
		Button btn_ok = (Button) view.findViewById(R.id.tonghua_logout_dialog_item_sureBtn);
		// The countdown restarts at 20, and TimeUp shows it and schedules the first tick.
		Time = 20;
		TimeUp();

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mhHandler.removeCallbacks(runnableTime);
				mQihuaJni.AnswerOpenVideo(dialogId, 0, remoteSurfaceView);
				alertDialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IsOpenVideo = true;
				isOpenVideo(true);
				mhHandler.removeCallbacks(runnableTime);
				mQihuaJni.AnswerOpenVideo(dialogId, 1, remoteSurfaceView);
				qiehuan.setVisibility(View.VISIBLE);
				mLlRemoteSurface.setVisibility(View.VISIBLE);
				mLlLocalSurface.setVisibility(View.VISIBLE);
				alertDialog.dismiss();
			}

		});
	}

	/**
	 * One-second tick on mhHandler. Starting from 20, the prompt shows 20 through 1. On the
	 * twentieth tick Time reaches 0 and the dialog is cancelled, and no AnswerOpenVideo reply is
	 * sent on that path.
	 */
	Runnable runnableTime = new Runnable() {

		@Override
		public void run() {
			Time = Time - 1;
			if (Time > 0) {
				TimeUp();
			} else {

				alertDialog.cancel();
			}
		}
	};

	/**
	 * Removes any pending tick before posting, so repeated calls keep a single countdown chain.
	 */
	public void TimeUp() {
		mhHandler.removeCallbacks(runnableTime);
		mhHandler.postDelayed(runnableTime, 1000);
		textViewTime.setText(Time + "");
	}

	/**
	 * HFImage is null-checked because the method only touches it after init has created it.
	 */
	public void openSpeaker() {  // 扬声器模式
		isHF = true;
		if (HFImage != null) {
			HFImage.setImageResource(R.drawable.callphone_tt_sel);
		}

		try {
			if (audioManager == null) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);

		} catch (Exception e) {

		}
	}

	/**
	 * Earpiece mode: speakerphone off plus MODE_IN_CALL, which routes call audio to the receiver.
	 */
	public void closeSpeaker() {   //聽筒模式
		isHF = false;
		if (HFImage != null) {
			HFImage.setImageResource(R.drawable.callphone_tt_nor);
		}
		try {
			if (audioManager == null) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		} catch (Exception e) {

		}
	}

	/**
	 * Re-applies the current isHF choice to the audio system. It runs when a call is answered or
	 * connects, so the remembered speaker or earpiece choice takes effect.
	 */
	public void setSeakerOpenOrClose() {
		if (isHF) {
			openSpeaker();
		} else {
			closeSpeaker();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 and a non-null member list opens the meeting
		// confirmation. The current call is then cancelled and the screen closes.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && data != null) {
				ArrayList<SelectMeetingPerson> resultList = (ArrayList<SelectMeetingPerson>) data.getSerializableExtra("data");
				if (resultList == null) {
					return;
				}
				Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
				intent.putExtra("data", resultList);
				startActivity(intent);

				closeCallRinging();
				mQihuaJni.CancelCall(DialogId);
				activityFinish("挂断电话");

			}
		}
	}

	/**
	 * Called by both answer buttons and by the outgoing-connected event. Only the first call
	 * schedules the timer and sets isTimer, which also enables tap-to-hide in onClick.
	 */
	public void startTime() {
		// secTime is reset to 0 so the displayed duration starts at 00. A running timer keeps
		// ticking (a cancelled Timer or an already scheduled TimerTask can't be scheduled again).
		secTime = 0;
		if (isTimer) {
			return;
		}
		isTimer = true;
		// First update after 100 ms, then every second.
		timer.schedule(task, 100, 1000);

	}

	public void playCallRinging() {
		// Stops any earlier player first, so only one ring loops. If MediaPlayer.create returns
		// null, the following call throws and the generic catch leaves mPlayer null.
		closeCallRinging();
		try {
			mPlayer = MediaPlayer.create(this, R.raw.gc);
			mPlayer.setLooping(true);
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			mPlayer = null;
		} catch (Exception e) {
			mPlayer = null;
		}

	}

	MediaPlayer mPlayer;
	/**
	 * One Timer for the whole activity. It is scheduled at most once, guarded by isTimer, and
	 * cancelled in onDestroy.
	 */
	Timer timer = new Timer();
	int secTime = 0;
	boolean isTimer = false;
	private boolean InCall = false;
	boolean isPlayingRing = false;

	/**
	 * Runs on the Timer thread and posts to handler, so the text view is only touched on the main
	 * thread. It shows the current secTime and then increments it, so the first display is for 0
	 * seconds.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					contentCauseText.setText(Utility.secToTime(secTime));
					secTime++;
				}
			});
		}
	};
	/**
	 * Created during field initialisation on the main thread, so posted work runs on the UI
	 * thread.
	 */
	Handler handler = new Handler();

	/**
	 * Can be called repeatedly. After the first stop and release, mPlayer is null and later calls
	 * return at once.
	 */
	public void closeCallRinging() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}

	/**
	 * Stops the ring and cancels the dialog without finishing the activity.
	 */
	public void exit() {
		closeCallRinging();
		mQihuaJni.CancelCall(DialogId);
	}
}
