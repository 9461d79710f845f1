/*
 * Holds one attachment setting as plain fields: whether images, files and voice may be added, an
 * int type, and whether an attachment is required. Each field is read and written through its own
 * getter and setter.
 */
package com.ixvivik.qihua.soft.customApply.JsonBean;

public class Attachment {
    private boolean imageEnable;
    private boolean attachmentEnable;
    private boolean voiceEnable;
    private int type;
    private boolean required;
 
    public boolean isRequired() {
        return required;
    }
    public void setRequired(boolean required) {
        this.required = required;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public boolean isImageEnable() {
        return imageEnable;
    }
    public void setImageEnable(boolean imageEnable) {
        this.imageEnable = imageEnable;
    }
    public boolean isAttachmentEnable() {
        return attachmentEnable;
    }
    public void setAttachmentEnable(boolean attachmentEnable) {
        this.attachmentEnable = attachmentEnable;
    }
    public boolean isVoiceEnable() {
        return voiceEnable;
    }
    public void setVoiceEnable(boolean voiceEnable) {
        this.voiceEnable = voiceEnable;
    }
	/**
	 * Prints all five fields in a fixed order, with booleans as true or false.
	 */
	@Override
	public String toString() {
		return "Attachment{imageEnable=" + imageEnable + ", attachmentEnable="
				+ attachmentEnable + ", voiceEnable=" + voiceEnable
				+ ", type=" + type + ", required=" + required + "}";
	}

}
