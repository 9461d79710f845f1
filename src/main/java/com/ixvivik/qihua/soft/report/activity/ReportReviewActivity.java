/*
 * Collects a review comment and an optional list of copy recipients, then returns both to the
 * caller as the "content" and "userids" extras with RESULT_OK. Recipients are picked in
 * Message_Choose: the current selection is passed in as preselected ids. On return, the shared
 * ChooseHelper.allSelectedUser list is copied into copyUserRange and summarised in a label. An
 * empty comment blocks submission; an empty recipient list does not.
 */
package com.ixvivik.qihua.soft.report.activity;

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
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.UserInfoUtil;

import java.util.ArrayList;

public class ReportReviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the Message_Choose result back to onActivityResult.
     */
    private final int CHOOSE_COPY_USER_RANGE_CODE = 100;
    private RelativeLayout title_layout_leftRel;
    private TextView title;
    private TextView submit;
    private EditText review_content;
    private RelativeLayout reportCopyUser_range_RL;  // 抄送范围
    private TextView review_copyUser_range_TV;
    /**
     * Current copy recipients; replaced as a whole after each return from the chooser and turned
     * into an id string on submit.
     */
    private ArrayList<UserInfor> copyUserRange = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_review_layout);
        initView();
    }

    private void initView() {
        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        title_layout_leftRel.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("点评");
        submit = (TextView) findViewById(R.id.title_right_menu);
        submit.setVisibility(View.VISIBLE);
        submit.setText("确定");
        submit.setOnClickListener(this);
        review_content = (EditText) findViewById(R.id.review_content);
        reportCopyUser_range_RL = (RelativeLayout) findViewById(R.id.reportCopyUser_range_RL);
        reportCopyUser_range_RL.setOnClickListener(this);
        review_copyUser_range_TV = (TextView) findViewById(R.id.review_copyUser_range_TV);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reportCopyUser_range_RL:  ///选择抄送范围
                chooseCopyRange();
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_right_menu:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                submitReview();
                break;
        }
    }

    private void chooseCopyRange() {
        showLoadingDialog("请稍候...");
        // Builds the preselected ids off the UI thread, then closes the loading dialog and starts
        // the chooser on the UI thread.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<String> userIds = new ArrayList<>();
                for (UserInfor user : copyUserRange) {
                    // Only users whose isInCompany is 0 are sent as preselected; any other users
                    // in copyUserRange are not passed to the chooser.
                    if (user.isInCompany == 0) {
                        userIds.add(user.UserID + "");
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(ReportReviewActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", userIds);
                        // The chooser is opened with fromType "notice", and its result comes back
                        // under CHOOSE_COPY_USER_RANGE_CODE.
                        intent.putExtra("fromType", "notice");
                        startActivityForResult(intent, CHOOSE_COPY_USER_RANGE_CODE);
                    }
                });
            }
        }.start();

    }

    /**
     * 选择回调人员
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_COPY_USER_RANGE_CODE && resultCode == RESULT_OK && data != null) {
            // A shallow clone, so later changes to the shared selection list do not change which
            // users this activity holds.
            copyUserRange = (ArrayList) ChooseHelper.allSelectedUser.clone();
            setCopyRangeLabel();
        }
    }

    private void setCopyRangeLabel() {
        if (null != copyUserRange && copyUserRange.size() > 0) {
            // One recipient shows its name, looked up in the database by UserID. Several
            // recipients show a count; for example, three users give "3个同事". No recipients clear
            // the label.
            if (copyUserRange.size() == 1) {
                UserInfor infor = copyUserRange.get(0);
                UserInfor userInfor = dbSevice.getUserInfor(infor.UserID);
                review_copyUser_range_TV.setText(" " + userInfor.Name);
            } else {
                review_copyUser_range_TV.setText(copyUserRange.size() + "个同事");
            }
        } else {
            review_copyUser_range_TV.setText("");
        }
    }

    private void submitReview() {
        String content = review_content.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请填写点评意见");
            return;
        }
        // An empty recipient list is still passed to bulidSendUserRange; only the comment is
        // required.
        String userids = UserInfoUtil.getInstance().bulidSendUserRange(copyUserRange);
        Intent data = new Intent();
        data.putExtra("content", content);
        data.putExtra("userids", userids);
        setResult(RESULT_OK, data);
        finish();
    }
}
