/*
 * Plays one audio clip into a play icon, a progress bar and a seconds label. webSound toggles
 * playback: a call while the recorder reports state 2 stops it. Otherwise it resolves a local path
 * and plays it, or asks jni to download it and starts playback once getMessageFileProgress reports
 * that file at 1000. After the recorder reports state 2, a main-thread handler ticks every 100 ms,
 * advancing sec and refreshing the views while the state stays 2. reset cancels any download,
 * pending ticks and playback. setView must run before webSound, because both webSound and reset
 * touch the views, and setView also registers this object as the chat listener.
 */
package com.ixvivik.qihua.notification.screenpopup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.chatListener.ChatMessageListener;
import com.ixvivik.qihua.soft.remind.RemindManager;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;

import java.io.File;

public class PlayAudioUtil implements AudioRecorder2Mp3Util.OnStateChangedListener, ChatMessageListener {
    private Context context;
    private ImageView audioImage;
    private ProgressBar audioProgress;
    private TextView audioDuration;
    /**
     * Duration in seconds, compared against sec, which counts milliseconds in 100 ms steps.
     */
    private int duration;
    private int downLoadId;
    private int progress = 0;
    private String path = "";
    private int sec = 0;

    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    private AudioRecorder2Mp3Util mRecorder;

    public PlayAudioUtil(Context context) {
        this.context = context;
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        mRecorder = new AudioRecorder2Mp3Util();
        mRecorder.setOnStateChangedListener(this);

        // Creates the download directory so GetMsgFile has a folder to write into.
        File imageDir = new File(Constent.AUDIO_PATH);
        if (!imageDir.exists()
                || imageDir.isFile()) {
            imageDir.mkdirs();
        }
    }

    public void setView(ImageView audioImage, ProgressBar audioProgress, TextView audioDuration) {
        this.audioImage = audioImage;
        this.audioProgress = audioProgress;
        this.audioDuration = audioDuration;
        mQihuaJni.chatMessageListener = this;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void webSound(String url, int type) {
        // Type 8 falls back to the default audio when no url is given
        if (type == 8 && TextUtils.isEmpty(url)) {
            url = RemindManager.getDefaultAudioPath();
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // State 2 means playing: a second tap stops playback
        if (mRecorder.state() == 2) {
            reset();
            return;
        }
        // Resetting before each start cancels any earlier download or playback, so only one clip
        // is active at a time.
        reset();
        audioImage.setImageResource(R.drawable.collect_audio_pause);
        // The default audio file is played in place; any other url maps to a file in AUDIO_PATH
        // named from the url, so an earlier download is reused.
        if (!RemindManager.getDefaultAudioPath().equals(url)) {
            path = Constent.AUDIO_PATH + FileUtils.UrlFileName(url);
        } else {
            path = url;
        }
        File file = new File(path);
        if (file.exists()) {
            mRecorder.startPlayback(path);
        } else {
            // The returned id lets getMessageFileProgress match this download and lets reset
            // cancel it.
            downLoadId = mQihuaJni.GetMsgFile(url, path, 1);
        }
    }

    /**
     * Percent of elapsed time, capped at 100: with duration 10 and sec 2500, the result is
     * 2500*100/10000 = 25.
     */
    private void setProgress() {
        int remaining = duration - sec / 1000;
        int percent = (sec * 100) / (duration * 1000);
        progress = percent > 100 ? 100 : percent;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A tick reschedules itself only while the state is still 2, so the loop ends on its
            // own once playback stops.
            if (mRecorder.state() == 2) {
                sec += 100;
                setProgress();
                mHandler.sendEmptyMessageDelayed(2, 100);
                audioImage.setImageResource(R.drawable.collect_audio_pause);
                audioProgress.setProgress(progress);
                // Shows elapsed whole seconds derived from the percent: duration 10 and progress
                // 25 give 10*25/100 = 2.
                audioDuration.setText(duration * progress / 100 + "秒");
            }
        }
    };

    private void reset() {
        progress = 0;
        sec = 0;
        mQihuaJni.CancelFile(downLoadId);
        downLoadId = 0;
        // Removing every queued message and runnable also drops a pending delayed startPlayback
        // from a finished download.
        mHandler.removeCallbacksAndMessages(null);
        mRecorder.stopPlayback();
        audioImage.setImageResource(R.drawable.collect_audio_play);
        audioProgress.setProgress(progress);
    }

    @Override
    public void addMessage(int msgid) {

    }

    @Override
    public void getMessageFileProgress(int fileid, int progress) {
        // Progress 1000 marks a finished download
        if (progress == 1000 && fileid == downLoadId) {
            // Playback of the downloaded file starts 500 ms later on the main handler, and
            // downLoadId is cleared so a repeated report for the same id does not restart it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecorder.startPlayback(path);
                }
            }, 500);
            downLoadId = 0;
        }
    }

    @Override
    public void sendMessageFileProgress(int msgid, int filestatus) {

    }

    @Override
    public void onStateChanged(int state) {
        // State 2 starts the tick loop, and state 0 returns the views to the idle play state.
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
        // Any recorder error also returns the views to the idle state.
        reset();
    }

    @Override
    public void sendMessageStateListener(int Id, int msgstate) {

    }

    @Override
    public void sendAddTeam(int teamID, int result, int type, String attribute, String admin, String note_header) {

    }
}
