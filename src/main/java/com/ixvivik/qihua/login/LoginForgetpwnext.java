/*
 * Handles the password-recovery step where the user enters the SMS code for the phone number
 * passed in by the previous screen. On open it shows the number and starts a 60-second countdown
 * that locks the resend button. Resending runs on a background thread and stores the returned code
 * in checkCode. Tapping next compares the typed code with checkCode, downloads company info off
 * the UI thread, then opens one of two screens with the phone number and code.
 */
package com.ixvivik.qihua.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;

/**
 * 找回登录密码：获取并校验手机验证码
 */


public class LoginForgetpwnext extends BaseActivity implements View.OnClickListener{
    private LinearLayout countDownBtn;
    private TextView mobleTextView, backBtn;
    private EditText aucodeTextView;
    private TextView countDownTextView;
    private Button nextbtn;
    /**
     * Starts as the code passed in the intent and is replaced by each successful resend; gonext
     * compares input against it and it is forwarded to the next screen.
     */
    private String checkCode = "";         //验证码
    private String tel="";
    /**
     * Seconds left in the countdown; runnableTime decrements it once per tick and resets it to 60
     * when it reaches zero.
     */
    private int Time =60;
    private Handler mhHandler=new Handler();
    /**
     * True while a countdown is pending, so resend clicks are ignored; only the final tick of
     * runnableTime clears it.
     */
    private boolean isCountDown = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_psdnext);
        initData();
        initView();
        // The countdown starts at once, so the resend button stays locked for the first 60 seconds
        // after opening.
        TimeUp();
    }

    private void initData(){
        // Each field is overwritten only when its extra is non-empty, so a missing extra leaves
        // the empty-string default.
        if(getIntent()!=null) {
            if(!TextUtils.isEmpty(getIntent().getStringExtra("login_user_account_key_name")))
                tel = getIntent().getStringExtra("login_user_account_key_name");
            if(!TextUtils.isEmpty(getIntent().getStringExtra("login_check_code_key_name")))
                checkCode = getIntent().getStringExtra("login_check_code_key_name");
        }
    }

    private void initView()
    {
        mobleTextView = (TextView)findViewById(R.id.fragment_main_authTelText);
        aucodeTextView = (EditText)findViewById(R.id.fragment_main_authCodeEdit);
        countDownBtn = (LinearLayout)findViewById(R.id.fragment_main_authCodeBtn);
        countDownBtn.setOnClickListener(this);
        countDownTextView = (TextView)findViewById(R.id.fragment_main_countDownText);
        nextbtn = (Button)findViewById(R.id.btnlogin);
        nextbtn.setOnClickListener(this);
        backBtn = (TextView)findViewById(R.id.fragment_main_returnLognText);
        backBtn.setOnClickListener(this);
        // Appends the number to whatever label text the layout already holds rather than replacing
        // it.
        mobleTextView.setText(mobleTextView.getText()+tel);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.fragment_main_returnLognText:
                finish();
                break;
            case R.id.fragment_main_authCodeBtn:
                if(isCountDown)
                    return;
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken() ,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                getAuCode();
                break;
            case R.id.btnlogin:
                gonext();
                break;
            default:
                break;
        }
    }

    /**
     * Each tick decrements Time and re-arms itself through TimeUp while Time stays positive; for
     * example the tick taking Time from 1 to 0 resets it to 60, clears isCountDown and shows the
     * plain resend label.
     */
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            Time --;
            if(Time > 0)
            {
                TimeUp();
            }else{
                Time = 60;
                isCountDown = false;
                countDownTextView.setText("重新获取");
            }

        }
    };
    @Override
    protected void onDestroy() {
        // Drops any pending tick so the runnable never updates views after the activity is gone.
        mhHandler.removeCallbacks(runnableTime);
        super.onDestroy();
    }

    /**
     * Sets the lock flag, schedules the next tick one second later and shows the seconds
     * remaining, e.g. "60s重新获取" on the first call.
     */
    public void TimeUp()
    {
        isCountDown = true;
        mhHandler.postDelayed(runnableTime, 1000);
        countDownTextView.setText(Time+"s"+"重新获取");
    }

    private void getAuCode()
    {
        if(!ConUtil.isConn(this))
        {
            showToast("请检测网络连接");
            return;
        }
        showLoadingDialog("获取中...");
        final String oldCheckCode = checkCode;
        new Thread(){
            @Override
            public void run() {
                // The call blocks, so it runs on this worker thread and its result is handed back
                // to the UI thread.
                final String result = mQihuaJni.SendCheckCode(""+Constent.getIp(), Constent.getPort(), ""+tel);
                LoginForgetpwnext.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // The "MAXTIMES" result signals the daily send limit and leaves checkCode
                        // unchanged.
                        if(!TextUtils.isEmpty(result) && result.equals("MAXTIMES")){
                            Toast.makeText(LoginForgetpwnext.this, "已达到当日最大发送次数，请明日再试或联系单位云信通管理员", Toast.LENGTH_LONG).show();
                        }else {
                            // Any other non-blank result becomes the new code and restarts the
                            // countdown; a null or blank result counts as failure and leaves the
                            // button unlocked for another try.
                            if (result != null && result.trim().length() > 0) {
                                checkCode = result;
                                Toast.makeText(LoginForgetpwnext.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                                TimeUp();
                            } else {
                                Toast.makeText(LoginForgetpwnext.this, "验证码发送失败，稍后再试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    //点击下一步
    private void gonext()
    {
        String inputCode = aucodeTextView.getText().toString().trim();

        if(inputCode == null || inputCode.length()==0){
            showToast("请输入验证码");
            return;
        }
        // When no code is known, every input is rejected.
        if(!inputCode.equals(checkCode) || checkCode.length()==0){
            showToast("请输入正确验证码");
            return;
        }
        loadCompany();
    }


    //请求企业列表
    private void loadCompany(){
        showLoadingDialog("请稍候");
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(tel))
                    return;
                // Fetches company data for the phone number on this thread; the UI-thread block
                // below reads the resulting company count.
                mQihuaJni.DownloadCompanyInfo(Constent.getIp(), Constent.getPort(), tel);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // Exactly one company goes straight to LoginForgetpwnew; any other count
                        // goes to SwitchEnterprise. Both paths pass tel and checkCode under the
                        // same keys this screen reads and call finish, so Back does not return
                        // here.
                        if (mQihuaJni.GetMyCompanySize() == 1){
                            Intent intent = new Intent(LoginForgetpwnext.this, LoginForgetpwnew.class);
                            intent.putExtra("login_user_account_key_name", tel);
                            intent.putExtra("login_check_code_key_name", checkCode);
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent = new Intent(LoginForgetpwnext.this, SwitchEnterprise.class);
                            intent.putExtra("login_user_account_key_name", tel);
                            intent.putExtra("login_check_code_key_name", checkCode);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
