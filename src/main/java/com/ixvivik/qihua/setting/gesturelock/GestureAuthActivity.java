/*
 * Shows a pattern lock screen that swallows the back key and compares each drawn pattern with the
 * gesture stored in GesturePref. A match clears SafeAuthUtil.isNeedShowAuthPage, resets the
 * failure count and closes both auth screens. A miss raises the persisted failure count shown in
 * the prompt. When SafeAuthUtil.getLastAuthCount() reaches zero, the session is released on a
 * worker thread and the app returns to login. The forget link opens PasswordAuthActivity for a
 * result, and an OK result closes this screen.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Description: 手势解锁界面
 */
public class GestureAuthActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    /**
     * Request code that onActivityResult checks to recognise the result of the password screen
     * opened from the forget link.
     */
    private static final int REQUEST_CODE_PASSWORD = 100;

    private static final String ERROR_PATTERN = "唤醒密码错误，您还有%d次机会";
    private static final String SUCCESS_INFO = "手势密码正确";

    String gesture;

    private TextView vForgetGesture;
    private TextView vInfoTv;
    private LockPatternView vLockPatternView;

    @ColorInt
    int normalColor = Color.parseColor("#666666");
    @ColorInt
    int errorColor = Color.RED;

	private TextView titlecontext;
	private ImageView avatar;
	private RelativeLayout titleleft;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		checkNotice(false);
		checkAuth(false);
		setSwipeBackEnable(false);
        setContentView(R.layout.activity_gesture_auth);
		titleleft = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		titlecontext = (TextView)findViewById(R.id.title_layout_title);
		avatar = (ImageView) findViewById(R.id.avatar);
		// The avatar loads only when a user record exists for the current user id; its URL is the
		// prefix from getSeverUrl followed by the icon path itself.
		UserInfor user = dbSevice.getUserInfor(QIhuaAPP.getUserID());
		if(user != null){
			Glide.with(QIhuaAPP.getInstance())
					.load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
					.placeholder(R.drawable.moren_icon)
					.transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(avatar);
		}
		titlecontext.setText("手势密码");
		titleleft.setVisibility(View.INVISIBLE);
        vForgetGesture = (TextView) findViewById(R.id.forget_gesture);
        vInfoTv = (TextView) findViewById(R.id.info_tv);
        vLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);

        // The path is drawn unless the preference is explicitly stored as false.
        boolean showGesturePath = GesturePref.getBoolean("showGesturePath", true);
        if(!showGesturePath) {
            vLockPatternView.setShowPath(false);
        }
        gesture = GesturePref.getGesturePassword(this);

        vLockPatternView.setOnPatternListener(this);

        vForgetGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GestureAuthActivity.this,PasswordAuthActivity.class);
                // This type value marks the password screen as opened from the gesture screen;
                // SafeAuthUtil launches it with auth_password instead.
                intent.putExtra("type", "auth_password_from_gesture");
                startActivityForResult(intent,REQUEST_CODE_PASSWORD);
            }
        });

        // With no stored gesture there is nothing to match, so the screen closes right after
        // setup.
        if(TextUtils.isEmpty(gesture)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setInfo();
    }

    private void setInfo() {
        try {
            // Only an error prompt is rewritten, refreshing the remaining count from the persisted
            // value on each resume; a neutral prompt is left as laid out.
            if (vInfoTv.getText().toString().contains("密码错误")) {
                vInfoTv.setText(String.format(Locale.getDefault(), ERROR_PATTERN, SafeAuthUtil.getLastAuthCount()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Both sides are strings, so a match needs the stored gesture to be in the same
        // Arrays.toString form the drawn cells produce.
        if (TextUtils.equals(toString(pattern), gesture)) {
            vInfoTv.setText(SUCCESS_INFO);
            vInfoTv.setTextColor(normalColor);
            // Clearing the shared flag stops registerSafeAuthPage from launching another auth page
            // for the same request.
            SafeAuthUtil.isNeedShowAuthPage = false;
            ScreenManager.getScreenManager().popActivity(PasswordAuthActivity.class);
            ScreenManager.getScreenManager().popActivity(GestureAuthActivity.class);
            SafeAuthUtil.resetAuthCount();
            finish();
        } else {
            // With MAX_AUTH_COUNT 5, the second miss leaves 5 - 2 = 3 attempts; the fifth leaves 0
            // and triggers the release below.
            SafeAuthUtil.addAuthCount();
            if (SafeAuthUtil.getLastAuthCount() <= 0) {
                showLoadingDialogWithListener("", true);
                // SafeAuthUtil.release runs off the UI thread behind a loading dialog; dismissing
                // the dialog and opening login happen back on the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        SafeAuthUtil.release();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                dismissDialog();
                                SafeAuthUtil.goToLogin();
                            }
                        });
                    }
                }).start();
            }
            vInfoTv.setText(String.format(Locale.getDefault(), ERROR_PATTERN, SafeAuthUtil.getLastAuthCount()));
            vInfoTv.setTextColor(errorColor);
            // The wrong pattern stays visible for 500 ms and is then cleared for the next try.
            vLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            vLockPatternView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vLockPatternView.clearPattern();
                }
            }, 500);
        }
    }

    /**
     * Builds the comparison key from each cell's own toString output joined in Arrays.toString
     * form, e.g. "[a, b]" for two cells.
     */
    protected String toString(List<LockPatternView.Cell> pattern) {
        return Arrays.toString(pattern.toArray());
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving the lock without authenticating.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful password check stands in for the gesture check, so this screen closes.
        if (requestCode == REQUEST_CODE_PASSWORD && resultCode == RESULT_OK) {//密码验证，关闭手势密码
            finish();
        }
    }
}
