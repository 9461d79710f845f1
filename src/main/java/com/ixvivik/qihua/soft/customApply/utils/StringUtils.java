/*
 * Normalizes a title so it ends in a single ASCII colon, returning "" for null or empty input.
 */
package com.ixvivik.qihua.soft.customApply.utils;

import android.text.TextUtils;

public class StringUtils {


    /**
     * 校验标题格式，统一以英文冒号结尾
     * @return 处理后的标题
     */
    public static  String CheckTitle(String title){
        String str ="";
        if (TextUtils.isEmpty(title)){
            return str;
        }
        str =title;
        // A trailing ASCII or full-width colon is replaced: "名称：" becomes "名称:", and "名称" becomes
        // "名称:".
        String lastChar =title.substring(title.length()-1);

        if (lastChar.equals(":")||lastChar.equals("：")){
            str =title.substring(0,title.length()-1)+":";
        }else {
            str =title+":";
        }
        return str;

    }
}
