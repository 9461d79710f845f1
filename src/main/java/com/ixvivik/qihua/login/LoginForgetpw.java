/*
 * First step of password recovery. The user enters a mobile number, which must pass a format check
 * and a connectivity check before a verification code is requested through mQihuaJni.SendCheckCode
 * on a worker thread. The reply is written to the checkCode field and then read on the UI thread.
 * There it either stops the flow with a message or is passed, together with the number, to
 * LoginForgetpwnext. A number handed in under the login_user_account_key_name extra is pre-filled.
 */
package com.ixvivik.qihua.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.StringUtils;

public class LoginForgetpw extends BaseActivity implements View.OnClickListener {

    private TextView backBtn;
    private EditText telText;
    private Button nextbtn;
    /**
     * Reply from SendCheckCode; it is written by the worker thread and read in the Runnable that
     * thread posts afterwards.
     */
    private String checkCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_password);
        initView();
    }

    private void initView() {
        findViewById(R.id.fragment_main_topLinear).setBackgroundResource(R.drawable.fragment_main_login);
        findViewById(R.id.fragment_main_headImage).setBackgroundResource(R.drawable.qihua_app_icon);
        telText = (EditText) findViewById(R.id.fragment_main_telEdit);
        nextbtn = (Button) findViewById(R.id.btnlogin);
        nextbtn.setOnClickListener(this);

        // Tapping this view only finishes the screen.
        backBtn = (TextView) findViewById(R.id.fragment_main_forgetPWText);
        backBtn.setOnClickListener(this);

        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("login_user_account_key_name"))) {
            telText.setText(getIntent().getStringExtra("login_user_account_key_name"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_main_forgetPWText:
                finish();
                break;
            case R.id.btnlogin:
                gonext(v);
                break;
        }
    }


    private void gonext(View v) {
        // Trimmed before the checks, so a number with surrounding spaces is still accepted.
        String tel = telText.getText().toString().trim();
        if (tel == null || tel.length() == 0) {
            showToast("请输入手机号");
            return;
        }
        if (!StringUtils.isMobileNO(tel)) {
            showToast("请输入正确手机号");
            return;
        }

        if (!ConUtil.isConn(LoginForgetpw.this)) {
            showToast("请检测网络连接");
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        getAuCode(tel);
    }

    private void getAuCode(final String tel) {
        showLoadingDialog("获取中...");
        new Thread() {
            @Override
            public void run() {
                // Sends the number with the server address and port from Constent; this blocking
                // call is kept off the UI thread.
                checkCode = mQihuaJni.SendCheckCode("" + Constent.getIp(), Constent.getPort(), "" + tel);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // A MAXTIMES reply is reported as the daily send limit. It must be tested
                        // before the length check below, because it is a non-blank string that
                        // would otherwise be forwarded as a code.
                        if (!TextUtils.isEmpty(checkCode) && checkCode.equals("MAXTIMES")) {
                            Toast.makeText(LoginForgetpw.this, "已达到当日最大发送次数，请明日再试或联系单位云信通管理员", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.i("login", "checkCode_" + (TextUtils.isEmpty(checkCode) ? "empty" : "received"));
                        // Any other non-blank reply is taken as the code and forwarded. For
                        // example, a reply of "  " trims to length 0 and shows the send-failure
                        // toast instead.
                        if (checkCode.trim().length() > 0) {

                            Intent intent = new Intent(LoginForgetpw.this, LoginForgetpwnext.class);
                            intent.putExtra("login_check_code_key_name", checkCode);
                            intent.putExtra("login_user_account_key_name", tel);
                            startActivity(intent);
                            // Finishing removes this step from the back stack, so pressing back on
                            // the next screen does not return here.
                            finish();
                        } else {
                            Toast.makeText(LoginForgetpw.this, "验证码发送失败，稍后再试", Toast.LENGTH_LONG).show();
                        }
                    }
                });


            }
        }.start();
    }
}
