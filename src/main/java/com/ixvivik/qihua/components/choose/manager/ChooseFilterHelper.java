/*
 * Decides which users a contact picker may choose, based on whether their phone numbers are
 * visible according to QihuaJni.PhoneVisible. The decision also depends on the picker mode
 * choose_people_type and the caller tag fromType. isNeedFilter collects blocked users into
 * filterUsers during bulk selection. showFilterDialog then lists them in a confirmation dialog and
 * calls the listener's btnYesClicked if the user continues. isAllowedToChoosed checks a single
 * user and shows a toast when it refuses, and getNoticeMessage supplies the action phrase used in
 * both messages.
 */
package com.ixvivik.qihua.components.choose.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

/**
 * 选择好友过滤信息
 */

public class ChooseFilterHelper {

    private Context context;
    private QihuaJni mQihuaJni;
    private OnChooseListener onChooseListener;


    /** 选人类型 **/
    private int choose_people_type = 0;

    /**
     * A null tag from the constructor becomes an empty string, so the equals checks below are
     * always called on a non-null string.
     */
    public String fromType = "";

    /** 过滤的用户 **/
    private ArrayList<UserInfor> filterUsers = new ArrayList<UserInfor>();

    public ChooseFilterHelper(Context context,OnChooseListener onChooseListener,QihuaJni qihuaJni,
                              int choose_people_type, String from) {
        this.context = context;
        this.choose_people_type = choose_people_type;
        this.onChooseListener = onChooseListener;
        this.mQihuaJni = qihuaJni;
        this.fromType = (from == null ? "" : from);
    }

    /**
     * 是否需要过滤
     * @params user 用户
     */
    public boolean isNeedFilter(UserInfor user){
        // A null user is never filtered. Each filtered user is appended, so checking the same user
        // again adds a duplicate unless clearFilterUsers runs in between.
        if(user != null){
            switch (choose_people_type){
                // Mode 3 never filters.
                case 3:
                    break;
                case 1:
                    // Mode 1 filters only when all three visibility slots (0, 3 and 4) report 0;
                    // the other modes check only slot 0.
                    if (mQihuaJni.PhoneVisible(user.UserID, 0) == 0
                            && mQihuaJni.PhoneVisible(user.UserID, 3) == 0
                            && mQihuaJni.PhoneVisible(user.UserID, 4) == 0) {
                        filterUsers.add(user);
                        return true;
                    }
                    break;
                case 4:
                    // For these source tags, mode 4 skips the visibility check entirely.
                    if (fromType.equals("notice")
                            || fromType.equals("announce")
                            || fromType.equals("forward")
                            || fromType.equals("confNoticeSummary")
                            || fromType.equals("addpart")
                            || fromType.equals("addjoin")
                            || fromType.equals("flow2")
                            || fromType.equals("flow2Copy")
                            || fromType.equals("report")
                            || fromType.equals("schedule")
                            ) {
                        break;
                    }
                    if (mQihuaJni.PhoneVisible(user.UserID, 0) == 0) {
                        filterUsers.add(user);
                        return true;
                    }
                    break;
                default:
                    if (mQihuaJni.PhoneVisible(user.UserID, 0) == 0) {
                        filterUsers.add(user);
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    public void clearFilterUsers() {
        filterUsers.clear();
    }

    public ArrayList<UserInfor> getFilterUsers(){
        return filterUsers;
    }

    /**
     * Returns false without a dialog when nothing was filtered. A true result means a dialog was
     * shown, not that the user agreed. Choosing 取消 does nothing.
     */
    public boolean showFilterDialog(){
        if(filterUsers.size() == 0) return false;

        String msg = "";
        for (UserInfor infor : filterUsers) {
            msg += infor.Name + ",";
        }
        // filterUsers is non-empty here, so msg ends with one trailing comma, which this removes.
        msg = msg.substring(0, msg.length() - 1);
        String after = getNoticeMessage();
        msg = msg + "的联系方式保密，" + after + "，是否继续？";

        new UIAlertView().show("提示", msg, "取消", "继续", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isYes) {
                if (!isYes) return;
                onChooseListener.btnYesClicked();
            }
        }, context);

        return true;
    }

    @NonNull
    private String getNoticeMessage() {
        String after = "不能选择";
        if (choose_people_type == 1) {
            after = "不能拨打";
        }else if(choose_people_type == 2){
            after = "不能加入";
        }else if(choose_people_type == 4){
            if (TextUtils.isEmpty(fromType)) {
                after = "";
            } else if (fromType.equals("remind")) {
                after = "不能发提醒";
            } else if (fromType.equals("telNotice")) {
                after = "不能发电话通知";
            } else if (fromType.equals("announce")) {
                after = "不能发公告";
            } else if (fromType.equals("notice")) {
                after = "不能发通知";
            } else if (fromType.equals("forward")) {
                after = "不能转发";
            } else if (fromType.equals("confNoticeSummary")) {
                after = "不能发纪要";
            } else if(fromType.equals("addpart") || fromType.equals("addjoin")){
                after = "不能追加";
            } else if (fromType.equals("flow_choose_driver") || fromType.equals("schedule")) {
                after = "不能选择";
            } else {
                after = "";
            }
        } else {
            after = "";
        }
        return after;
    }

    /**
     * 是否允许选中,针对某些特殊功能选人过滤
     */
    public boolean isAllowedToChoosed(UserInfor infor) {
        // Mode 1 refuses only when every phone field is either empty or hidden in its slot: Mobile
        // uses slot 0, Phone2 slot 3 and Phone3 slot 4. A user with a visible Mobile passes even
        // if Phone2 is hidden. An empty field skips its PhoneVisible call.
        if (choose_people_type == 1) {
            if ((TextUtils.isEmpty(infor.Mobile)
                    || mQihuaJni.PhoneVisible(infor.UserID, 0) == 0)
                    && (TextUtils.isEmpty(infor.Phone2)
                    || mQihuaJni.PhoneVisible(infor.UserID, 3) == 0)
                    && (TextUtils.isEmpty(infor.Phone3)
                    || mQihuaJni.PhoneVisible(infor.UserID, 4) == 0)) {

                Toast.makeText(context, infor.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if(choose_people_type == 4){
            // This is the same tag list as in isNeedFilter, always allowed; keep both lists in
            // step when changing either.
            if (fromType.equals("notice")
                    || fromType.equals("announce")
                    || fromType.equals("forward")
                    || fromType.equals("confNoticeSummary")
                    || fromType.equals("addpart")
                    || fromType.equals("addjoin")
                    || fromType.equals("flow2")
                    || fromType.equals("flow2Copy")
                    || fromType.equals("report")
                    || fromType.equals("schedule")){
                return true;
            } else {
                String after = getNoticeMessage();

                if (mQihuaJni.PhoneVisible(infor.UserID, 0) == 0) {
                    Toast.makeText(context, infor.Name + "的联系方式保密，" + after + "。", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }else if(choose_people_type != 3){
            String after = getNoticeMessage();

            if(mQihuaJni.PhoneVisible(infor.UserID, 0) == 0){
                Toast.makeText(context,infor.Name + "的联系方式保密，" + after + "。",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

}
