/*
 * Screen for composing an information-collection request: a title, description, template, optional
 * deadline and recipient list, which is either sent or saved as a draft. onCreate loads an
 * optional draft from the intent and the template list from DBServiceOfInfoCollect, binds the
 * views, fills them from the draft, then snapshots the field values. Both the back arrow and the
 * back key go through saveDraft, which compares the current fields with that snapshot before
 * asking whether to keep a draft. Drafts and sends both call mQihuaJni.CreateInfoCollect, and
 * HanderRecvMsg reacts to message type 201001 with toasts, an optional local delete, a broadcast
 * and finish.
 */
package com.ixvivik.qihua.soft.infoCollect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectTemp;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.popuWindowUtil.PopuItemDataEntity;
import com.ixvivik.qihua.utils.popuWindowUtil.PopuWindowUtil;
import com.ixvivik.qihua.view.UIAlertView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.util.ArrayList;
import java.util.Date;

public class NewInfoCollectActivity extends BaseActivity implements View.OnClickListener{
    private static final int CHOOSE_USER_REQUEST_CODE = 1000;
    private TextView send_btn,title,look_template_BTN,collect_template__selector_TV,collect_time_TV,sendUser_range_TV;
    private EditText new_collect_title_EDIT,new_collect_content_EDIT;
    private LinearLayout collect_template_selector_LL;
    private RelativeLayout collect_time_LL,sendUser_range_RL;
    /**
     * Draft passed in through the "infoCollect" extra; null for a new request until
     * sendInfoCollect creates a blank one.
     */
    private InfocollectEntity infocollectEntity;
    private InfocollectTemp infocollectTemp;
    /**
     * Id of the chosen template; 0 means none chosen, which hides the preview button and fails
     * validation.
     */
    private int infoCollectTempId;
    private ArrayList<UserInfor> userSendRange=new ArrayList<>();
    /**
     * Popup rows built in the same loop and order as ils, so a clicked position indexes both
     * lists.
     */
    private ArrayList<PopuItemDataEntity> templateDatas = new ArrayList<>();
    private ArrayList<InfocollectTemp> ils =new ArrayList<>();
    //保存草稿
    private boolean isSaveDraft = false;
    // 记录用于判断数据是否更改，退出页面时调用
    private String title_flag,content_flag,time_flag,sendUser_flag;
    private int mbId_flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initDate must load the draft before resetInfoDate reads it, and
        // resetInfoDate needs the views from initView. The snapshot is taken last, so a reopened
        // draft counts as unchanged until edited.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_collect_layout);
        initTitleBar();
        initDate();
        initView();
        resetInfoDate();
        //调用initRawData；
        initRawData();
    }

    //填充界面（草稿）
    private void resetInfoDate() {
        // Fills the fields only when a draft was passed in; a new request keeps empty fields and
        // template id 0.
        if (null != infocollectEntity) {
            new_collect_title_EDIT.setText(infocollectEntity.title);
            new_collect_content_EDIT.setText(infocollectEntity.descinfo);
            collect_time_TV.setText(infocollectEntity.deadline);
            infoCollectTempId=infocollectEntity.mbid;
            infocollectTemp=DBServiceOfInfoCollect.getInstance().getInfocollectTempByMbId(infocollectEntity.mbid);
            String title = infocollectTemp.title;
            // An empty template title falls back to the placeholder, which the next check shows in
            // the item_content_color resource instead of black.
            if(TextUtils.isEmpty(infocollectTemp.title)){
                title="请选择模板";
            }
            collect_template__selector_TV.setText(title);
            if (!TextUtils.isEmpty(title)&&title.equals("请选择模板")){
                collect_template__selector_TV.setTextColor(ContextCompat.getColor(this, R.color.item_content_color));
            }else {
                collect_template__selector_TV.setTextColor(ContextCompat.getColor(this, R.color.black));
            }
            if (infoCollectTempId == 0) {
                look_template_BTN.setVisibility(View.GONE);
            } else {
                look_template_BTN.setVisibility(View.VISIBLE);
            }
            // Rebuilds the recipient list from the stored comma-joined ids, e.g. "5,7" gives two
            // users, then shows the label for it.
            userSendRange = splitSendUserId(infocollectEntity.recvusers);
            setSendRangeLabel();
        }
    }

    private void initTitleBar() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        send_btn = (TextView) findViewById(R.id.title_right_menu);
        send_btn.setVisibility(View.VISIBLE);
        send_btn.setOnClickListener(this);
        send_btn.setText("发送");
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("信息收集");
    }

    private void initView() {
        new_collect_title_EDIT = (EditText) findViewById(R.id.new_collect_title_EDIT);
        new_collect_content_EDIT = (EditText) findViewById(R.id.new_collect_content_EDIT);
        collect_template_selector_LL = (LinearLayout) findViewById(R.id.collect_template_selector_LL);
        collect_template_selector_LL.setOnClickListener(this);
        collect_template__selector_TV = (TextView) findViewById(R.id.collect_template__selector_TV);
        look_template_BTN = (TextView) findViewById(R.id.look_template_BTN);
        look_template_BTN.setOnClickListener(this);
        //未选择模板，隐藏查看模板入口
        if (infoCollectTempId == 0) {
            look_template_BTN.setVisibility(View.GONE);
        }
        collect_time_LL = (RelativeLayout) findViewById(R.id.collect_time_LL);
        collect_time_LL.setOnClickListener(this);
        collect_time_TV = (TextView) findViewById(R.id.collect_time_TV);
        sendUser_range_RL = (RelativeLayout) findViewById(R.id.sendUser_range_RL);
        sendUser_range_RL.setOnClickListener(this);
        sendUser_range_TV = (TextView) findViewById(R.id.sendUser_range_TV);
    }

    private void initDate() {
        if(null!=getIntent() && getIntent().getSerializableExtra("infoCollect")!=null){
            // Missing or absent extras leave infocollectEntity null, which the rest of the screen
            // treats as a new request.
            infocollectEntity= (InfocollectEntity) getIntent().getSerializableExtra("infoCollect");
        }
        // Loads every template once; templateDatas gets one popup row per template title, in the
        // same order.
        ils = DBServiceOfInfoCollect.getInstance().allInfocollectTemp();
        for (int i = 0; i < ils.size(); i++) {
            templateDatas.add(new PopuItemDataEntity(null, ils.get(i).title));
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel://返回
                saveDraft();
                break;
                case R.id.collect_template_selector_LL://选择模板
                    chooseTemplate();
                    break;
                case R.id.look_template_BTN://查看当前模板详情
                    lookTemplate();
                    break;
                case R.id.collect_time_LL://选择截止时间
                    chooseTime();
                    break;
                case R.id.sendUser_range_RL://选择发送人员
                    chooseUser();
                    break;
                case R.id.title_right_menu://发送
                    sendInfoCollect();
                    break;
                default:
                    break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and returns true so the activity does not close by default;
        // saveDraft decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * 返回-保存草稿
     */
    private void saveDraft() {
        // Asks only when isChanged finds a difference from the snapshot. Cancel leaves without
        // saving, and an unchanged screen simply finishes.
        if (isChanged()) {
            UIAlertView uiAlertView = new UIAlertView();
            uiAlertView.show("提示", "信息尚未发送，是否保存到“我编写的”?", "取消", "确认", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean confirm) {
                    if (confirm) {
                        isSaveDraft = true;
                        showLoadingDialog("保存中...");
                        String title = new_collect_title_EDIT.getText().toString();
                        String desc = new_collect_content_EDIT.getText().toString();
                        String deadLine = collect_time_TV.getText().toString();
                        String recvUserRange = bulidSendUserRange(userSendRange);
                        // Final argument 1 on the draft path, against 0 on the send path; the
                        // activity stays open until HanderRecvMsg handles the reply.
                        mQihuaJni.CreateInfoCollect(infoCollectTempId, title, desc, deadLine, recvUserRange, 1);
                    } else {
                        finish();
                    }
                }
            }, NewInfoCollectActivity.this);
        } else {
            finish();
        }

    }

    /**
     * 发送信息收集
     */
    private void sendInfoCollect() {
        // Checks the connection first, so nothing is validated or confirmed while offline.
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }
        if (null == infocollectEntity) {
            infocollectEntity = new InfocollectEntity();
        }

        // checkEmpty returns true when every field passes, despite its name, so the confirm dialog
        // appears only for valid input.
        if (checkEmpty()) {
            UIAlertView uiAlertView = new UIAlertView();
            uiAlertView.show("提示", "您确认要发送吗", "取消", "确认", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean confirm) {
                    if (confirm) {
                        showLoadingDialog("发送中...");
                        String title = new_collect_title_EDIT.getText().toString();
                        String desc = new_collect_content_EDIT.getText().toString();
                        String deadLine = collect_time_TV.getText().toString();
                        String recvUserRange = bulidSendUserRange(userSendRange);
                        mQihuaJni.CreateInfoCollect(infoCollectTempId,title,desc,deadLine,recvUserRange,0);
                    }
                }
            }, NewInfoCollectActivity.this);
        }
    }
    /**
     * 发送范围转字符串
     */
    public String bulidSendUserRange(ArrayList<UserInfor> arrayList) {
        // Prefixes each id with a comma and then drops the first character, e.g. ids 5 and 7 give
        // ",5,7" and then "5,7". A null or empty list returns "".
        String userIds = "";
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                userIds += "," + arrayList.get(i).UserID;
            }
            userIds = userIds.substring(1);
        }
        return userIds;
    }
    /**
     * 拆分发送人
     */
    public ArrayList<UserInfor> splitSendUserId(String recvUsers){
        ArrayList<UserInfor> users = new ArrayList<>();
        // Empty or null input gives an empty list rather than one entry for "".
        if (TextUtils.isEmpty(recvUsers)) {
            return users;
        }
        String[] ids = recvUsers.split(",");
        for (int i = 0; i < ids.length; i++) {
            UserInfor userInfor = new UserInfor();
            // Only UserID is filled; each piece must be a decimal integer, since Integer.valueOf
            // throws NumberFormatException otherwise.
            userInfor.UserID = Integer.valueOf(ids[i]);
            users.add(userInfor);
        }
        return users;
    }
    /**
     * 相关组件判空
     */
    private boolean checkEmpty() {
        // Checks run in a fixed order and stop at the first failure with a toast: title,
        // description, template, deadline, then recipients.
        String title = new_collect_title_EDIT.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showToast("请填写标题名称");
            return false;
        }
        String desc = new_collect_content_EDIT.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            showToast("请填写描述说明");
            return false;
        }
        if(infoCollectTempId==0) {
            showToast("请选择模板");
            return false;
        }
        String deadline = collect_time_TV.getText().toString();
        // The deadline is optional; a non-empty one is parsed by DateUtils.getDateParse and must
        // lie strictly after the current time.
        if (!TextUtils.isEmpty(deadline)){
            Date date = DateUtils.getDateParse(deadline);
            if (date.getTime()<=System.currentTimeMillis()) {
                showToast("填报截止时间不能小于当前时间");
                return false;
            }
        }
            if(userSendRange.size()==0) {
                showToast("请选择发送范围");
                return false;
            }
        return true;
    }
    /**
     * 选择模板
     */
    private void chooseTemplate(){
        PopuWindowUtil.getInstance(NewInfoCollectActivity.this).init(collect_template_selector_LL, 0, 0, templateDatas,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is read from both templateDatas and ils, relying on the two lists
                // having the same length and order.
                if(templateDatas.size()>0) {
                    String title = templateDatas.get(position).getTitle();
                    collect_template__selector_TV.setText(title);
                    collect_template__selector_TV.setTextColor(Color.BLACK);
                    // Stores the template id, not the title; a nonzero id shows the preview
                    // button. Choosing a template does not hide it again.
                    infoCollectTempId = ils.get(position).id;
                    if (infoCollectTempId != 0) {
                        look_template_BTN.setVisibility(View.VISIBLE);
                    }
                }
            }
        }).showAsDropDown(collect_template_selector_LL,0,2);
    }
    /**
     * 查看模板信息
     */
    private void lookTemplate(){
        // Guards against opening the preview with no template; the preview receives the id through
        // the "mbid" extra.
        if (infoCollectTempId == 0) {
            showToast("请选择模板");
            return;
        }
        Intent intent = new Intent(this, CollectTemplatPreviewActivity.class);
        intent.putExtra("mbid",infoCollectTempId);
        startActivity(intent);
    }
    /**
     * 选择发送人员
     */
    private void chooseUser() {
        // Builds the list of preselected ids on a worker thread, then returns to the UI thread to
        // close the dialog and open the chooser.
        showLoadingDialog("请稍候...");
        new Thread() {
            @Override
            public void run() {
                final ArrayList<String> allotUsers = new ArrayList<>();
                for (UserInfor u : userSendRange) {
                    // Only users whose isInCompany is 0 are passed as already chosen.
                    if (u.isInCompany == 0) {
                        allotUsers.add("" + u.UserID);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(NewInfoCollectActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", allotUsers);
                        intent.putExtra("fromType", "notice");
                        // The result comes back to onActivityResult under
                        // CHOOSE_USER_REQUEST_CODE.
                        startActivityForResult(intent, CHOOSE_USER_REQUEST_CODE);
                    }
                });
            }
        }.start();
    }
    /**
     * 选择截止日期
     */
    private void chooseTime() {
        new QihuaDatePickerDialog(true).showPickerView(NewInfoCollectActivity.this, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean confirm, String selectTime) {
                // A confirmed pick replaces the deadline text; cancelling leaves it unchanged.
                if (confirm) {
                    collect_time_TV.setText(selectTime);
                }
            }

            @Override
            public void clearCallBack() {
                // Clearing empties the text, which makes checkEmpty skip the deadline check.
                collect_time_TV.setText("");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_USER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A null data intent is ignored even with RESULT_OK, although the users are read
                // from ChooseHelper.allSelectedUser and not from the intent.
                if (data != null) {
                    // ArrayList.clone makes a shallow copy, so later changes to the chooser's list
                    // do not change userSendRange, but the UserInfor objects are shared.
                    userSendRange = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                    setSendRangeLabel();
                }
            }
        }
    }
    /**
     * 填充发送范围
     */
    private void setSendRangeLabel() {
        // One recipient shows that user's Name, looked up by id through dbSevice; several show a
        // count, e.g. 3 gives "3个同事"; none clears the label.
        if (userSendRange != null && userSendRange.size() > 0) {
            if (userSendRange.size() == 1) {
                UserInfor userInfor = userSendRange.get(0);
                UserInfor uf = dbSevice.getUserInfor(userInfor.UserID);
                sendUser_range_TV.setText(" " + uf.Name);
            } else {
                sendUser_range_TV.setText(userSendRange.size() + "个同事");
            }
        } else {
            sendUser_range_TV.setText("");
        }
    }
    @Override
    public void HanderRecvMsg(int msgtype, int arg1, int arg2, String arg3, String arg4, String arg5) {
        super.HanderRecvMsg(msgtype, arg1, arg2, arg3, arg4, arg5);
        // Closes the loading dialog from either path and branches on arg1, where 0 is treated as
        // success.
        if(msgtype==201001){
            dismissDialog();
            if (arg1 == 0) {
                sethideInputOnTouchOutside(true);
                // On success the draft that was passed in is removed from local storage when its
                // id is nonzero, after the new record has been created.
                if (null != infocollectEntity && infocollectEntity.id != 0) {
                    DBServiceOfInfoCollect.getInstance().deleteInfoCollectById(infocollectEntity.id);
                }
                if (isSaveDraft) {
                    showToast("保存成功");
                } else {
                    showToast("发送成功");
                }
                // The same broadcast action is sent after every successful save or send and after
                // a failed send, but not after a failed draft save.
                Intent currentItemBroadcast = new Intent("com.ixvivik.qihua.soft.infoCollect.CurrentItemBroadcast");
                sendBroadcast(currentItemBroadcast);
                finish();
            }else{
                // A failed draft save clears isSaveDraft and keeps the screen open for retry; a
                // failed send still closes the screen.
                if (isSaveDraft) {
                    showToast("保存失败");
                    isSaveDraft = false;
                } else {
                    showToast("发送失败");
                    Intent currentItemBroadcast = new Intent("com.ixvivik.qihua.soft.infoCollect.CurrentItemBroadcast");
                    sendBroadcast(currentItemBroadcast);
                    finish();
                }
            }
        }
    }

    //初始化原始数据
    public void initRawData() {
        // Reads the values the views show right after resetInfoDate, so a draft's own values
        // become the baseline.
        title_flag = new_collect_title_EDIT.getText().toString();
        content_flag = new_collect_content_EDIT.getText().toString();
        mbId_flag = infoCollectTempId;
        time_flag = collect_time_TV.getText().toString();
        sendUser_flag = bulidSendUserRange(userSendRange);
    }
    //判断数据是否有更改
    private boolean isChanged() {
        String title = new_collect_title_EDIT.getText().toString();
        // Returns true at the first differing field; all five must match for the screen to count
        // as unchanged.
        if (!title_flag.equals(title)) {
            return true;
        }
        String content = new_collect_content_EDIT.getText().toString();
        if (!content_flag.equals(content)) {
            return true;
        }
        if (mbId_flag != infoCollectTempId) {
            return true;
        }
        String timeStamp = collect_time_TV.getText().toString();
        if (!time_flag.equals(collect_time_TV.getText().toString())) {
            return true;
        }
        String user = bulidSendUserRange(userSendRange);
        // Recipients are compared as joined id strings, so the same users in another order, e.g.
        // "7,5" against "5,7", count as a change.
        return !sendUser_flag.equals(user);
    }
}
