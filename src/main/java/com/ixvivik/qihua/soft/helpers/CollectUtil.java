/*
 * Adds a favourite entry for a Notice, NewsVo or ConfNoticeSummary through the native QihuaJni
 * layer, or removes one by id. collect dispatches on the runtime type of the held object, which
 * comes from the constructor or setNotice. For each type it works out a category number and a
 * sender name, filling the name from the local user table when the record lacks one. It then shows
 * a loading dialog and runs AddCollection on a new thread; this class never dismisses that dialog.
 */
package com.ixvivik.qihua.soft.helpers;

import android.text.TextUtils;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

public class CollectUtil {

    private Object data;

    private QihuaJni mQihuaJni;
    private DBSevice dbSevice;
    private BaseActivity baseActivity;

    public CollectUtil(QihuaJni jni, DBSevice dbSevice, Object obj, BaseActivity baseActivity){
        this.data = obj;
        this.mQihuaJni = jni;
        this.dbSevice = dbSevice;
        this.baseActivity = baseActivity;
    }

    //删除收藏
    public void deleteCollect(int id){
        // Finishes the activity right after sending the removal, without waiting for a result.
        mQihuaJni.RemCollection(id);
        baseActivity.finish();
    }

    //添加收藏
    public void collect(){
        // With no object held, collect returns before any dialog appears; an object of another
        // type falls through every branch with no effect.
        if(null == data){
            return;
        }

        if(data instanceof  Notice){
            final Notice n = (Notice)data;

            // A Notice with Type "0" maps to category 6 and "2" maps to 5, or to 8 when subtype is
            // 1; any other Type keeps -1.
            int mType = -1;
            if(n.Type.equals("0")){
                mType = 6;
            }else if(n.Type.equals("2")){
                mType = 5;
                if(n.subtype != null && n.subtype == 1){
                    mType = 8;
                }
            }

            String senderName = n.sendname;
            // If the lookup finds no user, the notice's own empty or null name is passed on.
            if(TextUtils.isEmpty(senderName)){
                final UserInfor user = dbSevice.getUserInfor(n.sendUser);
                if(null!=user){
                    senderName = user.Name;
                }
            }
            baseActivity.showLoadingDialog("请稍候");
            // Copied into final locals because the Runnable can only capture effectively final
            // variables, and mType and senderName are reassigned above.
            final int mType_ = mType;
            final String sendName_ = senderName;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.AddCollection(mType_, n.sendUser, sendName_, "",n.ID , n.Subject, n.URL, "", 0, 0);
                }
            }).start();

        }else if(data instanceof NewsVo){
            final NewsVo newsVo = (NewsVo)data;

            String picName = "";
            if(newsVo.PictureFile!=null&&newsVo.PictureFile.length()>0){
                // Only the first name of a comma-separated list is used, so "a.jpg,b.jpg" gives
                // "a.jpg".
                String[] picNames = newsVo.PictureFile.split(",");
                picName = picNames[0];
            }
            final String picUrl = "http://"+mQihuaJni.GetFileServer(picName+"")+picName;

            // The fixed fallback name stays when the record has no sender name and either has no
            // sender id or its id matches no local user.
            String senderName = "未知";
            if(TextUtils.isEmpty(newsVo.sendName)){
                if(!TextUtils.isEmpty(newsVo.Senduser)){
                    final UserInfor user = dbSevice.getUserInfor(newsVo.Senduser);
                    if(null!=user){
                        senderName = user.Name;
                    }
                }
            }else{
                senderName = newsVo.sendName;
            }

            baseActivity.showLoadingDialog("请稍候");
            final String sendName_ = senderName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // News items are saved as category 7 together with the picture URL; the other
                    // branches pass an empty picture.
                    mQihuaJni.AddCollection(7, newsVo.Senduser, sendName_, "",newsVo.ID , newsVo.Subject, newsVo.URL, picUrl, 0, 0);
                }
            }).start();
        }else if(data instanceof ConfNoticeSummary){
            final ConfNoticeSummary confNoticeSummary = (ConfNoticeSummary)data;

            // Resolves the sender the same way as the news branch; the record is saved as category
            // 9.
            String senderName = "未知";
            if(TextUtils.isEmpty(confNoticeSummary.sendName)){
                if(!TextUtils.isEmpty(confNoticeSummary.senduser)){
                    final UserInfor user = dbSevice.getUserInfor(confNoticeSummary.senduser);
                    if(null!=user){
                        senderName = user.Name;
                    }
                }
            }else{
                senderName = confNoticeSummary.sendName;
            }
            baseActivity.showLoadingDialog("请稍候");
            final String sendName_ = senderName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mQihuaJni.AddCollection(9, confNoticeSummary.senduser, sendName_, "",confNoticeSummary.id , confNoticeSummary.subject, confNoticeSummary.URL, "", 0, 0);
                }
            }).start();

        }
    }

    /**
     * Accepts any object; collect acts only on the three supported types.
     */
    public void setNotice(Object data){
        this.data = data;
    }

}
