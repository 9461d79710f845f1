/*
 * Shows approval messages loaded from a local database, filtered by service type and by pending or
 * done state, and lets the user open or act on each one. Tapping a row opens a detail screen
 * chosen by the message's servtype. The adapter's buttons call handleFlow, which either sends an
 * approval through mQihuaJni at once or opens a comment screen. onActivityResult then submits that
 * screen's choice using the shared approveMsg. HanderRecvMsg receives the native results, closes
 * the loading dialog and reloads the list through initData with the current filter and State.
 */
package com.ixvivik.qihua.soft.ApprovalMsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.YqflowState;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageFilterAdapter;
import com.ixvivik.qihua.soft.customApply.activities.ApplyDetailActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 审批消息
 */
public class ApprovalMsgActivity extends BaseActivity implements View.OnClickListener,ApprovalMsgAdapter.ApprovalMSGListener{

    private RelativeLayout title_btnBack;
    private TextView tv_do_no;
    private TextView tv_do_ok;
    private ImageView iv_filter;
    private RelativeLayout app_filter;
    private ListView filter_list;
    private AppMessageFilterAdapter filterAdapter;
    private DBServiceNews dbnews;
    /**
     * Filter labels in display order. The index selected in filterAdapter points into this list,
     * and getCurrentFilter maps the label back to a service type by exact string match.
     */
    private ArrayList<String> filters = new ArrayList<>();
    private DragListView lv_msg;
    /**
     * Backing list owned by this activity and passed to the adapter. initData refills it in place
     * rather than replacing it, so the adapter keeps the same reference.
     */
    private List<ApproveMsg> approvalmsg = new ArrayList<>();
    private ApprovalMsgAdapter adapter;
    /**
     * Request codes tell onActivityResult which kind of approval screen returned.
     */
    private static final int HANDLE_MEWS_REQUEST_CODE = 679; //新闻审核请求码
    private static final int HANDLE_MSG_REQUEST_CODE = 678; //办事申请请求码
    private static final int HANDLE_CONF_REQUEST_CODE = 680; //请假记录请求码
    private static final int HANDLE_FLOW2_REQUEST_CODE = 681; //办事申请(自定义流程)请求码
    private static final int HANDLE_BORADROOM_REQUEST_CODE = 682; //会议室预订请求码
    /**
     * Last action code passed to checkNews, checkApprovalCarOrSeal, checkApprovalFlow2 or
     * checkApprovalBoardRoom.
     */
    private int handleState = 0;
    //state:未审批为0,已审批为1
    private int State = 0;
    /**
     * Message currently being acted on. checkConf replaces the whole object, while the other check
     * methods only overwrite one sub-object. onActivityResult reads it, so a result must come
     * after the check call that filled the matching field.
     */
    private ApproveMsg approveMsg = new ApproveMsg();
    private NewsVo newsVo = new NewsVo();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_approval);
        // dbnews reads through mQihuaJni, so it is built before any list loading.
        dbnews = new DBServiceNews(mQihuaJni);
        // initView must run before initData, because initData calls the adapter that initView
        // creates.
        initView();
        initData(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the current filter and state each time the screen returns, so changes made
        // in a detail or comment screen appear. On first start this follows the initData(0,0) call
        // in onCreate.
        initData(getCurrentFilter(),State);
    }

    private void initView() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        title_btnBack.setOnClickListener(this);
        iv_filter.setOnClickListener(this);
        tv_do_no = (TextView) findViewById(R.id.tv_do_no);
        tv_do_ok = (TextView) findViewById(R.id.tv_do_ok);
        tv_do_no.setOnClickListener(this);
        tv_do_ok.setOnClickListener(this);
        tv_do_no.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
        tv_do_ok.setTextColor(ContextCompat.getColor(this, R.color.black));
        lv_msg = (DragListView) findViewById(R.id.lv_msg);
        // Passing this as the listener routes the adapter's per-row approve and reject buttons to
        // handleFlow.
        adapter = new ApprovalMsgAdapter(this, approvalmsg, this);
        lv_msg.setAdapter(adapter);
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Ignores rapid repeated taps so one row cannot open several detail screens.
              if(FastClickUtil.isFastClick()){
                    return;
                }
                // DragListView positions count header views, so the header count is subtracted to
                // index approvalmsg. For example, with one header, tapped position 3 becomes list
                // index 2.
                position = position - lv_msg.getHeaderViewsCount();
                ApproveMsg msg = approvalmsg.get(position);
                // servtype 1 is news, 2 is a meeting leave notice, 3 is a car or seal flow, 4 is a
                // custom flow and 5 is a room booking. Any other value does nothing.
                if(msg.servtype == 1) {
                    intentNews(msg);
                }else if(msg.servtype == 2){
                    intentConf(msg);
                }else if(msg.servtype == 3){
                    intentflow(msg);
                }else if(msg.servtype == 4){
                   intentflow2(msg);
                }else if(msg.servtype == 5){
                    intentBoardroom(msg);
                }
            }
        });
        initFilter();
    }
    /**
     * 取会议室预定审批信息
     * @param msg
     */
    private void intentBoardroom(ApproveMsg msg) {
        // Does nothing when the booking object is absent. Otherwise it marks the booking as seen,
        // then opens its detailurl in the web view.
        if(msg!=null&&msg.boardRoomOrder!=null){
            mQihuaJni.SetSeeInfo(16, msg.boardRoomOrder.id);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("key_webView_loadUrl", msg.boardRoomOrder.detailurl);
            intent.putExtra("key_webviewpagetitle", msg.boardRoomOrder.subject);
            // This second put with the same key replaces the subject, so the page title passed is
            // this fixed text.
            intent.putExtra("key_webviewpagetitle", "预订详情");
            intent.putExtra("data", msg.boardRoomOrder);
            intent.putExtra("titleType", "预订详情");
            startActivity(intent);
        }
    }

    /**
     * 取办事申请审批信息（自定义流程）
     * @param msg
     */
    private void intentflow2(ApproveMsg msg) {
        // Custom-flow rows without flow info are ignored.
        if (msg.flow2flowinfo == null)
            return;
        mQihuaJni.SetSeeInfo(13, msg.flow2flowinfo.id);
        Intent intent = new Intent(this, ApplyDetailActivity.class);
        intent.putExtra("flow2",msg.flow2flowinfo);
        startActivity(intent);
    }
    /**
     * 取审批信息intent
     */

    private void intentNews(ApproveMsg msg){
        // Reloads the news from the news database by ServID instead of using the row's own object.
        // It returns silently if nothing is found, and it stores the result in the shared newsVo.
        newsVo = dbnews.getNewsByServID(msg.ServID);
        if (newsVo == null)
            return;
        mQihuaJni.SetSeeInfo(4, newsVo.ID);
        startActivity(new Intent(this,WebViewActivity.class)
                .putExtra("key_webView_loadUrl", newsVo.URL)
                .putExtra("key_webviewpagetitle", newsVo.Subject)
                .putExtra("data",newsVo)
                .putExtra("key_compytitle", newsVo.Type + ""));
    }
    /**
     * 通知审批
     * @param msg
     */
    private void intentConf(ApproveMsg msg){
        // The notice id comes from the query parameters of the ExtData URL. A missing id returns
        // silently, and a non-numeric value makes parseInt throw NumberFormatException.
        String noticeidstr = (String) ConUtil.getUrlParams(msg.ExtData).get("noticeid");
        if (noticeidstr == null)
            return;
        int noticeid = Integer.parseInt(noticeidstr.trim());
        Notice notice = dbSevice.getNoticeByServId(noticeid);
        if(notice==null){
            showToast("通知不存在");
            return;
        }
        mQihuaJni.SetSeeInfo(8, notice.ID);
        Intent intent = new Intent(this,WebViewActivity.class);
        // The web view loads the ExtData URL itself, and the notice object travels as extra data.
        intent.putExtra("key_webView_loadUrl", msg.ExtData);
        intent.putExtra("key_webviewpagetitle", "请假记录");
        intent.putExtra("data",notice);
        intent.putExtra("urlJump", "urlJump");
        intent.putExtra("titleType", "APPROVE_TYPE_CONFLEAVE");
        startActivity(intent);
        mQihuaJni.SetSeeInfo(7, notice.ID);


    }
    /**
     * 办事(车辆和印章)审批
     * @param msg
     */
    private void intentflow(ApproveMsg msg){
        if (msg.yqflowInfo == null)
            return;
        // Only FLOW_TYPE_CAR opens the car detail screen, and every other flow type opens the seal
        // detail screen. Both receive the flow ID and the marker from=approval.
        if(msg.yqflowInfo.flowtype==YqflowState.FLOW_TYPE_CAR){
            mQihuaJni.SetSeeInfo(10, msg.yqflowInfo.ID);
            Intent intent = new Intent(this,ApplyCarDetailActivity.class);
            intent.putExtra("flowId",msg.yqflowInfo.ID);
            intent.putExtra("from","approval");
            startActivity(intent);
        }else{
            mQihuaJni.SetSeeInfo(10,msg.yqflowInfo.ID);
            Intent intent = new Intent(this,ApplySealDetailActivity.class);
            intent.putExtra("flowId",msg.yqflowInfo.ID);
            intent.putExtra("from","approval");
            startActivity(intent);
        }

    }

    /**
     * Adds one label per service that mQihuaJni reports as supported, or per approval right for
     * news. The order of these checks fixes the order of the list.
     */
    private void initFilter() {
        app_filter = (RelativeLayout) findViewById(R.id.app_filter);
        app_filter.setOnClickListener(this);
        filter_list = (ListView) findViewById(R.id.filter_list);
        if (mQihuaJni.SupportService(11) == 1) {
            filters.add("办事申请延庆");
        }
        if (mQihuaJni.GetApproveAuth() == 1) {
            filters.add("新闻审核");
        }
        if (mQihuaJni.SupportService(13) == 1) {
            filters.add("会议请假");
        }
        if (mQihuaJni.SupportService(19) == 1) {
            filters.add("办事申请");
        }
        if (mQihuaJni.SupportService(156) == 1) {
            filters.add("会议室预订");
        }
        // The all-types entry is added at index 0 only when two or more types exist. With a single
        // type, that type's label is the only entry.
        if(filters.size() > 1) {
            filters.add(0, "全部");
        }
        filterAdapter = new AppMessageFilterAdapter(this, filters);
        filter_list.setAdapter(filterAdapter);
        filter_list.setOnItemClickListener(filterItemClickListener);
    }
    /**
     * 按类型和审批状态取数据
     */
    private void initData(int servType,int state) {
        // servType 0 is what getCurrentFilter returns for the all-types entry or an empty filter.
        // state is 0 for pending and 1 for done.
        List<ApproveMsg> list = dbSevice.getApprovalMsgAll(servType,state);
        //去掉已经撤回的数据
        Iterator<ApproveMsg> it = list.iterator();
        // Iterator.remove drops items during the loop without a ConcurrentModificationException.
        // Each branch removes a revoked item of its kind. Booking rows lacking their order are
        // also dropped, because both the booking screens need it.
        while (it.hasNext()){
            ApproveMsg msg = it.next();
            if(msg.yqflowInfo!=null&&msg.yqflowInfo.revoke==1){
                it.remove();
            }else if(msg.notice!=null&&msg.notice.Revoke.equals("1")){
                it.remove();
            }else if (msg.newsVo!=null&&msg.newsVo.Revoke==1){
                it.remove();
            }else if (msg.servtype==5&&msg.boardRoomOrder==null){
                it.remove();
            }else if(msg.boardRoomOrder!=null&&msg.boardRoomOrder.RevokeFlag==1){
                it.remove();
            }else if(msg.flow2flowinfo!=null&&msg.flow2flowinfo.Revoke==1){
                it.remove();
            }
        }
        // Clearing and refilling the same list keeps the adapter's reference valid before it is
        // notified.
        approvalmsg.clear();
        approvalmsg.addAll(list);
        adapter.setList(approvalmsg);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId() ){
            // Tapping the filter overlay background or the filter icon toggles the overlay.
            case R.id.app_filter:
            case R.id.iv_filter:
                showOrHideFilter();
                break;
            case R.id.tv_do_no:
                // Switching tabs recolors the two labels so the active one is blue, stores State,
                // and reloads with the current filter.
                tv_do_no.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                tv_do_ok.setTextColor(ContextCompat.getColor(this, R.color.black));
                State = 0;
                initData(getCurrentFilter(),State);
                break;
            case R.id.tv_do_ok:
                tv_do_no.setTextColor(ContextCompat.getColor(this, R.color.black));
                tv_do_ok.setTextColor(ContextCompat.getColor(this,R.color.qihua_blue_style));
                State = 1;
                initData(getCurrentFilter(),State);
                break;
            case R.id.title_btnBack:
                // Back first closes an open filter overlay, and only finishes the activity when
                // the overlay is hidden.
                if (app_filter.getVisibility() == View.VISIBLE) {
                    app_filter.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
        }
    }


    private void showOrHideFilter() {
        if (app_filter.getVisibility() == View.VISIBLE) {
            app_filter.setVisibility(View.GONE);
        } else {
            app_filter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the selected label to a servType, returning 0 for the all-types entry or an empty list.
     * For example, with the list [all, news, meeting leave] and index 2 selected, the label is the
     * meeting leave one, so the result is 2.
     */
    private int getCurrentFilter() {
        int filterType = 0;
        if (filters != null && filterAdapter.getCount() != 0) {
            String filterName = filters.get(filterAdapter.getSelected());
            if (filterName.equals("办事申请延庆")) {
                filterType = 3;
            } else if (filterName.equals("新闻审核")) {
                filterType = 1;
            } else if (filterName.equals("会议请假")) {
                filterType = 2;
            } else if (filterName.equals("办事申请")) {
                filterType = 4;
            } else if(filterName.equals("会议室预订")){
                filterType = 5;
            }
        }
        return filterType;
    }
    /**
     * selects listener
     */
    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is stored before reloading because getCurrentFilter reads it from the
            // adapter.
            filterAdapter.setSelected(position);
            showOrHideFilter();
            initData(getCurrentFilter(),State);
        }

    };

    /**
     * statue is the action chosen in the row: 1 means agree and 2 means disagree, and car or seal
     * flows also use 3 for send back. servtype 2 records nothing as seen here, because checkConf
     * does that with the notice's own ID.
     */
    @Override
    public void handleFlow(int statue, ApproveMsg msg) {
        if (msg.servtype == 1) {
            mQihuaJni.SetSeeInfo(4, msg.LocalID);
            checkNews(statue, msg);
        } else if (msg.servtype == 2) {
            checkConf(statue, msg);
        } else if (msg.servtype == 3) {
            mQihuaJni.SetSeeInfo(10, msg.LocalID);
            checkApprovalCarOrSeal(statue, msg);
        } else if (msg.servtype == 4) {
            mQihuaJni.SetSeeInfo(13, msg.LocalID);
            checkApprovalFlow2(statue, msg);
        } else if (msg.servtype == 5) {
            mQihuaJni.SetSeeInfo(16, msg.LocalID);
            checkApprovalBoardRoom(statue, msg);
        }

    }
    /**
     *通知审核
     */
    private void checkConf(int state,ApproveMsg msg_){
        // Stores the whole message first so that onActivityResult can send its ID after the
        // comment screen. An empty noticeid marks an older record that cannot be acted on.
        approveMsg = msg_;
        String noticeidstr = (String) ConUtil.getUrlParams(msg_.ExtData).get("noticeid");
        if(TextUtils.isEmpty(noticeidstr)){
            showToast("过去的老数据，不在支持操作");
            return;
        }
        int noticeid = Integer.parseInt(noticeidstr);
        Notice notice = dbSevice.getNoticeByServId(noticeid);
        if(notice==null){
            Toast.makeText( this,"会议通知不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        mQihuaJni.SetSeeInfo(8, notice.ID);
        // Agreeing calls ApproveConfLeave with 0 and no comment at once. Disagreeing opens the
        // comment screen, and its result sends 1 with the reason.
        if(state==1){
            showLoadingDialog("请稍候...");
            mQihuaJni.ApproveConfLeave(msg_.ID, 0, "");
        }else if(state==2){
            Intent intent = new Intent(this,InputCommentsActivity.class);
            intent.putExtra("state",state);
            intent.putExtra("title", "审批意见-不同意");
            intent.putExtra("notice", notice.Subject);
            this.startActivityForResult(intent, HANDLE_CONF_REQUEST_CODE);
        }
    }
    /**
     * 取新闻申请
     * @param handleState
     * @param msg
     */
    private void checkNews(int handleState, ApproveMsg msg) {
        // Refreshes newsVo from the database by ServID and stops if the news is gone.
        newsVo = dbnews.getNewsByServID(msg.ServID);
        if (newsVo == null)
            return;
        this.handleState = handleState;
        // Agreeing requires a network connection and goes straight to ApproveMsgNews. Refusing
        // opens ReasonforRefusalActivity, and this activity only reloads when that screen returns
        // RESULT_OK.
        if (handleState == 1) {
            if(!ConUtil.isConn(this)){
                showToast("网络连接失败");
                return;
            }
            showLoadingDialog("请稍候...");
            mQihuaJni.ApproveMsgNews(newsVo.ID, 0, "");
        } else if (handleState == 2) {
            Intent intent = new Intent(this, ReasonforRefusalActivity.class);
            intent.putExtra("news", newsVo);
            startActivityForResult(intent, HANDLE_MEWS_REQUEST_CODE);
        }
    }

    /**
     * 办事审核
     *
     * @param handleState
     * @param msg
     */
    private void checkApprovalCarOrSeal(int handleState, ApproveMsg msg) {
        if (msg.yqflowInfo == null)
            return;
        // Reloads the flow by servID so that the revoke check and the later ApproveFlow call use
        // the stored record, not the row's copy.
        approveMsg.yqflowInfo = dbSevice.getFlowInfoBySerID(msg.yqflowInfo.servID);
        if (approveMsg.yqflowInfo == null)
            return;
        if (approveMsg.yqflowInfo.revoke==1){
            showToast("申请已撤回");
            return;
        }
        this.handleState = handleState;
        Intent intent = new Intent(this, InputCommentsActivity.class);
        String title = "";
        String notice = "";
        // Every action goes through the comment screen with a title and hint chosen by state.
        // State 4 and unlisted states send empty text.
        switch (handleState) {
            case 1:
                title = "同意";
                notice = "您确认后将跳转到下一级审批";
                break;
            case 2:
                title = "不同意";
                notice = "申请将退回给申请人";
                break;
            case 3:
                title = "驳回";
                notice = "申请将返回给申请人";
                break;
            case 4:
                break;
        }
        intent.putExtra("state", handleState);
        intent.putExtra("title", title);
        intent.putExtra("notice", notice);
        startActivityForResult(intent, HANDLE_MSG_REQUEST_CODE);
    }

    /**
     * 取办事审核（自定义流程）
     * @param handleState
     * @param msg
     */
    private void checkApprovalFlow2(int handleState, ApproveMsg msg) {
        if (msg == null || msg.flow2flowinfo == null)
            return;
        // Reloads the custom flow by servid into approveMsg, whose id onActivityResult later
        // submits to ApproveFlow2.
        approveMsg.flow2flowinfo = ApplyDbManager.getInstance().getFlow2ByServID(msg.flow2flowinfo.servid);
        if(approveMsg.flow2flowinfo.Revoke==1){
            showToast("申请已撤回");
            return;
        }
        this.handleState = handleState;
        Intent intent = new Intent(this, InputCommentsActivity.class);
        String title = "";
        String notice = "";
        switch (handleState) {
            case 1:
                title = "同意";
                notice = "您确认后将跳转到下一级审批";
                break;
            case 2:
                title = "不同意";
                notice = "申请将退回给申请人";
                break;
            case 3:
                break;
            case 4:
                break;
        }
        intent.putExtra("state", handleState);
        intent.putExtra("title", title);
        intent.putExtra("notice", notice);
        // Besides the state, title and hint, the comment screen also receives the approvlcopy
        // marker and the flow object.
        intent.putExtra("approvlcopy","approvlcopy");
        intent.putExtra("flow2",approveMsg.flow2flowinfo);
        startActivityForResult(intent, HANDLE_FLOW2_REQUEST_CODE);
    }

    /**
     * 取会议室预定审批信息
     * @param handleState
     * @param msg
     */
    private void checkApprovalBoardRoom(int handleState, ApproveMsg msg) {
        if(msg==null||msg.boardRoomOrder==null){
            return;
        }
    // Loads the stored booking by servid. Its id is what onActivityResult submits to
    // ApproveRoomOrder.
    approveMsg.boardRoomOrder = DBServiceOfBoardRoom.getInstance().getBoardRoomOrderByServID(msg.boardRoomOrder.servid);
        if(approveMsg.boardRoomOrder.RevokeFlag==1){
            showToast("预订已撤回");
            return;
        }
        this.handleState = handleState;
        Intent intent = new Intent(this, InputCommentsActivity.class);
        String title = "";
        String notice = "";
        // Booking approvals only set a title, so the hint stays empty.
        switch (handleState) {
            case 1:
                title = "通过";
                break;
            case 2:
                title = "不通过";
                break;
        }
        intent.putExtra("state", handleState);
        intent.putExtra("title", title);
        intent.putExtra("notice", notice);
        startActivityForResult(intent, HANDLE_BORADROOM_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flow, custom-flow and leave-notice branches only check that data was returned, not
        // resultCode. Each one shows a loading dialog that HanderRecvMsg dismisses when the native
        // result arrives.
        if (requestCode == HANDLE_MSG_REQUEST_CODE&&data!=null) {
         showLoadingDialog();
            int ret = data.getIntExtra("state", 0);
            String result = data.getStringExtra("reason");
            // A null or empty reason is sent as an empty string.
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            mQihuaJni.ApproveFlow(approveMsg.yqflowInfo.ID, ret,result);
        }else
            if(requestCode== HANDLE_FLOW2_REQUEST_CODE&&data!=null){
            showLoadingDialog();
                int ret = data.getIntExtra("state", 0);
                // Concatenating with "" turns a missing extra into the literal text null rather
                // than a null reference.
                String result = ""+data.getStringExtra("reason");
                String fwUsers = ""+data.getStringExtra("fwUsers");
            mQihuaJni.ApproveFlow2(approveMsg.flow2flowinfo.id, ret,result,fwUsers);
        }
        if(requestCode== HANDLE_CONF_REQUEST_CODE&&data!=null){
            showLoadingDialog("请稍候...");
            String result = data.getStringExtra("reason");
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            // Sends 1 together with the typed reason, while the direct agree path in checkConf
            // sends 0.
            mQihuaJni.ApproveConfLeave(approveMsg.ID, 1, result);
        }
        // News only needs a reload here, while booking results are submitted to ApproveRoomOrder
        // with the returned state and reason.
        if (requestCode == HANDLE_MEWS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            initData(getCurrentFilter(),State);
        }else if(requestCode == HANDLE_BORADROOM_REQUEST_CODE&&resultCode == Activity.RESULT_OK){
            showLoadingDialog("请稍候...");
            String result = data.getStringExtra("reason");
            int ret = data.getIntExtra("state",0);
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            mQihuaJni.ApproveRoomOrder(approveMsg.boardRoomOrder.id,ret,result);
        }
    }

    @Override
    public void HanderRecvMsg(int arg1, int arg2, int arg3, String arg4, String arg5, String arg6) {
        super.HanderRecvMsg(arg1, arg2, arg3, arg4, arg5, arg6);
        switch (arg1){
            // These events only trigger a reload with the current filter and tab.
            case 100026:
            case 100037:
            case 100054:
            case 200031:
            case 200900:
                initData(getCurrentFilter(),State);
                break;
            // For these approval results, status 0 reloads the list and any other status shows a
            // failure toast. The loading dialog is dismissed in either case.
            case 200042:
            case 200904:
            case 201204:
                MLog.i("aaa","status == " + arg2);
                dismissDialog();
                if (arg2 == 0) {
                    initData(getCurrentFilter(),State);
                } else {
                    showToast("审批失败");
                }
                break;
            case 200023:
                dismissDialog();
                // Status 0 reports success and reloads, 17 reports that the news was already
                // approved, and any other status is a general failure.
                if (arg2 == 0) {
                    showToast("操作成功");
                    initData(getCurrentFilter(),State);
                }else if(arg2==17){
                    showToast("操作失败，新闻已被审批");
                } else{
                    showToast("操作失败");
                }
                break;
            case 200703:
                dismissDialog();
                // Status 0 reloads the list, and any other status shows a failure toast.
                if (arg2 == 0) {
                    initData(getCurrentFilter(),State);
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
