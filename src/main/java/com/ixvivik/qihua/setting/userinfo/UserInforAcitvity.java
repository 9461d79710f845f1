/*
 * Shows one person's contact card and lets the viewer call, text, mail or chat with that person,
 * or save them to the phone's contacts. onCreate resolves the person from the launching intent and
 * the local database. initView binds the views, and initData masks each number or address
 * according to the person's SeeFlag and per-field visibility flags from mQihuaJni; those flags are
 * cached in fields for the later click and contact-export handlers. Every dial path calls testCall
 * just before ACTION_CALL, and a Handler then polls the TelephonyManager call state every 100 ms,
 * warning if the phone is still idle after one second. A background looper thread with a
 * PhoneStateListener, plus an outgoing-call broadcast receiver, stop that polling once a call
 * starts, and onDestroy tears both down.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.AppPermissionUtils;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.utils.WaterMarkUtils;
import com.ixvivik.qihua.utils.contactsUtil.ContactsUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.UIAlertView;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class UserInforAcitvity extends BaseActivity implements View.OnClickListener {
    /**
     * One alert instance is shared by the "service not enabled" prompts for the first network-call
     * icon and the send button.
     */
    UIAlertView alertView = new UIAlertView();
    private TextView txtTitleName;
    private TextView txtPostion;
    private TextView txtPost;
    private TextView txtExtension;
    private TextView txtPhone1;
    private TextView txtPhone2;
    private TextView txtPhone3;
    private TextView txtEmail;
    private ImageView email;
    private ImageView imgHead;
    private TextView txtExtPhone;
    /**
     * The person being displayed, always re-read from dbSevice in onCreate. Every handler below
     * dereferences it without a null check, relying on onCreate finishing the activity when it is
     * null.
     */
    private UserInfor userInfor;
    private Button btnSend;
    private TextView TxtName;
    private ImageView back;
    private RelativeLayout layout01, layout02;
    /**
     * The signed-in user from QIhuaAPP.getUserInfor. It is compared with userInfor to detect
     * viewing one's own card, and its name and mobile feed the watermark.
     */
    private UserInfor mUserInfor;
    private LinearLayout ll_email;

    /**
     * Stays 0 unless the "User" extra path reads DeptId, which yields -1 when that extra is
     * absent. Only values above 0 select the department-specific labels in initData.
     */
    private int deptId;
    private ScrollView scrollView;

    private ImageView imgphoneip0;
    private ImageView imgphoneip1;
    private ImageView imgphoneip2;
    private ImageView imgphoneip3;
    private ImageView imgphonemessage0;
    private ImageView imgphonemessage1;
    private ImageView imgphonemessage2;
    private ImageView imgphonemessage3;
    private ImageView imgphone0;
    private ImageView imgphone1;
    private ImageView imgphone2;
    private ImageView imgphone3;

    private String strUser ;

    /**
     * Per-field visibility flags filled in initData, where 0 means hidden. They are read again by
     * createContacts, editContactById and the email click, so initData must run before any of
     * those.
     */
    int shouji1;
    int shouji2;
    int bangongdianhua;
    int jiatingdianhua;
    int youjian;
    int phoneExt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihua_userinfo);
        // Started before the person is looked up, so the listener thread exists even when onCreate
        // finishes early; onDestroy stops it in both cases.
        listenPhoneState();

        // The sources are checked in order and each later match overwrites userInfor, so the last
        // one present wins: "User" object or "UserInfor" account string, then "contact", then the
        // bundle key "userInfor".
        if (getIntent().getSerializableExtra("User") != null) {
            userInfor = (UserInfor) getIntent().getSerializableExtra("User");
            deptId = getIntent().getIntExtra("DeptId", -1);
            // The passed object is used only for its Account. The card shows what dbSevice
            // returns, which may be null if the account is not stored locally.
            userInfor = dbSevice.getUserInfor(userInfor.Account, false);
        }else if (getIntent().getStringExtra("UserInfor") != null) {
            strUser = getIntent().getStringExtra("UserInfor");
            userInfor = dbSevice.getUserInfor(strUser, false);
        }

        // A "contact" extra overrides whatever the "User"/"UserInfor" branch resolved.
        if (getIntent().getSerializableExtra("contact") != null) {
            CommonContact mContct = (CommonContact) getIntent().getSerializableExtra("contact");
            userInfor = dbSevice.getUserInfor(mContct.Account, false);
        }

        // getExtras is non-null whenever any extra exists, so this block always runs in the normal
        // case. Only a non-null "userInfor" entry changes the result; for example, an intent
        // carrying both "User" and "userInfor" shows the latter's account.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            UserInfor userInfor1 = (UserInfor) bundle.getSerializable("userInfor");
            if (userInfor1 != null) {
                userInfor = (UserInfor) bundle.getSerializable("userInfor");
                userInfor = dbSevice.getUserInfor(userInfor.Account, false);
            }
        }

        // Returning here skips initView, initData and registerReceiver. When onDestroy later calls
        // unregisterReceiver for the never-registered receiver, the platform throws
        // IllegalArgumentException, which the catch in onDestroy absorbs.
        if (userInfor == null){
            Utility.showToast(getApplicationContext(), "此人不存在，不能查看详情", Toast.LENGTH_LONG);
            finish();
            return;
        }

        initView();
        initData();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Registered only after a successful setup; the receiver cancels the pending call-state
        // poll once the system reports a dialed number.
        registerReceiver(receiver, filter);
    }

    /**
     * Handles the title-bar popup built in checkSavePhoneNumber. Position 0 opens a new-contact
     * form, and position 1 lets the user pick an existing contact to update.
     */
    ListPopup.ClickItemListener clickItemListener = new ListPopup.ClickItemListener() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(int position) {
            switch (position) {
                case 0:
                    createContacts();
                    break;
                case 1:
                    // All three permissions must already be granted to open the picker directly.
                    // Otherwise the full PERMISSIONS_STORAGE set is requested, and the answer
                    // arrives in onRequestPermissionsResult under REQUEST_PERMISSION_CODE.
                    if (
                            !appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || !appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.READ_PHONE_STATE)
                                    || !appPermissionUtils.checkPermission(UserInforAcitvity.this, Manifest.permission.READ_CONTACTS)) {
                        appPermissionUtils.requestPermission(UserInforAcitvity.this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                    } else {
                        // The picked contact comes back through onActivityResult, which may then
                        // call editContactById.
                        contactsUtils.chooseContactPerosn();
                    }
                    break;

            }
        }
    };


    private RelativeLayout title_bar_record;

     /**
      * Opens a two-item popup anchored at the title bar. The item order fixes the positions 0 and
      * 1 that clickItemListener switches on.
      */
     private void checkSavePhoneNumber() {
        ListPopup lp = new ListPopup(this);
        List<String> data = new ArrayList<>();
        data.add("创建手机联系人");
        data.add("更新手机联系人");
        lp.show(title_bar_record, data, clickItemListener);
    }

    /**
     * These values match the second argument that initData passes literally to
     * mQihuaJni.PhoneVisible: 0 Mobile, 1 PhoneExt, 2 Phone1, 3 Phone2, 4 Phone3, 5 Email.
     */
    public static final int MobileVisible = 0;
    public static final int phoneExeVisible =1;
    public static final int phone2Visible = 2;
    public static final int workPhoneVisible = 3;
    public static final int familyPhoneVisible =4;
    public static final int emailVisible = 5;
    /**
     * 批量授权，返回码
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Requests two more permissions than the three checked in clickItemListener:
     * READ_EXTERNAL_STORAGE and READ_SMS.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first result is inspected. If it is granted, the picker opens whatever
            // happened to the rest; if it is denied or the array is empty, nothing further
            // happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                contactsUtils.chooseContactPerosn();
            }
        }
    }

    private AppPermissionUtils appPermissionUtils;
    private ContactsUtils contactsUtils;

    /**
     * Opens the system insert-contact screen pre-filled with this person's data. The user confirms
     * and saves it in the contacts app.
     */
    private void createContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.NAME, userInfor.Name);

        // Each number or address is exported only when both its visibility flag and SeeFlag are
        // non-zero, so values masked on screen are never written. Mobile is labelled home, Phone1
        // mobile, Phone2 work and Email mobile.
        if (shouji1 != 0&&userInfor.SeeFlag != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, userInfor.Mobile);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        }

        if (shouji2 != 0&&userInfor.SeeFlag != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, userInfor.Phone1);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        if (bangongdianhua != 0&&userInfor.SeeFlag != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, userInfor.Phone2);
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        if (youjian != 0&&userInfor.SeeFlag != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, userInfor.Email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
        }
        // Company and job title are added unconditionally, even when they are empty.
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, mQihuaJni.GetCompName());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, userInfor.Position);
        startActivity(intent);
    }

    /**
     * Opens the system edit screen for the contact URI picked in onActivityResult. Each value is
     * added only if it is visible and its text is not already in contactsUtils.getContactList(),
     * so existing entries are not offered twice.
     */
    public void editContactById(Uri data) {
        Intent intent = new Intent(Intent.ACTION_EDIT, data);
        //电话
        if (shouji1 != 0 && !contactsUtils.getContactList().contains(userInfor.Mobile)
                && userInfor.SeeFlag != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, userInfor.Mobile);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        }
        if (shouji2 != 0 && !contactsUtils.getContactList().contains(userInfor.Phone1)
                && userInfor.SeeFlag != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, userInfor.Phone1);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        if (bangongdianhua != 0 && !contactsUtils.getContactList().contains(userInfor.Phone2)
                && userInfor.SeeFlag != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, userInfor.Phone2);
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }

        if (youjian != 0 && !contactsUtils.getContactList().contains(userInfor.Email)
                && userInfor.SeeFlag != 0) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, userInfor.Email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
        }

        //公司和单位
        if (!TextUtils.isEmpty(mQihuaJni.GetCompName())
                && !contactsUtils.getContactList().contains(mQihuaJni.GetCompName())) {
            // The company name is added only when it is non-empty and not already present in that
            // contact list.
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, mQihuaJni.GetCompName());
        }

        if (!TextUtils.isEmpty(userInfor.Position)
                && !contactsUtils.getContactList().contains(userInfor.Position)) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, userInfor.Position);
        }


        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the contact picker, under ContactsUtils' own request code,
        // is handled here.
        if (requestCode == ContactsUtils.YXT_CHOOSE_CANTACT_PERSON_RESULT_CODE && resultCode == RESULT_OK) {
            // When containsContactNumber reports that the picked contact already holds this
            // person's number, no edit screen opens.
            if (data != null && data.getData() != null && !contactsUtils.containsContactNumber(data, userInfor)) {
                editContactById(data.getData());
            }
        }
    }

    /**
     * Binds every view and routes all clicks to onClick. It must run before initData, which writes
     * into these fields.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // May be null; initData and the send-button logic check it before use.
        mUserInfor = QIhuaAPP.getUserInfor(this);
        btnSend = (Button) findViewById(R.id.btnSend);
        title_bar_record = (RelativeLayout) findViewById(R.id.title_bar_record);
        title_bar_record.setOnClickListener(this);
        TxtName = (TextView) findViewById(R.id.txtName);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        txtTitleName = (TextView) findViewById(R.id.txtTitleName);
        txtPostion = (TextView) findViewById(R.id.txtPostion);
        txtPost = (TextView) findViewById(R.id.txtPost);
        txtExtension = (TextView) findViewById(R.id.txtExtension);
        txtPhone1 = (TextView) findViewById(R.id.txtWorkPhone1);
        txtPhone2 = (TextView) findViewById(R.id.txtWorkPhone2);
        txtExtPhone = (TextView) findViewById(R.id.txtExtPhone);
        txtPhone3 = (TextView) findViewById(R.id.txtWorkPhone3);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        txtEmail = (TextView) findViewById(R.id.txtWorkEmail);
        email = (ImageView) findViewById(R.id.email);
        imgphoneip0 = (ImageView) findViewById(R.id.imgphoneip0);
        imgphoneip1 = (ImageView) findViewById(R.id.imgphoneip1);
        imgphoneip2 = (ImageView) findViewById(R.id.imgphoneip2);
        imgphoneip3 = (ImageView) findViewById(R.id.imgphoneip3);
        // The four network-call icons start GONE. This class only ever switches them to INVISIBLE
        // afterwards, which keeps their layout space while still hiding them.
        imgphoneip0.setVisibility(View.GONE);
        imgphoneip1.setVisibility(View.GONE);
        imgphoneip2.setVisibility(View.GONE);
        imgphoneip3.setVisibility(View.GONE);

        imgphonemessage0 = (ImageView) findViewById(R.id.imgphonemessage0);
        imgphonemessage1 = (ImageView) findViewById(R.id.imgphonemessage1);
        imgphonemessage2 = (ImageView) findViewById(R.id.imgphonemessage2);
        imgphonemessage3 = (ImageView) findViewById(R.id.imgphonemessage3);
        imgphone0 = (ImageView) findViewById(R.id.imgphone0);
        imgphone1 = (ImageView) findViewById(R.id.imgphone1);
        imgphone2 = (ImageView) findViewById(R.id.imgphone2);
        imgphone3 = (ImageView) findViewById(R.id.imgphone3);
        layout01 = (RelativeLayout) findViewById(R.id.layout01);
        layout02 = (RelativeLayout) findViewById(R.id.layout02);

        txtExtension.setOnClickListener(this);
        txtPhone1.setOnClickListener(this);
        txtPhone2.setOnClickListener(this);
        txtPhone3.setOnClickListener(this);
        imgHead.setOnClickListener(this);
        imgphoneip0.setOnClickListener(this);
        imgphoneip1.setOnClickListener(this);
        imgphoneip2.setOnClickListener(this);
        imgphoneip3.setOnClickListener(this);
        imgphone0.setOnClickListener(this);
        imgphone1.setOnClickListener(this);
        imgphone2.setOnClickListener(this);
        imgphone3.setOnClickListener(this);

        imgphonemessage0.setOnClickListener(this);
        imgphonemessage1.setOnClickListener(this);
        imgphonemessage2.setOnClickListener(this);
        imgphonemessage3.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        // The scroll view receives the watermark background in initData and onResume.
        scrollView = (ScrollView) findViewById(R.id.userInfo_main);
        email.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    /**
     * Fills the card. It also creates the permission and contacts helpers here, which the popup
     * listener, onRequestPermissionsResult and onActivityResult all need later.
     */
    private void initData() {
        appPermissionUtils = AppPermissionUtils.getInstance();
        contactsUtils = new ContactsUtils(this);
        if (userInfor != null && mUserInfor != null) {
            // Viewing one's own card: the title gets the "account" suffix, and every call, text
            // and email action is hidden along with the send button.
            if (userInfor.Account.equals(mUserInfor.Account)){
                txtTitleName.setText(userInfor.Name+"的账号");
                btnSend.setVisibility(View.GONE);
                imgphoneip0.setVisibility(View.INVISIBLE);
                imgphoneip1.setVisibility(View.INVISIBLE);
                imgphoneip2.setVisibility(View.INVISIBLE);
                imgphoneip3.setVisibility(View.INVISIBLE);

                imgphone0.setVisibility(View.INVISIBLE);
                imgphone1.setVisibility(View.INVISIBLE);
                imgphone2.setVisibility(View.INVISIBLE);
                imgphone3.setVisibility(View.INVISIBLE);

                imgphonemessage0.setVisibility(View.INVISIBLE);
                imgphonemessage1.setVisibility(View.INVISIBLE);
                imgphonemessage2.setVisibility(View.INVISIBLE);
                imgphonemessage3.setVisibility(View.INVISIBLE);

                email.setVisibility(View.INVISIBLE);
            }else {
                // SeeFlag 0 hides all action icons for another person. The matching text masking
                // happens further down.
                if (userInfor.SeeFlag == 0) {
                    imgphoneip0.setVisibility(View.INVISIBLE);
                    imgphoneip1.setVisibility(View.INVISIBLE);
                    imgphoneip2.setVisibility(View.INVISIBLE);
                    imgphoneip3.setVisibility(View.INVISIBLE);

                    imgphone0.setVisibility(View.INVISIBLE);
                    imgphone1.setVisibility(View.INVISIBLE);
                    imgphone2.setVisibility(View.INVISIBLE);
                    imgphone3.setVisibility(View.INVISIBLE);

                    imgphonemessage0.setVisibility(View.INVISIBLE);
                    imgphonemessage1.setVisibility(View.INVISIBLE);
                    imgphonemessage2.setVisibility(View.INVISIBLE);
                    imgphonemessage3.setVisibility(View.INVISIBLE);
                    email.setVisibility(View.INVISIBLE);
                }
                txtTitleName.setText(userInfor.Name);
            }
        }
        // The watermark is drawn only on API 23 and above with a known signed-in user. A null
        // drawable leaves the existing background unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mUserInfor != null) {
                BitmapDrawable mBitmapDrawable = WaterMarkUtils.getInstance().yxtWaterMarkBackground(this,
                        mUserInfor.Name, mUserInfor.Mobile);
                if (mBitmapDrawable != null) {
                    scrollView.setBackground(mBitmapDrawable);
                }
            }

        }
        //权限控制,判断是否显示电话号码
        phoneExt = mQihuaJni.PhoneVisible(userInfor.UserID, 1);
        // Each flag is queried separately by channel index: 0 mobile, 1 extension, 2 Phone1, 3
        // Phone2, 4 Phone3, 5 email. A zero result masks that field below.
        shouji1 = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
        shouji2 = mQihuaJni.PhoneVisible(userInfor.UserID, 2);
        bangongdianhua = mQihuaJni.PhoneVisible(userInfor.UserID, 3);
        jiatingdianhua = mQihuaJni.PhoneVisible(userInfor.UserID, 4);
        youjian = mQihuaJni.PhoneVisible(userInfor.UserID, 5);

        // SeeFlag 0 overrides every per-field flag: all six texts become asterisks and the email
        // icon is removed.
        if (userInfor.SeeFlag == 0) {
            txtExtension.setText("***********");
            txtPhone1.setText("***********");
            txtPhone2.setText("***********");
            txtExtPhone.setText("***********");
            txtPhone3.setText("***********");
            txtEmail.setText("***********");
            email.setVisibility(View.GONE);
            txtExtension.setText("***********");
        } else {

            // Each field below has three outcomes: asterisks when its flag is 0, the "not filled"
            // placeholder when its value is empty, otherwise the value itself.
            if (phoneExt == 0) {
                txtExtPhone.setText("***********");
            } else {
                if (TextUtils.isEmpty(userInfor.PhoneExt)) {
                    txtExtPhone.setText("未填写");
                } else {
                    txtExtPhone.setText(userInfor.PhoneExt);
                }
            }
            //判断是否显示邮箱
            if (youjian == 0) {
                txtEmail.setText("***********");
                email.setVisibility(View.GONE);
            } else {
                // The email icon is shown first, then turned INVISIBLE when there is no address to
                // mail.
                email.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(userInfor.Email)) {
                    txtEmail.setText("未填写");
                    email.setVisibility(View.INVISIBLE);
                } else {
                    txtEmail.setText(userInfor.Email);
                }
            }
            // txtExtension displays the Mobile value, and row 0's icons act on that number. The
            // masked string here is one asterisk longer than in the SeeFlag branch.
            if (shouji1 == 0) {
                txtExtension.setText("************");
                layout01.setVisibility(View.VISIBLE);
                imgphoneip0.setVisibility(View.INVISIBLE);
                imgphone0.setVisibility(View.INVISIBLE);
                imgphonemessage0.setVisibility(View.INVISIBLE);
            } else {
                if (TextUtils.isEmpty(userInfor.Mobile)) {
                    layout01.setVisibility(View.VISIBLE);
                    imgphoneip0.setVisibility(View.INVISIBLE);
                    imgphone0.setVisibility(View.INVISIBLE);
                    imgphonemessage0.setVisibility(View.INVISIBLE);
                    txtExtension.setText("未填写");
                } else {
                    txtExtension.setText("" + userInfor.Mobile);
                }
            }
            // Phone1 needs both the mobile flag and its own flag. For example, shouji1 = 0 and
            // shouji2 = 1 still shows asterisks and hides row 1's icons.
            if (shouji1 != 0 && shouji2 != 0) {
                if (TextUtils.isEmpty(userInfor.Phone1)) {
                    layout01.setVisibility(View.VISIBLE);
                    txtPhone1.setText("未填写");
                    imgphoneip1.setVisibility(View.INVISIBLE);
                    imgphone1.setVisibility(View.INVISIBLE);
                    imgphonemessage1.setVisibility(View.INVISIBLE);
                } else {
                    txtPhone1.setText(userInfor.Phone1);
                }
            } else {
                txtPhone1.setText("************");
                layout01.setVisibility(View.VISIBLE);
                imgphoneip1.setVisibility(View.INVISIBLE);
                imgphone1.setVisibility(View.INVISIBLE);
                imgphonemessage1.setVisibility(View.INVISIBLE);
            }
            //权限控制公司电话
            if (bangongdianhua == 0) {
                txtPhone2.setText("************");
                imgphoneip2.setVisibility(View.INVISIBLE);
                imgphone2.setVisibility(View.INVISIBLE);
                imgphonemessage2.setVisibility(View.INVISIBLE);
            } else {
                if (TextUtils.isEmpty(userInfor.Phone2)) {
                    txtPhone2.setText("未填写");
                    imgphoneip2.setVisibility(View.INVISIBLE);
                    imgphone2.setVisibility(View.INVISIBLE);
                    imgphonemessage2.setVisibility(View.INVISIBLE);
                } else {
                    txtPhone2.setText(userInfor.Phone2);
                }
            }
            //权限控制家庭电话
            if (jiatingdianhua == 0) {
                // Phone3 is governed by jiatingdianhua (index 4). Its masked and empty cases both
                // force layout02 visible.
                txtPhone3.setText("************");
                layout02.setVisibility(View.VISIBLE);
                imgphoneip3.setVisibility(View.INVISIBLE);
                imgphone3.setVisibility(View.INVISIBLE);
                imgphonemessage3.setVisibility(View.INVISIBLE);
            } else {
                if (TextUtils.isEmpty(userInfor.Phone3)) {
                    layout02.setVisibility(View.VISIBLE);
                    txtPhone3.setText("未填写");
                    imgphoneip3.setVisibility(View.INVISIBLE);
                    imgphone3.setVisibility(View.INVISIBLE);
                    imgphonemessage3.setVisibility(View.INVISIBLE);
                } else {
                    txtPhone3.setText(userInfor.Phone3);
                }
            }

        }

        //判断此人是否已被删除
        if (userInfor.Deleted == 1) {
            // Deleted == 1 appends a deleted marker to the displayed name; every other value shows
            // the plain name.
            TxtName.setText(userInfor.Name + "(已删除)");
        } else {
            TxtName.setText(userInfor.Name);
        }
        // With a positive deptId, the department path and job come from that department. Otherwise
        // all of the person's departments and the stored Position are shown, for example when
        // DeptId was absent and deptId is -1.
        if (deptId > 0) {
            txtPostion.setText(mQihuaJni.GetDepartmentDisplayAll(deptId));
            txtPost.setText(dbSevice.getUserJob(userInfor.UserID, deptId));
        } else {
            txtPostion.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
            txtPost.setText(userInfor.Position);
        }

        MLog.i("aaa","imageheadurl = "+QIhuaAPP.getSeverUrl(userInfor.user_icon)+ userInfor.user_icon);
        // The icon URL is the server prefix from getSeverUrl followed by user_icon. Loading
        // through the application context keeps the request tied to the app rather than this
        // activity, and the circle transform crops the result.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon)+ userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(imgHead);
        // The chat button is hidden for one's own card, for a userstate of exactly 1 (a null
        // userstate is skipped), and for SeeFlag 0.
        if (mUserInfor != null && userInfor != null) {
            if (mUserInfor.Account.equals(userInfor.Account)) {
                btnSend.setVisibility(View.GONE);
            }
            if (userInfor != null) {
                if (userInfor.userstate != null && userInfor.userstate == 1) {
                    btnSend.setVisibility(View.GONE);
                }
            }
            if (userInfor.Account.equals(mUserInfor.Account)) {//判断此人是否是自己
                btnSend.setVisibility(View.GONE);
            }
            if (userInfor.SeeFlag == 0) {
                btnSend.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The watermark bitmap is released on every pause. The background is assigned in initData
        // and again in onResume.
        WaterMarkUtils.getInstance().recycleBitmap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the watermark background released in onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mUserInfor != null && scrollView != null) {
            BitmapDrawable mBitmapDrawable = WaterMarkUtils.getInstance().yxtWaterMarkBackground(this,
                    mUserInfor.Name, mUserInfor.Mobile);
            if (mBitmapDrawable != null) {
                scrollView.setBackground(mBitmapDrawable);
            }
        }
    }

    /**
     * Dials a number directly without the network-call choice. WriteCall receives the person's
     * account, name and number on a separate thread so this native call runs off the UI thread,
     * and it runs even if the dial itself fails.
     */
    private void makeCall(final String phone) {
        new Thread() {
            @Override
            public void run() {
                if (userInfor != null) {
                    mQihuaJni.WriteCall(userInfor.Account, userInfor.Name, phone);
                }
            }
        }.start();


        try {
            // testCall is armed before startActivity so the idle-state poll measures from the
            // moment of dialing.
            testCall();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (SecurityException ex) {
            Toast.makeText(UserInforAcitvity.this, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }

    }




    /**
     * Dispatches every click registered in initView. Most call, text and mail cases recheck
     * emptiness and visibility, because the texts and some views stay clickable even when masked.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.title_bar_record:
                checkSavePhoneNumber();
                break;
            case R.id.imgphone0:
            case R.id.txtExtension:
                // The mobile row requires a non-empty number, non-zero SeeFlag and a visibility
                // result of exactly 1.
                if (!TextUtils.isEmpty(userInfor.Mobile)) {    //有数据，并且可看
                    if (userInfor.SeeFlag != 0 && mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 1) {
                        // R.id.imgphone0 is passed even when txtExtension was tapped, so
                        // callPhone's popup always anchors at the icon.
                        callPhone(R.id.imgphone0,userInfor.Mobile);
                    }
                }
                break;
            case R.id.imgphone1:
                if (!TextUtils.isEmpty(userInfor.Phone1)) {    //有数据，并且可看
                    // The icon path checks only PhoneVisible == 1. SeeFlag is not checked here;
                    // the txtWorkPhone cases below add that check.
                    if (mQihuaJni.PhoneVisible(userInfor.UserID, 2) == 1) {
                        makeCall(userInfor.Phone1);
                    }
                }
                break;
            case R.id.imgphone2:
                if (!TextUtils.isEmpty(userInfor.Phone2)) {    //有数据，并且可看
                    if (mQihuaJni.PhoneVisible(userInfor.UserID, 3) == 1) {
                        makeCall(userInfor.Phone2);
                    }
                }
                break;
            case R.id.imgphone3:
                if (!TextUtils.isEmpty(userInfor.Phone3)) {    //有数据，并且可看
                    if (mQihuaJni.PhoneVisible(userInfor.UserID, 4) == 1) {
                        makeCall(userInfor.Phone3);
                    }
                }
                break;
            case R.id.imgphoneip0:
                // If SupportService(6) reports 0, the user is told the service is not enabled and
                // the switch is left without opening the network call.
                if (mQihuaJni.SupportService(6) == 0) {
                    alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean confirmed) {

                        }
                    }, UserInforAcitvity.this);
                    return;
                }
                // The network call screen opens only when ConUtil.isShowDialog approves the
                // person's mobile number; the whole person object is passed under "user".
                if (ConUtil.isShowDialog(this, userInfor.Mobile)) {
                    intent = new Intent(this, TongHuaActivity.class);
                    intent.putExtra("user", userInfor);
                    startActivity(intent);
                }
                break;
            case R.id.imgphoneip1:
            case R.id.imgphoneip2:
            case R.id.imgphoneip3:
                // Clicks on the other three network-call icons do nothing.
                break;
            case R.id.imgphonemessage0:
                // A number must be non-null and longer than one character, so a single-digit value
                // opens no SMS screen. The same rule applies to the three cases below.
                if (userInfor.Mobile != null && userInfor.Mobile.length() > 1) {
                    Uri smsToUri = Uri.parse("smsto:" + userInfor.Mobile);
                    startActivity(new Intent(Intent.ACTION_SENDTO, smsToUri));
                }
                break;
            case R.id.imgphonemessage1:
                if (userInfor.Phone1 != null && userInfor.Phone1.length() > 1) {
                    Uri smsToUri = Uri.parse("smsto:" + userInfor.Phone1);
                    startActivity(new Intent(Intent.ACTION_SENDTO, smsToUri));
                }
                break;
            case R.id.imgphonemessage2:
                if (userInfor.Phone2 != null && userInfor.Phone2.length() > 1) {
                    Uri smsToUri = Uri.parse("smsto:" + userInfor.Phone2);
                    startActivity(new Intent(Intent.ACTION_SENDTO, smsToUri));
                }
                break;
            case R.id.imgphonemessage3:
                if (userInfor.Phone3 != null && userInfor.Phone3.length() > 1) {
                    Uri smsToUri = Uri.parse("smsto:" + userInfor.Phone3);
                    startActivity(new Intent(Intent.ACTION_SENDTO, smsToUri));
                }
                break;
            // The text rows for Phone1 to Phone3 dial directly through makeCall once the number is
            // non-empty, SeeFlag is non-zero and the matching flag is exactly 1.
            case R.id.txtWorkPhone1:
                if (!TextUtils.isEmpty(userInfor.Phone1)) {
                    if (userInfor.SeeFlag != 0 && mQihuaJni.PhoneVisible(userInfor.UserID, 2) == 1) {
                        makeCall(userInfor.Phone1);
                    }
                }
                break;
            case R.id.txtWorkPhone2:
                if (!TextUtils.isEmpty(userInfor.Phone2)) {
                    if (userInfor.SeeFlag != 0 && mQihuaJni.PhoneVisible(userInfor.UserID, 3) == 1) {
                        makeCall(userInfor.Phone2);
                    }
                }
                break;
            case R.id.txtWorkPhone3:
                if (!TextUtils.isEmpty(userInfor.Phone3)) {
                    if (userInfor.SeeFlag != 0 && mQihuaJni.PhoneVisible(userInfor.UserID, 4) == 1) {
                        makeCall(userInfor.Phone3);
                    }
                }
                break;
            case R.id.btnSend:
                // This log line makes one extra AuthServiceCreate(1) call before the real check
                // below.
                MLog.i("aaa","daodishiji ==="+mQihuaJni.AuthServiceCreate(1));
                // The alert appears if either the service check or the authorisation check for
                // argument 1 returns 0; both must be non-zero to continue.
                if (mQihuaJni.SupportService(1)==0
                        ||mQihuaJni.AuthServiceCreate(1) == 0){
                    //判断权限如果服务没有开通或者权限没有开通的点击事件
                    alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {

                        @Override
                        public void onCallBack(boolean confirmed) {

                        }
                    }, UserInforAcitvity.this);
                    return;
                }
                //有数据，并且允许向此人发起聊天
                if (userInfor != null && !TextUtils.isEmpty(userInfor.Mobile)
                        && mQihuaJni.PhoneVisible(userInfor.UserID, 0) != 0) {
                    // CLEAR_TOP reuses an existing chat activity in the task rather than stacking
                    // another above it.
                    Intent mIntent = new Intent(this, ChatMessageAcivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("User", userInfor);
                    startActivity(mIntent);
                } else {
                    // Chat also needs a non-empty mobile number with a non-zero mobile flag;
                    // otherwise the user is told this person's contact details are confidential.
                    showToast(userInfor.Name + "的联系方式保密，不能发起聊天。");
                }
                break;
            case R.id.imgHead:
                // The viewer opens only when a small icon exists. It prefers the large icon when
                // that is non-empty and passes the stored value without the getSeverUrl prefix
                // used for the thumbnail.
                if (userInfor != null && userInfor.user_icon != null) {
                    intent = new Intent(this, browPhotoAcitivity.class);
                    if (userInfor.user_bigicon != null && !userInfor.user_bigicon.equals("")) {
                        intent.putExtra("Url", userInfor.user_bigicon);
                    } else {
                        intent.putExtra("Url", userInfor.user_icon);
                    }
                    Log.d("test", userInfor.user_icon);
                    intent.putExtra("defaultIcon", R.drawable.moren_icon);
                    startActivity(intent);

                }
                break;
            case R.id.ll_email:
            case R.id.email:
                // A single guard covers empty addresses, a hidden email flag and SeeFlag 0, so
                // neither the row nor the icon can open mail for masked data.
                if (TextUtils.isEmpty(userInfor.Email) || youjian == 0 || userInfor.SeeFlag == 0) {
                    return;
                }
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:" + userInfor.Email));
                data.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
                data.putExtra(Intent.EXTRA_TEXT, "请输入内容");
                // startActivity throws ActivityNotFoundException when no app handles mailto; the
                // catch turns that into a toast saying no mail app was found.
                try {
                    startActivity(data);
                } catch (Exception e) {
                    Toast.makeText(this, "系统中未找到邮件软件，请您下载后在尝试打开", Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }


    /**
     * When SupportService(6) returns 0, the number is dialed immediately, skipping the WriteCall
     * record that makeCall performs. Otherwise a popup anchored at viewId offers a network call
     * (position 0) or a phone call (position 1), handled by MyListpop.
     */
    private void callPhone(int viewId, final String phone) {
        if (mQihuaJni.SupportService(6) == 0) {
            try {
                try {
                    testCall();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (SecurityException ex) {
                    Toast.makeText(UserInforAcitvity.this, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            } catch (Throwable ignored) {
            }
        } else {
            ListPopup lp = new ListPopup(this);
            List<String> data = new ArrayList<>();
            data.add("网络拨打");
            data.add("手机拨打");
            lp.show(findViewById(viewId), data, new MyListpop(phone));
        }
    }

    /**
     * No message type gets handling of its own here; every message goes to the base class.
     */
    @Override
    public void HanderRecvMsg(int msgType, int srcUserId, int msgId,
                              String msginfo, String extra1, String extra2) {
        super.HanderRecvMsg(msgType, srcUserId, msgId, msginfo, extra1, extra2);
        switch (msgType) {
            default:
                break;
        }

    }

    /**
     * Carries the number chosen in callPhone into the popup's click handler, so each popup dials
     * the number it was opened for.
     */
    class MyListpop implements ListPopup.ClickItemListener {
        private String phone;
        public MyListpop(String phone) {
            this.phone=phone;
        }
        @Override
        public void onClick(int position) {
            switch (position) {
                case 0:
                    netCall();
                    break;
                case 1: {
                    // Position 1 repeats makeCall's steps: a WriteCall record on a background
                    // thread, then the armed idle check and ACTION_CALL.
                    new Thread() {
                        @Override
                        public void run() {
                            if (userInfor != null) {
                                mQihuaJni.WriteCall(userInfor.Account, userInfor.Name, phone);
                            }
                        }
                    }.start();


                    try {
                        testCall();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    } catch (SecurityException ex) {
                        Toast.makeText(UserInforAcitvity.this, "拨打失败，请尝试在手机的应用权限管理或手机安全软件中打开通话权限", Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }


                }
                break;
            }
        }

        /**
         * Always targets userInfor, whichever number opened the popup. It checks in order: service
         * 6 supported, creation allowed for service 6, not the signed-in user, isShowDialog on the
         * mobile, then audio recording available.
         */
        private void netCall() {
            if (mQihuaJni.SupportService(6) == 0) {
                new UIAlertView().show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
                    @Override
                    public void onCallBack(boolean confirmed) {

                    }
                }, UserInforAcitvity.this);
            } else {
                // AuthServiceCreate(6) returning 0 means no permission to place the call, so a
                // toast is shown and the method stops.
                if (mQihuaJni.AuthServiceCreate(6) == 0) {
                    showToast("没有拨打权限");
                    return;
                }
                if (!QIhuaAPP.getUserInfor(UserInforAcitvity.this).Account.equals(userInfor
                        .Account)) {
                    if (ConUtil.isShowDialog(UserInforAcitvity.this, userInfor.Mobile)) {
                        // The call screen opens only if WebRtcAudioRecord reports audio available;
                        // otherwise the user is asked to check the recording permission.
                        if (WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                            Intent mIntent = new Intent(UserInforAcitvity.this,
                                    TongHuaActivity.class);
                            mIntent.putExtra("user", userInfor);
                            startActivity(mIntent);
                        } else {
                            ConUtil.showToast(
                                    UserInforAcitvity.this,
                                    "请确认录音权限是否已经打开");
                        }
                    }
                } else {
                    ConUtil.showToast(UserInforAcitvity.this,
                            "自己不能给自己拨电话");
                }
            }
        }
    }

    /**
     * Stops the phone-state thread and the poll handler before unregistering the receiver. Both
     * steps share one try block, so an exception in the first skips the unregister.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            destoryTelePhoneListener();
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The last call state read by the poll in handler, shared only within handleMessage.
     */
    int callState = 0;

    /**
     * When testCall was last armed; the poll compares the current time against it.
     */
    long time1 = 0;

    /**
     * Idle time in milliseconds after dialing beyond which the poll reports a likely missing call
     * permission.
     */
    int checkMilliseconds = 1000;

    /**
     * A broadcast for a new outgoing call means dialing went through, so any pending idle-state
     * poll is dropped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                MLog.i("tag","receiver: ");
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Created with the activity on the main thread, so it is bound to the main looper and
     * handleMessage runs there. It is nulled in destoryTelePhoneListener.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (tm != null) {
                    long time2 = System.currentTimeMillis();
                    callState = tm.getCallState();
                    // The phone is still idle after dialing: the poll keeps checking every 100 ms
                    // until more than checkMilliseconds have passed since time1. For example,
                    // arming at t = 0 gives checks at about 100, 200 … 1000 ms, then a toast at
                    // about 1100 ms, since dis must exceed 1000.
                    if (callState == TelephonyManager.CALL_STATE_IDLE) {
                        // 电话闲置状态  , 或是挂断 或是  进行呼叫
                        long dis = time2 - time1;
                        if (dis > checkMilliseconds) {
                            showToast("请确认是否已经开启拨打电话权限");
                        } else {
                            handler.sendEmptyMessageDelayed(0, 100);
                        }
                    } else {
                        //通话中 振铃  重置 开始检测
                        handler.removeCallbacksAndMessages(null);
                    }
                } else {
                    // tm is null before the listener thread has fetched it and after
                    // destoryTelePhoneListener clears it; the poll simply stops in that case.
                    handler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Arms the one-second permission check used by every dial path. It must be called before
     * startActivity with ACTION_CALL.
     */
    public void testCall() {
        try {
            // Cancelling first ensures that only one polling chain runs even if the user dials
            // twice quickly.
            handler.removeCallbacksAndMessages(null);
            time1 = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(0, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * tm, listener and sonThreadlooper are assigned on listenThread and read on the main thread by
     * handler and destoryTelePhoneListener, so they may still be null shortly after
     * listenPhoneState returns.
     */
    TelephonyManager tm;
    PhoneStateListener listener;
    Thread listenThread;
    Looper sonThreadlooper;

    public void listenPhoneState() {
        // The thread is created and started here
        listenThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this thread a message queue before the PhoneStateListener
                // is created on it.
                Looper.prepare();
                sonThreadlooper = Looper.myLooper();
                tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                listener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        MLog.i("tag", "state: " + state + " incomingNumber:" + incomingNumber);
                        // Any non-idle state (ringing or off-hook) means the call is progressing,
                        // so the pending idle warning is cancelled.
                        if (state != TelephonyManager.CALL_STATE_IDLE) {
                            // 进行中 或是 振铃
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                };
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                // loop() blocks this thread until sonThreadlooper.quit() is called in
                // destoryTelePhoneListener.
                Looper.loop();
            }
        });
        listenThread.start();
    }


    /**
     * Undoes listenPhoneState and the poll. It is called from onDestroy, and each step tolerates
     * fields that were never set.
     */
    public void destoryTelePhoneListener() {
        try {
            if (tm != null) {
                // LISTEN_NONE unregisters the listener from the TelephonyManager before the
                // reference is dropped.
                tm.listen(listener, PhoneStateListener.LISTEN_NONE);
                // Clearing tm also makes any late poll message stop on its null check.
                tm = null;
            }

            if (listenThread != null && listenThread.isAlive()) {
                if (sonThreadlooper != null) {
                    try {
                        // Quitting the looper lets Looper.loop() return so the listener thread's
                        // run method ends.
                        sonThreadlooper.quit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                sonThreadlooper = null;
            }
            handler.removeCallbacksAndMessages(null);
            // After this point handler is null, and any later use of it would throw
            // NullPointerException.
            handler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
