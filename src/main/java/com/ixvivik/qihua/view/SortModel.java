package com.ixvivik.qihua.view;

import com.ixvivik.qihua.enty.PhoneNumber;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 本地通讯录联系人: 姓名, 首字母 (A-Z 或 "#") 和号码.
 */
public class SortModel implements Serializable {
    public String contacts_id;
    public String name;
    public String sortLetters;
    public ArrayList<PhoneNumber> numberList = new ArrayList<PhoneNumber>();
}
