/*
 * Draws a small rounded status tag whose text and colour scheme are picked by a string type. A
 * caller passes one of the TAG_TYPE constants to setTagType. Empty input hides the view; otherwise
 * the type is stored, setTagText copies the matching constant into mText, and a redraw is posted.
 * onMeasure sizes the view from mText and the dip-based paddings, and onSizeChanged records the
 * final size. onDraw then picks one colour helper per type, and each helper sets the two shared
 * paints and then calls drawRoundRectBackground and drawText in that order.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixvivik.qihua.utils.DataTools;

/**
 * Each non-empty constant below doubles as the label that is drawn, because setTagText copies the
 * matching constant into mText for every listed type except TAG_TYPE_READ.
 */
public class StatusTagView extends View {

    /**
     * Context kept for the dip and sp conversions in init.
     */
    private Context mC;


    /**
     * Empty type: setTagType hides the view for it, and setTagText maps it to empty text.
     */
    public static final String TAG_TYPE_NULL = "";
    /** 未读 */
    public static final String TAG_TYPE_NOT_READ = "未读";
    /** 已读 */
    public static final String TAG_TYPE_READ = "已读";
    /** 撤回 */
    public static final String TAG_TYPE_NOT_REVOKE = "撤回";
    /** 已撤回 */
    public static final String TAG_TYPE_REVOKE = "已撤回";
    /** 重发 */
    public static final String TAG_TYPE_RESEND = "重发";
    /** 未签到 */
    public static final String TAG_TYPE_NOT_SINGIN = "未签到";
    /** 已签到 */
    public static final String TAG_TYPE_SINGIN = "已签到";
    /** 签到设置 */
    public static final String TAG_TYPE_SINGIN_SETTING = "签到设置";
    /** 已过期 */
    public static final String TAG_TYPE_EXPIRED = "已过期";
    /** 已填 */
    public static final String TAG_TYPE_FILL = "已填";
    /** 未填 */
    public static final String TAG_TYPE_NOT_FILL = "未填";
    /** 已点评 */
    public static final String TAG_TYPE_REMARKED = "已点评";
    /** 未点评 */
    public static final String TAG_TYPE_NOT_REMARK = "未点评";
    /** 预订 */
    public static final String TAG_TYPE_NOT_DESTINE = "预订";
    /** 选择 */
    public static final String TAG_TYPE_CHOOSE = "选择";
    /** 草稿 */
    public static final String TAG_TYPE_CG = "草稿";
    public static final String TAG_TYPE_DSP = "待审批";
    public static final String TAG_TYPE_DSH = "待审核";
    public static final String TAG_TYPE_YTG = "已通过";
    public static final String TAG_TYPE_WTG = "未通过";
    public static final String TAG_TYPE_YQX = "已取消";

    /**
     * 状态的type
     */
    private String mTagType = "";

    /**
     * 文字的长度
     */
    private float mTextWidth;

    /**
     * 文字的高度
     */
    private float mTextHeight;

    /**
     * 文字的内容
     */
    private String mText;

    /**
     * 文字的颜色
     */
    private int mTextColor;
    /**
     * 文字的大小
     */
    private int mTextSize;

    /**
     * 控件的宽度
     */
    private float mWidth;

    /**
     * 控件的高度
     */
    private float mHeight;


    /**
     * Fill or outline paint for the rounded background; its colour and style are set again by a
     * colour helper before every draw.
     */
    private Paint mColorPaint;
    /**
     * Paint for the label; its size is fixed in init and its colour is set per draw by the colour
     * helpers.
     */
    private Paint mTextPaint;

    /**
     * Spacing in pixels from 6 dp and 4 dp; onMeasure adds four of each per axis, and the
     * background rect uses one of each as its outer inset.
     */
    private int paddingLeft;
    private int paddingTop;

    /**
     * Every constructor ends in init, so the paints exist before any measure or draw.
     */
    public StatusTagView(Context context) {
        super(context);
        init(context);
    }

