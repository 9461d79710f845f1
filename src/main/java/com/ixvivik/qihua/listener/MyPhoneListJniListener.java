/*
 * A single no-argument callback asking for the new team data.
 */
package com.ixvivik.qihua.listener;

/**
 * 通讯录：组变化（200208）
 */
public interface MyPhoneListJniListener {
    void RequseNewTeam();
}
