/*
 * Builds SQL text for the approval-flow tables (templates, groups, components, flow records,
 * approval rows and messages) and runs it through the native database calls inherited from
 * BaseDbInterface. Each read method takes the entity's field names from DbInjectUtil and uses them
 * twice: once as the selected columns and once as the mapping list it passes to getData or
 * getDataList. The list queries for flow records build their WHERE clause from getTypeQuery, then
 * a state fragment, then an optional template filter, and always add sendstatus=0. Writes and
 * ad-hoc counts call DBExecSql directly and release the returned handle before returning. A single
 * shared instance comes from getInstance.
 */
package com.ixvivik.qihua.soft.customApply.db;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.db.BaseDbInterface;
import com.ixvivik.qihua.db.DbInjectUtil;
import com.ixvivik.qihua.db.UserDbManager;
import com.ixvivik.qihua.enty.Flow2approvalinfo;
import com.ixvivik.qihua.enty.Flow2component;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Flow2group;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.enty.Flow2text;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;

import java.util.List;

public class ApplyDbManager extends BaseDbInterface{

    /**
     * Lazily created shared instance. It is volatile so that a thread which sees it non-null also
     * sees its finished construction under the double-checked locking in getInstance.
     */
    private static volatile ApplyDbManager dbManager;

    protected ApplyDbManager(QihuaJni qihuaJni) {
        super(qihuaJni);
    }

    /**
     * 获取dbmanager
     *
     * @return
     */
    public static ApplyDbManager getInstance() {
        // The first null check skips locking once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from each building an instance. The lock
        // object is the UserDbManager class.
        if (dbManager == null) {
            synchronized (UserDbManager.class) {
                if (dbManager == null) {
                    dbManager = new ApplyDbManager(QihuaJni.getInstance(CoreApp.INSTANCE));
                }
            }
        }
        return dbManager;
    }

