/*
 * Login screen that fills in saved credentials, sends them to the native client on a background
 * thread, and handles the login result that arrives later through HanderRecvMsg. onCreate builds
 * the views, then either replays a company switch (intent type 10010) using credentials carried in
 * the intent, or runs init and initData, which may auto-login and jump straight to
 * InformationActivity. A result with flag 0 or 11 saves the user info and company id, then posts
 * message 100, and handleMessage opens InformationActivity when auto-login is on and
 * loginStateFinsh is 1. uName and Password are shared by the input handlers, the login thread and
 * the result handler, so they must hold the submitted values before loginToServer runs.
 */
package com.ixvivik.qihua.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.loginManager.LoginManager;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.yxt.daemon.BaseApplication;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate before any view work; its removeCompIdFlag is read by HanderRecvMsg to
     * decide whether a failed login should drop the stored company mapping.
     */
    private LoginManager loginManager;
    private TextView main_get_checkCode_btn;
    private TextView main_forget_passWord_btn;
    private Button main_login_button;
    private CheckBox cbProtocol;
    private TextView tvProtocol;
    private TextView tvPrivacyProtocol;

    private ClearEditText main_userName_editText;
    private ClearEditText main_passWord_editText;
    private ClearEditText mian_check_code_editText;
    private ImageView main_head_imageView;

    /**
     * Cached login values. initData loads them from preferences, switchCompany loads them from the
     * intent, and the login button loads them from the trimmed input fields.
     */
    private String headUrl = "";
    private String uName = "";
    private String Password = "";
    /**
     * Holds the launch intent's "type" extra; 10010 marks a company switch, which forces an
     * immediate login.
     */
    private int type;

    /**
     * initView must run before either branch, because switchCompany and initData both write into
     * the edit texts.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        loginManager = new LoginManager(this);
        loginManager.getPersimmions();
       

        setSwipeBackEnable(false);
        checkNotice(false);
        initView();
        // A company-switch launch skips init and initData, so the directories, JNI setup and
        // service start in init do not run on this path.
        if(getIntent()!=null&&getIntent().getIntExtra("type",0)==10010){
            type=getIntent().getIntExtra("type",0);
            switchCompany();
        }else {
            init();
            initData();
        }
        // Runs last so that an exitType request clears the fields after initData has filled them;
        // run earlier, initData would write the saved values back.
        reSetLoginInfo( getIntent());
    }


    private void initView(){
        main_head_imageView = findViewById(R.id.main_head_imageView);
        main_userName_editText = findViewById(R.id.main_userName_editText);
        main_userName_editText.addTextChangedListener(userAccountTextWatcher);
        main_passWord_editText = findViewById(R.id.main_passWord_editText);

        main_login_button =  findViewById(R.id.main_login_button);
        main_login_button.setOnClickListener(this);
        main_forget_passWord_btn =  findViewById(R.id.main_forget_passWord_btn);
        main_forget_passWord_btn.setOnClickListener(this);

        tvProtocol = findViewById(R.id.tv_protocol);

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("key_webView_loadUrl", "http://www.vendor.example/usera/index.html?project=" + getString(R.string.app_name));
                startActivity(intent);
            }
        });

        tvPrivacyProtocol = findViewById(R.id.tv_privacy_protocol);

        tvPrivacyProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("key_webView_loadUrl", "file:///android_asset/accept.html");
                startActivity(intent);
            }
        });
    }
    /**
     * Hides the form, saves the intent's credentials with the current native company id, and logs
     * in at once. The flag makes a failed login delete this account's company entry in
     * HanderRecvMsg.
     */
    private void switchCompany(){
        if(type==10010){
            showInterface(false);
            uName= getIntent().getStringExtra("login_user_account_key_name");
            Password= getIntent().getStringExtra("login_user_password_key_name");
            SharedPreferencesUtil.putUserInfor(this,uName,Password,0,mQihuaJni.GetCompID(),mQihuaJni.GetUserAccount(),headUrl);
            main_userName_editText.setText(uName);
            main_passWord_editText.setText(Password);
            loginManager.removeCompIdFlag=true;
            loginToServer();
        }

    }

    /**
     * A relaunch of an existing instance applies any exitType clearing, then repeats init;
     * initData is not re-run, so the fields keep their current text unless cleared.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reSetLoginInfo(intent);
        init();
    }

    /**
     * Maps exitType to what is cleared: "-1" clears nothing, "0" clears the saved and shown
     * password, "2" clears password and account. Any other value, or a missing extra, leaves
     * everything as is.
     */
    private void reSetLoginInfo(Intent intent){
        String exitType = intent.getStringExtra("exitType");
        if(!TextUtils.isEmpty(exitType)){
            if(exitType.equals("-1")){
                cleanLoginInfo(false,false);
            }else if(exitType.equals("0")){
                cleanLoginInfo(true,false);
            }else if(exitType.equals("2")){
                cleanLoginInfo(true,true);
            }
        }
    }

    private void cleanLoginInfo(boolean resetPassword,boolean resetAccount){
        if (resetPassword){
            // The saved password is keyed by the company id stored for the current uName, so this
            // clears the entry for whichever account uName holds at this moment.
            SharedPreferencesUtil.putPassWord(this,SharedPreferencesUtil.getCompanyId(this,uName),"");
            ClearEditText passWord = findViewById(R.id.main_passWord_editText);
            passWord.setText("");
        }
        if (resetAccount){
            SharedPreferencesUtil.putUserName(this,"");
            ClearEditText account = findViewById(R.id.main_userName_editText);
            account.setText("");
        }
    }

    /**
     * Creates the working directories, initialises the native layer, starts MyService with the
     * keep-alive action, and starts the daemon run loop through the application object.
     */
    private void init() {
        FileHelper.creatDir(Constent.BasePath);
        FileHelper.creatDir(Constent.LogPath);
        FileHelper.creatDir(Constent.DbPath);
        FileHelper.creatDir(Constent.ImagePath);

        QihuaJni.InitJni(this);

        Intent startService = new Intent(getApplicationContext(), MyService.class);
        startService.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
        startService(startService);
        ((BaseApplication)getApplication()).startRun(getApplicationContext(), 1);
    }

    /**
     * Loads the last account, its password (looked up through that account's company id) and the
     * saved avatar URL, then shows the avatar as a circle with a default placeholder.
     */
    private void initData() {

        uName= SharedPreferencesUtil.getUserName(this);

        Password = SharedPreferencesUtil.getPassWord(this,SharedPreferencesUtil.getCompanyId(this,uName));

        headUrl = SharedPreferencesUtil.getHeadUrl(this);
        Glide.with(getApplicationContext()).load(headUrl).placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(main_head_imageView);

        isLogin();

    }

    /**
     * Auto-login needs the saved login-state flag (or type 10010), a non-empty account and
     * password, and a non-zero stored company id. Example: saved account and password but company
     * id 0 leaves the user on this screen.
     */
    private void isLogin() {
        main_userName_editText.setText(uName);
        main_passWord_editText.setText(Password);
        type=getIntent().getIntExtra("type",0);
        boolean auto = SharedPreferencesUtil.getLoginState(this.getApplicationContext());
        if(type==10010){//切换公司时直接进入登录
              auto=true;
        }

        int companyId=SharedPreferencesUtil.getCompanyId(QIhuaAPP.getInstance(),uName);
        if (auto&&!TextUtils.isEmpty(uName) && !TextUtils.isEmpty(Password)&&companyId!=0) {
            // The login thread starts and the activity moves to InformationActivity without
            // waiting, so the server's answer is handled after this screen has been finished.
            loginToServer();

            dismissDialog();
            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            startActivity(intent);
            finish();
        }
    }

    //获取验证码后倒计时
    private int Time=60;
    private boolean isCountDown=false;
    /**
     * Shows the remaining seconds and schedules runnableTime one second later; the two call each
     * other until Time reaches zero.
     */
    public void TimeUp(){
        isCountDown=true;
        main_get_checkCode_btn.setText(Time+"s重新获取");
        mHandler.postDelayed(runnableTime,1000);
    }
    /**
     * Each tick decrements Time. Starting from 60, the button shows 60s down to 1s; when Time hits
     * 0 it is reset to 60, isCountDown is cleared and the label goes back to its idle text.
     */
    Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            Time--;
            if (Time>0){
                TimeUp();
            }else {
                Time=60;
                isCountDown=false;
                main_get_checkCode_btn.setText("重新获取");
            }
        }
    };
    String checkCode = "";
    /**
     * Watches the account field to update the avatar. The database lookup runs only when the text
     * is exactly 11 characters long.
     */
    private TextWatcher userAccountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Under 11 characters no lookup is done; an emptied field also resets the avatar to
            // the default placeholder.
            if (editable.length() < 11) {
                if (editable.length() == 0) {
                    Glide.with(MainActivity.this).load("").placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(main_head_imageView);
                }
                return;
            }

            final String account = editable.toString();
            // The lookup runs on a worker thread. Longer input such as 12 characters still submits
            // a task, but the length check inside makes it do nothing.
            ThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (dbSevice == null) {
                        return;
                    }
                    if (account.length() == 11) {
                        ArrayList<UserInfor> users = dbSevice.getFindUserInfor(account);
                        if (users.size() > 0) {
                            String url = "http://" + mQihuaJni.GetFileServer(users.get(0).user_icon) + users.get(0).user_icon;
                            SharedPreferencesUtil.putHeadUrl(MainActivity.this,url);
                        }
                        // Image loading must run on the UI thread, so it is posted to the image
                        // view. It runs even when no stored user matched, in which case the
                        // previously saved head URL is used.
                        main_head_imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                loginManager.loadImage(main_head_imageView);
                            }
                        });
                    }
                }
            });
        }
    };


    @Override
    public void onClick(View v) {

        // Rapid repeated taps are dropped before any handling.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.main_forget_passWord_btn:
                forGetPassword();
                break;
            case R.id.main_get_checkCode_btn:
                getAuCode(v);
                break;
            case R.id.main_login_button:
                Log.i("time","=login onclick=");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The trimmed field values replace uName and Password here, because loginToServer
                // and the result handler both read these fields.
                uName = main_userName_editText.getText().toString().trim();
                Password = main_passWord_editText.getText().toString().trim();
                if (loginManager.checkLoginValue(uName, Password)) {
                    Log.i("time","=login 执行loginToServer=");
                    loginToServer();
                }
                break;
        }
    }


    private void getAuCode(View v) {
    }

    /**
     * Passes the current uName to the password-reset screen so it can prefill the account.
     */
    public void forGetPassword() {//忘记密码
        Intent intent = new Intent(this, LoginForgetpw.class);
        intent.putExtra("login_user_account_key_name", uName);
        startActivity(intent);
    }
    //登陆
    private void loginToServer() {

        // The loading dialog is shown before validation, so the empty-input path must dismiss it
        // again.
        showLoadingDialog("登录中...");
        if(TextUtils.isEmpty(uName)||TextUtils.isEmpty(Password)){
            dismissDialog();
            return;
        }
        // The native login call and saving the account-company record run off the UI thread; the
        // outcome comes back through HanderRecvMsg as method 200002.
        new Thread(new Runnable() {
            @Override
            public void run() {

                mQihuaJni.LoginToServer(uName, Password);

                LoginUtil.getInstance().saveUserCompany(SharedPreferencesUtil.getCompanyId(MainActivity.this,uName),uName,Password);
            }
        }).start();
    }
    private String getHeadUrl() {
        String url = "";
        UserInfor userInfo = QIhuaAPP.getUserInfor(this);
        if (userInfo != null) {
            url = "http://" + mQihuaJni.GetFileServer(userInfo.user_icon) + userInfo.user_icon;
        }
        return url;
    }




    /**
     * Message 100 is sent only after a successful login; navigation also needs the saved
     * auto-login flag and loginStateFinsh set to 1.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        boolean autologin = SharedPreferencesUtil.getLoginState(QIhuaAPP.getInstance());

        if(autologin && mQihuaJni.loginStateFinsh==1&&msg.what == 100){
            Intent intent = new Intent(this ,  InformationActivity.class);
            intent.putExtra("loginFlag", true);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown ticks and any queued message 100, so neither runs after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void HanderRecvMsg(int methodid, int flag, int dialogid, String jputstring, String dest, String msg) {
        super.HanderRecvMsg(methodid, flag, dialogid, jputstring, dest, msg);

        switch (methodid)
        {
            // Method 200002 is the login result. Any non-zero flag shows the form again, since
            // switchCompany hides it.
            case 200002:
                // 登录
                if(flag !=0){
                    showInterface(true);
                }
                dismissDialog();
                // After a failed company-switch login, the stored account-to-company record and
                // the saved company id are both removed.
                if(flag !=0){
                    if(loginManager.removeCompIdFlag){
                        LoginUtil.getInstance().deleteUserCompany(uName,SharedPreferencesUtil.getCompanyId(this,uName));
                        SharedPreferencesUtil.removeCompanyId(this);
                    }

                }

                // Flags 0 and 11 follow the same success path. Other handled flags show a message
                // and, for 4 and 14, also reset the company id.
                switch (flag)
                {
                    case 0:// 登陆成功
                        Log.i("time","=登录成功响应=");
                        mQihuaJni.loginStateFinsh=1;
                        if(!TextUtils.isEmpty(uName) && !TextUtils.isEmpty(Password)){
                            String user_account = mQihuaJni.GetUserAccount()!= null ?  mQihuaJni.GetUserAccount(): "";
                            SharedPreferencesUtil.putUserInfor(this, uName, Password, mQihuaJni.GetUserID(),mQihuaJni.GetCompID(),user_account,getHeadUrl());
                        }
                        if(mQihuaJni!= null && mQihuaJni.GetCompID() != 0){
                            SharedPreferencesUtil.putCompanyId(this,uName,mQihuaJni.GetCompID());
                        }

                        dismissDialog();
                        mHandler.sendEmptyMessage(100);
                        LoginUtil.getInstance().resetFinishList();
                        break;
                    case 1:// 请求网络失败
                        showToast("请求网络失败"); break;
                    case 2:// 未获得响应
                        showToast("未获得响应"); break;
                    case 3: showToast("用户不存在");// 用户不存在
                        break;
                    case 4://密码错误
                        // The company id is reset for the text currently in the account field, not
                        // for uName, and the native company id is set to 0.
                        SharedPreferencesUtil.putCompanyId(this,main_userName_editText.getText().toString(),0);
                        mQihuaJni.SetUseCompID(0);
                        showToast("密码错误");
                        break;
                    case 6: showToast("登录失败");
                        break;
                    case 11:
                        mQihuaJni.loginStateFinsh=1;
                        if(!TextUtils.isEmpty(uName) && !TextUtils.isEmpty(Password)){
                            String user_account = mQihuaJni.GetUserAccount()!= null ?  mQihuaJni.GetUserAccount(): "";
                            SharedPreferencesUtil.putUserInfor(this, uName, Password, mQihuaJni.GetUserID(),mQihuaJni.GetCompID(),user_account,getHeadUrl());
                        }
                        if(mQihuaJni!= null && mQihuaJni.GetCompID() != 0){
                            SharedPreferencesUtil.putCompanyId(this,uName,mQihuaJni.GetCompID());
                        }

                        dismissDialog();
                        mHandler.sendEmptyMessage(100);
                        LoginUtil.getInstance().resetFinishList();
                        break;
                    // An expired service removes the saved company id and resets the native one to
                    // 0.
                    case 14:
                        SharedPreferencesUtil.removeCompanyId(this);
                        mQihuaJni.SetUseCompID(0);
                        showToast("服务到期，请联系管理员");//服务到期
                        break;
                    // Several companies are available for this account, so SwitchEnterprise
                    // receives the account, the password and the source "main" to make the choice.
                    case 15:
                        Log.i("time","=执行跳转多企业SwitchEnterprise=");
                        Intent intentEnterprise = new Intent(this, SwitchEnterprise.class);
                        intentEnterprise.putExtra("login_user_account_key_name", uName);
                        intentEnterprise.putExtra("login_user_password_key_name", Password);
                        intentEnterprise.putExtra("from", "main");
                        startActivity(intentEnterprise);
                        break;
                    case 16:
                        showToast("帐号已被锁定，请通过“忘记密码”设置新密码");
                        break;
                    case 20:
                        showToast("该账号已被锁定，请联系管理员。");
                        break;

                }
                break;
            default:
                break;
        }
    }
    /**
     * Shows or hides the avatar, both input fields, the login button and the forgot-password link
     * together; INVISIBLE keeps the layout space.
     */
    private void showInterface(boolean isShow){
        main_head_imageView.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
        main_forget_passWord_btn.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
        main_login_button.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
        main_userName_editText.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
        main_passWord_editText.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
    }


    @RequiresApi(api = 23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each call replaces the resource configuration with defaults, so user-adjusted settings such
     * as font scale do not affect this activity's resources.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }


}
