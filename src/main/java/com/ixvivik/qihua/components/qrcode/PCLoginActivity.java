/*
 * Shows a confirmation screen for a scanned desktop-login code and sends the code on when the user
 * confirms. ScanUtil.startPCLoginNotice starts it with the code text in the "data" extra.
 * Confirming sends that text through mQihuaJni.SetQRUserInfo, but only within five minutes of
 * opening the screen or of the last valid rescan; after that, the buttons are swapped for a rescan
 * link. A rescan goes through ScanUtil.startScan, and onActivityResult checks the new code and
 * restarts the timer. The reply arrives in HanderRecvMsg, which closes the loading dialog and then
 * either finishes or shows a failure toast.
 */
package com.ixvivik.qihua.components.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;

/**
 * 二维码登录电脑界面
 *
 */
public class PCLoginActivity extends CoreBaseActivity implements View.OnClickListener
{

    private RelativeLayout layoutBack;
    private Button loginBtn;
    private TextView rescanTv,cancelTv,windows_state;
    /**
     * Bound to this activity, so rescan results come back to onActivityResult here.
     */
    private ScanUtil scanUtil;

    private String content;//扫描二维码之后返回的内容
    private long startTime = 0;//带二维码界面打开的时间

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pclogin);
        scanUtil = new ScanUtil(this);
        // Starts the five-minute window that pcLogin checks.
        startTime = System.currentTimeMillis();
        checkNotice(false);
        // getStringExtra returns null when the extra is absent, and pcLogin passes content on
        // without a check.
        content = getIntent().getStringExtra("data");
        layoutBack = (RelativeLayout) findViewById(R.id.title_layout_back);
        layoutBack.setOnClickListener(this);
        rescanTv = (TextView)findViewById(R.id.rescan_tv);
        loginBtn = (Button) findViewById(R.id.login_btn);
        cancelTv = (TextView)findViewById(R.id.cancel_login);
        windows_state = (TextView)findViewById(R.id.windows_state);
        // Builds whose package name equals this variant id get a different confirmation title.
        if(getPackageName().equals("com.ixvivik.qihua.hbgd"))
        {
            windows_state.setText("Windows新广通登录确认");
        }
        else
        {
            windows_state.setText("Windows云信通登录确认");
        }
        loginBtn.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        rescanTv.setOnClickListener(this);
    }


    /**
     * Switches to the expired state, where only rescanning is offered; showLogin below is its
     * exact inverse.
     */
    private void timeOut()
    {
        loginBtn.setVisibility(View.GONE);
        cancelTv.setVisibility(View.GONE);
        rescanTv.setVisibility(View.VISIBLE);
    }

    private void showLogin()
    {
        loginBtn.setVisibility(View.VISIBLE);
        cancelTv.setVisibility(View.VISIBLE);
        rescanTv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_layout_back:
                 finish();
                break;
            case R.id.login_btn:
                   pcLogin();
                break;
            case R.id.rescan_tv:
                // The scan result returns to onActivityResult under ScanUtil.REQUEST_CODE_SCAN.
                scanUtil.startScan();
                break;
            case R.id.cancel_login:
                finish();
                break;
        }
    }

    private void pcLogin()
    {
        // 5*60*1000 = 300000 ms. With startTime at 0, a click at 299999 sends the code, and a
        // click at 300000 switches to the rescan state.
        if(System.currentTimeMillis()-startTime>=5*60*1000)
        {
            timeOut();
        }
        else
        {
            //向服务器发消息
            showLoadingDialog("确认中");
            // The loading dialog stays up until HanderRecvMsg receives the reply and dismisses it.
            mQihuaJni.SetQRUserInfo(content);
        }
    }


    @Override
    public void HanderRecvMsg(int msgtype, int param1, int param2, String param3, String param4, String param5)
    {
        // The superclass runs its own handling before this screen reacts to its message type.
        super.HanderRecvMsg(msgtype, param1, param2, param3, param4, param5);
        switch (msgtype)
        {
            case 200045: // 扫码登录返回
                dismissDialog();
                // Zero closes the screen; any other value leaves it open so the user can press
                // login again.
                if (param1 == 0)
                    finish();
                else
                {
                    Toast.makeText(this,"登录失败",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes leave the current state unchanged.
        if (requestCode == ScanUtil.REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if(data!=null)
            {
                content = data.getStringExtra("codedContent");
                // On an invalid code only a toast is shown, and the buttons keep whatever state
                // they had.
                if(scanUtil.isDataAvailable(content))
                {
                    startTime = System.currentTimeMillis();
                    showLogin();
                }
                else
                {
                    Toast.makeText(this,"无效二维码",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
