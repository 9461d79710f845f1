/*
 * Lets the user compose a notice or announcement (title, content, up to five images, attachments,
 * one voice clip, optional times and place, three switches and a receiver list) and then send it
 * or offer it as a draft. onCreate runs init, initView, configView, restoreNotice and the receiver
 * lookup in that order. Each step needs the fields or views the earlier ones set up. Before
 * sending or leaving, setNotice copies the form into the shared sendNotice. isNoticeChanged
 * compares that notice with the old* snapshot from restoreNotice. Picker results come back through
 * onActivityResult by request code. Server replies reach HanderRecvMsg, which shows the outcome,
 * opens a list screen and finishes.
 */
package com.ixvivik.qihua.soft.notice.send;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.components.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.announcement.AnnouncementListActivity;
import com.ixvivik.qihua.soft.notice.NotificationMainListActivity;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.utils.popuWindowUtil.PopuItemDataEntity;
import com.ixvivik.qihua.utils.popuWindowUtil.PopuWindowUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyListView;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as click listener, switch listener, attachment-delete listener for
 * SendFileListAdapter and record-finished callback for RecordView, so all of those events change
 * the same fields below.
 */
public class NewSendMessageActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener, SendFileListAdapter.DelePositionListener, RecordView.RecordOkCallback {
    /**
     * Optional rows whose visibility the configure*Layout methods switch per notice type; the time
     * and place rows are only shown for activity notices.
     */
    private RelativeLayout send_titleBar_send,send_stopTime_Rl,send_startTime_Rl,send_deadline_Rl
    ,send_reply_Rl,send_need_affirm_Rl;
    private RelativeLayout titleText_boxbtn,record_ll;
    private LinearLayout send_address_Rl,record_image;
    private TextView send_titleBar_title_textView,send_title_textView,send_content_title_textView,send_startTime_textView,
            send_stopTime_textView,send_deadline_title_textView,send_deadline_content_textView,send_choose_user_hint_textView,
            send_record_time_textView;
    private ClearEditText send_title_editText;
    private EditText send_content_editText,send_address_editText;


    private NoticeManager noticeManager;//通知/公告管理类

    private SendFileListAdapter fileAdapter;
    private SendInfromGVImgAdapter sGvImgAdapter;

    private ImageView send_choose_image,sanjiao,record_image_img,send_delete_record_file;
    private GridView send_images_gridView;
    private SwitchButton send_praise_switchButton,send_reply_switchButton,send_need_affirm_switchButton;
    private MyListView send_attachment_file_listView;
    private RecordView recordView;

    /**
     * The logged-in user, read from dbSevice in init; setNotice copies its Name into sendUser only
     * when the lookup returned a user.
     */
    private UserInfor MyUser;
    private String chooseimgitem;
    /**
     * Snapshot of the restored notice, filled in restoreNotice. Only oldFiles starts as "", and
     * the rest stay null when nothing is restored. isNoticeChanged treats null and empty alike
     * through TextUtils.isEmpty.
     */
    private String oldSubject,oldSummary,oldSoundPath,oldFiles = "";
    private int old_isZan,old_isHuifu,old_isQueRen;
    private String oldStartTime,oldEndTime,oldPlace,oldRecvUser;
    private int oldNoticeType;
    /**
     * Restored image paths that still existed on disk; isNoticeChanged compares them with
     * List.equals, so count and order both matter.
     */
    private ArrayList<String> oldPaths = new ArrayList<>();
    /**
     * Attachment paths, shared by reference with fileAdapter; they are joined with commas into
     * sendNotice.localDocFile, which is why a path containing a comma is rejected.
     */
    private List<String> fileList = new ArrayList<>();


    /**
     * Null until a "reSend" extra, fromtype 3, an attachment result or setNotice creates it; code
     * after setNotice relies on it being set.
     */
    private Notice sendNotice;//封装通知对象
    /**
     * Path of the current voice clip: set by callback or restoreNotice, cleared to null by the
     * delete icon, copied into soundPath by setNotice.
     */
    private String record_path;
    /**
     * Selected image paths; the limit of five is only checked before opening the album or camera,
     * not when results arrive.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Receivers shown in the range label. The background lookup appends to it, and a chooser
     * result replaces it with a copy of ChooseHelper.allSelectedUser.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<>();
    private ArrayList<PopuItemDataEntity> typeTitle = new ArrayList<>();//标题下拉框的内容集合
    /**
     * From the "isflag" extra; when true, configView leaves the time labels and address untouched
     * instead of writing placeholder texts.
     */
    private boolean isflag = false;

    /**
     * Cached switch states: setDefaultCheckBtnValue seeds them, onCheckedChanged updates them, and
     * setNotice stores them as the notice's 0/1 flags.
     */
    private boolean xyqrBtnValue = false;
    private boolean yxhfBtnValue = false;
    private boolean yxdzBtnValue = false;
    /**
     * From the "fromtype" extra; it is handed to getRecvUsers, and the value 3 makes
     * setReceivedUser start a fresh notice.
     */
    private Integer fromtype = 0;
    private String recvUser = "";
    /**
     * Clip length in seconds, from the recorder callback or the restored audioduration; setNotice
     * writes it back to audioduration.
     */
    private int recoridTime = 0 ;
    /**
     * MAXRECODERTIME is passed to recordView in initView as its recording limit of 60 seconds.
     */
    private  int  noticeType = NoticeManager.NORMAL_NOTICE, MAXRECODERTIME = 60;//默认值普通通知，最大录音时长1分钟
    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;//选择附件

    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;

