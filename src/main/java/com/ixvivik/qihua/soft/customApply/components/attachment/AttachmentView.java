/*
 * Form field that collects image, file and voice attachments, each kind handled by its own
 * manager. The managers are created in init and bound to the inflated layout in initView, so init
 * must have run first. setViewType reads the attrs JSON into an Attachment that decides which add
 * buttons show and whether the field is required, and setEditable applies that choice again.
 * setAttachments fills the managers from stored strings, getAttachments reads them back, and
 * isValueEnable checks that map when the field is required.
 */
package com.ixvivik.qihua.soft.customApply.components.attachment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.customApply.JsonBean.Attachment;
import com.ixvivik.qihua.soft.customApply.components.BaseComponentView;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.soft.customApply.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 附件 (type 9): images, files and one voice recording. The files are not part of the form content
 * (allowGenerateContent is false); the form sends them as paths through getAttachments().
 */
public class AttachmentView extends BaseComponentView {
    /**
     * Values for setClickable's type argument; CLICK_TYPE_ALL applies the change to all three add
     * buttons.
     */
    public static final int CLICK_TYPE_ALL = 0;
    public static final int CLICK_TYPE_IMAGE = 1;
    public static final int CLICK_TYPE_FILE = 2;
    public static final int CLICK_TYPE_VOICE = 3;

    private TextView nameTv;
    private ImageView addImage;
    private ImageView addFile;
    private ImageView addVoice;

    private AttachmentImageManager imageManager;
    private AttachmentFileManager fileManager;
    private AttachmentAudioManager audioManager;
    private Attachment attachment;
    /**
     * Stays false unless the attrs JSON parses and marks the field required.
     */
    private boolean isRequired = false;

    public AttachmentView(Activity context) {
        super(context);
    }

    public AttachmentView(Activity context, String attrs) {
        super(context, attrs);
    }

    public AttachmentView(Activity context, String attrs, String value) {
        super(context, attrs, value);
    }

    @Override
    protected void init() {
        imageManager = new AttachmentImageManager(context, true);
        fileManager = new AttachmentFileManager(context, true);
        audioManager = new AttachmentAudioManager(context, true);
    }

