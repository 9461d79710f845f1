/*
 * Callback with revoke and resend actions, each receiving one report entity.
 */
package com.ixvivik.qihua.soft.report.reportInterface;

import com.ixvivik.qihua.enty.ReportEntity;

public interface ReportTagClickListener {
	public void onRevoke(ReportEntity reportEntity);

	public void reSend(ReportEntity reportEntity);
}
