/*
 * Shows pending local notifications in a list over the lock screen and opens the chosen one on a
 * double tap. The list comes from the database's local notification table; it is loaded in
 * initData, reloaded on every resume and whenever the new-message broadcast arrives, while the
 * delete broadcast closes the screen. A first tap on a row only records its msgid and time. A
 * second tap on the same msgid within a second wakes the screen, loads the full record for the
 * notice's type and hands it to IntentSkipActivity with a flag naming the kind, then finishes.
 */
package com.ixvivik.qihua.notification.screennotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.db.DBServiceOfInfoCollect;
import com.ixvivik.qihua.db.DBServiceOfReport;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Flow2flowinfo;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.ReportEntity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.enty.infoCollectTable.InfocollectEntity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;

import java.util.ArrayList;

/**
 * 屏幕通知
 */
public class ScreenNoticeActivity extends CoreBaseActivity implements View.OnClickListener {
    /**
     * Obtained lazily from the application in initData or getDatasMessage; the same database
     * serves most of the detail lookups on a double tap.
     */
    private DBSevice db;
    private QihuaJni jni;

    private ListView listview;
    /**
     * Notices shown in the list; the click handler indexes it by row position, so on each reload
     * it is replaced together with the adapter's data.
     */
    private ArrayList<MessageNotice> datas = new ArrayList<MessageNotice>();

