/*
 * Splash screen that plays a short zoom-out on a full-screen image and then moves on, either to a
 * first-run guide or to MainActivity. The end of the animation posts message 11 to the inherited
 * mHandler, and a tap on the image calls the same jumpto, so whichever comes first wins and the
 * isjump flag drops the other. A stored boolean decides which screen follows, and onStop finishes
 * the activity so it is not left behind the next screen.
 */
package com.ixvivik.qihua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.AppIconNumUtils;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.SharedUtil;
import com.ixvivik.qihua.welcome.NewHandActivity;

public class StartPageActivity extends BaseActivity implements View.OnClickListener {


    private ImageView imageView;
    private ScaleAnimation scaleAnimation;
    private SharedUtil mSharedUtil;
    /**
     * Set on the first call to jumpto so that a second trigger (tap after animation end, or the
     * reverse) does not start the next screen twice.
     */
    private boolean isjump = false;

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // Posted from onAnimationEnd, so the jump runs on the handler's thread once the 500 ms
            // zoom has finished.
            case 11:
                jumpto();
                break;
        }
        super.handleMessage(msg);
    }

    public StartPageActivity() {
        mSharedUtil = new SharedUtil(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_startpage);
        initView();
        initData();
        checkNotice(false);
        checkAuth(false);
        DebugUtils.setServerIP(getIntent());
        try {
            AppIconNumUtils.hineNum(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 页面控件初始化
     */
    private void initView() {
        imageView = (ImageView) findViewById(R.id.activity_splish_img);
        imageView.setBackgroundResource(R.drawable.startpage_bg);
        imageView.setOnClickListener(this);
    }


    public void initData() {
        // Scales from 110% down to 100% on both axes, pivoting on the view's centre (0.5 of its
        // own width and height), so the image appears to settle into place.
        scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // 动画执行时间
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessage(11);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 播放动画
        imageView.setAnimation(scaleAnimation);
    }


    private void jumpto() {
        if (isjump) return;
        isjump = true;
        // The flag is saved before navigating, so the guide opens only on the first launch that
        // gets here; later launches go to MainActivity.
        if (!mSharedUtil.getBooleanValueByKey("isUseAlready")) {
            mSharedUtil.saveBooleanValue("isUseAlready", true);
            Intent intent = new Intent(this, NewHandActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_splish_img:
                jumpto();
                break;
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Finishing here also removes the splash in the MainActivity branch, which does not call
        // finish itself.
        finish();
    }

}
