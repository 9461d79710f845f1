/*
 * Reads and updates the local news table through the native handle API (DBExecSql, typed getters
 * by row and column, DBRelease). queryNews is the one reader. It appends a caller-built
 * where/order tail to a fixed select, copies each row into a NewsVo by column position, and always
 * releases the handle. The lookups, the sent-list search and the banner all build on queryNews.
 * Updates go through execute, which discards the result. Clauses are put together by
 * concatenation; only the search key passes through sqlLiteral.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公司新闻 (qihua_newsinfo). The columns are the NewsVo fields of the same names.
 * ApproveFlag: 0 待审批, 1 已通过, 2 被驳回. SendFlag 1 marks news this user sent, RecvFlag 1
 * news this user received, draftflag 1 a draft.
 */
public class DBServiceNews {

    /**
     * This order fixes the column index that each getter in queryNews reads, from 0 (ID) to 32
     * (isQueRen). Inserting or moving a name means shifting every later index there.
     */
    private static final String NEWS_COLUMNS = "ID,ServID,Type,Subject,Summary,URL,PictureFile,LocalPictureFile,content,"
            + "SendFlag,SendStatus,RecvFlag,SeeFlag,Deleted,draftflag,CreateTime,Senduser,sendName,ReadTimes,"
            + "recvdepartments,recvusers,Revoke,RevokeTime,revokename,ApproveFlag,AppvoreTime,RejectReason,"
            + "toptime,endtoptime,istop,isZan,isHuifu,isQueRen";

    /** How many news the banner of the apps page shows. */
    private static final int BANNER_COUNT = 5;

    /**
     * Supplied by the caller and used for every query and update of this instance.
     */
    private QihuaJni qihuaJni;

    public DBServiceNews(QihuaJni qihuaJni) {
        this.qihuaJni = qihuaJni;
    }

    /**
     * where is the whole tail after the table name, including any order by and limit. An empty
     * string selects every row.
     */
    private ArrayList<NewsVo> queryNews(String where) {
        ArrayList<NewsVo> list = new ArrayList<NewsVo>();
        long handle = qihuaJni.DBExecSql("select " + NEWS_COLUMNS + " from qihua_newsinfo " + where);
        // A zero handle gives an empty list. Release is still called with it, as on the success
        // path.
        if (handle == 0) {
            qihuaJni.DBRelease(handle);
            return list;
        }
        int count = qihuaJni.DBGetRecordCount(handle);
        for (int i = 0; i < count; i++) {
            NewsVo news = new NewsVo();
            news.ID = qihuaJni.DBGetIntValue(handle, i, 0);
            news.ServID = qihuaJni.DBGetIntValue(handle, i, 1);
            news.Type = qihuaJni.DBGetIntValue(handle, i, 2);
            news.Subject = qihuaJni.DBGetStrValue(handle, i, 3);
            news.Summary = qihuaJni.DBGetStrValue(handle, i, 4);
            news.URL = qihuaJni.DBGetStrValue(handle, i, 5);
            news.PictureFile = qihuaJni.DBGetStrValue(handle, i, 6);
            news.LocalPictureFile = qihuaJni.DBGetStrValue(handle, i, 7);
            news.content = qihuaJni.DBGetStrValue(handle, i, 8);
            news.SendFlag = qihuaJni.DBGetIntValue(handle, i, 9);
            news.SendStatus = qihuaJni.DBGetIntValue(handle, i, 10);
            news.RecvFlag = qihuaJni.DBGetIntValue(handle, i, 11);
            news.SeeFlag = qihuaJni.DBGetIntValue(handle, i, 12);
            news.Deleted = qihuaJni.DBGetIntValue(handle, i, 13);
            news.draftflag = qihuaJni.DBGetIntValue(handle, i, 14);
            news.CreateTime = qihuaJni.DBGetStrValue(handle, i, 15);
            news.Senduser = qihuaJni.DBGetStrValue(handle, i, 16);
            news.sendName = qihuaJni.DBGetStrValue(handle, i, 17);
            news.ReadTimes = qihuaJni.DBGetIntValue(handle, i, 18);
            news.recvdepartments = qihuaJni.DBGetStrValue(handle, i, 19);
            news.recvusers = qihuaJni.DBGetStrValue(handle, i, 20);
            news.Revoke = qihuaJni.DBGetIntValue(handle, i, 21);
            news.RevokeTime = qihuaJni.DBGetStrValue(handle, i, 22);
            news.revokename = qihuaJni.DBGetStrValue(handle, i, 23);
            news.ApproveFlag = qihuaJni.DBGetIntValue(handle, i, 24);
            news.AppvoreTime = qihuaJni.DBGetStrValue(handle, i, 25);
            news.RejectReason = qihuaJni.DBGetStrValue(handle, i, 26);
            // Only toptime is turned from null into "", so callers can use it without a null
            // check. The other string columns can stay null.
            String toptime = qihuaJni.DBGetStrValue(handle, i, 27);
            news.toptime = toptime == null ? "" : toptime;
            news.endtoptime = qihuaJni.DBGetStrValue(handle, i, 28);
            news.istop = qihuaJni.DBGetIntValue(handle, i, 29);
            news.isZan = qihuaJni.DBGetIntValue(handle, i, 30);
            news.isHuifu = qihuaJni.DBGetIntValue(handle, i, 31);
            news.isQueRen = qihuaJni.DBGetIntValue(handle, i, 32);
            list.add(news);
        }
        qihuaJni.DBRelease(handle);
        return list;
    }

