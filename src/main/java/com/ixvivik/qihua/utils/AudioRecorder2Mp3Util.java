/*
 * Holds at most one MediaRecorder and one MediaPlayer behind a single state field, so recording
 * and playback exclude each other. Starting a recording stops playback, and playback is refused
 * while recording. Most changes to recorder, player, playingPath and state happen under the
 * object's lock. State callbacks are always sent after that lock is released, and are posted to
 * the main thread when needed. Recording needs the three-argument constructor, because with null
 * paths startRecording only reports ERROR_RECORD.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 语音录制与播放。
 * <p>
 * 录音：用 3 个参数的构造函数给出中间文件和成品文件的路径。startRecording 用 MediaRecorder 把话筒声音
 * （AAC 编码，MPEG-4 封装）录进中间文件；stopRecordingAndConvertFile 停止录音并把中间文件转存为成品文件；
 * cleanFile(1) 删除中间文件，cleanFile(2) 连成品一起删除。
 * <p>
 * 播放：startPlayback 用 MediaPlayer 从头播放一个文件，stopPlayback 停止；startPlayback2 对同一个文件
 * 在播放和暂停之间切换。
 * <p>
 * 状态：0 空闲，1 录音中，2 播放中，3 暂停。状态变化和出错通过 OnStateChangedListener 在主线程回调：
 * 开始录音报 1，开始或恢复播放报 2，暂停报 3，播放停止或播完报 0；录音结束（停止或关闭）只改状态，不回调。
 */
public class AudioRecorder2Mp3Util {

    private static final int IDLE_STATE = 0;
    private static final int RECORDING_STATE = 1;
    private static final int PLAYING_STATE = 2;
    private static final int PAUSE_STATE = 3;

    /** onError 的错误码：录音无法开始或中途出错（多为没有录音权限） */
    private static final int ERROR_RECORD = 1;
    /** onError 的错误码：文件无法播放 */
    private static final int ERROR_PLAYBACK = 2;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    private final Context context;
    private final String rawPath;
    private final String mp3Path;

    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * File of the current player. startPlayback2 compares against it to decide between toggling
     * and restarting, and it is cleared together with the player.
     */
    private String playingPath;
    /**
     * Volatile so state() and getSwing can read it without the lock. Every write except setState
     * happens under the lock.
     */
    private volatile int state = IDLE_STATE;
    private OnStateChangedListener listener;
    /**
     * Bound to the main looper, so listener calls made on other threads, such as MediaRecorder
     * error callbacks, reach the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 只用于播放。
     */
    public AudioRecorder2Mp3Util() {
        // With null paths, startRecording reports ERROR_RECORD and cleanFile finds nothing to
        // delete.
        this(null, null, null);
    }

    /**
     * @param context 调用方界面
     * @param rawPath 录音中间文件
     * @param mp3Path 录音成品文件
     */
    public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
        this.context = context;
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public int state() {
        return state;
    }

    /**
     * 直接设置状态，不回调。供自己管理播放器的调用方记录播放状态。
     */
    public void setState(int state) {
        // No player is touched, so the value only changes how other methods branch. For example,
        // setting 2 makes the next startRecording call stopPlayback, which reports 0 before
        // recording begins.
        this.state = state;
    }

    // ============================== 录音 ==============================

