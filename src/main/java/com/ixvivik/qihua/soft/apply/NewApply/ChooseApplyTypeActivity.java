/*
 * Start screen for a new application: two entries open the car form or the seal form and then
 * close this screen, so back from a form skips it. For each flow type a notice link is shown only
 * when the database holds a URL for it, and the link opens that URL in ApplyWebViewActivity with a
 * matching title.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.soft.customApply.activities.ApplyWebViewActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

/**
 * 新建申请: choose 车辆申请 or 用章申请; each may have a 须知 page (qihua_flowdesc).
 */
public class ChooseApplyTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_apply_type);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_layout_title)).setText("新建申请");
        findViewById(R.id.apply_type_car).setOnClickListener(this);
        findViewById(R.id.apply_type_seal).setOnClickListener(this);
        setupInstruction((TextView) findViewById(R.id.apply_type_car_desc), YqflowState.FLOW_TYPE_CAR, "用车须知");
        setupInstruction((TextView) findViewById(R.id.apply_type_seal_desc), YqflowState.FLOW_TYPE_SEAL, "用章须知");
    }

    private void setupInstruction(TextView view, int flowType, final String title) {
        // An empty or missing URL hides the link entirely, so no empty page can be opened.
        final String url = dbSevice.getFlowInstructionUrl(flowType);
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url and title are final captures, so each link opens its own page.
                startActivity(new Intent(ChooseApplyTypeActivity.this, ApplyWebViewActivity.class)
                        .putExtra(ApplyWebViewActivity.KEY_URL, url)
                        .putExtra(ApplyWebViewActivity.KEY_TITLE, title));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is handled before the fast-click check, so it is never dropped.
        if (id == R.id.title_layout_leftRel) {
            finish();
            return;
        }
        // Rapid taps are ignored so a form is not opened twice.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (id == R.id.apply_type_car) {
            startActivity(new Intent(this, AddVehicleApply.class));
            // Finishing here means the form replaces this screen in the back stack.
            finish();
        } else if (id == R.id.apply_type_seal) {
            startActivity(new Intent(this, AddChapterApply.class));
            finish();
        }
    }
}
