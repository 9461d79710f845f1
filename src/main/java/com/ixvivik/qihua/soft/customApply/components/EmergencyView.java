/*
 * Urgency picker built on TextFieldView: the text field cannot be typed into and instead opens a
 * SingleCheckPopup listing option labels. Options come from emergency.getOption() as rows of
 * [label, flag]; the labels fill data, and map links each label to its flag. Picking an option
 * shows its label and stores its flag in fastValue. getFasttype turns that flag into 1 only for
 * "true", while getFastText encodes the shown label under the "fasttext" argument name.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.components.check.SingleCheckPopup;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmergencyView extends TextFieldView {
    private Activity activity;

    public EmergencyView(Activity context) {
        super(context);
        this.activity = context;
    }

    public EmergencyView(Activity context, String desc) {
        super(context, desc);
        this.activity = context;
    }


    private List<String> data = new ArrayList<>();
    private List<List<String>> datalist = new ArrayList<>();
    private HashMap<String, String> map = new HashMap();
    private String fastValue = "";

    public EmergencyView(Activity activity, String desc, String value) {
        super(activity, desc, value);
        this.activity = activity;
    }

    @Override
    protected void init() {
        super.init();
        // setData sets view type 12, which reloads the options through setViewType.
        setData();
    }

    @Override
    protected void initView() {
        super.initView();
        contentEdit.setFocusable(false);
        contentEdit.setFocusableInTouchMode(false);
        arrow.setVisibility(View.VISIBLE);
        nameTv.setText("紧急程度");
        contentEdit.setHint("请选择");
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSinglePop(v);
            }
        });
    }

    private void setContent(String content) {
        contentEdit.setText(content);
    }

    private void showSinglePop(View view) {
        new SingleCheckPopup(context).show(view, data, new SingleCheckPopup.PopupClickListener() {
            @Override
            public void onClick(boolean isSingleTextSelect, String str, int position) {
                // Only text selections change the content. The flag is looked up in map, so a
                // label missing from it leaves fastValue null.
                if (isSingleTextSelect) {
                    setContent(str);
                    fastValue = map.get(str);
                }
            }
        });
    }

    public void setData() {
        setViewType(12);//紧急程度。
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // activity is assigned by every constructor. Read-only mode hides the
        // arrow and removes the click listener so the picker cannot open.
        if (!editable) {
            arrow.setVisibility(View.GONE);
            contentEdit.setOnClickListener(null);
            nameTv.setTextColor(activity.getResources().getColor(R.color.flow2_name_color));

        }
    }

    @Override
    public void setViewType(int viewType) {
        super.setViewType(viewType);
        // If this runs while the superclass constructor is still executing, the field initializers
        // have not run yet and datalist is null, so nothing is loaded. The same early return
        // happens when emergency is null.
        if (datalist == null || emergency == null) {
            return;
        }
        datalist = emergency.getOption();
        data.clear();
        if (datalist != null) {
            for (int i = 0; i < datalist.size(); i++) {
                // Each row needs at least two entries. Example: rows [A, true] and [B, false] give
                // data [A, B] and map {A: true, B: false}.
                data.add(datalist.get(i).get(0));
                map.put(datalist.get(i).get(0), datalist.get(i).get(1));
                MLog.i("aaa", "datalist.getj.get0 == " + datalist.get(i).get(0) + "==" + datalist.get(i).get(1));
            }
        }
        // For pre-filled content, the flag is looked up by the initial value field, not by the
        // text currently shown.
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            fastValue = map.get(value);
        }
    }

    public int getFasttype() {
        if ("true".equals(fastValue)) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getFastText() {
        MLog.i("aaa", "str == " + contentEdit.getText().toString());
        String str = QihuaJni.getInstance(CoreApp.INSTANCE).EncodeArgument("fasttext", contentEdit.getText().toString());
        MLog.i("aaa", "str value3 == " + str);
        return str;
    }
}
