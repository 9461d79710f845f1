/*
 * Manages the voice-recording attachment of a form: a new recording, a local audio file, or a
 * server recording that is played from the image loader's disk cache. manageAudioAttachment must
 * run before setValue and setExtData, because it binds the views and creates the RecordView that
 * the other methods use. A recording's path and length in seconds are kept in recordPath and
 * recordTime. The record callback, setValue and the cache lookups all update these two fields and
 * then call setAudioView to show the recording row. For server audio, the download goes through
 * ImageLoader, and playback then uses the file that ImageLoader cached on disk.
 */
package com.ixvivik.qihua.soft.customApply.components.attachment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.view.RecordView;

import java.io.File;

/**
 * 音频附加部分。
 */

public class AttachmentAudioManager {

    /**
     * Host activity. It is used to build the popup and the RecordView, to create MediaPlayers and
     * to show toasts.
     */
    private Activity context;
    private RecordView recordView;
    /**
     * Length of the current recording in whole seconds. It is 0 until a recording or file is
     * loaded, and cleanFile sets it back to 0.
     */
    private int recordTime = 0;
    private boolean editable;
    /**
     * Set by setValue. When true, the value names a server attachment rather than a local file.
     */
    private boolean isNet;
    private TextView timeTv;
    /**
     * Local path of the recording to play. This is either the recorder's output, a local file from
     * setValue, or the disk-cache file of a downloaded recording.
     */
    private String recordPath;

    private RecordViewPopup recordViewPopup;
    private ImageView addVoice;//语音
    private RelativeLayout recordViewParent;//录音view
    private LinearLayout playBox;
    private ImageView playImage;//播放图标
    private ImageView closeImage;//关闭按钮
    private TextView contentTv;
    private DisplayImageOptions holdOptions;

