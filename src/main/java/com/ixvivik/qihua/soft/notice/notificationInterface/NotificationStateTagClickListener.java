/*
 * Callback contract for resending or revoking a notice from its state tag.
 */
package com.ixvivik.qihua.soft.notice.notificationInterface;

import com.ixvivik.qihua.enty.Notice;

public interface NotificationStateTagClickListener {
    void reSend(Notice notice);
    void onRevoke(Notice notice);
}