    /**
     * 根据本地ID取新闻, null if there is none.
     */
    public NewsVo getNewsByID(int id) {
        // The ID is an int, so the concatenated clause is always a plain number. Deleted rows are
        // not filtered out here.
        ArrayList<NewsVo> list = queryNews("where ID = " + id);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 根据服务器ID取新闻 (the newest local row of it), null if there is none.
     */
    public NewsVo getNewsByServID(int servId) {
        // If several local rows share a ServID, ordering by ID descending and taking the first
        // returns the highest ID. This is the row DelNewsRepeat keeps.
        ArrayList<NewsVo> list = queryNews("where ServID = " + servId + " order by ID desc");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 我发出的新闻和草稿, newest first.
     */
    public List<NewsVo> getSendNews() {
        // Ties on CreateTime fall back to ID, so rows created at the same time still come out
        // newest-inserted first.
        return queryNews("where Deleted = 0 and (SendFlag = 1 or draftflag = 1) order by CreateTime desc, ID desc");
    }

    /**
     * 在我发出的新闻和草稿中按标题搜索, at most limit rows, newest first.
     */
    public List<NewsVo> searchNews(String key, int limit) {
        // A null key becomes "", giving '%%', which matches every non-null Subject. Quotes are
        // doubled, e.g. a'b -> '%a''b%'. A % or _ inside the key still acts as a wildcard.
        String like = sqlLiteral("%" + (key == null ? "" : key) + "%");
        return queryNews("where Deleted = 0 and (SendFlag = 1 or draftflag = 1) and Subject like " + like
                + " order by CreateTime desc, ID desc limit " + limit);
    }

    /**
     * 首页轮播: the newest published news that have a picture. Keys: "picture" (the first file of
     * PictureFile), "subject", "url".
     */
    public ArrayList<HashMap<String, String>> getBanners() {
        ArrayList<HashMap<String, String>> banners = new ArrayList<HashMap<String, String>>();
        // Only approved, unrevoked, undeleted, non-draft rows with a picture qualify. Pinned rows
        // (istop) sort ahead of newer unpinned ones, and at most BANNER_COUNT rows come back.
        List<NewsVo> list = queryNews("where Deleted = 0 and Revoke = 0 and draftflag != 1 and ApproveFlag = 1"
                + " and PictureFile is not null and PictureFile != '' order by istop desc, CreateTime desc limit " + BANNER_COUNT);
        for (NewsVo news : list) {
            HashMap<String, String> banner = new HashMap<String, String>();
            // The query rules out null and empty PictureFile, so split yields at least one
            // element. For example, "a.jpg,b.jpg" gives "a.jpg".
            banner.put("picture", news.PictureFile.split(",")[0]);
            banner.put("subject", news.Subject);
            banner.put("url", news.URL);
            banners.add(banner);
        }
        return banners;
    }

    /**
     * 删除新闻 (marks the row deleted).
     */
    public void DelNews(int id) {
        // This is a soft delete: the row stays. Lists filtering Deleted = 0 hide it, but
        // getNewsByID still returns it.
        execute("update qihua_newsinfo set Deleted = 1 where ID = " + id);
    }

    /**
     * Drops duplicate rows of the same server news: of the rows sharing a ServID only the newest
     * (highest ID) stays.
     */
    public void DelNewsRepeat() {
        // Example: live rows with IDs 3, 7 and 9 sharing ServID 42 -> 3 and 7 are flagged deleted,
        // and 9 stays. Rows with ServID 0 are never touched.
        execute("update qihua_newsinfo set Deleted = 1 where Deleted = 0 and ServID != 0 and ID not in"
                + " (select max(ID) from qihua_newsinfo where Deleted = 0 and ServID != 0 group by ServID)");
    }

    /**
     * 所有新闻置为已读 (news waiting for approval keep their state; see setApprNewsToRead).
     */
    public void setAllNewsToRead() {
        // Deleted and revoked rows are marked read as well, since only SeeFlag and ApproveFlag are
        // tested.
        execute("update qihua_newsinfo set SeeFlag = 1 where SeeFlag = 0 and ApproveFlag != 0");
    }

    /**
     * 待审批新闻置为已读.
     */
    public void setApprNewsToRead() {
        execute("update qihua_newsinfo set SeeFlag = 1 where SeeFlag = 0 and ApproveFlag = 0");
    }

    /**
     * 未读的待审批新闻数.
     */
    public int getAllNewsNotApproveCount() {
        int count = 0;
        // SendFlag = 0 leaves out news this user sent. Only unread, pending, live, non-draft rows
        // are counted.
        long handle = qihuaJni.DBExecSql("select count(*) from qihua_newsinfo where Deleted = 0 and Revoke = 0"
                + " and draftflag != 1 and ApproveFlag = 0 and SeeFlag = 0 and SendFlag = 0");
        // A nonzero handle with no rows leaves the count at 0.
        if (handle != 0 && qihuaJni.DBGetRecordCount(handle) > 0) {
            count = qihuaJni.DBGetIntValue(handle, 0, 0);
        }
        qihuaJni.DBRelease(handle);
        return count;
    }

    /**
     * Neither the handle nor any error reaches the caller.
     */
    private void execute(String sql) {
        long handle = qihuaJni.DBExecSql(sql);
        qihuaJni.DBRelease(handle);
    }

    /**
     * Renders a value as a SQL string literal, doubling embedded single quotes; null becomes NULL.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "NULL";
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