    public StatusTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 设置标签类型
     * @param tagType
     */
    public void setTagType(String tagType){
        // Null or empty input hides the view with GONE and returns early, leaving mTagType and
        // mText as they were.
        if(TextUtils.isEmpty(tagType)){
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        // mTagType must be assigned before setTagText runs, because that method switches on this
        // field and not on its argument.
        this.mTagType = tagType;
        setTagText(mTagType);

        // postInvalidate only schedules a redraw, which can be posted from any thread; it does not
        // by itself request a new measure.
        this.postInvalidate();
    }


    private void init(Context context){
        this.mC = context;
        // This call runs before the paints exist and works only because the empty type returns
        // early, so a new view starts GONE until a non-empty type is set.
        setTagType(TAG_TYPE_NULL);

        paddingLeft = DataTools.dip2px(mC, 6);
        paddingTop = DataTools.dip2px(mC, 4);

        mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mColorPaint.setAntiAlias(true);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setAntiAlias(true);


        // Text size in pixels from 13 sp; the same paint measures and draws, so the widths used in
        // onMeasure and drawText agree.
        mTextSize = DataTools.sp2px(mC, 13);
        mTextPaint.setTextSize(mTextSize);
    }


    private void setTagText(String tagType){
        // Each known type copies its own constant into mText, READ leaves mText unchanged, and
        // empty or unknown types give empty text, which onMeasure turns into a 0x0 size.
        switch (mTagType){
            case TAG_TYPE_READ://已读
                break;
            case TAG_TYPE_NOT_READ://未读
                mText = TAG_TYPE_NOT_READ;
                break;

            case TAG_TYPE_NOT_REVOKE://撤回
                mText = TAG_TYPE_NOT_REVOKE;
                break;
            case TAG_TYPE_REVOKE://已撤回
                mText = TAG_TYPE_REVOKE;
                break;
            case TAG_TYPE_RESEND://重发
                mText = TAG_TYPE_RESEND;
                break;

            case TAG_TYPE_NOT_SINGIN://未签到
                mText = TAG_TYPE_NOT_SINGIN;
                break;
            case TAG_TYPE_SINGIN://已签到
                mText = TAG_TYPE_SINGIN;
                break;
            case TAG_TYPE_SINGIN_SETTING://签到设置
                mText = TAG_TYPE_SINGIN_SETTING;
                break;

            case TAG_TYPE_EXPIRED://已过期
                mText = TAG_TYPE_EXPIRED;
                break;
            case TAG_TYPE_FILL://已填
                mText = TAG_TYPE_FILL;
                break;
            case TAG_TYPE_NOT_FILL://未填
                mText = TAG_TYPE_NOT_FILL;
                break;
            case TAG_TYPE_REMARKED://已点评
                mText = TAG_TYPE_REMARKED;
                break;
            case TAG_TYPE_NOT_REMARK://未点评
                mText = TAG_TYPE_NOT_REMARK;
                break;
            case TAG_TYPE_NOT_DESTINE://预订
                mText = TAG_TYPE_NOT_DESTINE;
                break;

            case TAG_TYPE_CHOOSE://选择
                mText = TAG_TYPE_CHOOSE;
                break;
            case TAG_TYPE_DSP://待审批
                mText = TAG_TYPE_DSP;
                break;
            case TAG_TYPE_DSH://待审核
                mText = TAG_TYPE_DSH;
                break;
            case TAG_TYPE_YTG://已通过
                mText = TAG_TYPE_YTG;
                break;
            case TAG_TYPE_WTG://未通过
                mText = TAG_TYPE_WTG;
                break;
            case TAG_TYPE_YQX://已取消
                mText = TAG_TYPE_YQX;
                break;
            case TAG_TYPE_CG://草稿
                mText = TAG_TYPE_CG;
                break;

            case TAG_TYPE_NULL:
                mText = TAG_TYPE_NULL;
                break;

            default:
                mText = TAG_TYPE_NULL;
                break;

        }
    }





    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs from the parent are ignored; the size comes only from mText and stays 0x0
        // for empty text.
        float width = 0;
        float height = 0;

        if(!TextUtils.isEmpty(mText)){
            // getTextBounds gives the ink height of these particular glyphs, which is tighter than
            // the font's full line height.
            Rect rect = new Rect();
            mTextPaint.getTextBounds(mText, 0, mText.length(), rect);
            mTextHeight = rect.height();

            // Labels shorter than three characters are measured as a fixed three-character sample,
            // so short tags share one width; drawText then shifts their text right by half a
            // character.
            if(mText.length() < 3){
               mTextWidth = mTextPaint.measureText("三个字");
            }else {
                mTextWidth = mTextPaint.measureText(mText);
            }

            // Four paddings per axis: one outer margin and one inner gap on each side of the text.
            // Example: text 80 px wide with paddingLeft 12 gives a width of 80 + 48 = 128.
            width = mTextWidth + paddingLeft * 4;
            height = mTextHeight + paddingTop * 4;
        }

        // The int cast truncates fractions, so a width of 128.6 becomes 128.
        setMeasuredDimension((int)width, (int)height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Final size kept for drawing: drawText positions the baseline from mHeight, and
        // drawRoundRectBackground derives the corner radius from it.
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Types with no case here draw nothing, and the empty and READ cases draw nothing either.
        switch (mTagType){
            case TAG_TYPE_NOT_READ://未读
                drawRedColorBorderBackGround(canvas);
                break;

            case TAG_TYPE_NOT_REVOKE://撤回
                drawOrangeColorBackGround(canvas);
                break;
            case TAG_TYPE_REVOKE://已撤回
                drawGrayColorBackGround(canvas);
                break;
            case TAG_TYPE_RESEND://重发
                drawRedColorFillBackGround(canvas);
                break;

            case TAG_TYPE_SINGIN://已签到
                drawGrayColorBackGround(canvas);
                break;
            case TAG_TYPE_SINGIN_SETTING://签到设置
                drawBlueColorBackGround(canvas);
                break;

            case TAG_TYPE_EXPIRED://已过期
                drawGrayColorBackGround(canvas);
                break;
            case TAG_TYPE_FILL://已填
                drawGrayColorBackGround(canvas);
                break;
            case TAG_TYPE_NOT_FILL://未填
                drawRedColorBorderBackGround(canvas);
                break;

            case TAG_TYPE_REMARKED://已点评
                drawGrayColorBackGround(canvas);
                break;
            case TAG_TYPE_NOT_REMARK://未点评
                drawRedColorBorderBackGround(canvas);
                break;

            case TAG_TYPE_NOT_DESTINE://预订
                drawOrangeColorBackGround(canvas);
                break;

            case TAG_TYPE_CHOOSE://选择
                drawOrangeColorBackGround(canvas);
                break;
            case TAG_TYPE_DSP://待审批
                drawRedColorBorderBackGround(canvas);
                break;

            case TAG_TYPE_DSH://待审核
                drawRedColorBorderBackGround(canvas);
                break;
            case TAG_TYPE_YTG://已通过
                drawGrayColorBackGround(canvas);
                break;
            case TAG_TYPE_WTG://未通过
                drawGrayColorBackGround(canvas);
                break;
            case TAG_TYPE_YQX://已取消
                drawGrayColorBackGround(canvas);
                break;
            case TAG_TYPE_CG://草稿
                drawOrangeColorBackGround(canvas);
                break;

            case TAG_TYPE_NULL:
                break;
            case TAG_TYPE_READ://已读
                break;

        }
    }




    /**
     * 绘制圆角矩形
     * @param canvas
     */
    private void drawRoundRectBackground(Canvas canvas){
        // The rect is inset by one padding from the top-left and ends one padding short of the
        // measured right and bottom edges. Example: text 80 x 20 with paddings 12 and 8 gives (12,
        // 8, 116, 44) inside a 128 x 52 view.
        RectF rect = new RectF();
        rect.set(paddingLeft, paddingTop, mTextWidth + paddingLeft * 3, mTextHeight + paddingTop * 3);

        // The corner radius is one sixth of the view height, about 8.7 px for a 52 px tall view.
        canvas.drawRoundRect(rect, mHeight / 6, mHeight / 6, mColorPaint);
    }

    /**
     * 绘制文字
     * @param canvas
     */
    private void drawText(Canvas canvas){
        // mText is non-null here because onDraw only reaches this method for types that setTagText
        // gives a label.
        if(mText.length() < 3){
            // Adding half a character width to x centres a two-character label in the
            // three-character width reserved in onMeasure.
            float perTextWidth = mTextPaint.measureText("字");
            // x reduces to 2 * paddingLeft, which is the rect's left edge plus one inner gap. The
            // baseline is mHeight minus 2.5 paddings with integer halving, e.g. 52 - 16 - 4 = 32
            // for paddingTop 8.
            canvas.drawText(mText, (mWidth - (mWidth - paddingLeft * 2)) + perTextWidth / 2, mHeight - paddingTop * 2 - paddingTop / 2, mTextPaint);
        }else {
            canvas.drawText(mText, (mWidth - (mWidth - paddingLeft * 2)), mHeight - paddingTop * 2 - paddingTop / 2, mTextPaint);
        }
    }


    /**
     * 蓝色背景
     * @param canvas
     */
    private void drawBlueColorBackGround(Canvas canvas){
        // Each helper sets both paints before drawing because the paints are shared across types,
        // and the border helper switches the background paint to STROKE.
        mColorPaint.setColor(Color.parseColor("#ff33b5e5"));
        mColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(Color.WHITE);

        drawRoundRectBackground(canvas);
        drawText(canvas);

    }

    /**
     * 橘红色背景
     * @param canvas
     */
    private void drawOrangeColorBackGround(Canvas canvas){
        mColorPaint.setColor(Color.parseColor("#FFA500"));
        mColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(Color.WHITE);

        drawRoundRectBackground(canvas);
        drawText(canvas);
    }

    /**
     * 红色填充背景
     * @param canvas
     */
    private void drawRedColorFillBackGround(Canvas canvas){
        mColorPaint.setColor(Color.RED);
        mColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(Color.WHITE);

        drawRoundRectBackground(canvas);
        drawText(canvas);
    }

    /**
     * 灰色背景
     * @param canvas
     */
    private void drawGrayColorBackGround(Canvas canvas){
        mColorPaint.setColor(Color.parseColor("#DCDCDC"));
        mColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setColor(Color.WHITE);

        drawRoundRectBackground(canvas);
        drawText(canvas);
    }

    /**
     * 红色边框背景
     * @param canvas
     */
    private void drawRedColorBorderBackGround(Canvas canvas){
        mColorPaint.setColor(Color.RED);
        // STROKE with width 1 draws only an outline, and the text takes the same red so the tag
        // appears as a bordered label.
        mColorPaint.setStyle(Paint.Style.STROKE);
        mColorPaint.setStrokeWidth(1f);
        mTextPaint.setColor(Color.RED);

        drawRoundRectBackground(canvas);
        drawText(canvas);
    }


}