    private ScreenNoticeMulMessagesAdapter mulMsgAdapter;
    /**
     * Msgid and time of the last single tap; both start at 0, and since that time lies far in the
     * past the first tap can never count as a double tap, even for msgid 0.
     */
    private int lastClickId;
    private long lastClickTime;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A double tap means the same msgid as the last tap and under 1000 ms between them.
            // Example: taps on msgid 42 at 10000 and 10600 ms differ by 600 ms and open the
            // notice, while a tap on a different row just becomes the new first tap.
            if (datas.get(position).msgid == lastClickId &&
                    (Math.abs(lastClickTime - System.currentTimeMillis()) < 1000)) {
                ///< 双击
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // A bright wake lock with ACQUIRE_CAUSES_WAKEUP, acquired and released at once,
                // turns the screen on before the next activity starts.
                PowerManager.WakeLock bright = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");

                bright.acquire();
                bright.release();
                // Cleared so that a third quick tap does not count as another double tap.
                lastClickId = 0;
                lastClickTime = 0;
                MessageNotice notice = datas.get(position);
                // Type 100203 is a chat message; its stored record is loaded by msgid and sent
                // with the flag chat.
                if (notice.type == 100203) {
                    Message message = db.GetUserMessage(notice.msgid);
                    Intent newintent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    newintent.putExtra("message", message);
                    newintent.putExtra("flag", "chat");
                    // For totype 1 the touser value is looked up as a chat group account, and the
                    // ChatGroup is attached only when one is found.
                    if (message.totype == 1) {
                        ChatGroup chatGroup = DBServiceOfChatMessage.getInstance().GetChatGroupAccont(message.touser);
                        if (chatGroup != null) {
                            newintent.putExtra("ChatGroup", chatGroup);
                        }
                    }
                    startActivity(newintent);
                } else if (notice.type == 3) {
                    // Each branch below follows one pattern: fetch the record for notice.msgid
                    // from the store that owns that type, put it in the message extra, and set a
                    // flag string that tells IntentSkipActivity what it holds.
                    NewsVo newsById = new DBServiceNews(jni).getNewsByID(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", newsById);
                    intent.putExtra("flag", "news");
                    startActivity(intent);
                } else if (notice.type == 7) {
                    /*点击短信通知-查看短信*/
                    TelNotice telNotice = db.getTelNoticeById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", telNotice);
                    intent.putExtra("flag", "telNotice");
                    startActivity(intent);
                } else if (notice.type == 8) {
                    Recvremind recvremind = db.getRecvRemindById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", recvremind);
                    intent.putExtra("flag", "remind");
                    startActivity(intent);
                } else if (notice.type == 11) {
                    ConfNoticeSummary confNoticeSummary = db.getConfNoticeSummaryByID(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", confNoticeSummary);
                    intent.putExtra("flag", "confSummary");
                    startActivity(intent);
                } else if (notice.type == 4 || notice.type == 5 ||
                        notice.type == 6) {
                    // Types 4, 5 and 6 share one app-message lookup and the flag appMessage.
                    AppMessage appMessage = db.getAppMessageById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", appMessage);
                    intent.putExtra("flag", "appMessage");
                    startActivity(intent);
                } else if (notice.type == 12) {
                    YqflowInfo flowInfo = db.getFlowInfoByID(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", flowInfo);
                    intent.putExtra("flag", "flow");
                    startActivity(intent);
                }  else if (notice.type == 16) {
                    // Type 16 records come from the apply database rather than the main one.
                    Flow2flowinfo flow2flowinfo = ApplyDbManager.getInstance().getFlow2ById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", flow2flowinfo);
                    intent.putExtra("flag", "flow2");
                    startActivity(intent);
                }else if (notice.type == 13) {
                    ApproveMsg approveMsg = db.getApprovalMsg(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", approveMsg);
                    intent.putExtra("flag", "approval");
                    startActivity(intent);
                } else if (notice.type == 14) {///<日程
                    // Types 14 and 15 load the same schedule record and differ only in their flag,
                    // schedule versus scheduleRemind.
                    Schedule s = ScheduleDbManager.getInstance().getScheduleById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", s);
                    intent.putExtra("flag", "schedule");
                    startActivity(intent);
                } else if (notice.type == 15) {///<提醒日程
                    Schedule s = ScheduleDbManager.getInstance().getScheduleById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", s);
                    intent.putExtra("flag", "scheduleRemind");
                    startActivity(intent);
                } else if (notice.type == 18) {///<信息收集
                    // Types 18 and 19 use their own database singletons, one for info collection
                    // and one for reports.
                    InfocollectEntity infocollectEntity = DBServiceOfInfoCollect.getInstance().getInfoCollectById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", infocollectEntity);
                    intent.putExtra("flag", "infoCollect");
                    startActivity(intent);
                } else if (notice.type == 19) {///<报告
                    ReportEntity reportEntity = DBServiceOfReport.getInstance().getReportById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", reportEntity);
                    intent.putExtra("flag", "report");
                    startActivity(intent);
                } else {
                    // Any type not matched above is opened as a plain notice.
                    Notice mNotice = db.getNoticeById(notice.msgid);
                    Intent intent = new Intent(ScreenNoticeActivity.this, IntentSkipActivity.class);
                    intent.putExtra("message", mNotice);
                    intent.putExtra("flag", "notice");
                    startActivity(intent);
                }
                // Closes the lock-screen list after any double tap, whichever branch ran.
                finish();
            } else {
                // First tap: remember this row's msgid and time, and show a hint asking for a
                // double tap.
                lastClickId = datas.get(position).msgid;
                lastClickTime = System.currentTimeMillis();
                showToast("双击进入云信通");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear over the keyguard and switch the screen on when it opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_screennotice);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
        filter.addAction("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE");
        // Registered before the initial broadcast below so this activity receives it; unregistered
        // in onDestroy.
        registerReceiver(mReceiver, filter);

        // initView must run first because initData sets the adapter on the list view that initView
        // finds.
        initView();
        initData();
        // The new-message broadcast, named outright: IntentFilter keeps its actions in a set
        // (no insertion order on newer Android), so getAction(0) could be the delete one.
        sendBroadcast(new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE"));
    }

    /**
     * Fetches db and jni only if they are not yet set, loads the notices and builds the adapter
     * once; a later call reuses the existing adapter without passing it the new list.
     */
    public void initData() {
        if (db == null) {
            db = QIhuaAPP.getInstance().dbSevice();
        }
        if (jni == null)
            jni = QIhuaAPP.getContxtQihuajin(this);
        datas = db.getAllNoticeFromQihua_LocalNotication();
        if (mulMsgAdapter == null) {
            mulMsgAdapter = new ScreenNoticeMulMessagesAdapter(this, datas, db, jni);
        }
        listview.setAdapter(mulMsgAdapter);
    }

    public void initView() {
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(onItemClickListener);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * Reload path used on resume and on the new-message broadcast: it rereads the notice table and
     * pushes the list into the adapter if one exists, so before initData has run only the field is
     * updated.
     */
    private void getDatasMessage() {
        if (db == null) {
            db = QIhuaAPP.getInstance().dbSevice();
        }
        datas = db.getAllNoticeFromQihua_LocalNotication();
        if (mulMsgAdapter != null) {
            mulMsgAdapter.setDatas(datas);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to the foreground, so notices added while paused appear.
        getDatasMessage();
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled, and it finishes the activity.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the two screen-notice actions, where delete closes the screen and new message
     * reloads the list; other actions are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE".equals(intent.getAction())) {
                finish();
            } else if ("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE".equals(intent.getAction())) {
                getDatasMessage();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }
}