    /**
     * Returns only the templates of the given group that have state = 1, in sortindex order.
     * getFlow2groupList calls this once for each group.
     */
    public List<Flow2template> getFlow2templateList(int groupId){
        List<String> list = DbInjectUtil.getFiledNames(Flow2template.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_template ").append(" where groupId =").append(groupId)
                .append(" and state = 1 order by sortindex")
                .toString();
        return getDataList(sql,list, Flow2template.class);
    }

    /**
     * Looks up a template by id with no state filter, so a template is found whatever its state.
     * ApplyOptManager.modifyFlow checks the result for null before opening the edit screen.
     */
    public Flow2template getFlow2templateById(int id){
        List<String> list = DbInjectUtil.getFiledNames(Flow2template.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_template ").append(" where id =").append(id)
                .toString();
        return getData(sql,list, Flow2template.class);
    }

    /**
     * Works like getFlow2flowinfoList, except that the state fragment comes from
     * getStateQueryapprove. Example: type 2, state 1, mbId 5 gives "approvflag = 1 and deleted = 0
     * and revoke = 0 and draftflag = 0 and handlestate = 0 and mbid = 5 and sendstatus=0", ordered
     * newest crtime first. An mbId of 0 adds no template filter.
     */
    public List<Flow2flowinfo> getapproveFlow2flowinfoList(int type, int state, int mbId){

        String typeQuery = getTypeQuery(type);
        String stateQuery = getStateQueryapprove(state);
        String mbIdQuery = "";
        if(mbId != 0){
            mbIdQuery = " and mbid = " + mbId + " ";
        }
        String query = typeQuery + stateQuery +  mbIdQuery;
        List<String> list = DbInjectUtil.getFiledNames(Flow2flowinfo.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_flowinfo ").append(" where ").append(query)+ " and sendstatus=0 order by crtime desc ";
        return getDataList(sql,list, Flow2flowinfo.class);
    }

    /**
     * Lists flow records for a view type (from getTypeQuery) and a state tab (from getStateQuery),
     * optionally narrowed to one template. The type fragment must come first because it is the
     * only fragment that does not start with "and".
     */
    public List<Flow2flowinfo> getFlow2flowinfoList(int type, int state, int mbId){


        String typeQuery = getTypeQuery(type);
        String stateQuery = getStateQuery(state);
        String mbIdQuery = "";
        if(mbId != 0){
            mbIdQuery = " and mbid = " + mbId + " ";
        }
        String query = typeQuery + stateQuery +  mbIdQuery;
        List<String> list = DbInjectUtil.getFiledNames(Flow2flowinfo.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_flowinfo ").append(" where ").append(query)+ " and sendstatus=0 order by crtime desc ";
        return getDataList(sql,list, Flow2flowinfo.class);
    }

    /**
     * Search variant of getFlow2flowinfoList that adds a prefix match on mbname and leaves out
     * drafts. String.valueOf turns a null descinfo into the text "null", so the query then matches
     * names that start with "null".
     */
    public List<Flow2flowinfo> queryFlow2flowinfoList(int type, int state, int mbId, String descinfo){


        String typeQuery = getTypeQuery(type);
        String stateQuery = getStateQuery(state);
        String mbIdQuery = "";
        if(mbId != 0){
            mbIdQuery = " and mbid = " + mbId;
        }

        // escape single quotes so the search text cannot break out of the literal
        String searchContentQuery = " and  mbname like '" + String.valueOf(descinfo).replace("'", "''") + "%' ";
        String query = typeQuery + stateQuery + mbIdQuery + searchContentQuery;
        List<String> list = DbInjectUtil.getFiledNames(Flow2flowinfo.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list)).append(" FROM qihua_flow2_flowinfo ").append(" where ").append(query)
                + " and sendstatus=0 and draftflag = 0 order by crtime desc ";
        // Logs the complete statement, including the search text.
        MLog.i("aaa","queryFlow2flowinfoList sql== "+sql);
        return getDataList(sql,list, Flow2flowinfo.class);
    }

    /**
     * Loads every group in sortindex order. The callback then fills each group's templates with
     * one further query per group, so the number of queries grows with the number of groups.
     */
    public List<Flow2group> getFlow2groupList(){
        List<String> list = DbInjectUtil.getFiledNames(Flow2group.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_group ").append(" order by sortindex ")
                .toString();
        List<Flow2group> flow2groupList = getDataList(sql,list, Flow2group.class, new QueryCallBack<Flow2group>() {
            @Override
            public void callBack(Flow2group data) {
                data.templates = getFlow2templateList(data.ID);
            }
        });
        return flow2groupList;
    }

    /**
     * Returns the top-level components (isdetail = 0) of a relation, in sortindex order. A type 13
     * component holds the relation id of its detail rows in descinfo, and the callback loads those
     * rows into details. A descinfo that is not a number makes Integer.valueOf throw
     * NumberFormatException.
     */
    public List<Flow2component> getComponentsByRelationId(int relationId){
        List<String> list = DbInjectUtil.getFiledNames(Flow2component.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_component ").append(" where relationId = ").append(relationId)
                .append(" and isdetail = 0 order by sortindex ")
                .toString();
        List<Flow2component> flow2componentList = getDataList(sql,list, Flow2component.class, new QueryCallBack<Flow2component>() {
            @Override
            public void callBack(Flow2component data) {
                if (data.type == 13){
                    data.details = getDetailComponents(Integer.valueOf(data.descinfo));
                }
            }
        });
        return flow2componentList;
    }

    /**
     * Returns the detail rows (isdetail = 1) for a relation id. This is the counterpart of the
     * top-level query above and is filled in for type 13 components.
     */
    public List<Flow2component> getDetailComponents(int relationId){
        List<String> list = DbInjectUtil.getFiledNames(Flow2component.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_component ").append(" where relationId = ").append(relationId)
                .append(" and isdetail = 1 order by sortindex ")
                .toString();
        return getDataList(sql,list, Flow2component.class);
    }

    public Flow2component getComponentsById(int id){
        List<String> list = DbInjectUtil.getFiledNames(Flow2component.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_component ").append(" where id = ").append(id)
                .append(" order by sortindex ")
                .toString();
        return getData(sql,list, Flow2component.class);
    }
    public Flow2flowinfo getFlow2ById(int id){
        List<String> list = DbInjectUtil.getFiledNames(Flow2flowinfo.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_flowinfo ").append(" where id = ").append(id)
                .toString();
        return getData(sql,list, Flow2flowinfo.class);
    }
    /**
     * Soft delete: the row stays and only its deleted flag changes. Every count query and most
     * state filters skip such rows with deleted = 0, but state 3 of getStateQueryapprove selects
     * them.
     */
    public void delFlow2InfoById(int id)
    {
         String sql = "UPDATE qihua_flow2_flowinfo SET deleted = 1 WHERE id = "+id;
         // The handle from DBExecSql is released straight away because nothing is read from an
         // UPDATE.
         long handle = qihuaJni.DBExecSql(sql);
         qihuaJni.DBRelease(handle);
    }
    public void setFlow2MsgSeebyID(int id){

      // When id is 0 the WHERE clause is left out, so every flow record is marked as seen. Any
      // other id marks a single row.
      String sql = "update qihua_flow2_flowinfo set SeeFlag = 1 " + ((id != 0)?(" where id = "+id):"");
      long handle =  qihuaJni.DBExecSql(sql);
      qihuaJni.DBRelease(handle);

    }

    /**
     * Looks up a record by its servid column rather than by the local id.
     */
    public Flow2flowinfo getFlow2ByServID(int servId) {
        List<String> list = DbInjectUtil.getFiledNames(Flow2flowinfo.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_flowinfo ").append(" where servid = ").append(servId)
                .toString();
        return getData(sql, list, Flow2flowinfo.class);
    }

    /**
     * Returns the approval row for one flow and one user. ApplyOptManager passes the logged-in
     * user's id to decide whether that user may still agree or disagree.
     */
    public Flow2approvalinfo getFlow2ApprovalInfoById(int flowId, int userId) {
        List<String> list = DbInjectUtil.getFiledNames(Flow2approvalinfo.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_approvalinfo").append(" where flowID = ").append(flowId)
                .append(" and userid = ").append(userId)
                .toString();
        return getData(sql, list, Flow2approvalinfo.class);
    }

    /**
     * Returns every approval row of one flow, one for each approver. ApplyOptManager scans their
     * states to build the approver menu.
     */
    public List<Flow2approvalinfo> getFlow2ApprovalListById(int flowId) {
        List<String> list = DbInjectUtil.getFiledNames(Flow2approvalinfo.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_approvalinfo").append(" where flowID = ").append(flowId)
                .toString();
        return getDataList(sql,list, Flow2approvalinfo.class);
    }

    /**
     * Selects every text row whose id column equals the argument, newest crtime first.
     * getFlowMessageCount counts the same set of rows.
     */
    public List<Flow2text> getFlow2LeaveMessage(int id) {
        List<String> list = DbInjectUtil.getFiledNames(Flow2text.class);
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("SELECT ").append(getColumns(list))
                .append(" FROM qihua_flow2_text").append(" where id = ").append(id)
                .append(" order by crtime desc ")
                .toString();
        return getDataList(sql,list, Flow2text.class);
    }
    /**
     * Counts sent records that have not been seen yet, leaving out revoked, deleted, draft and
     * unsent ones. An mbid of 0 counts across all templates.
     */
    public int getFLow2UnreadCreatedCount(int mbid)
    {
        String mbidQuery = ((mbid != 0)?(" and mbid= "+mbid + " "):"");
        String sql = "SELECT id from qihua_flow2_flowinfo where sendFlag = 1 and seeFlag = 0 and Revoke = 0 and deleted = 0 and draftflag = 0 and sendstatus=0 "+mbidQuery;
        return getDataCount(sql);
    }

    /**
     * Counts sent records that are still waiting to be handled (handlestate = 0), whether or not
     * they have been seen.
     */
    public int getFLow2CreatedApproveCount(int mbid)
    {
        String mbidQuery = ((mbid != 0)?(" and mbid= "+mbid + " "):"");
        String sql = "SELECT id from qihua_flow2_flowinfo where sendFlag = 1 and Revoke = 0 and deleted = 0 and handlestate = 0 and draftflag = 0 and sendstatus=0 "+mbidQuery;
        return getDataCount(sql);
    }

    /**
     * Counts unread records that are waiting for approval. Unlike the two creator counts, this
     * query has no draftflag condition.
     */
    public int getFLow2UnreadApprovalCount(int mbid)
    {
        String mbidQuery = ((mbid != 0)?(" and mbid= "+mbid + " "):"");
        String sql = "SELECT id from qihua_flow2_flowinfo where approvflag = 1 and seeFlag = 0 and Revoke = 0 and deleted = 0 and sendstatus=0  "+mbidQuery;
        return getDataCount(sql);
    }
    public int getFLow2CApproveUnhandleCount(int mbid,int userid){
        String  myId = userid+"";
        String mbidQuery = ((mbid != 0)?(" and mbid= "+mbid + " "):"");
        // Joins each flow record with its approval rows and counts the flows where the given
        // user's own row is still state 0. A flow therefore counts only while that user has not
        // yet acted on it, and only while the flow itself is unhandled.
        String sql ="SELECT id from qihua_flow2_flowinfo a,qihua_flow2_approvalinfo b where (a.id = b.flowId ) and a.approvflag = 1 and a.Revoke = 0 and a.deleted = 0 and a.handlestate = 0 and a.sendstatus=0 and b.state= 0 and b.userid ="+myId +mbidQuery;

        return getDataCount(sql);
    }
    /**
     * Counts unread records that were copied to the user (fwflag = 1), with the same revoke,
     * delete and sendstatus filters as the other counts.
     */
    public int getFLow2UnreadCopyCount(int mbid)
    {
        String mbidQuery = ((mbid != 0)?(" and mbid= "+mbid + " "):"");
        String sql = "SELECT id from qihua_flow2_flowinfo where fwflag = 1 and seeFlag = 0 and Revoke = 0 and deleted = 0 and sendstatus=0 "+mbidQuery;
      return getDataCount(sql);
    }
    /**
     * Counts message rows with the native record count of the result handle. A zero handle is
     * still released and is reported as 0 messages.
     */
    public int getFlowMessageCount(int id) {
        int count = 0;
        String sql = "select id from qihua_flow2_text where id = " + id;
        long handle = qihuaJni.DBExecSql(sql);
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return count;
        }
        count = qihuaJni.DBGetRecordCount(handle);

        qihuaJni.DBRelease(handle);
        return count;
    }
    /**
     * Performs the same soft delete as delFlow2InfoById.
     */
    public void delyqFlow2ById( int id) {

        String sql = "UPDATE qihua_flow2_flowinfo SET Deleted = 1 WHERE ID = " + id;
        long handle = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(handle);
    }
    /**
     * State fragment for the list screens: 0 is every non-deleted record, 1 is pending non-draft
     * records, 2 is handled records (handlestate != 0), and 3 is revoked or draft records. Any
     * other value adds no condition.
     */
    private String getStateQuery(int state){
        String stateQuery = "";
        switch (state){
            case 0:
                stateQuery = " and deleted = 0 ";
                break;
            case 1://待处理
                stateQuery = " and deleted = 0 and revoke = 0 and draftflag = 0 and handlestate = 0 ";
                break;
            case 2://已处理
                stateQuery = "  and deleted = 0 and revoke = 0 and handlestate !=0 ";
                break;
            case 3://撤回或草稿
                stateQuery = " and deleted = 0 and (  revoke = 1 or draftflag = 1) ";
                break;
        }
        return stateQuery;
    }

    /**
     * Variant used for the approval list. Its state 2 keeps every non-revoked record whatever its
     * handlestate, and its state 3 also selects deleted records, which the other fragment never
     * does.
     */
    private String getStateQueryapprove(int state){
        String stateQuery = "";
        switch (state){
            case 0:
                stateQuery = " and deleted = 0 ";
                break;
            case 1://待处理
                stateQuery = " and deleted = 0 and revoke = 0 and draftflag = 0 and handlestate = 0 ";
                break;
            case 2://已处理
                stateQuery = "  and deleted = 0 and revoke = 0 ";
                break;
            case 3://删除、撤回或草稿
                stateQuery = " and (deleted = 1 or revoke = 1 or draftflag = 1) ";
                break;
        }
        return stateQuery;
    }

    /**
     * Leading fragment that chooses which role flag must be set on the record. Any value other
     * than 1 to 4 returns an empty string.
     */
    private String getTypeQuery(int type){
        String typeQuery = "";
        switch (type){
            case 1://我创建的
                typeQuery = " sendflag = 1 ";
                break;
            case 2://待我审批
                typeQuery = " approvflag = 1 ";
                break;
            case 3://抄送我的
                typeQuery = " fwflag = 1 ";
                break;
            case 4://我创建的或抄送我的
                typeQuery = " ( sendflag = 1 or fwflag = 1 ) ";
                break;
        }

        return typeQuery;
    }
}
