/*
 * Serializable holder for one vehicle row, filled field by field by its callers.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 车辆信息 (qihua_flowcarinfo)
 */
public class CarInfo implements Serializable {
    public String carNumber; // 车牌号
    public int carType;
    public int carState;
    public String carBrand;
    public String carModel;
    /**
     * Mileage is an int, so only whole values are kept.
     */
    public int kmValue; // 里程
    public String cardesc;
    public String crtime;
}
