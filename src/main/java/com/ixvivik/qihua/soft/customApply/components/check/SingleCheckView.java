/*
 * Choice field built on TextFieldView: the text box is made non-focusable, and while the field is
 * editable both the box and the whole row open showChoices. setViewType copies the options, the
 * required flag, the placeholder and the title from the parsed checkText. showChoices passes the
 * options to SingleCheckPopup and writes the picked label into contentEdit; cancelling leaves the
 * text unchanged. MultiCheckView overrides showChoices and reuses the rest.
 */
package com.ixvivik.qihua.soft.customApply.components.check;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixvivik.qihua.soft.customApply.components.TextFieldView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选 (type 3): the field opens a list of the CheckText options and shows the chosen label, which
 * is also the value.
 */
public class SingleCheckView extends TextFieldView {
    /**
     * Starts empty and is replaced by a copy of the template's options, so changes here do not
     * touch checkText.
     */
    protected List<String> options = new ArrayList<>();

    public SingleCheckView(Activity activity) {
        super(activity);
    }

    public SingleCheckView(Activity activity, String attrs) {
        super(activity, attrs);
    }

    public SingleCheckView(Activity activity, String attrs, String value) {
        super(activity, attrs, value);
    }

    @Override
    protected void initView() {
        super.initView();
        // Picked from a list, never typed.
        contentEdit.setFocusable(false);
        contentEdit.setFocusableInTouchMode(false);
        contentEdit.setHint("请选择");
        arrow.setVisibility(View.VISIBLE);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editable is read at click time, so a later change to it takes effect without
                // registering the listener again.
                if (editable) {
                    showChoices(contentEdit);
                }
            }
        };
        contentEdit.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
    }

    @Override
    public void setViewType(int type) {
        super.setViewType(type);
        // Without parsed template data the defaults stand: no options and the plain hint.
        if (checkText == null) {
            return;
        }
        if (checkText.getOption() != null) {
            options = new ArrayList<>(checkText.getOption());
        }
        isRequired = checkText.isRequired();
        String hint = TextUtils.isEmpty(checkText.getPlaceholder()) ? "请选择" : checkText.getPlaceholder();
        // E.g. a required field with the placeholder 请选择部门 shows 请选择部门(必填).
        contentEdit.setHint(isRequired ? hint + "(必填)" : hint);
        if (!TextUtils.isEmpty(checkText.getTitle())) {
            setName(checkText.getTitle());
        }
    }

    protected void showChoices(View anchor) {
        if (options == null || options.isEmpty()) {
            Toast.makeText(context, "没有可选项", Toast.LENGTH_SHORT).show();
            return;
        }
        new SingleCheckPopup(context).show(anchor, options, new SingleCheckPopup.PopupClickListener() {
            @Override
            public void onClick(boolean isSingleTextSelect, String str, int position) {
                if (isSingleTextSelect) {
                    contentEdit.setText(str);
                }
            }
        });
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        if (!editable) {
            arrow.setVisibility(View.GONE);
            // Read-only mode removes both click listeners and the hint, so only the chosen label
            // is shown.
            contentEdit.setOnClickListener(null);
            view.setOnClickListener(null);
            contentEdit.setHint("");
        }
    }

    @Override
    public boolean isValueEnable() {
        // Only the required check runs here; the parent's isValueEnable is not called.
        if (isRequired && TextUtils.isEmpty(getValue())) {
            Toast.makeText(context, "请选择" + name, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
