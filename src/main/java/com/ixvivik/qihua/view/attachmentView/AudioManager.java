/*
 * Manages one optional voice recording in the attachment panel. Tapping the add icon opens a popup
 * that hosts a RecordView limited to 60 seconds, and its finish callback stores the path and
 * length and shows the playback bar. Preset values come in through setValue, either as a local
 * file whose length MediaPlayer reads, or as a server reference that is fetched on demand through
 * the image loader's disk cache and then played. recordPath and recordTime are the shared state
 * that every path reads or writes; cleanFile deletes the file and resets both.
 */
package com.ixvivik.qihua.view.attachmentView;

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
import com.ixvivik.qihua.soft.customApply.components.attachment.RecordViewPopup;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.view.RecordView;

import java.io.File;

/**
 * 附件控件
 * 语音
 */

public class AudioManager {

    //view
    private View parentView;
    private ImageView addVoice;

    private ImageView playImage, closeImage;//播放

    private LinearLayout playBox;
    private RelativeLayout recordViewParent;//录音播放栏

    //录音弹窗
    private RecordViewPopup recordViewPopup;

    private TextView contentTv, timeTv;//播放内容

    //录音控件
    private RecordView recordView;

    private DisplayImageOptions holdOptions;//图片配置

    //变量
    private Activity context;

    private String recordPath;//录音地址

    /**
     * Whole seconds; setAudioView caps the stored value at 60.
     */
    private int recordTime = 0;//录音时长

    private boolean isNet = false;

    public AudioManager(Activity mContext, View view) {
        this.context = mContext;
        this.parentView = view;
        init();
    }


