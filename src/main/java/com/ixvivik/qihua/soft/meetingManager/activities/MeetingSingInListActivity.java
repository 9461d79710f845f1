/*
 * Lists the meeting sign-in notices stored in the local database and lets the user search them,
 * open one in the detail screen, or delete one after confirming. The inner MeetingSingInAdapter
 * reads the shared notices field directly, while MeetingSingInListSearchAdapter receives the list
 * through setData. Each load or search queries the database on a new thread and publishes on the
 * UI thread. The loadSeq counter lets only the most recently started load replace the list.
 * Incoming messages either reload the list or pass database results on to mQihuaJni.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.db.DBServiceOfMeetingNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingSingInListSearchAdapter;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.UIAlertView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeetingSingInListActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout title_bar_back;
    private TextView title_bar_title;

    private ClearEditText meeting_singIn_search_edit;

    private ListView meeting_singIn_list;
    private ImageView emptyView;


    /**
     * The backing list for both adapters and for item clicks. Each load replaces it, and
     * afterTextChanged clears it, so positions clicked in the list index this object.
     */
    private List<Notice> notices = new ArrayList<>();
    /**
     * Incremented on the UI thread whenever a load or search starts. For example, if full load 3
     * is running and the user types, search 4 starts; when load 3 finishes, 3 != 4, so its result
     * is dropped.
     */
    private int loadSeq;
    private MeetingSingInAdapter meetingSingInAdapter;
    private MeetingSingInListSearchAdapter meetingSingInListSearchAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_sing_in);
        initView();
        initData();
        loadData();
    }

    private void loadData(){
        final int seq = ++loadSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Notice> list = DBServiceOfMeetingNotice.getInstance().getNoticeMeetingSigIns();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (seq != loadSeq) {
                            return;
                        }
                        notices = list;
                        // Setting the plain adapter on every full load switches the list back from
                        // the search adapter after a query is cleared.
                        meeting_singIn_list.setAdapter(meetingSingInAdapter);
                        meetingSingInAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void initData(){
        // The search adapter starts with the empty initial list; each search later passes its
        // results in through setData.
        meetingSingInListSearchAdapter = new MeetingSingInListSearchAdapter(this,notices);
        meetingSingInAdapter = new MeetingSingInAdapter();
    }

    private void initView(){
        title_bar_back = findViewById(R.id.title_bar_back);
        title_bar_back.setOnClickListener(this);
        title_bar_title = findViewById(R.id.title_bar_title);
        title_bar_title.setText("会议签到");

        meeting_singIn_search_edit = findViewById(R.id.meeting_singIn_search_edit);
        meeting_singIn_search_edit.addTextChangedListener(textWatcher);
        emptyView = findViewById(R.id.singin_emptyView);
        meeting_singIn_list = findViewById(R.id.meeting_singIn_list);
        meeting_singIn_list.setOnItemClickListener(onItemClickListener);
        meeting_singIn_list.setOnItemLongClickListener(onitemLongClickListener);
        meeting_singIn_list.setEmptyView(emptyView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_back:
                // The back button first empties a non-empty search box. Clearing fires
                // afterTextChanged with empty text, which reloads the full list; only a second tap
                // closes the screen.
                if (!TextUtils.isEmpty(meeting_singIn_search_edit.getText())){
                    meeting_singIn_search_edit.getText().clear();
                }else {
                    finish();
                }
                break;

        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Empties the rows at once so old entries are not shown or clickable while the new
            // query runs.
            notices.clear();
            meetingSingInAdapter.notifyDataSetChanged();
            meetingSingInListSearchAdapter.notifyDataSetChanged();
            // Text made only of whitespace counts as no search; otherwise the query is sent
            // untrimmed.
            if(TextUtils.isEmpty(s.toString().trim())){  //无搜索内容
                loadData();

            }else {
                final int seq = ++loadSeq;
                final String query = s.toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<Notice> list = DBServiceOfMeetingNotice.getInstance().getSearchNoticeMeetingSigIns(query);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (seq != loadSeq) {
                                    return;
                                }
                                notices = list;
                                meetingSingInListSearchAdapter.setData(notices);
                                meeting_singIn_list.setAdapter(meetingSingInListSearchAdapter);
                                meetingSingInListSearchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();

            }

        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the notice as seen by its noticeId before opening it. The detail screen
            // receives the Notice as a Serializable extra and rereads it by ID.
            DBServiceOfMeetingNotice.getInstance().updateMeetingSingInSeeflag(notices.get(position).meetingSingIn.noticeId);
            Intent intent = new Intent(MeetingSingInListActivity.this,MeetingSingInDetailActivity.class);
            intent.putExtra("meetingSingIn",(Serializable) notices.get(position));
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener onitemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Notices still waiting for sign-in (status 0) cannot be deleted. Returning true
            // consumes the long press so no item click follows.
            if(notices.get(position).meetingSingIn.singInStatus == 0){
                showToast("会议未签到，不能删除");
                return true;
            }
            // Captures the Notice before the dialog opens, so the deletion removes that object
            // even if the list has been reloaded in the meantime.
            final Notice notice = notices.get(position);
            new UIAlertView().show("删除信息", "是否删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean isConfirm) {
                    if (isConfirm){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Deletes from the database on a worker thread. It then removes
                                // the row locally for immediate feedback and reloads from the
                                // database.
                                DBServiceOfMeetingNotice.getInstance().delMeetingSingInById(notice.meetingSingIn.noticeId);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notices.remove(notice);
                                        meetingSingInAdapter.notifyDataSetChanged();
                                        meetingSingInListSearchAdapter.notifyDataSetChanged();
                                        loadData();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }, MeetingSingInListActivity.this);
            return true;
        }
    };


    @Override
    public void HanderRecvMsg(int type, int status, int extra, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(type, status, extra, arg1, arg2, arg3);

        switch (type){
            // Each of these message types only triggers a full reload of the list.
            case 100039:
            case 100041:
            case 200050:
                loadData();
                break;
            case 100043: // 删除会议签到通知
                // Looks up the sign-in record for the notice ID carried in extra and passes the
                // result to mQihuaJni.DeleteMeetSign; the list is not reloaded here.
                int signininID = DBServiceOfMeetingNotice.getInstance().getNoticeMeetingSigInsByNoticeId(extra);
                mQihuaJni.DeleteMeetSign(signininID);
                break;
            case 100040: // 更新会议签到状态
                // Updates the stored state for the notice ID in extra without reloading the list
                // here.
                DBServiceOfMeetingNotice.getInstance().updateMeetingSingInStateByNid(extra);
                break;
        }
    }


    /**
     * Reads the notices field at each call rather than holding its own copy, so a reassignment of
     * notices shows after notifyDataSetChanged.
     */
    class MeetingSingInAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the row ID, so IDs follow list order rather than notice
            // identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates and caches the row's views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MeetingSingInListActivity.this.getApplication()).inflate(R.layout.meeting_singin_item_layout,null);
                viewHolder.title = convertView.findViewById(R.id.title);
                viewHolder.content = convertView.findViewById(R.id.content);
                viewHolder.from = convertView.findViewById(R.id.from);
                viewHolder.state = convertView.findViewById(R.id.state);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Notice notice = notices.get(position);
            viewHolder.title.setText(notice.Subject);
            String stateText = "";
            // 当前状态 0:待签到 1:正常签到 2:迟到 3:缺席
            if(notice.meetingSingIn.singInStatus == 0){
                viewHolder.content.setText("会议将于"+DateUtils.DateTimeFormatEndMM(notice.singInStartTime)+"开始,请签到");
                setStateStyle(viewHolder,false);
                stateText = "未签到";
            }else if(notice.meetingSingIn.singInStatus == 1 || notice.meetingSingIn.singInStatus == 2){
                viewHolder.content.setText("签到时间:"+DateUtils.DateTimeFormatEndMM(notice.meetingSingIn.signTime));
                setStateStyle(viewHolder,true);
                stateText = "已签到";
            }else if(notice.meetingSingIn.singInStatus == 3){
                viewHolder.content.setText("已过签到时间");
                setStateStyle(viewHolder,true);
                stateText = "已过期";
            }
            viewHolder.state.setText(stateText+" ");
            // The footer shows the receive time followed by the sender's name.
            viewHolder.from.setText(DateUtils.DateTimeFormatEndMM(notice.meetingSingIn.recvTime)+"  来自:"+notice.sendname);
            return convertView;
        }

        /**
         * Passing true gives white text on the grey tag; passing false gives red text on the
         * red-bordered tag.
         */
        public void setStateStyle(ViewHolder viewHolder,boolean isBgGray){
            if(isBgGray){
                viewHolder.state.setTextColor(0xffffffff);
                viewHolder.state.setBackgroundResource(R.drawable.shape_tag_rectangle_radius_gray_bg);
            }else {
                viewHolder.state.setTextColor(Color.RED);
                viewHolder.state.setBackgroundResource(R.drawable.shape_tag_border_red_bg);
            }
        }

        class ViewHolder{
            TextView title;
            TextView content;
            TextView from;
            TextView state;
        }

    }
}
