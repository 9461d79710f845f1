/*
 * Plain holder for the settings of an amount component: five fields, each read and written through
 * its own getter and setter, with toString printing all five.
 */
package com.ixvivik.qihua.soft.customApply.JsonBean;

/**
 * Attributes of an amount component (type 6): uppercase shows the amount in Chinese capitals,
 * thousands inserts thousands separators.
 */
public class Sum {
    private String title;
    private String placeholder;
    private boolean required;
    /**
     * Both flags default to false when never set, so an amount shows as plain digits unless the
     * attributes turn these options on.
     */
    private boolean uppercase;
    private boolean thousands;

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

    public boolean isUppercase() {
        return uppercase;
    }

    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    public boolean isThousands() {
        return thousands;
    }

    public void setThousands(boolean thousands) {
        this.thousands = thousands;
    }

    /**
     * Null text fields print as the word null, since string concatenation turns a null reference
     * into "null".
     */
    @Override
    public String toString() {
        return "Sum{title=" + title + ", placeholder=" + placeholder + ", required=" + required
                + ", uppercase=" + uppercase + ", thousands=" + thousands + "}";
    }
}
