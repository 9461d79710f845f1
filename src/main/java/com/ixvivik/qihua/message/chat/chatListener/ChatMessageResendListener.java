/*
 * Callback contract for asking a listener to send a given Message again.
 */
package com.ixvivik.qihua.message.chat.chatListener;

import com.ixvivik.qihua.enty.Message;

public interface ChatMessageResendListener {
    void onResendMessage(Message message);
}