    //初始化ui
    private void init() {
        //添加录音监听
        addVoice = (ImageView) parentView.findViewById(R.id.attachment_add_voice);
        addVoice.setOnClickListener(onClickListener);
        recordViewPopup = new RecordViewPopup(context);

        recordViewParent = (RelativeLayout) parentView.findViewById(R.id.record_ll);
        playBox = (LinearLayout) parentView.findViewById(R.id.record_image);
        playImage = (ImageView) parentView.findViewById(R.id.record_image_img);
        closeImage = (ImageView) parentView.findViewById(R.id.imageView_close);
        contentTv = (TextView) parentView.findViewById(R.id.tv_content);
        timeTv = (TextView) parentView.findViewById(R.id.tv_time);

        recordView = new RecordView(context);
        recordView.setActivity(context);
        recordView.SetRecordTime_MAX(60);
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
            @Override
            public void callback(String pathName, int recordTime) {
                // Runs when RecordView finishes a recording. The new path and length replace the
                // previous ones, and the earlier file is not touched here.
                AudioManager.this.recordTime = recordTime;
                AudioManager.this.recordPath = "" + pathName;
                setAudioView();
            }
        });

        playBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays whatever recordPath holds at tap time. For server values, setValue
                // replaces this listener with one that can download the file first.
                recordView.playRecord(playImage, recordPath);
            }
        });

        // cacheOnDisc(true) lets the downloaded audio land in the disk cache, where playRecord and
        // initRecordFromCache look it up by URL.
        holdOptions = new DisplayImageOptions.Builder()//图片加载配置
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }


    private void setAudioView() {
        recordViewParent.setVisibility(View.VISIBLE);
        contentTv.setText("录音");
        // Clamps the stored value as well as the label. For example, a 62-second file shows 60,
        // and getRecordTime then returns 60.
        if (recordTime > 60) {
            recordTime = 60;
        }
        timeTv.setText("总时长" + recordTime + "秒");

        //关闭语音
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordViewParent.setVisibility(View.GONE);
                cleanFile();
            }
        });
    }

    /**
     * 清除文件
     */
    private void cleanFile() {

        // With no path there is nothing to delete, and recordTime is left as it is.
        if (TextUtils.isEmpty(recordPath)) {
            return;
        }
        File file = new File(recordPath);
        if (file.exists()) {
            file.delete();
        }
        // After this, getRecordPath returns null and getRecordTime returns 0 until a new recording
        // arrives.
        recordPath = null;
        recordTime = 0;

    }

    public void release() {
        if (recordView != null) {
            recordView.stopPlayback();
        }
    }

    public int getRecordTime() {
        return recordTime;
    }

    /**
     * Overwrites only the label; recordTime keeps its value.
     */
    public void setExtData(String countTime) {
        timeTv.setText("总时长" + countTime + "秒");
    }

    public String getRecordPath() {
        return recordPath;
    }

    /**
     * Looks up the downloaded audio in the loader's disk cache by its URL. On a hit it stores the
     * cached path, reads the duration (milliseconds divided by 1000 and truncated, so 45800 gives
     * 45), passes it to RecordView, shows the bar and starts playback. On a miss it shows a
     * load-failure toast.
     */
    private void playRecord(String fileName) {

        File tempFile = DiskCacheUtils.findInCache(fileName, ImageLoader.getInstance().getDiskCache());

        if (tempFile != null) {
            recordPath = "" + tempFile.getPath();
            MediaPlayer mMediaPlayer = MediaPlayer.create(context,
                    Uri.fromFile(tempFile));
            recordTime = mMediaPlayer.getDuration() / 1000;
            recordView.setRecordTime(recordTime);
            mMediaPlayer.release();
            setAudioView();
            recordView.playRecord(playImage, recordPath);
        } else {
            Toast.makeText(context, "文件加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void webSound(final String fileName) {

        // The loader is given an audio URL. The failure callback and the completion callback both
        // continue to playRecord, because playRecord needs only the file in the disk cache and not
        // a decoded bitmap.
        ImageLoader.getInstance().loadImage(fileName, null, holdOptions, new SimpleImageLoadingListener() {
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
     * Fills recordPath from the disk cache only if no path is set yet and the file was downloaded
     * earlier. Unlike playRecord it does not start playback, and a miss does nothing.
     */
    private void initRecordFromCache(String fileName) {

        if (TextUtils.isEmpty(recordPath)) {
            File tempFile = DiskCacheUtils.findInCache(fileName, ImageLoader.getInstance().getDiskCache());
            if (tempFile != null) {
                recordPath = "" + tempFile.getPath();
                MediaPlayer mMediaPlayer = MediaPlayer.create(context,
                        Uri.fromFile(tempFile));
                recordTime = mMediaPlayer.getDuration() / 1000;
                recordView.setRecordTime(recordTime);
                mMediaPlayer.release();
                setAudioView();
            }
        }
    }


    /**
     * Server values: the first attachment field is taken, prefixed with the server URL and used as
     * the cache key. The close button is hidden, and taps play the cached file or fetch it through
     * webSound. Local values: the bar appears only if the file exists. Empty input changes
     * nothing.
     */
    public void setValue(String record, boolean isNet) {
        this.isNet = isNet;
        if (!TextUtils.isEmpty(record)) {//录音
            if (isNet) {
                recordViewParent.setVisibility(View.VISIBLE);
                contentTv.setText("录音");

                record = Flow2Util.getAttachmentValue(record, 0);//录音路径
                String url = record;
                record = CoreApp.getSeverUrl(record) + record;
                initRecordFromCache(record);
                closeImage.setVisibility(View.GONE);
                playBox.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(recordPath)) {
                                    recordView.playRecord(playImage, recordPath);
                                } else {
                                    // Rebuilds the same full URL from the captured url, so the
                                    // download and the later cache lookups use one key.
                                    webSound(CoreApp.getSeverUrl(url) + url);
                                }
                            }
                        }
                );
            } else {
                File file = new File(record);
                if (file.exists()){
                    recordPath = "" + record;
                    MediaPlayer mMediaPlayer = MediaPlayer.create(context,
                            Uri.fromFile(file));
                    // Truncates to whole seconds, for example 12300 ms gives 12.
                    recordTime = mMediaPlayer.getDuration() / 1000;
                    mMediaPlayer.release();
                    setAudioView();
                }
            }
        }
    }



    /**
     * 事件监听
     */

    //获取录音事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The same RecordView instance is reused for every popup.
            recordView.setVisibility(View.VISIBLE);
            recordViewPopup.show(v, recordView);
        }
    };

}
