/*
 * Adapter for the list of applications copied to the current user; BaseFlow2ListAdapter binds
 * every row, and this class only keeps the passed QihuaJni handle alongside.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.app.Activity;

import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.List;

/**
 * 抄送我的: applications copied to the current user.
 */
public class SendMeApplyAdapter extends BaseFlow2ListAdapter {
    private QihuaJni qihuaJni;

    public SendMeApplyAdapter(Activity activity, List<Flow2flowinfo> list, QihuaJni qihuaJni) {
        super(activity, list);
        this.qihuaJni = qihuaJni;
    }
}
