/*
 * Shows the reminds already sent for one telephone notice and lets the user add more, up to five.
 * The first list comes in through the intent. Each resume rereads the list from the database by
 * server id and remind type, so reminds added in AddRemindActivity appear on return. Adding passes
 * the remind type, the local notice id and the current count on to AddRemindActivity.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

/**
 * 某条通知已设的提醒记录，可再加提醒（总数不超过 5 个）。
 * 进：type（提醒类型）、telnoticeid（电话通知本地 ID）、sendreminds（已发的提醒列表）。
 */
public class RemindLoggingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared with the list size when the add button is pressed, so five existing reminds block a
     * sixth.
     */
    private static final int MAX_REMIND = 5;

    private int type;
    private int telnoticeid;
    private int servId;
    private ArrayList<Sendremind> sendreminds = new ArrayList<>();
    private LogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_logging);
        // Defaults to 5 when the caller gives no type. It filters the database reread in onResume
        // and is passed on to AddRemindActivity.
        type = getIntent().getIntExtra("type", 5);
        telnoticeid = getIntent().getIntExtra("telnoticeid", 0);
        Object extra = getIntent().getSerializableExtra("sendreminds");
        // Keeps only the Sendremind entries of a serializable ArrayList; any other extra leaves
        // the list empty.
        if (extra instanceof ArrayList) {
            for (Object o : (ArrayList<?>) extra) {
                if (o instanceof Sendremind) {
                    sendreminds.add((Sendremind) o);
                }
            }
        }
        if (!sendreminds.isEmpty()) {
            // The server id comes from the first existing remind's NotifyId.
            servId = sendreminds.get(0).NotifyId;
        } else {
            // AddRemindActivity files the first remind under the tel notice's ServID
            servId = dbSevice.getTelNoticeById(telnoticeid).ServID;
        }
        ((TextView) findViewById(R.id.title_layout_title)).setText("提醒记录");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.btn_add_remind).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_remind_logging);
        adapter = new LogAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从新建提醒返回后重新读取
        if (servId != 0) {
            ArrayList<Sendremind> list = dbSevice.getSendRemindAll(servId, type);
            sendreminds.clear();
            sendreminds.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.btn_add_remind) {
            if (sendreminds.size() >= MAX_REMIND) {
                showToast("最多可设置" + MAX_REMIND + "个提醒");
                return;
            }
            Intent intent = new Intent(this, AddRemindActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("telnoticeid", telnoticeid);
            // The current count goes along as "spinner"; for example, it is 2 when two reminds
            // exist.
            intent.putExtra("spinner", sendreminds.size());
            startActivity(intent);
        }
    }

    class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sendreminds.size();
        }

        @Override
        public Object getItem(int position) {
            return sendreminds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(RemindLoggingActivity.this).inflate(R.layout.item_schedule_record, parent, false);
            }
            Sendremind remind = sendreminds.get(position);
            ((TextView) convertView.findViewById(R.id.schedule_item_subject)).setText(TextUtils.isEmpty(remind.Subject) ? "提醒" : remind.Subject);
            ((TextView) convertView.findViewById(R.id.schedule_item_time)).setText("提醒时间：" + (remind.RemintTime == null ? "" : remind.RemintTime));
            // The from and state views of the shared row layout are always hidden here, and an
            // empty subject shows the generic title.
            convertView.findViewById(R.id.schedule_item_from).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.schedule_item_create_time)).setText(TextUtils.isEmpty(remind.CreateTime) ? "" : StringUtils.getNewsData(remind.CreateTime));
            convertView.findViewById(R.id.schedule_item_state).setVisibility(View.GONE);
            return convertView;
        }
    }
}