    public AttachmentAudioManager(Activity context, boolean editable) {
        this.context = context;
        this.editable = editable;
        recordViewPopup = new RecordViewPopup(context);

        // Disc caching is what lets playRecord and initRecordFromCache find a downloaded recording
        // through DiskCacheUtils.findInCache; without it the lookup returns null and only the
        // failure toast shows.
        holdOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 音频录制功能
     */
    public void manageAudioAttachment(View view) {
        initView(view);

        // The recorder is capped at 60 seconds, and setAudioView clamps the shown length to the
        // same limit.
        recordView = new RecordView(context);
        recordView.setActivity(context);
        recordView.SetRecordTime_MAX(60);
        // When a recording finishes, its path and length replace the stored ones, and the
        // recording row is shown.
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
            @Override
            public void callback(String recordPath, int recordtime) {

                recordTime = recordtime;
                AttachmentAudioManager.this.recordPath = "" + recordPath;
                setAudioView();
            }
        });
        addVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                recordView.setVisibility(View.VISIBLE);
                recordViewPopup.show(mView, recordView);
            }
        });

        // In local mode, a tap plays recordPath directly. setValue replaces this listener for
        // server recordings.
        playBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recordView.playRecord(playImage, recordPath);
            }
        });
    }

    /**
     * Shows the recording row with its length. A length above 60 is cut to 60, so a reported 75
     * seconds shows as 60. The close button hides the row and deletes the recording through
     * cleanFile.
     */
    private void setAudioView() {
        recordViewParent.setVisibility(View.VISIBLE);
        contentTv.setText("录音");
        if (recordTime > 60) {
            recordTime = 60;
        }
        timeTv.setText("总时长" + recordTime + "秒");
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordViewParent.setVisibility(View.GONE);
                cleanFile();
            }
        });
    }

    private void initView(View view) {
        addVoice = (ImageView) view.findViewById(R.id.attachment_add_voice);
        recordViewParent = (RelativeLayout) view.findViewById(R.id.record_ll);
        playBox = (LinearLayout) view.findViewById(R.id.record_image);
        playImage = (ImageView) view.findViewById(R.id.record_image_img);
        closeImage = (ImageView) view.findViewById(R.id.imageView_close);
        contentTv = (TextView) view.findViewById(R.id.tv_content);
        timeTv = (TextView) view.findViewById(R.id.tv_time);

    }

    /**
     * Does nothing when no path is set. Otherwise it deletes the file if it exists and clears the
     * path and length, so getRecordPath returns null and getRecordTime returns 0 afterwards.
     */
    private void cleanFile() {
        if (TextUtils.isEmpty(recordPath)) {
            return;
        }
        File file = new File(recordPath);
        if (file.exists()) {
            file.delete();
        }
        recordPath = null;
        recordTime = 0;

    }

    /**
     * Stops any playback that is running. It does nothing if manageAudioAttachment was never
     * called.
     */
    public void release() {
        if (recordView != null) {
            recordView.stopPlayback();
        }
    }

    public int getRecordTime() {
        return recordTime;
    }

    /**
     * Overwrites the shown length with text from outside, for example "12" shows as 12 seconds.
     * The stored recordTime is left unchanged.
     */
    public void setExtData(String extData) {
        timeTv.setText("总时长" + extData + "秒");
    }

    public String getRecordPath() {
        return recordPath;
    }

    /**
     * An empty value leaves everything as it is. For a server value, the first attachment field
     * gives the relative URL, and the server base from CoreApp is prefixed to it. The close button
     * is hidden so the recording can't be removed.
     */
    public void setValue(String value, boolean isNet) {

        this.isNet = isNet;
        if (!TextUtils.isEmpty(value)) {
            if (isNet) {
                recordViewParent.setVisibility(View.VISIBLE);
                contentTv.setText("录音");
                final String url = Flow2Util.getAttachmentValue(value, 0);
                // If an earlier download is already in the disk cache, the row shows its real
                // length right away, and a tap can play it without downloading.
                initRecordFromCache(CoreApp.getSeverUrl(url) + url);
                closeImage.setVisibility(View.GONE);
                playBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A tap plays the cached file when one is known. Otherwise it starts the
                        // download, and the download plays the recording when it ends.
                        if (!TextUtils.isEmpty(recordPath)) {
                            recordView.playRecord(playImage, recordPath);
                            return;
                        }
                        webSound(CoreApp.getSeverUrl(url) + url);
                    }
                });

            } else {
                // For a local value, only an existing file is loaded. Its length comes from
                // MediaPlayer in milliseconds, divided down to whole seconds, so 4500 ms becomes
                // 4.
                File file = new File(value);
                if (file.exists()) {
                    //本地地址
                    recordPath = "" + value;
                    MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
                    recordTime = mp.getDuration() / 1000;
                    mp.release();
                    setAudioView();
                }

            }
        }


    }


    /**
     * Uses ImageLoader only to fetch and disk-cache the URL. Both failure and completion go to
     * playRecord, which decides by checking whether a cached file exists.
     */
    private void webSound(final String webUrl) {
        ImageLoader.getInstance().loadImage(webUrl, null, holdOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                playRecord(imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                playRecord(imageUri);
            }

        });

    }

    /**
     * Looks up the downloaded file in ImageLoader's disk cache. If found, it stores that path and
     * length, passes the length to the recorder, shows the row and starts playback. If not found,
     * it only shows a toast.
     */
    private void playRecord(String webUrl) {
        File file = DiskCacheUtils.findInCache(webUrl, ImageLoader.getInstance().getDiskCache());
        if (file != null) {
            recordPath = "" + file.getPath();
            MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
            recordTime = mp.getDuration() / 1000;
            recordView.setRecordTime(recordTime);
            mp.release();
            setAudioView();
            recordView.playRecord(playImage, recordPath);
        } else {
            Toast.makeText(context, "文件加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only while no path is set, so it never replaces a recording already loaded. It is the
     * same cache lookup as playRecord but does not start playback, and it does nothing when the
     * URL is not cached.
     */
    private void initRecordFromCache(String webUrl) {
        if (TextUtils.isEmpty(recordPath)) {
            File file = DiskCacheUtils.findInCache(webUrl, ImageLoader.getInstance().getDiskCache());
            if (file != null) {
                recordPath = "" + file.getPath();
                MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
                recordTime = mp.getDuration() / 1000;
                recordView.setRecordTime(recordTime);
                mp.release();
                setAudioView();
            }
        }
    }


}
