/*
 * Single-line text component whose setup depends on the view type. Type 1 parses the JSON attrs
 * into a TextField and configures the hint, the required flag, single-line ellipsizing, a
 * 100-character limit and the title. Types 3, 4 and 12 only parse the attrs into CheckText or
 * Emergency and keep them in protected fields. The EditText comes from initView, which setViewType
 * relies on having run. In read-only mode the field is shrunk to one truncated line and input is
 * removed.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.customApply.JsonBean.CheckText;
import com.ixvivik.qihua.soft.customApply.JsonBean.Emergency;
import com.ixvivik.qihua.soft.customApply.JsonBean.TextField;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.soft.customApply.utils.StringUtils;

//单行文本框
public class TextFieldView extends BaseComponentView {
    protected ImageView arrow;
    protected TextView nameTv;
    protected EditText contentEdit;

    protected TextField textField;
    protected CheckText checkText;
    protected Emergency emergency;

    /**
     * Only the type 1 path can set this, so the other types never fail the required check here.
     */
    protected boolean isRequired = false;

    private Activity activity;


    public TextFieldView(Activity activity) {
        super(activity);
    }

    public TextFieldView(Activity activity, String attrs) {
        super(activity, attrs);
    }

    public TextFieldView(Activity activity, String attrs, String value) {
        super(activity, attrs, value);
        this.activity = activity;
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);
        if (attrs == null) {
            return;
        }
        if (type == 1) {
            textField = JsonUtils.parseJsonWithGson(attrs, TextField.class);

            if (textField != null) {
                if (type == 1) {
                    contentEdit.setHint("" + textField.getPlaceholder());
                    contentEdit.setSingleLine(true);
                    contentEdit.setEllipsize(TextUtils.TruncateAt.END);

                    // The 100-character cap replaces any filters the layout set.
                    setMaxLength(100);

                    isRequired = textField.isRequired();
                    // For a required field, this overwrites the plain hint set above with the
                    // placeholder plus the '(必填)' suffix.
                    if (isRequired) {
                        contentEdit.setHint(textField.getPlaceholder() + "(必填)");
                    }

                    setName("" + textField.getTitle());
                }
            }
        } else if (type == 3 || type == 4) {
            // No hint, limit or title is applied for these types; only the parsed bean is kept.
            checkText = JsonUtils.parseJsonWithGson(attrs, CheckText.class);

        } else if (type == 12) {//紧急程度
            emergency = JsonUtils.parseJsonWithGson(attrs, Emergency.class);
        }
    }

    @Override
    protected void parseAttribute() {
    }

    @Override
    protected void initView() {
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        contentEdit = (EditText) view.findViewById(R.id.content_edit);
        arrow = (ImageView) view.findViewById(R.id.arrow_image);

        // A null or empty value keeps the layout's default text.
        if (!TextUtils.isEmpty(value)) {
            contentEdit.setText(value);
        }
    }

    @Override
    protected void init() {
    }

    private void setMaxLength(int length) {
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
        nameTv.setText("" + StringUtils.CheckTitle(name));
    }


    @Override
    public String getValue() {
        return contentEdit.getText().toString();
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);

        if (!editable) {
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);

            // The colour lookup uses the name view's own context, which every constructor provides.
            nameTv.setTextColor(ContextCompat.getColor(nameTv.getContext(), R.color.flow2_name_color));

            // Read-only display: the width is capped at 90 pixels and the text kept to one
            // ellipsized line, so long text ends in an ellipsis. Removing the key listener then
            // blocks keyboard input.
            contentEdit.setMaxWidth(90);
            contentEdit.setEllipsize(TextUtils.TruncateAt.END);
            contentEdit.setSingleLine();
            contentEdit.setLines(1);
            contentEdit.setKeyListener(null);
        }

    }


    @Override
    public boolean isValueEnable() {
        String value = getValue();
        // A required field that is empty shows a toast with the field name and returns false;
        // otherwise the base class decides.
        if (isRequired && TextUtils.isEmpty(value)) {
            Toast.makeText(context, "请填写" + name, Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValueEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_text_field_public_view;
    }

}
