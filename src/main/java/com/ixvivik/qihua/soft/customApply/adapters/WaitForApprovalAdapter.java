/*
 * Lists applications waiting on the current user and adds approval controls on top of
 * BaseFlow2ListAdapter. bindState and canApprove both look up the user's own approval row through
 * ApplyDbManager, keyed by the flow id and qihuaJni.GetUserID(). When canApprove holds, bindExtra
 * shows the option layout and wires both buttons to handle. handle drops rapid repeat taps and
 * passes the result code and the flow to the listener, which may be null.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flow2approvalinfo;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.List;

/**
 * 待我审批的: each row shows the current user's own approval state; while it is the user's turn the
 * row offers 同意 / 不同意, which go to the listener as result 1 or 2.
 */
public class WaitForApprovalAdapter extends BaseFlow2ListAdapter {
    private QihuaJni qihuaJni;
    private OnHandleFlow2infoListener listener;

    public WaitForApprovalAdapter(Activity activity, List<Flow2flowinfo> list, QihuaJni qihuaJni,
                                  OnHandleFlow2infoListener listener) {
        super(activity, list);
        this.qihuaJni = qihuaJni;
        this.listener = listener;
    }

    @Override
    protected void bindState(TextView stateTv, Flow2flowinfo flow) {
        // Revoked flows and drafts keep the base state text, even if the user has already acted on
        // them.
        if (flow.Revoke == 1 || flow.draftflag == 1) {
            super.bindState(stateTv, flow);
            return;
        }
        Flow2approvalinfo mine = ApplyDbManager.getInstance().getFlow2ApprovalInfoById(flow.id, qihuaJni.GetUserID());
        if (mine == null) {
            super.bindState(stateTv, flow);
        } else if (mine.state == 1) {
            setState(stateTv, "已同意", R.color.flow_state_green);
        } else if (mine.state == 2) {
            setState(stateTv, "不同意", R.color.flow_state_red);
        } else if (flow.handlestate != 0) {
            super.bindState(stateTv, flow);
        } else {
            setState(stateTv, "待审批", R.color.flow_state_warning);
        }
    }

    @Override
    protected void bindExtra(ViewHolder holder, final Flow2flowinfo flow, int position) {
        if (!canApprove(flow)) {
            return;
        }
        holder.optLayout.setVisibility(View.VISIBLE);
        // Listeners are set again on every bind, so a recycled row's buttons act on the flow now
        // bound to it.
        holder.agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle(1, flow);
            }
        });
        holder.disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle(2, flow);
            }
        });
    }

    private void handle(int result, Flow2flowinfo flow) {
        // Guards against a double submission when the buttons are tapped in quick succession.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (listener != null) {
            listener.handleFlow2(result, flow);
        }
    }

    /**
     * Same rule as the detail screen's menu: an unhandled, unrevoked flow where nobody has
     * disagreed and the current user's own row is still waiting.
     */
    private boolean canApprove(Flow2flowinfo flow) {
        if (flow.handlestate != 0 || flow.Revoke == 1 || flow.draftflag == 1) {
            return false;
        }
        // A single 不同意 from any approver blocks the action; e.g. rows with states 1, 2 and 0 give
        // false even when the user's own row is 0.
        List<Flow2approvalinfo> rows = ApplyDbManager.getInstance().getFlow2ApprovalListById(flow.id);
        if (rows != null) {
            for (Flow2approvalinfo row : rows) {
                if (row.state == 2) {
                    return false;
                }
            }
        }
        Flow2approvalinfo mine = ApplyDbManager.getInstance().getFlow2ApprovalInfoById(flow.id, qihuaJni.GetUserID());
        return mine != null && mine.state == 0;
    }

    public interface OnHandleFlow2infoListener {
        /**
         * @param result 1 同意, 2 不同意
         */
        void handleFlow2(int result, Flow2flowinfo flow2flowinfo);
    }
}
