package com.ixvivik.qihua.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML 文本处理
 */
public class HtmlUtils {

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    /**
     * 把服务器下发的 HTML 编码文本还原成可在输入框中编辑的纯文本：先解开实体（&amp;lt; &amp;amp; &amp;#39; …），
     * 再把 &lt;br&gt;、段落和 div 的结束处换成换行、去掉其余标签，最后解开标签中剩下的实体。
     * null 返回空串。
     */
    public static String htmlDecode(String str) {
        if (str == null) {
            return "";
        }
        String text = decodeEntities(str);
        if (TAG.matcher(text).find()) {
            text = text.replaceAll("(?i)<br\\s*/?>", "\n")
                    .replaceAll("(?i)</(p|div|li|h[1-6])>", "\n");
            text = TAG.matcher(text).replaceAll("");
            text = decodeEntities(text);
        }
        return text;
    }

    private static String decodeEntities(String str) {
        Matcher m = ENTITY.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value = null;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                value = codePoint(name.substring(2), 16);
            } else if (name.startsWith("#")) {
                value = codePoint(name.substring(1), 10);
            } else if ("lt".equals(name)) {
                value = "<";
            } else if ("gt".equals(name)) {
                value = ">";
            } else if ("amp".equals(name)) {
                value = "&";
            } else if ("quot".equals(name)) {
                value = "\"";
            } else if ("apos".equals(name)) {
                value = "'";
            } else if ("nbsp".equals(name)) {
                value = " ";
            } else if ("ldquo".equals(name)) {
                value = "\u201C";
            } else if ("rdquo".equals(name)) {
                value = "\u201D";
            } else if ("mdash".equals(name)) {
                value = "\u2014";
            } else if ("hellip".equals(name)) {
                value = "\u2026";
            }
            // 不认识的实体原样保留
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String codePoint(String digits, int radix) {
        try {
            int cp = Integer.parseInt(digits, radix);
            if (Character.isValidCodePoint(cp)) {
                return new String(Character.toChars(cp));
            }
        } catch (NumberFormatException e) {
            // 超出范围的编号原样保留
        }
        return null;
    }
}
