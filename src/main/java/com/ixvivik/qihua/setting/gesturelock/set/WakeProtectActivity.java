/*
 * Settings page that mirrors SafeAuthUtil's lock type, wake time and server mode in radio groups,
 * plus a GesturePref flag for drawing the gesture path. refreshView rewrites every control from
 * stored state while updating is set, so programmatic checks are not taken as user choices.
 * Picking another lock type launches PasswordAuthActivity in alter mode, and only its RESULT_OK
 * applies the change in onActivityResult. For the gesture lock that result opens
 * GestureSetupActivity as a second step. Every result, including a cancel, ends in refreshView,
 * which moves the radios back to the stored state.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.gesturelock.GesturePref;
import com.ixvivik.qihua.setting.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;

/**
 * 唤醒保护：choose the lock shown when the app comes back (none, gesture or login password) and
 * when it is shown (every wake, or only without network). Changing the lock asks for the login
 * password first. A mode forced by the company server (GetServerWakeMode) can't be switched off,
 * and its wake time can't be changed in "all" mode.
 */
public class WakeProtectActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Each code selects a case in onActivityResult; REQUEST_SETUP_GESTURE has no case, because
     * GestureSetupActivity stores the gesture lock itself and only the refresh is needed.
     */
    private static final int REQUEST_VERIFY_CLOSE = 1;
    private static final int REQUEST_VERIFY_GESTURE = 2;
    private static final int REQUEST_VERIFY_PASSWORD = 3;
    private static final int REQUEST_SETUP_GESTURE = 4;

    private RadioGroup authGroup;
    private RadioGroup wakeTimeGroup;
    private RadioButton wakeAlways;
    private RadioButton wakeOffline;
    private CheckBox showPathBox;
    private TextView serverTip;
    /** true while the radios are set from the stored state, so no listener reacts */
    private boolean updating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_protect);
        ((TextView) findViewById(R.id.title_layout_title)).setText("唤醒保护");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);

        authGroup = (RadioGroup) findViewById(R.id.wake_auth_group);
        wakeTimeGroup = (RadioGroup) findViewById(R.id.wake_time_group);
        wakeAlways = (RadioButton) findViewById(R.id.wake_time_always);
        wakeOffline = (RadioButton) findViewById(R.id.wake_time_offline);
        showPathBox = (CheckBox) findViewById(R.id.wake_show_path);
        serverTip = (TextView) findViewById(R.id.wake_server_tip);

        authGroup.setOnCheckedChangeListener(this);
        wakeTimeGroup.setOnCheckedChangeListener(this);
        showPathBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignored during refreshView, which sets the box from the stored value.
                if (!updating) {
                    // Saved under the same key and with the same default of true that refreshView
                    // reads back.
                    GesturePref.putBoolean("showGesturePath", isChecked);
                }
            }
        });
        refreshView();
    }

    /** Shows the stored lock type and wake time. */
    private void refreshView() {
        updating = true;
        SafeAuthUtil util = SafeAuthUtil.getInstance();
        // Any type other than gesture or password is shown as none.
        int authType = SafeAuthUtil.getAuthType();
        if (authType == SafeAuthUtil.AUTH_TYPE_GESTURE) {
            authGroup.check(R.id.wake_auth_gesture);
        } else if (authType == SafeAuthUtil.AUTH_TYPE_PASSWORD) {
            authGroup.check(R.id.wake_auth_password);
        } else {
            authGroup.check(R.id.wake_auth_none);
        }
        boolean locked = authType != SafeAuthUtil.AUTH_TYPE_NONE;
        // The wake time matters only with a lock, so its title and group are hidden for none.
        wakeTimeGroup.setVisibility(locked ? View.VISIBLE : View.GONE);
        findViewById(R.id.wake_time_title).setVisibility(locked ? View.VISIBLE : View.GONE);
        // A stored 2 shows as the offline choice; every other value, 0 included, shows as every
        // wake.
        if (util.getWakeTime() == 2) {
            wakeTimeGroup.check(R.id.wake_time_offline);
        } else {
            wakeTimeGroup.check(R.id.wake_time_always);
        }
        // When SafeAuthUtil forbids changing the wake time, both radios are disabled but the group
        // still shows the stored choice.
        boolean canChangeTime = util.isCanChangeWakeTime();
        wakeAlways.setEnabled(canChangeTime);
        wakeOffline.setEnabled(canChangeTime);
        showPathBox.setVisibility(authType == SafeAuthUtil.AUTH_TYPE_GESTURE ? View.VISIBLE : View.GONE);
        showPathBox.setChecked(GesturePref.getBoolean("showGesturePath", true));
        if (util.isSetServerWakeMode()) {
            serverTip.setVisibility(View.VISIBLE);
            // The tip depends on whether the wake time can change: a locked wake time gets the
            // stricter "every wake" wording.
            serverTip.setText(canChangeTime ? "单位已开启唤醒保护，不能关闭"
                    : "单位已开启唤醒保护，每次唤醒都需验证，不能关闭");
        } else {
            serverTip.setVisibility(View.GONE);
        }
        // RadioGroup.check and setChecked call their listeners synchronously, so clearing the flag
        // last makes every call fired above return early.
        updating = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_layout_leftRel) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (updating) {
            return;
        }
        if (group == authGroup) {
            onAuthTypeChosen(checkedId);
        } else if (group == wakeTimeGroup) {
            // When the wake time is locked, refreshView puts the stored choice back and nothing is
            // saved.
            if (!SafeAuthUtil.getInstance().isCanChangeWakeTime()) {
                refreshView();
                return;
            }
            // Offline is stored as 2 and always as 1, the same values refreshView maps back to the
            // radios.
            SafeAuthUtil.getInstance().setWakeTime(checkedId == R.id.wake_time_offline ? 2 : 1);
        }
    }

    private void onAuthTypeChosen(int checkedId) {
        int current = SafeAuthUtil.getAuthType();
        // Choosing the type that is already stored does nothing and asks for no password.
        if (checkedId == R.id.wake_auth_none) {
            if (current == SafeAuthUtil.AUTH_TYPE_NONE) {
                return;
            }
            // Server mode blocks turning the lock off before any password is asked; refreshView
            // then moves the radio back.
            if (SafeAuthUtil.getInstance().isSetServerWakeMode()) {
                showToast("单位已开启唤醒保护，不能关闭");
                refreshView();
                return;
            }
            // The radio stays on the new choice until the result comes back; refreshView then
            // shows the real state, whether the user confirmed or cancelled.
            verifyPassword(REQUEST_VERIFY_CLOSE);
        } else if (checkedId == R.id.wake_auth_gesture) {
            if (current == SafeAuthUtil.AUTH_TYPE_GESTURE) {
                return;
            }
            verifyPassword(REQUEST_VERIFY_GESTURE);
        } else if (checkedId == R.id.wake_auth_password) {
            if (current == SafeAuthUtil.AUTH_TYPE_PASSWORD) {
                return;
            }
            verifyPassword(REQUEST_VERIFY_PASSWORD);
        }
    }

    private void verifyPassword(int requestCode) {
        Intent intent = new Intent(this, PasswordAuthActivity.class);
        // Alter mode counts no wrong tries and allows going back.
        intent.putExtra("type", PasswordAuthActivity.TYPE_ALTER);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel or back, applies nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VERIFY_CLOSE:
                    SafeAuthUtil.closeAuth();
                    showToast("唤醒保护已关闭");
                    break;
                case REQUEST_VERIFY_GESTURE:
                    // The password comes first and drawing second; the lock changes only if
                    // GestureSetupActivity finishes with a matching pattern.
                    startActivityForResult(new Intent(this, GestureSetupActivity.class), REQUEST_SETUP_GESTURE);
                    break;
                case REQUEST_VERIFY_PASSWORD:
                    SafeAuthUtil.setPasswordLock();
                    // Turning on the password lock raises a wake time of 0 to 1, the same way
                    // gesture setup does.
                    if (SafeAuthUtil.getInstance().getWakeTime() == 0) {
                        SafeAuthUtil.getInstance().setWakeTime(1);
                    }
                    showToast("已开启登录密码保护");
                    break;
                default:
                    break;
            }
        }
        // Runs for every result, so a cancelled change snaps the radios back to the stored state.
        refreshView();
    }
}
