/*
 * Part of the server stand-in: the spellings the server keeps for each name (qihua_userinfo FullSpell,
 * InitSpell), computed with the served pinyin4j.
 */
package com.ixvivik.qihua.shadows;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class Pinyin {

    private static String[] syllables(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String[] out = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            try {
                String[] p = PinyinHelper.toHanyuPinyinStringArray(c, format);
                out[i] = p != null && p.length > 0 ? p[0] : String.valueOf(c).toLowerCase();
            } catch (Exception e) {
                out[i] = String.valueOf(c).toLowerCase();
            }
        }
        return out;
    }

    public static String full(String text) {
        StringBuilder sb = new StringBuilder();
        for (String s : syllables(text)) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static String initials(String text) {
        StringBuilder sb = new StringBuilder();
        for (String s : syllables(text)) {
            if (!s.isEmpty()) {
                sb.append(s.charAt(0));
            }
        }
        return sb.toString();
    }
}
