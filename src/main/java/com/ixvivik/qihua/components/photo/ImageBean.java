/*
 * Holds one album folder's name, image count and cover path, filled through the setters and read
 * by GroupAdapter to draw a row.
 */
package com.ixvivik.qihua.components.photo;

/**
 * 相册目录：目录名、图片张数、封面(第一张)图片路径
 */
public class ImageBean {
    /**
     * A null path makes GroupAdapter show the default picture.
     */
    private String topImagePath;
    private String folderName;
    private int imageCounts;

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }
}
