package com.ixvivik.qihua.fragmentTab.soft;

/**
 * One tile of the 应用 grid.
 */
public class SoftBean {

    /** Shown under the icon. */
    public String softName;

    /**
     * Drawable name of the icon; also the tile's key in the saved order. Custom-application
     * templates use "icon_flow2_" + template id.
     */
    public String softIcon;

    /** The module's entry screen. */
    public Class<?> path;

    /** Picture of a custom-application template (loaded instead of a drawable), or null. */
    public String iconUrl;

    /** Which unread count the badge shows, one of the SoftUtil.COUNT_* values. */
    public int countType;

    public SoftBean() {
    }

    public SoftBean(String softName, String softIcon, Class<?> path, int countType) {
        this.softName = softName;
        this.softIcon = softIcon;
        this.path = path;
        this.countType = countType;
    }
}
