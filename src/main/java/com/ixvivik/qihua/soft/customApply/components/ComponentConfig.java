/*
 * Maps numeric field types from template data to the BaseComponentView subclass that renders them.
 * getComponentByType first turns the number into a ComponentType with valueOf, then looks it up in
 * the map that the static block fills. Type_None, Type_Detail and unknown numbers have no entry,
 * so the lookup returns null for them. The HashMap accepts the null key that valueOf returns for
 * unknown numbers.
 */
package com.ixvivik.qihua.soft.customApply.components;

import com.ixvivik.qihua.soft.customApply.components.approval.ChooseUserlView;
import com.ixvivik.qihua.soft.customApply.components.attachment.AttachmentView;
import com.ixvivik.qihua.soft.customApply.components.check.MultiCheckView;
import com.ixvivik.qihua.soft.customApply.components.check.SingleCheckView;

import java.util.HashMap;

public class ComponentConfig {
    public static HashMap<ComponentType, Class<? extends BaseComponentView>> components = new HashMap<>();

    /**
     * Example: 7 becomes Type_Date, which maps to TimePickerView; 0 or 99 yield null from valueOf
     * and then null from the map.
     */
    public static Class<? extends BaseComponentView> getComponentByType(int type) {
        return components.get(ComponentType.valueOf(type));
    }

    static {
        components.put(ComponentType.Type_TextField, TextFieldView.class);//文本框
        components.put(ComponentType.Type_TextView, TextFieldMoreView.class);//多行文本框
        components.put(ComponentType.Type_SingleSelect, SingleCheckView.class);//单选
        components.put(ComponentType.Type_MultSelect, MultiCheckView.class);//多选
        components.put(ComponentType.Type_Text_Num, NumberView.class);//数字
        components.put(ComponentType.Type_Text_Money, SumView.class);//金额
        components.put(ComponentType.Type_Date, TimePickerView.class);//单时间
        components.put(ComponentType.Type_DateRange, TimePickerDoubleView.class);//双时间
        components.put(ComponentType.Type_Attachment, AttachmentView.class);//附件
        components.put(ComponentType.Type_Instructions, ExplainTextView.class);//说明文字
        components.put(ComponentType.Type_SelectUser, ChooseUserlView.class);//选人
        components.put(ComponentType.Type_Emergency, EmergencyView.class);//加急
    }

    public static enum ComponentType {
        Type_None(0),
        Type_TextField(1),
        Type_TextView(2), //多行文本框
        Type_SingleSelect(3),
        Type_MultSelect(4),
        Type_Text_Num(5),
        Type_Text_Money(6),
        Type_Date(7),
        Type_DateRange(8),
        Type_Attachment(9),
        Type_Instructions(10),//说明文字
        Type_SelectUser(11),//选人
        Type_Emergency(12),//加急
        Type_Detail(13);

        /**
         * The stored number is not used by valueOf, which switches on literals, so a new type must
         * be added to both the constant list and the switch.
         */
        int value;

        ComponentType(int value) {
            this.value = value;
        }

        /**
         * Type_None's 0 falls to the default branch and gives null, not Type_None.
         */
        public static ComponentType valueOf(int value) {
            switch (value) {
                case 1:
                    return Type_TextField;
                case 2:
                    return Type_TextView;
                case 3:
                    return Type_SingleSelect;
                case 4:
                    return Type_MultSelect;
                case 5:
                    return Type_Text_Num;
                case 6:
                    return Type_Text_Money;
                case 7:
                    return Type_Date;
                case 8:
                    return Type_DateRange;
                case 9:
                    return Type_Attachment;
                case 10:
                    return Type_Instructions;
                case 11:
                    return Type_SelectUser;
                case 12:
                    return Type_Emergency;
                case 13:
                    return Type_Detail;

                default:
                    return null;
            }
        }
    }
}
