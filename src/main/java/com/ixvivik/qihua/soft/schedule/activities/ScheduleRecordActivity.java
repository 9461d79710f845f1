/*
 * Hosts two schedule lists in a ViewPager: received schedules at index 0 and sent schedules at
 * index 1. Two tab labels are restyled to mark the selected one. Switching pages restyles the tabs
 * and reloads the newly selected fragment through initData. Other triggers reload too: the local
 * SCHEDULE_DATA_REFRESH_BROADCAST (both lists), server commands 200800 and 200803 (received) and
 * 200804 (sent), a detail-screen result of 0, and a new Intent with fromValue 100. The search box
 * passes trimmed text to the visible fragment's searchData, and emptying it reloads that fragment
 * and hides the keyboard. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.soft.schedule.Fragment.ScheduleCreateFragment;
import com.ixvivik.qihua.soft.schedule.Fragment.ScheduleShareFragment;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 日程记录 我收到的 我发出的
 */
public class ScheduleRecordActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout title_btnBack;
    private TextView wofachu, woshoudao;
    /**
     * Page order is fixed by initView: index 0 is fragmentShare (我收到的) and index 1 is
     * fragmentCreate (我发出的). woshoudao selects 0 and wofachu selects 1.
     */
    private ScheduleCreateFragment fragmentCreate = new ScheduleCreateFragment();
    private ScheduleShareFragment fragmentShare = new ScheduleShareFragment();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager pager;
    private ClearEditText search_news;
    private ImageView scheduleIcon;
    /**
     * Any component sending this action through LocalBroadcastManager makes both lists reload,
     * provided their fragments are attached.
     */
    public static final String SCHEDULE_DATA_REFRESH_BROADCAST = "com.ixvivik.qihua.soft.schedule.activities.scheduleDataRefresh.broadcast";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_record);
        // Lets the first onResume choose the starting page; later resumes leave the current page
        // alone.
        isFirstLoad = true;
        if(getIntent()!=null) {
            // Read before initView because initView uses it. FromPage 1 hides the schedule icon
            // and sets the page title; the default is 0.
            FromPage = getIntent().getIntExtra("FromPage",0);
        }
        initView();
        //注册新增,更新日程广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCHEDULE_DATA_REFRESH_BROADCAST);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app through
        // the same manager arrive here.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshData, filter);
    }

    private BroadcastReceiver refreshData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded skips fragments not yet attached. Any exception from initData is printed and
            // swallowed, so the second list still gets its chance to reload.
            if (intent.getAction().equals(SCHEDULE_DATA_REFRESH_BROADCAST)) {
                try {
                    if(fragmentShare!=null &&fragmentShare.isAdded()){
                        fragmentShare.initData();//刷新我收到的
                    }
                    if(fragmentCreate!=null &&fragmentCreate.isAdded()){
                        fragmentCreate.initData();//刷新我发布的
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The initializer is false, but onCreate always sets it to true before the first onResume.
     */
    private boolean isFirstLoad = false;
    private int FromPage ;

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            // fromValue 100 opens on the sent page. The else branch styles the tabs explicitly
            // because setCurrentItem(0) on a pager already at 0 does not fire onPageSelected.
            if (getIntent().getIntExtra("fromValue", 0) == 100) {
                pager.setCurrentItem(1, false);
                wofachu.setBackgroundResource(R.drawable.corners_bgright);
                wofachu.setTextColor(ContextCompat.getColor(this, R.color.white));
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudao.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
            } else {
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudao.setTextColor(ContextCompat.getColor(this, R.color.white));
                wofachu.setBackgroundResource(R.drawable.corners_bgright1);
                wofachu.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                pager.setCurrentItem(0, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getIntExtra("fromValue", 0) == 100) {
            // ViewPager calls onPageSelected only when the item changes. So if page 1 is already
            // showing, the sent list is reloaded directly, because setCurrentItem alone would not
            // refresh it.
            if (pager.getCurrentItem() == 1) {
                if (fragmentCreate!=null&&fragmentCreate.isAdded()){
                    fragmentCreate.initData();
                    return;
                }
            }
            // From page 0 this changes the page, and onPageSelected then reloads the sent list. If
            // page 1 is showing but its fragment is not yet added, the call changes nothing.
            pager.setCurrentItem(1, false);
        }
    }

    /**
     * 获取标题栏上的元素对象
     */
    private void initView() {
        // The add order fixes the page indices that setSelect, onClick, the search box and
        // onActivityResult all rely on.
        fragments.clear();
        fragments.add(fragmentShare);
        fragments.add(fragmentCreate);
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        title_btnBack.setOnClickListener(this);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        woshoudao = (TextView) findViewById(R.id.woshoudao);// 我收到的
        woshoudao.setOnClickListener(this);
        wofachu = (TextView) findViewById(R.id.wofachu);// 我发出的
        wofachu.setOnClickListener(this);
        scheduleIcon = (ImageView) findViewById(R.id.schedule_icon);
        scheduleIcon.setOnClickListener(this);
        if (FromPage == 1) {
            scheduleIcon.setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.title_page);
            tv.setText("日程记录");
        }
        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 with only two pages keeps both fragments alive once created, so their
        // isAdded checks stay true while switching.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        // 2.注册回调
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setSelect(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        search_news = (ClearEditText) findViewById(R.id.search_edt);
        search_news.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Whitespace-only text counts as empty, so it reloads the full list instead of
                // searching.
                if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
                    // Each keystroke with non-blank text starts a new thread. That thread calls
                    // searchData on whichever page is current when it runs, with the text in the
                    // box at that moment.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (pager.getCurrentItem() == 0) {
                                fragmentShare.searchData(search_news.getText().toString().trim());
                            } else if (pager.getCurrentItem() == 1) {
                                fragmentCreate.searchData(search_news.getText().toString().trim());
                            }
                        }
                    }
                    ).start();
                } else {
                    // Clearing the box restores the unfiltered list of the visible page only; the
                    // other page keeps its last search result.
                    if (pager.getCurrentItem() == 0 && fragmentShare.isAdded()) {
                        fragmentShare.initData();
                    } else if (pager.getCurrentItem() == 1 && fragmentCreate.isAdded()) {
                        fragmentCreate.initData();
                    }
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (m != null)
                        m.hideSoftInputFromWindow(
                                search_news.getWindowToken(), 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Index 0 gives the left tab the filled background and white text, and index 1 gives them to
     * the right tab; the unselected tab gets the "1" background and blue text. Only the newly
     * selected page reloads.
     */
    @SuppressLint("NewApi")
    private void setSelect(int i) {
        switch (i) {
            case 0:

                woshoudao.setBackgroundResource(R.drawable.corners_bgleft);
                woshoudao.setTextColor(ContextCompat.getColor(this, R.color.white));
                wofachu.setBackgroundResource(R.drawable.corners_bgright1);
                wofachu.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                if (fragmentShare.isAdded()) {
                    fragmentShare.initData();
                }
                break;

            case 1:
                woshoudao.setBackgroundResource(R.drawable.corners_bgleft1);
                woshoudao.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                wofachu.setBackgroundResource(R.drawable.corners_bgright);
                wofachu.setTextColor(ContextCompat.getColor(this, R.color.white));
                if (fragmentCreate.isAdded()) {
                    fragmentCreate.initData();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshData);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragments open ScheduleDetailActivity with this request code, and it returns
        // setResult(0) after a delete. Only the page that is showing reloads.
        if (requestCode == ScheduleConfig.SCHEDULE_DETAIL_REQUEST_CODE && resultCode == 0) {
            if (pager.getCurrentItem() == 0) {
                if (fragmentShare!=null&&fragmentShare.isAdded()) {
                    fragmentShare.initData();
                }
            } else if (pager.getCurrentItem() == 1) {
                if (fragmentCreate!=null&&fragmentCreate.isAdded()) {
                    fragmentCreate.initData();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.woshoudao:
                // Both tab clicks switch without animation; a click on the tab already shown fires
                // no onPageSelected and so does not reload.
                pager.setCurrentItem(0, false);
                break;
            case R.id.wofachu:
                pager.setCurrentItem(1, false);
                break;
            case R.id.schedule_icon:
                // Opens ScheduleSplashActivity; the icon is hidden when FromPage is 1.
                startActivity(new Intent(this, ScheduleSplashActivity.class));
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this, NewSendMessageActivity.class);
                intent.putExtra("title", "公告");
                intent.putExtra("titleStr", "公告标题");
                intent.putExtra("contentStr", "公告内容");
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void HanderRecvMsg(int CmdId, int Error, int ReqID, String Param1, String Param2, String Param3) {
        // The base class handles the message first; the cases below only decide which list to
        // reload.
        super.HanderRecvMsg(CmdId, Error, ReqID, Param1, Param2, Param3);
        switch (CmdId) {
            // Commands 200800 and 200803 reload only the received list, and 200804 reloads only
            // the sent list, each only if its fragment is attached.
            case 200800:
            case 200803:
                try {
                    if(fragmentShare!=null &&fragmentShare.isAdded()){
                        fragmentShare.initData();//刷新我收到的
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 200804:
                try {
                    if (fragmentCreate != null && fragmentCreate.isAdded()) {
                        fragmentCreate.initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

}