    /**
     * Called by the adapter with the index to drop. It rebuilds localDocFile from what remains,
     * e.g. ["a","b"] becomes ",a,b" and then "a,b", and an emptied list gives "". sendNotice is
     * already set here because attachments only enter fileList through restoreAttachement or the
     * attachment result, and both leave it non-null.
     */
    @Override
    public void deletePosition(int pos) {
        fileList.remove(pos);
        fileAdapter.setFlieList(fileList);
        String files = "";
        for (int i = 0; i < fileList.size(); i++) {
            String str = fileList.get(i);
            files = files + "," + str;
        }
        // Drops the leading comma that the loop puts before the first path.
        if (!TextUtils.isEmpty(files))
            files = files.substring(1);
        sendNotice.localDocFile = files;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_send_message);
        init();
        initView();
        // Runs before restoreNotice so that restored times and place replace the placeholders
        // configView writes.
        configView(noticeType);
        restoreNotice();//草稿箱恢复
        // Runs after restoreNotice, so for fromtype 3 the form shows the restored fields while the
        // lookup and later sends use the fresh notice built inside.
        setReceivedUser();//设置所选人员
        // Must come last so the cached booleans start equal to the switches as initView and
        // restoreNotice left them.
        setDefaultCheckBtnValue();//设置默认选择按钮的值:已选定状态
    }

    /**
     * Reads the launch extras "noticeType", "isflag", "sendUser", "fromtype", "title" and
     * "reSend". It settles noticeType, loads the current user and builds the two type-menu
     * entries. A title of "公告" forces an announcement. A resent notice only overrides the type
     * when the title is "通知".
     */
    private void init() {
        noticeManager = new NoticeManager(this,mQihuaJni,dbSevice);
        Intent intent = getIntent();
        noticeType = intent.getIntExtra("noticeType",NoticeManager.NORMAL_NOTICE);
        isflag = intent.getBooleanExtra("isflag",false);
        recvUser = intent.getStringExtra("sendUser");
        // A missing extra becomes "", so a fromtype 3 notice never gets null recvusers.
        recvUser = TextUtils.isEmpty(recvUser)?"":recvUser;
        fromtype = getIntent().getIntExtra("fromtype", 0);
        String titleExtra = intent.getStringExtra("title");
        if (titleExtra != null && titleExtra.equals("公告")) {
            noticeType = NoticeManager.ANNOUNCE;
        }
        // Resend case: subtype 0, 1 or 2 maps to normal, meeting or activity notice; any other
        // subtype keeps the type chosen above.
        if (intent.getSerializableExtra("reSend") != null) {
            sendNotice = (Notice) getIntent().getSerializableExtra("reSend");
            if (sendNotice != null && titleExtra != null && titleExtra.equals("通知")) {
                if (sendNotice.subtype == 0) {
                    noticeType = NoticeManager.NORMAL_NOTICE;
                } else if (sendNotice.subtype == 1) {
                    noticeType = NoticeManager.MEETING_NOTICE;
                } else if (sendNotice.subtype == 2) {
                    noticeType = NoticeManager.ACTIVITY_NOTICE;
                }
            }
        }
        // Baseline for isTypeSame in isNoticeChanged; changing the type from the dropdown alone
        // counts as an edit.
        oldNoticeType = noticeType;
        MyUser = dbSevice.getUserInfor(mQihuaJni.GetUserID()); //数据库中查询此用户的信息
        // Menu position 0 and 1 are mapped to NORMAL_NOTICE and ACTIVITY_NOTICE in onClick, so
        // this order must match that switch.
        PopuItemDataEntity entity1 = new PopuItemDataEntity(null, "普通通知");
        PopuItemDataEntity entity2 = new PopuItemDataEntity(null, "活动通知");
        typeTitle.add(entity1);
        typeTitle.add(entity2);
    }

    /**
     * Looks up every view and wires listeners. It must run before configView and restoreNotice,
     * which write into these views.
     */
    private void initView() {
        findViewById(R.id.send_titleBar_back).setOnClickListener(this);//后退按钮
        send_titleBar_send = (RelativeLayout) findViewById(R.id.send_titleBar_send);//发送按钮
        send_titleBar_send.setOnClickListener(this);
        titleText_boxbtn = (RelativeLayout) findViewById(R.id.titleText_boxbtn);//标题下拉框
        titleText_boxbtn.setOnClickListener(this);
        send_titleBar_title_textView = (TextView) findViewById(R.id.send_titleBar_title_textView);
        send_title_textView = (TextView) findViewById(R.id.send_title_textView);
        send_title_editText = (ClearEditText) findViewById(R.id.send_title_editText);
        send_content_title_textView = (TextView) findViewById(R.id.send_content_title_textView);
        send_content_editText = (EditText) findViewById(R.id.send_content_editText);
        send_startTime_Rl = (RelativeLayout) findViewById(R.id.send_startTime_Rl);
        send_startTime_Rl.setOnClickListener(this);
        send_startTime_textView = (TextView) findViewById(R.id.send_startTime_textView);
        send_stopTime_Rl = (RelativeLayout) findViewById(R.id.send_stopTime_Rl);
        send_stopTime_Rl.setOnClickListener(this);
        send_stopTime_textView = (TextView) findViewById(R.id.send_stopTime_textView);
        send_address_Rl = (LinearLayout) findViewById(R.id.send_address_Rl);
        send_address_editText = (EditText) findViewById(R.id.send_address_editText);
        send_deadline_Rl = (RelativeLayout) findViewById(R.id.send_deadline_Rl);
        send_deadline_Rl.setOnClickListener(this);
        send_deadline_content_textView = (TextView) findViewById(R.id.send_deadline_content_textView);
        send_deadline_title_textView = (TextView) findViewById(R.id.send_deadline_title_textView);//报名截止时间
        findViewById(R.id.send_choose_users_range_Rl).setOnClickListener(this);//选择发送对象
        send_choose_user_hint_textView = (TextView) findViewById(R.id.send_choose_user_hint_textView);
        send_need_affirm_Rl = (RelativeLayout) findViewById(R.id.send_need_affirm_Rl);
        send_reply_Rl  = (RelativeLayout) findViewById(R.id.send_reply_Rl);
        send_reply_switchButton = (SwitchButton) findViewById(R.id.send_reply_switchButton);//允许回复
        send_reply_switchButton.setOnCheckedChangeListener(this);
        // Reply and praise default to on; the confirm switch keeps whatever state the layout gives
        // it.
        send_reply_switchButton.setChecked(true);//默认显示需要回复
        send_need_affirm_switchButton = (SwitchButton) findViewById(R.id.send_need_affirm_switchButton);//需我确认
        send_need_affirm_switchButton.setOnCheckedChangeListener(this);
        send_praise_switchButton = (SwitchButton) findViewById(R.id.send_praise_switchButton);//允许点赞
        send_praise_switchButton.setOnCheckedChangeListener(this);
        send_praise_switchButton.setChecked(true);
        send_choose_image = (ImageView) findViewById(R.id.send_choose_image);
        send_choose_image.setOnClickListener(this);
        findViewById(R.id.send_choose_attachment).setOnClickListener(this);//选择附件
        findViewById(R.id.send_voice).setOnClickListener(this);//录音
        sanjiao = (ImageView) findViewById(R.id.sanjiao);
        //实例化录音类
        recordView = (RecordView) findViewById(R.id.recordView);
        //监听录音回调接口
        recordView.setActivity(this);
        // Caps a recording at MAXRECODERTIME seconds before the callback is registered.
        recordView.SetRecordTime_MAX(MAXRECODERTIME);

        recordView.setRecordOkCallback(this);
        record_ll = (RelativeLayout) findViewById(R.id.record_ll);
        record_image = (LinearLayout) findViewById(R.id.record_image);
        record_image.setOnClickListener(this);
        record_image_img = (ImageView)findViewById(R.id.record_image_img);

        send_delete_record_file = (ImageView) findViewById(R.id.send_delete_record_file);
        send_record_time_textView = (TextView) findViewById(R.id.send_record_time_textView);
        send_images_gridView = (GridView) findViewById(R.id.send_images_gridView);//图片选择界面的网格布局
        send_attachment_file_listView = (MyListView) findViewById(R.id.send_attachment_file_listView);//选择附件


        // The adapter holds the same fileList instance, so later add and remove calls only need
        // setFlieList or notifyDataSetChanged; onResume hides the list again when it is empty.
        send_attachment_file_listView.setVisibility(View.VISIBLE);
        fileAdapter = new SendFileListAdapter(this, fileList, this);
        send_attachment_file_listView.setAdapter(fileAdapter);
    }

    /**
     * Copies the three switch states into the cached booleans that setNotice actually stores.
     */
    private void setDefaultCheckBtnValue() {
        xyqrBtnValue = send_need_affirm_switchButton.isChecked();//需我确认
        yxhfBtnValue = send_reply_switchButton.isChecked();//可回复
        yxdzBtnValue = send_praise_switchButton.isChecked();//可点赞
    }

    /**
     * Called from onCreate and from the type dropdown. It records the type, re-attaches the grid
     * listener, sets the title and shows the rows for that type. MEETING_NOTICE matches no case,
     * so its rows keep their current visibility. When isflag is false, every call also resets the
     * time labels and clears the address, including a type switch from the dropdown.
     */
    private void configView(int type) {
        noticeType = type;
        setListener();
        configTitleBar();//标题设置
        switch (noticeType) {
            case NoticeManager.ANNOUNCE://公告(创建)
                configAnnounceLayout();//设置界面布局
                break;
            case NoticeManager.NORMAL_NOTICE:
                configNormalLayout();//设置界面布局
                break;
            case NoticeManager.ACTIVITY_NOTICE://活动通知
                configActivityLayout();//设置界面布局
                break;
        }
        if (!isflag) {
            configDefaultInfo();
        }
        // Re-binds the adapter to fileList after any layout change.
        fileAdapter.setFlieList(fileList);//将文件集合放入适配器
    }

    //填充GridViewAdapter
    private void configGridView() {
        sGvImgAdapter = new SendInfromGVImgAdapter(this, imagePaths);
        send_images_gridView.setAdapter(sGvImgAdapter);
        if (imagePaths.size() > 0)
            send_images_gridView.setVisibility(View.VISIBLE);
        else
            send_images_gridView.setVisibility(View.GONE);
    }

    private void configDefaultInfo() {
        send_startTime_textView.setText("请选择(必填)");
        send_stopTime_textView.setText("请选择(非必填)");
        send_deadline_content_textView.setText("请选择(必填)");
        send_address_editText.setText("");
    }

    /**
     * Tapping the last visible child of the grid opens the album/camera sheet. Tapping an earlier
     * one opens the preview with the whole path list, and that preview returns under request code
     * 121.
     */
    private void setListener() {
        send_images_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position == parent.getChildCount() - 1) {
                    showActionSheet(view);
                } else if (position < parent.getChildCount()) {
                    chooseimgitem = imagePaths.get(position);
                    // 查看
                    Intent intent = new Intent(NewSendMessageActivity.this,
                            SendViewPagerActivity.class);
                    intent.putExtra("Url", "file:/" + imagePaths.get(position));
                    intent.putExtra("chooseimgitem", chooseimgitem);
                    intent.putExtra("currentIndex", position);
                    intent.putExtra("TAG", 1);
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    startActivityForResult(intent, 121);
                }
            }
        });
    }

    /**
     * Only announcements get their own title here; every other type starts as "普通通知", and
     * configActivityLayout then overwrites it.
     */
    private void configTitleBar() {
        if (this.noticeType == NoticeManager.ANNOUNCE) {
            send_titleBar_title_textView.setText("新建公告");
        }else{
            send_titleBar_title_textView.setText("普通通知");
        }
        send_titleBar_send.setVisibility(View.VISIBLE);
    }

    //设置界面布局，活动通知
    private void configActivityLayout() {
        send_startTime_Rl.setVisibility(View.VISIBLE);
        send_stopTime_Rl.setVisibility(View.VISIBLE);
        send_deadline_Rl.setVisibility(View.VISIBLE);//报名截止时间
        send_address_Rl.setVisibility(View.VISIBLE);//举办地点
        send_need_affirm_Rl.setVisibility(View.GONE);//需我确认

        //show 下拉标记
        sanjiao.setVisibility(View.VISIBLE);//下拉标记
        send_titleBar_title_textView.setText("活动通知");

        send_content_title_textView.setText("活动内容:");
        send_deadline_title_textView.setText("报名截止时间");
    }

    //设置界面布局
    private void configNormalLayout() {
        send_startTime_Rl.setVisibility(View.GONE);
        send_stopTime_Rl.setVisibility(View.GONE);
        send_deadline_Rl.setVisibility(View.GONE);
        send_address_Rl.setVisibility(View.GONE);


        //show 下拉标记
        sanjiao.setVisibility(View.VISIBLE);
        send_need_affirm_Rl.setVisibility(View.VISIBLE);
        send_titleBar_title_textView.setText("普通通知");
        send_content_title_textView.setText("通知内容:");
    }

    /**
     * Removes the title-box click listener, so an announcement's type can't be changed from the
     * dropdown. It also hides the confirm and reply rows and the dropdown marker. The time rows
     * are left as they were.
     */
    private void configAnnounceLayout() {
        titleText_boxbtn.setOnClickListener(null);
        titleText_boxbtn.setBackgroundColor(ContextCompat.getColor(this, R.color.title_background));
        //remove view 下拉标记
        send_need_affirm_Rl.setVisibility(View.GONE);
        send_reply_Rl.setVisibility(View.GONE);
        sanjiao.setVisibility(View.GONE);
        send_titleBar_title_textView.setText("新建公告");

        send_content_title_textView.setText("公告内容:");
        send_title_textView.setText("公告标题:");
    }

    //设置群发人员
    private void setReceivedUser() {
        // The receiver lookup runs off the UI thread, and the label is filled in afterwards. Until
        // it is filled, sendMessage sees an empty range and refuses to send.
        // For fromtype 3 a fresh notice replaces any restored one, and its receivers come
        // only from the "sendUser" extra.
        if (fromtype == 3) {
            sendNotice = new Notice();
            sendNotice.ID = 0;
            sendNotice.toptime = "";
            sendNotice.recvusers = recvUser;
        }
        // The worker captures the notice current at this moment, so a later reassignment of
        // sendNotice does not change which notice the lookup reads.
        final Notice lookupNotice = sendNotice;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<UserInfor> users = new ArrayList<>();
                // The database query runs off the UI thread; worksArray and the label are only
                // touched inside runOnUiThread.
                users.addAll(noticeManager.getRecvUsers(lookupNotice, fromtype, noticeType));//子线程数据库查询
                runOnUiThread(new Runnable() {//子线程更新UI
                    @Override
                    public void run() {//更新群发人数标签
                        // Appends rather than replaces, so the lookup adds to whatever worksArray
                        // holds when it finishes.
                        worksArray.addAll(users);
                        setDeptLabelText();
                    }
                });
            }
        }).start();
    }

    /**
     * Fills the range label from worksArray. One user shows " " plus the name, several show the
     * count with "个同事" (3 users give "3个同事"), and none gives "". sendMessage trims this label and
     * refuses to send when it is empty.
     */
    private void setDeptLabelText() {
        if (worksArray != null && worksArray.size() > 0) {
            if (worksArray.size() == 1) {
                UserInfor user = worksArray.get(0);
                send_choose_user_hint_textView.setText(" " + user.Name);
            } else {
                send_choose_user_hint_textView.setText(worksArray.size() + "个同事");
            }
        } else {
            send_choose_user_hint_textView.setText("");
        }
    }

    //恢复草稿箱
    private void restoreNotice() {
        // A new notice has nothing to restore, so the old* snapshot stays null and the image grid
        // is never configured here.
        if (sendNotice == null) {
            return;
        }

        send_title_editText.setText(sendNotice.Subject);//标题
        send_content_editText.setText(sendNotice.content);//内容

        String audioPath = sendNotice.LocalRecordFile;
        // The clip length comes from the stored audioduration, while the label below is computed
        // from the file itself.
        recoridTime = sendNotice.audioduration;
        oldSubject = sendNotice.Subject;
        // content is saved as oldSummary because setNotice writes the content box into Summary,
        // which isNoticeChanged compares against it.
        oldSummary = sendNotice.content;
        oldSoundPath = sendNotice.LocalRecordFile;
        oldFiles = sendNotice.localDocFile;
        oldStartTime = sendNotice.startTime;
        oldEndTime = sendNotice.stopTime;
        old_isZan = sendNotice.isZan;
        old_isHuifu = sendNotice.isHuifu;
        old_isQueRen = sendNotice.isQueRen;
        oldRecvUser = sendNotice.recvusers;
        oldPlace = sendNotice.place;

        // A clip is only restored when its file still exists. Otherwise record_path stays null and
        // the recording row stays hidden.
        if (!TextUtils.isEmpty(audioPath)) {//语音
            final File file = new File(audioPath);
            if (file.exists()) {
                record_path = "" + audioPath;
                record_ll.setVisibility(View.VISIBLE);

                //读取录音时长
                final MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
                // getDuration is in milliseconds, and integer division drops the remainder: 12500
                // ms shows "总时长12秒". The player is released at once because it is only used to
                // measure.
                final int duration = mediaPlayer.getDuration();
                mediaPlayer.release();
                send_record_time_textView.setText("总时长" + duration / 1000 + "秒");

                // Deleting removes the file from disk as well as clearing the path and length.
                send_delete_record_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        record_ll.setVisibility(View.GONE);
                        record_path = null;
                        recoridTime = 0;
                        file.delete();
                    }
                });
            }
        }
        // Paths are comma-separated. Missing files are skipped and kept out of both lists, so an
        // unchanged restored set still compares equal in isNoticeChanged.
        String filePaths = sendNotice.LocalPictureFile;//图片
        if (!TextUtils.isEmpty(filePaths)) {
            String[] paths = filePaths.split(",");
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                if (file.exists()) {
                    imagePaths.add(paths[i]);
                    oldPaths.add(paths[i]);
                }
            }
        }
        configGridView();
        // Stored flags use 1 for on; any other value turns the switch off.
        send_praise_switchButton.setChecked(sendNotice.isZan == 1);
        send_reply_switchButton.setChecked(sendNotice.isHuifu == 1);
        send_need_affirm_switchButton.setChecked(sendNotice.isQueRen == 1);

        // Keeps the first 16 characters, the length of the yyyy-MM-dd HH:mm pattern the time
        // checks parse. A shorter valid date leaves the label as "".
        if (Utility.isDateAvailable(sendNotice.startTime)) {//起始时间
            String startTime = "";
            if (sendNotice.startTime.length() >= 16)
                startTime = sendNotice.startTime.substring(0, 16);
            send_startTime_textView.setText(startTime);

        }
        if (Utility.isDateAvailable(sendNotice.stopTime)) {//结束时间
            String endTime = "";
            if (sendNotice.stopTime.length() >= 16)
                endTime = sendNotice.stopTime.substring(0, 16);
            send_stopTime_textView.setText(endTime);
        }
        if (Utility.isDateAvailable(sendNotice.answerTime)) {//截止时间
            String answerTime = "";
            if (sendNotice.answerTime.length() >= 16)
                answerTime = sendNotice.answerTime.substring(0, 16);
            send_deadline_content_textView.setText(answerTime);
        }
        if (!TextUtils.isEmpty(sendNotice.place))//地址
            send_address_editText.setText(sendNotice.place);


        // Empty times get their placeholders back, which matters when isflag made configView skip
        // them; setNotice maps these placeholders back to "".
        if (TextUtils.isEmpty(sendNotice.startTime))
            send_startTime_textView.setText("请选择(必填)");
        if (TextUtils.isEmpty(sendNotice.stopTime))
            send_stopTime_textView.setText("请选择(非必填)");
        if (TextUtils.isEmpty(sendNotice.answerTime))
            send_deadline_content_textView.setText("请选择(必填)");

        restoreAttachement();
    }

    /**
     * Rebuilds fileList from the stored comma list. It clears first so restored entries are not
     * appended twice, and it applies no count limit.
     */
    private void restoreAttachement() {
        String localDocFile = sendNotice.localDocFile;
        fileList.clear();
        if (!TextUtils.isEmpty(localDocFile)) {
            fileList.addAll(Arrays.asList(localDocFile.split(",")));
        }
        fileAdapter.notifyDataSetChanged();
    }

    //显示 取消和确定 对话框
    private void sendMessage() {
        recordView.stopPlayback();
        // Refreshes sendNotice first, because the time checks below read its fields rather than
        // the views.
        setNotice();//将当前界面数据封装到Notice
        if (Utility.isNetworkAvailable(this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }
        // Only the raw length is checked, so a title of spaces passes.
        if (send_title_editText.getText().toString().length() < 1) {
            showToast("请输入标题");
            return;
        }

        if (noticeType == NoticeManager.ACTIVITY_NOTICE && !checkStartAndStopTime()) {
            return;
        }

        if (((noticeType == NoticeManager.ACTIVITY_NOTICE) || (noticeType == NoticeManager.MEETING_NOTICE)) && (send_address_editText.getText().toString().length() < 1)) {
            showToast("请输入地点");
            return;
        }
        if (send_content_editText.getText().toString().length() < 1) {
            showToast("请输入内容");
            return;
        }
        if (noticeType == NoticeManager.ACTIVITY_NOTICE && !checkAnswerTime()) {//判断答复时间是否合理
            return;
        }
        // Relies on setDeptLabelText having run; while the background lookup is pending the label
        // is empty and sending is refused.
        if (TextUtils.isEmpty(send_choose_user_hint_textView.getText().toString().trim())) {
            showToast("请选择发送范围");
            return;
        }
        new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOkay) {
                if (isOkay) {
                    if (noticeManager.sendNotify(sendNotice, noticeType)) {
                        showLoadingDialog("发送中...");
                        // The shared flag tells HanderRecvMsg to word its toasts as send results;
                        // it is only set when sendNotify returns true.
                        NoticeManager.isSendorSave = NoticeManager.SEND_SUCCESS_OR_FAIl;
                    }
                }
            }
        }, this);
    }

    /**
     * The start time is required and must be strictly later than now. A stop time is optional, but
     * when present it must not be before the start. A parse failure leaves start null, and the
     * user then sees the "earlier than now" toast.
     */
    private boolean checkStartAndStopTime() {
        if (TextUtils.isEmpty(sendNotice.startTime)) {
            showToast("请选择开始时间");
            return false;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date startTime = null;
        Date stopTime = null;
        try {
            startTime = df.parse(sendNotice.startTime);
            if(!TextUtils.isEmpty(sendNotice.stopTime)){
                stopTime = df.parse(sendNotice.stopTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startTime != null && startTime.getTime() > System.currentTimeMillis()) {
            if (startTime != null && stopTime != null) {
                if (stopTime.getTime() < startTime.getTime()) {
                    showToast("结束时间不能小于开始时间");
                    return false;
                }
            }
            return true;
        }
        showToast("开始时间不能小于当前时间");
        return false;
    }

    /**
     * The deadline must not be after the start (equal is allowed), and it must be strictly in the
     * future. This runs only after checkStartAndStopTime has passed, so startTime is set. An empty
     * or unparsable deadline gives the "earlier than now" toast. Picking a start time also copies
     * it into the deadline, so by default both are equal and pass.
     */
    private boolean checkAnswerTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date start = null;
        Date answer = null;
        try {
            start = df.parse(sendNotice.startTime);
            answer = df.parse(sendNotice.answerTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (start != null && answer != null) {
            if (answer.getTime() > start.getTime()) {
                showToast("报名截止时间不能大于开始时间");
                return false;
            }
        }
        if (answer != null && answer.getTime() > System.currentTimeMillis()) {
            return true;
        } else {
            showToast("报名截止时间不能小于当前时间");
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtil reports as too quick are dropped before the keyboard is hidden
        // or any action runs.
        if(FastClickUtil.isFastClick()){//防止快速点击
            return;
        }
        ConUtil.hideKeyBoard(this,v);
        switch (v.getId()) {
            case R.id.send_titleBar_back://退出
                recordView.stopPlayback();// 停止播放
                // Leaving through the title-bar back button goes through the same draft check as
                // the hardware back key.
                setDraft();
                break;
            case R.id.send_titleBar_send://发送
                sendMessage();
                break;
            case R.id.titleText_boxbtn://选择“通知”类型
                // Shows the two-entry type menu under the title box; a pick sets the title and
                // reconfigures the layout for that type.
                PopuWindowUtil.getInstance(this).init(titleText_boxbtn, 0, 0, typeTitle
                        , new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                send_titleBar_title_textView.setText(typeTitle.get(position).getTitle());
                                switch (position) {
                                    case 0:
                                        configView(NoticeManager.NORMAL_NOTICE);
                                        break;
                                    case 1:
                                        configView(NoticeManager.ACTIVITY_NOTICE);
                                        break;
                                }
                            }
                        }).showAsDropDown(titleText_boxbtn,0, 2);
                break;
            case R.id.send_startTime_Rl://选择开始
                // Only the stop-time picker offers a clear action, since stop time is the only
                // optional time.
                selectDate(send_startTime_textView,false);
                break;
            case R.id.send_stopTime_Rl://选择结束
                selectDate(send_stopTime_textView,true);
                break;
            case R.id.send_deadline_Rl://选择报名截止
                selectDate(send_deadline_content_textView,false);
                break;
            case R.id.send_choose_image://添加图片
                showActionSheet(v);
                break;
            case R.id.send_choose_attachment://添加附件
                addAttachment();
                break;
            case R.id.send_choose_users_range_Rl://选择同事
                show_message_choose_active();
                break;
            case R.id.send_voice://录音
                this.recordView.setVisibility(View.VISIBLE);
                break;
            case R.id.record_image:
                // Plays or toggles the clip at record_path inside recordView, using the row image
                // as its indicator.
                recordView.playRecord(record_image_img,record_path);
                break;
        }
    }

    /**
     * Blocks a fourth pick when three attachments are already listed; otherwise it opens the file
     * chooser under REQUEST_CODE_ATTACHMENT_FILE.
     */
    private void addAttachment() {
        if (fileList.size() == 3) {
            showToast("附件不能大于3个");
            return;
        }
        Intent intent = new Intent(this, FileChooserManageActivity.class);
        intent.putExtra("type", "attachment");
        startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);

    }

    //选择开始 结束 截止时间
    private void selectDate(final View isScreen, boolean isShowClear) {
        String scanner_role = ((TextView) isScreen).getText().toString();
        if (scanner_role.equals("请选择(非必填)") || scanner_role.equals("请选择(必填)")) {
            scanner_role = "";
        }
        final QihuaDatePickerDialog qihuaDatePickerDialog = new QihuaDatePickerDialog(isShowClear);
        qihuaDatePickerDialog.showPickerView(this,scanner_role, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean successFully, String date) {
                if (successFully) {
                    if(isScreen == send_startTime_textView){
                        //设置默认的截止时间(开始时间即为截止时间)
                        send_deadline_content_textView.setText(date);
                    }
                    ((TextView) isScreen).setText(date);
                }
            }
            @Override
            public void clearCallBack() {
                ((TextView) isScreen).setText("请选择(非必填)");
            }
        });
    }

    /**
     * Collects the IDs of current receivers whose isInCompany is 0 on a worker thread. It then
     * opens the chooser with them preselected, tagged "announce" or "notice". The chooser returns
     * under request code 12, which onActivityResult reads from ChooseHelper.allSelectedUser.
     */
    private void show_message_choose_active() {
        showLoadingDialog("请稍候...");
        new Thread() {
            public void run() {
                final ArrayList<String> memberIdArray = new ArrayList<>();
                for (UserInfor user : worksArray) {
                    if (user.isInCompany == 0)
                        memberIdArray.add(user.UserID + "");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(NewSendMessageActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        if (noticeType == NoticeManager.ANNOUNCE) {
                            intent.putExtra("fromType", "announce");//来自公告
                        } else {
                            intent.putExtra("fromType", "notice");
                        }
                        startActivityForResult(intent, 12);
                    }
                });
            }
        }.start();
    }

    /**
     * Handles the sheet opened by showActionSheet: position 0 is the album, 1 the camera. The
     * five-image limit is checked before either is started.
     */
    private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int pos) {
            if (imagePaths != null && imagePaths.size() >= 5) {
                Toast.makeText(NewSendMessageActivity.this, "最多支持5张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            switch (pos) {
                case 0:// 相册
                    Intent intent = new Intent(NewSendMessageActivity.this, ImageChooserActivity.class);
                    intent.putStringArrayListExtra("imgpaths", imagePaths);
                    intent.putExtra("bool", 99);
                    startActivityForResult(intent, 10080);
                    break;
                case 1:// 拍摄
                    if (!CameraUtil.isCameraEnable())
                        return;
                    // The photo goes to a new file named after the current millisecond, and
                    // CoreApp.picTempPath keeps that path for the result handler; a stale file at
                    // that path is deleted first.
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 判断存储卡是否可以用，可用进行存储
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        long dateTaken = System.currentTimeMillis();
                        String fileName = Constent.ImagePath + dateTaken+".jpg";
                        CoreApp.picTempPath = fileName;
                        if (FileHelper.checkFileExists(CoreApp.picTempPath))
                            FileHelper.deleteFile(CoreApp.picTempPath);
                        File out = new File(CoreApp.picTempPath);
                        Uri uri = Uri.fromFile(out);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        else
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(NewSendMessageActivity.this,"com.ixvivik.qihua.fileprovider",out));
                        startActivityForResult(intentCamera, 10086);
                    } else {
                        Toast.makeText(NewSendMessageActivity.this, "请检查内存卡",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Hides the keyboard for the tapped view, then shows the album/camera sheet anchored to the
     * add-image button.
     */
    private void showActionSheet(View view) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        ListPopup popupWindow = new ListPopup(this);
        List<String> dataList = new ArrayList<>();
        dataList.add("相册");
        dataList.add("拍照");
        popupWindow.show(send_choose_image, dataList, listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a newly picked first attachment becomes
        // visible here.
        if (fileList.size() > 0) {
            send_attachment_file_listView.setVisibility(View.VISIBLE);
        } else {
            send_attachment_file_listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 接收选择的同事
        if ((requestCode == 12) && (resultCode == RESULT_OK)) {
            // Takes a shallow copy of the shared selection, so later changes to ChooseHelper's
            // list don't change worksArray.
            worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            setDeptLabelText();
        }
        // 10080为调用本系统相册选择图片的返回请求码
        if (requestCode == 10080 && null != data) {
            if (imagePaths == null)
                imagePaths = data.getStringArrayListExtra("data");
            else {
                ArrayList<String> dataarray = data
                        .getStringArrayListExtra("data");
                if (dataarray != null) {
                    imagePaths.clear();
                    imagePaths.addAll(dataarray);
                }
            }
            configGridView();
        }

        // The preview returns the possibly shortened path list, which replaces imagePaths;
        // sendNotice.imgPaths picks up the new list at the next setNotice.
        if (requestCode == 121 && resultCode == RESULT_OK) {
            if (data.getStringArrayListExtra("imagePaths") != null)
                imagePaths = data.getStringArrayListExtra("imagePaths");
            configGridView();
        }
        // The camera photo is only added when the file was really written; the five-image limit
        // was checked before the camera started.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            if (FileHelper.checkFileExists(CoreApp.picTempPath)) {
                imagePaths.add(CoreApp.picTempPath);
                configGridView();
            }
        }

        if (requestCode == REQUEST_CODE_ATTACHMENT_FILE && (resultCode == RESULT_OK || resultCode == 10010)) {
            String path = "";
            try {
                if (resultCode == 10010) {
                    if (data != null) {
                        Document doc = (Document) data.getSerializableExtra("file");
                        path = doc.filePath;
                    }
                } else {
                    path = Uri.decode(data.getData().toString().substring(7));
                }
            } catch (Exception e) {
                // 取不到路径时按空路径处理
            }
            File file = new File(path);
            long size = file.length();
            if(size == 0){
                Toast.makeText(this,"附件大小不能为0",Toast.LENGTH_SHORT).show();
                return;
            }

            if(path.contains(",")){
                Toast.makeText(this,"附件名称不能包含逗号",Toast.LENGTH_SHORT).show();
                return;
            }

            // A path already listed is ignored. This guard only fires above three, so
            // addAttachment is what stops a fourth pick, and savedCount below limits what is
            // stored to three.
            List<String> docList = new ArrayList<>();
            docList.add(path);
            for (String doc : docList) {
                if (!fileList.contains(doc)) {
                    if (fileList.size() > 3) {
                        showToast("附件不能大于3个");
                        continue;
                    }
                    fileList.add(doc);
                }
            }
            fileAdapter.setFlieList(fileList);

            if (sendNotice == null) {
                sendNotice = new Notice();
                sendNotice.ID = 0;
                sendNotice.toptime = "";
            }
            String files = "";
            int savedCount = fileList.size() >3?3:fileList.size();//最多记录三个附件
            for (int i=0;i<savedCount;i++) {
                String str = fileList.get(i);
                files = files + "," + str;
            }
            // fileList holds at least this path here, so files is never empty before the leading
            // comma is dropped.
            files = files.substring(1);
            sendNotice.localDocFile = files;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the draft check; Home only stops playback and then falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            recordView.stopPlayback();
            setDraft();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            recordView.stopPlayback();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compares the freshly set notice with the restored snapshot, treating null and empty as
     * equal. Switches and the deadline are not compared. Receivers only count for a saved draft
     * (draftflag 1) that is not an announcement. Activity notices also compare start, stop and
     * place. With nothing restored and an empty form every part matches, so leaving finishes
     * without a prompt.
     */
    private boolean isNoticeChanged() {
        boolean isSubjectSame;
        if (TextUtils.isEmpty(oldSubject))
            isSubjectSame = TextUtils.isEmpty(sendNotice.Subject);
        else
            isSubjectSame = oldSubject.equals(sendNotice.Subject);

        boolean isSummarySame;
        if (TextUtils.isEmpty(oldSummary))
            isSummarySame = TextUtils.isEmpty(sendNotice.Summary);
        else
            isSummarySame = oldSummary.equals(sendNotice.Summary);

        boolean isSoundPathSame;
        if (TextUtils.isEmpty(oldSoundPath))
            isSoundPathSame = TextUtils.isEmpty(sendNotice.soundPath);
        else
            isSoundPathSame = oldSoundPath.equals(sendNotice.soundPath);

        // imgPaths is the live imagePaths list; order matters, so the same images in a different
        // order count as a change.
        boolean isLocalPictureFileSame = sendNotice.imgPaths.equals(oldPaths);

        // localDocFile is normalised to "" so the equals call below cannot run on null.
        if (TextUtils.isEmpty(sendNotice.localDocFile))
            sendNotice.localDocFile = "";
        boolean isLocalDocFileSame = sendNotice.localDocFile.equals(TextUtils.isEmpty(oldFiles) ? "" : oldFiles);

        sendNotice.place = send_address_editText.getText().toString();

        boolean isRecvUsersSame = true;//默认没有修改
        if (sendNotice.draftflag != null && sendNotice.draftflag == 1 && noticeType != NoticeManager.ANNOUNCE) {//未保存草稿不关心人员选择
            if(TextUtils.isEmpty(oldRecvUser))
                isRecvUsersSame = TextUtils.isEmpty(sendNotice.recvusers);
            else
                isRecvUsersSame = oldRecvUser.equals(sendNotice.recvusers);
        }

        boolean isTypeSame = this.oldNoticeType == this.noticeType;
        if(this.noticeType == NoticeManager.ACTIVITY_NOTICE){

            boolean isStartTimeSame;
            if(TextUtils.isEmpty(oldStartTime))
                isStartTimeSame = TextUtils.isEmpty(sendNotice.startTime);
            else
                isStartTimeSame = oldStartTime.equals(sendNotice.startTime);

            boolean isEndTimeSame;
            if(TextUtils.isEmpty(oldEndTime))
                isEndTimeSame = TextUtils.isEmpty(sendNotice.stopTime);
            else
                isEndTimeSame = oldEndTime.equals(sendNotice.stopTime);

            boolean isPlaceSame;
            if(TextUtils.isEmpty(oldPlace))
                isPlaceSame = TextUtils.isEmpty(sendNotice.place);
            else
                isPlaceSame = oldPlace.equals(sendNotice.place);

            boolean isNoticeSame = isSubjectSame && isSummarySame && isSoundPathSame
                    && isLocalPictureFileSame && isLocalDocFileSame && isRecvUsersSame && isStartTimeSame && isEndTimeSame && isTypeSame && isPlaceSame;
            return !isNoticeSame;
        }
//        防止通知类型修改
        boolean isNoticeSame = isSubjectSame && isSummarySame && isSoundPathSame
                && isLocalPictureFileSame && isLocalDocFileSame && isRecvUsersSame && isTypeSame;
        return !isNoticeSame;
    }

    /**
     * Hides the keyboard, rebuilds the notice and finishes at once when nothing changed. Otherwise
     * it asks whether to keep it as a draft. Cancel finishes without saving. OK saves through
     * noticeManager and waits for HanderRecvMsg to finish the screen. If that save call returns
     * false, the screen stays open.
     */
    private void setDraft() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(NewSendMessageActivity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(send_content_editText.getWindowToken(), 0);
        setNotice();//重新封装

        if (isNoticeChanged()) {
            new UIAlertView().show("提示", "信息尚未发送，是否保存到\"我编写的\"？", "取消", "确定",
                    new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean isOkay) {
                            if (isOkay) {
                                if(noticeManager.setDraft(sendNotice, noticeType)){
                                    showLoadingDialog("正在保存...");
                                    NoticeManager.isSendorSave = NoticeManager.SAVE_SUCCESS_OR_FAIL;
                                }
                            } else {
                                finish();
                            }
                        }
                    }, this);
        } else {
            finish();
        }
    }

    /**
     * Copies every input into sendNotice, creating a new notice with ID 0 if none exists. Both
     * sendMessage and setDraft call it first, and the time checks and isNoticeChanged then read
     * the result.
     */
    private void setNotice() {
        if (sendNotice == null) {
            sendNotice = new Notice();
            sendNotice.ID = 0;
            sendNotice.toptime = "";
        }
        sendNotice.isZan = send_praise_switchButton.isChecked() ? 1:0;//可点赞
        sendNotice.isHuifu = send_reply_switchButton.isChecked() ? 1:0;//可回复
        sendNotice.isQueRen = send_need_affirm_switchButton.isChecked() ?1:0;//可确认
        // These lines overwrite the three above, so the stored flags come from the cached
        // booleans, not from a fresh read of the switches.
        sendNotice.isZan = yxdzBtnValue?1:0;//可点赞
        sendNotice.isHuifu = yxhfBtnValue?1:0;//可回复
        sendNotice.isQueRen = xyqrBtnValue?1:0;//需我确认

        sendNotice.Subject = send_title_editText.getText().toString();
        sendNotice.Summary = send_content_editText.getText().toString();

        if (MyUser != null)
            sendNotice.sendUser = MyUser.Name;

        sendNotice.soundPath = record_path;
        // imgPaths shares the imagePaths list object, so images added in place later show up in
        // the notice without another call.
        sendNotice.imgPaths = imagePaths;


        // Joins receiver IDs with commas, e.g. IDs 12 and 34 give "12,34"; an empty list gives "".
        String sendUsers = "";
        if (worksArray != null && worksArray.size() > 0) {
            for (int i = 0; i < worksArray.size(); i++) {
                sendUsers += "," + worksArray.get(i).UserID;
            }
            sendUsers = sendUsers.substring(1);
        }

        sendNotice.recvusers = sendUsers;



        // Placeholder texts are stored as "" so they are never parsed as dates.
        String startTime = send_startTime_textView.getText().toString();
        if (startTime.equals("请选择(必填)")) {
            startTime = "";
        }
        sendNotice.startTime = startTime;
        String stopTime = send_stopTime_textView.getText().toString();
        if (stopTime.equals("请选择(非必填)")) {
            stopTime = "";
        }
        sendNotice.stopTime = stopTime;
        String answerTime = send_deadline_content_textView.getText().toString();
        if (answerTime.equals("请选择(必填)")) {
            answerTime = "";
        }
        sendNotice.answerTime = answerTime;
        sendNotice.place = send_address_editText.getText().toString();
        sendNotice.audioduration = recoridTime;
    }


    /**
     * Handles the server reply to a send or save. The shared isSendorSave flag chooses between
     * send and save wording. Success and failure both reset the flag, open a list screen and
     * finish. Type 200016 leads to the notification list and deletes the local draft whatever the
     * status. Type 200018 leads to the announcement list and deletes the draft only when status is
     * 0.
     */
    @Override
    public void HanderRecvMsg(int type, int status, int msgID, String param1, String param2, String param3) {
        super.HanderRecvMsg(type, status, msgID, param1, param2, param3);
        MLog.i("aaa","methodid:" + type + "  status:" + status);
        switch (type) {
            case 200016:
                // An ID of 0 marks a notice never stored locally, so there is no draft row to
                // delete.
                if (sendNotice != null && sendNotice.ID != null && sendNotice.ID != 0)//待发送通知草稿删除
                    dbSevice.delNoticeById(sendNotice.ID);

                if (status == 0) {
                    if (NoticeManager.isSendorSave == NoticeManager.SAVE_SUCCESS_OR_FAIL)//保存到草稿
                        showToast("保存成功");
                    else if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl)
                        showToast("发送成功");
                    dismissDialog();
                } else {
                    dismissDialog();
                    if (NoticeManager.isSendorSave == NoticeManager.SAVE_SUCCESS_OR_FAIL)
                        showToast("保存失败");
                    else if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl)
                        showToast("发送失败");
                }

                // Resetting the shared flag stops a later reply from showing a stale send or save
                // toast.
                NoticeManager.isSendorSave = 0;
                Intent intent = new Intent(this, NotificationMainListActivity.class);
                intent.putExtra("fromValue", 100);
                startActivity(intent);
                finish();
                break;
            case 200018:
                if (status == 0) {//服务端接收到
                    if (sendNotice != null && sendNotice.ID != null && sendNotice.ID != 0)//待发送草稿删除
                        dbSevice.delNoticeById(sendNotice.ID);

                    if (NoticeManager.isSendorSave == NoticeManager.SAVE_SUCCESS_OR_FAIL)
                        showToast("保存成功");
                    else if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl)
                        showToast("发送成功");
                    dismissDialog();
                } else {//否则失败
                    dismissDialog();
                    if (NoticeManager.isSendorSave == NoticeManager.SAVE_SUCCESS_OR_FAIL)
                        showToast("保存失败");
                    else if (NoticeManager.isSendorSave == NoticeManager.SEND_SUCCESS_OR_FAIl)
                        showToast("发送失败");
                }

                NoticeManager.isSendorSave = 0;
                Intent intent2 = new Intent(this, AnnouncementListActivity.class);
                intent2.putExtra("fromValue", AnnouncementListActivity.FROM_VALUE_SENT);
                startActivity(intent2);
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chooser's selection is held in shared static state, so it is cleared here to keep
        // the next compose screen from starting with these receivers.
        ChooseHelper.clearAllSelectedUser();
    }

    /**
     * Keeps the cached booleans in step with the switches; setNotice stores these values, not the
     * switches' own state.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()){
            case R.id.send_praise_switchButton://允许点赞
                yxdzBtnValue = isChecked;
                break;
            case R.id.send_reply_switchButton://需要回复
                yxhfBtnValue = isChecked;
                break;
            case R.id.send_need_affirm_switchButton://需我确认
                xyqrBtnValue = isChecked;
                break;
        }
    }

    /**
     * Called by RecordView when a recording ends. It keeps the path and length, shows the clip row
     * and installs a delete handler that replaces any handler restoreNotice set. Deleting hides
     * the row, clears the path and length and asks the recorder to clean up its file.
     */
    @Override
    public void callback(final String localpath, int recoridtime) {
        recoridTime = recoridtime;
        record_path = "" + localpath;
        record_ll.setVisibility(View.VISIBLE);
        send_record_time_textView.setText("总时长" + recoridTime + "秒");
        MLog.i("aaa", "localpath" + localpath + " ");
        send_delete_record_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record_ll.setVisibility(View.GONE);
                record_path = null;
                recoridTime = 0;
                if (localpath != null) {
                    recordView.getRecorder().cleanFile(2);
                }
            }
        });
    }
}
