/*
 * Prepares images for upload in two passes. A power-of-two sample size during decoding comes
 * first. Then a single matrix rotates by the EXIF angle and scales the long side down to maxSize.
 * The result is written through saveBitmap as JPEG at quality 80.
 */
package com.ixvivik.qihua.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件处理
 */
public class BitmapUtils {

    private static final int JPEG_QUALITY = 80;

    /**
     * 为上传生成缩小图：读入 path 的图片，按 EXIF 方向摆正，长边缩到不超过 maxSize 像素（小图不放大），
     * 以 JPEG 写到 newPath。成功返回 newPath，读不出图片或写失败时返回 null。
     */
    public static String getThumbUploadPath(String path, String newPath, int maxSize) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newPath) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels. A size of 0
        // or less means the file is not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        int sample = 1;
        if (maxSize > 0) {
            // The sample doubles while halving again would still leave the long side at least
            // maxSize. For 4000 px and maxSize 1000: 2000 and 1000 pass, giving sample 4, and 500
            // stops, so decoding yields 1000 px. With maxSize 0 or less there is no sampling.
            while (Math.max(w, h) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int degree = readPictureDegree(path);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int longSide = Math.max(bw, bh);
        // The decoded long side is measured before rotating, which is fine because 90 and 270
        // degree turns only swap the sides.
        if (maxSize > 0 && longSide > maxSize) {
            float scale = (float) maxSize / longSide;
            matrix.postScale(scale, scale);
        }
        Bitmap result = bitmap;
        // A new bitmap is created only when rotation or scaling is needed; otherwise the decoded
        // bitmap is saved as is.
        if (!matrix.isIdentity()) {
            result = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
        }
        boolean ok = saveBitmap(result, newPath);
        // The scaled copy is recycled only when it is a separate object, so the decoded bitmap is
        // not recycled twice.
        if (result != bitmap) {
            result.recycle();
        }
        bitmap.recycle();
        return ok ? newPath : null;
    }

    /**
     * 把图片以 JPEG 保存到 path，上级目录不存在时先建好，已有文件被覆盖。返回是否成功。
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result of compress is returned, so an encoder failure gives false without an
            // exception.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 照片 EXIF 中记录的旋转角度（0/90/180/270） */
    private static int readPictureDegree(String path) {
        // Unreadable EXIF counts as 0, and so do mirrored orientations, so those images are kept
        // as decoded.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
