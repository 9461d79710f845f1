package com.ixvivik.qihua.fragmentTab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dk.view.drop.CoverManager;
import com.dk.view.drop.WaterDrop;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.qrcode.ScanUtil;
import com.ixvivik.qihua.components.update.MyDialogActivity;
import com.ixvivik.qihua.contacts.Stick.TopContactsActivity;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBServiceOfBoardRoom;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.dialog.GroupNoticeDialog;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.service.ScreenObserver;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.ThisMouth;
import com.ixvivik.qihua.soft.Voice.activity.CallMainActivity;
import com.ixvivik.qihua.soft.customApply.db.ApplyDbManager;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.IMMLeaks;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.utils.permission.PermissionManagerUtil;
import com.ixvivik.qihua.utils.popuWindowUtil.PopuItemDataEntity;
import com.ixvivik.qihua.utils.popuWindowUtil.PopuWindowUtil;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

@SuppressLint("NewApi")
public class InformationActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener ,MyPhoneListFragment.OnOrganizeFragmentSelectedListener, ScreenObserver.ScreenStateListener {

    private RadioGroup radioGroup;
    private SetActivityFragment FragmentSetting;
    private MessageListPersonFragment FragmentChatMessage;
    private MyPhoneListFragment FragmentPhoneBook;
    private SoftFragment softFragment;
    private TextView title_page;
    private ImageView iv_add;
    private ImageView  v_call;
    private WaterDrop redPonit_apply;
    private RelativeLayout Rl_top,Rl_refresh;
    private  ImageView loading_mark_iv;
    private  AnimationDrawable loading = null;
    private PopupWindow mPopupwinow = null;

    public static boolean FlagVIsi = true;
    private Handler mHandler = new Handler();
    private QBadgeView redPoint_messageCount;//消息总数
    QBadgeView redPoint_applyCount;
    private LocalBroadcastManager broadcastManager;
    private int newTotal = 0;

    private SafeAuthUtil safeAuthUtil;
    private ScanUtil scanUtil;

    private boolean loginFlag = false;

    private ArrayList<PopuItemDataEntity> titleBarDatas = new ArrayList<>();
    private ThisMouth  thisMouth = new ThisMouth();
    String[] permissionPhone = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private ScreenObserver mScreenObserver;   //屏幕变化监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihua_information);

        setSwipeBackEnable(false);

        safeAuthUtil = new SafeAuthUtil();
        scanUtil = new ScanUtil(this);

        CoverManager.getInstance().init(this);
        CoverManager.getInstance().setMaxDragDistance(150);//最大拖动距离
        CoverManager.getInstance().setExplosionTime(150);//爆炸动画的时间

        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(this);

        Save.setChatState(getApplicationContext(), false);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM");
        intentFilter.addAction("com.ixvivik.qihua.action.ACTION_SHOW_MESSAGE_NUM");
        intentFilter.addAction("com.ixvivik.qihua.contacts.TopContacts");
        broadcastManager.registerReceiver(mReceiver, intentFilter);

        initFragment();
        initView();
        boolean isNeedShowAuthPage = getIntent().getBooleanExtra("isNeedShowAuthPage", false);
        loginFlag = getIntent().getBooleanExtra("loginFlag", false);
        if (loginFlag) {
            configLoadingMsg();
        }

