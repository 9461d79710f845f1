/*
 * Single-line number entry component. setViewType reads the JSON attrs into a TextField and uses
 * it to set the hint, the required flag and an optional length limit on the EditText that initView
 * found in the inflated layout. Because setViewType writes to contentEdit, it relies on initView
 * having run first. getValue and isValueEnable give the form the entered text and block submission
 * when a required field is empty.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.customApply.JsonBean.TextField;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.soft.customApply.utils.StringUtils;

public class NumberView extends BaseComponentView {
    private TextView nameTv;
    private EditText contentEdit;

    protected ImageView arrow;
    private TextField textField;
    /**
     * Stays false unless the parsed TextField says otherwise, so a view with no attrs never fails
     * the required check here.
     */
    private boolean isRequired=false;
    /**
     * Only the three-argument constructor stores this, and setEditable(false) reads resources
     * through it.
     */
    private Activity activity;
    private TextView name_tv_Capital;

    public NumberView(Activity activity) {
        super(activity);
    }

    public NumberView(Activity activity, String attrs) {
        super(activity, attrs);
    }

    public NumberView(Activity activity, String attrs, String value) {
        super(activity, attrs, value);
        this.activity = activity;
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);

        if (attrs==null){
            return;
        }
        textField = JsonUtils.parseJsonWithGson(attrs, TextField.class);

        if (textField != null){
            isRequired = textField.isRequired();
            if (isRequired) {
                contentEdit.setHint(textField.getPlaceholder() + "(必填)");
            } else {
                contentEdit.setHint(textField.getPlaceholder());
            }

            // A max of 0 means no limit is configured, so no LengthFilter is installed. With max
            // 20, for example, typing stops at 20 characters.
            if (textField.getMax() != 0) {
                setMaxLength(textField.getMax());
            }
        }
    }

    @Override
    protected void initView() {
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        name_tv_Capital = (TextView) view.findViewById(R.id.name_tv_Capital);
        contentEdit = (EditText) view.findViewById(R.id.content_edit);
        arrow = (ImageView) view.findViewById(R.id.arrow_image);

        if (!TextUtils.isEmpty(value)){
            contentEdit.setText(value);
        }

        // Caps the field's height at 18 lines, so longer text scrolls inside the field.
        contentEdit.setMaxLines(18);
    }

    @Override
    protected void parseAttribute() {

    }

    @Override
    protected void init() {
    }

    private void setMaxLength(int length){
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        //设置最大长度
        contentEdit.setFilters(filters);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        setName();
    }

    private void setName() {
        nameTv.setText(""+StringUtils.CheckTitle(name));
    }


    @Override
    public String getValue() {
        // Text equal to the literal '请选择' counts as nothing entered, so it reads as empty and a
        // required field then fails isValueEnable.
        if ((""+contentEdit.getText().toString()).equals("请选择")){
            return "";
        }
        return contentEdit.getText().toString();
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);

        if (!editable){
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);

            nameTv.setTextColor(activity.getResources().getColor(R.color.flow2_name_color));
        }
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
    }

    @Override
    public boolean isValueEnable() {
        String value = getValue();
        // Shows a toast with the field name and returns false before the base check is reached;
        // otherwise the base class decides.
        if (isRequired && TextUtils.isEmpty(value)){
            Toast.makeText(context,"请填写"+name,Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValueEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_text_field_num_view;
    }
}
