/*
 * Serializable pairing of a phone number with its selected state.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 联系人号码
 */
public class PhoneNumber implements Serializable {
    public String number;
    public boolean isChecked; // 是否选中

    /**
     * Both values are stored exactly as given.
     */
    public PhoneNumber(String number, boolean isChecked) {
        this.number = number;
        this.isChecked = isChecked;
    }
}
