/*
 * A press-and-hold voice recorder panel that records to an MP3 through AudioRecorder2Mp3Util and
 * then lets the user play the clip back, re-record it, confirm it or cancel it. Pressing the
 * record button starts a new recorder and a one-second Handler tick. Releasing the button stops
 * and converts the recording on a worker thread, then updates the UI on the Handler 500 ms later.
 * The recorder's state() value is shared by recording and MediaPlayer playback, and each tick
 * reads it to decide whether to count recorded seconds, count played seconds, or stop. Confirming
 * passes the path and the seconds to RecordOkCallback, and every hide path notifies
 * OnHideRecordViewListener.
 */
package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;

import java.io.File;
import java.io.IOException;

/**
 * 录音界面
 */
public class RecordView extends RelativeLayout implements View.OnClickListener {


    /**
     * These values are compared with mRecorder.state() and written back with setState, so the
     * recorder object's state also acts as the playback flag for MediaPlayer.
     */
    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;

    private TextView play_or_stop ;
    private RelativeLayout luyin_layout;
    private RelativeLayout root_rl;
    /**
     * Seconds elapsed in the current playback; it resets to 0 at each start and is compared with
     * recordTime to end the playback tick.
     */
    private int bofang_time = 0;
    /**
     * Set by doActionDown so a repeated ACTION_DOWN does not start a second recorder; only
     * initRecordLayout and the recorder's onError clear it.
     */
    private boolean Soundflag = false;
    private TextView ly_tishi;
    private TextView ly_queren;
    private TextView ly_quxiao;
    private ImageView luyinbtn;
    private ImageView bofangluyinbtn;

    private ProgressBar pb;
    /**
     * Timer ticks, the error UI and the UI update after conversion all run on this Handler;
     * calling removeCallbacksAndMessages(null) before a new tick chain keeps only one chain alive.
     */
    private Handler mhHandler = new Handler();
    private TextView record_time;
    /**
     * Whole seconds recorded, one per tick; playback also uses it as the clip length that ends the
     * playback tick.
     */
    private int recordTime;

    private AudioRecorder2Mp3Util mRecorder; //录音

    private MediaPlayer mPlayer = null; //播放

    /**
     * Path of the finished MP3; null means there is nothing to play, confirm or discard, and the
     * confirm and play paths return early on null.
     */
    private String localpath;
    /**
     * Stays false until the first recording starts, so cleanFile(1) is skipped before this view's
     * very first recording.
     */
    private boolean canClean = false;

    /**
     * Limit in seconds, 60 by default; it is also the progress bar maximum.
     */
    private int recordTime_MAX = 60;

    private Activity activity;
    private RecordOkCallback callback;
    private String sFileurl;
    private String fileName;
    /**
     * Makes doActionUp run once per recording even though UP, CANCEL and the max-length tick can
     * all call it; doActionDown clears it.
     */
    private boolean isExecuteDoActionUp = false;

    private OnHideRecordViewListener onHideRecordViewListener;
    private ImageView record_image_img;
    private AnimationDrawable aDrawable;

