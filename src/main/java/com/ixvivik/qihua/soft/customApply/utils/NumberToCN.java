/*
 * Converts money amounts into uppercase Chinese wording that goes down to 厘 (three decimals), and
 * offers helpers that insert thousands commas and strip punctuation. The conversion scales the
 * amount to a whole number of 厘. It then takes digits from the lowest up, pairing each with a unit
 * chosen by its position in CN_UPPER_MONETRAY_UNIT. Zero runs and the 万/亿/兆 markers are handled
 * through the getZero and zeroSize flags.
 */
package com.ixvivik.qihua.soft.customApply.utils;

import android.text.TextUtils;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class NumberToCN {
    /**
     * 汉语中数字大写
     */
    private static final String[] CN_UPPER_NUMBER = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    /**
     * 汉语中货币单位大写，这样的设计类似于占位符
     */
    private static final String[] CN_UPPER_MONETRAY_UNIT = {"厘", "分", "角", "元", "拾", "佰", "仟", "万", "拾", "佰",
            "仟", "亿", "拾", "佰", "仟", "兆", "拾", "佰", "仟"};
    /**
     * 特殊字符：整
     */
    private static final String CN_FULL = "整";
    /**
     * 特殊字符：负
     */
    private static final String CN_NEGATIVE = "负";

    /**
     * 金额的精度（小数位数）
     */
    private static final int MONEY_PRECISION = 3;

    /**
     * 特殊字符：零元整
     */
    private static final String CN_ZEOR_FULL = "零元" + CN_FULL;

    /**
     * 把输入的金额转换为汉语中人民币的大写
     *
     * @param numberOfMoney 输入的金额
     * @return 对应的汉语大写
     */
    private static String number2CNMontrayUnit(BigDecimal numberOfMoney) {
        // The amount is moved three places right and rounded half-up (setScale mode 4) to a long,
        // so 12.3456 becomes 12346 and scale is 346.
        StringBuffer sb = new StringBuffer();
        // -1, 0, or 1 as the value of this BigDecimal is negative, zero, or
        // positive.
        int signum = numberOfMoney.signum();
        // 零元整的情况
        if (signum == 0) {
            return CN_ZEOR_FULL;
        }
        //这里会进行金额的四舍五入
        long number = numberOfMoney.movePointRight(MONEY_PRECISION)
                .setScale(0, 4).abs().longValue();
        // 得到小数点后三位值
        long scale = number % 1000;
        // numIndex is the unit position of the current lowest digit: 0 厘, 2 角, 3 元, 7 万, 11 亿, 15
        // 兆. A nonzero digit reaching index 19 throws ArrayIndexOutOfBoundsException.
        int numUnit = 0;
        int numIndex = 0;
        // While true, further zero digits are not written, so a run of zeros yields at most one 零.
        boolean getZero = false;
        // 小数部分全为0时从元位开始，只有角位不为0时从角位开始
        if (!(scale > 0)) {
            // 5.000 becomes 5000 with scale 0, so digits start at 元 with 5.
            numIndex = 3;
            number = number / 1000;
            getZero = true;
        }
        if ((scale > 0) && !(scale % 100 > 0)) {
            // 5.300 becomes 5300, then 53 starting at 角, giving 叁角 then 伍元叁角, with no 整 because
            // scale > 0.
            numIndex = 2;
            number = number / 100;
            getZero = true;
        }
        int zeroSize = 0;
        while (true) {
            if (number <= 0) {
                break;
            }
            // 每次获取到最后一个数
            numUnit = (int) (number % 10);
            if (numUnit > 0) {
                // A nonzero 仟 digit after three zeros means the 万 marker was skipped, so it is
                // added here: 10000000 gives 壹仟万元整; index 14 does the same for 亿.
                if ((numIndex == 10) && (zeroSize >= 3)) {
                    sb.insert(0, CN_UPPER_MONETRAY_UNIT[7]);
                }
                if ((numIndex == 14) && (zeroSize >= 3)) {
                    sb.insert(0, CN_UPPER_MONETRAY_UNIT[11]);
                }
                sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
                sb.insert(0, CN_UPPER_NUMBER[numUnit]);
                getZero = false;
                zeroSize = 0;
            } else {
                ++zeroSize;
                if (!(getZero)) {
                    sb.insert(0, CN_UPPER_NUMBER[numUnit]);
                }
                // 元位需要添加单位“元”
                if (numIndex == 3) {
                    // A zero 元 digit still needs 元 when higher digits remain: 10 gives 元, then
                    // 壹拾元, then 壹拾元整.
                    if (number > 0)
                        sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
                }  else if (((numIndex - 3) % 4) == 0) {
                    // 万、亿、兆位在本段不全为零时添加单位
                    if ((number % 1000) > 0){
                        // For 100000, the zero at index 7 sees number 10, so 万 is added, giving
                        // 壹拾万元整.
                        sb.insert(0, CN_UPPER_MONETRAY_UNIT[numIndex]);
                    }
                }
                getZero = true;
            }
            // 让number每次都去掉最后一个数
            number = number / 10;
            ++numIndex;
        }
        // 如果signum == -1，则说明输入的数字为负数，就在最前面追加特殊字符：负
        if (signum == -1) {
            sb.insert(0, CN_NEGATIVE);
        }
        // 输入的数字小数点后三位为"000"的情况，则要在最后追加特殊字符：整
        if (!(scale > 0)) {
            sb.append(CN_FULL);
        }
        String result = sb.toString();
        // 1.05 builds 壹元零伍分零 from the zero 厘 digit, and this drops the trailing 零 to give 壹元零伍分.
        if (sb.substring(sb.length() - 1, sb.length()).equals("零")) {
            result = sb.substring(0, sb.length() - 1);
        }
        return result;
    }

    /**
     * 把输入的金额转换为汉语中人民币的大写
     *
     * @param numberOfMoney 输入的金额
     * @return 对应的汉语大写
     */
    public static String number2CNMontrayUnit(double numberOfMoney) {
        // new BigDecimal(double) keeps the exact binary value, and the rounding to three decimals
        // absorbs the tiny error in inputs like 0.1.
        BigDecimal big = new BigDecimal(numberOfMoney);
        return number2CNMontrayUnit(big);
    }

    /**
     * 把输入的金额转换为汉语中人民币的大写
     *
     * @param numberOfMoney 输入的金额
     * @return 对应的汉语大写
     */
    public static String number2CNMontrayUnit(String numberOfMoney) {
        if (TextUtils.isEmpty(numberOfMoney)) {
            return "";
        }
        // Everything but digits and dots is removed, so "-1,234.5" becomes 1234.5 and loses its
        // sign; text with no digits leaves "" and BigDecimal throws NumberFormatException.
        numberOfMoney = numberOfMoney.replaceAll("[^\\d.]+", "");
        BigDecimal big = new BigDecimal(numberOfMoney);
        return number2CNMontrayUnit(big);
    }
    /**
     * Set by addComma to the EditText's current text with commas removed.
     */
    public static String touzi_ed_values22 = "";

    /**
     * 每3位数添加一个逗号（,）
     *
     * @param source
     *            如果有小数点，只对小数点前面的数字加逗号，小数点不变<br>
     *            如果无小数点，对整个数字添加逗号，如果是负数，负号不变<br>
     *
     */
    public static String addComma(String source, EditText editText) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String  pre=editText.getText().toString().trim(); //上个字符串

        touzi_ed_values22= pre.replaceAll(",","");

        /**
         * 对小数点前面的数字加逗号
         */
        boolean isMinus = false;
        if (source.startsWith("-")) {
            isMinus = true;
            source = source.substring(1);
        }
        String fraction = null;
        if (source.indexOf('.') != -1) {
            fraction = source.substring(source.indexOf('.'));
            source = source.substring(0, source.indexOf('.'));
        }

        StringBuilder builder = new StringBuilder(source);
        // 从右往左添加逗号
        builder.reverse();
        // After reversing, a comma goes every fourth slot because each insert shifts later
        // characters: "7654321" becomes "765,432,1", which reverses to "1,234,567".
        for (int i = 3; i < builder.length(); i += 4) {
            builder.insert(i, ',');
        }

        builder.reverse();
        if (isMinus) {
            builder.insert(0, '-'); // 添加负号
        }
        if (fraction != null) {
            builder.append(fraction); // 添加小数部分
        }
        return builder.toString();
    }
    /**
     * 过滤特殊字符
     * @param str
     * @return 处理后的字符
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // The class lists both ASCII and full-width punctuation; '.', '-' and letters or digits
        // are not in it and stay.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

}
