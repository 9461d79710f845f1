/*
 * Builds and submits a new approval request from a stored template. The template id mbid selects
 * which components ComponentBox lays out, and an approver picker and a copy-recipient picker are
 * added below them. Submitting copies the form values into flow2 with draftflag 0, checks them,
 * and sends them through mQihuaJni.SendFlow2. Leaving with the title back button or the Back key
 * does the same with draftflag 1, offering to save a draft only if flow2 differs from the tempFlow
 * taken at start. The 200902 reply closes the screen on success. The two pickers keep each other's
 * user lists current through DisableUserListener.
 */
package com.ixvivik.qihua.soft.customApply.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.enty.Flow2component;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Flow2template;
import com.ixvivik.qihua.soft.customApply.components.ComponentBox;
import com.ixvivik.qihua.soft.customApply.components.approval.ChooseApprovalView;
import com.ixvivik.qihua.soft.customApply.components.approval.ChooseCopyView;
import com.ixvivik.qihua.soft.customApply.components.approval.DisableUserListener;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplyAddActivity extends CoreBaseActivity implements DisableUserListener {
    /**
     * Template id. It comes from the intent's "mbid" extra unless a flow2 object was passed, in
     * which case flow2.mbid wins.
     */
    private int mbid = 0;
    private Flow2flowinfo flow2;
    private String update="";
    /**
     * Template for mbid, or null when the database has none. In that case the title stays "新建申请"
     * and no default users are filled in.
     */
    private Flow2template tempF;
    private ComponentBox componentBox;
    private String approvalUsers = "";
    private String copyUsers = "";
    private ChooseApprovalView chooseApprovalView;
    private ChooseCopyView chooseCopyView;

    /**
     * Value from generateTempFlow, taken before any form value is written into flow2. setDraft
     * compares against it to decide whether to offer saving.
     */
    private Flow2flowinfo tempFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_add);
        initTitle("新建申请");
        initRightMenu("提交");

        initFlow2();
        initView();
    }

    private void initFlow2(){
        flow2 = (Flow2flowinfo) getIntent().getSerializableExtra("flow2");
        update=getIntent().getStringExtra("update");
        mbid = getIntent().getIntExtra("mbid",0);
        // A missing "flow2" extra gives an empty Flow2flowinfo, so flow2 is never null after this
        // method.
        if(flow2==null){
            flow2 = new Flow2flowinfo();
        }else{
            mbid = flow2.mbid;
        }
        if(ApplyDbManager.getInstance().getFlow2templateById(mbid)!=null){
            tempF = ApplyDbManager.getInstance().getFlow2templateById(mbid);
            initTitle("新建"+tempF.title);
        }

        // Must run after flow2 is final and before setFlow2 ever runs, or the comparison in
        // setDraft would see no change.
        tempFlow = flow2.generateTempFlow();
    }

    private void initView(){
        componentBox = (ComponentBox) findViewById(R.id.component_box);
        componentBox.attachActivity(this);

        initTemplate();

    }

    private void initTemplate(){
        List<Flow2component> componentList = ApplyDbManager.getInstance().getComponentsByRelationId(mbid);
        componentBox.packageComponentBox(componentList,flow2);

        // A saved draft keeps exactly the users it had, even none. A new or sent flow with no
        // users falls back to the template's default approvers and copy recipients.
        if(flow2!=null&&flow2.draftflag== 1){
            approvalUsers = TextUtils.isEmpty(flow2.approvalusers)?"":flow2.approvalusers;
            copyUsers = TextUtils.isEmpty(flow2.fwuser)?"":flow2.fwuser;
        }else{
            approvalUsers = TextUtils.isEmpty(flow2.approvalusers)?(tempF==null?"":tempF.approveuser):flow2.approvalusers;
            copyUsers = TextUtils.isEmpty(flow2.fwuser)?(tempF==null?"":tempF.fwuser):flow2.fwuser;
        }

        chooseApprovalView = new ChooseApprovalView(this);
        chooseApprovalView.setDisableUserListener(this);
        chooseApprovalView.setValue(""+approvalUsers);
        // Each picker is given the other's current user ids as a list, so it knows who is already
        // picked in the other role.
        chooseApprovalView.setCopyUserArray(arrayToList(copyUsers));

        chooseCopyView = new ChooseCopyView(this);
        chooseCopyView.setDisableUserListener(this);
        chooseCopyView.setValue(""+copyUsers);
        chooseCopyView.setApprovalUserArray(arrayToList(approvalUsers));

        // The pickers are added after the template components, so they appear below them in the
        // box.
        componentBox.addComponentView(chooseApprovalView,null);
        componentBox.addComponentView(chooseCopyView,null);
    }

    /**
     * Splits a comma-separated id string, so "12,34" gives ["12","34"]. Null or empty input gives
     * an empty list, and trailing empty parts are dropped by split.
     */
    private ArrayList<String> arrayToList(String picStr) {
        ArrayList<String> picArray = new ArrayList<>();
        if (TextUtils.isEmpty(picStr)) {
            return picArray;
        } else {
            String picStrList[] = picStr.split(",");
            for (String pic : picStrList) {
                picArray.add(pic);
            }
            return picArray;
        }
    }

    @Override
    protected void rightMenuAction() {
        //提交
        sendFlow2();
    }

    private void sendFlow2(){
        ConUtil.hideKeyBoard(ApplyAddActivity.this,coreRightMenu);
        // A return value of 0 means no network. The form is then left untouched and nothing is
        // sent.
        if (Utility.isNetworkAvailable(ApplyAddActivity.this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }
        // Form values must be copied into flow2 before the checks, because Flow2CheckUser reads
        // flow2's user fields.
        setFlow2(0);

        if(checkFlow2Enable()){///执行条件判断
            MLog.i("aaa","flow2==" + flow2.toString());
            // A return of 0 from the native check means some user is both approver and copy
            // recipient, and submission stops before the confirm dialog.
            if(mQihuaJni.Flow2CheckUser(""+flow2.fwuser,flow2.approvalusers) == 0){
                showToast("抄送人与审批人不能重复");
                return;
            }
            UIAlertView alertView = new UIAlertView();
            alertView.show("提示", "您确认创建申请吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean butType) {
                    if(butType){
                        showLoadingDialog();
                        createFlow2(0);
                    }
                }
            }, ApplyAddActivity.this);
        }

    }

    private void createFlow2(int isdraft){
        // The quick-reply type is encoded as a "fasttype" argument and the quick text is appended
        // after it, forming one extension string.
        String extendcontent=  mQihuaJni.EncodeArgument("fasttype",flow2.fasttype+"")+flow2.fasttext;
        // The draft or send choice is taken from flow2.draftflag, which setFlow2 sets just before
        // this call.
        mQihuaJni.SendFlow2(mbid, "" + flow2.content, "" + flow2.approvalusers, "" + flow2.fwuser, "" + flow2.LocalDocFile,
                "" + flow2.LocalPicFile, "" + flow2.LocalRecFile,flow2.draftflag,""+extendcontent);
    }

    private boolean checkFlow2Enable() {
        return componentBox.checkFlow2Enable();
    }

    /**
     * flag becomes draftflag: 0 when submitting, 1 when saving a draft. Every call overwrites the
     * users, content and quick-reply fields from the current views.
     */
    private void setFlow2(int flag){
        flow2.approvalusers = ""+chooseApprovalView.getValue();
        flow2.fwuser = ""+chooseCopyView.getValue();

        flow2.content = componentBox.getTemplateContent();

        Map<String,String> attachments = componentBox.getAttachments();

        // A new form or a local draft shows its local paths in the attachment view, so the view
        // holds the current attachments. A sent flow shows the server's files, so paths already on
        // flow2 are kept and the component map only fills the empty ones.
        if(flow2.servid == 0 || TextUtils.isEmpty(flow2.LocalDocFile)){
            flow2.LocalDocFile = ""+getPathByKey(attachments,"files");
        }
        if(flow2.servid == 0 || TextUtils.isEmpty(flow2.LocalPicFile)){
            flow2.LocalPicFile = ""+getPathByKey(attachments,"images");
        }
        if(flow2.servid == 0 || TextUtils.isEmpty(flow2.LocalRecFile)){
            flow2.LocalRecFile = ""+getPathByKey(attachments,"record");
        }
        flow2.fasttype=componentBox.getFasttype();
        // A missing quick text is sent as "0", not as an empty value.
        flow2.fasttext=componentBox.getFastText()==null?"0":componentBox.getFastText();
        flow2.draftflag = flag;
    }

    /**
     * Returns "" when the map is null, the key is missing or the stored path is empty, so callers
     * never get null.
     */
    private String getPathByKey(Map<String,String> map,String key){
        String path = "";
        if(map!=null) {
            path = map.get(key);
        }
        path = TextUtils.isEmpty(path)?"":path;
        return path;
    }

    @Override
    protected void titleBack() {
        setDraft();
    }

    private void setDraft(){
        ///草稿
        setFlow2(1);

        // Only shows the dialog if the form differs from the starting state; otherwise the screen
        // closes at once.
        if(flow2.isChanged(tempFlow)){
            UIAlertView alertView = new UIAlertView();
            alertView.show("提示", "申请未提交，是否保存草稿？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean butType) {
                    if(butType){
                        showLoadingDialog("正在保存...");
                        // The screen stays open while saving. HanderRecvMsg closes it once the
                        // 200902 reply reports success.
                        createFlow2(1);
                    }else{
                        finish();
                    }
                }
            }, ApplyAddActivity.this);

        }else{
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to ComponentBox, which handles the pickers and
        // attachments it launched.
        componentBox.dealActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void HanderRecvMsg(int reqtype, int result, int exp1, String xml, String session, String collectid) {
        super.HanderRecvMsg(reqtype, result, exp1, xml, session, collectid);
        //新建审批表单返回
        if(reqtype == 200902){
            dismissDialog();
            if(result == 0){//成功
                // On success the local database copy is deleted if it was never sent (servid 0),
                // if handlestate is 2, or if the screen was opened with update="update".
                if(flow2 != null && flow2.servid == 0){//本地Flow2对象id
                    ApplyDbManager.getInstance().delyqFlow2ById(flow2.id);
                }
                if(flow2 != null && flow2.handlestate == 2){
                    ApplyDbManager.getInstance().delyqFlow2ById(flow2.id);
                }
                if(flow2.draftflag == 0){
                    Toast.makeText(ApplyAddActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(ApplyAddActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                }
                ///删除存储数据
                if(update!=null && update.equals("update")){
                    if(flow2!=null){
                        ApplyDbManager.getInstance().delyqFlow2ById(flow2.id);
                    }
                }
                // Closes any open detail screen and goes back to the request list, so Back from
                // there does not return to this form.
                ScreenManager.getScreenManager().popActivity(ApplyDetailActivity.class);
                startActivity(new Intent(ApplyAddActivity.this, ApplyManagerActivity.class));
                finish();
            }else{
                if(flow2.draftflag == 0){
                    Toast.makeText(ApplyAddActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(ApplyAddActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through the same draft check as the title back button. Returning true
            // stops the default finish.
            setDraft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Only the first touch of a gesture is checked. If it falls outside the focused EditText
        // and the keyboard was actually hidden, the touch is consumed so no other control reacts
        // to it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            //获取当前获得焦点的View
            View view = getCurrentFocus();
            //调用方法判断是否需要隐藏键盘
            if (isShouldHideInput(view, ev) && hideInputMethod(this, view)){
                return  true;//隐藏键盘时，其他控件不响应点击事件
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否需要隐藏键盘
     * 点击的是输入框区域，保留点击EditText的事件
     *
     * @param v            焦点所在View
     * @param ev           点击事件
     * @return true：需要隐藏，否则不需要
     */
    public static boolean isShouldHideInput(View v, MotionEvent ev) {
        if (v != null && v instanceof EditText) { //判断焦点所在View是否为EditText
            int[] leftTop = {0, 0}; //获取输入框当前的location位置
            //获取输入框当前的location位置，返回坐标位置x坐标赋值给leftTop[0]，返回坐标位置y坐标赋值给leftTop[1]
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // The comparison is strict, so a touch exactly on an edge counts as outside. For a
            // 300x80 field at (100,200), a touch at (150,250) is inside and keeps the keyboard
            // open.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // If the focus is not an EditText, or nothing has focus, the keyboard is left alone.
        return false;
    }

    /**
     * 隐藏软键盘
     * @param context      调用隐藏键盘的上下文（活动）
     * @param view         当前获得焦点的View
     */
    public static Boolean hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Returns true only when the keyboard was actually shown and has now been hidden.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void disableUsers(ArrayList<String> userIds, int from) {
        if(from == 1){//抄送人
            if(chooseApprovalView != null){
                chooseApprovalView.setCopyUserArray(userIds);
            }
        }else if(from == 2){//审批人

            if(chooseCopyView != null){
                chooseCopyView.setApprovalUserArray(userIds);
            }
        }
    }

    @Override
    public void deletedChangeUser(ArrayList<String> userIds, int from) {
        if(from == 2){//审批人
            if(chooseCopyView != null){
                chooseCopyView.setApprovalUserArray(userIds);
            }
        }else if(from == 1){//抄送人
            if(chooseApprovalView != null){
                chooseApprovalView.setCopyUserArray(userIds);
            }

        }
    }
}
