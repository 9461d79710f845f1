/*
 * Builds the settings tab: it loads the current user's record and the stored preferences into the
 * profile header, the switches and the version row, and sends each row tap to another screen or to
 * a call on the native client object. Work that goes through the native layer (version check,
 * history sync, log upload, avatar refresh) starts here and ends in HanderRecvMsg, which matches
 * each reply by its type code. The sync label text and the fileCount field are the state shared
 * between a start and its reply. Switch changes write straight back to the native settings or to
 * Save, and the contacts switch also goes through a permission request and a confirm dialog.
 */
package com.ixvivik.qihua.fragmentTab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.login.AmendPasswordActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.AboutActivity;
import com.ixvivik.qihua.setting.AssistActivity;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.setting.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.permission.PermissionManagerUtil;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.UIAlertView;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Listens both for row clicks and for switch changes, so one onClick and one onCheckedChanged each
 * branch on the view id.
 */
public class SetActivityFragment extends BaseFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private RelativeLayout mRl;
    private ImageView user_headicon;
    private TextView user_name;
    private TextView user_dept;
    private SwitchButton set_layout_diaboloBtn;
    private SwitchButton set_layout_shockBtn;
    private SwitchButton set_layout_onReadBtn;
    private TextView tv_version;
    private TextView personalinfo_profession;
    private ImageView update_red;
    /**
     * Starts as an empty object but is replaced in onCreateView by a database lookup that may
     * return null; initData, toPhotoActivity and the reply handler all check for null before
     * reading it.
     */
    private UserInfor mUserInfor = new UserInfor();
    private RelativeLayout set_layout_huawei;
    private TextView tv_huawei;
    private TextView tbz;
    private SwitchButton  set_person_address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user is loaded before initView and initData run, and initView must run before
        // initData, because initData writes into the views that initView looks up.
        View view=inflater.inflate(R.layout.set_layout,container,false);
        mUserInfor = mdbSevice.getUserInfor(SharedPreferencesUtil.getUserInforAccount(getActivity()));
        initView(view);
        initData();
        return view;
    }

    private void initView(View view){
        mRl = (RelativeLayout) view.findViewById(R.id.rl);
        mRl.setOnClickListener(this);
        user_headicon = (ImageView) view.findViewById(R.id.personalinfo_layout_icon);
        user_headicon.setOnClickListener(this);

        user_name = (TextView) view.findViewById(R.id.personalinfo_layout_name);
        user_dept = (TextView) view.findViewById(R.id.personalinfo_layout_dept);
        personalinfo_profession = (TextView) view.findViewById(R.id.personalinfo_profession);
        set_layout_diaboloBtn = (SwitchButton) view.findViewById(R.id.set_layout_diaboloBtn);
        set_layout_diaboloBtn.setOnCheckedChangeListener(this);
        set_layout_shockBtn = (SwitchButton) view.findViewById(R.id.set_layout_shockBtn);
        set_layout_shockBtn.setOnCheckedChangeListener(this);
        set_layout_onReadBtn = (SwitchButton) view.findViewById(R.id.set_layout_onReadBtn);
        set_layout_onReadBtn.setOnCheckedChangeListener(this);

        set_person_address = (SwitchButton) view.findViewById(R.id.set_person_address);
        set_person_address.setOnCheckedChangeListener(this);

        tv_version = (TextView) view.findViewById(R.id.tv_version);
        update_red = (ImageView) view.findViewById(R.id.update_red);
        set_layout_huawei = (RelativeLayout) view.findViewById(R.id.set_layout_huawei);
        set_layout_huawei.setOnClickListener(this);
        tv_huawei = (TextView) view.findViewById(R.id.tv_huawei);
        // Only the build with this package name gets the longer background-message notice text;
        // other builds keep the layout text.
        if (getActivity().getPackageName().equals("com.ixvivik.qihua.hbgd")){
            tv_huawei.setText("由于手机系统的限制,导致新广通在后台时不能及时接收到新消息，需要进行相应设置");
        }
        tbz = (TextView) view.findViewById(R.id.tbz);

        view.findViewById(R.id.set_layout_hxbh).setOnClickListener(this);
        view.findViewById(R.id.set_layout_Synchronous).setOnClickListener(this);
        view.findViewById(R.id.set_layout_wdsb).setOnClickListener(this);
        view.findViewById(R.id.set_layout_assistRel).setOnClickListener(this);
        view.findViewById(R.id.set_layout_renewRel).setOnClickListener(this);
        view.findViewById(R.id.set_layout_aboutRel).setOnClickListener(this);
        view.findViewById(R.id.set_change_company).setOnClickListener(this);
        view.findViewById(R.id.set_layout_exitBtn).setOnClickListener(this);
        view.findViewById(R.id.set_layout_uploaderrFile).setOnClickListener(this);
        view.findViewById(R.id.set_layout_pwd).setOnClickListener(this);

        // With exactly one company there is nothing to switch to, so the switch-company row is
        // hidden.
        if (mQihuaJni.GetMyCompanySize() == 1){
            view.findViewById(R.id.set_change_company).setVisibility(View.GONE);
        }

        // The background-settings row and its note are shown only when the manufacturer string
        // contains "huawei", in any letter case.
        if(Build.MANUFACTURER.toLowerCase().contains("huawei")){
            set_layout_huawei.setVisibility(View.VISIBLE);
            tv_huawei.setVisibility(View.VISIBLE);
        }else{
            set_layout_huawei.setVisibility(View.GONE);
            tv_huawei.setVisibility(View.GONE);
        }

    }

    /**
     * Removes every double quote so a stored value such as "\"3062\"" parses as 3062; a null
     * argument throws NullPointerException.
     */
    public String stringReplace(String _str){
        return _str.replace("\"","");
    }

    private void initData() {
        // Falls back to a lookup by the native user id when the lookup by stored account in
        // onCreateView found nothing.
        if (mUserInfor == null) {
            mUserInfor = mdbSevice.getUserInfor(mQihuaJni.GetUserID());

        }
        try {
            // With no stored server version the update dot is hidden entirely; a value that does
            // not parse as an integer throws NumberFormatException, which is swallowed and leaves
            // the dot as the layout set it.
            if (TextUtils.isEmpty(SharedPreferencesUtil.getAPPServerVersion(getActivity()))){
                update_red.setVisibility(View.GONE);
            }else {
                //判断已本地安装的软件版本   和服务器返回的版本。

                if(Integer.parseInt(stringReplace("3061")) > Integer.parseInt(stringReplace(SharedPreferencesUtil.getAPPServerVersion(getContext())))){
                    // Worked example: if the stored server version is "3062", then 3061 > 3062 is
                    // false and the dot is shown; if it is "3000" or "0", the fixed number is
                    // larger and the dot is hidden but keeps its space.
                    update_red.setVisibility(View.INVISIBLE);
                }else {
                    update_red.setVisibility(View.VISIBLE);
                }
            }

        }catch (NumberFormatException e){
        }

        //获取apk版本号
        try {
            // Shows the installed versionName; the lookup is for this app's own package, so the
            // NameNotFoundException branch only logs.
            PackageInfo packageInfo=  getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (null != packageInfo) {
                tv_version.setText(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //初始化铃声按钮
        if (mQihuaJni.GetRingType() == 0) {
            // A ring type of 0 maps to the switch being on; onCheckedChanged writes 0 for on and 1
            // for off, so both sides use the same mapping.
            set_layout_diaboloBtn.setChecked(true);
        } else {
            set_layout_diaboloBtn.setChecked(false);
        }
        //初始化振动
        if (mQihuaJni.GetMsgShowType() == 0) {
            set_layout_shockBtn.setChecked(true);
        } else {
            set_layout_shockBtn.setChecked(false);
        }
        //消息未读优先
        if (Save.GetNoReadContactState(getActivity())) {
            set_layout_onReadBtn.setChecked(true);
        }else {
            set_layout_onReadBtn.setChecked(false);
        }
        // The contacts state is stored per user name, so each account that signs in on the device
        // keeps its own setting.
        if(Save.getPersonAddressState(getActivity(), SharedPreferencesUtil.getUserName(getActivity()))){
            set_person_address.setChecked(true);
        }else{
            set_person_address.setChecked(false);
        }
        if (mUserInfor == null) {
            user_headicon.setImageResource(R.drawable.qihua_app_icon);
        } else {
            // The avatar address is the server prefix chosen for the icon path followed by the
            // path itself, drawn as a circle with a default image shown while it loads.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(mUserInfor.user_icon) + mUserInfor.user_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).placeholder(R.drawable.moren_icon).into(user_headicon);
            user_dept.setText(mdbSevice.getUserDeptStrAll(mUserInfor.UserID));
            personalinfo_profession.setText(mUserInfor.Position);
            user_name.setText(mUserInfor.Name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl:
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                break;
            case R.id.set_layout_renewRel://检查版本更新
                // The check only runs with a connection; the loading dialog stays up until the
                // 100006 reply dismisses it.
                if (ConUtil.isConn(getActivity())) {
                    showLoadingDialog("检测中...");
                    mQihuaJni.CheckVersion();
                } else {
                    showToast("网络连接失败");
                }
                break;
            case R.id.set_change_company:
                startActivity(new Intent(getActivity(),SwitchEnterprise.class));
                break;
            case R.id.set_layout_hxbh:
                startActivity(new Intent(getActivity(), WakeProtectActivity.class));
                break;
            case R.id.set_layout_assistRel:
                startActivity(new Intent(getActivity(), AssistActivity.class));
                break;
            case R.id.set_layout_aboutRel:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.set_layout_exitBtn:
                exitApp();
                break;
            case R.id.set_layout_wdsb:
                startActivity(new Intent(getActivity(), MyEquipmentActivity.class));
                break;
            case R.id.set_layout_Synchronous:
                // The sync label doubles as the in-progress flag: SynchronousHistoryData sets it
                // to the syncing text and the 200044 reply clears it, so a second tap in between
                // only shows a toast.
                if (tbz.getText().toString().contains("同步中")) {
                    showToast("正在同步请稍候");
                }else {
                    SynchronousHistoryData();
                }
                break;
            case R.id.set_layout_pwd://修改密码
                startActivity(new Intent(getActivity(), AmendPasswordActivity.class));
                break;
            case R.id.personalinfo_layout_icon:
                toPhotoActivity();
                break;
            case R.id.set_layout_huawei:
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                // The row is only visible on matching devices, but the manufacturer is tested
                // again before opening the guide page.
                if (manufacturer.contains("huawei")) {
                    goToHuaWeiWeb();
                }
                break;
            case R.id.set_layout_uploaderrFile:
                final File errorlog = new File(Constent.LogPath+ "errorlog.txt");
                // Checked on the UI thread so the user gets immediate feedback when there is
                // nothing to upload.
                if (!errorlog.exists()) {
                    showToast("没有信息可以上报");
                    return;
                }
                new Thread(){
                    @Override
                    public void run() {
                        // The counter is reset and then raised once for each file handed to the
                        // native sender; each 200013 reply lowers it again. Example: one file
                        // gives 0 → 1, and its successful reply brings it back to 0, which shows
                        // the success toast.
                        fileCount = 0;
                        if (errorlog.exists()){
                            fileCount ++;
                            QIhuaAPP.getInstance().getQIhuaJni().SendLogFile(errorlog.getAbsolutePath(),0);
                        }
                    }
                }.start();

                break;

        }
    }

    private void toPhotoActivity() {
        // Nothing opens without a user or a small icon path; the large icon is preferred when
        // present, otherwise the small one is shown.
        if (mUserInfor == null || mUserInfor.user_icon == null) return;
        Intent intent = new Intent(getActivity(), browPhotoAcitivity.class);
        intent.putExtra("defaultIcon",R.drawable.moren_icon);

        if(!TextUtils.isEmpty(mUserInfor.user_bigicon)){
            intent.putExtra("Url", mUserInfor.user_bigicon);
        }else{
            intent.putExtra("Url", mUserInfor.user_icon);
        }
        intent.putExtra("photo_Tag", 3);

        startActivity(intent);
    }

    private void goToHuaWeiWeb() {
        // getEMUI is read again for each test, and contains matches on a prefix, so a value
        // holding "EmotionUI_8" opens the mate8 page and one holding "EmotionUI_4" opens the mate7
        // page; versions that match no branch open nothing.
        if (getEMUI().contains("EmotionUI_3")) {
            startActivity(new Intent(getActivity(), WebViewActivity.class)
                    .putExtra("key_webView_loadUrl","/PZDF_MS_MOBILE/huawei/p8.html").putExtra("key_webviewpagetitle","").putExtra("titleType", ""));
        } else if (getEMUI().contains("EmotionUI_4")) {
            startActivity(new Intent(getActivity(), WebViewActivity.class)
                    .putExtra("key_webView_loadUrl","/PZDF_MS_MOBILE/huawei/mate7.html").putExtra("key_webviewpagetitle","").putExtra("titleType", ""));
        } else if (getEMUI().contains("EmotionUI_5") || getEMUI().contains("EmotionUI_8") || getEMUI().contains("EmotionUI_9.0.1")) {
            startActivity(new Intent(getActivity(), WebViewActivity.class)
                    .putExtra("key_webView_loadUrl","/PZDF_MS_MOBILE/huawei/mate8.html").putExtra("key_webviewpagetitle","").putExtra("titleType", ""));
        }
    }

    /// 获取华为手机系统版本
    public static String getEMUI() {
        String emui = null;
        try {
            // SystemProperties is not public API, so it is reached through reflection; any failure
            // is printed and the method returns null.
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            // get is a static method, so the receiver passed to invoke is ignored.
            emui = (String) method.invoke(clazz, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emui;
    }

    private void SynchronousHistoryData() {

        new UIAlertView().show("","历史数据较多，需要较长时间，确定要全部同步吗","取消", "确定",new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isConfirm) {
                // Only on confirm: the label and the loading dialog are set first so a repeat tap
                // is blocked, then the native history fetch runs on the thread pool; the 200044
                // reply ends both.
                if (isConfirm){
                    showLoadingDialog("同步中...");
                    tbz.setText("同步中...");
                    ThreadManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            mQihuaJni.GetHistoryMessage();
                        }
                    });
                }
            }
        },getActivity());

    }

    /**
     * Shared between the upload thread started in onClick and the 200013 replies in HanderRecvMsg;
     * it is not synchronized.
     */
    int fileCount = 0;
    private void exitApp() {
        new UIAlertView().show("提示", "确定要退出吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isConfirm) {
                if (isConfirm){
                    // The online-status report is queued on the thread pool and logout starts
                    // right after without waiting, so the two run at the same time.
                    ThreadManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The time is formatted with the pattern yyyy-MM-dd HH:mm:ss and sent
                            // with the operation id stored for the current user name.
                            String optime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"); // 当前时间
                            mQihuaJni.SendOnlineStatis(1,optime, Save.getOPID(getActivity(),SharedPreferencesUtil.getUserName(getContext())),0);
                        }
                    });
                    logout();
                }
            }
        }, getActivity());
    }

    private void logout() {
        showLoadingDialog("正在退出...");
        new Thread() {
            @Override
            public void run() {
                // The login flag is cleared, the background service stopped and the defaults
                // restored off the UI thread; only the dialog and navigation steps go back to the
                // UI thread.
                SharedPreferencesUtil.putLoginState(getActivity(), false);
                Log.i("time","=exit 执行stopService=");
                Intent intent=new Intent(getActivity(),MyService.class);
                getActivity().stopService(intent);
                //恢复设置
                QIhuaAPP.getInstance().restoreDefaultSettings();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("time","=exit 执行dismissDialog=");
                        dismissDialog();
                        Log.i("time","=exit 执行跳转MainActivity=");
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // The intent starts MainActivity with an exit marker of "-1"; only after
                        // it is started does the screen manager pop every other activity except
                        // MainActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("exitType", "-1");
                        startActivity(intent);
                        Log.i("time","=exit 执行popAllActivityExceptOne=");
                        ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
                    }
                });
            }
        }.start();
    }

    @Override
    public void HanderRecvMsg(int type, int result, int code, String strParam,String strParam1,String strParam2) {
        // The base class handles the message first; each case below finishes work that an action
        // in this fragment started.
        super.HanderRecvMsg(type, result, code, strParam,strParam1,strParam2);

        switch (type) {

            case 100006: //检查版本
                dismissDialog();
                if(result == 0){
                    // The version reply carries a "mustupdate" argument in strParam2. For "0" or
                    // "1" the stored server version becomes "0"; for any other value the app
                    // counts as current, strParam is stored as the server version and the dot is
                    // hidden.
                    String mustupdate = mQihuaJni.DecodeArgument(strParam2,"mustupdate");
                            if("0".equals(mustupdate) || "1".equals(mustupdate)) {
                                if (getContext() != null) {
                                    SharedPreferencesUtil.putAPPServerVersion(getContext(), "0");
                                }
                            } else {
                                showToast("当前是最新版本");
                                if (getContext() != null) {
                                    SharedPreferencesUtil.putAPPServerVersion(getContext(), strParam);
                                    update_red.setVisibility(View.INVISIBLE);
                                }
                            }

                }else{
                    showToast("检测失败");
                }
                break;
            case 200003: //获取个人信息返回
                // initData runs again only when the record is found, which reloads every switch
                // and the version dot along with the profile header.
                mUserInfor = mdbSevice.getUserInfor(QIhuaAPP.getUserID());
                if(mUserInfor != null){
                    initData();
                }
                break;
            case 200013: //上报日志
                // Each reply lowers the counter whether or not it succeeded; files are deleted
                // only on success, and only those whose names appear in strParam.
                fileCount --;
                if (result == 0 && strParam != null){
                    if (strParam.contains("errorlog.txt")){
                        FileHelper.deleteFile(Constent.LogPath + "errorlog.txt");
                    }
                    if (strParam.contains("requestlog.txt")){
                        FileHelper.deleteFile(Constent.LogPath + "requestlog.txt");
                    }
                }
                // The toast shows when the count reaches zero and the reply succeeded.
                if (fileCount <= 0 && result == 0){
                    showToast("上传成功");
                }
                break;
            case 100210: //刷新当前用户头像
                if (result == 0){
                    // On a failed reply nothing changes; on success the record is reloaded and the
                    // avatar is redrawn, or the app icon is used when the record is gone.
                    mUserInfor = mdbSevice.getUserInfor(QIhuaAPP.getUserID());
                    if (mUserInfor == null){
                        user_headicon.setImageResource(R.drawable.qihua_app_icon);
                        break;
                    }
                    Glide.with(getContext()).load(CoreApp.getSeverUrl(mUserInfor.user_icon) + mUserInfor.user_icon)
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(getContext())).into(user_headicon);
                }
                break;
            case 200044: //同步数据
                dismissDialog();
                tbz.setText("");
                // Clearing the label reopens sync taps. On success the host activity is cast to
                // InformationActivity to refresh its message list, so this case relies on the
                // fragment being hosted there.
                if (result == 0) {
                    showToast("同步完成");
                    ((InformationActivity) getActivity()).refreshMessageFragment();
                }else {
                    showToast("同步失败");
                }
                break;
        }
    }

    /**
     * The request code that onRequestPermissionsResult matches for the contacts permission
     * request.
     */
    private static final int REQUEST_OBTION_CONTACTS = 12;

    private void runPermission() {
        // If the permission is already granted, the confirm dialog shows at once; otherwise the
        // system request is made and the outcome arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},REQUEST_OBTION_CONTACTS);
        }else{
            obtionContacts();
        }
    }

    private void obtionContacts() {

        new UIAlertView().show("","开启通讯录将显示个人通讯录信息","取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean isConfirm) {
                if (isConfirm){
                    // Confirming saves the state, turns the switch on and asks the contacts list
                    // to refresh; cancelling saves off and turns the switch off.
                    Save.putPersonAddressState(getActivity(),true,SharedPreferencesUtil.getUserName(getActivity()));
                    set_person_address.setChecked(true);
                    Intent intent = new Intent();
                    intent.setAction("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }else {
                    Save.putPersonAddressState(getActivity(),false,SharedPreferencesUtil.getUserName(getActivity()));
                    set_person_address.setChecked(false);
                }
            }
        },getActivity());
    }

    /**
     * The callbacks here key the stored state by the user name, matching initData.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the contacts request is handled. On a grant the state is saved as on without the
        // confirm dialog; on a refusal a toast asks for the permission and the switch goes back
        // off.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_OBTION_CONTACTS){
            PermissionManagerUtil.getInstance()
                    .Show(getActivity(), permissions, REQUEST_OBTION_CONTACTS, grantResults, "请开启通讯录读取权限", new PermissionManagerUtil.PermissionCallBack() {
                @Override
                public void success(String[] permission, int requestCode) {
                    set_person_address.setChecked(true);
                    Save.putPersonAddressState(getContext(),true,SharedPreferencesUtil.getUserName(getContext()));
                    sendBroadcastRefreshContact();
                }

                @Override
                public void failed(String[] permission, int requestCode) {
                    showToast("请开启通讯录读取权限");
                    set_person_address.setChecked(false);
                    Save.putPersonAddressState(getContext(),false,SharedPreferencesUtil.getUserName(getContext()));
                }
            });
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process get the
     * refresh action.
     */
    private void sendBroadcastRefreshContact() {
        Intent intent = new Intent();
        intent.setAction("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        switch (view.getId()) {
            //铃声开关
            case R.id.set_layout_diaboloBtn:
                if (isChecked) {
                    // 0 means on and 1 means off, the same mapping initData reads back.
                    mQihuaJni.SetRingType(0);
                } else {
                    mQihuaJni.SetRingType(1);
                }
                break;
            //消息显示方式  振动开关
            case R.id.set_layout_shockBtn:
                if (isChecked) {
                    mQihuaJni.SetMsgShowType(0);
                } else {
                    mQihuaJni.SetMsgShowType(1);
                }
                break;
            //消息未读优先
            case R.id.set_layout_onReadBtn:
                if (isChecked) {
                    Save.PutNoReadContactState(getActivity(),true);
                } else {
                    Save.PutNoReadContactState(getActivity(),false);
                }
                break;

            case R.id.set_person_address:

                // Turning the switch on does not save anything here; the permission or dialog path
                // saves the choice later. Turning it off saves it at once.
                if (isChecked){
                    runPermission();
                }else {
                    Save.putPersonAddressState(getActivity(),false,SharedPreferencesUtil.getUserName(getActivity()));
                    view.setChecked(false);
                }
                //联系人发送广播
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the fragment's references to the views listed here before the base class finishes
        // teardown.
        mRl = null;
        user_headicon = null;
        user_name = null;
        user_dept = null;
        set_layout_diaboloBtn = null;
        set_layout_shockBtn = null;
        tv_version = null;
        personalinfo_profession = null;
        update_red = null;
        super.onDestroy();
    }
}
