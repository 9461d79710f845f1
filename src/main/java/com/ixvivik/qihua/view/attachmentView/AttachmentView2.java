/*
 * Builds one attachment panel from a single inflated layout and hands that view to three managers,
 * one each for images, files and a voice recording, which bind their own controls inside it.
 * setActivity must run first, because it inflates the layout and creates the managers; apart from
 * setFileMaxSize and release, the other methods call the managers without a null check. The host
 * activity passes its results in through onActivityResult, and attachments go in and out as
 * comma-joined path strings grouped by type.
 */
package com.ixvivik.qihua.view.attachmentView;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixvivik.qihua.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 附件控件
 */

public class AttachmentView2 {

    private Activity mActivity;

    private LayoutInflater inflater;

    //view
    private View parentView;

    private ImageView attachment_add_image, attachment_add_file, attachment_add_voice;

    //管理对象
    private ImageManager imageManager;
    private FileManager fileManager;
    private AudioManager audioManager;

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        init();
    }

    private void init() {
        // LayoutInflater.from is static, so this call resolves on the type and never reads the
        // field. The layout is inflated without a parent, so the caller must attach getView()
        // itself.
        parentView = inflater.from(mActivity).inflate(R.layout.attachment_view2, null);//获得主界面视图

        attachment_add_image = (ImageView) parentView.findViewById(R.id.attachment_add_image);
        attachment_add_file = (ImageView) parentView.findViewById(R.id.attachment_add_file);
        attachment_add_voice = (ImageView) parentView.findViewById(R.id.attachment_add_voice);
        initManager(parentView);
    }

    private void initManager(View parentView) {
        imageManager = new ImageManager(mActivity, parentView);
        fileManager = new FileManager(mActivity, parentView);
        audioManager = new AudioManager(mActivity, parentView);
    }

    /**
     * Only the image and file managers start activities for results. Each one ignores request
     * codes it does not own, so both can be given every result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imageManager.onActivityResult(requestCode, resultCode, data);
        fileManager.onActivityResult(requestCode, resultCode, data);
    }

    public View getView() {
        return parentView;
    }

    /**
     * Each value is a comma-joined path string. "record" is null when there is no recording.
     */
    public Map<String, String> getAttachments() {
        Map<String, String> map = new HashMap<>();
        map.put("images", imageManager.getImagePaths());
        map.put("files", fileManager.getFilePath());
        map.put("record", audioManager.getRecordPath());
        return map;
    }

    public void setAttachments(String imageStr, String fileStr, String recordStr) {
        setAttachments(imageStr, fileStr, recordStr, false);
    }

    /**
     * isNet tells each manager whether the strings are server references, to be prefixed with a
     * server URL, or local paths. An empty string leaves that manager's list unchanged.
     */
    public void setAttachments(String imageStr, String fileStr, String recordStr, boolean isNet) {
        imageManager.setValue(imageStr, isNet);
        fileManager.setValue(fileStr, isNet);
        audioManager.setValue(recordStr, isNet);
    }

    public void setFileMaxSize(int fileSize) {
        if (fileManager != null) {
            fileManager.setFILE_LIMIT(fileSize);
        }
    }

    /**
     * 停止录音播放
     */
    public void release() {
        if (audioManager != null) {
            audioManager.release();
        }
    }
}
