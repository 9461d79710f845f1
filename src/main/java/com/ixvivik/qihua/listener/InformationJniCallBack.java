/*
 * Two no-argument callbacks, one per kind of change notice.
 */
package com.ixvivik.qihua.listener;

/**
 * 主界面监听：新消息（100203）、组变化（200208）
 */
public interface InformationJniCallBack {
    void RequstMessage();

    void RequsetTeam();
}
