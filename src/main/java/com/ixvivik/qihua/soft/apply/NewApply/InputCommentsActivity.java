/*
 * Collects a free-text opinion and, optionally, a set of copy recipients, then returns both to the
 * caller together with the state and id it was started with. Intent extras set the title and hint,
 * and a non-empty approvlcopy shows the recipient row. Recipients are picked through
 * RecvUserHelper and Message_Choose: ids from flow2 and the current user are disabled, and users
 * named in flow2 are passed as already chosen. When the picker returns, its selection is copied
 * into the helper and the label is updated. Confirming hides the keyboard and returns "reason" and
 * "fwUsers".
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 申请界面  输入意见
 */

public class InputCommentsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code 1009 passed to the picker and checked in onActivityResult.
     */
    public static final int CHOOSE_COPY_USER_REQUEST_CODE = 1009;
    /**
     * Tag handed to recvUserHelper.chooseUser along with the picker class and request code.
     */
    private String tag = "flow2Copy";
    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private TextView titlecontext;
    private TextView tvRight;
    private EditText tv_content_infor;
    private TextView content_tv;
    private String title;
    private String notice;
    private String hint;
    /**
     * id and state are not used on this screen; they default to 0 and are echoed back unchanged in
     * the result.
     */
    private int id = 0;
    private int state = 0;
    /**
     * Optional flow record; when absent, only the current user is disabled and no users are marked
     * as already chosen.
     */
    private Flow2flowinfo flow2;
    private String approvlcopy;
    private RelativeLayout rl_choose;
    private TextView tv_all_person;
    /**
     * Holds the selected recipients between picker rounds; confirmReason reads them back from
     * here.
     */
    private RecvUserHelper recvUserHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_comments);
        title = getIntent().getStringExtra("title");
        notice = getIntent().getStringExtra("notice");
        hint = getIntent().getStringExtra("hint");
        state = getIntent().getIntExtra("state", 0);
        id = getIntent().getIntExtra("id", 0);
        flow2 = (Flow2flowinfo) getIntent().getSerializableExtra("flow2");
        // Only whether this is empty matters: it decides if the recipient row is shown.
        approvlcopy = getIntent().getStringExtra("approvlcopy");
        recvUserHelper = new RecvUserHelper();
        initView();
    }

    private void initView() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        content_tv = (TextView) findViewById(R.id.content_tv);
        tv_content_infor = (EditText) findViewById(R.id.tv_content_infor);

        if (!TextUtils.isEmpty(title)) {
            titlecontext.setText(title);
        } else {
            titlecontext.setVisibility(View.GONE);
        }
        // content_tv is always hidden, whatever extras are passed.
        content_tv.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(hint)) {
            tv_content_infor.setHint(hint);
        }
        tv_all_person = (TextView) findViewById(R.id.tv_all_person);
        rl_choose = (RelativeLayout) findViewById(R.id.rl_choose);
        if (TextUtils.isEmpty(approvlcopy)) {
            rl_choose.setVisibility(View.GONE);
        } else {
            rl_choose.setVisibility(View.VISIBLE);
        }
        rl_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUser();
            }
        });
    }

    private void chooseUser() {
        if (FastClickUtil.isFastClick()) return;
        ArrayList<String> organize_allReadyChoosed_users = new ArrayList<>();
        organize_allReadyChoosed_users.clear();
        // The disabled list is rebuilt each time, so it follows flow2 and the current user id.
        ArrayList<String> filterArrayUser = getDisableUserList();
        recvUserHelper.setDisableUserIds(filterArrayUser);

        if (flow2 != null) {
            // approvalusers is split on an escaped pipe because a bare "|" is regex alternation
            // and would split between every character; "12|34" gives "12" and "34".
            organize_allReadyChoosed_users.addAll(Arrays.asList(flow2.approvalusers.split("\\|")));
            organize_allReadyChoosed_users.add("" + flow2.senduser);
            if (flow2.fwuser.equals(""))
                organize_allReadyChoosed_users.add("" + flow2.senduser);
            // 抄送人最多50人
            if (recvUserHelper.getRecvUsers(flow2.fwuser).size() == 50) {
                // The picker is not opened when the recipients parsed from flow2.fwuser already
                // number exactly 50.
                showToast("抄送人已满50人");
                return;
            }
        }
        // The users collected from flow2 are passed to the helper as already chosen before the
        // picker opens.
        recvUserHelper.setfilterNum(organize_allReadyChoosed_users);
        recvUserHelper.chooseUser(this, Message_Choose.class, tag, CHOOSE_COPY_USER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_COPY_USER_REQUEST_CODE && resultCode == RESULT_OK) {
            // A shallow clone of the shared selection is stored so later picker sessions do not
            // change it.
            recvUserHelper.setWorksArray((ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone());
            setDeptLabelText();
        }
    }

    /**
     * The label shows the user's Name for one recipient and "N个同事" for several; a null or empty
     * selection leaves the label unchanged.
     */
    private void setDeptLabelText() {
        if (recvUserHelper.getWorksArray() != null && recvUserHelper.getWorksArray().size() > 0) {
            if (recvUserHelper.getWorksArray().size() == 1) {
                UserInfor userInfo = recvUserHelper.getWorksArray().get(0);
                tv_all_person.setText(userInfo.Name + "");
            } else {
                tv_all_person.setText(recvUserHelper.getWorksArray().size() + "个同事");
            }
        }
    }

    private ArrayList<String> getDisableUserList() {
        ArrayList<String> disableUserList = new ArrayList<String>();
        if (flow2 != null) {
            // fwuser is comma-separated while approvalusers is pipe-separated, so "3,9" gives "3"
            // and "9".
            disableUserList.addAll(Arrays.asList(flow2.fwuser.split(",")));
            disableUserList.addAll(Arrays.asList(flow2.approvalusers.split("\\|")));
            disableUserList.add(String.valueOf(flow2.senduser));
        }
        // The current user is always disabled, with or without flow2, so they cannot copy
        // themselves.
        disableUserList.add(QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID() + "");
        return disableUserList;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_layout_leftRel) {
            finish();
        } else if (i == R.id.title_layout_rightRel) {
            confirmReason(v);
        }

    }

    private void confirmReason(View v) {
        if (FastClickUtil.isFastClick()) return;
        // The keyboard is hidden using the tapped view's window token before the screen closes.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        String content = tv_content_infor.getText().toString();
        // The no-argument getRecvUsers returns the chosen recipients as one string for the
        // "fwUsers" extra.
        String fwUsers = recvUserHelper.getRecvUsers();
        Intent intent = new Intent();
        intent.putExtra("state", state);
        intent.putExtra("id", id);
        intent.putExtra("reason", content);
        intent.putExtra("fwUsers", fwUsers);
        // The reason is returned even when it is empty, and fwUsers may hold no recipients.
        setResult(RESULT_OK, intent);
        finish();
    }
}
