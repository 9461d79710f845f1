/*
 * Scans codes from the camera preview, or from a picked or passed-in image, and ends with
 * RESULT_OK and the decoded text as soon as one decode succeeds. The camera opens once a valid
 * preview surface exists, from onResume or surfaceCreated. Frames are pulled one at a time through
 * a one-shot preview callback, and each is decoded on a fresh thread with the result posted back
 * to the main-thread handler. An autofocus runnable re-posts itself every two seconds while the
 * camera is open. The finished flag, set by returnResult and onDestroy, stops frame requests,
 * focusing and reopening the camera, and makes returnResult act only once.
 */
package com.ixvivik.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

/**
 * 扫一扫：用相机预览帧识别二维码，也可以从相册选一张图片识别。
 * 识别成功返回 RESULT_OK，extra "codedContent" 为识别出的文字(components/qrcode/ScanUtil 读取)。
 * 启动时若带了图片(extra "imagePath" 或 Intent 的 data Uri)，直接识别该图片而不打开相机。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    public static final String DECODED_CONTENT_KEY = "codedContent";
    public static final String EXTRA_IMAGE_PATH = "imagePath";
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final long AUTO_FOCUS_INTERVAL = 2000L;

    private SurfaceView surfaceView;
    private TextView hintTv;
    private Camera camera;
    private int previewWidth, previewHeight;
    /**
     * decoding is set when a frame's worker starts and cleared on the main handler, so at most one
     * frame is decoded at a time.
     */
    private boolean decoding = false;
    private boolean finished = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera cam) {
            // A frame that arrives while busy is dropped, but the next one is still requested;
            // requestFrame does nothing once finished or after the camera is closed, which ends
            // the loop.
            if (finished || decoding || data == null) {
                requestFrame();
                return;
            }
            decoding = true;
            // The preview size is copied now, so the worker decodes with the dimensions that
            // belong to this frame.
            final int w = previewWidth;
            final int h = previewHeight;
            new Thread() {
                @Override
                public void run() {
                    final String text = QRCodeDecoder.decode(data, w, h);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            decoding = false;
                            if (!TextUtils.isEmpty(text)) {
                                returnResult(text);
                            } else {
                                // A frame without a code asks for the next one, so scanning
                                // continues until a result arrives or the camera closes.
                                requestFrame();
                            }
                        }
                    });
                }
            }.start();
        }
    };

    private final Runnable autoFocus = new Runnable() {
        @Override
        public void run() {
            // Each run schedules the next from the focus callback, or straight away when autoFocus
            // throws, so focusing repeats every two seconds until closeCamera removes the pending
            // run.
            if (camera == null || finished) return;
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera c) {
                        handler.postDelayed(autoFocus, AUTO_FOCUS_INTERVAL);
                    }
                });
            } catch (RuntimeException e) {
                handler.postDelayed(autoFocus, AUTO_FOCUS_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        hintTv = (TextView) findViewById(R.id.capture_hint);
        findViewById(R.id.capture_back).setOnClickListener(this);
        findViewById(R.id.capture_album).setOnClickListener(this);

        String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        Uri imageUri = getIntent().getData();
        if (!TextUtils.isEmpty(imagePath) || imageUri != null) {
            decodeImage(imagePath, imageUri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finished) {
            // The holder callback is added on every resume and removed in onPause; when the
            // surface already exists surfaceCreated will not fire again, so the camera is opened
            // here directly.
            surfaceView.getHolder().addCallback(this);
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                openCamera(surfaceView.getHolder());
            }
        }
    }

    @Override
    protected void onPause() {
        surfaceView.getHolder().removeCallback(this);
        closeCamera();
        super.onPause();
    }

    private void openCamera(SurfaceHolder holder) {
        // Returns early when a camera is already held, so the two opening paths cannot open it
        // twice.
        if (camera != null) return;
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                hintTv.setText("无法打开摄像头，可从相册选择二维码图片");
                return;
            }
            // The rotation only affects the on-screen preview; frame bytes keep the preview size
            // read below, which is why the decoder gets that width and height.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            if (size != null) {
                previewWidth = size.width;
                previewHeight = size.height;
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            requestFrame();
            handler.postDelayed(autoFocus, AUTO_FOCUS_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup releases whatever was opened and leaves the album as the
            // way to scan.
            closeCamera();
            hintTv.setText("无法打开摄像头，可从相册选择二维码图片");
        }
    }

    private void requestFrame() {
        if (camera != null && !finished) {
            try {
                // A one-shot callback delivers a single frame, so every frame has to be requested
                // again; a RuntimeException from the camera just skips the request.
                camera.setOneShotPreviewCallback(previewCallback);
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void closeCamera() {
        handler.removeCallbacks(autoFocus);
        if (camera != null) {
            try {
                // The callback is cleared and the preview stopped before release, and errors there
                // are ignored so that release still runs.
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    /** 在后台识别图片，成功则返回结果 */
    private void decodeImage(final String path, final Uri uri) {
        hintTv.setText("正在识别...");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // A non-empty path takes precedence over the Uri.
                if (!TextUtils.isEmpty(path)) {
                    return QRCodeDecoder.decodeFile(path);
                }
                return QRCodeDecoder.decodeUri(getContentResolver(), uri);
            }

            @Override
            protected void onPostExecute(String text) {
                // On failure the scanning hint is restored and a toast is shown, and an open
                // camera keeps scanning.
                if (!TextUtils.isEmpty(text)) {
                    returnResult(text);
                } else {
                    hintTv.setText("将二维码放入框内，即可自动扫描");
                    Toast.makeText(CaptureActivity.this, "未识别到二维码", Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // not queued behind other screens' tasks
    }

    private void returnResult(String text) {
        // Only the first result counts; later preview or image results return here without
        // touching the finished screen.
        if (finished) return;
        finished = true;
        closeCamera();
        Intent data = new Intent();
        data.putExtra(DECODED_CONTENT_KEY, text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.capture_back) {
            finish();
        } else if (id == R.id.capture_album) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                // startActivityForResult throws when no app handles ACTION_GET_CONTENT for images,
                // and that case ends in the toast.
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            } catch (Exception e) {
                Toast.makeText(this, "无法打开相册", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodeImage(null, data.getData());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!finished) openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        // With finished set here, results that arrive after destruction return early from
        // returnResult, and no new frame is requested.
        finished = true;
        closeCamera();
        super.onDestroy();
    }
}
