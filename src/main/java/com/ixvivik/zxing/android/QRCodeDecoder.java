/*
 * Decodes QR codes and several other barcode formats with zxing, from camera preview bytes, an
 * Android Bitmap, an image file or a content Uri, and returns the text or null. Every input path
 * ends in decode(LuminanceSource, tryHarder), which tries two binarizers on the image and then on
 * its inverse. Image files and streams are read twice: first for bounds, then downsampled so the
 * longest side stays within MAX_IMAGE_SIDE.
 */
package com.ixvivik.zxing.android;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 用 zxing 识别二维码/条码：图片文件、Bitmap 或相机预览帧(YUV)。识别不出返回 null。
 */
public class QRCodeDecoder {
    /** 图片解码时最长边的上限，过大的照片先缩小 */
    private static final int MAX_IMAGE_SIDE = 1600;

    /**
     * The hints limit the reader to the listed formats and read byte content as UTF-8. TRY_HARDER
     * is added only when requested: decode(Bitmap) requests it and preview frames do not.
     */
    private static Map<DecodeHintType, Object> hints(boolean tryHarder) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.ITF);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        return hints;
    }

    /** 识别亮度数据：依次试 HybridBinarizer、GlobalHistogramBinarizer，以及反色 */
    public static String decode(LuminanceSource source, boolean tryHarder) {
        if (source == null) return null;
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints(tryHarder));
        // The order is Hybrid then GlobalHistogram on the original, then both again on the
        // inverted image, so light-on-dark codes can be found; the first hit wins.
        LuminanceSource[] sources = {source, source.invert()};
        for (LuminanceSource s : sources) {
            Result result = tryDecode(reader, new BinaryBitmap(new HybridBinarizer(s)));
            if (result == null) {
                result = tryDecode(reader, new BinaryBitmap(new GlobalHistogramBinarizer(s)));
            }
            if (result != null) {
                return result.getText();
            }
        }
        return null;
    }

    private static Result tryDecode(MultiFormatReader reader, BinaryBitmap bitmap) {
        try {
            // Any decode failure, including zxing's not-found and format exceptions, becomes null.
            // The reset in finally clears the reader's state before the next attempt.
            return reader.decodeWithState(bitmap);
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    public static String decode(Bitmap bitmap) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) return null;
        // getPixels fills packed ARGB ints row by row with a stride equal to width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels), true);
    }

    /** 相机预览帧(NV21，只用亮度部分) */
    public static String decode(byte[] yuv, int width, int height) {
        // An NV21 frame starts with a full width-by-height luminance plane, so that many bytes are
        // enough, and the chroma that follows is ignored.
        if (yuv == null || yuv.length < width * height) return null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        return decode(source, false);
    }

    public static String decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; the second
        // pass decodes at the computed sample size.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        String text = decode(bitmap);
        if (bitmap != null) bitmap.recycle();
        return text;
    }

    public static String decodeUri(ContentResolver resolver, Uri uri) {
        // file Uris go through the path-based decoder; other schemes are opened through the
        // ContentResolver.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return decodeFile(uri.getPath());
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            close(in);
            // The stream is opened again because the bounds pass consumed the first one.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            String text = decode(bitmap);
            if (bitmap != null) bitmap.recycle();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        // Doubles the sample until both sides divided by it fit within 1600. For 4000 by 3000 it
        // tries 1 (4000), then 2 (2000), and stops at 4 (1000 by 750). Zero or negative bounds
        // give 1.
        while (width / sample > MAX_IMAGE_SIDE || height / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