        ScreenPopupManager.getInstance().init();
        if (ConUtil.isConn(this) && ScreenManager.getScreenManager().currentActivity().getClass() == InformationActivity.class && ScreenManager.getScreenManager().currentActivity().getClass() != MyDialogActivity.class) {
            mQihuaJni.CheckVersion();
        }
        SafeAuthUtil.getInstance().setIsNeedShowAuthPage(isNeedShowAuthPage);
        safeAuthUtil.showResetGestureDialog(this);
    }



    /**
     * 初始化标题栏加号弹出框
     */
    private void initTitleBarData() {
        if (mQihuaJni== null){
            mQihuaJni= QihuaJni.getInstance(this);
        }
        titleBarDatas.clear();

        if (mQihuaJni. SupportService(3)==1&&mQihuaJni.AuthServiceCreate(3)==1){
            titleBarDatas.add(new PopuItemDataEntity(R.drawable.msg_add_fatongzhi,"发通知"));
        }if (mQihuaJni. SupportService(1)==1||mQihuaJni.AuthServiceCreate(1)==1){
            titleBarDatas.add(new PopuItemDataEntity(R.drawable.msg_add_xinjianquliao,"新建讨论组"));
        }if (mQihuaJni. SupportService(5)==1||mQihuaJni.AuthServiceCreate(5)==1){
            titleBarDatas.add(new PopuItemDataEntity(R.drawable.msg_add_huiyi,"电话会议"));
        }
        titleBarDatas.add(new PopuItemDataEntity(R.drawable.icon_scan, "扫一扫"));
        titleBarDatas.add(new PopuItemDataEntity(R.drawable.myfile,"文件助手"));
    }

    public void initFragment() {
        FragmentChatMessage = (MessageListPersonFragment) getSupportFragmentManager().findFragmentByTag(MessageListPersonFragment.class.getSimpleName());
        FragmentPhoneBook = (MyPhoneListFragment) getSupportFragmentManager().findFragmentByTag(MyPhoneListFragment.class.getSimpleName());
        softFragment = (SoftFragment) getSupportFragmentManager().findFragmentByTag(SoftFragment.class.getSimpleName());
        FragmentSetting = (SetActivityFragment) getSupportFragmentManager().findFragmentByTag(SetActivityFragment.class.getSimpleName());
        if (FragmentChatMessage == null) {
            FragmentChatMessage = new MessageListPersonFragment();
        }
        if (FragmentPhoneBook == null) {
            FragmentPhoneBook = new MyPhoneListFragment();
        }
        if (softFragment == null) {
            softFragment = new SoftFragment();
        }
        if (FragmentSetting == null) {
            FragmentSetting = new SetActivityFragment();
        }
    }

    private void initView() {
        loading_mark_iv = (ImageView)findViewById(R.id.loading_mark_iv);
        loading = (AnimationDrawable) loading_mark_iv.getDrawable();
        loading.start();

        this.title_page = (TextView) findViewById(R.id.title_page);

        this.iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        this.v_call = (ImageView)findViewById(R.id.v_call);
        v_call.setOnClickListener(this);

        this.Rl_top = (RelativeLayout) findViewById(R.id.Rl_top);
        this.Rl_top.setOnClickListener(this);

        this.Rl_refresh = (RelativeLayout) findViewById(R.id.Rl_refresh);
        this.Rl_refresh.setOnClickListener(this);

        this.radioGroup = (RadioGroup) findViewById(R.id.qh_information_tab);
        this.redPonit_apply = (WaterDrop) findViewById(R.id.redPonit_apply);
        this.redPonit_apply.setText("");
        this.redPonit_apply.setVisibility(View.GONE);
        this.redPonit_apply.setClickable(false);

        configAddMenu();

        initTab();

        initBottomRedPoint();
    }

    private void initBottomRedPoint() {
        redPoint_messageCount =  new QBadgeView(this);
        redPoint_messageCount.setShowShadow(false);
        redPoint_messageCount.setBadgeBackgroundColor(android.graphics.Color.parseColor("#FF0000"));
        redPoint_messageCount.setGravityOffset(15,0,true);
        redPoint_messageCount.bindTarget(findViewById(R.id.redPoint_message_Ll));
        redPoint_messageCount.setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
            @Override
            public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                if (dragState==Badge.OnDragStateChangedListener.STATE_SUCCEED){
                    throwHongdian();
                }
            }
        });
    }

    private void initTab() {
        if (!SharedPreferencesUtil.getCheckFirst(this)) {
            iv_add.setVisibility(View.GONE);
            if (FragmentPhoneBook.selectindex == 0) {
                Rl_refresh.setVisibility(View.VISIBLE);
                Rl_top.setVisibility(View.VISIBLE);
            }
            MLog.i("queryAuthority", "===initTab===");
            queryAuthority();
            switchFragment(FragmentPhoneBook);
            title_page.setText("通讯录");
            radioGroup.check(R.id.tabRe02);
            showLoadingDialog("加载数据请稍等",299);
        } else {
            switchFragment(FragmentChatMessage);
            radioGroup.check(R.id.tabRe01);
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 查询电话会议管理员权限
     */
    private void queryAuthority(){
        int compID = mQihuaJni.GetCompID();
        if (compID == 0) {
            compID = SharedPreferencesUtil.getCompanyId(this, SharedPreferencesUtil.getUserName(this));
        }
        int userId = mQihuaJni.GetUserID();
        if (userId == 0) {
            userId = SharedPreferencesUtil.getUserId(this);
        }
        Map<String, String> baramMap = new LinkedHashMap<String, String>();
        baramMap.put("serviceKey", "157");
        baramMap.put("CompID", compID + "");  //获取企业ID
        baramMap.put("userid", userId + "");
        baramMap.put("os", "ANDROID"); //固定值
        thisMouth.setBoardAuthority("/PZDF_MS_MOBILE/app/api/quireSwitch.do?", baramMap, new ThisMouth.Realization() {
            @Override
            public void requestUrl(String requestJsonResult) {
                int status = thisMouth.getJsonInteger(requestJsonResult, "status");     //获取json值
                MLog.i("queryAuthority", "===status===" + status);
                if (status == 1) {
                    if (radioGroup.getCheckedRadioButtonId() == R.id.tabRe02){          //判断是否在通讯录页卡，是的话显示拨打电话的图标
                        v_call.setVisibility(View.VISIBLE);
                    }
                }
            }
        },this);
    }


    // 追加菜单
    private void configAddMenu() {
        boolean releaseNotice = mQihuaJni.SupportService(3) == 1 && mQihuaJni.AuthServiceCreate(3) == 1;
        boolean groupChat = mQihuaJni.SupportService(1) == 1 && mQihuaJni.AuthServiceCreate(1) == 1;
        boolean meetingChat = mQihuaJni.SupportService(5) == 1 && mQihuaJni.AuthServiceCreate(5) == 1;
        if (!releaseNotice && !groupChat && !meetingChat) {
            iv_add.setVisibility(View.GONE);
        } else {
            iv_add.setVisibility(View.VISIBLE);
        }
    }

    // 切换显示界面
    private void switchFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            // 如果未添加，添加并显示（已显示的先隐藏）
            for (Fragment f : fragmentManager.getFragments()) {
                transaction.hide(f);
            }
            transaction.add(R.id.qh_information_framelayout, fragment, fragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        } else {
            // 如果已添加，则直接显示
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment f : fragments) {
                transaction.hide(f);
            }
            if (fragment != null) {
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    //亮屏
    @Override
    public void onScreenOn() {
        PreferenceHelper.putBoolean("screenlock_state", false);
        //判断定扰模式
        if (checkNotice && SafeAuthUtil.authPageEnable()) {
            ScreenPopupManager.getInstance().checkUnreadNotice();
        }
    }

    //锁屏
    @Override
    public void onScreenOff() {
        PreferenceHelper.putBoolean("screenlock_state", true);
        //重置安全验证
        SafeAuthUtil.getInstance();
        SafeAuthUtil.initServerWakeMode();
        SafeAuthUtil.getInstance().setIsNeedShowAuthPage(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dbSevice.clearQihua_LocalNotication();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查登录
        checkLogin();

        FlagVIsi = true;
    }

    /**
     * 检查登录
     */
    private void checkLogin() {
        if (mQihuaJni != null && mQihuaJni.IsLogined() == 0) {
            MLog.i("jniMessage", "==QihuaJni.IsLogined()==" + mQihuaJni.IsLogined());
            final String userName = SharedPreferencesUtil.getUserName(QIhuaAPP.getInstance());
            final String pwd = SharedPreferencesUtil.getPassWord(QIhuaAPP.getInstance(), mQihuaJni.GetCompID());
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                if (mQihuaJni != null) {
                    ThreadManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            QihuaJni.getInstance(QIhuaAPP.getInstance()).LoginToServer(userName, pwd);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onPause() {
        FlagVIsi = false;
        super.onPause();
    }

    private void throwHongdian() {
        //把所有未读未通知整改为已读未通知
        dbSevice.updateAllCompanynotice();
        //把所有未读未提示改为已读未提示
        dbSevice.updateAllMessageListSeeFlagRead();


        DBServiceNews allnews = new DBServiceNews(mQihuaJni);
        allnews.setAllNewsToRead();

        //SDK数据清零
        mQihuaJni.SetSeeInfoAll(1);
        mQihuaJni.SetSeeInfoAll(2);
        mQihuaJni.SetSeeInfoAll(3);
        mQihuaJni.SetSeeInfoAll(4);
        mQihuaJni.SetSeeInfoAll(5);
        mQihuaJni.SetSeeInfoAll(6);
        mQihuaJni.SetSeeInfoAll(7);
        mQihuaJni.SetSeeInfoAll(8);
        mQihuaJni.SetSeeInfoAll(9);
        mQihuaJni.SetSeeInfoAll(10);
        mQihuaJni.SetSeeInfoAll(11);
        mQihuaJni.SetSeeInfoAll(12);
        mQihuaJni.SetSeeInfoAll(13);
        mQihuaJni.SetSeeInfoAll(16);


        mQihuaJni.ClearUnReadCall();
        allnews.setApprNewsToRead();


        //更新消息页
        Intent intent = new Intent();
        intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * 初始化权限
     *
     * @param mPermission 权限组
     */
    public void initPermission(String[] mPermission, int requestCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> mPermissionList = new ArrayList<>();

            for (int i = 0; i < mPermission.length; i++) {
                if (ContextCompat.checkSelfPermission(this, mPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(mPermission[i]);
                }
            }

            if (!mPermissionList.isEmpty()) {
                startRequestPermission(mPermissionList, requestCode);

            }

            if (mPermissionList.size() == 0) {
                if (requestCode == 10086) {
                    scanUtil.startScan();
                }
            }
        } else {
            if (requestCode ==10086){
                scanUtil.startScan();
            }
        }
    }

    private void startRequestPermission(final List<String> mPermissionList, int requestCode) {
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(InformationActivity.this, mPermissionList.toArray(new String[mPermissionList.size()]), requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==ScanUtil.REQUEST_CODE_SCAN&&resultCode==RESULT_OK){
            scanUtil.parseScanResult(data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Rl_refresh:
                if (FastClickUtil.isFastClick()) return;
                if (Utility.isNetworkAvailable(InformationActivity.this) != 0) {
                    FragmentPhoneBook.workGroupFragment.UpateList();
                } else {
                    Toast.makeText(InformationActivity.this, "请检查网络是否打开", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.Rl_top:
                if (FastClickUtil.isFastClick()) return;
                startActivity(new Intent(InformationActivity.this, TopContactsActivity.class));
                break;
            case R.id.iv_add:
                initTitleBarData();    //初始化标题上的弹框数据
                PopuWindowUtil.getInstance(this).init(null,0,0, titleBarDatas,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (titleBarDatas.get(position).getTitle().equals("发通知")){
                                    Intent intent = new Intent(InformationActivity.this, NewSendMessageActivity.class);
                                    intent.putExtra("titleStr", "通知标题");
                                    intent.putExtra("contentStr", "通知内容");
                                    intent.putExtra("title", "通知");
                                    startActivity(intent);
                                }else if (titleBarDatas.get(position).getTitle().equals("新建讨论组")){
                                    showChatGroupAddMemberView(InformationActivity.this, 0, "", "");
                                }else if (titleBarDatas.get(position).getTitle().equals("电话会议")){
                                    showMeetingAddMemberView(InformationActivity.this, 0,0,null,false);
                                }else if (titleBarDatas.get(position).getTitle().equals("文件助手")){
                                    UserInfor fileHelper = dbSevice.getUserInfor(mQihuaJni.GetUserID());
                                    Intent intent =new Intent(InformationActivity.this, ChatMessageAcivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("User", fileHelper);
                                    intent.putExtra("fileHelper", 1);
                                    startActivity(intent);
                                }else if (titleBarDatas.get(position).getTitle().equals("扫一扫")){
                                    initPermission(permissionPhone,10086);
                                }
                            }
                        }).showAsDropDown(iv_add);
                break;
            case R.id.v_call:
                if (FastClickUtil.isFastClick()) return;

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},(10));
                    return;
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},11);
                    return;
                }

                startActivity(new Intent(InformationActivity.this, CallMainActivity.class));

                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        loading_mark_iv.setVisibility(View.GONE);
        switch (checkedId) {
            case R.id.tabRe01:
                configAddMenu();
                if (loginFlag) {
                    title_page.setText("收取中...");
                    loading_mark_iv.setVisibility(View.VISIBLE);
                } else {
                    title_page.setText("消息");
                }
                Rl_refresh.setVisibility(View.GONE);
                Rl_top.setVisibility(View.GONE);
                v_call.setVisibility(View.GONE);

                switchFragment(FragmentChatMessage);
                break;

            case R.id.tabRe02:
                iv_add.setVisibility(View.GONE);
                if (FragmentPhoneBook.selectindex == 0) {
                    Rl_refresh.setVisibility(View.VISIBLE);
                    Rl_top.setVisibility(View.VISIBLE);
                }
                queryAuthority();
                title_page.setText("通讯录");
                switchFragment(FragmentPhoneBook);
                break;
            case R.id.tabRe03:
                iv_add.setVisibility(View.GONE);
                Rl_refresh.setVisibility(View.GONE);
                Rl_top.setVisibility(View.GONE);
                v_call.setVisibility(View.GONE);
                title_page.setText("应用");
                switchFragment(softFragment);
                break;
            case R.id.tabRe04:
                iv_add.setVisibility(View.GONE);
                Rl_refresh.setVisibility(View.GONE);
                Rl_top.setVisibility(View.GONE);
                v_call.setVisibility(View.GONE);
                title_page.setText("更多");
                switchFragment(FragmentSetting);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private long exitTime = 0;

    private void exit() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                ScreenPopupManager.getInstance().release();
            }
        });
        finish();
    }

    @Override
    protected void onDestroy() {
        mQihuaJni.informationJniCallBack = null;
        try {
            broadcastManager.unregisterReceiver(mReceiver);
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
        mScreenObserver.stopScreenStateUpdate();
        IMMLeaks.fixInputMethodManagerLeak(InformationActivity.this);
    }

    @Override
    public void HanderRecvMsg(int nType, int errCode, int param1, String arg1, String arg2, String arg3) {
        setLoadingFinish(nType);
        switch (nType) {
            case 100004:
                // A company notice: MyService already relays it to QihuaNotification as type 2
                // (the receiver is registered only while MyService runs).
                break;
            case 100021:
            case 100047:
            case 100050:
            case 200015:
            case 200600:
            case 200620:
                checkMessageCount();
                break;
            case 100203:
            case 200004:
                try {
                    checkMessageCount();

                    SharedPreferencesUtil.putHeadUrl(this, mQihuaJni.CreateFileUrl(QIhuaAPP.getUserInfor(this).user_icon));
                } catch (Exception e) {

                } finally {
                    dismissDialog();
                }

                break;
            case 100302:
            case 100304:
            case 100306:
                if (Utility.isRunningForeground(InformationActivity.this)) {
                    new GroupNoticeDialog(this).resetView(nType, arg1, arg2, arg3);
                }
                break;
            case 200002:
                dismissDialog("690");
                switch (errCode) {
                    case 3:
                        Utility.showToast(getApplicationContext(), "用户不存在", 1);
                        logout();
                        break;
                    case 4:
                        Utility.showToast(getApplicationContext(), "密码错误", 1);
                        logout();
                        break;
                    case 6:
                        Utility.showToast(getApplicationContext(), "系统错误", 1);
                        logout();
                        break;
                    case 5:
                        Utility.showToast(getApplicationContext(), "无法注册到SIP服务器", 1);
                        logout();
                        break;
                    case 7:
                        Utility.showToast(getApplicationContext(), "企业不存在", 1);
                        logout();
                        break;
                    case 14:
                        SharedPreferencesUtil.removeCompanyId(this);
                        Utility.showToast(getApplicationContext(), "服务到期,请联系管理员", 1);
                        logout();
                        break;
                    case 0:
                        LoginUtil.getInstance().resetFinishList();
                        configLoadingMsg();
                        break;
                    default:
                        break;
                }
                break;
            case 200003:
                dismissDialog();
                UserInfor currinfor = QIhuaAPP.getUserInfor(this);
                if (currinfor != null && currinfor.user_icon != null) {
                    String url = "http://" + mQihuaJni.GetFileServer(currinfor.user_icon) + currinfor.user_icon;
                    SharedPreferencesUtil.putHeadUrl(this, url);
                }
                break;
            case 200013:
                if (errCode == 0 && arg1 != null && arg1.contains("errorlog.txt")) {
                    FileHelper.deleteFile(Constent.LogPath + "errorlog.txt");
                }
                break;
            default:
                break;
        }
        super.HanderRecvMsg(nType, errCode, param1, arg1, arg2, arg3);
    }

    private int timerCount = 0;
    private int MAX_TIME = 30;  //加载超时的计时次数上限，每次100毫秒

    private void setLoadingFinish(int nType) {
        if (!LoginUtil.getInstance().hasLoadingMsg()) {
            if (nType == 200004) {
                loginFlag = false;
            }
        } else {
            if (LoginUtil.getInstance().isAllFinish(nType)) {
                loginFlag = false;
            }
        }
    }

    private void configLoadingMsg() {
        loginFlag = true;
        if (radioGroup.getCheckedRadioButtonId() == R.id.tabRe01) {
            title_page.setText("收取中...");
            loading_mark_iv.setVisibility(View.VISIBLE);
        }

        setLoadingTimer();
    }

    private void setLoadingTimer() {
        final int maxTime = LoginUtil.getInstance().hasLoadingMsg() ? MAX_TIME : MAX_TIME * 10;

        timerCount = 0;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerCount++;
                if (!loginFlag || timerCount == maxTime) {
                    timer.cancel();
                    loginFlag = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoginUtil.getInstance().setHasLoadingMsg();
                            loading_mark_iv.setVisibility(View.GONE);
                            if (radioGroup.getCheckedRadioButtonId() == R.id.tabRe01) {
                                title_page.setText("消息");
                            }
                        }
                    });
                }
            }
        }, 100, 100);
    }

    private void logout() {
        showLoadingDialog("正在退出...",831);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QIhuaAPP.getInstance().restoreDefaultSettings();
                SharedPreferencesUtil.putLoginState(InformationActivity.this, false);

                Intent intent = new Intent(InformationActivity.this, MyService.class);
                stopService(intent);
                intent = new Intent(InformationActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
            }
        });
    }


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, final Intent intent) {
            if ("com.ixvivik.qihua.action.ACTION_SHOW_MESSAGE_NUM".equals(intent.getAction())) {
                checkMessageCount();
            } else if ("com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM".equals(intent.getAction())) {
                checkMessageCount();
            } else if ("com.ixvivik.qihua.contacts.TopContacts".equals(intent.getAction())) {
                FragmentPhoneBook.workGroupFragment.UpateList();
            }
        }
    };

    private void checkMessageCount() {
        countMessageCount();
    }

    //更新消息页面信息数量
    private synchronized void countMessageCount() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String userAccount = QIhuaAPP.getUserAccount(InformationActivity.this);
                newTotal = DBServiceOfChatMessage.getInstance().GetNewMessageCount(userAccount);
                //审批消息
                int approvalMsg = mQihuaJni.GetApproveAuth() == 0 ? 0 : new DBServiceNews(mQihuaJni).getAllNewsNotApproveCount();

                int approvalMsgCount = dbSevice.getApprovalMsgNotReadCount();
                int approvalBoardRoomCount = DBServiceOfBoardRoom.getInstance().getApprovalBoardRoomCount();
                int noProcess=ApplyDbManager.getInstance().getFLow2CApproveUnhandleCount(0,InformationActivity.this.mQihuaJni.GetUserID());
                int approvalCount = approvalMsgCount + approvalBoardRoomCount + noProcess+ approvalMsg;
                final int boardRoomCount = approvalBoardRoomCount;
                final int finalApprovalCount = approvalCount;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                            //消息页
                        ShortcutBadger.applyCount(InformationActivity.this, newTotal);
                        redPoint_messageCount.setBadgeNumber(newTotal);

                        if (newTotal+finalApprovalCount+boardRoomCount>0){
                            redPonit_apply.setVisibility(View.VISIBLE);
                        }else {
                            redPonit_apply.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onArticleSelected(boolean isWorkingGroup) {
        if (isWorkingGroup) {
            Rl_refresh.setVisibility(View.VISIBLE);
            Rl_top.setVisibility(View.VISIBLE);
        } else {
            Rl_refresh.setVisibility(View.GONE);
            Rl_top.setVisibility(View.GONE);
        }

    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }


    public int getCurrentTabIndex() {
        int currentTabIndex = 0;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.tabRe02:
                currentTabIndex = 1;
                break;
            case R.id.tabRe03:
                currentTabIndex = 2;
                break;
            case R.id.tabRe04:
                currentTabIndex = 3;
                break;
        }

        return currentTabIndex;
    }

    public int getContactCheckedIndex() {
        if (FragmentPhoneBook != null) {
            return FragmentPhoneBook.getCheckedIndex();
        }

        return 0;
    }

    public boolean isContactRecordChecked() {
        return FragmentPhoneBook != null && FragmentPhoneBook.isContactRecordChecked() && (getCurrentTabIndex() == 1 || getCurrentTabIndex() == 3);
    }

    public boolean isGroupChecked() {
        return FragmentPhoneBook != null && FragmentPhoneBook.isGroupChecked() && getCurrentTabIndex() == 1;
    }

    public void refreshMessageFragment() {
        if (FragmentChatMessage != null && FragmentChatMessage.isAdded()) {
            FragmentChatMessage.DataRefrush();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            PermissionManagerUtil.getInstance().Show(this, permissions, 10, grantResults, "请开启电话权限", new PermissionManagerUtil.PermissionCallBack() {
                @Override
                public void failed(String[] permissions, int requestCode) {
                }

                @Override
                public void success(String[] permissions, int requestCode) {
                }
            });
        } else if (requestCode == 11) {
            PermissionManagerUtil.getInstance().Show(this, permissions, 11, grantResults, "请开启录音权限", new PermissionManagerUtil.PermissionCallBack() {
                @Override
                public void failed(String[] permissions, int requestCode) {
                }

                @Override
                public void success(String[] permissions, int requestCode) {
                }
            });
        }


        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) return;
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
