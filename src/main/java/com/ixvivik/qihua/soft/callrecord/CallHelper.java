/*
 * Picks how to place a call. call() first tries to match the number to a colleague, and any match
 * with an account goes to MakeCallPopupWindow. Otherwise an empty number only shows a toast. When
 * service 6 is both supported and authorised, the user picks between a phone call and a network
 * call; if not, the phone dials directly. phoneCall logs the call on a background thread and
 * starts ACTION_CALL. netCall checks service, authorisation and connectivity again before it opens
 * TongHuaActivity with the prefixed number.
 */
package com.ixvivik.qihua.soft.callrecord;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MakeCallPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls a number from the dial pad or the call log: by the phone (ACTION_CALL) or, when the
 * company has the service (SupportService / AuthServiceCreate 6), as a network call in
 * TongHuaActivity. Colleagues go through MakeCallPopupWindow, which knows their visible numbers.
 */
public class CallHelper {

    /**
     * All members are static, so there are no instances.
     */
    private CallHelper() {
    }

    public static void call(final Activity activity, View anchor, final String number, UserInfor user) {
        QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        // The number is matched to a colleague only when the caller passed no user.
        if (user == null && !TextUtils.isEmpty(number)) {
            user = QIhuaAPP.getInstance().dbSevice().getUserByMobel(number);
        }
        // A matched user with an empty Account falls through and is dialled like an outside
        // number.
        if (user != null && !TextUtils.isEmpty(user.Account)) {
            new MakeCallPopupWindow(activity, jni).showMakeCallPopup(anchor, user);
            return;
        }
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(activity, "请输入号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both calls must return nonzero. Because of &&, AuthServiceCreate runs only when
        // SupportService is nonzero.
        if (jni.SupportService(6) != 0 && jni.AuthServiceCreate(6) != 0) {
            final List<String> items = new ArrayList<>();
            items.add("手机拨打：" + number);
            items.add("网络拨打");
            new ListPopup(activity).show(anchor, items, new ListPopup.ClickItemListener() {
                @Override
                public void onClick(int position) {
                    // Position 0 is the first item added above, the phone call. Any other position
                    // makes a network call.
                    if (position == 0) {
                        phoneCall(activity, number);
                    } else {
                        netCall(activity, number);
                    }
                }
            });
        } else {
            phoneCall(activity, number);
        }
    }

    /** Dials with the phone and writes the call to the log. */
    public static void phoneCall(Activity activity, final String number) {
        final QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        // The log entry is written off the UI thread, and it is written even if the dial below
        // fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                jni.WriteCall(number, "", number);
            }
        }).start();
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            activity.startActivity(intent);
        } catch (SecurityException e) {
            Toast.makeText(activity, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
        }
    }

    /** A network call to a number outside the company. */
    public static void netCall(Activity activity, String number) {
        QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        // The checks repeat here because netCall is public and can be reached without going
        // through call().
        if (jni.SupportService(6) == 0) {
            Toast.makeText(activity, "您未开通此服务", Toast.LENGTH_SHORT).show();
            return;
        }
        if (jni.AuthServiceCreate(6) == 0) {
            Toast.makeText(activity, "没有拨打权限", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConUtil.isConn(activity)) {
            Toast.makeText(activity, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, TongHuaActivity.class);
        // A null prefix counts as empty. For example, prefix "9" with number "123" sends "9123".
        String prefix = jni.GetCalloutPrefix();
        intent.putExtra("calling", (prefix == null ? "" : prefix) + number);
        activity.startActivity(intent);
    }
}
