/*
 * Declares the callbacks an implementer must provide: switching to a call screen for a group, and
 * showing exit, system, device-auth exit and kick-out dialogs.
 */
package com.ixvivik.qihua.jni;

public interface QihuaJniCallBcak {
    public void switchTonghuaActivity(String groupname, String appAcount,
                                      int intCallType);
    void showExitDialog(int errorCode);
    void showSystemDialog();
    void showDeviceAuthExitDialog(int errorCode);
    public void showKickOutDialog(String accout,String groupname);

}
