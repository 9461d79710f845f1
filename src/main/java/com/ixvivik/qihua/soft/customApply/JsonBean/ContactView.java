/*
 * A plain JSON bean for a contact-picker component. It holds the title, hint, required flag and
 * contactType, with getters, setters and a toString.
 */
package com.ixvivik.qihua.soft.customApply.JsonBean;

/**
 * Attributes of a contact picker component (type 11). contactType "选一人" picks one person,
 * anything else (e.g. "选多人") several.
 */
public class ContactView {
    private String title;
    private String placeholder;
    /**
     * A boolean field starts false, so required stays false unless it is set.
     */
    private boolean required;
    private String contactType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    @Override
    public String toString() {
        // Unset fields print as "null".
        return "ContactView{title=" + title + ", placeholder=" + placeholder + ", required=" + required
                + ", contactType=" + contactType + "}";
    }
}
