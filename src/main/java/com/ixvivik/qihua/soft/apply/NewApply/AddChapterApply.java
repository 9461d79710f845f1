/*
 * Seal-use form built on BaseYqflowApplyActivity: it supplies the seal flow type, the layout and
 * the title, and adds seal type, stamp count and use date to the shared reason, urgency and user
 * fields. initFormView shows flowInfo's values and wires the pickers, readFormView copies the
 * count and date back, and checkFormView validates them before the base class checks its own
 * fields and sends.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.view.datepicker.PickerType;

/**
 * 用章申请: seal type, number of stamps, date of use, reason, urgency, approvers and informed users.
 * Extra "YqflowInfo" reopens a draft.
 */
public class AddChapterApply extends BaseYqflowApplyActivity {
    /**
     * Shows the chosen subtype's name only; the picker callback writes the subtype number straight
     * into flowInfo.sealType, so readFormView never reads this view.
     */
    private TextView sealTypeTv;
    private EditText sealCountEdit;
    private TextView useTimeTv;

    @Override
    protected int getFlowType() {
        return YqflowState.FLOW_TYPE_SEAL;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_chapter_apply;
    }

    @Override
    protected String getFormTitle() {
        return "用章申请";
    }

    @Override
    protected void initFormView() {
        sealTypeTv = (TextView) findViewById(R.id.apply_seal_type);
        sealCountEdit = (EditText) findViewById(R.id.apply_seal_count);
        useTimeTv = (TextView) findViewById(R.id.apply_start_time);

        // The type name is looked up only for a reopened record; a new form leaves it blank, which
        // checkFormView treats as no type chosen.
        if (sourceInfo != null) {
            sealTypeTv.setText(getSubtypeName(flowInfo.sealType));
        }
        // A count of 0 shows as an empty box rather than "0".
        sealCountEdit.setText(flowInfo.sealCount > 0 ? String.valueOf(flowInfo.sealCount) : "");
        useTimeTv.setText(flowInfo.startTime == null ? "" : flowInfo.startTime);

        sealTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSubtype(sealTypeTv, new SubtypeListener() {
                    @Override
                    public void onSubtype(int subtype) {
                        flowInfo.sealType = subtype;
                    }
                });
            }
        });
        useTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(useTimeTv, PickerType.PICKER_YMD);
            }
        });
    }

    @Override
    protected void readFormView() {
        // parseInt yields 0 for empty or non-numeric text, e.g. "abc" becomes 0, which
        // checkFormView then rejects.
        flowInfo.sealCount = parseInt(sealCountEdit.getText().toString());
        flowInfo.startTime = useTimeTv.getText().toString().trim();
    }

    @Override
    protected boolean checkFormView() {
        // The type is checked by the shown name, not by flowInfo.sealType.
        if (TextUtils.isEmpty(sealTypeTv.getText())) {
            showToast("请选择用章类型");
            return false;
        }
        if (flowInfo.sealCount <= 0) {
            showToast("请填写用章次数");
            return false;
        }
        if (TextUtils.isEmpty(flowInfo.startTime)) {
            showToast("请选择用章日期");
            return false;
        }
        return true;
    }
}
