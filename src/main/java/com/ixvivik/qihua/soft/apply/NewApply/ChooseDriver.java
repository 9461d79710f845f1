/*
 * Shows the locally stored flow drivers in a list, lets the user remove one with a long press or
 * add more through the shared user picker, and returns the adapter's checked id to the caller.
 * Removals and additions are sent through native calls followed by an upload, but listf is only
 * reloaded from dbSevice when the reply with method id 200704 reaches HanderRecvMsg, which also
 * closes the loading dialog. listf is shared between the adapter and these handlers, and
 * ADD_DRIVER links the picker launch to onActivityResult.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.FlowDriver;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.apply.ChooseDriverAdapter;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择驾驶员
 */


public class ChooseDriver extends BaseActivity implements View.OnClickListener{
    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private TextView titlecontext;
    private TextView tvRight;
    private DragListView list_choose_driver;
    private Context context;
    private ChooseDriverAdapter adapter;
    /**
     * Backing list for the adapter: initView fills this same object in place, while the 200704
     * reply replaces it with a new database list and hands that to adapter.setList.
     */
    private List<FlowDriver> listf = new ArrayList<>();
    private TextView add;
    /**
     * Request code 150 matched in onActivityResult to recognise the driver picker's result.
     */
    private static final int ADD_DRIVER = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_driver_activity);
        context = this;
        initView();
    }

    private void initView() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("选择驾驶员");
        add = (TextView) findViewById(R.id.add);
        list_choose_driver = (DragListView) findViewById(R.id.list_choose_driver);
        List<FlowDriver> result = dbSevice.getflowDriver();
        // Cleared before addAll so a repeated initView cannot leave duplicate rows.
        listf.clear();
        listf.addAll(result);
        adapter = new ChooseDriverAdapter(context,listf);
        list_choose_driver.setAdapter(adapter);

        list_choose_driver.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                // List positions include header views, so the header count is subtracted to index
                // listf; with one header, tapping position 3 removes listf.get(2).
                final int index = position - list_choose_driver.getHeaderViewsCount();
                new UIAlertView().show("删除", "确定删除吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean isOk) {
                        if (isOk) {
                            // The row stays visible until the upload reply arrives and
                            // HanderRecvMsg reloads the list.
                            showLoadingDialog();
                            mQihuaJni.RemoveDriver(listf.get(index).userid );
                            mQihuaJni.UploadUserFlowInfoToServer();
                        }
                    }
                },context);
                return true;
            }
        });
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.title_layout_rightRel) {
            if (FastClickUtil.isFastClick()){
                return;
            }
            // The returned value comes only from the adapter's checked tag; it is sent under
            // "chooseDriver" with result code 0 rather than RESULT_OK.
            int chooseDriver = adapter.getCheckIdTag();
            Intent intent = new Intent();
            intent.putExtra("chooseDriver", chooseDriver);
            setResult(0, intent);
            finish();
        } else if (id == R.id.add) {
            addDriver();
        }

    }

    /**
     * Opens Message_Choose with the ids already in listf, as strings, and fromType
     * "flow_choose_driver"; its result comes back through onActivityResult with ADD_DRIVER.
     */
    private void addDriver() {
        Intent intent = new Intent(this, Message_Choose.class);
        ArrayList<String> organize_allReadyChoosed_users = new ArrayList<>();
        for (FlowDriver driver:listf
                ) {
            organize_allReadyChoosed_users.add(""+driver.userid);
        }
        intent.putStringArrayListExtra("organize_allReadyChoosed_users",
                organize_allReadyChoosed_users);
        intent.putExtra("fromType", "flow_choose_driver");
        startActivityForResult(intent,ADD_DRIVER);
    }

    @Override
    public void HanderRecvMsg(int methodId, int winid, int pkgid, String data, String data2, String iosactivity) {
        super.HanderRecvMsg(methodId, winid, pkgid, data, data2, iosactivity);
        MLog.i("aaa","methodiaid======"+methodId);
        // 流程信息上传到服务器后的回调
        if (methodId == 200704){
            // Reloads drivers from the database after a native change has been uploaded, so the
            // screen reflects both removals and additions.
            dismissDialog();
            listf.clear();
            listf = dbSevice.getflowDriver();
            adapter.setList(listf);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_DRIVER && resultCode == RESULT_OK) {
            // ArrayList.clone gives a shallow copy, so later changes to the shared
            // ChooseHelper.allSelectedUser list do not alter the list being processed.
            addDriver((ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone());
        }
    }

    /**
     * Adds only picked users who are not already drivers, then uploads once; for example, if listf
     * holds ids 5 and 7 and the picker returns 5 and 8, only AddDriver(8) runs. A null or empty
     * list adds nothing and skips the upload.
     */
    private void addDriver(ArrayList<UserInfor> list){
        if (list != null && list.size() > 0){
            ArrayList<String> organize_allReadyChoosed_users = new ArrayList<>();
            for (FlowDriver driver:listf
                    ) {
                organize_allReadyChoosed_users.add(""+driver.userid);
            }
            for (UserInfor user:list
                    ) {
                // The comparison is done on strings, so UserID is formatted the same way as the
                // userid values collected above.
                if (!organize_allReadyChoosed_users.contains(""+user.UserID)){
                    mQihuaJni.AddDriver(user.UserID);
                }
            }
            mQihuaJni.UploadUserFlowInfoToServer();
        }

    }


}
