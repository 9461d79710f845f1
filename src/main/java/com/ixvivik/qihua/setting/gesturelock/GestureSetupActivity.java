/*
 * Runs a two-step pattern entry on a LockPatternView. The first valid drawing is kept as text in
 * firstPattern, and the second must produce the same text. On a match the text is saved through
 * GesturePref and SafeAuthUtil switches to the gesture lock. A wake time of 0 is raised to 1 and
 * the attempt count is reset before the activity returns RESULT_OK. Too-short or mismatching
 * drawings show a red message and the Wrong display mode, and every drawing is cleared from the
 * view after 500 ms. The reset link drops the first drawing and starts again from step one.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * 设置手势密码：draw the pattern twice; when both match it is saved and the gesture lock is
 * switched on (RESULT_OK).
 */
public class GestureSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

    /**
     * A pattern with fewer cells is rejected before it counts as either drawing; for example, 3
     * cells shows the red hint and keeps the current step.
     */
    private static final int MIN_CELLS = 4;

    private LockPatternView lockPatternView;
    private TextView infoTv;
    private TextView resetTv;
    /** the first drawing, waiting for the confirmation */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        setContentView(R.layout.activity_gesture_setup);
        ((TextView) findViewById(R.id.title_layout_title)).setText("设置手势密码");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        infoTv = (TextView) findViewById(R.id.gesture_setup_info);
        resetTv = (TextView) findViewById(R.id.gesture_setup_reset);
        resetTv.setOnClickListener(this);
        lockPatternView = (LockPatternView) findViewById(R.id.gesture_setup_pattern);
        lockPatternView.setOnPatternListener(this);
        showStep1();
    }

    private void showStep1() {
        // With null, the next valid drawing counts as the first one again.
        firstPattern = null;
        infoTv.setText("请绘制手势密码，至少连接" + MIN_CELLS + "个点");
        infoTv.setTextColor(Color.parseColor("#666666"));
        // The reset link appears only once a first drawing exists; INVISIBLE keeps its layout
        // space so the screen does not shift.
        resetTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.gesture_setup_reset:
                lockPatternView.clearPattern();
                showStep1();
                break;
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
        // A short pattern leaves firstPattern untouched, so a too-short confirmation attempt does
        // not lose the first drawing.
        if (pattern == null || pattern.size() < MIN_CELLS) {
            showWrong("至少连接" + MIN_CELLS + "个点，请重新绘制");
            return;
        }
        // the same text GestureAuthActivity compares against
        String gesture = Arrays.toString(pattern.toArray());
        if (firstPattern == null) {
            firstPattern = gesture;
            infoTv.setText("请再次绘制手势密码");
            infoTv.setTextColor(Color.parseColor("#666666"));
            resetTv.setVisibility(View.VISIBLE);
            clearLater();
        } else if (TextUtils.equals(firstPattern, gesture)) {
            GesturePref.saveGesturePassword(this, gesture);
            SafeAuthUtil.setGestureLock();
            // A wake time of 0 is raised to 1, which WakeProtectActivity shows as "every wake"; a
            // wake time already chosen is kept.
            if (SafeAuthUtil.getInstance().getWakeTime() == 0) {
                SafeAuthUtil.getInstance().setWakeTime(1);
            }
            // The new gesture starts with a fresh count of wrong attempts.
            SafeAuthUtil.resetAuthCount();
            showToast("手势密码设置成功");
            setResult(RESULT_OK);
            finish();
        } else {
            // firstPattern is kept, so the next drawing is again compared with the first; only the
            // reset link starts over.
            showWrong("与上次绘制不一致，请重新绘制");
        }
    }

    private void showWrong(String msg) {
        infoTv.setText(msg);
        infoTv.setTextColor(Color.RED);
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        clearLater();
    }

    private void clearLater() {
        // The 500 ms delay leaves the drawing, and the Wrong mode if set, visible briefly before
        // the view clears it.
        lockPatternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockPatternView.clearPattern();
            }
        }, 500);
    }
}
