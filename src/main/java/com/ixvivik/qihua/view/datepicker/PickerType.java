package com.ixvivik.qihua.view.datepicker;

/**
 * 时间选择器的显示类型：年月日时分 / 年月日 / 年月 / 时分
 */
public enum PickerType {
    PICKER_ALL,
    PICKER_YMD,
    PICKER_YM,
    PICKER_HM;

    /**
     * Maps the 1-based code used by the datePicker attribute (and by the apply forms'
     * isDataFormate): 1 年月日时分, 2 年月日, 3 年月, 4 时分. Any other value gives PICKER_ALL.
     */
    public static PickerType getPickerType(int type) {
        switch (type) {
            case 2:
                return PICKER_YMD;
            case 3:
                return PICKER_YM;
            case 4:
                return PICKER_HM;
            default:
                return PICKER_ALL;
        }
    }
}
