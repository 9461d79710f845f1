/*
 * Builds a tiled watermark drawable from a display name and phone number. When the native flag
 * reports watermarking on and a name is given, it masks an 11-digit number and measures the text
 * with a translucent grey paint. It then draws the text diagonally on a square light-grey bitmap
 * and wraps that bitmap in a BitmapDrawable that repeats in both directions. One lazily created
 * instance keeps the paint, canvas, bitmap and path in fields, so each call replaces them.
 * recycleBitmap frees only the most recent bitmap, and drawing a recycled bitmap throws.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.ixvivik.qihua.jni.QihuaJni;

public class WaterMarkUtils {
    private static WaterMarkUtils instance;
    private Paint mPaint;
    private Canvas mCanvas;
    private BitmapDrawable mBitmapDrawable;
    private Bitmap mBitmap;
    private Context mContext;
    //文字的长度
    private float textWidth = 0;
    //文字所在图片的宽高（正方形）
    private float mDrawableSize = 0;
    //绘制文字的路径对象
    private Path mTextPath;

    /**
     * Created on the first call and reused afterwards, so every caller shares the same fields.
     */
    public static WaterMarkUtils getInstance(){
        if(instance == null){
            instance = new WaterMarkUtils();
        }

        return instance;
    }
    //新建画笔
    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.argb(255, 169, 169, 169));
        // The alpha set here overrides the 255 passed to setColor, so the text is drawn at 80/255
        // opacity.
        mPaint.setAlpha(80);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(45);
    }

    //新建画布
    private void initCanvas() {
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.parseColor("#f2f2f2"));
    }
    //在path上绘制文字
    private void drawTextOnPath(Canvas canvas, String str) {
        //定义path
        mTextPath = new Path();
        //开始坐标
        mTextPath.moveTo(20, textWidth);
        //线的终点坐标
        mTextPath.lineTo(textWidth, 0);
        //绘制path上的文字
        canvas.drawTextOnPath(str, mTextPath, 0, 0, mPaint);
    }

    public BitmapDrawable yxtWaterMarkBackground(Context context, String displayName, String phoneNumber) {
        // Returns null when the native flag is 0 or the name is empty, so callers must handle a
        // null drawable.
        if(QihuaJni.getInstance(context).IsOpenWaterPrint() == 0){
            return null;
        }

        if (TextUtils.isEmpty(displayName)) {
            return null;
        }

        mContext = context;
        String waterMarkStr = "" + displayName + (phoneNumber == null ? "" : phoneNumber);
        // Only an 11-character number is masked, keeping digits 0–2 and 7–10: "Li" with
        // "13812345678" gives "Li138****5678". Other lengths are appended unchanged.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
            waterMarkStr = new StringBuffer().append("" + displayName).append(phoneNumber.substring(0, 3)).append("****").append(phoneNumber.substring(7, 11)).toString();
        }

        initPaint();

        textWidth = mPaint.measureText(waterMarkStr);
        // A text narrower than 200 px gets a 300 px square, for example 150 → 300. Wider text uses
        // its width truncated to int, for example 412.7 → 412.
        mDrawableSize = textWidth < 200 ? 300 : (int) textWidth;
        mBitmap = Bitmap.createBitmap((int) mDrawableSize, (int) mDrawableSize, Bitmap.Config.ARGB_8888);

        initCanvas();

        // The path rises from (20, textWidth) to (textWidth, 0), so the text runs from the
        // lower-left toward the upper-right corner of the square.
        drawTextOnPath(mCanvas, waterMarkStr);


        mBitmapDrawable = new BitmapDrawable(mContext.getResources(), mBitmap);
        // Repeating in both directions lets one small square cover a whole view background.
        mBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        mBitmapDrawable.setDither(true);

        return mBitmapDrawable;
    }


    public void recycleBitmap(){
        if(null != mBitmap){
            // The reference is cleared so a second call does nothing.
            mBitmap.recycle() ;  //强制回收图片
            mBitmap = null;
        }
    }
}
