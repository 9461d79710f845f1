/*
 * Holds one shared document page: its image URL, its page number and a list of DocDrawPoint marks.
 */
package com.ixvivik.qihua.enty;

import java.util.ArrayList;

public class ShareDoc {
    public String imageUrl;
    public int page;
    public ArrayList<DocDrawPoint> points = new ArrayList<>();

    public ShareDoc() {
    }

    public ShareDoc(String imageUrl, ArrayList<DocDrawPoint> drawPoints) {
        this.imageUrl = imageUrl;
        ArrayList<DocDrawPoint> drawPoints1 = new ArrayList<>();
        drawPoints1.add(new DocDrawPoint(0, 0));
        drawPoints1.add(new DocDrawPoint(.5f, 1));
        drawPoints1.add(new DocDrawPoint(1, 0));
        // points takes the caller's list object itself, so a null argument leaves points null.
        this.points = drawPoints;
    }
}
