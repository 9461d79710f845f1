/*
 * Builds and sends a reminder. The intent's "type" extra picks one of five configurations, which
 * fill the time options, set recipient controls and choose the base time. The spinner holds up to
 * MAX_SPINNER_COUNT slots, and each slot pairs a time option with a channel (popup or phone).
 * Tapping the title's right button runs showSendRemindDialog, which validates the input and fills
 * a Sendremind through setSendRemindData. After the user confirms, sendRemind makes the JNI calls
 * CreateRemind, SetRecvUsers and SetRemindItem, then attaches audio on a worker thread and calls
 * SendRemind. The result comes back through HanderRecvMsg, which closes this screen.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.notice.TwoTabListActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own views and as the spinner's listener, so spinner changes
 * reach selectItem and deleteItem and decide whether the recording area is shown.
 */
public class AddRemindActivity extends BaseActivity implements View.OnClickListener, QihuaSpinner.OnSpinnerSelectedListener {


    private RemindManager remindManager;

    private RelativeLayout titleleft;
    private TextView titlecontext;
    private TextView tvRight;
    private RelativeLayout titleright;


    private RelativeLayout setTxfw2;
    private EditText remind_description;//提醒描述
    private TextView fsfw_person_count;//计数
    private RelativeLayout setTxfw1;
    private CheckBox checkbox2, checkbox1;//几个接收方或收件人
    private TextView txfwName1;
    /**
     * Set by the record callback, by useDefaultAudio, or by the worker thread in sendRemind when a
     * phone slot exists and nothing was recorded.
     */
    private String localpath;//录音文件路径
    /**
     * Recording length in seconds, copied into Sendremind.audioduration by setSendRemindData.
     */
    private int recordTime;//存放取到录音的时长
    private RecordView mRecordView;//录音
    private LinearLayout record_image;
    private RelativeLayout record_ll;
    private LinearLayout luyin_content;
    private LinearLayout answerParent;//时间父布局
    private TextView answerTv;
    private TextView answerTime;//回复时间
    private ImageView record_image_img;
    private TextView tvContent;//录音内容
    private TextView recordDuration;//录音的时长
    private TextView remindReRecord;//重录
    private TextView remindDefault;//默认录音

    private Sendremind sendRemind;
    private ArrayList<UserInfor> worksArray = new ArrayList<>();

    /**
     * noticeId, remindType and telnoticeid come from intent extras. servID is read from the
     * looked-up notice record and sent as NotifyId; it stays 0 for type 1.
     */
    private int noticeId = 0, remindType = 0, telnoticeid = 0, servID;
    /**
     * Base time passed to fortmatRemindTime for every slot. It stays empty for types 1 and 2, and
     * comes from startTime, answerTime or StopTime for types 3, 4 and 5.
     */
    private String tempTime = "";//零时存储通知的时间
    /**
     * Used in the description hint and in the default Subject when the description is left blank.
     */
    private String startTime = "";//存储外部通知时间，如果 是通知会议或者活动时，该值是外部传入的

