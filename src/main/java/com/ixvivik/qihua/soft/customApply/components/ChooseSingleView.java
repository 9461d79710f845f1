/*
 * Single-user picker field labelled for choosing a driver. A tap starts ChooseSingleUserActivity
 * for a result with request code 100. The host must pass results to dealActivityResult, which
 * reads a serialized UserInfor from the "user" extra, shows its name and keeps its id. getValue
 * returns that id.
 */
package com.ixvivik.qihua.soft.customApply.components;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.enty.UserInfor;

/**
 * 单人选择表单
 */
public class ChooseSingleView extends BaseComponentView {
    private TextView chooseKeyTv;
    private TextView chooseNameTv;
    private int chooseUserId;
    private String key;
    private String hint;
    private static final int REQUEST_CODE_CHOOSE_SINGLE_USER = 100;

    public ChooseSingleView(Activity context) {
        super(context);
    }

    public ChooseSingleView(Activity context, String attrs, String value) {
        super(context, attrs, value);
    }

    @Override
    public void parseAttribute() {
        super.parseAttribute();
        key = " 驾驶员:";
        hint = "选择一名驾驶员";
    }

    @Override
    protected void initView() {
        super.initView();
        chooseKeyTv = (TextView) view.findViewById(R.id.choose_key_tv);
        chooseNameTv = (TextView) view.findViewById(R.id.choose_name_tv);
        chooseKeyTv.setText(key);
        chooseNameTv.setHint(hint);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSingleUser();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_choose_single_view;
    }

    private void chooseSingleUser() {
        Intent intent = new Intent(context, ChooseSingleUserActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE_CHOOSE_SINGLE_USER);
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; if data is null or has no "user" extra, the earlier
        // choice stays.
        if (requestCode == REQUEST_CODE_CHOOSE_SINGLE_USER) {
            if (data != null && data.getSerializableExtra("user") != null) {
                UserInfor user = (UserInfor) data.getSerializableExtra("user");
                chooseNameTv.setText(user.Name);
                chooseUserId = user.UserID;
            }
        }
    }

    @Override
    public String getValue() {
        // Before any choice the id is 0, so this returns "0".
        return "" + chooseUserId;
    }
}
