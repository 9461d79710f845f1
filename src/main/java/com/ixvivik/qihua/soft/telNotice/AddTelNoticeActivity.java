/*
 * Screen for composing a phone notice, or for reopening one passed in the "TelNotice" extra to
 * edit and resend. Form values live partly in views and partly in fields (audio path and duration,
 * repeat count and interval, recipients). restore fills both from the old notice, then onCreate
 * records currentState as the snapshot that back compares against to detect edits. Sending and
 * saving a draft both go through submit. Its outcome arrives later in HanderRecvMsg, and isDraft
 * carries which of the two was chosen so the right toast is shown there.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 发电话通知：主题、接收人、通知语音（录音）、是否需要答复及答复截止时间、未接通时的重拨次数和间隔。
 * 草稿和发送失败的通知（扩展 "TelNotice"）打开后可修改再发；返回时有改动会询问是否存草稿。
 * 发送：CreateTelNotice(主题, 需答复, 重拨次数, 重拨间隔分钟, 答复截止时间) → SetRecvUsers(账号) →
 * SetRecordFile(语音, 大小, 时长) →（草稿 SetDraft）→ SendTelNotice，结果为消息 200601。
 */
public class AddTelNoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Popup choices. The picked entry is parsed back with Integer.parseInt, so every value must be
     * an integer string, and labels() appends the unit for display.
     */
    private static final String[] REPEAT_TIMES = {"0", "1", "2", "3"};
    private static final String[] REPEAT_INTERVALS = {"1", "3", "5", "10"};

    private EditText subjectEdit;
    private TextView recvName, recvCount, stopTimeText, repeatTimesText, repeatIntervalText;
    private TextView audioText;
    private View stopTimeParent;
    private CheckBox needAnswerBox;
    private RecordView recordView;
    private ImageView audioPlay;

    private TelNotice oldNotice;
    private ArrayList<UserInfor> worksArray = new ArrayList<>();
    private String audioPath = "";
    private int audioDuration = 0;
    /**
     * Defaults shown for a new notice; restore may replace them from the old notice.
     */
    private int repeatTimes = 1;
    private int repeatInterval = 3;
    private boolean isDraft = false;
    /**
     * Form state joined by currentState right after restore; back treats the form as unchanged
     * while it still matches.
     */
    private String snapshot = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tel_notice);
        checkNotice(false);
        initView();
        oldNotice = (TelNotice) getIntent().getSerializableExtra("TelNotice");
        // restore must follow initView because it writes into the views. It must also come before
        // the snapshot, so restored values do not count as edits.
        restore();
        snapshot = currentState();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_layout_title)).setText("电话通知");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setOnClickListener(this);
        subjectEdit = (EditText) findViewById(R.id.tel_notice_subject_edit);
        recvName = (TextView) findViewById(R.id.tel_notice_recv_name);
        recvCount = (TextView) findViewById(R.id.tel_notice_recv_count);
        findViewById(R.id.tel_notice_recv_parent).setOnClickListener(this);
        needAnswerBox = (CheckBox) findViewById(R.id.tel_notice_need_answer);
        stopTimeParent = findViewById(R.id.tel_notice_stop_time_parent);
        stopTimeParent.setOnClickListener(this);
        stopTimeText = (TextView) findViewById(R.id.tel_notice_stop_time);
        repeatTimesText = (TextView) findViewById(R.id.tel_notice_repeat_times);
        repeatIntervalText = (TextView) findViewById(R.id.tel_notice_repeat_interval);
        findViewById(R.id.tel_notice_repeat_times_parent).setOnClickListener(this);
        findViewById(R.id.tel_notice_repeat_interval_parent).setOnClickListener(this);
        audioText = (TextView) findViewById(R.id.tel_notice_audio_text);
        audioPlay = (ImageView) findViewById(R.id.tel_notice_audio_play);
        audioPlay.setOnClickListener(this);
        findViewById(R.id.tel_notice_record).setOnClickListener(this);
        recordView = (RecordView) findViewById(R.id.recordView);
        recordView.setVisibility(View.GONE);
        recordView.setActivity(this);
        recordView.SetRecordTime_MAX(120);
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
            @Override
            public void callback(String localpath, int time) {
                // A null path is stored as "", so the isEmpty checks in showAudio, check and
                // submit all treat it as no recording.
                audioPath = localpath == null ? "" : localpath;
                audioDuration = time;
                showAudio();
            }
        });
        needAnswerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The deadline row shows only while an answer is required. When restore checks the
                // box, this listener runs and reveals the row.
                stopTimeParent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        stopTimeParent.setVisibility(View.GONE);
    }

    private void restore() {
        if (oldNotice != null) {
            subjectEdit.setText(oldNotice.Subject);
            needAnswerBox.setChecked(oldNotice.NeedAnswer == 1);
            if (!TextUtils.isEmpty(oldNotice.StopTime)) {
                stopTimeText.setText(cut(oldNotice.StopTime));
            }
            repeatTimes = oldNotice.RepeatTimes;
            // A stored interval of 0 or less falls back to the current default of 3 minutes.
            repeatInterval = oldNotice.RepeatInteval > 0 ? oldNotice.RepeatInteval : repeatInterval;
            // Audio is restored only if the file is still on disk; otherwise the notice opens as
            // unrecorded and check will block sending.
            if (!TextUtils.isEmpty(oldNotice.audiofile) && new File(oldNotice.audiofile).exists()) {
                audioPath = oldNotice.audiofile;
                audioDuration = oldNotice.audioduration;
            }
            if (!TextUtils.isEmpty(oldNotice.RecvUsers)) {
                // Blank pieces and accounts that the local database cannot resolve are dropped, so
                // they disappear from the recipients and from the snapshot.
                for (String account : oldNotice.RecvUsers.split(",")) {
                    if (TextUtils.isEmpty(account.trim())) {
                        continue;
                    }
                    UserInfor user = dbSevice.getUserInfor(account.trim());
                    if (user != null) {
                        worksArray.add(user);
                    }
                }
            }
        }
        repeatTimesText.setText(repeatTimes + "次");
        repeatIntervalText.setText(repeatInterval + "分钟");
        setRecvLabel();
        showAudio();
    }

    private static String cut(String time) {
        // A stored value such as "2017-08-30 10:00:00" becomes "2017-08-30 10:00", the
        // 16-character form that submit later extends with ":00".
        return time.length() > 16 ? time.substring(0, 16) : time;
    }

    private void showAudio() {
        if (TextUtils.isEmpty(audioPath)) {
            audioText.setText("未录音");
            audioPlay.setVisibility(View.GONE);
        } else {
            audioText.setText("录音 " + audioDuration + "秒");
            audioPlay.setVisibility(View.VISIBLE);
        }
    }

    private void setRecvLabel() {
        if (worksArray.isEmpty()) {
            recvName.setText("");
            recvCount.setText("");
        } else if (worksArray.size() == 1) {
            recvName.setText(worksArray.get(0).Name);
            recvCount.setText("");
        } else {
            // Two or more recipients show the first two names with "..." plus a head count; a
            // single recipient shows only the name.
            recvName.setText(worksArray.get(0).Name + "、" + worksArray.get(1).Name + "...");
            recvCount.setText(worksArray.size() + "人");
        }
    }

    private String getRecvAccounts() {
        List<String> accounts = new ArrayList<>();
        for (UserInfor user : worksArray) {
            // Skips null users and empty accounts, and keeps each account once, so a person picked
            // twice is sent only one call.
            if (user != null && !TextUtils.isEmpty(user.Account) && !accounts.contains(user.Account)) {
                accounts.add(user.Account);
            }
        }
        return TextUtils.join(",", accounts);
    }

    private String currentState() {
        // Audio path is included but duration is not, so re-recording to the same path with a new
        // length is not seen as a change.
        return subjectEdit.getText().toString() + "|" + getRecvAccounts() + "|" + audioPath + "|"
                + needAnswerBox.isChecked() + "|" + stopTimeText.getText() + "|" + repeatTimes + "|" + repeatInterval;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            back();
        } else if (id == R.id.title_layout_rightRel) {
            // send runs only when FastClickUtil.isFastClick returns false.
            if (!FastClickUtil.isFastClick()) {
                send();
            }
        } else if (id == R.id.tel_notice_recv_parent) {
            chooseUsers();
        } else if (id == R.id.tel_notice_stop_time_parent) {
            // The current text is passed as the picker's starting value. clearCallBack is empty,
            // so the deadline cannot be cleared from the picker.
            new QihuaDatePickerDialog(false).showPickerView(this, stopTimeText.getText().toString(), new QihuaDatePickerDialog.DatePickerCallBack() {
                @Override
                public void onCallBack(boolean isOk, String time) {
                    if (isOk) {
                        stopTimeText.setText(time);
                    }
                }

                @Override
                public void clearCallBack() {
                }
            });
        } else if (id == R.id.tel_notice_repeat_times_parent) {
            new ListPopup(this).show(v, labels(REPEAT_TIMES, "次"), new ListPopup.ClickItemListener() {
                @Override
                public void onClick(int position) {
                    // position indexes the same array that labels() built the list from, so the
                    // shown text and the stored value stay aligned.
                    repeatTimes = Integer.parseInt(REPEAT_TIMES[position]);
                    repeatTimesText.setText(repeatTimes + "次");
                }
            });
        } else if (id == R.id.tel_notice_repeat_interval_parent) {
            new ListPopup(this).show(v, labels(REPEAT_INTERVALS, "分钟"), new ListPopup.ClickItemListener() {
                @Override
                public void onClick(int position) {
                    repeatInterval = Integer.parseInt(REPEAT_INTERVALS[position]);
                    repeatIntervalText.setText(repeatInterval + "分钟");
                }
            });
        } else if (id == R.id.tel_notice_record) {
            // Only reveals the recorder; the finished recording comes back through the callback
            // set in initView.
            recordView.setVisibility(View.VISIBLE);
        } else if (id == R.id.tel_notice_audio_play) {
            recordView.playRecord(audioPlay, audioPath);
        }
    }

    private static List<String> labels(String[] values, String unit) {
        List<String> list = new ArrayList<>();
        for (String value : Arrays.asList(values)) {
            list.add(value + unit);
        }
        return list;
    }

    private void chooseUsers() {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (UserInfor user : worksArray) {
            ids.add(user.UserID + "");
        }
        Intent intent = new Intent(this, Message_Choose.class);
        // Current recipients are passed as UserID strings so the chooser can show them as already
        // selected.
        intent.putStringArrayListExtra("organize_allReadyChoosed_users", ids);
        intent.putExtra("fromType", "notice");
        startActivityForResult(intent, 12);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // The result is read from the static ChooseHelper.allSelectedUser, not from the
            // Intent. Cloning gives worksArray its own list, which onDestroy's clear of that
            // shared list does not empty.
            worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            setRecvLabel();
        }
    }

    private boolean check() {
        // The checks run in this order, so only the first missing item is reported per attempt.
        if (TextUtils.isEmpty(subjectEdit.getText().toString().trim())) {
            showToast("请输入通知内容");
            return false;
        }
        if (worksArray.isEmpty()) {
            showToast("请选择接收人");
            return false;
        }
        if (TextUtils.isEmpty(audioPath) || !new File(audioPath).exists()) {
            showToast("请录制通知语音");
            return false;
        }
        if (needAnswerBox.isChecked()) {
            // A null from DateUtils.getDateParse, including when no time has been picked, counts
            // as no deadline chosen.
            Date stop = DateUtils.getDateParse(stopTimeText.getText().toString());
            if (stop == null) {
                showToast("请选择答复截止时间");
                return false;
            }
            // The deadline must be strictly later than now; a deadline equal to the current
            // millisecond is rejected.
            if (stop.getTime() <= System.currentTimeMillis()) {
                showToast("答复截止时间不能小于当前时间");
                return false;
            }
        }
        return true;
    }

    private void send() {
        recordView.stopPlayback();
        if (!ConUtil.isConn(this)) {
            showToast("请检查网络是否打开");
            return;
        }
        if (!check()) {
            return;
        }
        new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOk) {
                if (isOk) {
                    isDraft = false;
                    // The loading dialog appears only when submit reports success; HanderRecvMsg
                    // dismisses it when message 200601 arrives.
                    if (submit(false)) {
                        showLoadingDialog("发送中...");
                    }
                }
            }
        }, this);
    }

    /**
     * 交给 jni 发送或存草稿；调用失败返回 false
     */
    private boolean submit(boolean draft) {
        String stopTime = "";
        if (needAnswerBox.isChecked()) {
            stopTime = stopTimeText.getText().toString();
            // The picker's minute-precision "yyyy-MM-dd HH:mm" gets seconds appended; a value of
            // any other length is passed as is.
            if (stopTime.length() == 16) {
                stopTime += ":00";
            }
        }
        // The returned id is the handle for every later call. Recipients, recording and the draft
        // flag must all be set on it before SendTelNotice.
        int id = mQihuaJni.CreateTelNotice(subjectEdit.getText().toString().trim(),
                needAnswerBox.isChecked() ? 1 : 0, repeatTimes, repeatInterval, stopTime);
        mQihuaJni.SetRecvUsers(id, getRecvAccounts());
        // Drafts skip check, so they may have no audio. A file that has since vanished is reported
        // with size 0.
        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            int size = file.exists() ? (int) file.length() : 0;
            mQihuaJni.SetRecordFile(id, audioPath, size, audioDuration);
        }
        if (draft) {
            mQihuaJni.SetDraft(id);
        }
        // A zero return counts as an immediate failure: the matching toast is shown and no loading
        // dialog appears.
        if (mQihuaJni.SendTelNotice(id) == 0) {
            showToast(draft ? "保存失败" : "发送失败");
            return false;
        }
        return true;
    }

    private void back() {
        recordView.stopPlayback();
        ConUtil.hideKeyBoard(this, subjectEdit);
        // The screen closes without asking if nothing changed, or if the subject is blank, even
        // when recipients or audio were added.
        if (currentState().equals(snapshot) || TextUtils.isEmpty(subjectEdit.getText().toString().trim())) {
            finish();
            return;
        }
        new UIAlertView().show("提示", "通知尚未发送，是否保存到草稿？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isOk) {
                if (isOk) {
                    // Saving a draft skips check, so incomplete notices can be stored.
                    isDraft = true;
                    if (submit(true)) {
                        showLoadingDialog("正在保存...");
                    }
                } else {
                    finish();
                }
            }
        }, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the title-bar back button, so the draft
        // prompt cannot be bypassed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void HanderRecvMsg(int msgId, int status, int arg, String s1, String s2, String s3) {
        super.HanderRecvMsg(msgId, status, arg, s1, s2, s3);
        if (msgId == 200601) {
            dismissDialog();
            // Status 0 means success. Any other status keeps the screen open with the form intact
            // so the user can retry.
            if (status == 0) {
                // 改过的草稿或失败的通知，发出去后删掉原来的本地记录
                if (oldNotice != null && oldNotice.ID != 0) {
                    dbSevice.deleteTelNotice(oldNotice.ID);
                }
                showToast(isDraft ? "保存成功" : "发送成功");
                Intent intent = new Intent(this, TelNoticeActivity.class);
                intent.putExtra("fromValue", TelNoticeActivity.FROM_VALUE_SENT);
                startActivity(intent);
                finish();
            } else {
                showToast(isDraft ? "保存失败" : "发送失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordView.stopPlayback();
        // Clears the shared static selection so the next chooser opened elsewhere starts empty.
        ChooseHelper.clearAllSelectedUser();
    }
}