    public RecordView(Context context) {
        super(context);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnHideRecordViewListener(OnHideRecordViewListener onHideRecordViewListener) {
        this.onHideRecordViewListener = onHideRecordViewListener;
    }

    /**
     * Hiding does not reset the layout; the reset happens the next time setVisibility(VISIBLE) is
     * called.
     */
    private void hideRecordView() {
        setVisibility(View.GONE);
        if (onHideRecordViewListener != null) {
            onHideRecordViewListener.onHide();
        }
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    /**
     * Each time the view is shown, the layout resets and localpath is cleared, so an earlier clip
     * is forgotten; no file call is made here.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            initRecordLayout();
        }
    }

    public void SetRecordTime_MAX(int recordTime_MAX){
        this.recordTime_MAX = recordTime_MAX;
    }

    /**
     * The no-argument recorder gives state() and cleanFile calls an object before any recording
     * exists. Recordings are written under the image loader's disk cache directory.
     */
    private void init(Context context) {
        mRecorder = new AudioRecorder2Mp3Util();
        sFileurl = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/";
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.qihua_record_view, this);
        ly_tishi = (TextView) findViewById(R.id.tv_luyintishi);
        ly_queren = (TextView) findViewById(R.id.luyin_queding);
        ly_quxiao = (TextView) findViewById(R.id.luyin_quxaio);
        luyinbtn = (ImageView) findViewById(R.id.btn_luyin);
        bofangluyinbtn = (ImageView) findViewById(R.id.btn_bofang_luyin);
        pb = (ProgressBar) findViewById(R.id.luyin_ProgressBar);
        record_time = (TextView) findViewById(R.id.record_time);
        play_or_stop = (TextView) findViewById(R.id.play_or_stop);
        root_rl=(RelativeLayout)findViewById(R.id.root_rl);
        luyin_layout=(RelativeLayout)findViewById(R.id.luyin_layout);
        setListener();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRecordOkCallback(RecordOkCallback callback) {
        this.callback = callback;
    }

    public AudioRecorder2Mp3Util getRecorder() {
        if (mRecorder == null) {
            mRecorder = new AudioRecorder2Mp3Util();
        }
        return mRecorder;
    }

    /**
     * Returns the UI to the hold-to-record state and clears Soundflag so a new press is accepted;
     * it does not stop the recorder or the player.
     */
    private void initRecordLayout() {
        localpath = null;
        recordTime = 0;
        record_time.setText("");
        play_or_stop.setText("");
        pb.setProgress(0);
        luyinbtn.setVisibility(View.VISIBLE);
        bofangluyinbtn.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        ly_tishi.setTextColor(Color.BLACK);
        ly_tishi.setText("按住录音");
        ly_tishi.setBackgroundResource(R.color.white);
        Soundflag = false;
    }

    private void setListener() {
        // A release or cancel anywhere on the outer area hides the panel. If a clip exists,
        // playback stops and cleanFile(2) is called, the same as cancel.
        root_rl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    hideRecordView();
                    if (localpath != null) {
                        stopPlayback();
                        mRecorder.cleanFile(2);
                    }
                }
                return true;
            }
        });
        // The inner panel consumes every touch so presses inside it never reach root_rl and close
        // the view.
        luyin_layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ly_queren.setOnClickListener(this);
        ly_quxiao.setOnClickListener(this);
        ly_queren.setOnClickListener(this);
        luyinbtn.setOnClickListener(this);
        bofangluyinbtn.setOnClickListener(this);
        // This touch listener returns true for every event, so recording is driven by press and
        // release rather than by clicks.
        luyinbtn.setOnTouchListener(luyinBtnOnTouchListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bofang_luyin) {
            playRecord();
        } else if (id == R.id.luyin_queding) {
            pressOk();
        } else if (id == R.id.luyin_quxaio) {
            pressCancel();
        }
    }

    //播放
    private void playRecord() {
        // Toggles playback. A second tap stops the player and shows the recorded length again. If
        // startPlayback failed, the state is not PLAYING, so the icon reverts and no tick starts.
        if (localpath == null) return;
        if (mRecorder.state() == PLAYING_STATE) {
            play_or_stop.setText("点击播放");
            stopPlayback();
            mRecorder.setState(IDLE_STATE);
            bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
            record_time.setText(recordTime + "\"");
            return;
        }
        bofangluyinbtn.setBackgroundResource(R.drawable.luyinbuju_bogang);
        startPlayback(localpath);
        if (mRecorder.state() != PLAYING_STATE) {
            bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
            return;
        }
        play_or_stop.setText("点击停止");
        bofang_time = 0;
        record_time.setText(bofang_time + "\"");
        // Cancels any pending tick so the playback counter starts from a single chain.
        mhHandler.removeCallbacksAndMessages(null);
        recordTime(); // 开启定时器
    }


    //确定
    private void pressOk() {
        // Playback is stopped before hiding so the MediaPlayer is released; the clip file is left
        // for the callback's receiver.
        if (localpath == null) return;
        if (mRecorder.state() == PLAYING_STATE) {
            stopPlayback();
        }
        hideRecordView();
        if (callback != null) {
            callback.callback(localpath, recordTime);
        }
    }

    //取消
    private void pressCancel() {
        // The panel hides even when nothing was recorded; playback and file cleanup only happen
        // when a clip exists.
        hideRecordView();
        if (localpath == null) return;
        stopPlayback();
        mRecorder.cleanFile(2);
    }

    //播放录音
    public void playRecordView(ImageView view) {
        // Plays this view's own clip, animating the given ImageView.
        playRecord(view, null);
    }
    //播放录音
    public void playRecord(ImageView v, String localpath1) {
        // An empty or null path falls back to this view's localpath. The animation starts on the
        // first tick, one second later, and playback ends when bofang_time reaches recordTime,
        // which setRecordTime can set for a clip recorded elsewhere.
        record_image_img = v;
        String localpath2 = TextUtils.isEmpty(localpath1) ? localpath : localpath1;
        if (localpath2 == null) return;
        if (mRecorder.state() == PLAYING_STATE) {
            stopPlayback();
            v.setBackgroundResource(R.drawable.bofang1);
            mRecorder.setState(IDLE_STATE);
            if (aDrawable != null && aDrawable.isRunning()){
                aDrawable.stop();
                v.setBackgroundResource(R.drawable.bofang1);
            }
            return;
        }
        v.setImageResource(R.drawable.play_voice_animation);
        aDrawable = (AnimationDrawable)v.getDrawable();
        startPlayback(localpath2);
        mhHandler.removeCallbacksAndMessages(null);
        recordTime(); // 开启定时器
        bofang_time = 0;
    }

    private void createRecorder() {
        try {
            // The file base name is the MD5 name of a timestamped string. The .raw and .mp3 files
            // share it, and java.io.File collapses the doubled separator.
            String name = "qihuaSound"+System.currentTimeMillis();
            this.fileName = new File(sFileurl + "/" + new Md5FileNameGenerator().generate(name)).getAbsolutePath();
            // Every recording replaces mRecorder with a new instance bound to these two files.
            mRecorder = new AudioRecorder2Mp3Util(activity, this.fileName + ".raw", this.fileName + ".mp3");
            mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
                @Override
                public void onStateChanged(int state) {
                }

                @Override
                public void onError(int error) {
                    Soundflag = false;
                    mhHandler.removeCallbacksAndMessages(null);
                    // Posted to the Handler so the toast, the layout reset and the recorder
                    // shutdown run on the Handler's thread whatever thread reports the error.
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RecordView.this.getContext(), "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", Toast.LENGTH_SHORT).show();
                            initRecordLayout();
                            if (mRecorder != null) {
                                mRecorder.stopRecordingAndConvertFile();
                                mRecorder.cleanFile(1);
                                mRecorder.close();
                            }
                        }
                    });
                }
            });
            if (canClean) {
                mRecorder.cleanFile(1);
            }
            // Pending ticks are dropped before recording, then the counter restarts at 0 and the
            // first tick fires after one second.
            mhHandler.removeCallbacksAndMessages(null);
            mRecorder.startRecording();
            recordTime = 0;
            recordTime(); // 开启定时器
            canClean = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void recordTime() {
        // Schedules one tick; the tick counts recording or playback by state, and in IDLE it does
        // nothing, which ends the chain.
        mhHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mRecorder.state() == RECORDING_STATE) manageRecordTime();
                else if (mRecorder.state() == PLAYING_STATE) managePlayTime();
            }
        }, 1000);
    }


    private void manageRecordTime() {
        // With the 60-second limit, ticks 1 to 60 count up and tick 60 shows the limit toast. Tick
        // 61 finds 60 >= 60 and calls doActionUp, so the recording runs about 61 seconds.
        if (recordTime >= recordTime_MAX) {
            doActionUp();
            return;
        }
        recordTime++;
        record_time.setText(recordTime + "\"");
        pb.setMax(recordTime_MAX);
        pb.setProgress(recordTime);
        if (recordTime == recordTime_MAX) {
            Toast.makeText(activity, "已达最大录制时长", Toast.LENGTH_SHORT).show();
        }
        // Stops rescheduling once the recorder reports IDLE, for example after an error or a stop.
        if (mRecorder.state() == IDLE_STATE) return;
        recordTime();
    }

    private void managePlayTime() {
        // The first playback tick starts the looping animation; a later start call while it is
        // running has no effect.
        if (aDrawable != null && mRecorder.state() == PLAYING_STATE){
            MLog.i("aaa","-====开始动画====");
            aDrawable.setOneShot(false);
            aDrawable.start();
        }else{
            resetPlayView();
        }
        play_or_stop.setText("点击停止");
        bofang_time++;
        record_time.setText(bofang_time + "\"");
        // With recordTime 5, ticks 1 to 5 count up and tick 5 sets IDLE and restores the UI. Audio
        // still playing after that is released by the completion listener.
        if (bofang_time == recordTime) {
            mRecorder.setState(IDLE_STATE);
        }
        if (mRecorder.state() == IDLE_STATE) {
            play_or_stop.setText("点击播放");
            bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
            resetPlayView();
            pb.setMax(recordTime_MAX);
            pb.setProgress(recordTime);
            record_time.setText(recordTime + "\"");
            return;
        }
        recordTime();
    }

    private void resetPlayView(){
        // Only affects the ImageView passed to playRecord(ImageView, String); it clears the
        // animation image and restores the static icon.
        if (aDrawable != null && record_image_img != null) {
            if (aDrawable.isRunning()){
                MLog.i("aaa","-====暂停动画====");
                aDrawable.stop();
            }
            record_image_img.setImageResource(0);
            record_image_img.setBackgroundResource(R.drawable.bofang1);
        }
    }



    private void doActionDown() {
        // Ignored while a recording is active or a finished clip is held, because Soundflag stays
        // true until a reset.
        if (Soundflag) return;
        isExecuteDoActionUp = false;
        luyinbtn.setBackgroundResource(R.drawable.luyinzhong);
        pb.setVisibility(View.VISIBLE);
        createRecorder(); // 开始录音
        Soundflag = true;
    }

    private void doActionUp() {
        // Runs once per press. Stopping and converting happen on a new thread, and the UI result
        // is posted back 500 ms later.
        if (isExecuteDoActionUp) return;
        isExecuteDoActionUp = true;

        if (Soundflag) {
            if (mRecorder != null) {
                // Whole ticks are counted, so a 1.5 s press gives recordTime 1: the clip is kept,
                // but the converting prompt appears only above 1.
                if(recordTime > 1){
                    ly_tishi.setText("转码中...");
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mRecorder != null) {
                        mRecorder.stopRecordingAndConvertFile();
                        mRecorder.cleanFile(1);
                        mRecorder.close();
                        mhHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Under one full tick the clip is rejected and the layout resets;
                                // the toast is skipped when FastClickUtil.isFastClick(1000)
                                // returns true.
                                if (recordTime < 1) {
                                    if (!FastClickUtil.isFastClick(1000)) {
                                        Toast.makeText(RecordView.this.getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                                    }
                                    initRecordLayout();
                                    return;
                                }

                                localpath = fileName + ".mp3";
                                if (localpath != null && recordTime >= 1) {
                                    luyinbtn.setVisibility(View.GONE);
                                    bofangluyinbtn.setVisibility(View.VISIBLE);
                                    play_or_stop.setText("点击播放");
                                    bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
                                    ly_tishi.setText("重录");
                                    ly_tishi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                                }
                                // This listener stays attached after a reset, so later taps on the
                                // prompt also run resetRecordView.
                                ly_tishi.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resetRecordView();
                                    }
                                });
                            }
                        }, 500);
                    }
                }
            }).start();
        } else {
            // No recording was started, so the recorder is shut down directly on this thread.
            CancleRecord();
        }


    }

    /**
     * Discards the current clip if there is one, stops playback and resets the layout, which
     * clears Soundflag so recording can start again.
     */
    public void resetRecordView(){
        if (!TextUtils.isEmpty(localpath)) {
            mRecorder.cleanFile(2);
        }
        stopPlayback();
        initRecordLayout();
    }

    private void EndRecord() {
        Log.i("aaa", "结束录音+EndRecord" + mRecorder.toString());
        if (mRecorder != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mRecorder.stopRecordingAndConvertFile();
                    mRecorder.cleanFile(1);
                    mRecorder.close();
                }
            }).start();
        }
        if (recordTime < 1) {
            if (!FastClickUtil.isFastClick(1000)) {
                Toast.makeText(this.getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            initRecordLayout();
            return;
        }
        localpath = fileName + ".mp3";
    }

    private void CancleRecord() {
        Log.i("aaa", "创建录音+CancleRecord" + mRecorder.toString());
        if (mRecorder != null) {
            mRecorder.stopRecordingAndConvertFile();
            mRecorder.cleanFile(1);
            mRecorder.close();
        }
    }

    public void stopPlayback() {
        // Acts only in PLAYING state: it resets the external play icon, releases the player and
        // returns the state to IDLE.
        if (mRecorder.state() == PLAYING_STATE) {
            resetPlayView();
            if (mPlayer == null) return;
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mRecorder.setState(IDLE_STATE);
        }
    }

    private void startPlayback(String name) {
        // Each call creates a new player. State becomes PLAYING only after prepare and start
        // succeed, and playRecord checks for that.
        mPlayer = new MediaPlayer();

        try {
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The last tick may have set IDLE_STATE while the rest of the audio played, and
                    // another playback may have started since.
                    if (mp == mPlayer && mRecorder.state() == PLAYING_STATE) {
                        stopPlayback();
                    } else {
                        mp.release();
                    }
                }
            });
            mPlayer.setDataSource(name);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            mPlayer.release();
            mPlayer = null;
            return;
        } catch (IOException e) {
            mPlayer.release();
            mPlayer = null;
            return;
        }
        mRecorder.setState(PLAYING_STATE);
    }


    private View.OnTouchListener luyinBtnOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // DOWN starts a recording and UP or CANCEL finishes it; returning true keeps this
            // button receiving the rest of the gesture.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    doActionDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    doActionUp();
                    break;
            }
            return true;
        }
    };

    public interface RecordOkCallback {
        /**
         * Receives the MP3 path and the whole seconds recorded when the user confirms.
         */
        void callback(String path, int time);
    }

    public interface OnHideRecordViewListener {
        /**
         * Called after the view is set GONE by confirm, by cancel or by a touch on the outer area.
         */
        void onHide();
    }

}
