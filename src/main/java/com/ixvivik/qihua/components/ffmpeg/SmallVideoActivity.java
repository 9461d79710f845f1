/*
 * Records a short .mp4 with the legacy Camera and MediaRecorder APIs, previewing on a SurfaceView.
 * The camera opens when the surface is created, or on demand when recording starts. It is unlocked
 * and handed to MediaRecorder while recording and locked again when the recorder is released. The
 * tick runnable on mHandler refreshes the seconds label every 200 ms and stops recording at
 * MAX_DURATION_MS. stopRecord discards a file whose stop failed or that is shorter than
 * MIN_DURATION_MS, otherwise it shows send and retake. Back deletes the file, while send returns
 * it.
 */
package com.ixvivik.qihua.components.ffmpeg;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.utils.Constent;

import java.io.File;

/**
 * 录制小视频：点"录制"开始，再点或到 MAX_DURATION_MS 停止；"发送"返回 RESULT_OK，
 * data 为视频文件的 Uri，extra "path" 为文件路径；"重录"删除后重新录制。
 */
public class SmallVideoActivity extends CoreBaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /** 最长录制时间 */
    public static final int MAX_DURATION_MS = 10 * 1000;
    /** 短于此时长的视频不保留 */
    private static final int MIN_DURATION_MS = 1000;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView recordBtn, timeTv, sendBtn, retakeBtn;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private boolean recording = false;
    private long startTime;
    private File videoFile;

    /**
     * Example: at 3450 ms elapsed the label shows 3", and at 10000 ms it calls stopRecord instead
     * of rescheduling. Once recording is false it stops posting itself.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            long used = SystemClock.elapsedRealtime() - startTime;
            timeTv.setText((used / 1000) + "\"");
            if (used >= MAX_DURATION_MS) {
                stopRecord();
            } else {
                mHandler.postDelayed(this, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_video_activity);
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        recordBtn = (TextView) findViewById(R.id.video_record);
        timeTv = (TextView) findViewById(R.id.video_time);
        sendBtn = (TextView) findViewById(R.id.video_send);
        retakeBtn = (TextView) findViewById(R.id.video_retake);
        findViewById(R.id.video_back).setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        retakeBtn.setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        showRecordState();
    }

    private void showRecordState() {
        recordBtn.setVisibility(View.VISIBLE);
        recordBtn.setText(recording ? "停止" : "录制");
        sendBtn.setVisibility(View.GONE);
        retakeBtn.setVisibility(View.GONE);
    }

    private void showDoneState() {
        recordBtn.setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);
        retakeBtn.setVisibility(View.VISIBLE);
    }

    private boolean openCamera() {
        // Idempotent: an open camera is reused.
        if (camera != null) return true;
        try {
            camera = Camera.open();
            if (camera == null) return false;
            // 90 degrees gives an upright portrait preview; the recorder uses the same value as
            // its orientation hint.
            camera.setDisplayOrientation(90);
            // The preview is attached only when the surface already exists.
            if (surfaceHolder != null && surfaceHolder.getSurface() != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the camera is released and nulled, so the next call tries again from
            // scratch.
            releaseCamera();
            return false;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private void startRecord() {
        if (!openCamera()) {
            showToast("摄像头启动失败，请检查摄像头权限");
            return;
        }
        File dir = new File(Constent.BasePath + "video/");
        // If the shared video directory cannot be created, the file goes to the app's external
        // files directory, or to internal storage when that is unavailable.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
        }
        // Named by the current time in milliseconds.
        videoFile = new File(dir, System.currentTimeMillis() + ".mp4");
        try {
            // The camera must be unlocked before setCamera so that MediaRecorder can drive it. The
            // setters that follow must run in order: sources, then profile or format/encoders,
            // then output file, then prepare and start.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                // setProfile sets output format, encoders and video size in one call; otherwise
                // MPEG-4 with H.264/AAC at 640x480 is set by hand.
                mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setVideoSize(640, 480);
            }
            mediaRecorder.setOrientationHint(90);
            // Half a second above the limit, so the tick's stop at 10 s normally ends the
            // recording before the recorder's own cap.
            mediaRecorder.setMaxDuration(MAX_DURATION_MS + 500);
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            if (surfaceHolder != null && surfaceHolder.getSurface() != null) {
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            }
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            // The timer starts only after start() succeeds, so elapsed time excludes setup.
            startTime = SystemClock.elapsedRealtime();
            timeTv.setText("0\"");
            mHandler.post(tick);
            showRecordState();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            showToast("录制失败");
        }
    }

    private void stopRecord() {
        // Guard for the several callers (button, tick, back, onPause, surfaceDestroyed), so the
        // recorder is stopped once.
        if (!recording) return;
        recording = false;
        mHandler.removeCallbacks(tick);
        // Taken before stop(). For example, a 600 ms clip is discarded even if stop succeeds.
        long used = SystemClock.elapsedRealtime() - startTime;
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制太短时 stop 会抛出异常，文件不可用
            ok = false;
        }
        releaseRecorder();
        if (!ok || used < MIN_DURATION_MS || videoFile == null || !videoFile.exists()) {
            deleteVideo();
            showToast("录制时间太短");
            showRecordState();
            return;
        }
        showDoneState();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset then release frees the recorder. Locking the camera afterwards takes it back
            // for preview, and a failed lock is ignored.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (Exception ignored) {
            }
        }
    }

    private void deleteVideo() {
        if (videoFile != null && videoFile.exists()) {
            videoFile.delete();
        }
        // Nulled so that send and a later delete see no file.
        videoFile = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_back) {
            // An active recording is stopped before the file is deleted and the activity closes
            // cancelled.
            if (recording) stopRecord();
            deleteVideo();
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.video_record) {
            if (recording) {
                stopRecord();
            } else {
                startRecord();
            }
        } else if (id == R.id.video_retake) {
            // Retake keeps the camera open and only discards the file and clears the timer label.
            deleteVideo();
            timeTv.setText("");
            showRecordState();
        } else if (id == R.id.video_send) {
            // With no file on disk, send just returns to the record controls.
            if (videoFile == null || !videoFile.exists()) {
                showRecordState();
                return;
            }
            Intent data = new Intent();
            data.setData(Uri.fromFile(videoFile));
            data.putExtra("path", videoFile.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Opens the camera and preview as soon as there is a surface to draw on.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recording is finalized before the camera is released, because the recorder is using
        // it.
        if (recording) stopRecord();
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause only stops recording; the camera is released in surfaceDestroyed or onDestroy.
        if (recording) stopRecord();
    }

    @Override
    protected void onDestroy() {
        // All three cleanups check for null, so they are harmless after earlier stops or releases.
        mHandler.removeCallbacks(tick);
        releaseRecorder();
        releaseCamera();
        super.onDestroy();
    }
}
