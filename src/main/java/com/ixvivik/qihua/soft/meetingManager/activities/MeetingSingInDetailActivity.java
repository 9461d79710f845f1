/*
 * Shows one meeting's sign-in details and enables signing in only when a location fix lies inside
 * a circle around the meeting's sign-in coordinates and a Wi-Fi scan finds the meeting's network.
 * onCreate starts the location and Wi-Fi listeners, then loads the Notice from the intent and the
 * database, then fills the fixed fields and the state fields. Each listener sets its own flag
 * (isLocationOk or isWiFiOk) and posts setSingInBtnClickable to the main-thread handler. That call
 * recomputes both the button and the range indicator from the two flags and mSingInState. Tapping
 * the button hands the notice ID to mQihuaJni. The sign-in messages later arriving in
 * HanderRecvMsg trigger refreshData, which rereads the notice off the UI thread and redraws the
 * state views. The map manager receives the activity's resume, pause and destroy calls.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.db.DBServiceOfMeetingNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.location.manager.MapManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.WiFiUtils;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class MeetingSingInDetailActivity extends BaseActivity implements View.OnClickListener,WiFiUtils.wifiRequestListenner, BDLocationListener {

    private TextView title_bar_title;
    private RelativeLayout title_bar_back;

    private TextView metting_name;
    private TextView start_time;
    private TextView stop_time;
    private TextView meeting_address;
    private TextView meeting_start_singinTime;
    private TextView meeting_stop_singinTime;
    private TextView meeting_singinWiFi;
    private TextView meeting_singinAddress;


    private TextView singIn_state;
    private TextView singIn_state_icon;

    private TextView wifi_name;

    private TextView range_state_text;

    private Button singIn_btn;
    private Button location_refresh;
    private ImageView range_state_icon;

    private WiFiUtils wiFiUtils;

    /**
     * Set only by onWifiResult and onReceiveLocation; both flags must be true, together with state
     * 0, before the sign-in button is enabled.
     */
    private boolean isWiFiOk = false;
    private boolean isLocationOk = false;


    private MapManager mapManager;

    private double mJ;
    private double mW;

    private Notice mNotice;
    /**
     * Copied from mNotice.meetingSingIn.singInStatus by configStateView; the views treat 0 as not
     * yet signed, 1 as normal, 2 as late and 3 as absent.
     */
    private int mSingInState;
    /**
     * Makes onReceiveLocation handle only the first fix after startup or after a refresh tap;
     * location_refresh sets it back to false.
     */
    private boolean isLocation = false;

    /**
     * Built on the main thread during construction, so runnables posted here from listener
     * callbacks update views on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_sing_in_detail);
        checkNotice(false);
        initView();
        // The listeners are registered and the Wi-Fi scan is started before initData reads the
        // notice.
        initLAndW();
        initData();
        if (mNotice == null) {
            // Nothing to sign in to; the location and Wi-Fi results would read mNotice.
            finish();
            return;
        }
        configStaictView();
        configStateView();
        getPersimmions();
    }


    /**
     * Takes the Notice from the "meetingSingIn" extra. When its ID is nonzero, the notice is
     * replaced by the stored row with that ID, so the sign-in status comes from the database. A
     * null lookup leaves mNotice null, and onCreate then finishes the activity.
     */
    private void initData(){
        if(getIntent().getSerializableExtra("meetingSingIn")!=null){
            mNotice = (Notice) getIntent().getSerializableExtra("meetingSingIn");
            if(mNotice!=null && mNotice.ID!=0){
                mNotice = DBServiceOfMeetingNotice.getInstance().getNoticeMeetingSigInsById(mNotice.ID);
            }
        }
    }

    private void refreshData(){
        // The database read runs on the ThreadManager pool. Only the view update is sent back to
        // the UI thread.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mNotice = DBServiceOfMeetingNotice.getInstance().getNoticeMeetingSigInsById(mNotice.ID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        configStateView();
                    }
                });
            }
        });
    }

    private void initView(){
        title_bar_back = findViewById(R.id.title_bar_back);
        title_bar_back.setOnClickListener(this);
        title_bar_title = findViewById(R.id.title_bar_title);
        title_bar_title.setText("会议签到");
        metting_name = findViewById(R.id.metting_name);
        start_time = findViewById(R.id.start_time);
        stop_time = findViewById(R.id.stop_time);
        meeting_address = findViewById(R.id.meeting_address);
        meeting_start_singinTime = findViewById(R.id.meeting_start_singinTime);
        meeting_stop_singinTime = findViewById(R.id.meeting_stop_singinTime);
        meeting_singinWiFi = findViewById(R.id.meeting_singinWiFi);
        meeting_singinAddress = findViewById(R.id.meeting_singinAddress);
        singIn_state = findViewById(R.id.singIn_state);
        singIn_state_icon = findViewById(R.id.singIn_state_icon);
        wifi_name = findViewById(R.id.wifi_name);
        range_state_text = findViewById(R.id.range_state_text);
        singIn_btn = findViewById(R.id.singIn_btn);
        singIn_btn.setOnClickListener(this);
        location_refresh = findViewById(R.id.location_refresh);
        location_refresh.setOnClickListener(this);
        range_state_icon = findViewById(R.id.range_state_icon);
    }

    /**
     * Fills the fields that do not change after a sign-in, so it runs once, while refreshData only
     * redraws the state views.
     */
    private void configStaictView(){
        if(mNotice == null){
            return;
        }
        metting_name.setText(mNotice.Subject);
        start_time.setText(DateUtils.DateTimeFormatEndMM(mNotice.startTime));
        stop_time.setText(DateUtils.DateTimeFormatEndMM(mNotice.stopTime));
        meeting_address.setText(mNotice.place);
        meeting_start_singinTime.setText(DateUtils.DateTimeFormatEndMM(mNotice.singInStartTime));
        meeting_stop_singinTime.setText(DateUtils.DateTimeFormatEndMM(mNotice.singInEndTime));
        meeting_singinWiFi.setText(mNotice.wifiName);
        meeting_singinAddress.setText(mNotice.singInPlace);
        String wifiName =  mNotice.wifiName;
        // The threshold is inclusive, so a 20-character name shows its first 15 characters plus
        // "...". A name of exactly 15 characters also gets "...".
        if(wifiName.length()>=15){
            wifiName = wifiName.substring(0,15)+"...";
        }

        wifi_name.setText("Wi-Fi : "+wifiName);
    }

    /**
     * Picks the status line from mSingInState; a status outside 0–3 leaves the text empty. It then
     * redraws the range indicator and the button so they match the new state.
     */
    private void configStateView(){
        if(mNotice == null){
            return;
        }

        mSingInState = mNotice.meetingSingIn.singInStatus;
        String stateText = "";
        if(mSingInState == 0){
            stateText = "会议将于"+DateUtils.DateTimeFormatEndMM(mNotice.startTime)+"开始,请签到";
        }
        else if(mSingInState == 1){
            stateText = "签到时间:"+DateUtils.DateTimeFormatEndMM(mNotice.meetingSingIn.signTime);
            singIn_state_icon.setText("正常");
        }
        else if(mSingInState == 2){
            stateText = "签到时间:"+DateUtils.DateTimeFormatEndMM(mNotice.meetingSingIn.signTime);
            singIn_state_icon.setText("迟到");
        }
        else if(mSingInState == 3){
            stateText = "已过签到时间";
            singIn_state_icon.setText("缺席");
        }
        singIn_state.setText(stateText);

        configRangeState();
        configSingInBtnView();
    }

    /**
     * Reports "in range" only when both the location check and the Wi-Fi check have passed.
     */
    private void configRangeState(){
        if(isLocationOk && isWiFiOk){
            range_state_text.setText("已进入签到范围");
            range_state_icon.setBackgroundResource(R.drawable.range);
        }else {
            range_state_text.setText("不在有效范围内");
            range_state_icon.setBackgroundResource(R.drawable.no_range);
        }
    }

    /**
     * Sets only the label: states 0 and 3 read "点击签到" and states 1 and 2 read "已签到".
     * setSingInBtnClickable makes the final enable decision.
     */
    private void configSingInBtnView(){

        String btnText = "";
        if(mSingInState == 0){
            btnText = "点击签到";
            if(isWiFiOk && isLocationOk){
                singIn_btn.setClickable(true);
            }
        }
        else if(mSingInState == 1 || mSingInState == 2){
            btnText = "已签到";
        }
        else if(mSingInState == 3){
            btnText = "点击签到";
        }
        singIn_btn.setText(btnText);
        setSingInBtnClickable();
    }

    /**
     * The colour and background follow the clickable flag set just above. The call also redraws
     * the range indicator, so each listener callback updates both views.
     */
    private void setSingInBtnClickable(){
        if(isWiFiOk && isLocationOk && mSingInState == 0){
            singIn_btn.setClickable(true);
        }else {
            singIn_btn.setClickable(false);
        }
        if(singIn_btn.isClickable()){
            singIn_btn.setTextColor(0xffffffff);
            singIn_btn.setBackgroundResource(R.drawable.shape_circle_blue_btn_bg);
        }else {
            singIn_btn.setTextColor(Color.parseColor("#696969"));
            singIn_btn.setBackgroundResource(R.drawable.shape_circle_gray_btn_bg);
        }
        configRangeState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.singIn_btn:
                // Drops rapid repeat taps before the network check and the native call.
                if(FastClickUtil.isFastClick()){
                    return;
                }
                if (!ConUtil.isConn(this)){
                    Toast.makeText(MeetingSingInDetailActivity.this,"请检查网络连接",Toast.LENGTH_LONG).show();
                    return;
                }

                singIn();
                break;

            case R.id.location_refresh:
                if(FastClickUtil.isFastClick()){
                    return;
                }
                if (!ConUtil.isConn(this)){
                    Toast.makeText(MeetingSingInDetailActivity.this,"请检查网络连接",Toast.LENGTH_LONG).show();
                    return;
                }
                showLoadingDialog("更新中...");
                // Clears the guard so the next fix is processed; onReceiveLocation dismisses the
                // "更新中..." dialog.
                isLocation = false;
                if(mapManager!=null){
                    mapManager.initFirstLoc();
                }

                break;

        }
    }

    private void initLAndW(){
        mapManager = MapManager.getInstance(this);
        mapManager.setMapView(null);
        mapManager.setBdLocationListenner(this);
        wiFiUtils = new WiFiUtils(this);
        wiFiUtils.setWifiRequestListenner(this);
        wiFiUtils.startScan();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if(isLocation)
            return;
        isLocation = true;
        dismissDialog();
        mJ = bdLocation.getLongitude();
        mW = bdLocation.getLatitude();
        // The range check runs only when both sign-in coordinates are non-empty; otherwise
        // isLocationOk keeps its previous value. wPos is read as latitude and jPos as longitude.
        if(!mNotice.jPos.equals("") && !mNotice.wPos.equals("")){
            double lat = Double.parseDouble(mNotice.wPos);
            double lon = Double.parseDouble(mNotice.jPos);
            // Tests whether the current fix (mW, mJ) lies in a circle of radius 1000 centred on
            // the meeting's sign-in point.
            isLocationOk = SpatialRelationUtil.isCircleContainsPoint(new LatLng(lat,lon),1000,new LatLng(mW,mJ));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setSingInBtnClickable();
                }
            });
        }
    }

    @Override
    public void onWifiResult(List<ScanResult> list) {
        // Stops at the first SSID equal to mNotice.wifiName. Each earlier mismatch sets the flag
        // to false. For example, with the list [A, Meet] and wifiName "Meet", A gives false, then
        // Meet gives true and the loop breaks. An empty list leaves isWiFiOk unchanged.
        for(int i=0;i<list.size();i++){
            if(list.get(i).SSID.equals(mNotice.wifiName)){
                isWiFiOk = true;
                break;
            }else {
                isWiFiOk = false;
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setSingInBtnClickable();
            }
        });
    }


    /**
     * The "正在签到..." dialog stays open until HanderRecvMsg receives type 200050, which dismisses
     * it.
     */
    private void singIn(){
        mQihuaJni.StartSign(mNotice.ID);
        showLoadingDialog("正在签到...");
    }

    @Override
    public void HanderRecvMsg(int type, int status, int extra, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(type, status, extra, arg1, arg2, arg3);

        switch (type){
            case 100040:  // 会议签到状态更新

                // Refreshes only when arg1, parsed as an integer, matches this notice's ID;
                // updates for other meetings are ignored.
                if (Integer.valueOf(arg1).equals(mNotice.ID)) {
                    refreshData();
                }
                break;
            case 200050: // 会议签到完成
                dismissDialog();
                // A status of 0 counts as success, and the notice is reread so that the new state
                // and sign-in time are shown.
                if(status == 0){
                    showToast("签到成功");
                    refreshData();
                }else {
                    showToast("签到失败");
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        mapManager.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapManager.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        wiFiUtils.onDestroy();
        mapManager.onDestroy();
        super.onDestroy();
    }

    /**
     * On API 23 and later, adds the two location permissions directly when they are not granted.
     * Storage and phone-state permissions are added through addPermission. Everything collected is
     * requested in one call with request code 123, and nothing is requested when the list stays
     * empty.
     */
    private void getPersimmions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            // 定位精确位置
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            addPermission(permissions, Manifest.permission.READ_PHONE_STATE);

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 123);
            }
        }

    }

    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)){
                return true;
            }else{
                permissionsList.add(permission);
                return false;
            }

        }else{
            return true;
        }
    }
}
