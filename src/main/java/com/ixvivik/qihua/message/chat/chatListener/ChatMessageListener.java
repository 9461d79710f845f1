package com.ixvivik.qihua.message.chat.chatListener;

/**
 * Callbacks keyed by message id, covering file transfer progress, send state and newly added
 * messages.
 */
public interface ChatMessageListener {

    void getMessageFileProgress(int msgid, int progress);

    void sendMessageFileProgress(int msgid, int progress);

    void sendMessageStateListener(int msgid, int state);

    void addMessage(int msgid);

    /**
     * 创建群组/讨论组完成 发起群聊
     * @param groupId 群组id
     * @param chatType 会话类型
     * @param groupName 群组名
     * @param groupIcon 群头像
     * @param endStr 成员信息，逗号隔开
     */
    void sendAddTeam(int groupId, int chatType, int sessionTag, String groupName, String groupIcon, String endStr);
}
