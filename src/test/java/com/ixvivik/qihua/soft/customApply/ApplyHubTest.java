/*
 * Checks that the 移动审批 tile of the 应用 tab opens ApplyManagerActivity with its three cards 我发起的,
 * 待我审批的 and 抄送我的.
 */
package com.ixvivik.qihua.soft.customApply;

import android.app.Activity;

import com.ixvivik.qihua.soft.customApply.activities.ApplyManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplyHubTest {

    /** 应用 → 移动审批 opens the hub with its three cards. */
    @Test
    public void hubFromAppGrid() {
        Activity main = ApprovalSteps.login(ApprovalSteps.ZHANGSAN);
        Activity hub = ApprovalSteps.openTile(main, "移动审批");
        String shown = ApprovalSteps.texts(hub);
        // Prints the joined texts so a run's log shows the hub content.
        System.out.println(shown);
        assertTrue(hub instanceof ApplyManagerActivity);
        assertTrue(shown, shown.contains("我发起的") && shown.contains("待我审批的") && shown.contains("抄送我的"));
    }
}
