package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;
import com.ixvivik.qihua.soft.remind.AddRemindActivity;
import com.ixvivik.qihua.soft.remind.RemindLoggingActivity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.TitleBarMenu;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Detail screen for one phone notice: it shows the answer state and counts, plays the notice
 * audio, and offers reminders. It registers itself as the chat listener so that download progress
 * for the audio reaches getMessageFileProgress.
 */
public class TelNoticeDetailActivity extends BaseActivity implements View.OnClickListener, AudioRecorder2Mp3Util.OnStateChangedListener, ChatMessageListener {
    private TelNotice telNotice;
    private RelativeLayout titleleft,answerParent,titleright,mychoiceParent;
    private TextView titlecontext,stopTime,subject,noticeTime,answerEnd,changeMychoice,myChoice,replyCount,joinCount;
    private AudioRecorder2Mp3Util mRecorder;
    private ImageView fsfwImage,audioImage;
    private Button joinBtn,notJoinBtn,waitBtn;
    private ProgressBar audioProgress;
    private TextView audioDuration;
    private LinearLayout audioParent,replyParent,joinParent;
    private int progress = 0;
    private String path = "";
    private int sec = 0;
    private TitleBarMenu titleBarMenu;
    private List<String> menus = new ArrayList<String>();
    private int downLoadId;

