/*
 * Shows a modal discussion group notice for one of three event ids. resetView stores the event id,
 * group account, name and agree flag, then setView inflates a fresh layout, fills in the title,
 * body and button text for that event, and shows a new AlertDialog built on it. Only the button
 * click, or a later resetView, closes it.
 */
package com.ixvivik.qihua.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;

public class GroupNoticeDialog implements View.OnClickListener {
    private Context context;

    private View root;

    private AlertDialog alertDialog;

    private TextView titleTV,contentTV;

    private TextView okBT;

    private String name;

    private int methodid;
    private String groupAccount;
    private String agreeFlag;


    public GroupNoticeDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new view and a new dialog, and first dismisses a previous one that is
     * still showing, so repeated notices do not stack.
     */
    private void setView() {
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        root = LayoutInflater.from(context).inflate(R.layout.dialog_permissionset_view, null);
        titleTV = (TextView) root.findViewById(R.id.tv_title);
        contentTV = (TextView) root.findViewById(R.id.tv_content);
        okBT = (TextView) root.findViewById(R.id.tv_set);
        okBT.setOnClickListener(this);


        switch (methodid)
        {
            // 申请加入讨论组的结果
            case 100306:
                // Both lookups must succeed; if either returns null, the layout's own default
                // texts stay in place, but the dialog is still shown.
                ChatGroup chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(groupAccount);
                UserInfor userInfor = QIhuaAPP.getInstance().dbSevice().getUserInfor(name);
                if (chatGroup != null && userInfor != null) {
                    titleTV.setText("讨论组通知");
                    // An agreeFlag of "1" picks the agree wording; any other value, null included,
                    // picks the refusal, since "1".equals(null) is false.
                    contentTV.setText(userInfor.Name + ("1".equals(agreeFlag) ? "同意加入讨论组" : "拒绝加入讨论组") + chatGroup.Groupname);
                    okBT.setText("知道了");
                }
                break;
            // 讨论组被解散
            case 100302:
                titleTV.setText("讨论组通知");
                // Here name is shown as the group's name; it is not looked up as a user.
                contentTV.setText("讨论组"+name+"已被群主解散");
                okBT.setText("知道了");
                break;
            // 已离开讨论组
            case 100304:
                titleTV.setText("讨论组通知");
                contentTV.setText("你已离开讨论组");
                okBT.setText("知道了");
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Together with setCanceledOnTouchOutside(false), this stops the back key and outside taps
        // from closing the dialog, which leaves the button as the way out.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // The content view is set after show() because AlertDialog installs its default layout
        // when it is first shown, which would replace a view set earlier.
        alertDialog.getWindow().setContentView(root);

    }

    /**
     * The fields must be assigned before setView runs, because its switch and lookups read them.
     */
    public void resetView(int methodid,String groupAccount,String name,String agreeFlag) {
        this.methodid = methodid;
        this.groupAccount = groupAccount;
        this.name = name;
        this.agreeFlag = agreeFlag;
        setView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_set:
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
        }
    }

}
