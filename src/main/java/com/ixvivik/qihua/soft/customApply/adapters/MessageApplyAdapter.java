package com.ixvivik.qihua.soft.customApply.adapters;

import android.app.Activity;

import com.ixvivik.qihua.enty.Flow2flowinfo;

import java.util.List;

/**
 * 来往申请: applications the current user sent or was copied on.
 */
public class MessageApplyAdapter extends BaseFlow2ListAdapter {

    public MessageApplyAdapter(Activity activity, List<Flow2flowinfo> list) {
        super(activity, list);
    }
}