    /**
     * 开始录音。正在播放时先停止播放；已在录音时什么也不做。无法开始（没有中间文件路径、没有录音权限、
     * 话筒被占用）时状态保持空闲并回调 onError。
     */
    @SuppressWarnings("deprecation")
    public void startRecording() {
        // Playback is stopped before this method's locked block, so its state-0 callback is sent
        // before recording's state 1.
        if (state == PLAYING_STATE || state == PAUSE_STATE) {
            stopPlayback();
        }
        synchronized (this) {
            if (state == RECORDING_STATE) {
                return;
            }
            if (TextUtils.isEmpty(rawPath)) {
                notifyError(ERROR_RECORD);
                return;
            }
            File raw = new File(rawPath);
            File parent = raw.getParentFile();
            // The folder is created if missing, and an old file is removed so the recording starts
            // a new file.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (raw.exists()) {
                raw.delete();
            }
            // On API level S and later the Context constructor is used when a context was given;
            // otherwise the deprecated no-argument one is used.
            MediaRecorder r = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context != null
                    ? new MediaRecorder(context) : new MediaRecorder();
            try {
                // MediaRecorder needs this order: source, output format, encoder and its settings,
                // then the output file, all before prepare. The settings give mono 16000 Hz AAC at
                // 32000 bit/s.
                r.setAudioSource(MediaRecorder.AudioSource.MIC);
                r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                r.setAudioChannels(1);
                r.setAudioSamplingRate(16000);
                r.setAudioEncodingBitRate(32000);
                r.setOutputFile(rawPath);
                r.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        synchronized (AudioRecorder2Mp3Util.this) {
                            // Acts only if this recorder is still the current one, so an error
                            // from a recorder already released does not reset a newer session. The
                            // error is reported either way.
                            if (recorder == mr) {
                                releaseRecorder(false);
                                state = IDLE_STATE;
                            }
                        }
                        notifyError(ERROR_RECORD);
                    }
                });
                r.prepare();
                r.start();
            } catch (Exception e) {
                // IOException、IllegalStateException，或没有录音权限时的 RuntimeException
                e.printStackTrace();
                // The failed recorder was never stored in the field, so it is released here;
                // releaseRecorder would not see it.
                r.release();
                state = IDLE_STATE;
                notifyError(ERROR_RECORD);
                return;
            }
            // Stored only after start succeeded, so a non-null recorder means a recording is under
            // way.
            recorder = r;
            state = RECORDING_STATE;
        }
        notifyState(RECORDING_STATE);
    }

    /**
     * 停止录音并把中间文件转存为成品文件，可在后台线程调用。没有在录音、录得太短（没有任何数据）
     * 或转存失败时返回 false。之后状态为空闲。
     */
    public synchronized boolean stopRecordingAndConvertFile() {
        // Checks recorder rather than state, so it still works after setState changed the state.
        if (recorder == null) {
            return false;
        }
        // False here means stop threw, and releaseRecorder has already deleted the raw file.
        boolean recorded = releaseRecorder(true);
        state = IDLE_STATE;
        if (!recorded || TextUtils.isEmpty(rawPath) || TextUtils.isEmpty(mp3Path)) {
            return false;
        }
        File raw = new File(rawPath);
        // A missing or zero-length raw file counts as no recording.
        if (!raw.isFile() || raw.length() == 0) {
            return false;
        }
        File mp3 = new File(mp3Path);
        // An existing target is removed first, because File.renameTo can fail when the target
        // exists on some file systems.
        if (mp3.exists()) {
            mp3.delete();
        }
        // After a successful rename the raw file is gone, so cleanFile(1) has nothing left to
        // delete.
        if (raw.renameTo(mp3)) {
            return true;
        }
        // 改名不成（如跨分区）就复制，中间文件留给 cleanFile(1) 删除
        try {
            FileHelper.copyFile(rawPath, mp3Path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // After a copy, success is judged from the resulting file, not from the copy call.
        return mp3.isFile() && mp3.length() > 0;
    }

    /**
     * 录音音量，约 0（无声）到 90（最响），为上次调用以来的峰值的分贝数。不在录音时为 0。
     */
    public double getSwing() {
        // The field is read once into a local, so a concurrent release that sets it to null cannot
        // slip in between the check and the call.
        MediaRecorder r = recorder;
        if (r == null || state != RECORDING_STATE) {
            return 0;
        }
        int amplitude;
        try {
            amplitude = r.getMaxAmplitude();
        } catch (Exception e) {
            // 录音刚在别的线程上停止
            return 0;
        }
        // 0 would give negative infinity, so 0 and 1 both return 0. For example, 100 gives 40, and
        // the 16-bit maximum 32767 gives about 90.3.
        if (amplitude <= 1) {
            return 0;
        }
        return 20 * Math.log10(amplitude);
    }

    /**
     * 删除录音文件：1 删除中间文件，2 删除中间文件和成品文件。
     */
    public void cleanFile(int type) {
        // Values other than 1 and 2 delete nothing.
        if (type == 1 || type == 2) {
            deleteFile(rawPath);
        }
        if (type == 2) {
            deleteFile(mp3Path);
        }
    }

    private static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    /**
     * 停止并释放录音器。stop 为 true 时先停止录音；返回录音是否正常结束（录得太短时 stop 会失败）。
     */
    private boolean releaseRecorder(boolean stop) {
        // Called only while the lock is held. Clearing the field first means a recorder error
        // arriving during this release no longer matches recorder, so the recorder is not released
        // twice.
        MediaRecorder r = recorder;
        recorder = null;
        if (r == null) {
            return false;
        }
        boolean ok = false;
        if (stop) {
            try {
                r.stop();
                ok = true;
            } catch (Exception e) {
                // 刚开始就停止时没有数据，MediaRecorder 抛出 RuntimeException
                deleteFile(rawPath);
            }
        }
        try {
            // reset and release run even when stop failed, with errors only logged, so the native
            // recorder is still freed.
            r.reset();
            r.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    // ============================== 播放 ==============================

    /**
     * 从头播放文件。正在录音时不播放；正在播放别的内容时先停止（回调 0）。文件无法播放时回调 onError，
     * 状态保持空闲；开始播放后回调 2，播完回调 0。
     */
    public void startPlayback(String path) {
        // Returns silently while recording, with no callback.
        if (state == RECORDING_STATE) {
            return;
        }
        // Any previous player is stopped first, which reports 0 if one was playing or paused.
        stopPlayback();
        if (TextUtils.isEmpty(path)) {
            notifyError(ERROR_PLAYBACK);
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        try {
            // Listeners are attached before prepare, so completion and errors reach finishPlayback
            // together with the player that raised them.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    finishPlayback(m, false);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    finishPlayback(m, true);
                    return true;
                }
            });
            // prepare is synchronous, so the calling thread waits until the file is opened and
            // ready.
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            notifyError(ERROR_PLAYBACK);
            return;
        }
        // Player, path and state are published together under the lock, so startPlayback2 and
        // finishPlayback see a consistent set.
        synchronized (this) {
            player = mp;
            playingPath = path;
            state = PLAYING_STATE;
        }
        notifyState(PLAYING_STATE);
    }

    /**
     * 播放和暂停之间切换：正在播放这个文件时暂停（回调 3），暂停中则从原处继续（回调 2），
     * 否则从头播放它。
     */
    public void startPlayback2(String path) {
        // -1 means no toggle happened, and the file is then played from the start outside the
        // lock. Tapping one path three times plays, pauses, then resumes. If pause or start
        // throws, the file restarts from the beginning.
        int newState = -1;
        synchronized (this) {
            if (player != null && path != null && path.equals(playingPath)) {
                try {
                    if (state == PLAYING_STATE) {
                        player.pause();
                        state = PAUSE_STATE;
                        newState = PAUSE_STATE;
                    } else if (state == PAUSE_STATE) {
                        player.start();
                        state = PLAYING_STATE;
                        newState = PLAYING_STATE;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        if (newState >= 0) {
            notifyState(newState);
        } else {
            startPlayback(path);
        }
    }

    /**
     * 停止播放（含暂停中），状态回到空闲并回调 0。没有在播放时什么也不做，不回调。
     */
    public void stopPlayback() {
        synchronized (this) {
            if (state != PLAYING_STATE && state != PAUSE_STATE) {
                return;
            }
            releasePlayer();
            state = IDLE_STATE;
        }
        notifyState(IDLE_STATE);
    }

    /**
     * Receives the player that fired. A player that is no longer current is only released, with no
     * callback. For an error, onError is sent before state 0.
     */
    private void finishPlayback(MediaPlayer mp, boolean error) {
        synchronized (this) {
            if (player != mp) {
                // 已被新的播放替换
                mp.release();
                return;
            }
            releasePlayer();
            state = IDLE_STATE;
        }
        if (error) {
            notifyError(ERROR_PLAYBACK);
        }
        notifyState(IDLE_STATE);
    }

    /**
     * Fields are cleared before stopping, so no player is recorded even if stop throws, and
     * release runs either way.
     */
    private void releasePlayer() {
        MediaPlayer mp = player;
        player = null;
        playingPath = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // 未开始或已结束
            }
            mp.release();
        }
    }

    /**
     * 释放录音器和播放器：正在录音时停止录音但不转存，正在播放时停止播放。状态回到空闲，不回调。
     * 之后仍可再次录音或播放。
     */
    public synchronized void close() {
        // A recording stopped here is not converted, and later stopRecordingAndConvertFile calls
        // return false. The raw file stays until cleanFile, except when stop failed and
        // releaseRecorder deleted it.
        releaseRecorder(true);
        releasePlayer();
        state = IDLE_STATE;
    }

    // ============================== 回调 ==============================

    private void notifyState(final int s) {
        // The listener is read once. A call already posted goes to the listener that was set when
        // it was queued, even if setOnStateChangedListener is called in between.
        final OnStateChangedListener l = listener;
        if (l == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onStateChanged(s);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onStateChanged(s);
                }
            });
        }
    }

    private void notifyError(final int error) {
        // Same dispatch as notifyState. From startRecording on the main thread it runs while the
        // lock is held, and a listener that calls back into this object re-enters the lock on the
        // same thread.
        final OnStateChangedListener l = listener;
        if (l == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onError(error);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onError(error);
                }
            });
        }
    }
}
