/*
 * Composes and sends a meeting notice, and on some launches an announcement, normal notice or
 * activity notice, chosen by noticeType. It collects title, content, start, stop and answer times,
 * place, organizer, meeting type, recipients, images, a voice clip, up to three attachments and
 * optional WiFi sign-in settings. onCreate runs init, initView, configView, restoreNotice and
 * setReceivedUser in that order. Each send or draft path first calls setNotice to copy the screen
 * into the shared sendNotice; sendMessage validates it and hands it to NoticeManager.sendNotify,
 * while the back paths go through setDraft, which compares against the snapshot taken in
 * restoreNotice. The outcome comes back through HanderRecvMsg, which reads the static
 * NoticeManager.isSendorSave flag to pick its toast and then leaves for MeetingNoticeActivity.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.components.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.location.LocationSelectorActivity;
import com.ixvivik.qihua.soft.meetingManager.MeetingNoticeUtils;
import com.ixvivik.qihua.soft.notice.TwoTabListActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PermissionUtils;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyListView;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener for every tappable row. It also acts as the attachment
 * adapter's delete callback through deletePosition.
 */
public class AddMeetingNoticeActivity extends BaseActivity implements View.OnClickListener, SendFileListAdapter.DelePositionListener {

    /**
     * The old* fields hold a snapshot of the notice as restoreNotice loaded it. isNoticeChanged
     * compares sendNotice against them to decide whether leaving should offer to save a draft.
     * They stay at their defaults when no notice was passed in.
     */
    private int oldOrganizer;
    private int oldType;
    private int oldIsQueRen;
    private String oldStartTime;
    private String oldRecvUser;
    private int oldWifiOn;
    private String oldWifiName;
    /**
     * Holds the meeting type picked in the popup. setNotice reads it back through
     * getSelectedTypeId into ConfType.
     */
    private MeetingNoticeUtils meetingNoticeUtils;
    private TextView meeting_type_selector;
    private RelativeLayout meeting_type_spinner;
    /**
     * The sign-in place. It comes from LocationSelectorActivity or is rebuilt from a restored
     * notice. While WiFi sign-in is on, sendMessage refuses to send when this is null.
     */
    private PoiInfo poiInfo = null;
    // action bar
    private RelativeLayout titleleft;
    private RelativeLayout titleright;
    /**
     * Starts as a meeting notice and may be replaced in init from the intent. The time, place and
     * sign-in checks in sendMessage run only for MEETING_NOTICE.
     */
    private int noticeType = NoticeManager.MEETING_NOTICE;

    // ui
    private RecordView recordView = null;
    private RelativeLayout answerParent;
    private TextView answerTime;
    /**
     * selectcomtact_layout_hlist shows the recipient summary built by setDeptLabelText.
     * sendMessage treats empty text here as "no recipients chosen".
     */
    private TextView selectcomtact_layout_hlist, meeting_organizer;
    private RelativeLayout meeting_organizer_parent, send_notice_person_range, record_ll;
    private ClearEditText send_notice_name_edit;
    private EditText send_notice_content_edit, send_notice_address_edit;
    private TextView startTime, stopTime;
    // 图片
    private GridView gView;
    private SendInfromGVImgAdapter sGvImgAdapter;

    private RelativeLayout start_time_parent, stop_time_parent;
    private ImageView photoPop, voice, imageView_close;
    private LinearLayout record_image;
    private ImageView record_image_img;
    private TextView tv_content;
    private TextView tv_time;
    /**
     * Path of the image last tapped in the grid, passed to the image viewer.
     */
    private String chooseimgitem;
    private String record_path; // 录音文件的路径
    /**
     * oldSoundPath, oldSubject and oldSummary belong to the same restoreNotice snapshot that
     * isNoticeChanged reads.
     */
    private String oldSoundPath;
    private String oldSubject;
    private String oldSummary;

    /**
     * The logged-in user, loaded in init. It may be null, so every use is guarded;
     * configDefaultInfo makes this user the default organizer.
     */
    public UserInfor myUser;

    private ImageView addAttachmentImg;
    private SendFileListAdapter fileAdapter;
    /**
     * Attachment paths, shared with fileAdapter. addAttachment stops new picks once there are
     * three. The list is joined with commas into sendNotice.localDocFile, which is why paths
     * containing a comma are rejected.
     */
    private List<String> flieList = new ArrayList<String>();
    private MyListView lv_attachment_file;
    /**
     * The "fromtype" intent extra. The value 3 makes setReceivedUser build a fresh Notice whose
     * recipients are recvUser.
     */
    private Integer fromtype = 0;
    /**
     * Recipient string from the "sendUser" extra. init normalises a missing value to "" so later
     * code never sees null.
     */
    private String recvUser = "";
    private RelativeLayout set_wifi_rl;
    private SwitchButton set_wifiLocation_sBtn;
    private LinearLayout set_wifi_Option_layout;
    private RelativeLayout singIn_startTime_layout;
    private TextView singIn_startTime_content;
    private RelativeLayout singIn_stopTime_layout;
    private TextView singIn_stopTime_content;
    private ClearEditText wifi_name_content_edit;
    private RelativeLayout singIn_location_layout;
    private TextView singIn_location_content;

    // data
    private int recoridTime = 0;
    /**
     * The notice being edited. It is null until a reSend extra, fromtype 3, an attachment result
     * or setNotice creates it, so code that runs earlier must cope with null.
     */
    private Notice sendNotice;
    /**
     * Image paths from the restored notice whose files still exist. isNoticeChanged compares them
     * with the current images.
     */
    private ArrayList<String> oldPaths = new ArrayList<String>();

