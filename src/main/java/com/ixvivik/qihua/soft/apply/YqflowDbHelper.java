/*
 * Builds the approver list for an application's detail screen. getFlowApprovals runs one query
 * through the native database handle calls, reads each row's seven columns by index and releases
 * the handle. When no row came back, it falls back to the approver ids stored on the application
 * itself. Finally it keeps only approvers whose user record exists locally, attaching that record
 * to each one.
 */
package com.ixvivik.qihua.soft.apply;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the approver rows of a car/seal application (qihua_flowapproval, usertype 0) through the
 * native database calls, in approval order.
 */
public class YqflowDbHelper {
    private final QihuaJni qihuaJni;

    public YqflowDbHelper(QihuaJni qihuaJni) {
        this.qihuaJni = qihuaJni;
    }

    /**
     * Rows whose user is unknown locally are left out. When the table has no rows yet, the
     * approvers named in the application (approvalUsers, in order) are listed as waiting (state 0).
     */
    public List<Flowapproval> getFlowApprovals(YqflowInfo info) {
        List<Flowapproval> list = new ArrayList<>();
        // The ID is concatenated as a number. The column indexes read below (0 to 6) follow this
        // select list's order, so the list and the reads must change together.
        String sql = "select flowID,userid,usertype,state,content,sortorder,crtime from qihua_flowapproval where flowID = "
                + info.ID + " and usertype = 0 order by sortorder, crtime";
        // A zero handle means no result set. The list then stays empty, which leads to the
        // fallback below.
        long handle = qihuaJni.DBExecSql(sql);
        if (handle != 0) {
            int count = qihuaJni.DBGetRecordCount(handle);
            for (int i = 0; i < count; i++) {
                Flowapproval approval = new Flowapproval();
                approval.flowID = qihuaJni.DBGetIntValue(handle, i, 0);
                approval.userid = qihuaJni.DBGetIntValue(handle, i, 1);
                approval.usertype = qihuaJni.DBGetIntValue(handle, i, 2);
                approval.state = qihuaJni.DBGetIntValue(handle, i, 3);
                approval.content = qihuaJni.DBGetStrValue(handle, i, 4);
                approval.sortorder = qihuaJni.DBGetIntValue(handle, i, 5);
                approval.crtime = qihuaJni.DBGetStrValue(handle, i, 6);
                list.add(approval);
            }
        }
        // By this point every value has already been copied into the Flowapproval objects, so the
        // handle can be released.
        qihuaJni.DBRelease(handle);

        if (list.isEmpty() && !TextUtils.isEmpty(info.approvalUsers)) {
            int order = 0;
            // Ids are split on commas or pipes, and blank pieces are skipped. An id that fails to
            // parse is logged and skipped without using up an order number. For example, "12,
            // 7|x|9" gives 12 at order 0, 7 at order 1 and 9 at order 2.
            for (String id : info.approvalUsers.split("[,|]")) {
                id = id.trim();
                if (id.isEmpty()) {
                    continue;
                }
                try {
                    Flowapproval approval = new Flowapproval();
                    approval.flowID = info.ID;
                    approval.userid = Integer.parseInt(id);
                    approval.sortorder = order++;
                    approval.state = 0;
                    list.add(approval);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        // The filter applies to database rows and fallback rows alike, so an approver missing from
        // the local user table is dropped from the result.
        List<Flowapproval> known = new ArrayList<>();
        for (Flowapproval approval : list) {
            UserInfor user = QIhuaAPP.getInstance().dbSevice().getUserInfor(approval.userid);
            if (user != null) {
                approval.userInfor = user;
                known.add(approval);
            }
        }
        return known;
    }
}
