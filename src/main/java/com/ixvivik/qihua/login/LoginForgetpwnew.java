/*
 * Last step of password recovery. It takes the account number and verification code from the
 * previous screen, checks a new password entered twice, and submits it with
 * mQihuaJni.ForgetChangePassword on a worker thread. Before that call the worker selects a company
 * ID. It prefers one cached per number in SharedPreferences; otherwise it asks the native layer
 * and caches the answer. On success the password is saved locally and the user is sent straight
 * into MainActivity. The stored login state is cleared in onCreate and set to true again only in
 * doLogIn.
 */
package com.ixvivik.qihua.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

public class LoginForgetpwnew extends BaseActivity implements View.OnClickListener {

    private Button finishBtn;
    private EditText newPwTextView, surePwTextView;
    private TextView backBtn;
    /**
     * Set from the trimmed first field in changPw, then read by the worker thread, the UI Runnable
     * and doLogIn.
     */
    private String newPw = "";
    private String tel = "";
    private String checkCode = "";
    /**
     * Result of ForgetChangePassword. The worker thread writes it before posting the UI Runnable
     * that reads it; 0 is treated as success.
     */
    int status = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pdwnew);

        initData();
        initView();
        // Clears the saved login state while recovery is in progress; doLogIn sets it back to
        // true.
        SharedPreferencesUtil
                .putLoginState(this,false);

    }

    private void initData() {
        if (getIntent() != null) {
            // Both values come from the previous recovery step's extras and are sent unchanged
            // with the new password.
            tel = getIntent().getStringExtra("login_user_account_key_name");
            checkCode = getIntent().getStringExtra("login_check_code_key_name");
        }
    }

    private void initView() {
        newPwTextView = (EditText) findViewById(R.id.fragment_main_newPWEdit);
        surePwTextView = (EditText) findViewById(R.id.fragment_main_surePWEdit);

        finishBtn = (Button) findViewById(R.id.btnlogin);
        finishBtn.setOnClickListener(this);

        backBtn = (TextView) findViewById(R.id.fragment_main_returnLognText);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_main_returnLognText:
                finish();
                break;
            case R.id.btnlogin:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                changPw();
                break;
        }
    }


    private void changPw() {
        newPw = newPwTextView.getText().toString().trim();
        String newPw2 = surePwTextView.getText().toString().trim();
        if (newPw == null || newPw.length() == 0) {
            showToast("请输入新密码");
            return;
        }

        //密码格式判断
        int mintimes = 6;
        int maxtimes = 16;

        // The format is checked before the confirmation field is read, so a badly formed password
        // is rejected even when the confirmation is empty; only a result of 1 passes.
        int mflag = mQihuaJni.CheckPasswordFormat(newPw, mintimes, maxtimes);
        if (mflag != 1) {
            ConUtil.showToast(LoginForgetpwnew.this, "密码为" + mintimes + "-"  + maxtimes + "位字母、数字和符号的组合，不支持特殊字符");
            return;
        }

        if (newPw2 == null || newPw2.length() == 0) {
            showToast("请输入确认新密码");
            return;
        }

        if (!newPw.equals(newPw2)) {
            showToast("两次输入不一致");
            return;
        }
        if (!ConUtil.isConn(LoginForgetpwnew.this)) {
            showToast("请检测网络连接");
            return;
        }

        showLoadingDialog("修改中...");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Example: if number X has cached ID 42, the worker selects 42 directly. If
                // nothing is cached (0), it asks GetMyCompanyID(0); a non-zero answer is cached
                // under X and selected, while 0 ends the attempt with the account-not-enabled
                // toast.
                int companyId = SharedPreferencesUtil.getCompanyId(QIhuaAPP.getInstance(), tel);
                if (companyId != 0) {
                    mQihuaJni.SetUseCompID(companyId);
                } else {
                    int id = mQihuaJni.GetMyCompanyID(0);
                    if (id != 0) {
                        SharedPreferencesUtil
                                .putCompanyId(QIhuaAPP.getInstance(), tel, id);
                        mQihuaJni.SetUseCompID(mQihuaJni.GetMyCompanyID(0));
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                showToast("该账号未开通");
                            }
                        });
                        // Returning here skips the password change entirely; the loading dialog is
                        // dismissed by the Runnable posted just above.
                        return;
                    }
                }

                // Sends the server address and port from Constent, the number, the code from the
                // previous step and the new password.
                status = mQihuaJni.ForgetChangePassword("" + Constent.getIp(), Constent.getPort(), "" + tel, "" + checkCode, "" + newPw);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (status == 0) {
                            Toast.makeText(LoginForgetpwnew.this, "密码修改成功", Toast.LENGTH_LONG).show();
                            // Saved under the company ID now in use, the same key
                            // AmendPasswordActivity uses to store and read the local password.
                            SharedPreferencesUtil.putPassWord(getApplicationContext(), mQihuaJni.GetCompID(), newPw);
                            doLogIn();
                        } else {
                            Toast.makeText(LoginForgetpwnew.this, "密码修改失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        }).start();
    }


    /**
     * 修改成功后用新密码登录
     */
    private void doLogIn() {
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);

        Intent intent = new Intent(LoginForgetpwnew.this, MainActivity.class);
        intent.putExtra("login_user_account_key_name", tel);
        intent.putExtra("login_user_password_key_name", newPw);
        // Passes the account and new password as extras, together with a fixed type of 10010.
        intent.putExtra("type", 10010);
        startActivity(intent);
        SharedPreferencesUtil
                .putLoginState(LoginForgetpwnew.this, true);
        // Finishing after starting MainActivity keeps this screen out of the back stack.
        finish();
    }

}