    /**
     * data1 holds the time options, which each config method reloads. data2 holds the channel
     * options built in initData.
     */
    private List<String> data1 = new ArrayList<>();//加数据
    private List<String> data2 = new ArrayList<>();
    private QihuaSpinner qihuaSpinner;
    private Button addRemind;
    /**
     * isHasTelRemind becomes true once any slot has type TYPE_PHONE, and nothing here sets it back
     * to false.
     */
    private boolean isHasTelRemind = false, isSelfNotice = false;
    /**
     * Reduced in initData by the "spinner" extra; for example, an extra of 2 leaves room for 3
     * slots.
     */
    private int MAX_SPINNER_COUNT = 5;
    /**
     * Sent as Sendremind.StopTime. Only the meeting and activity configurations set it, so it is
     * empty for the other types.
     */
    private String stopTime = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        checkNotice(false);
        sethideInputOnTouchOutside(true);
        remindManager = new RemindManager(this);
        remindManager.copyDefaultAudio();
        // initView must run before initData, because the config methods read and hide the views it
        // looks up.
        initView();
        initData();

    }


    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        tvRight = (TextView) findViewById(R.id.tvRight);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titleright.setVisibility(View.VISIBLE);
        titlecontext.setText("新建提醒");
        tvRight.setText("发送");
        tvRight.setTextSize(16);

        remind_description = (EditText) findViewById(R.id.remind_description);
        fsfw_person_count = (TextView) findViewById(R.id.fsfw_person_count);
        setTxfw1 = (RelativeLayout) findViewById(R.id.set_txfw);
        txfwName1 = (TextView) findViewById(R.id.fsfw_name);
        setTxfw2 = (RelativeLayout) findViewById(R.id.set_txfw2);
        checkbox1 = (CheckBox) findViewById(R.id.txfw_check1);
        checkbox2 = (CheckBox) findViewById(R.id.txfw_check2);
        answerParent = (LinearLayout) findViewById(R.id.answer_parent);
        answerTv = (TextView) findViewById(R.id.answer_tv);
        answerTime = (TextView) findViewById(R.id.answer_time);
        luyin_content = (LinearLayout) findViewById(R.id.luyin_content);
        luyin_content.setVisibility(View.GONE);
        record_ll = (RelativeLayout) findViewById(R.id.record_ll);
        record_image = (LinearLayout) findViewById(R.id.record_image);
        record_image_img = (ImageView) findViewById(R.id.record_image_img);
        tvContent = (TextView) findViewById(R.id.tv_content);
        recordDuration = (TextView) findViewById(R.id.tv_time);
        remindDefault = (TextView) findViewById(R.id.remind_default);
        remindDefault.setVisibility(View.GONE);
        remindReRecord = (TextView) findViewById(R.id.remind_re_record);
        record_image_img.setOnClickListener(this);
        remindDefault.setOnClickListener(this);
        remindReRecord.setOnClickListener(this);
        mRecordView = (RecordView) findViewById(R.id.recordView);
        mRecordView.setVisibility(View.GONE);
        // Caps a recording at 120 seconds.
        mRecordView.SetRecordTime_MAX(120);//直接设置最大录音时长
        mRecordView.setActivity(this);
        // After recording, the callback stores the file and its length and shows the "default
        // audio" option so the user can switch back.
        mRecordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
            @Override
            public void callback(String tempFile, int recordSecodes) {
                tvContent.setText("录音");
                recordDuration.setText(recordSecodes + "秒");
                localpath = tempFile;
                recordTime = recordSecodes;
                remindDefault.setVisibility(View.VISIBLE);
            }
        });
        setTxfw1.setOnClickListener(this);
        setTxfw2.setOnClickListener(this);
        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);
        answerParent.setOnClickListener(this);
        addRemind = (Button) findViewById(R.id.btn_addremind);
        qihuaSpinner = (QihuaSpinner) findViewById(R.id.qihua_spinner);
        qihuaSpinner.setOnSpinnerSelectedListener(this);
        addRemind.setOnClickListener(this);


    }

    private void initData() {
        MAX_SPINNER_COUNT -= getIntent().getIntExtra("spinner", 0);
        // The defaults 10101 and 11100 are used when the extras are missing; a type outside 1–5
        // matches no case below, so data1 stays empty.
        noticeId = getIntent().getIntExtra("noticeId", 10101);
        remindType = getIntent().getIntExtra("type", 11100);
        telnoticeid = getIntent().getIntExtra("telnoticeid", 0);
        switch (remindType) {
            case 1:
                configSelfDefinView();
                break;
            case 2:
                configCommonNotifyView();
                break;
            case 3:
                configConfNotifyView();
                break;
            case 4:
                configActivityNotifyView();
                break;
            case 5:
                configTelNotifyView();
                break;

        }
        // Popup is always the first channel. The phone channel is added only when the package name
        // differs from the one checked here and IsUsePhoneRemind returns 1.
        data2.add("弹窗提醒");
        if (!getPackageName().equals("com.ixvivik.qihua.hbgd")) {
            if (mQihuaJni.IsUsePhoneRemind() == 1) {
                data2.add("电话提醒");
            }
        }
        // Must come after the switch, since the config methods fill data1.
        qihuaSpinner.setData(data1, data2);


    }


    //新建提醒//自定义
    private void configSelfDefinView() {
        initNormalSpinnerData();
        setTxfw1.setVisibility(View.VISIBLE);
        setTxfw2.setVisibility(View.GONE);
        answerParent.setVisibility(View.GONE);
        // A custom reminder starts with the current user as its only recipient, which satisfies
        // the recipient check until the user changes the choice.
        setReceivedUser();
    }

    //通知提醒
    private void configCommonNotifyView() {
        Notice notice = dbSevice.getNoticeById(noticeId);
        // servID links the reminder to the server-side notice and is later sent as NotifyId.
        servID = notice.ServID;
        initNormalSpinnerData();
        answerParent.setVisibility(View.GONE);
        setTxfw1.setVisibility(View.GONE);
        setTxfw2.setVisibility(View.VISIBLE);
        checkbox1.setText("接收方");
        // Only the notice's sender keeps checkbox1 (receivers). Non-senders get checkbox2
        // pre-checked, because for them NotifyWho can only be 2 or 0.
        isSelfNotice = mQihuaJni.GetUserAccount().equals(notice.sendUser);
        if (!isSelfNotice) {
            checkbox1.setVisibility(View.GONE);
        }
        checkbox2.setChecked(!isSelfNotice);
        titlecontext.setText("通知提醒");
    }

    //会议提醒
    private void configConfNotifyView() {
        Notice notice = dbSevice.getNoticeById(noticeId);
        servID = notice.ServID;
        // For meetings, slot times are computed from the meeting start, and the same value becomes
        // stopTime below.
        tempTime = notice.startTime;
        initNotNormalSpinnerData();
        setTxfw1.setVisibility(View.GONE);
        setTxfw2.setVisibility(View.VISIBLE);
        isSelfNotice = mQihuaJni.GetUserAccount().equals(notice.sendUser);
        if (!isSelfNotice) {
            checkbox1.setVisibility(View.GONE);
        }
        checkbox2.setChecked(!isSelfNotice);
        startTime = notice.startTime;
        String des = "会议将于" + startTime + "开始。会议开始后，不再发提醒。";
        remind_description.setHint(des);
        titlecontext.setText("会议提醒");
        answerTv.setText("会议开始时间：");
        answerTime.setText(notice.startTime);
        stopTime = notice.startTime;

    }


    //活动提醒
    private void configActivityNotifyView() {
        Notice notice = dbSevice.getNoticeById(noticeId);
        servID = notice.ServID;
        // Slot offsets and the stop time both use the registration deadline (answerTime).
        tempTime = notice.answerTime;
        initNotNormalSpinnerData();
        setTxfw1.setVisibility(View.GONE);
        setTxfw2.setVisibility(View.VISIBLE);
        isSelfNotice = mQihuaJni.GetUserAccount().equals(notice.sendUser);
        if (!isSelfNotice) {
            checkbox1.setVisibility(View.GONE);
        }
        checkbox2.setChecked(!isSelfNotice);
        startTime = notice.answerTime;
        String des = "报名将于" + startTime + "截止。截止时间到，不再发提醒。";
        remind_description.setHint(des);
        titlecontext.setText("活动提醒");
        answerTv.setText("报名截止时间：");
        answerTime.setText(notice.answerTime);
        // For activities the stop time is the registration deadline (answerTime). tempTime also
        // holds answerTime, so slot offsets are computed from the deadline.
        stopTime = notice.answerTime;
    }

    //电话通知
    private void configTelNotifyView() {
        //根据telnoticeid从数据库中取回复时间
        TelNotice telNotice = dbSevice.getTelNoticeById(telnoticeid);
        // The base time is the reply deadline StopTime, which is set before data1 is rebuilt in
        // the branch below.
        tempTime = telNotice.StopTime;
        servID = telNotice.ServID;
        // Both init methods clear data1 first, so the branch below replaces this list.
        initNotNormalSpinnerData();
        // When NeedAnswer is 0, only "send now" and "custom" are offered and the reply-time row is
        // hidden.
        if (telNotice.NeedAnswer == 0) {
            initNormalSpinnerData();
            answerParent.setVisibility(View.GONE);
        } else {
            initNotNormalSpinnerData();
            // When the notice needs an answer, the reply-time row is shown only if StopTime is
            // non-empty.
            if (TextUtils.isEmpty(telNotice.StopTime)) {
                answerParent.setVisibility(View.GONE);
            } else {
                answerParent.setVisibility(View.VISIBLE);
            }
            answerTime.setText("" + telNotice.StopTime);
        }
        isSelfNotice = mQihuaJni.GetUserAccount().equals(telNotice.SendUser);
        if (!isSelfNotice) {
            checkbox1.setVisibility(View.GONE);
        }
        checkbox2.setChecked(!isSelfNotice);
        setTxfw1.setVisibility(View.GONE);
        setTxfw2.setVisibility(View.VISIBLE);

        titlecontext.setText("电话通知提醒");
    }

    /**
     * Two options: send now and custom.
     */
    private void initNormalSpinnerData() {
        data1.clear();
        data1.add("立即发送");
        data1.add("自定义");

    }

    /**
     * Nine options, from send now through fixed lead times and "at the event" to custom; they only
     * make sense when tempTime holds an event time.
     */
    private void initNotNormalSpinnerData() {
        data1.clear();

        data1.add("立即发送");
        data1.add("提前15分钟");
        data1.add("提前30分钟");
        data1.add("提前2小时");
        data1.add("提前4小时");
        data1.add("提前1天");
        data1.add("提前2天");
        data1.add("事件发生时");
        data1.add("自定义");
    }

    @Override
    public void onClick(View v) {
        // set_txfw2 and answer_parent have listeners but no case, so their clicks fall through to
        // default and do nothing.
        switch (v.getId()) {
            case R.id.record_image_img:
                mRecordView.playRecord(record_image_img, localpath);
                break;

            case R.id.btn_addremind:
                addSpinner();
                break;
            case R.id.remind_default:
                useDefaultAudio();
                break;
            case R.id.remind_re_record:
                mRecordView.setVisibility(View.VISIBLE);
                break;
            case R.id.set_txfw:
                // Ignores rapid repeat taps so the chooser is not opened twice.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                show_message_choose_active();
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;

            case R.id.title_layout_rightRel:
                showSendRemindDialog();
                break;
            default:
                break;
        }
    }

    private void addSpinner() {
        // With MAX_SPINNER_COUNT at 3 and 3 slots present, 3 >= 3, so a toast is shown and no slot
        // is added.
        if (qihuaSpinner.GetCount() >= MAX_SPINNER_COUNT) {
            showToast("最多可设置" + MAX_SPINNER_COUNT + "个提醒");
            return;
        }
        qihuaSpinner.addItem();
    }

    //发送提醒
    private void showSendRemindDialog() {
        // The Sendremind is filled first, so the checks below read the current description and
        // recipients.
        setSendRemindData();
        // For type 1 the description is required; other types fall back to a default Subject or
        // allow an empty one.
        if (remindType == 1 && !TextUtils.isEmpty(sendRemind.Subject)) {

        } else if (remindType == 1) {
            showToast("请输入提醒描述");
            return;
        }

        // For type 1 at least one recipient is required. The list starts with the current user, so
        // this fails only if the chooser returned no one.
        if (remindType == 1 && worksArray.size() >= 1) {

        } else if (remindType == 1) {
            showToast("请选择发送范围");
            return;
        }

        List<QihuaSpinner.SpinnerData> spinnerData = qihuaSpinner.getSpinnerData();
        // Rejects any slot whose parsed time is now or in the past. A slot whose time does not
        // parse (null) skips this check.
        for (int i = 0; i < qihuaSpinner.GetCount(); i++) {
            if (DateUtils.getDateParse(spinnerData.get(i).getTime()) != null && DateUtils.getDateParse(spinnerData.get(i).getTime()).getTime() <= System.currentTimeMillis()) {
                showToast("提醒时间不能小于当前时间");
                return;
            }
        }
        // For a sender, NotifyWho is 1 for checkbox1, 2 for checkbox2 and 3 for both; if neither
        // box is checked it keeps its earlier value. For a non-sender it is 2 when checkbox2 is
        // checked and 0 otherwise, and 0 is rejected.
        if (remindType != 1) {
            if (isSelfNotice) {
                if (checkbox1.isChecked()) {
                    sendRemind.NotifyWho = 1;
                } else if (checkbox2.isChecked()) {
                    sendRemind.NotifyWho = 2;
                }
                if (checkbox1.isChecked() && checkbox2.isChecked()) {
                    sendRemind.NotifyWho = 3;
                }
            } else {
                if (checkbox2.isChecked()) {
                    sendRemind.NotifyWho = 2;
                } else {
                    sendRemind.NotifyWho = 0;
                }
            }
            if (sendRemind.NotifyWho == 0) {
                showToast("请选择发送范围");
                return;
            }
        }
        // The send happens only when the positive button is chosen.
        new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isPositive) {
                if (isPositive) {
                    sendRemind();
                }
            }
        }, this);
    }

    //向服务器发送创建提醒请求
    private void sendRemind() {
        // The loading dialog stays up until HanderRecvMsg receives the send result.
        showLoadingDialog("发送中...");
        // The returned id keys every later call for this reminder.
        final int id = mQihuaJni.CreateRemind(sendRemind.Subject, sendRemind.StopTime, sendRemind.RemindType, sendRemind.NotifyId, sendRemind.NotifyWho);
        if (!TextUtils.isEmpty(sendRemind.RecvUsers)) {
            mQihuaJni.SetRecvUsers(id, sendRemind.RecvUsers);
        }
        List<QihuaSpinner.SpinnerData> spinnerData = qihuaSpinner.getSpinnerData();
        for (int i = 0; i < qihuaSpinner.GetCount(); i++) {
            // Turns the slot's chosen option into a time, using tempTime as the base; the slot
            // index i is its position in the reminder.
            String remindTime = remindManager.fortmatRemindTime(spinnerData.get(i).getTime(), tempTime);
            mQihuaJni.SetRemindItem(id, i, remindTime, spinnerData.get(i).type);
            if (!isHasTelRemind) {
                isHasTelRemind = spinnerData.get(i).getType() == QihuaSpinner.TYPE_PHONE;
            }
        }
        // File checks and the final send run off the UI thread. localpath and sendRemind are
        // written here after the UI thread has stopped changing them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String defaultAudio = remindManager.getDefaultAudioPath();
                if (isHasTelRemind) {
                    remindManager.copyDefaultAudio();
                    // 没有录音时用默认录音
                    if (TextUtils.isEmpty(localpath)) {
                        // When a phone slot exists and nothing was recorded, the default audio is
                        // used and its duration replaces the recorded one.
                        localpath = defaultAudio;
                        sendRemind.audioduration = RemindManager.getAudioDuration(AddRemindActivity.this);
                    }
                    File f = new File(localpath);
                    // A missing file is reported with size 0 rather than failing.
                    int size = 0;
                    if (f.exists()) {
                        size = (int) f.length();
                    }
                    mQihuaJni.SetRecordFile(id, localpath, size, sendRemind.audioduration);
                }

                // Called whether or not audio was attached, so popup-only reminders are sent too.
                mQihuaJni.SendRemind(id);
            }
        }).start();
    }

    //设置发送提醒数据
    private void setSendRemindData() {
        // Stops any playback so the values captured below match a stopped recording.
        mRecordView.stopPlayback();
        if (sendRemind == null) {
            sendRemind = new Sendremind();
        }
        String Subject = remind_description.getText().toString();
        // A blank description gets a default Subject for types 3 and 4, built from startTime;
        // other types keep the empty string.
        if (TextUtils.isEmpty(Subject)) {
            if (remindType == 3) {//会议
                Subject = "会议将于" + startTime + "开始。";
            } else if (remindType == 4) {//活动
                Subject = "报名将于" + startTime + "截止。";
            }
        }
        sendRemind.Subject = Subject;
        sendRemind.RecvUsers = getRecvUsers();
        sendRemind.NotifyId = servID;
        sendRemind.audiofile = localpath;
        sendRemind.audioduration = recordTime;
        sendRemind.RemindType = remindType;
        sendRemind.StopTime = stopTime;
    }

    /**
     * Joins the account names with commas. For accounts a and b the loop builds ",a,b" and
     * substring(1) gives "a,b"; an empty list returns "", and sendRemind then skips SetRecvUsers.
     */
    private String getRecvUsers() {
        String account = "";
        if (null != worksArray && worksArray.size() > 0) {
            for (int i = 0; i < worksArray.size(); i++) {
                account += ("," + worksArray.get(i).Account);
            }
            account = account.substring(1);
        }
        return account;
    }

    /**
     * Method description: 使用默认录音<br>
     */
    public void useDefaultAudio() {
        mRecordView.stopPlayback();
        tvContent.setText("默认录音");
        recordTime = remindManager.getAudioDuration(this);
        if (recordTime > 0) {
            recordDuration.setText(recordTime + "秒");
        } else {
            recordDuration.setText("");
        }
        localpath = remindManager.getDefaultAudioPath();
        remindDefault.setVisibility(View.GONE);
    }


    /**
     * 通过了返回的回调函数，接收用户选择的结果
     **/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RecvUserHelper.DEFAULT_REQUEST_CODE && resultCode == RESULT_OK) {
            // Copies the chooser's shared selection with a shallow ArrayList clone, so clearing
            // the shared list in onDestroy does not empty worksArray.
            worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            setDeptLabelText();
        }

    }

    /**
     * One recipient shows that name and hides the count. For three recipients A, B and C, the
     * label shows "A、B..." and the count "3人". An empty list clears the name.
     */
    private void setDeptLabelText() {
        if (worksArray != null && worksArray.size() > 0) {
            if (worksArray.size() == 1) {
                UserInfor u = worksArray.get(0);
                txfwName1.setText(" " + u.Name);
                fsfw_person_count.setVisibility(View.INVISIBLE);
            } else {
                fsfw_person_count.setVisibility(View.VISIBLE);
                txfwName1.setText(worksArray.get(0).Name + "、" + worksArray.get(1).Name + "...");
                fsfw_person_count.setText(worksArray.size() + "人");
            }
        } else {
            txfwName1.setText("");
        }
    }


    /**
     * 打开接收方选择页面，传入已选接收方ID集合
     */
    private void show_message_choose_active() {
        // Builds the preselected id list on a worker thread, then opens the chooser on the UI
        // thread. Only users whose isInCompany is 0 are passed as preselected.
        showLoadingDialog("请稍候...");
        new Thread() {
            @Override
            public void run() {
                final ArrayList<String> memberIdArray = new ArrayList<>();
                for (UserInfor u : worksArray) {
                    if (u.isInCompany == 0)
                        memberIdArray.add(u.UserID + "");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent dept = new Intent(AddRemindActivity.this, Message_Choose.class);
                        dept.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        dept.putExtra("fromType", "remind");
                        startActivityForResult(dept, RecvUserHelper.DEFAULT_REQUEST_CODE);
                    }
                });
            }
        }.start();

    }

    //设置接收方
    private void setReceivedUser() {
        // The current user's own record is the initial recipient for a custom reminder.
        worksArray.add(dbSevice.getUserInfor(mQihuaJni.GetUserAccount()));

        setDeptLabelText();
    }

    @Override
    public void selectItem(int position, int type) {

        // The recording area shows whenever any slot uses the phone channel, as reported by the
        // spinner.
        if (qihuaSpinner.isHastTelRemind()) {//选中电话语音提醒
            luyin_content.setVisibility(View.VISIBLE);
        } else {
            luyin_content.setVisibility(View.GONE);

        }
        // When the spinner reports position 1 with type 1 and nothing has been recorded, the
        // default audio is selected so the slot has something to play.
        if (position == 1 && type == 1) {
            // 未录音时使用默认录音
            if (TextUtils.isEmpty(localpath))
                useDefaultAudio();
        }


    }

    @Override
    public void deleteItem() {
        // Deleting a slot may remove the last phone slot, so visibility is checked again.
        if (qihuaSpinner.isHastTelRemind()) {//选中电话语音提醒
            luyin_content.setVisibility(View.VISIBLE);
        } else {
            luyin_content.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and clears the chooser's shared static selection, so the next chooser
        // session does not start with this screen's recipients.
        mRecordView.stopPlayback();
        ChooseHelper.clearAllSelectedUser();
    }

    @Override
    public void HanderRecvMsg(int reqtype, int reqflag, int sscode, String p, String p1, String p2) {
        MLog.i("aaa", "methodid " + reqtype + " status " + reqflag + "   dialogid " + sscode + " arg1" + p + " arg2 " + p1 + " arg3 " + p2);
        // A reqtype of 200621 is handled as the send result: reqflag 0 shows success and any other
        // value shows failure. Both cases open the sent tab of RemindActivity and close this
        // screen.
        if (reqtype == 200621) {
            dismissDialog();
            if (reqflag == 0) {
                showToast("发送成功");

            } else {
                showToast("发送失败");
            }
            Intent intent = new Intent(this, RemindActivity.class);
            intent.putExtra("fromValue", TwoTabListActivity.FROM_VALUE_SENT);
            startActivity(intent);
            finish();

        }
        // The base handler also receives every message, including 200621.
        super.HanderRecvMsg(reqtype, reqflag, sscode, p, p1, p2);
    }

}
