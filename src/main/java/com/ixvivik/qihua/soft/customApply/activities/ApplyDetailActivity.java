/*
 * Shows one sent application passed as the "flow2" extra: sender header, the filled-in form,
 * approver groups, copy recipients and a bottom bar of actions. onCreate starts a background
 * detail download through mQihuaJni and binds the views; onResume then fills every section from
 * flow2, building the form and approver list on ThreadManager threads and posting the results to
 * the UI thread. Bottom-bar actions and activity results are passed to ApplyOptManager. Message
 * types 200901, 200903 and 200904 close the loading dialog and, on code 0, reload flow2 from
 * ApplyDbManager and repeat the onResume fill.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.customApply.adapters.ApplyApprovalStateAdapter;
import com.ixvivik.qihua.soft.customApply.adapters.ApplyCopyAdapter;
import com.ixvivik.qihua.soft.customApply.components.ComponentBox;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.customApply.utils.ApplyOptManager;
import com.ixvivik.qihua.soft.customApply.utils.Flow2Util;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.FlowBottomBar;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ApplyDetailActivity extends CoreBaseActivity implements FlowBottomBar.OnFlowBarMenuClickListener {
    private Flow2flowinfo flow2;
    private ImageView avatarImage;
    private TextView nameTv;
    private TextView urgentTv;
    private TextView typeTv;
    private TextView timeTv;
    private ListView approvalListView;
    private ApplyApprovalStateAdapter applyApprovalStateAdapter;
    private GridView copyGridView;
    private LinearLayout flowCopyParent;
    private ApplyCopyAdapter applyCopyAdapter;
    private FlowBottomBar flowBar;
    private ApplyOptManager optManager;
    private ComponentBox componentBox;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_detail);
        flow2 = (Flow2flowinfo)getIntent().getSerializableExtra("flow2");
        // Without the extra no views are bound, which is why onResume returns early on the same
        // check.
        if (null == flow2)
            return;
        init();
        initTitle("申请详情");
        initView();
    }

    private void init(){
        // optManager keeps its own flow2 reference, which updateFlowView replaces after each
        // reload.
        optManager = new ApplyOptManager(this,flow2);
        // Nothing here waits for the download; the dialog is closed in HanderRecvMsg.
        showLoadingDialog();
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mQihuaJni.DownloadFlow2Detail(flow2.id);
            }
        });
    }

    @Override
    protected void titleBack() {
        finish();
    }

    private void initView(){
        avatarImage = (ImageView)findViewById(R.id.imgHead);
        nameTv = (TextView)findViewById(R.id.txtName);
        urgentTv = (TextView)findViewById(R.id.urgent);
        typeTv = (TextView)findViewById(R.id.txtType);
        timeTv = (TextView)findViewById(R.id.time);
        approvalListView = (ListView)findViewById(R.id.listView_approval);
        copyGridView = (GridView)findViewById(R.id.copy_gridView);
        flowCopyParent = (LinearLayout) findViewById(R.id.flow_copy_user);
        flowBar = (FlowBottomBar)findViewById(R.id.flowBar);
        componentBox = (ComponentBox)findViewById(R.id.component_box);
        scrollView = (ScrollView)findViewById(R.id.apply_detail_scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == flow2)
            return;
        setApplyUserInfo();
        // Every section is rebuilt on each resume, including the direct call from updateFlowView.
        initTemplate();
        setApprovalState();
        setCopyInfo();
        setBottomBar();
    }

    private void initTemplate(){
        // Attached before the background parse so the box already has its activity when packaged.
        componentBox.attachActivity(this);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Parsing the form content runs off the UI thread; packaging the components into
                // the box is posted back with runOnUiThread.
                final List components = Flow2Util.getComponentsFromContent(flow2.content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        componentBox.packageComponentBox(components,flow2,false);
                        componentBox.disableEdit();
                    }
                });
            }
        });
    }

    private void setApplyUserInfo(){
        // A null lookup result also makes the avatar tap below do nothing.
        final UserInfor userInfor = CoreUtil.getInstance().getUserInfor(flow2.senduser);
        // An unknown sender leaves the avatar unloaded. Name, time and type are still filled.
        if (null != userInfor)
            Glide.with(ApplyDetailActivity.this)
                .load(CoreApp.getSeverUrl(userInfor.user_icon)+userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(ApplyDetailActivity.this))
                .into(avatarImage);
        //个人详情
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfor != null) {
                    // Deleted 1 marks a removed user, for whom only a toast is shown.
                    if (userInfor.Deleted == 1) {
                        Toast.makeText(v.getContext(), "用户已经被移除", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent;
                    // The current user's own avatar opens PersonalInfoActivity and anyone else's
                    // opens UserInforAcitvity; both receive the user as the "User" extra.
                    if (userInfor.UserID == mQihuaJni.GetUserID())
                        intent = new Intent(ApplyDetailActivity.this, PersonalInfoActivity.class);
                    else
                        intent = new Intent(ApplyDetailActivity.this, UserInforAcitvity.class);

                    intent.putExtra("User",userInfor);
                    startActivity(intent);
                }

            }
        });
        nameTv.setText(""+flow2.sendname);
        // fasttype 1 shows the urgent label; its text is set from fasttext either way.
        if (flow2.fasttype == 1)
            urgentTv.setVisibility(View.VISIBLE);
        else
            urgentTv.setVisibility(View.GONE);
        urgentTv.setText(""+flow2.fasttext);
        timeTv.setText(""+ StringUtils.getNewsData(flow2.crtime,true));
        typeTv.setText(flow2.mbname);
    }

    private void setApprovalState(){
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Built on a worker thread because each id is looked up through CoreUtil; the
                // adapter is created back on the UI thread.
                final List<List<UserInfor>> groupUsers = getApprovalUsers();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyApprovalStateAdapter = new ApplyApprovalStateAdapter(ApplyDetailActivity.this,flow2,groupUsers);
                        approvalListView.setAdapter(applyApprovalStateAdapter);
                    }
                });
            }
        });
    }

    /**
     * 获取流程需要审批的用户信息
     */
    private List<List<UserInfor>> getApprovalUsers(){
        // Groups are separated by "|" and ids within a group by ","; each group yields one inner
        // list even when none of its users is found. Example: "12,15|20|" splits into "12,15" and
        // "20", since split drops the trailing empty piece, giving two lists.
        List<List<UserInfor>> groupUsers = new ArrayList<>();
        if (!TextUtils.isEmpty(flow2.approvalusers)) {
            String[] group = flow2.approvalusers.split("\\|");
            for (String approvalUser:group) {
                List<UserInfor> users = new ArrayList<>();
                String[] usersStr = approvalUser.split(",");
                for (String user:usersStr) {
                    if (!TextUtils.isEmpty(user)) {
                        int id = 0;
                        try {
                            // A non-numeric id leaves id at 0 and is still looked up, so it is
                            // added only if user 0 exists.
                            id = Integer.valueOf(user);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        UserInfor userInfor = CoreUtil.getInstance().getUserInfor(id);
                        if (null != userInfor)
                            users.add(userInfor);
                    }
                }
                groupUsers.add(users);
            }
        }
        return groupUsers;
    }

    private void setCopyInfo(){
        List<UserInfor> userInfors = getCopyUserInfors();
        // An empty copy list hides the whole copy section.
        if (null == userInfors || userInfors.size() == 0) {
            flowCopyParent.setVisibility(View.GONE);
        } else {
            flowCopyParent.setVisibility(View.VISIBLE);
            applyCopyAdapter = new ApplyCopyAdapter(ApplyDetailActivity.this,mQihuaJni,userInfors);
            copyGridView.setAdapter(applyCopyAdapter);
        }
    }

    private List<UserInfor> getCopyUserInfors(){
        List<UserInfor> userInfors = new ArrayList<>();
        // fwuser is a comma-separated id list. Example: "3,,7" gives users 3 and 7 when found,
        // while "3,x,7" stops the scan at "x", so only user 3 is kept.
        if (!TextUtils.isEmpty(flow2.fwuser)) {
            String[] userStrs = flow2.fwuser.split(",");
            for (String userStr:userStrs) {
                if (!TextUtils.isEmpty(userStr)) {
                    int id = 0;
                    try {
                        id = Integer.parseInt(userStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        break;
                    }
                    UserInfor tempUserInfor = CoreUtil.getInstance().getUserInfor(id);
                    if (null != tempUserInfor)
                        userInfors.add(tempUserInfor);
                }
            }
        }
        return userInfors;
    }

    private void setBottomBar(){
        flowBar.setOnFlowBarMenuClickListener(this);
        // The menu is built from the flow2 held by optManager, so updateFlowView sets it again
        // after a reload.
        flowBar.setData(optManager.getBottomMenu());
    }

    @Override
    public void onMenuClick(String name) {
        // The tapped menu label is passed as is to optFlow.
        optManager.optFlow(name);
    }

    private void updateFlowView(){
        // flow2 is replaced by the stored record with the same id; the existing adapters are
        // notified, then onResume rebuilds every section from the new object.
        flow2 = ApplyDbManager.getInstance().getFlow2ById(flow2.id);
        // the approval adapter is created asynchronously and may not exist yet
        if (null != applyApprovalStateAdapter)
            applyApprovalStateAdapter.notifyDataSetChanged();
        if (null != applyCopyAdapter)
            applyCopyAdapter.notifyDataSetChanged();
        optManager.setFlow2(flow2);
        flowBar.setData(optManager.getBottomMenu());
        // Called directly, so all of onResume's builders run again, each starting new background
        // work.
        onResume();
    }

    private void computeScroll(){
        // Posted so the scroll to the top runs after the work already queued on the view's thread.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to optManager.dealActivityResult.
        optManager.dealActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void HanderRecvMsg(int MsgType, int code, int type, String who, String name, String content) {
        super.HanderRecvMsg(MsgType, code, type, who, name, content);
        switch (MsgType) {
            // 200901 and 200903 refresh only on code 0; 200904 also calls SetSeeInfo with 13 and
            // type on success and shows a failure toast otherwise.
            case 200901:
                dismissDialog();
                if (code == 0) {
                    updateFlowView();
                }
                break;
            case 200903:
                dismissDialog();
                if (code == 0)
                    updateFlowView();
                break;
            case 200904:
                dismissDialog();
                if (code == 0) {
                    mQihuaJni.SetSeeInfo(13, type);
                    updateFlowView();
                } else {
                    Toast.makeText(ApplyDetailActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // componentBox is null only when onCreate returned before initView; otherwise the box is
        // released along with the activity.
        if (null != componentBox)
            componentBox.release();
    }
}
