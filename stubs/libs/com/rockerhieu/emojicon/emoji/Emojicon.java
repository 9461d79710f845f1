/* Stand-in for the emojicon library's Emojicon (an emoji UI library not served by any registry): the one emoji a
   click hands to the app. */
package com.rockerhieu.emojicon.emoji;

import java.io.Serializable;

/** 一个表情（其 Unicode 文字）。 */
public class Emojicon implements Serializable {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public String toString() {
        return emoji;
    }
}