    @Override
    protected void initView() {
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        addImage = (ImageView) view.findViewById(R.id.attachment_add_image);
        addFile = (ImageView) view.findViewById(R.id.attachment_add_file);
        addVoice = (ImageView) view.findViewById(R.id.attachment_add_voice);
        imageManager.manageImageAttachment(view);
        fileManager.manageFileAttachment(view);
        audioManager.manageAudioAttachment(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_attachment_view;
    }

    @Override
    public void setName(String name) {
        // An empty name falls back to 附件 before it is stored and formatted for the label.
        super.setName(TextUtils.isEmpty(name) ? "附件" : name);
        nameTv.setText(StringUtils.CheckTitle(this.name));
    }

    /**
     * The attrs JSON says which kinds may be added; without it all three are offered.
     */
    @Override
    public void setViewType(int type) {
        super.setViewType(type);
        if (TextUtils.isEmpty(attrs)) {
            return;
        }
        try {
            attachment = JsonUtils.parseJsonWithGson(attrs, Attachment.class);
        } catch (Exception e) {
            e.printStackTrace();
            attachment = null;
        }
        if (attachment == null) {
            return;
        }
        isRequired = attachment.isRequired();
        // A template that enables none of the kinds still gets all three buttons.
        if (attachment.isImageEnable() || attachment.isAttachmentEnable() || attachment.isVoiceEnable()) {
            addImage.setVisibility(attachment.isImageEnable() ? View.VISIBLE : View.GONE);
            addFile.setVisibility(attachment.isAttachmentEnable() ? View.VISIBLE : View.GONE);
            addVoice.setVisibility(attachment.isVoiceEnable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Short form for local data: the strings are parsed as non-network values.
     */
    public void setAttachments(String imageStr, String fileStr, String recordStr) {
        setAttachments(imageStr, fileStr, recordStr, false);
    }

    /**
     * Local drafts hold comma-joined paths; sent flows (isNet) hold "url|name|…" entries.
     */
    public void setAttachments(String imageStr, String fileStr, String recordStr, boolean isNet) {
        // isNet tells each manager which of the two string formats to parse.
        imageManager.setValue(imageStr, isNet);
        fileManager.setValue(fileStr, isNet);
        audioManager.setValue(recordStr, isNet);
    }

    /**
     * Keys images, files (comma-joined paths) and record (one path or null).
     */
    public Map<String, String> getAttachments() {
        // isValueEnable checks each of these values with TextUtils.isEmpty, which treats null and
        // empty alike.
        Map<String, String> map = new HashMap<>();
        map.put("images", imageManager.getImagePaths());
        map.put("files", fileManager.getFilePath());
        map.put("record", audioManager.getRecordPath());
        return map;
    }

    /**
     * Called by ComponentManager through reflection for every activity result.
     */
    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // The image and file managers each receive every request code and result, whichever of
        // them started the request; the audio manager is not passed results.
        imageManager.dealActivityResult(requestCode, resultCode, data);
        fileManager.dealActivityResult(requestCode, resultCode, data);
    }

    /**
     * type 0 = all kinds, 1 = images, 2 = files, 3 = voice.
     */
    public void setClickable(int type, boolean clickable) {
        if (type == CLICK_TYPE_ALL || type == CLICK_TYPE_IMAGE) {
            setButtonClickable(addImage, clickable);
        }
        if (type == CLICK_TYPE_ALL || type == CLICK_TYPE_FILE) {
            setButtonClickable(addFile, clickable);
        }
        if (type == CLICK_TYPE_ALL || type == CLICK_TYPE_VOICE) {
            setButtonClickable(addVoice, clickable);
        }
    }

    /**
     * Disabled buttons are dimmed to 40% opacity and return to full opacity when enabled again.
     */
    private void setButtonClickable(View button, boolean clickable) {
        button.setEnabled(clickable);
        button.setClickable(clickable);
        button.setAlpha(clickable ? 1f : 0.4f);
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        imageManager.setEditable(editable);
        fileManager.setEditable(editable);
        audioManager.setEditable(editable);
        // limited is true only when the template enables at least one kind; otherwise all buttons
        // follow editable alone. E.g. with only images enabled, editable shows addImage and hides
        // the other two, and read-only hides all three.
        boolean limited = attachment != null
                && (attachment.isImageEnable() || attachment.isAttachmentEnable() || attachment.isVoiceEnable());
        addImage.setVisibility(editable && (!limited || attachment.isImageEnable()) ? View.VISIBLE : View.GONE);
        addFile.setVisibility(editable && (!limited || attachment.isAttachmentEnable()) ? View.VISIBLE : View.GONE);
        addVoice.setVisibility(editable && (!limited || attachment.isVoiceEnable()) ? View.VISIBLE : View.GONE);
        if (!editable) {
            // Only the read-only case changes the label color.
            nameTv.setTextColor(context.getResources().getColor(R.color.flow2_name_color));
        }
    }

    @Override
    public boolean allowGenerateContent() {
        return false;
    }

    @Override
    public boolean isValueEnable() {
        // A required field passes if any one of the three kinds has a value; otherwise a toast
        // names the field and the method returns before the base check.
        if (isRequired) {
            Map<String, String> map = getAttachments();
            if (TextUtils.isEmpty(map.get("images")) && TextUtils.isEmpty(map.get("files"))
                    && TextUtils.isEmpty(map.get("record"))) {
                Toast.makeText(context, "请添加" + name, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return super.isValueEnable();
    }

    /**
     * Stops a playing recording.
     */
    public void release() {
        // Only the audio manager is released here; the image and file managers are left as they
        // are.
        audioManager.release();
    }
}
