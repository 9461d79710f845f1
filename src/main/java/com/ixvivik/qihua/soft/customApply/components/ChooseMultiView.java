/*
 * Multi-person picker field. Tapping the row opens Message_Choose through RecvUserHelper. The host
 * Activity must forward its result to dealActivityResult, which copies the shared
 * ChooseHelper.allSelectedUser selection into the helper and refreshes the names and count text.
 * getValue returns the helper's recipient string.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.ArrayList;

/**
 * 多人选择表单
 */
public class ChooseMultiView extends BaseComponentView {
    private TextView chooseKeyTv;
    private TextView chooseNamesTv;
    private TextView chooseCountTv;
    private RecvUserHelper recvUserHelper;
    private String tag = "schedule";
    private String key = "分享范围";

    public ChooseMultiView(Activity context) {
        super(context);
    }

    public ChooseMultiView(Activity context, String attrs, String value) {
        super(context, attrs, value);
    }

    @Override
    protected void init() {
        super.init();
        // Created in init because the base constructor calls init before it inflates the layout,
        // so the helper exists before any click.
        recvUserHelper = new RecvUserHelper();
    }


    @Override
    protected void initView() {
        super.initView();
        chooseKeyTv = (TextView) view.findViewById(R.id.choose_key_tv);
        chooseNamesTv = (TextView) view.findViewById(R.id.choose_names_tv);
        chooseCountTv = (TextView) view.findViewById(R.id.choose_count_tv);
        chooseKeyTv.setText(key);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUser();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_choose_multi_view;
    }

    /**
     * 选择人员
     */
    private void chooseUser() {
        // A tap that FastClickUtil judges too quick after the last one is ignored, so the chooser
        // is not opened twice.
        if (FastClickUtil.isFastClick())
            return;
        // The hosting Activity must be a CoreBaseActivity; any other type fails this cast when the
        // row is tapped.
        recvUserHelper.chooseUser((CoreBaseActivity) context, Message_Choose.class, tag);
    }

    private void setDeptLabelText() {
        String label = recvUserHelper.getLabel();
        int count = recvUserHelper.getCount();
        chooseNamesTv.setText("" + label);
        // Example: 3 people selected shows "3人"; with none selected the count text is cleared.
        if (count > 0) {
            chooseCountTv.setText(count + "人");
        } else {
            chooseCountTv.setText("");
        }
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the helper's default request code with RESULT_OK is handled; a cancelled pick keeps
        // the previous selection.
        if (requestCode == RecvUserHelper.DEFAULT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The shared static list is shallow-copied, so later changes to
            // ChooseHelper.allSelectedUser do not alter this field's list.
            recvUserHelper.setWorksArray((ArrayList) ChooseHelper.allSelectedUser.clone());
            setDeptLabelText();
        }
    }

    @Override
    public String getValue() {
        return recvUserHelper.getRecvUsers();
    }
}
