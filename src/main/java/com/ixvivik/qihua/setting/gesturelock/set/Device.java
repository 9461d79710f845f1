package com.ixvivik.qihua.setting.gesturelock.set;

import java.io.Serializable;

/**
 * 登录过本账号的设备 (qihua_userdevice)
 */
public class Device implements Serializable {
    public String DeviceID;
    public int DevType; // 设备类型
    public String MClientV; // 手机客户端版本
    public String MBrand; // 手机品牌
    public String MModel; // 手机型号
    public String PClientV; // PC 客户端版本
    public String PWinInfo; // PC 系统信息
    public int ISBlack; // 1 已加入黑名单
    public String LoginTime;
}
