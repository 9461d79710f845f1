/*
 * Actions the base activity runs through CoreApp.CORE_CALLBACK to check unread notices and manage
 * the auth page.
 */
package com.ixvivik.qihua.base;

import android.content.Context;

public interface CoreCallback {
    /**
     * 登录验证页面是否处于开启状态
     */
    public boolean authPageEnable();

    /**
     * 检查通知中心是否有未读消息
     */
    public void checkUnreadNotice();

    /**
     * 注册登录验证页面
     */
    void registerSafeAuthPage(Context context);

    void setNeedShowAuthPage(boolean need);
}
