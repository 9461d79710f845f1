/*
 * Multi-line free-text component. setViewType parses the JSON attrs into a TextField. Only for
 * view type 2 does it take the title, the required flag and the placeholder from it and cap input
 * at 2000 characters. initView must have run first, since setViewType writes to the EditText that
 * initView finds. getValue returns the raw text, and isValueEnable rejects a required field that
 * is empty.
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

//多行文本框
public class TextFieldMoreView extends BaseComponentView {
    protected ImageView arrow;
    private TextView nameTv;
    private EditText contentEdit;
    private TextField textFieldMore;
    /**
     * Set only on the type 2 path; any other type leaves it false, so validation falls through to
     * the base class.
     */
    private boolean isRequired=false;
    private Activity activity;

    public TextFieldMoreView(Activity activity) {
        super(activity);
    }

    public TextFieldMoreView(Activity activity, String attrs) {
        super(activity, attrs);
    }

    public TextFieldMoreView(Activity activity, String attrs, String value) {
        super(activity, attrs, value);
        // setEditable(false) reads resources through this field, and only this constructor assigns
        // it.
        this.activity = activity;
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);

        if (attrs==null){
            return;
        }
        textFieldMore = JsonUtils.parseJsonWithGson(attrs, TextField.class);

        if (textFieldMore != null) {
            if (type == 2) {
                setName(""+textFieldMore.getTitle());
                isRequired = textFieldMore.isRequired();
                if (isRequired) {
                    contentEdit.setHint(textFieldMore.getPlaceholder() + "(必填)");
                } else {
                    contentEdit.setHint(""+textFieldMore.getPlaceholder());
                }
                // Replaces any earlier filters on the field with this single 2000-character limit.
                setMaxLength(2000);
            }
        }
    }

    @Override
    protected void initView() {
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        contentEdit = (EditText) view.findViewById(R.id.content_edit);
        arrow = (ImageView) view.findViewById(R.id.arrow_image);

        // A null or empty value leaves the layout's text untouched.
        if (!TextUtils.isEmpty(value)){
            contentEdit.setText(value);
        }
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
        return contentEdit.getText().toString();
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);

        if (!editable){
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
            // Removing the key listener stops keyboard input as well as focus, so the text can
            // then change only through code.
            contentEdit.setKeyListener(null);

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
        // A required field that is empty shows a toast naming the field and returns false without
        // consulting the base class.
        if (isRequired && TextUtils.isEmpty(value)){
            Toast.makeText(context,"请填写"+name,Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValueEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_text_field_view;
    }
}
