/*
 * Lets a signed-in user change their password. A tap on the commit button checks the three inputs
 * on the UI thread, then passes the new password to mQihuaJni.ChangePassword on a worker thread.
 * The outcome does not come back from that call but later through HanderRecvMsg, which closes the
 * loading dialog opened before the thread started. The newPassword field carries the accepted
 * value across that gap, so it is written to SharedPreferences, under the current company ID, only
 * once the callback reports success.
 */
package com.ixvivik.qihua.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

public class AmendPasswordActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout tv_back;
    private EditText newPwd;
    private EditText qrnewped;
    private EditText oldPwd;
    private Button commitPwdBtn;
    /**
     * Holds the last password that passed checkPassword; it stays null until then, and
     * HanderRecvMsg saves it only when it is non-null.
     */
    private String newPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amend_pwd_layout);
        initView();
    }

    private void initView() {

        oldPwd = (EditText) findViewById(R.id.edit_oldPwd);
        newPwd = (EditText) findViewById(R.id.edit_newped);
        qrnewped = (EditText) findViewById(R.id.edit_con_newped);
        tv_back = (RelativeLayout) this.findViewById(R.id.title_tv_back);
        tv_back.setOnClickListener(this);

        commitPwdBtn = (Button) findViewById(R.id.btn_commitpwd);
        commitPwdBtn.setOnClickListener(this);
    }

    /**
     * Only callback type 200009 is handled; every other type is ignored here. errcode 0 saves the
     * pending password and closes the screen, 1 is shown as a network failure, and any other value
     * as a plain failure, leaving the screen open for another try.
     */
    @Override
    public void HanderRecvMsg(int CallBackType, int errcode, int currentID,
                              String recvdata1, String recvdata2, String recvdata3) {

        switch (CallBackType) {
            case 200009://修改密码的结果回调
                MLog.i("changePwd", "==ChangePassword==");
                dismissDialog();
                if (errcode == 0) {
                    if (newPassword != null) {
                        SharedPreferencesUtil.putPassWord(AmendPasswordActivity.this, mQihuaJni.GetCompID(), newPassword);
                    }
                    ConUtil.showToast(AmendPasswordActivity.this, "密码修改成功");
                    finish();
                } else if (errcode == 1) {
                    ConUtil.showToast(AmendPasswordActivity.this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(AmendPasswordActivity.this, "密码修改失败");
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv_back:
                finish();
                break;
            case R.id.btn_commitpwd://提交修改的新密码
                // Returns early when FastClickUtil reports a rapid repeat tap, so a double tap
                // does not start a second change request.
                if (FastClickUtil.isFastClick())
                    return;
                submitNewPwd();
                break;
        }
    }

    private void submitNewPwd() {
        //判断输入的密码是否合法
        String passWord = SharedPreferencesUtil.getPassWord(AmendPasswordActivity.this, mQihuaJni.GetCompID());
        String strOldPwd = oldPwd.getText().toString();
        String strNewPwd = newPwd.getText().toString();
        String confirmNewPwd = qrnewped.getText().toString();

        if (checkPassword(passWord, strOldPwd, strNewPwd, confirmNewPwd)) {
            // Stored before the thread starts because HanderRecvMsg later reads this field to
            // persist the password on success.
            newPassword = strNewPwd;
            //修改密码的结果在回调 HanderRecvMsg中处理
            showLoadingDialog();
            // The native call runs off the UI thread; the loading dialog stays up until
            // HanderRecvMsg dismisses it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MLog.i("changePwd", "==ChangePassword==");
                    mQihuaJni.ChangePassword("" + newPassword);

                }
            }).start();
        }

    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast, returning true
     * only if all pass. Example: the old password matches, the new one is "pass1234" and the
     * confirmation "pass1235"; if the native format check returns 1, it fails at the mismatch step
     * with no field cleared. Only the old-password and Chinese-character failures clear input.
     */
    private boolean checkPassword(String ownerPassword, String oldPassword, String newPassword, String surePassword) {
        if (TextUtils.isEmpty(oldPassword)) {
            ConUtil.showToast(AmendPasswordActivity.this, "原密码不能为空");
            return false;
        }
        //与本地保存的密码判断
        if (!oldPassword.equals(ownerPassword)) {
            ConUtil.showToast(AmendPasswordActivity.this, "原密码不正确");
            oldPwd.setText("");
            return false;
        }
        //密码格式判断
        int mintimes = 6;
        int maxtimes = 16;
        MLog.i("changePwd", "==CheckPasswordFormat=start=");
        // The format flag is computed before the new password's empty check but tested after it,
        // so an empty entry gets the empty-password message rather than the format one; only a
        // result of 1 counts as valid.
        int flag = mQihuaJni.CheckPasswordFormat(newPassword, mintimes, maxtimes);
        MLog.i("changePwd", "==CheckPasswordFormat=end=");
        //新密码 不能为空
        if (TextUtils.isEmpty(newPassword)) {
            ConUtil.showToast(AmendPasswordActivity.this, "新密码不能为空");
            return false;
        }
        if (flag != 1) {
            ConUtil.showToast(AmendPasswordActivity.this, "密码为" + mintimes + "-" + maxtimes + "位字母、数字和符号的组合，不支持特殊字符");
            return false;
        }
        //确认新密码不能为空
        if (TextUtils.isEmpty(surePassword)) {
            ConUtil.showToast(AmendPasswordActivity.this, "确认密码不能为空");
            return false;
        }
        //两次输入的新密码应一致
        if (!newPassword.equals(surePassword)) {
            ConUtil.showToast(AmendPasswordActivity.this, "两次密码输入不一致");
            return false;
        }
        //不能和旧密码一样
        if (newPassword.equals(oldPassword)) {
            ConUtil.showToast(AmendPasswordActivity.this, "修改的新密码不能与原密码一致");
            return false;
        }
        //是否输入中文
        if (ConUtil.isContainsChinese(newPassword) || ConUtil.isContainsChinese(surePassword)) {
            ConUtil.showToast(AmendPasswordActivity.this, "中文新密码包含字符请重新填写");
            newPwd.setText("");
            qrnewped.setText("");
            return false;
        }
        return true;
    }

}
