/*
 * Maps an application's flags to the text and colour resource the screens display, and decides
 * whether its flow has ended. getStateText and getStateColor check draftFlag first, then revoke,
 * then handlestate. As a result, a draft always reads as 草稿 and a revoked one as 已撤回, whatever
 * their handlestate.
 */
package com.ixvivik.qihua.soft.apply;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;

/**
 * State label and colour of a car (flowtype 1) or seal (flowtype 2) application, as the lists show
 * them: draft, revoked, then handlestate 0 审批中, 1 待办理, 2 不同意, 3 已驳回, 4 已收车/已盖章,
 * 5 无法办理, 6 取消用车/取消用章, 7 已派车.
 */
public final class YqflowState {
    public static final int FLOW_TYPE_CAR = 1;
    public static final int FLOW_TYPE_SEAL = 2;

    public static final int STATE_APPROVING = 0;
    public static final int STATE_WAIT_HANDLE = 1;
    public static final int STATE_DISAGREE = 2;
    public static final int STATE_REJECT = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_CANNOT_HANDLE = 5;
    public static final int STATE_CANCELLED = 6;
    public static final int STATE_OUT_CAR = 7;

    private YqflowState() {
    }

    /**
     * Any flowtype other than 1, including unknown values, is named as a seal application.
     */
    public static String getTypeName(int flowtype) {
        return flowtype == FLOW_TYPE_CAR ? "车辆申请" : "用章申请";
    }

    public static String getStateText(YqflowInfo info) {
        if (info.draftFlag == 1) {
            return "草稿";
        }
        if (info.revoke == 1) {
            return "已撤回";
        }
        switch (info.handlestate) {
            case STATE_APPROVING:
                return "审批中";
            case STATE_WAIT_HANDLE:
                return "待办理";
            case STATE_DISAGREE:
                return "不同意";
            case STATE_REJECT:
                return "已驳回";
            case STATE_FINISHED:
                // The texts for states 4 and 6 depend on the type. Here too, only flowtype 1
                // counts as a car.
                return info.flowtype == FLOW_TYPE_CAR ? "已收车" : "已盖章";
            case STATE_CANNOT_HANDLE:
                return "无法办理";
            case STATE_CANCELLED:
                return info.flowtype == FLOW_TYPE_CAR ? "取消用车" : "取消用章";
            case STATE_OUT_CAR:
                return "已派车";
            // An unrecognised handlestate yields an empty label rather than an error.
            default:
                return "";
        }
    }

    /**
     * Returns a colour resource id, not a colour. Green marks completed and dispatched flows, and
     * red marks drafts, refusals, rejections, 无法办理 and cancellations. Revoked flows are shown in
     * the disabled colour. Approving, waiting and any unknown state fall to the warning colour.
     */
    public static int getStateColor(YqflowInfo info) {
        if (info.draftFlag == 1) {
            return R.color.flow_state_red;
        }
        if (info.revoke == 1) {
            return R.color.flow_state_disable;
        }
        switch (info.handlestate) {
            case STATE_FINISHED:
            case STATE_OUT_CAR:
                return R.color.flow_state_green;
            case STATE_DISAGREE:
            case STATE_REJECT:
            case STATE_CANNOT_HANDLE:
            case STATE_CANCELLED:
                return R.color.flow_state_red;
            default:
                return R.color.flow_state_warning;
        }
    }

    /**
     * The flow is over: nothing more can be approved or handled.
     */
    public static boolean isClosed(YqflowInfo info) {
        // Drafts are not considered here. States 0, 1 and 7 remain open, while a revoked flow
        // counts as closed whatever its handlestate.
        return info.revoke == 1 || info.handlestate == STATE_DISAGREE || info.handlestate == STATE_REJECT
                || info.handlestate == STATE_FINISHED || info.handlestate == STATE_CANNOT_HANDLE
                || info.handlestate == STATE_CANCELLED;
    }
}