    /**
     * Choice codes passed to UpResultTelNotify. In telNotice.mychoide, 0 means no choice yet and 1
     * to 3 match these codes.
     */
    public static final int CHOICE_JOIN = 1;
    public static final int CHOICE_NOT_JOIN = 2;
    public static final int CHOICE_NOT_DECIDE = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.activity_tel_notice_detail);
        init();
        initView();
        setListener();
        initData();
    }

    private void init(){
        setSwipeBackEnable(false);
        mRecorder = new AudioRecorder2Mp3Util();
        mRecorder.setOnStateChangedListener(this);
        // The caller must put a TelNotice under "TelNotice". Every later step reads it without a
        // null check.
        telNotice = (TelNotice) getIntent().getSerializableExtra("TelNotice");
        titleBarMenu = new TitleBarMenu(this);
        menus.add("提醒");
        // Cleared again in onDestroy. While it is set, file progress callbacks come to this
        // activity.
        mQihuaJni.chatMessageListener = this;
        File file = new File(Constent.AUDIO_PATH);
        // Audio files are cached in this directory, so it must exist before playback or download
        // writes a path under it.
        if(!file.exists()||file.isFile()){
            file.mkdirs();
        }
    }

    private void initView(){
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_right_more);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titleright.setVisibility(View.VISIBLE);
        titlecontext.setText("电话通知详情");
        // The remind menu is shown only when AuthServiceCreate(10) returns nonzero.
        if(mQihuaJni.AuthServiceCreate(10)==0){
            titleright.setVisibility(View.GONE);
        }else {
            titleright.setVisibility(View.VISIBLE);
        }
        answerEnd = (TextView) findViewById(R.id.answer_end);
        answerParent = (RelativeLayout) findViewById(R.id.tel_notice_answer_parent);
        joinBtn = (Button) findViewById(R.id.tel_notice_join);
        notJoinBtn = (Button) findViewById(R.id.tel_notice_not_join);
        waitBtn = (Button) findViewById(R.id.tel_notice_wait);
        stopTime = (TextView) findViewById(R.id.stop_time);
        mychoiceParent = (RelativeLayout) findViewById(R.id.mychoice_parent);
        myChoice = (TextView) findViewById(R.id.mychoice);
        changeMychoice = (TextView) findViewById(R.id.change_mychoice);
        subject = (TextView) findViewById(R.id.tel_notice_subject);
        noticeTime = (TextView) findViewById(R.id.tel_notice_time);
        fsfwImage = (ImageView) findViewById(R.id.fsfw);
        audioParent = (LinearLayout) findViewById(R.id.audio_parent);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
        audioImage = (ImageView) findViewById(R.id.audio_image);
        replyParent = (LinearLayout) findViewById(R.id.reply_parent);
        joinParent = (LinearLayout) findViewById(R.id.join_parent);
        replyCount = (TextView) findViewById(R.id.reply_count);
        joinCount = (TextView) findViewById(R.id.join_count);
    }

    public void setListener(){
        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);
        joinBtn.setOnClickListener(this);
        notJoinBtn.setOnClickListener(this);
        waitBtn.setOnClickListener(this);
        changeMychoice.setOnClickListener(this);
        fsfwImage.setOnClickListener(this);
        audioImage.setOnClickListener(this);
        replyParent.setOnClickListener(this);
        joinParent.setOnClickListener(this);
    }

    private void initData(){
        showLoadingDialog("请稍等");
        // The answer arrives later as method 200602 in HanderRecvMsg. That handler dismisses the
        // loading dialog and calls configView.
        mQihuaJni.FetchTelNotifyResult(telNotice.ID);
        String endTime = "";
        // Keeps the first 16 characters, so "yyyy-MM-dd HH:mm:ss" is shown as "yyyy-MM-dd HH:mm"
        // without seconds. StopTime must not be null here.
        if(telNotice.StopTime.length()>16){
            endTime = telNotice.StopTime.substring(0,16);
        }else {
            endTime = telNotice.StopTime;
        }
        if(!TextUtils.isEmpty(endTime)){
            stopTime.setText("(答复将在"+endTime+"截止)");
        }else {
            stopTime.setText("");
        }
        subject.setText(telNotice.Subject+"");
        noticeTime.setText(StringUtils.getNewsData(telNotice.CreateTime)+" 来自 "+ telNotice.SendName);
        audioDuration.setText(Utility.formatDuration(telNotice.audioduration));
    }

    /**
     * True only when StopTime parses as "yyyy-MM-dd HH:mm:ss" and lies before now. An empty or
     * unparsable value counts as still open.
     */
    private boolean isEnd(){
        boolean isEnd = false;
        try{
            if(telNotice!=null&&!TextUtils.isEmpty(telNotice.StopTime)){
                Date currDate = new Date(System.currentTimeMillis());
                Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(telNotice.StopTime);
                if(endTime.before(currDate)){
                    isEnd = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isEnd;
    }

    /**
     * Answer controls appear only for a received notice that needs an answer, is not past StopTime
     * and has EndFlag other than 1. For mychoide 0 the buttons are shown, for 1 to 3 the chosen
     * label is shown, and any other value leaves visibility unchanged.
     */
    private void configView(){
        //已收到且需要答复
        if(telNotice.recvflag==1&&telNotice.NeedAnswer==1){
            if(!isEnd()&&telNotice.EndFlag!=1){
                answerEnd.setVisibility(View.GONE);
                // 未做选择
                if(telNotice.mychoide==0){
                    answerParent.setVisibility(View.VISIBLE);
                }else if(telNotice.mychoide==CHOICE_JOIN){
                    answerParent.setVisibility(View.GONE);
                    mychoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("参加");
                }else if(telNotice.mychoide==CHOICE_NOT_JOIN){
                    answerParent.setVisibility(View.GONE);
                    mychoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("不参加");
                }else if(telNotice.mychoide==CHOICE_NOT_DECIDE){
                    answerParent.setVisibility(View.GONE);
                    mychoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("待定");
                }
            }else {
                answerEnd.setVisibility(View.VISIBLE);
                answerParent.setVisibility(View.GONE);
                mychoiceParent.setVisibility(View.GONE);
            }
        }else {
            //无需答复时 隐藏选择
            answerEnd.setVisibility(View.GONE);
            answerParent.setVisibility(View.GONE);
            mychoiceParent.setVisibility(View.GONE);
        }
        String users = mQihuaJni.AccountToUserID(telNotice.RecvUsers);
        // An empty user list counts as 0 instead of being passed to CountItem.
        int allJoinCount = TextUtils.isEmpty(users)==true? 0:mQihuaJni.CountItem(users);
        configReplyCount();
        int currJoinCount = 0;
        String type = "参加";
        // Notices that need an answer count joined users. Others count users who received the call
        // and are labelled "接通".
        if(telNotice.NeedAnswer==1){
            String userIds = "";
            userIds = mQihuaJni.AccountToUserID(telNotice.Joined);
            currJoinCount = TextUtils.isEmpty(userIds)==true? 0:mQihuaJni.CountItem(userIds);
        }else {
            String userIds = mQihuaJni.AccountToUserID(telNotice.Received);
            currJoinCount = TextUtils.isEmpty(userIds)==true? 0:mQihuaJni.CountItem(userIds);
            type = "接通";
        }
        joinCount.setText(type+"("+currJoinCount+"/"+allJoinCount+")");
    }

    private void configReplyCount(){
        int count = dbSevice.getTelNoticeReplyCount(telNotice.ID);
        String countStr = "";
        // The display is capped: 99 shows "99", 100 or more shows "99+".
        if(count>99){
            countStr = "99+";
        }else {
            countStr = count+"";
        }
        String replyText = "回复"+" "+countStr;
        replyCount.setText(replyText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                close();
                break;
            case R.id.audio_image:
                String url = getSeverUrl(telNotice.audiofile) + telNotice.audiofile;
                webSound(url);
                break;
            case R.id.fsfw:
                Intent it = new Intent(this, FsfwActivity.class);
                it.putExtra("recvUsers",telNotice.RecvUsers);
                startActivity(it);
                break;
            case R.id.tel_notice_join:
                selectChoice(CHOICE_JOIN);
                break;
            case R.id.tel_notice_not_join:
                selectChoice(CHOICE_NOT_JOIN);
                break;
            case R.id.tel_notice_wait:
                selectChoice(CHOICE_NOT_DECIDE);
                break;
            case R.id.change_mychoice:
                // This only swaps the views back to the buttons. No new choice is sent until a
                // button is pressed.
                mychoiceParent.setVisibility(View.GONE);
                answerParent.setVisibility(View.VISIBLE);
                break;
            case R.id.reply_parent:
                Intent replyIntent = new Intent(this, ReplyActivity.class);
                replyIntent.putExtra("id",telNotice.ID);
                // Request code 2000 makes onActivityResult recount replies as well.
                startActivityForResult(replyIntent,2000);
                break;
            case R.id.join_parent:
                Intent joinIntent = new Intent(this, JoinStatusActivity.class);
                joinIntent.putExtra("id",telNotice.ID);
                startActivityForResult(joinIntent,1000);
                break;
            case R.id.title_layout_right_more:
                remind();
                break;
        }
    }

    /**
     * Choosing "not join" needs a confirmed, non-empty reason. The choice and the reason (reply
     * type 1) are then sent together. If the dialog is cancelled or the reason is empty, nothing
     * is sent and no loading dialog appears.
     */
    public void selectChoice(final int choice){
        if(choice == CHOICE_NOT_JOIN){
            RejectDialog rejectDialog = new RejectDialog();
            rejectDialog.show(this, new RejectDialog.TelNoticeRejectCallback() {
                @Override
                public void onRejectCallBack(boolean isOk,String content) {
                    if(isOk&&!TextUtils.isEmpty(content)){
                        showLoadingDialog("请稍等");
                        mQihuaJni.UpResultTelNotify(telNotice.ID,choice);
                        mQihuaJni.SendTelNotifyReply(telNotice.ID,1,content);
                    }
                }
            });
        }else {
            showLoadingDialog("请稍等");
            mQihuaJni.UpResultTelNotify(telNotice.ID,choice);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==2000){
            configReplyCount();
        }
        // Refetched after any activity started for a result returns, so joined counts and state
        // stay current.
        mQihuaJni.FetchTelNotifyResult(telNotice.ID);
    }

    public void remind() {
        titleBarMenu.show(titleright, menus, new TitleBarMenu.TitleBarMenuClickListener() {

            @Override
            public void onClick(int position, String menuName) {
                ArrayList<Sendremind> sendreminds = new ArrayList<Sendremind>();
                // Existing reminders of type 5 for this ServID open the reminder log. Otherwise a
                // new reminder is added.
                sendreminds = dbSevice.getSendRemindAll(telNotice.ServID,5);
                Intent mIntent;
                if(sendreminds.size() > 0){
                    mIntent = new Intent(TelNoticeDetailActivity.this, RemindLoggingActivity.class);
                    mIntent.putExtra("type", 5);
                    mIntent.putExtra("telnoticeid", telNotice.ID);
                    mIntent.putExtra("sendreminds", sendreminds);
                }else {
                    mIntent = new Intent(TelNoticeDetailActivity.this, AddRemindActivity.class);
                    mIntent.putExtra("type", 5);
                    mIntent.putExtra("telnoticeid", telNotice.ID);

                }
                startActivity(mIntent);
            }
        });
    }

    @Override
    public void HanderRecvMsg(int methodId, int status, int dialogId, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodId, status, dialogId, arg1, arg2, arg3);
        MLog.i("tag","methodid:"+methodId+ " status:"+status+" dialogid:"+dialogId+" arg1:"+arg1 +" arg2:"+arg2+ " arg3:"+arg3);
        switch (methodId){
            case 200602:
                dismissDialog();
                if(status == 0) {
                    telNotice = dbSevice.getTelNoticeById(telNotice.ID);
                    configView();
                }
                break;
            // Result of UpResultTelNotify. arg1 carries the choice and must parse as an integer.
            // It overrides the stored mychoide before the view is rebuilt.
            case 200605:
                dismissDialog();
                if(status == 0) {
                    // 从数据库重新读取
                    telNotice = dbSevice.getTelNoticeById(telNotice.ID);
                    telNotice.mychoide = Integer.valueOf(arg1);
                    configView();
                } else {
                    showToast("操作失败");
                }
                break;
        }
    }

    public String getSeverUrl(String url){
        String severurl = "http://";
        url = ""+url;
        String server = mQihuaJni.GetFileServer(url);
        severurl += server;
        return severurl;
    }

    public void webSound(String url){

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        // State 2 means playing. A press while playing stops playback. Otherwise the cached file
        // plays, or a download is started and getMessageFileProgress plays it when complete.
        if (mRecorder.state() == 2){
            reset();
        }else {
            reset();
            audioImage.setImageResource(R.drawable.collect_audio_pause);
            // Cache name comes from the URL's file name, so the same file is downloaded only once.
            path = Constent.AUDIO_PATH+(FileUtils.UrlFileName(url));
            File file = new File(path);
            if(file.exists()){
                mRecorder.startPlayback( path);
            }else {
                downLoadId = mQihuaJni.GetMsgFile(url, path, 1);
            }
        }

    }

    /**
     * sec counts milliseconds and audioduration holds whole seconds, which must be positive.
     * Example: 20 s total and sec 5000 give 5000*100/20000 = 25 percent. The result is clamped to
     * 100.
     */
    private void setProgress() {

        int total = Integer.valueOf(telNotice.audioduration);

        int remain = total - sec / 1000;

        int cent = (sec * 100) / (total * 1000);
        progress = cent > 100 ? 100 : cent;

    }

    @Override
    public void onStateChanged(int state) {

        // Playing starts a 100 ms tick loop. State 0 (stopped) resets the progress bar and icon.
        switch (state) {
            case 2:
                mHandler.sendEmptyMessageDelayed(2, 100);
                break;

            case 0:
                reset();
                break;
        }
    }

    @Override
    public void onError(int error) {
        reset();
    }

    // 重置时间计数，进度条，播放状态图片
    private void reset() {

        progress = 0;
        sec = 0;
        mQihuaJni.CancelFile(downLoadId);
        downLoadId = 0;
        mHandler.removeMessages(2);
        mRecorder.stopPlayback();
        audioImage.setImageResource(R.drawable.collect_audio_play);
        audioProgress.setProgress(progress);

    }

    /**
     * Adds 100 ms per tick and reschedules only while state is 2. reset removes pending ticks to
     * end the loop.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (mRecorder.state() == 2) {

                sec += 100;
                setProgress();

                mHandler.sendEmptyMessageDelayed(2, 100);
                audioImage.setImageResource(R.drawable.collect_audio_pause);
                audioProgress.setProgress(progress);
            }
        };
    };

    @Override
    public void getMessageFileProgress(int id, int progress) {
        // Progress 1000 marks a finished download, and only the current download id is acted on.
        // The id is cleared so a later reset does not cancel a completed file.
        if(progress==1000&&id==downLoadId){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecorder.startPlayback( path);
                }
            },500);
            downLoadId = 0;
        }
    }

    /**
     * Offline, the screen closes at once. Otherwise, if an answer is still due and none was given,
     * an alert is shown instead of finishing.
     */
    public void close(){
        if(!ConUtil.isConn(this)){
            finish();
            return;
        }
        if(telNotice.recvflag == 1&&telNotice.NeedAnswer==1&&
                !isEnd()&&telNotice.EndFlag==0&&
                telNotice.mychoide==0){
            UIAlertView alert = new UIAlertView();
            alert.show("提示", "您还没有确认", "取消","确认",null,this);
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through close so the unanswered check also applies there.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleBarMenu.dismiss();
        reset();
        mHandler.removeCallbacksAndMessages(null);
        // Locking mQihuaJni makes the check and the clear one step against other code that locks
        // the same object. The listener is cleared only if it is still of this class.
        synchronized (mQihuaJni) {
            if(mQihuaJni.chatMessageListener!=null)
                if(mQihuaJni.chatMessageListener.getClass().getSimpleName().equals("TelNoticeDetailActivity"))
                    mQihuaJni.chatMessageListener = null;
        }
    }



    @Override
    public void sendMessageFileProgress(int arg0, int arg1) {

    }

    @Override
    public void sendMessageStateListener(int arg0, int arg1) {

    }

    @Override
    public void addMessage(int arg0) {

    }

    @Override
    public void sendAddTeam(int arg0, int arg1, int arg2, String arg3, String arg4, String arg5) {

    }
}
