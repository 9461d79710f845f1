/*
 * Builds one form field's view for an Activity and holds its attribute string, value, name, type
 * and extra data. The three-argument constructor stores context, attrs and value, then runs the
 * hooks parseAttribute, init, inflateView and initView in that fixed order, so a subclass reads
 * its settings first and looks up child views only after inflation. Subclasses must supply
 * getLayoutId and override getValue, getExtData and the enable checks, which by default return
 * empty strings and true.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 组件基类
 */
public abstract class BaseComponentView {
    protected View view;
    protected Activity context;
    protected String attrs;
    public String value;
    protected String name;
    protected int type;
    public String extData;
    protected boolean editable = true;

    public BaseComponentView(Activity context) {
        this(context, null);
    }

    public BaseComponentView(Activity context, String attrs) {
        this(context, attrs, null);
    }

    /**
     * The hooks run inside this constructor, so a subclass's own field initializers have not yet
     * been applied when its overrides execute.
     */
    public BaseComponentView(Activity context, String attrs, String value) {
        this.context = context;
        this.attrs = attrs;
        this.value = value;
        parseAttribute();
        init();
        inflateView();
        initView();
    }

    protected void parseAttribute() {

    }

    protected void init() {

    }

    protected void inflateView() {
        // Inflating with a null parent discards the layout root's XML layout params, so the next
        // line sets full width and wrap-content height.
        view = LayoutInflater.from(context).inflate(getLayoutId(), null, true);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    protected abstract int getLayoutId();

    protected void initView() {

    }

    public View getView() {
        return view;
    }

    public String getValue() {
        // The default ignores the stored value field and returns an empty string; subclasses
        // override this to report their input.
        return "";
    }

    /**
     * 返回true 表示可以生成内容，否则 不生成
     */
    public boolean allowGenerateContent() {
        return true;
    }

    public boolean isValueEnable() {
        return true;
    }

    public String getExtData() {
        return "";
    }


    /**
     * 设置组件的value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The name is converted to half-width first and then cut to at most 10 chars; a 12-char name
     * keeps its first 10. A null name throws from ToDBC.
     */
    public void setName(String name) {
        String dbcName = ToDBC(name);
        if (dbcName.length() > 10) {
            name = dbcName.substring(0, 10);
        } else {
            name = dbcName;
        }
        this.name = name;
    }

    public void setViewType(int type) {
        this.type = type;
    }

    /**
     * 把全角字符转换为半角的方法
     */
    public static String ToDBC(String str) {
        // U+3000 (12288) becomes a plain space; U+FF01 to U+FF5E shift down by 65248 to ASCII,
        // e.g. '！' (65281) becomes '!' (33). All other chars are unchanged.
        char[] array = str.toCharArray();
        for (int i = 0; i < array.length; i++) {
            if (array[i] == 12288) {
                array[i] = (char) 32;
                continue;
            }
            if (array[i] > 65280 && array[i] < 65375) {
                array[i] = (char) (array[i] - 65248);
            }
        }
        return new String(array);
    }

    public void setExtData(String extData) {
        this.extData = extData;

    }

    public void setEditable(boolean b) {
        editable = b;
    }
}
