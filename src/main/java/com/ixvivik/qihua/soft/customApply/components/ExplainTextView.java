/*
 * Read-only explanation label for a flow form. setViewType parses the attrs JSON into ExplainText
 * to set the caption and visibility. When that JSON has a link URL, the caption is underlined and
 * a tap opens ApplyWebViewActivity on that URL. setExtData then applies a comma-separated
 * "isUrl,isshow[,url]" string; generateComponent calls it after setViewType, so these flags
 * override the JSON ones. getValue returns the shown caption, and getExtData writes the flags back
 * in the same comma format.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.customApply.JsonBean.ExplainText;
import com.ixvivik.qihua.soft.customApply.activities.ApplyWebViewActivity;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.utils.MLog;

/**
 * description: 文字说明
 */

public class ExplainTextView extends BaseComponentView {
    private TextView name_tv;//审批的说明文字
    private ExplainText explainText;
    /**
     * Visibility flag from the JSON config; getExtData serializes this one.
     */
    private int isIsShow = 0;
    private String url = "";
    private String title = "";
    private int isUrl = 0;//文字的超链接
    /**
     * Visibility flag from extData; setEditable(false) uses this one.
     */
    int isshow = 0;// 文字显示
    /**
     * Assigned only by the three-argument constructor, the one generateComponent calls; the color
     * lookups below depend on it.
     */
    private Activity activity;

    public ExplainTextView(Activity context) {
        super(context);
    }

    public ExplainTextView(Activity context, String desc) {
        super(context, desc);
    }

    public ExplainTextView(Activity activity, String desc, String value) {
        super(activity, desc, value);
        this.activity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_text_explain_view;
    }

    @Override
    protected void initView() {
        name_tv = (TextView) view.findViewById(R.id.name_tv);
    }



    @Override
    public void setViewType(int viewType) {
        super.setViewType(viewType);
        if (attrs == null) {
            return;
        }
        MLog.i("aaa", "说明文字：" + attrs.toString());
        explainText = JsonUtils.parseJsonWithGson(attrs, ExplainText.class);
        if (explainText != null) {
            // The JSON can only make the label visible here; a false flag leaves visibility
            // unchanged.
            if (explainText.isIsShow()) {
                isIsShow = 1;
                name_tv.setVisibility(View.VISIBLE);
            }
            title = explainText.getCaption();
            if (TextUtils.isEmpty(explainText.getLinkUrl())) {
                name_tv.setText(title);
                name_tv.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.black));
                url = "";
            } else {
                // url is read when the click happens, not when the listener is made, so a later
                // setExtData with a third part changes the target.
                url = explainText.getLinkUrl();
                isUrl = 1;
                name_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                name_tv.setText(title);
                name_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(explainText.getLinkUrl())) {
                            context.startActivity(new Intent(context, ApplyWebViewActivity.class)
                                    .putExtra("key_webView_loadUrl", url)
                                    .putExtra("key_webviewpagetitle", "审批说明"));
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getValue() {
        return name_tv.getText().toString();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
    }

    @Override
    public void setEditable(boolean isEdit) {
        super.setEditable(isEdit);
        // Only read-only mode reapplies visibility from isshow. That flag stays 0 unless
        // setExtData set it, which hides the label.
        if (!isEdit) {
            if (isshow == 1) {
                name_tv.setVisibility(View.VISIBLE);
            } else {
                name_tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setExtData(String extData) {
        super.setExtData(extData);
        /**
         * 是否有url标识，是否显示文字标识符,urlpath(url路径)
         */
        if (!TextUtils.isEmpty(extData)) {

            // Only two or three comma-separated parts are read; other counts keep the current
            // flags. Integer.valueOf throws NumberFormatException on a non-numeric flag. Example:
            // "1,1,p" sets isUrl 1, isshow 1 and url p, which gives a visible, underlined caption.
            String[] extStrs = extData.split(",");
            if (extStrs.length == 2) {
                isUrl = Integer.valueOf(extStrs[0]);
                isshow = Integer.valueOf(extStrs[1]);
            } else if (extStrs.length == 3) {
                isUrl = Integer.valueOf(extStrs[0]);
                isshow = Integer.valueOf(extStrs[1]);
                url = extStrs[2];
            }
            if (isshow == 0) {
                name_tv.setVisibility(View.GONE);
            } else {
                name_tv.setVisibility(View.VISIBLE);
            }

            if (isUrl == 0) {
                name_tv.setText(title);
                name_tv.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.black));
            } else {
                name_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                name_tv.setText(title);
                name_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page opens only when the JSON config also had a link URL, yet it
                        // loads url, which the third extData part may have replaced.
                        if (explainText != null && !TextUtils.isEmpty(explainText.getLinkUrl())) {
                            context.startActivity(new Intent(context, ApplyWebViewActivity.class)
                                    .putExtra("key_webView_loadUrl", url)
                                    .putExtra("key_webviewpagetitle", "审批说明"));
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getExtData() {
        String extStr = "";
        // Example: isUrl 1, isIsShow 0 and url p give "1,0,p"; with no link and no JSON show flag
        // it is "0,0,".
        extStr = isUrl + "," + isIsShow + "," + url;
        return extStr;
    }
}