    /**
     * Images shown in the grid, at most five by the check in the picker listener. Result code 121
     * can replace this list with a new object, which is why configGridView rebuilds its adapter.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private NoticeManager noticeManager;
    /**
     * Current recipients. The background thread in setReceivedUser fills it under worksArrayLock,
     * and the recipient picker's result replaces it on the UI thread.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();
    private final Object worksArrayLock = new Object();

    private static final int CHOOSE_ASKFORLEAVE_APPROVAL_REQUEST_CODE = 3000; // 选择审核人

    private static final int REQUEST_CODE_ATTACHMENT_FILE = 2000; // 添加附件

    // 只允许汉字、字母和数字
    private InputFilter inputFilter = new InputFilter() {
        // The pattern is anchored at both ends, so the whole inserted chunk must be CJK ideographs
        // in that range, ASCII letters or digits. For example, typing "A" or "5" passes, while "-"
        // or a space is rejected.
        Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9]+$");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is what the framework passes on deletions. Returning null keeps the
            // edit unchanged.
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            Matcher matcher = pattern.matcher(source);
            if (!matcher.find()) {
                showToast("会议地点不合理");
                // Returning "" drops the rejected insertion while leaving the existing text alone.
                return "";
            }
            return null;
        }
    };

    /**
     * 录音时间＋路径回调方法
     */
    private RecordView.RecordOkCallback recordOkCallback = new RecordView.RecordOkCallback() {

        @Override
        public void callback(final String localpath, int time) {
            // The recorder reports the file path and its length in seconds. Both are kept for
            // setNotice, and the playback row is shown with the duration.
            recoridTime = time;
            record_path = localpath + "";
            record_ll.setVisibility(View.VISIBLE);
            tv_content.setText("录音");
            tv_time.setText("总时长" + recoridTime + "秒");
            MLog.i("aaa", "localpath" + localpath + " ");
            // A new close listener is installed for each recording, so it captures that
            // recording's path. Closing hides the row and clears record_path, so setNotice sends
            // no sound.
            imageView_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    record_ll.setVisibility(View.GONE);
                    record_path = null;
                    if (localpath != null) {
                        // The recorder is asked to clean up its file only when it actually
                        // reported a path.
                        recordView.getRecorder().cleanFile(2);
                    }
                }
            });
        }
    };


    /**
     * wifi位置 设置监听
     */
    private SwitchButton.OnCheckedChangeListener wifiLocationCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        // On API 23 and later, lacking any one of fine location, coarse location or phone state
        // unchecks the switch and requests permissions. The rest of this call still runs with the
        // current isChecked value.
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            // 检查定位相关权限
            if (Build.VERSION.SDK_INT >= 23) {

                boolean hasFineLocation = PermissionUtils.hasPermission(AddMeetingNoticeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

                boolean hasCoarseLocation = PermissionUtils.hasPermission(AddMeetingNoticeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean hasPhoneState = PermissionUtils.hasPermission(AddMeetingNoticeActivity.this, Manifest.permission.READ_PHONE_STATE);
                if ((!hasFineLocation || !hasCoarseLocation || !hasPhoneState)) {
                    DisAbleWifiLocationBtn();

                }
            }


            // The static NoticeManager.isWiFiLocation mirrors the switch; sendMessage reads it to
            // decide whether the sign-in checks apply. Turning the switch on also fills default
            // sign-in times from the start time.
            if (isChecked) {
                set_wifi_Option_layout.setVisibility(View.VISIBLE);
                NoticeManager.isWiFiLocation = 1;
                configWifiOption();
            } else {
                NoticeManager.isWiFiLocation = 0;
                set_wifi_Option_layout.setVisibility(View.GONE);
            }


        }
    };

    /**
     * Posts the uncheck and the permission request to the main looper, so they run after the
     * current switch listener call has finished.
     */
    public void DisAbleWifiLocationBtn() {

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                set_wifiLocation_sBtn.setChecked(false);
                PermissionUtils.getPersimmions(AddMeetingNoticeActivity.this);
            }
        });

    }

    /**
     * Copies the start-time label into sendNotice and derives the default sign-in window from it.
     * When there is no notice yet or no start time, only the required-field hints are shown.
     */
    private void configWifiOption() {

        if (sendNotice != null) {
            sendNotice.startTime = startTime.getText().toString().trim();
        }
        if (sendNotice != null && !TextUtils.isEmpty(sendNotice.startTime)) {
            configSingInStartTime(sendNotice.startTime);
            configSingInEndTime(sendNotice.startTime);

        } else {
            singIn_startTime_content.setHint("请选择(必填)");
            singIn_stopTime_content.setHint("请选择(必填)");

        }
    }


    /**
     * The order matters. init reads the intent and loads myUser before configView uses it.
     * restoreNotice then overwrites the defaults that configView set, and setReceivedUser runs
     * last because it needs the final sendNotice and noticeType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_meeting_notice);
        init();
        initView();
        configView(noticeType);
        restoreNotice();
        setReceivedUser();
    }

    /**
     * Re-checked on each resume so the attachment list is hidden whenever it is empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (flieList.size() > 0) {
            lv_attachment_file.setVisibility(View.VISIBLE);
        } else {
            lv_attachment_file.setVisibility(View.GONE);
        }

    }

    /**
     * Resolves noticeType: the intent value first, then the title "公告" forces ANNOUNCE. With a
     * reSend notice and the title "通知", subtype 0, 1 or 2 picks normal, meeting or activity
     * notice; for example, subtype 2 gives ACTIVITY_NOTICE. Any other subtype keeps the earlier
     * value.
     */
    private void init() {
        noticeManager = new NoticeManager(this, mQihuaJni, dbSevice);
        meetingNoticeUtils = new MeetingNoticeUtils(this);
        Intent fromMainMs = getIntent();

        noticeType = fromMainMs.getIntExtra("noticeType", NoticeManager.MEETING_NOTICE);
        recvUser = fromMainMs.getStringExtra("sendUser");
        recvUser = TextUtils.isEmpty(recvUser) ? "" : recvUser;

        fromtype = getIntent().getIntExtra("fromtype", 0);
        String topBarName = fromMainMs.getStringExtra("title");
        if (topBarName != null) {
            if (topBarName.equals("公告")) {
                noticeType = NoticeManager.ANNOUNCE;
            }
        }
        if (fromMainMs.getSerializableExtra("reSend") != null) {
            sendNotice = (Notice) getIntent().getSerializableExtra("reSend");
            if (sendNotice != null) {
                if (topBarName != null) {
                    if (topBarName.equals("通知")) {
                        if (sendNotice.subtype == 0) {
                            noticeType = NoticeManager.NORMAL_NOTICE;
                        } else if (sendNotice.subtype == 1) {
                            noticeType = NoticeManager.MEETING_NOTICE;
                        } else if (sendNotice.subtype == 2) {
                            noticeType = NoticeManager.ACTIVITY_NOTICE;
                        }
                    }
                }
            }
        }
        // Loads the current user from the local database by the ID reported by the native layer.
        myUser = dbSevice.getUserInfor(mQihuaJni.GetUserID());
    }

    /**
     * Binds every view and wires clicks to onClick. It also sets up the recorder, image grid,
     * attachment list, WiFi switch and the place field's input filters.
     */
    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel_back);
        titleleft.setOnClickListener(this);

        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel_send);
        titleright.setOnClickListener(this);


        start_time_parent = (RelativeLayout) findViewById(R.id.start_time_parent);
        start_time_parent.setOnClickListener(this);
        startTime = (TextView) findViewById(R.id.start_time);
        stop_time_parent = (RelativeLayout) findViewById(R.id.stop_time_parent);
        stop_time_parent.setOnClickListener(this);
        stopTime = (TextView) findViewById(R.id.stop_time);
        answerParent = (RelativeLayout) findViewById(R.id.answer_parent);
        answerParent.setOnClickListener(this);
        answerTime = (TextView) findViewById(R.id.answer_time);

        meeting_type_selector = (TextView) findViewById(R.id.meeting_type_selector);
        meeting_type_spinner = (RelativeLayout) findViewById(R.id.meeting_type_spinner);
        meeting_type_spinner.setOnClickListener(this);
        meeting_organizer_parent = (RelativeLayout) findViewById(R.id.meeting_organizer_parent);
        meeting_organizer_parent.setOnClickListener(this);
        meeting_organizer = (TextView) findViewById(R.id.meeting_organizer);
        selectcomtact_layout_hlist = (TextView) findViewById(R.id.alltv);
        send_notice_person_range = (RelativeLayout) findViewById(R.id.send_notice_person_range);
        send_notice_person_range.setOnClickListener(this);
        photoPop = (ImageView) findViewById(R.id.photoPop);
        photoPop.setOnClickListener(this);
        voice = (ImageView) findViewById(R.id.voice);
        voice.setOnClickListener(this);
        recordView = (RecordView) findViewById(R.id.recordView);
        recordView.setActivity(this);
        // Caps recordings at 60, the unit the recorder uses for its reported time.
        recordView.SetRecordTime_MAX(60);
        recordView.setRecordOkCallback(recordOkCallback);
        record_ll = (RelativeLayout) findViewById(R.id.record_ll);
        record_image = (LinearLayout) findViewById(R.id.record_image);
        record_image.setOnClickListener(this);
        record_image_img = (ImageView) findViewById(R.id.record_image_img);
        imageView_close = (ImageView) findViewById(R.id.imageView_close);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        gView = (GridView) findViewById(R.id.gridview_loadsendImg);
        gView.setOnItemClickListener(imageItemClickListener);
        send_notice_name_edit = (ClearEditText) findViewById(R.id.send_notice_name_edit);
        send_notice_content_edit = (EditText) findViewById(R.id.send_notice_content_edit);
        send_notice_address_edit = (EditText) findViewById(R.id.send_notice_address_edit);
