/*
 * Shows the detail fields of a seal request and, only while the request waits for handling, gives
 * the handler a sealed menu plus the shared cannot-handle menu.
 */
package com.ixvivik.qihua.soft.apply.activities;

import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.YqflowState;

import java.util.List;

/**
 * 用章申请 detail. The handler marks the seal as used (已盖章: FlowFinish(flowId, 4, remark)) or
 * 无法办理 (FlowFinish(flowId, 5, reason)).
 */
public class ApplySealDetailActivity extends ApplyFlowDetailActivity {
    private static final String MENU_SEALED = "已盖章";

    @Override
    protected void addTypeFields(YqflowInfo info) {
        // A subtype that is not found shows an empty seal type instead of failing.
        FlowType type = dbSevice.getFlowSubtypeByTypeID(YqflowState.FLOW_TYPE_SEAL, info.sealType);
        addField("用章类型", type == null ? "" : type.name);
        // A count of zero or less shows blank, so an unset count never reads as "0".
        addField("用章次数", info.sealCount > 0 ? String.valueOf(info.sealCount) : "");
        addField("用章日期", info.startTime);
    }

    @Override
    protected void addHandlerMenus(YqflowInfo info, List<String> menus) {
        // Handled or finished requests get no handler menus.
        if (info.handlestate == YqflowState.STATE_WAIT_HANDLE) {
            menus.add(MENU_SEALED);
            addCannotHandleMenu(menus);
        }
    }

    @Override
    protected boolean onHandlerMenu(String menu) {
        if (MENU_SEALED.equals(menu)) {
            // Opens the remark input under REQUEST_FINISH.
            openComments(REQUEST_FINISH, MENU_SEALED, "请输入办理说明(选填)", 0);
            return true;
        }
        // False reports the menu as not handled by this subclass.
        return false;
    }
}
