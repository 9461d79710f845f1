/*
 * Handles two jobs over the native layer: sending a news item out, and reading news lists from the
 * local database. send creates the item, attaches each picture, flags it as a draft when asked,
 * and then sends it. It stops with a toast at the first call that returns 0. The final result
 * comes later as message 200021, so a true return only means the request went out. The list
 * queries first collect matching IDs, release the query handle, and then load each full record
 * through DBServiceNews.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻的发送、存草稿和列表读取。
 * 发送：CreateMsgNews(标题, 内容, 频道, 允许点赞, 置顶时间, 允许回复) → 逐张 AddPictrueFile →（草稿 SetDraft）→
 * SendMsgNews，结果为消息 200021（status 0 成功）。
 */
public class NewsManager {

    private Context context;
    private QihuaJni mQihuaJni;

    public NewsManager(Context context, QihuaJni qihuaJni) {
        // Keeps the application context, so the toasts shown here do not hold on to an activity.
        this.context = context.getApplicationContext();
        this.mQihuaJni = qihuaJni;
    }

    public boolean sendNews(NewsVo news) {
        return send(news, false);
    }

    public boolean setDraft(NewsVo news) {
        return send(news, true);
    }

    /**
     * Returns false without any native call when news is null or there is no network connection.
     */
    private boolean send(NewsVo news, boolean draft) {
        if (news == null) {
            return false;
        }
        if (!ConUtil.isConn(context)) {
            Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        String toptime = nullToEmpty(news.toptime);
        // Null text fields become empty strings, and a null isZan or isHuifu becomes 0, before the
        // native call.
        int newsId = mQihuaJni.CreateMsgNews(nullToEmpty(news.Subject), nullToEmpty(news.Summary), news.Type,
                news.isZan == null ? 0 : news.isZan, toptime, news.isHuifu == null ? 0 : news.isHuifu);
        if (news.imgPaths != null) {
            for (String path : news.imgPaths) {
                // Empty paths are skipped; a 0 return from AddPictrueFile stops before SetDraft
                // and SendMsgNews are reached.
                if (!TextUtils.isEmpty(path) && mQihuaJni.AddPictrueFile(newsId, path) == 0) {
                    fail(draft);
                    return false;
                }
            }
        }
        // The draft flag is set before SendMsgNews, so saving a draft also goes through the send
        // call.
        if (draft) {
            mQihuaJni.SetDraft(newsId);
        }
        if (mQihuaJni.SendMsgNews(newsId) == 0) {
            fail(draft);
            return false;
        }
        return true;
    }

    private void fail(boolean draft) {
        Toast.makeText(context, draft ? "保存失败,稍后再试" : "发送失败,稍后再试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 收到的公司新闻（未撤回、已通过审批），新的在前
     */
    public List<NewsVo> getCompanyNews() {
        return loadByIds("select ID from qihua_newsinfo where Deleted = 0 and RecvFlag = 1 and Revoke = 0"
                + " and (ApproveFlag is null or ApproveFlag != 0) order by CreateTime desc");
    }

    /**
     * 等我审批的新闻，新的在前
     */
    public List<NewsVo> getAuditNews() {
        return loadByIds("select ID from qihua_newsinfo where Deleted = 0 and RecvFlag = 1 and Revoke = 0"
                + " and ApproveFlag = 0 order by CreateTime desc");
    }

    /**
     * 按标题过滤
     */
    public static List<NewsVo> filter(List<NewsVo> list, String keyword) {
        List<NewsVo> result = new ArrayList<>();
        for (NewsVo vo : list) {
            // A null or empty keyword keeps every item. Otherwise the match is a case-sensitive
            // substring test on Subject, and items with a null Subject are dropped.
            if (TextUtils.isEmpty(keyword) || (vo.Subject != null && vo.Subject.contains(keyword))) {
                result.add(vo);
            }
        }
        return result;
    }

    private List<NewsVo> loadByIds(String sql) {
        List<NewsVo> list = new ArrayList<>();
        long handle = mQihuaJni.DBExecSql(sql);
        // A 0 handle means the query gave no result, so an empty list is returned.
        if (handle == 0) {
            mQihuaJni.DBRelease(handle);
            return list;
        }
        int count = mQihuaJni.DBGetRecordCount(handle);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Reads column 0 because both queries select only ID; the order of ids keeps the
            // CreateTime ordering of the query.
            ids.add(mQihuaJni.DBGetIntValue(handle, i, 0));
        }
        mQihuaJni.DBRelease(handle);
        DBServiceNews dbNews = new DBServiceNews(mQihuaJni);
        for (Integer id : ids) {
            // IDs whose record cannot be loaded are left out.
            NewsVo vo = dbNews.getNewsByID(id);
            if (vo != null) {
                list.add(vo);
            }
        }
        return list;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