//添加附件
        addAttachmentImg = (ImageView) findViewById(R.id.attachment);
        addAttachmentImg.setOnClickListener(this);
        lv_attachment_file = (MyListView) findViewById(R.id.lv_attachment_file);
        // Shown at first; onResume hides it again when there are no attachments.
        lv_attachment_file.setVisibility(View.VISIBLE);
        // The adapter shares flieList, and its delete action calls back into deletePosition.
        fileAdapter = new SendFileListAdapter(this, flieList, this);
        lv_attachment_file.setAdapter(fileAdapter);

        // wifi限制位置
        set_wifi_rl = (RelativeLayout) findViewById(R.id.set_wifi_rl);
        set_wifiLocation_sBtn = (SwitchButton) findViewById(R.id.set_wifiLocation_sBtn);
        set_wifiLocation_sBtn.setOnCheckedChangeListener(wifiLocationCheckedChangeListener);

        set_wifi_Option_layout = (LinearLayout) findViewById(R.id.set_wifi_Option_layout);
        singIn_startTime_layout = (RelativeLayout) findViewById(R.id.singIn_startTime_layout);
        singIn_startTime_layout.setOnClickListener(this);
        singIn_startTime_content = (TextView) findViewById(R.id.singIn_startTime_content);
        singIn_stopTime_layout = (RelativeLayout) findViewById(R.id.singIn_stopTime_layout);
        singIn_stopTime_layout.setOnClickListener(this);
        singIn_stopTime_content = (TextView) findViewById(R.id.singIn_stopTime_content);
        // 签到地点
        wifi_name_content_edit = (ClearEditText) findViewById(R.id.wifi_name_content_edit);
        singIn_location_layout = (RelativeLayout) findViewById(R.id.singIn_location_layout);
        singIn_location_layout.setOnClickListener(this);
        singIn_location_content = (TextView) findViewById(R.id.singIn_location_content);
        // 添加一个过滤器
        send_notice_address_edit.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(12)});
    }


    /**
     * A new adapter is built on each call so the grid picks up imagePaths even after the field was
     * pointed at a different list. The grid is hidden while there are no images.
     */
    private void configGridView() {
        sGvImgAdapter = new SendInfromGVImgAdapter(this, imagePaths);
        gView.setAdapter(sGvImgAdapter);
        if (imagePaths.size() > 0) {
            gView.setVisibility(View.VISIBLE);
        } else {
            gView.setVisibility(View.GONE);
        }
    }


    /**
     * 设置默认会议类型
     */
    private void setDefaultMeetingType() {

        int conftype = PreferenceHelper.getInt("MEETING_TYPE", 0);
        if (conftype != 0) {
            List<ConfNoticeType> types = dbSevice.getConfNoticeType();
            for (ConfNoticeType type : types) {
                if (type.typeId == conftype) {
                    meetingNoticeUtils.setSelectedTypeId(type.typeId);
                    meeting_type_selector.setText(type.typeName);
                    break;
                }
            }
        }
    }

    /**
     * 0 means no organizer chosen yet. configDefaultInfo fills in the current user, the organizer
     * picker overrides it, and setNotice copies it into ConfManager.
     */
    private int meeting_organizer_userId = 0;

    /**
     * Applies the notice type, then the default field state and meeting type. Finally it hands the
     * attachment list to the adapter.
     */
    private void configView(int noticeType) {
        this.noticeType = noticeType;

        configDefaultInfo();
        setDefaultMeetingType();
        fileAdapter.setFlieList(flieList);
    }

    /**
     * Sets the placeholder hints and clears the place. The current user becomes organizer only
     * while no organizer has been set.
     */
    private void configDefaultInfo() {
        startTime.setHint("请选择(必填)");
        stopTime.setHint("请选择(非必填)");
        answerTime.setHint("请选择(必填)");
        send_notice_address_edit.setText("");

        if (meeting_organizer_userId == 0 && myUser != null) {
            meeting_organizer_userId = myUser.UserID;
            meeting_organizer.setText(myUser.Name);

        }
    }

    /**
     * Looks up recipients off the UI thread and then updates the label on the UI thread. For
     * fromtype 3 it first replaces sendNotice with a new notice carrying recvUser; this happens
     * after restoreNotice has run.
     */
    private void setReceivedUser() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fromtype == 3) {
                    sendNotice = new Notice();
                    sendNotice.ID = 0;
                    sendNotice.toptime = "";
                    sendNotice.recvusers = recvUser;
                }

                synchronized (worksArrayLock) {
                    // Runs under worksArrayLock so show_message_choose_active, which reads the
                    // list under the same lock, never sees it half filled.
                    ArrayList<UserInfor> userList = noticeManager.getRecvUsers(sendNotice, fromtype, noticeType);
                    worksArray.addAll(userList);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDeptLabelText();
                    }
                });
            }
        }).start();
    }

    /**
     * Summarises recipients. With one user, the text is a space plus the name; with, say, three
     * users, it is "3个同事"; with none, it is empty, which sendMessage rejects.
     */
    private void setDeptLabelText() {
        if (worksArray != null && worksArray.size() > 0) {
            if (worksArray.size() == 1) {
                UserInfor user = worksArray.get(0);
                selectcomtact_layout_hlist.setText(" " + user.Name);
            } else {
                selectcomtact_layout_hlist.setText(worksArray.size() + "个同事");
            }

        } else {
            selectcomtact_layout_hlist.setText("");
        }

    }

    /**
     * Fills the form from a passed-in notice and records the old* snapshot that isNoticeChanged
     * compares against. Without a notice, nothing is restored.
     */
    private void restoreNotice() {
        if (sendNotice == null) {
            return;
        }
        send_notice_name_edit.setText(sendNotice.Subject);
        send_notice_content_edit.setText(sendNotice.content);
        String recordFilePath = sendNotice.LocalRecordFile;
        // Gives the recorder the saved clip so it can be played back.
        recordView.setLocalpath(recordFilePath);
        recoridTime = sendNotice.audioduration;
        oldSubject = sendNotice.Subject; //标题
        oldSummary = sendNotice.content; //内容
        oldSoundPath = sendNotice.LocalRecordFile;
        oldOrganizer = sendNotice.ConfManager;
        oldType = sendNotice.ConfType;
        oldIsQueRen = sendNotice.isQueRen;
        oldRecvUser = sendNotice.recvusers; //接受者
        oldWifiOn = sendNotice.wifiOn; //wifi
        oldWifiName = sendNotice.wifiName;  //wifi name
        // A saved recording is restored only if its file still exists. The shown length comes from
        // MediaPlayer in milliseconds divided by 1000; for example, 12500 ms shows as 12 seconds.
        if (!TextUtils.isEmpty(recordFilePath)) {
            final File file = new File(recordFilePath);
            if (file.exists()) {
                record_path = "" + recordFilePath;
                record_ll.setVisibility(View.VISIBLE);
                tv_content.setText("录音");
                MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(file));
                int duration = mp.getDuration();
                mp.release();
                tv_time.setText("总时长" + duration / 1000 + "秒");
                // Unlike the close action for a fresh recording, this one deletes the saved file
                // from disk.
                imageView_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        record_ll.setVisibility(View.GONE);
                        record_path = null;
                        file.delete();
                    }
                });
            }
        }

        // Images are stored as one comma-separated string. Missing files are dropped from both
        // imagePaths and oldPaths, so the snapshot matches what is shown.
        String imgPath = sendNotice.LocalPictureFile;
        if (!TextUtils.isEmpty(imgPath)) {
            String[] paths = imgPath.split(",");
            for (int j = 0; j < paths.length; j++) {
                File t_file = new File(paths[j]);
                if (t_file.exists()) {
                    imagePaths.add(paths[j]);
                    oldPaths.add(paths[j]);
                }
            }
        }
        configGridView();
        // Only valid dates are shown; otherwise the label keeps its hint.
        if (Utility.isDateAvailable(sendNotice.startTime)) {
            startTime.setText(sendNotice.startTime);
        }
        // The snapshot reads the label's text, not its hint, so an unrestored start time is
        // recorded as "". isNoticeChanged treats that the same as an empty new value.
        oldStartTime = startTime.getText().toString();
        if (Utility.isDateAvailable(sendNotice.stopTime)) {
            stopTime.setText(sendNotice.stopTime);
        }
        if (Utility.isDateAvailable(sendNotice.answerTime)) {
            answerTime.setText(sendNotice.answerTime);
        }
        if (!TextUtils.isEmpty(sendNotice.place)) {
            send_notice_address_edit.setText(sendNotice.place);
        }
        // A non-zero saved organizer replaces the default set by configDefaultInfo.
        if (sendNotice.ConfManager != 0) {
            UserInfor u = dbSevice.getUserInfor(sendNotice.ConfManager);
            meeting_organizer_userId = u.UserID;
            meeting_organizer.setText(u.Name);
        }
        // A saved type overrides the preference default chosen in setDefaultMeetingType, but only
        // if it still exists in the type table.
        if (sendNotice.ConfType != 0) {
            List<ConfNoticeType> types = dbSevice.getConfNoticeType();
            for (ConfNoticeType type : types) {
                if (type.typeId == sendNotice.ConfType) {
                    meetingNoticeUtils.setSelectedTypeId(sendNotice.ConfType);
                    meeting_type_selector.setText(type.typeName);
                    break;
                }
            }
        }

        restoreAttachement();
        // The saved sign-in times are read before setChecked, whose listener writes defaults
        // derived from the start time. Writing the saved values afterwards replaces those defaults.
        if (sendNotice.wifiOn == 1) {
            String savedSingInStartTime = sendNotice.singInStartTime;
            String savedSingInEndTime = sendNotice.singInEndTime;
            set_wifiLocation_sBtn.setChecked(true);
            set_wifi_Option_layout.setVisibility(View.VISIBLE);

            singIn_startTime_content.setText(savedSingInStartTime);
            singIn_stopTime_content.setText(savedSingInEndTime);
            wifi_name_content_edit.setText(sendNotice.wifiName);

            // The place is rebuilt from the stored name and description. Coordinates are attached
            // only when at least one of them is stored; wPos is the latitude and jPos the
            // longitude, matching setNotice.
            poiInfo = new PoiInfo();
            poiInfo.name = sendNotice.singInPlace;
            poiInfo.address = sendNotice.placeDesc;

            if (!TextUtils.isEmpty(sendNotice.wPos) || !TextUtils.isEmpty(sendNotice.jPos)) {
                LatLng location = new LatLng(Double.parseDouble(sendNotice.wPos), Double.parseDouble(sendNotice.jPos));
                poiInfo.location = location;
                setLocationContent(sendNotice.singInPlace, sendNotice.placeDesc);

            }
        }
    }

    /**
     * Shows the place name in black and the address in grey on a second line. Each part longer
     * than 15 characters is cut to its first 15 plus "...".
     */
    public void setLocationContent(String singInPlace, String address) {
        singIn_location_content.setTextSize(13);

        if (singInPlace.length() > 15) {
            singInPlace = singInPlace.substring(0, 15) + "...";
        }
        if (address.length() > 15) {
            address = address.substring(0, 15) + "...";
        }
        String content = "<font color = 'black'>" + singInPlace + "</font>" +
                "<br/><font color='gray'>" + address + "</font>";
        singIn_location_content.setText(Html.fromHtml(content));

    }

    /**
     * Splits the stored comma-separated paths into flieList. Clearing first prevents duplicates if
     * this runs again.
     */
    private void restoreAttachement() {
        String attchmentFiles = sendNotice.localDocFile;
        flieList.clear();
        if (!TextUtils.isEmpty(attchmentFiles)) {
            String[] attachmentArr = attchmentFiles.split(",");
            flieList.addAll(Arrays.asList(attachmentArr));

        }
        fileAdapter.notifyDataSetChanged();
    }


    /**
     * Pushes the screen into sendNotice first, because the time and sign-in validators read
     * sendNotice rather than the views. The checks then run in order, and the first failure shows
     * a toast and stops the send.
     */
    private void sendMessage() {
        sethideInputOnTouchOutside(true);
        recordView.stopPlayback();
        if (Utility.isNetworkAvailable(this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }
        setNotice();
        String title = send_notice_name_edit.getText().toString();
        if (title.length() < 1) {
            showToast("请输入标题");
            return;
        }

        // The start and stop time check and the place check apply only to meeting notices.
        if (this.noticeType == NoticeManager.MEETING_NOTICE && !checkStartAndStopTime()) {
            return;
        }

        if (this.noticeType == NoticeManager.MEETING_NOTICE && send_notice_address_edit.getText().toString().length() < 1) {
            showToast("请输入地点");
            return;
        }

        String msg = send_notice_content_edit.getText().toString();
        if (msg.length() < 1) {
            showToast("请输入内容");
            return;
        }

        // Recipients are judged by the label text, which setDeptLabelText leaves empty when nobody
        // is chosen.
        String recvUserNames = selectcomtact_layout_hlist.getText().toString().trim();
        // The answer deadline is checked before recipients, so a bad deadline is reported first.
        if (this.noticeType == NoticeManager.MEETING_NOTICE && !checkAnswerTime()) {
            return;
        }
        if (TextUtils.isEmpty(recvUserNames)) {
            showToast("请选择发送范围");
            return;
        }

        // 签到设置
        if (NoticeManager.isWiFiLocation == 1) {
            if (this.noticeType == NoticeManager.MEETING_NOTICE && !checkStartAndStopTimeIsEmpty()) {
                return;
            }

            if (this.noticeType == NoticeManager.MEETING_NOTICE && !checkSingInStartTimeAndSingInStopTime()) {
                return;
            }
            if (TextUtils.isEmpty(wifi_name_content_edit.getText().toString())) {
                showToast("请填写会议现场WiFi名称");
                return;
            }
            // WiFi names longer than 40 characters are refused.
            if (wifi_name_content_edit.getText().length() > 40) {
                showToast("WiFi名称过长");
                return;
            }

            // 验证是否包含中文
            String regex = "[\\u4e00-\\u9fa5]";
            Pattern pt = Pattern.compile(regex);
            Matcher mt = pt.matcher(wifi_name_content_edit.getText());
            if (mt.find()) {
                showToast("WiFi名称不能输入汉字");
                return;
            }
            // A place needs both the label text and a poiInfo holding its data.
            if (TextUtils.isEmpty(singIn_location_content.getText().toString()) || poiInfo == null) {
                showToast("请选择签到地点");
                return;
            }
        }
        // Sending happens only after confirmation. When sendNotify accepts the notice, a loading
        // dialog stays up and isSendorSave is set, so HanderRecvMsg can report a send rather than
        // a save. When sendNotify returns false, the screen is left as it is.
        new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean flag) {
                if (flag) {
                    if (noticeManager.sendNotify(sendNotice, noticeType)) {
                        showLoadingDialog("发送中...");
                        NoticeManager.isSendorSave = NoticeManager.SEND_SUCCESS_OR_FAIl;
                    }
                }
            }
        }, AddMeetingNoticeActivity.this);

    }


    /**
     * 签到开始时间和截止时间非空验证
     *
     * @return
     */
    private boolean checkStartAndStopTimeIsEmpty() {
        if (TextUtils.isEmpty(singIn_startTime_content.getText().toString())) {
            showToast("请选择签到开始时间");
            return false;
        } else if (TextUtils.isEmpty(singIn_stopTime_content.getText().toString())) {
            showToast("请选择签到截止时间");
            return false;
        } else {
            return true;
        }
    }


    /**
     * The start time is required. A parse exception is caught and leaves the value null, which
     * gives the "earlier than now" toast. The stop time is optional and is parsed only when
     * present.
     */
    private boolean checkStartAndStopTime() {
        Date startTimeNew = null;
        Date stopTimeNew = null;
        if (TextUtils.isEmpty(sendNotice.startTime)) {
            showToast("请选择开始时间");
            return false;
        }
        try {
            startTimeNew = DateUtils.getDateParse(sendNotice.startTime);
            if (!TextUtils.isEmpty(sendNotice.stopTime)) {
                stopTimeNew = DateUtils.getDateParse(sendNotice.stopTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The start must be strictly in the future, but the stop may equal the start. For example,
        // start 10:00 with stop 10:00 passes, while stop 09:59 fails.
        if (startTimeNew == null || startTimeNew.getTime() <= System.currentTimeMillis()) {
            showToast("开始时间不能小于当前时间");
            return false;
        } else if (stopTimeNew != null && stopTimeNew.getTime() < startTimeNew.getTime()) {
            showToast("结束时间不能小于开始时间");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Checks three things: sign-in start strictly after now, sign-in end strictly after sign-in
     * start, and sign-in start no later than the meeting start. For example, with a meeting at
     * 10:00, a 09:00 sign-in passes and a 10:05 sign-in is refused.
     */
    private boolean checkSingInStartTimeAndSingInStopTime() {
        Date singInStartTimeNew;
        Date singInStopTimeNew;
        Date startTimeNew;
        singInStartTimeNew = DateUtils.getDateParse(sendNotice.singInStartTime);
        singInStopTimeNew = DateUtils.getDateParse(sendNotice.singInEndTime);
        if (singInStartTimeNew != null && singInStartTimeNew.getTime() <= System.currentTimeMillis()) {
            showToast("签到开始时间不能小于当前时间");
            return false;
        } else if (singInStopTimeNew != null && singInStartTimeNew != null && singInStopTimeNew.getTime() <= singInStartTimeNew.getTime()) {
            showToast("签到截止时间不能小于签到开始时间");
            return false;
        }

        startTimeNew = DateUtils.getDateParse(sendNotice.startTime);
        if (singInStartTimeNew.getTime() > startTimeNew.getTime()) {
            showToast("签到开始时间不能大于会议开始时间");
            return false;
        } else {
            return true;
        }

    }


    /**
     * The answer deadline may not be later than the start and must be strictly in the future. For
     * example, start 10:00 with answer 10:30 fails the first branch. A missing or unparsable
     * deadline falls into the second branch.
     */
    private boolean checkAnswerTime() {
        Date startTimeNew = null;
        Date answerTimeNew = null;
        try {
            startTimeNew = DateUtils.getDateParse(sendNotice.startTime);
            answerTimeNew = DateUtils.getDateParse(sendNotice.answerTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (startTimeNew != null && answerTimeNew != null && answerTimeNew.getTime() > startTimeNew.getTime()) {
            showToast("答复截止时间不能大于开始时间");
            return false;
        } else if (answerTimeNew == null || answerTimeNew.getTime() <= System.currentTimeMillis()) {
            showToast("答复截止时间不能小于当前时间");
            return false;
        } else {
            return true;
        }

    }

    /**
     * The stop-time picker is the only one opened with a clear option, matching its optional
     * placeholder.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.meeting_organizer_parent:
                showSelectOrganizer();
                break;
            case R.id.meeting_type_spinner:
                selectMeetingType();
                break;
            case R.id.start_time_parent:
                selectDate(startTime, false);
                break;
            case R.id.stop_time_parent:
                selectDate(stopTime, true);
                break;
            case R.id.answer_parent:
                selectDate(answerTime, false);
                break;
            // Quick repeated taps are ignored, so the recipient picker is not opened twice.
            case R.id.send_notice_person_range:
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                show_message_choose_active();
                break;
            case R.id.photoPop:
                showActionSheet(v);
                break;
            case R.id.voice:
                recordView.setVisibility(View.VISIBLE);
                break;
            case R.id.record_image:
                recordView.playRecordView(record_image_img);

                break;
            // The title-bar back button behaves like the hardware back key: it stops playback and
            // goes through the draft check.
            case R.id.title_layout_leftRel_back:
                recordView.stopPlayback();
                setDraft();
                break;

            case R.id.title_layout_rightRel_send:
                sendMessage();
                break;
            case R.id.attachment:
                addAttachment();
                break;
            // 开始签到时间
            case R.id.singIn_startTime_layout:
                selectDate(singIn_startTime_content, false);
                break;
            //截止签到时间
            case R.id.singIn_stopTime_layout:
                selectDate(singIn_stopTime_content, false);
                break;
            case R.id.singIn_location_layout:
                Intent intent = new Intent(this, LocationSelectorActivity.class);
                startActivityForResult(intent, NoticeManager.MEETING_LOACTION_CHOOSE_CODE);
                break;
        }
    }

    /**
     * New picks are blocked once three attachments are present.
     */
    private void addAttachment() {
        if (flieList.size() == 3) {
            showToast("附件不能大于3个");
        } else {
            Intent intent = new Intent(this, FileChooserManageActivity.class);
            intent.putExtra("type", "attachment");
            startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);
        }

    }

    /**
     * The single-user picker returns the chosen user under "user", which onActivityResult turns
     * into the organizer.
     */
    private void showSelectOrganizer() {
        Intent intent = new Intent(this, ChooseSingleUserActivity.class);
        startActivityForResult(intent, CHOOSE_ASKFORLEAVE_APPROVAL_REQUEST_CODE);
    }


    /**
     * A type with id 0 named "其他" is appended to the table's types before the popup is shown.
     */
    private void selectMeetingType() {
        ArrayList<ConfNoticeType> typeList = dbSevice.getConfNoticeType();
        ConfNoticeType confNotiType = new ConfNoticeType();
        confNotiType.typeId = 0;
        confNotiType.typeName = "其他";
        typeList.add(confNotiType);
        meetingNoticeUtils.showMeetingTypePop(meeting_type_spinner, meeting_type_selector, typeList);
    }

    /**
     * The placeholder strings count as no previous time, so the picker opens without a preset.
     */
    private void selectDate(final View v, boolean canClearTime) {

        String preTime = ((TextView) v).getText().toString();
        if (preTime.equals("请选择(非必填)") || preTime.equals("请选择(必填)")) {
            preTime = "";
        }
        QihuaDatePickerDialog dialog = new QihuaDatePickerDialog(canClearTime);
        dialog.showPickerView(this, preTime, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean flag, String time) {
                if (flag) {
                    // Choosing a start time also copies it into the answer deadline and recomputes
                    // both default sign-in times. These run before the start label itself is set.
                    if (v == startTime) {
                        answerTime.setText(time);
                        configSingInStartTime(time);
                        configSingInEndTime(time);
                    }
                    ((TextView) v).setText(time);
                }
            }

            @Override
            public void clearCallBack() {
                ((TextView) v).setText("请选择(非必填)");
            }
        });
    }

    /**
     * 签到开始时间  会议开始时间 前一个小时
     */
    private void configSingInStartTime(String startTimeStr) {
        String singInStartTimeStr;
        Date startTimeNew;
        Calendar calendar = Calendar.getInstance();
        try {
            startTimeNew = DateUtils.getDateParse(startTimeStr);
            calendar.setTime(startTimeNew);
            calendar.add(Calendar.HOUR, -1);// 会议前一个小时
            if (calendar.getTime().getTime() > System.currentTimeMillis()) {
                singInStartTimeStr = DateUtils.getDateFormatByData(calendar.getTime());
            } else {
                calendar.setTime(new Date(System.currentTimeMillis()));
                calendar.add(Calendar.MINUTE, 5); // 当前5分钟之后
                singInStartTimeStr = DateUtils.getDateFormatByData(calendar.getTime());
            }
            singIn_startTime_content.setText(singInStartTimeStr);
            sendNotice.singInStartTime = singInStartTimeStr;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 签到截止时间 会议开始时间向后10分钟
     */
    private void configSingInEndTime(String startTimeStr) {
        String singInEndTime;
        Date startTimeNew;
        Calendar calendar = Calendar.getInstance();
        try {
            startTimeNew = DateUtils.getDateParse(startTimeStr);
            calendar.setTime(startTimeNew);
            calendar.add(Calendar.MINUTE, 10);// 会议开始后10分钟
            singInEndTime = DateUtils.getDateFormatByData(calendar.getTime());
            singIn_stopTime_content.setText(singInEndTime);
            sendNotice.singInEndTime = singInEndTime;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the preselected ID list on a background thread under worksArrayLock. Only users whose
     * isInCompany is 0 are included. The picker is then opened on the UI thread, tagged "announce"
     * or "notice" by notice type.
     */
    private void show_message_choose_active() {
        showLoadingDialog("请稍候...");
        Thread thread = new Thread() {
            @Override
            public void run() {
                final List<String> memberIdArray = new ArrayList<String>();
                synchronized (worksArrayLock) {
                    for (UserInfor user : worksArray) {
                        if (user.isInCompany == 0) {
                            memberIdArray.add(user.UserID + "");
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(AddMeetingNoticeActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", (ArrayList<String>) memberIdArray);
                        if (noticeType == NoticeManager.ANNOUNCE) {
                            intent.putExtra("fromType", "announce");
                        } else {
                            intent.putExtra("fromType", "notice");
                        }
                        startActivityForResult(intent, RecvUserHelper.DEFAULT_REQUEST_CODE);
                    }
                });

            }
        };
        thread.start();
    }

    /**
     * 相册或拍照点击
     */
    private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int index) {
            if (imagePaths != null && imagePaths.size() >= 5) {
                showToast("最多支持5张图片");
                return;
            }
            switch (index) {
                case 0:// 相册
                    Intent picture = new Intent(AddMeetingNoticeActivity.this, ImageChooserActivity.class);
                    picture.putStringArrayListExtra("imgpaths", imagePaths);
                    picture.putExtra("bool", 99);
                    AddMeetingNoticeActivity.this.startActivityForResult(picture, 10080);
                    break;
                case 1:// 拍照
                    if (!CameraUtil.isCameraEnable()) {
                        return;
                    }
                    Intent photo = new Intent("android.media.action.IMAGE_CAPTURE");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // A timestamped path is kept in the static CoreApp.picTempPath so the
                        // 10086 result can find the photo. Any file already at that path is
                        // deleted first.
                        CoreApp.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
                        if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                            FileHelper.deleteFile(CoreApp.picTempPath);
                        }
                        File file = new File(CoreApp.picTempPath);
                        Uri uri = Uri.fromFile(file);
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(AddMeetingNoticeActivity.this, "com.ixvivik.qihua.fileprovider", file);
                        }
                        photo.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        AddMeetingNoticeActivity.this.startActivityForResult(photo, 10086);
                    } else {
                        showToast("请检查内存卡");
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 选择照片或拍照
     */
    private void showActionSheet(View v) {
        InputMethodManager m = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(v.getWindowToken(), 0);

        ListPopup popup = new ListPopup(this);
        List<String> vals = new ArrayList<String>();
        vals.add("相册");
        vals.add("拍照");
        popup.show(findViewById(R.id.photoPop), vals, listener);
    }

    private AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last cell, counted from the grid's current children, opens the add popup. Any
            // other cell opens the viewer with request 121.
            if (position == parent.getChildCount() - 1) {
                showActionSheet(view);
            } else {
                if (position < parent.getChildCount()) {
                    chooseimgitem = imagePaths.get(position);
                    Intent intent = new Intent(AddMeetingNoticeActivity.this, SendViewPagerActivity.class);
                    intent.putExtra("Url", "file:/" + imagePaths.get(position));
                    intent.putExtra("chooseimgitem", chooseimgitem);
                    intent.putExtra("currentIndex", position);
                    intent.putExtra("TAG", 1);
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    startActivityForResult(intent, 121);
                }
            }
        }
    };

    /**
     * Each request code is handled by its own independent if, and the place result is read at the
     * end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A copy of the shared static selection is taken, so clearing that selection in onDestroy
        // does not empty the recipients.
        if (requestCode == RecvUserHelper.DEFAULT_REQUEST_CODE && resultCode == RESULT_OK) {
            // 被选中的用户
            worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            setDeptLabelText();
        }
        // Album results are applied without checking resultCode, and the existing list is filled
        // in place.
        if (requestCode == 10080 && data != null) {
            if (imagePaths == null) {
                imagePaths = data.getStringArrayListExtra("data");

            } else {
                ArrayList<String> arrayList = data.getStringArrayListExtra("data");
                if (arrayList != null) {
                    imagePaths.clear();
                    for (String str : arrayList) {
                        imagePaths.add(str);
                    }
                }
            }
            configGridView();
        }
        // The viewer may hand back a different list, which becomes imagePaths.
        if (requestCode == 121 && resultCode == RESULT_OK) {

            if (data.getStringArrayListExtra("imagePaths") != null) {
                imagePaths = data.getStringArrayListExtra("imagePaths");
            }
            configGridView();
        }
        // The photo is added only if the camera actually wrote the temporary file.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                imagePaths.add(CoreApp.picTempPath);
                configGridView();
            }
        }

        if (requestCode == CHOOSE_ASKFORLEAVE_APPROVAL_REQUEST_CODE && data != null) {
            if (data.getSerializableExtra("user") != null) {
                UserInfor user = (UserInfor) data.getSerializableExtra("user");
                // 被选中的用户Id

                meeting_organizer.setText(user.Name);
                meeting_organizer_userId = user.UserID;
            }

        }
        // Attachments arrive either as RESULT_OK with a data URI or as code 10010 with a Document
        // extra. Any failure to read the path is swallowed, which leaves filePath as "".
        if (requestCode == REQUEST_CODE_ATTACHMENT_FILE
                && (resultCode == RESULT_OK
                || resultCode == 10010)) {

            String filePath = "";
            if (resultCode == 10010) {
                try {
                    if (data != null) {
                        Document d = (Document) data.getSerializableExtra("file");
                        filePath = d.filePath;
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    filePath = Uri.decode(data.getData().toString().substring(7));
                } catch (Exception e) {
                }
            }

            // File.length is 0 for a missing file too, so an empty or unreadable path ends in the
            // size toast.
            File file = new File(filePath);
            long fileSize = file.length();
            if (fileSize == 0) {
                Toast.makeText(AddMeetingNoticeActivity.this
                        , "附件大小不能为0", Toast.LENGTH_SHORT).show();
            } else if (filePath.contains(",")) {
                Toast.makeText(AddMeetingNoticeActivity.this
                        , "附件名称不能包含逗号", Toast.LENGTH_SHORT).show();
            } else {
                List<String> fList = new ArrayList<String>();
                fList.add(filePath);
                for (String filePaths : fList) {
                    // A path already in the list is skipped without a message.
                    if (!flieList.contains(filePaths)) {
                        if (flieList.size() > 3) {
                            showToast("附件不能大于3个");
                        } else {
                            flieList.add(filePaths);
                        }

                    }
                }
                fileAdapter.setFlieList(flieList);


                // An attachment may arrive before any notice exists, so one is created to hold
                // localDocFile.
                if (sendNotice == null) {
                    sendNotice = new Notice();
                    sendNotice.ID = 0;
                    sendNotice.toptime = "";
                }

                // The paths are joined with a trailing comma that is then removed; for example,
                // [a, b] becomes "a,b," and then "a,b". At most three paths are used.
                String filePaths = "";
                int fileListCount = 0;
                if (flieList.size() > 3) {
                    fileListCount = 3;
                } else {
                    fileListCount = flieList.size();
                }
                for (int i = 0; i < fileListCount; i++) {
                    filePaths = filePaths + flieList.get(i) + ",";
                }

                // 去掉末尾的逗号
                filePaths = filePaths.substring(0, filePaths.length() - 1);
                sendNotice.localDocFile = filePaths;
            }

        }
        // Only this request with RESULT_OK takes the place returned under "cloaction".
        if (data != null) {
            if (data.getParcelableExtra("cloaction") != null) {
                if (resultCode == RESULT_OK) {
                    switch (requestCode) {
                        case NoticeManager.MEETING_LOACTION_CHOOSE_CODE:
                            // The chosen place replaces poiInfo, and its label is redrawn in the
                            // two-line format.
                            poiInfo = data.getParcelableExtra("cloaction");
                            setLocationContent(poiInfo.name, poiInfo.address);
                            break;

                    }
                }
            }
        }
    }


    /**
     * Each flag here is true when the field still matches the snapshot taken
     * in restoreNotice, and an empty old value counts as matching an empty new one. The method
     * returns true as soon as any flag is false, meaning something differs.
     */
    private boolean isNoticeChanged() {
        boolean isNoticeChanged = false;
        boolean isSubjectSame, isSummarySame, isSoundPathSame, isImgPathsSame, isRecvUsersSame, isOrganizerSame, isTypeSame, isWifiOnSame, isWifiNameSame, isStartTimeSame;
        if (TextUtils.isEmpty(oldSubject)) {
            isSubjectSame = TextUtils.isEmpty(sendNotice.Subject);
        } else {
            isSubjectSame = oldSubject.equals(sendNotice.Subject) ? true : false;
        }


        // 内容
        if (TextUtils.isEmpty(oldSummary)) {
            isSummarySame = TextUtils.isEmpty(sendNotice.Summary);
        } else {
            isSummarySame = oldSummary.equals(sendNotice.Summary) ? true : false;
        }


        // 音频路径
        if (TextUtils.isEmpty(oldSoundPath)) {
            isSoundPathSame = TextUtils.isEmpty(sendNotice.soundPath);
        } else {
            isSoundPathSame = oldSoundPath.equals(sendNotice.soundPath) ? true : false;
        }
        // 开始时间
        if (TextUtils.isEmpty(oldStartTime)) {
            isStartTimeSame = TextUtils.isEmpty(sendNotice.startTime);
        } else {
            isStartTimeSame = oldStartTime.equals(sendNotice.startTime) ? true : false;
        }

        // List equality is order-sensitive, so it holds only for the same paths in the same order.
        isImgPathsSame = sendNotice.imgPaths.equals(oldPaths);

        if (TextUtils.isEmpty(oldRecvUser)) {
            isRecvUsersSame = TextUtils.isEmpty(sendNotice.recvusers);
        } else {
            isRecvUsersSame = oldRecvUser.equals(sendNotice.recvusers) ? true : false;
        }

        // Organizer and type count as changed only for a draft (draftflag 1) that is not an
        // announcement. In every other case they are treated as the same.
        if (sendNotice.draftflag != null && sendNotice.draftflag == 1) {
            if (noticeType == NoticeManager.ANNOUNCE) {
                isOrganizerSame = true;
                isTypeSame = true;
            } else {
                isOrganizerSame = oldOrganizer == sendNotice.ConfManager ? true : false;
                isTypeSame = oldType == sendNotice.ConfType ? true : false;
            }

        } else {
            isOrganizerSame = true;
            isTypeSame = true;
        }
        // String.valueOf of an int is never empty, so wifiOn is decided by the direct comparison.
        if (TextUtils.isEmpty(String.valueOf(oldWifiOn))) {
            isWifiOnSame = TextUtils.isEmpty(String.valueOf(sendNotice.wifiOn));
        } else {
            isWifiOnSame = oldWifiOn == sendNotice.wifiOn ? true : false;
        }

        if (TextUtils.isEmpty(oldWifiName)) {
            isWifiNameSame = TextUtils.isEmpty(sendNotice.wifiName);
        } else {
            isWifiNameSame = oldWifiName.equals(sendNotice.wifiName) ? true : false;
        }

        if (!isSubjectSame || !isSummarySame || !isImgPathsSame || !isSoundPathSame || !isRecvUsersSame
                || !isOrganizerSame || !isTypeSame || !isWifiOnSame || !isWifiNameSame || !isStartTimeSame) {
            isNoticeChanged = true;
        }
        return isNoticeChanged;
    }

    /**
     * 保存到草稿箱
     */
    private void setDraft() {
        InputMethodManager inputManager =
                (InputMethodManager) AddMeetingNoticeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(send_notice_content_edit.getWindowToken(), 0);
        setNotice();
        if (isNoticeChanged()) {
            new UIAlertView().show("提示", "信息尚未发送，是否保存到\"我编写的\"？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        if (noticeManager.setDraft(sendNotice, noticeType)) {
                            showLoadingDialog("正在保存...");
                            NoticeManager.isSendorSave = NoticeManager.SAVE_SUCCESS_OR_FAIL;
                        }
                    } else {
                        finish();
                    }
                }
            }, AddMeetingNoticeActivity.this);
        } else {
            finish();
        }
    }


    /**
     * Copies every field from the screen into sendNotice, creating it if needed. The time fields
     * take the labels' text, so an unset label gives "".
     */
    private void setNotice() {
        if (sendNotice == null) {
            sendNotice = new Notice();
            sendNotice.ID = 0;
            sendNotice.toptime = "";
        }
        sendNotice.Subject = send_notice_name_edit.getText().toString();
        sendNotice.Summary = send_notice_content_edit.getText().toString();
        if (myUser != null) {
            sendNotice.sendUser = myUser.Name;
        }
        sendNotice.soundPath = record_path;

        sendNotice.imgPaths = imagePaths;
        String recvUserIds = "";

        if (worksArray != null && worksArray.size() > 0) {
            int recvUserIdLen = worksArray.size();
            for (int i = 0; i < recvUserIdLen; i++) {
                // Recipient IDs are joined with a leading comma that is then cut off; for example,
                // IDs 5 and 9 give ",5,9" and then "5,9".
                recvUserIds = recvUserIds + "," + worksArray.get(i).UserID;
            }
            recvUserIds = recvUserIds.substring(1);
        }

        sendNotice.recvusers = recvUserIds;

        sendNotice.startTime = startTime.getText().toString();
        sendNotice.stopTime = stopTime.getText().toString();
        sendNotice.answerTime = answerTime.getText().toString();
        sendNotice.place = send_notice_address_edit.getText().toString();
        sendNotice.ConfType = meetingNoticeUtils.getSelectedTypeId();
        sendNotice.ConfManager = meeting_organizer_userId;
        sendNotice.audioduration = recoridTime;
        // 签到

        if (set_wifiLocation_sBtn.isChecked()) {
            NoticeManager.isWiFiLocation = 1;
            sendNotice.wifiOn = 1;
        } else {
            sendNotice.wifiOn = 0;
            NoticeManager.isWiFiLocation = 0;
        }
        // Sign-in fields are written only while the switch is on. Otherwise whatever sendNotice
        // already held is kept.
        if (NoticeManager.isWiFiLocation == 1) {
            sendNotice.singInStartTime = singIn_startTime_content.getText().toString();
            sendNotice.singInEndTime = singIn_stopTime_content.getText().toString();
            sendNotice.wifiName = wifi_name_content_edit.getText().toString();
            if (poiInfo != null) {
                sendNotice.singInPlace = poiInfo.name.toString();
                sendNotice.placeDesc = poiInfo.address.toString();
                // Coordinates are copied only when the place carries a location. longitude goes to
                // jPos and latitude to wPos.
                if (poiInfo.location != null && !TextUtils.isEmpty(String.valueOf(poiInfo.location.longitude)) &&
                        !TextUtils.isEmpty(String.valueOf(poiInfo.location.latitude))) {
                    sendNotice.jPos = String.valueOf(poiInfo.location.longitude);
                    sendNotice.wPos = String.valueOf(poiInfo.location.latitude);
                }
            } else {
                sendNotice.singInPlace = "";
                sendNotice.placeDesc = "";
                sendNotice.jPos = "";
                sendNotice.wPos = "";
            }
        }
    }

    /**
     * For mainType 200016, a notice with a non-zero ID has that record deleted from the local
     * database, and its ConfType is saved as the default type. assistType 0 is reported as
     * success; any other value as failure, worded as a save or a send by isSendorSave. In both
     * cases the sent tab of MeetingNoticeActivity opens and this screen finishes.
     */
    @Override
    public void HanderRecvMsg(int mainType, int assistType, int flag, String describe, String sender, String recver) {
        super.HanderRecvMsg(mainType, assistType, flag, describe, sender, recver);
        if (mainType == 200016) {
            if (sendNotice != null && sendNotice.ID != null && sendNotice.ID != 0) {
                dbSevice.delNoticeById(sendNotice.ID);
                PreferenceHelper.putInt("MEETING_TYPE", sendNotice.ConfType);
            }
            if (assistType == 0) {
                if (NoticeManager.isSendorSave == NoticeManager.SAVE_SUCCESS_OR_FAIL) {
                    showToast("保存成功");
                } else if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl) {
                    showToast("发送成功");
                }
                dismissDialog();
            } else {
                dismissDialog();
                if (NoticeManager.isSendorSave == NoticeManager.SAVE_SUCCESS_OR_FAIL) {
                    showToast("保存失败");
                } else if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl) {
                    showToast("发送失败");
                }
            }
            Intent intent = new Intent(this, MeetingNoticeActivity.class);
            intent.putExtra("fromValue", TwoTabListActivity.FROM_VALUE_SENT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Clears the static recipient selection so the next composer starts empty, and releases the
     * meeting-type popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ChooseHelper.clearAllSelectedUser();
        meetingNoticeUtils.releaseMeetingTypeWindow();

    }

    /**
     * Removes the attachment, refreshes the list and rewrites localDocFile from the remaining
     * paths.
     */
    @Override
    public void deletePosition(int position) {
        flieList.remove(position);
        fileAdapter.setFlieList(flieList);
        sendNotice.localDocFile = TextUtils.join(",", flieList);
    }

    /**
     * Back is consumed so the default finish does not run, and setDraft decides whether to save or
     * leave. Home only stops playback and passes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            recordView.stopPlayback();
            setDraft();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            recordView.stopPlayback();
        }
        return super.onKeyDown(keyCode, event);
    }
}
