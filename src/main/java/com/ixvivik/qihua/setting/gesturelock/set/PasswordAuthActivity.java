/*
 * Checks the typed login password against the one SharedPreferencesUtil holds for the current
 * company id, in a mode picked by the "type" extra. A missing extra means the alter mode. The two
 * wake modes count wrong answers through SafeAuthUtil, show the tries left and log out when none
 * remain. On success they reset the count, clear isNeedShowAuthPage and pop GestureAuthActivity.
 * The lock page hides the back button, disables swipe-back and swallows the back key. Every
 * success ends with RESULT_OK and finish.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.Locale;

/**
 * 登录密码验证。
 * Extra "type":
 * <ul>
 * <li>"auth_password": the lock page on wake. Back is blocked; five wrong passwords log out.</li>
 * <li>"auth_password_from_gesture": "forgot gesture" on the gesture lock page. A right password
 * turns the gesture lock into a password lock and returns RESULT_OK.</li>
 * <li>anything else (e.g. "alter"): confirm the password before a sensitive change; returns
 * RESULT_OK.</li>
 * </ul>
 * The password is checked against the one saved at login for the current company.
 */
public class PasswordAuthActivity extends BaseActivity implements View.OnClickListener {

    public static final String TYPE_AUTH_PASSWORD = "auth_password";
    public static final String TYPE_AUTH_FROM_GESTURE = "auth_password_from_gesture";
    public static final String TYPE_ALTER = "alter";

    /**
     * %d is filled with the remaining count from SafeAuthUtil.getLastAuthCount.
     */
    private static final String ERROR_PATTERN = "密码错误，您还有%d次机会";

    private String type;
    private EditText passwordEdit;
    private TextView infoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        setContentView(R.layout.activity_password_auth);
        // Without the extra, the page behaves as the confirm-before-change mode.
        type = getIntent().getStringExtra("type");
        if (type == null) {
            type = TYPE_ALTER;
        }
        // Swipe-back is turned off only on the lock page, matching its hidden back button and
        // blocked back key.
        setSwipeBackEnable(!isLockPage());
        initView();
    }

    /** The wake lock page can't be left without the password. */
    private boolean isLockPage() {
        return TYPE_AUTH_PASSWORD.equals(type);
    }

    /** Wrong answers on the lock pages count against the five allowed. */
    private boolean isWakeAuth() {
        return TYPE_AUTH_PASSWORD.equals(type) || TYPE_AUTH_FROM_GESTURE.equals(type);
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title_layout_title);
        View back = findViewById(R.id.title_layout_leftRel);
        if (isLockPage()) {
            title.setText("唤醒密码");
            back.setVisibility(View.INVISIBLE);
        } else {
            title.setText("验证登录密码");
            back.setOnClickListener(this);
        }

        ImageView avatar = (ImageView) findViewById(R.id.password_auth_avatar);
        TextView name = (TextView) findViewById(R.id.password_auth_name);
        // When the local user record is missing, the stored user name is shown and no avatar is
        // loaded.
        UserInfor user = dbSevice.getUserInfor(QIhuaAPP.getUserID());
        if (user != null) {
            name.setText(user.Name);
            // The avatar URL is the server prefix from QIhuaAPP.getSeverUrl followed by the icon
            // path, loaded as a circle with a default placeholder.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(avatar);
        } else {
            name.setText(SharedPreferencesUtil.getUserName(this));
        }

        passwordEdit = (EditText) findViewById(R.id.password_auth_edit);
        infoTv = (TextView) findViewById(R.id.password_auth_info);
        Button confirm = (Button) findViewById(R.id.password_auth_confirm);
        confirm.setOnClickListener(this);
        TextView relogin = (TextView) findViewById(R.id.password_auth_relogin);
        // Only the wake modes offer the re-login link; the alter mode can simply go back.
        if (isWakeAuth()) {
            relogin.setVisibility(View.VISIBLE);
            relogin.setOnClickListener(this);
        } else {
            relogin.setVisibility(View.GONE);
        }
        // Opening with fewer tries left than the maximum shows the remaining count at once, so
        // earlier wrong answers stay visible after the page is reopened.
        if (isWakeAuth() && SafeAuthUtil.getLastAuthCount() < SafeAuthUtil.MAX_AUTH_COUNT) {
            showError();
        } else {
            infoTv.setText(isLockPage() ? "请输入登录密码解锁" : "请输入登录密码");
            infoTv.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.password_auth_confirm:
                checkPassword();
                break;
            case R.id.password_auth_relogin:
                new UIAlertView().show("提示", "重新登录将清除登录密码，是否继续？", "取消", "确定",
                        new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean ok) {
                                if (ok) {
                                    logout();
                                }
                            }
                        }, this);
                break;
        }
    }

    private void checkPassword() {
        String input = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(input)) {
            showToast("请输入密码");
            return;
        }
        // The saved password is looked up by GetCompID; an empty or missing saved password rejects
        // every input.
        String saved = SharedPreferencesUtil.getPassWord(this, mQihuaJni.GetCompID());
        if (!TextUtils.isEmpty(saved) && saved.equals(input)) {
            hideKeyboard();
            onPasswordRight();
        } else {
            // The field is cleared after each wrong try.
            passwordEdit.setText("");
            if (isWakeAuth()) {
                // The count goes up before the remaining tries are read, so the message shows the
                // tries left after this one; at zero or below, the message is shown and logout
                // starts instead of another try.
                SafeAuthUtil.addAuthCount();
                if (SafeAuthUtil.getLastAuthCount() <= 0) {
                    showError();
                    logout();
                    return;
                }
                showError();
            } else {
                // The alter mode has no limit on tries and never logs out.
                infoTv.setText("密码错误，请重新输入");
                infoTv.setTextColor(Color.RED);
            }
        }
    }

    private void showError() {
        infoTv.setText(String.format(Locale.getDefault(), ERROR_PATTERN, SafeAuthUtil.getLastAuthCount()));
        infoTv.setTextColor(Color.RED);
    }

    private void onPasswordRight() {
        if (isWakeAuth()) {
            // Resets the count for the next wake and clears isNeedShowAuthPage before asking
            // ScreenManager to pop the gesture lock page.
            SafeAuthUtil.resetAuthCount();
            SafeAuthUtil.isNeedShowAuthPage = false;
            if (TYPE_AUTH_FROM_GESTURE.equals(type)) {
                // the gesture is forgotten: keep the app protected by the login password instead
                SafeAuthUtil.setPasswordLock();
            }
            ScreenManager.getScreenManager().popActivity(GestureAuthActivity.class);
        }
        setResult(RESULT_OK);
        finish();
    }

    /** Too many wrong answers, or the user gave up: clear the login and go to the login screen. */
    private void logout() {
        showLoadingDialogWithListener("", false);
        // The loading dialog covers the page while SafeAuthUtil.release runs on a worker thread;
        // dismissing it and goToLogin then run back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SafeAuthUtil.release();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        SafeAuthUtil.goToLogin();
                    }
                });
            }
        }).start();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back means the lock page can only be left through the password or re-login.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLockPage()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
