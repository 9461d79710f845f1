/*
 * Copies an image file into a fixed folder under the external storage root, then asks the media
 * scanner to index the copy so it appears in the gallery. The constructor builds the folder path
 * and creates the folder once. saveToGallery then copies into that folder, skipping the copy when
 * a matching file already seems to be there.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 保存云信通图片到系统相册
 */

public class SaveImageToGalleryUtil {
    private Context context;
    private String SCAN_PATH;
    private String GALLERY = "/qihua/gallery/\u4e91\u4fe1\u901a/";

    public SaveImageToGalleryUtil(Context context) {
        this.context = context;

        // The folder path ends with a slash, so file names are appended to it directly.
        SCAN_PATH = Environment.getExternalStorageDirectory().toString() + GALLERY;

        File file = new File(SCAN_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void saveToGallery(String sourcePath, String name) {

        if (TextUtils.isEmpty(sourcePath)) {

            return;
        }

        String dirPath = SCAN_PATH+name + ".jpg";

        File sourceFile = new File(sourcePath);

        // If the source file does not exist, the call does nothing.
        if (sourceFile.exists()) {

            File dirFile = new File(dirPath);


            // A file of the same byte length is treated as the same image, and nothing is copied.
            // A different length keeps the old file and writes a new one, e.g. name "a" goes to
            // "temp-<current millis>-a.jpg".
            if (dirFile.exists()) {

                //target已经存在

                if (dirFile.length() == sourceFile.length()) {
                    //target已经存在且文件大小相等

                    return ;
                } else {

                    dirPath = SCAN_PATH +"temp-"+System.currentTimeMillis()+"-" +name + ".jpg";

                }
            }


            try {
                FileHelper.copyFile(sourcePath, dirPath);

                // The scan is requested only after a successful copy. On FileNotFoundException the
                // trace is printed and no broadcast is sent.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dirPath)));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


        }


    }


}
