/*
 * Offers the ways a contact can be called and starts the chosen one. showMakeCallPopup fills
 * popupList with the numbers QihuaJni reports as visible and adds a network-call entry when that
 * service is supported and authorised. It then warns, dials directly, or shows a ListPopup whose
 * clicks map back to phoneCall by position. phoneCall recognises an entry by its label text, logs
 * the call through WriteCall on a background thread and launches ACTION_CALL, while the network
 * entry goes through netCall's checks to TongHuaActivity. popupList is shared state, so a position
 * stays meaningful only until the next setPopList.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class MakeCallPopupWindow {

    private Context context;
    private QihuaJni mQihuaJni;
    private List<String> popupList = new ArrayList<>();
    /**
     * Set only when a label matches in phoneCall, so a label matching no branch dials the
     * previously stored number.
     */
    String number = "";

    public MakeCallPopupWindow(Context context, QihuaJni qihuaJni) {
        this.context = context;
        this.mQihuaJni = qihuaJni;
    }

    public void showMakeCallPopup(View nameTv, UserInfor userInfor) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameTv.getWindowToken(), 0);

        setPopList(userInfor);
        // Branch order matters: an empty list only warns. When the network service is usable, its
        // entry is added and the popup shows even for a single number. A lone number is dialled
        // directly, at position 0, only when network calling is unavailable; for example, a
        // visible mobile alone gives the list "手机拨打：…" and rings at once.
        if (popupList.size() == 0) {
            Toast.makeText(context, userInfor.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_LONG).show();
            return;
        } else if (mQihuaJni.SupportService(6) != 0 && mQihuaJni.AuthServiceCreate(6) != 0) {
            popupList.add("网络拨打");
        } else if (popupList.size() == 1) {
            phoneCall(0, userInfor);
            return;
        }
        ListPopup listPopup = new ListPopup(context);
        listPopup.show(nameTv, popupList, new MakeCallClickListener(userInfor));
    }

    private void setPopList(UserInfor userInfor) {
        popupList.clear();
        // A number is listed only when it is non-empty and PhoneVisible returns 1 for its index (0
        // for Mobile, 2 to 4 for Phone1 to Phone3); Phone1 additionally needs index 0 to be
        // visible.
        boolean isVisibleMobile = !TextUtils.isEmpty(userInfor.Mobile) && mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 1;
        boolean isVisiblePhone1 = !TextUtils.isEmpty(userInfor.Phone1) && mQihuaJni.PhoneVisible(userInfor.UserID, 2) == 1;
        boolean isVisiblePhone2 = !TextUtils.isEmpty(userInfor.Phone2) && mQihuaJni.PhoneVisible(userInfor.UserID, 3) == 1;
        boolean isVisiblePhone3 = !TextUtils.isEmpty(userInfor.Phone3) && mQihuaJni.PhoneVisible(userInfor.UserID, 4) == 1;

        //如果不是秘密电话增加其他号码
        if (isVisiblePhone1 && mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 1) {
            popupList.add("手机2：" + userInfor.Phone1);
        }
        if (isVisiblePhone2) {
            popupList.add("办公电话：" + userInfor.Phone2);
        }
        if (isVisiblePhone3) {
            popupList.add("家庭电话：" + userInfor.Phone3);
        }
        // Mobile always ends up first. It is labelled "手机拨打" when it is the only entry, otherwise
        // inserted at index 0 as "手机1"; for example, Mobile and Phone2 give "手机1：m" then
        // "办公电话：p2".
        if (isVisibleMobile) {
            if (popupList.size() == 0) {
                popupList.add("手机拨打：" + userInfor.Mobile);
            } else {
                popupList.add(0, "手机1：" + userInfor.Mobile);
            }
        }

    }

    /**
     * Keeps the contact so a clicked position can be resolved against popupList in phoneCall.
     */
    class MakeCallClickListener implements ListPopup.ClickItemListener {

        private UserInfor userInfor;

        public MakeCallClickListener(UserInfor userInfor) {
            this.userInfor = userInfor;
        }

        @Override
        public void onClick(int position) {
            phoneCall(position, userInfor);
        }

    }

    private void phoneCall(int position, final UserInfor userInfor) {
        String name = popupList.get(position);
        // Labels are matched by substring in this order, and both "手机1" and "手机拨打" resolve to
        // Mobile.
        if (name.contains("网络拨打")) {
            netCall(userInfor);
            return;
        } else if (name.contains("手机1") || name.contains("手机拨打")) {
            number = userInfor.Mobile;
        } else if (name.contains("手机2")) {
            number = userInfor.Phone1;
        } else if (name.contains("办公电话")) {
            number = userInfor.Phone2;
        } else if (name.contains("家庭电话")) {
            number = userInfor.Phone3;
        }
        // Copied into a final local so the background thread captures this value and not later
        // changes to the field.
        final String callNumber = number;
        // The call record is written off the UI thread, whether or not the dial below succeeds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mQihuaJni.WriteCall(userInfor.Account, userInfor.Name, callNumber);
            }
        }).start();
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            context.startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(context, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * 显示网络提示
     */
    private void showNetStateDialog(final UserInfor userInfor) {
        // Proceeds only when ConUtil.isShowDialog holds for the contact's mobile. On 3G or 2G the
        // user must confirm first; otherwise TongHuaActivity starts at once with the contact
        // passed as the "user" extra.
        if (ConUtil.isShowDialog(context, userInfor.Mobile)) {
            NetWorkUtil mWorkUtil = new NetWorkUtil();
            String networkType = mWorkUtil.getCurrentNetworkType();
            if (networkType.equals("3G") || networkType.equals("2G")) {
                UIAlertView build = new UIAlertView();
                build.show("", "此网络状况下可能通话效果不好，继续拨打吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean clickOk) {
                        if (clickOk) {
                            //网络通话
                            Intent intent = new Intent(context, TongHuaActivity.class);
                            intent.putExtra("user", userInfor);
                            context.startActivity(intent);
                        }
                    }
                }, context);

            } else {
                //网络通话
                Intent intent = new Intent(context, TongHuaActivity.class);
                intent.putExtra("user", userInfor);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 网络通话
     */
    private void netCall(UserInfor userInfor) {
        // Checks run in order: service support, authorisation, visible mobile, not calling
        // oneself, isShowDialog, then audio permission. Each failing check shows a message and
        // stops, except isShowDialog, which returns silently.
        if (mQihuaJni.SupportService(6) == 0) {
            UIAlertView dialog = new UIAlertView();
            dialog.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean clickOk) {
                }
            }, context);
            return;
        }
        if (mQihuaJni.AuthServiceCreate(6) == 0) {
            //无此权限
            Toast.makeText(context, "没有拨打权限", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(userInfor.Mobile) || mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 0) {
            Toast.makeText(context, userInfor.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_LONG).show();
            return;
        }
        //判断是否为自己
        UserInfor userInfor1 = QIhuaAPP.getUserInfor(context);
        //如果是他人信息，才可以跳转网络通话
        if (!userInfor1.Account.equals(userInfor.Account)) {
            if (ConUtil.isShowDialog(context, userInfor.Mobile)) {
                //判断手机权限访问音频开启
                if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                    Toast.makeText(context, "请确认录音权限是否已经打开", Toast.LENGTH_LONG).show();
                    return;
                }
                showNetStateDialog(userInfor);
            }
            return;
        } else {
            Toast.makeText(context, "自己不能给自己拨电话", Toast.LENGTH_LONG).show();
            return;
        }
    }
}
