/*
 * Single-contact picker built on the abstract base; it sets the title and returns the tapped user.
 */
package com.ixvivik.qihua.components.choose;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.components.choose.single.AbsChooseSingleUserActivity;
import com.ixvivik.qihua.enty.UserInfor;

/**
 * 选择单个联系人：点中的用户放在 extra "user" 里返回。
 * 结果码用 RESULT_CANCELED：ChooseUserlView 用同一个请求码同时接多选(RESULT_OK)和单选的结果，
 * 靠结果码区分；其它调用方只看 extra。
 */
public class ChooseSingleUserActivity extends AbsChooseSingleUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择联系人");
    }

    @Override
    protected void onChooseUser(UserInfor userInfor) {
        // A null pick is ignored and the picker stays open.
        if (userInfor == null) return;
        Intent data = new Intent();
        data.putExtra("user", userInfor);
        // A caller that checks only for RESULT_OK will not treat this as a selection.
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
