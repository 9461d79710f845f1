/*
 * Shows a user's profile (avatar, name, department, position, phone numbers, extension, email) and
 * lets the user edit those fields, change the avatar and change the password. The user comes
 * either from the launching intent or from the local database. Each edit goes to the mQihuaJni
 * layer, most of them on a background thread. Replies come back through HanderRecvMsg, which
 * reloads the user from dbSevice and redraws the screen through initData. The views are found once
 * in init() and are refilled from mUserInfor in initData on every onResume and after each
 * successful update.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.WaterMarkUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for every tappable row, so onClick dispatches on the view ID;
 * BaseActivity supplies mQihuaJni, dbSevice, the loading-dialog helpers and the HanderRecvMsg
 * callback.
 */
public class PersonalInfoActivity extends BaseActivity implements OnClickListener {
    private ImageView icon;
    private TextView title;
    private TextView profession;
    private TextView name;
    private TextView email;
    private TextView phone1;
    private TextView phone2;
    private TextView workPhone;
    private TextView familyPhone;
    private TextView txtExtPhone;
    private TextView personalinfo_profession;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rl3;
    private RelativeLayout rlfj;
    private RelativeLayout ll_email;

    /**
     * Holds the user passed in through the intent, if any; it is only read once, in onCreate, to
     * seed mUserInfor.
     */
    private UserInfor uInfor;
    /**
     * Holds the user whose data the screen shows; it is replaced with a fresh database copy after
     * each successful update message.
     */
    private UserInfor mUserInfor;
    /**
     * Stays 0 unless a "DeptId" extra other than -1 arrives; initData uses only values above 0 to
     * choose the department lookup.
     */
    private int deptId;
    private RelativeLayout llMobile;
    private ScrollView person_info;

    /**
     * Keeps the new password between the ChangePassword call and the 200009 reply, so it is saved
     * to preferences only when the reply reports success.
     */
    private String newPassword=null;

    /**
     * Works out which user to display, then wires the views; initData is left to onResume, which
     * always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalinfo_layout);
        // The extras are tried in order: "KEY_PERSONALINFO", then "DeptId", then "User", and only
        // the first one present is used. When only DeptId is passed, uInfor stays null and the
        // screen shows the logged-in user from the database.
        if(getIntent()!=null&&getIntent().getSerializableExtra("KEY_PERSONALINFO")!=null){
            uInfor= (UserInfor) getIntent().getSerializableExtra("KEY_PERSONALINFO");
        }else if (getIntent().getIntExtra("DeptId",-1)!=-1){
            deptId=getIntent().getIntExtra("DeptId",-1);
        }else if (getIntent().getSerializableExtra("User")!=null){
            uInfor= (UserInfor) getIntent().getSerializableExtra("User");
        }
        if (uInfor!=null){
            mUserInfor=uInfor;
        }else {
            mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
        }
        init();
    }

    /**
     * Redraws from the mUserInfor already held, without reloading it, so a screen that comes back
     * from another activity shows the last loaded data and gets its watermark rebuilt after
     * onPause recycled it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Binds the views and click listeners only; no user data is written here except the title,
     * which needs a non-null Name.
     */
    private void init() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);

        icon = (ImageView) findViewById(R.id.personalinfo_layout_icon);
        title = (TextView) findViewById(R.id.title_layout_title);
        if(mUserInfor != null&& mUserInfor.Name != null){
            title.setText(mUserInfor.Name+"的账号");
        }
        name = (TextView) findViewById(R.id.personalinfo_layout_name);
        personalinfo_profession= (TextView) findViewById(R.id.personalinfo_profession);
        profession = (TextView) findViewById(R.id.personalinfo_layout_profession);
        phone1 = (TextView) findViewById(R.id.personalinfo_phone1);
        phone2 = (TextView) findViewById(R.id.personalinfo_phone2);
        txtExtPhone = (TextView) findViewById(R.id.txtExtPhone);
        phone2.setOnClickListener(this);
        workPhone = (TextView) findViewById(R.id.personalinfo_work_phone);
        workPhone.setOnClickListener(this);
        familyPhone = (TextView) findViewById(R.id.personalinfo_family_phone);
        familyPhone.setOnClickListener(this);
        email = (TextView) findViewById(R.id.personalinfo_layout_email);
        findViewById(R.id.personalinfo_layout_btn).setOnClickListener(this);
        rl1= (RelativeLayout) findViewById(R.id.rl1);
        rl2= (RelativeLayout) findViewById(R.id.rl2);
        rl3= (RelativeLayout) findViewById(R.id.rl3);
        rlfj= (RelativeLayout) findViewById(R.id.rfj);
        ll_email= (RelativeLayout) findViewById(R.id.ll_email);
        llMobile = (RelativeLayout) findViewById(R.id.llMobile);
        person_info= (ScrollView) findViewById(R.id.person_info);
        llMobile.setOnClickListener(this);
        icon.setOnClickListener(this);
        findViewById(R.id.personalinfo_change_icon).setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rlfj.setOnClickListener(this);
        ll_email.setOnClickListener(this);
    }

    /**
     * Fills every field from mUserInfor; it does nothing if no user could be loaded. Blank phone
     * fields, extension and email show the "not set" text instead of an empty line.
     */
    private void initData() {
        if (mUserInfor != null) {
            // The URL is a server prefix chosen from the icon value plus the icon path itself.
            // Glide is bound to the application context, and the round transform crops the image
            // to a circle with the default icon as placeholder.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(mUserInfor.user_icon)+mUserInfor.user_icon)
                    .placeholder( R.drawable.moren_icon)
                    .transform( new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into( icon);
            name.setText(mUserInfor.Name);
            // A department ID above 0 is resolved through the native layer; otherwise the full
            // department string is built from the database by the user's ID. Both branches show
            // the same Position.
            if(deptId>0){
                 //单位
                profession.setText(mQihuaJni.GetDepartmentDisplay(deptId));
                //职位
                personalinfo_profession.setText(mUserInfor.Position);
            }else {
                profession.setText(dbSevice.getUserDeptStrAll(mUserInfor.UserID));
                personalinfo_profession.setText(mUserInfor.Position);
            }
            phone1.setText(mUserInfor.Mobile);
            // Phone1 and Phone2/Phone3 count as unset when they are only whitespace, while
            // PhoneExt and Email use TextUtils.isEmpty, so a value of spaces still shows for those
            // two.
            if(mUserInfor.Phone1==null||mUserInfor.Phone1.trim().length()==0){
                phone2.setText("未设置");
            }else{
                phone2.setText(mUserInfor.Phone1);
            }
            if (TextUtils.isEmpty(mUserInfor.PhoneExt)) {
                txtExtPhone.setText("未设置");
            } else {
                txtExtPhone.setText(mUserInfor.PhoneExt);
            }
            if(mUserInfor.Phone2==null||mUserInfor.Phone2.trim().length()==0){
                workPhone.setText("未设置");
            }else{
                workPhone.setText(mUserInfor.Phone2);
            }
            if(mUserInfor.Phone3==null||mUserInfor.Phone3.trim().length()==0){
                familyPhone.setText("未设置");
            }else{
                familyPhone.setText(mUserInfor.Phone3);
            }
            if (TextUtils.isEmpty(mUserInfor.Email)) {
                email.setText("未设置");
            } else {
                email.setText(mUserInfor.Email);
            }
            // The watermark, built from the user's name and mobile, is only added on API 23 and
            // above. A null drawable leaves the existing background untouched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BitmapDrawable bd = WaterMarkUtils.getInstance().yxtWaterMarkBackground(this, mUserInfor.Name, mUserInfor.Mobile);
                if (bd != null) {
                    person_info.setBackgroundDrawable(bd);
                }
            }
        }
    }

    /**
     * Frees the watermark bitmap whenever the screen leaves the foreground; onResume builds it
     * again through initData.
     */
    @Override
    protected void onPause() {
        super.onPause();
        WaterMarkUtils.getInstance().recycleBitmap();
    }

    /**
     * Each of the five editable rows opens the same edit dialog, with an index that picks the
     * native call and a type that picks the labels. The row IDs map as rl1→1, rl2→2, rl3→3, rfj→4
     * and ll_email→5.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.personalinfo_layout_icon:
                // The icon can only be enlarged when a small icon path exists; the large icon URL
                // is preferred when it is set.
                if(mUserInfor!=null&&mUserInfor.user_icon!=null){
                    Intent intent = new Intent(PersonalInfoActivity.this,
                            browPhotoAcitivity.class);
                    intent.putExtra("defaultIcon",R.drawable.moren_icon);
                    intent.putExtra("photo_Tag",3);
                    if (!TextUtils.isEmpty(mUserInfor.user_bigicon)){
                        intent.putExtra("Url", mUserInfor.user_bigicon);
                    }else {
                        intent.putExtra("Url", mUserInfor.user_icon);
                    }
                    Log.d("aaa", mUserInfor.user_icon);
                    startActivity(intent);
                }

                break;
            case R.id.personalinfo_change_icon:// 更换头像：选一张图片，上传后由 100210 刷新
                // The picked image returns through onActivityResult under REQUEST_PICK_ICON, and
                // only then does the upload start.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_ICON);
                break;
            case R.id.llMobile:
                // The "+\"\"" turns Mobile into a String extra whatever its field type is.
                Intent mSendProcClick=new Intent(PersonalInfoActivity.this,ModificationMobileActivity.class);
                if(mUserInfor != null){
                    mSendProcClick.putExtra("mobile",mUserInfor.Mobile+"");//登录手机号
                }
                startActivity(mSendProcClick);
                break;
            case R.id.rl1:
                showAddPhoneDialog(1,phone2,1);
                break;
            case R.id.rl2:
                showAddPhoneDialog(2,workPhone,2);
                break;
            case R.id.rl3:
                showAddPhoneDialog(3,familyPhone,3);
                break;
            case R.id.rfj:
                showAddPhoneDialog(4,txtExtPhone,4);
                break;
            case R.id.ll_email:
                showAddPhoneDialog(5,email,5);
                break;

            case R.id.personalinfo_layout_btn:// 修改密码
                // The stored password for the current company ID is handed to the dialog, which
                // checks the typed original password against it locally.
                showPassDialog(SharedPreferencesUtil.getPassWord(PersonalInfoActivity.this,mQihuaJni.GetCompID()));
                break;
            default:
                break;
        }
    }

    public static boolean isEmail(String email) {
        if (null == email || "".equals(email))
            return false;
        Pattern p = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     *
     * @param index 修改项 0<手机1 1<手机2 2<办公电话 3<家庭电话 4<分机 5<邮箱
     */
    public void showAddPhoneDialog(final int index, final TextView textView, int type) {

        // Builds a non-cancelable dialog for one phone or email field. Index decides which native
        // update is sent and type decides the title, hint and prefilled value; every call in this
        // class passes the same number for both.
        final AlertDialog aDia = new AlertDialog.Builder(PersonalInfoActivity.this).create();
        aDia.setCancelable(false);
        aDia.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.addphone_dialog_item, null, false);
        Window window = aDia.getWindow();
        // The dialog is shown before its window is resized and given content. Clearing
        // FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog bring up the soft
        // keyboard.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(v);
        final EditText editText1 = (EditText) v.findViewById(R.id.addphone_dialog_item_edit1);
        // Every field except email is limited to the number keypad.
        if (index!=5){
            editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        TextView diaName= (TextView) v.findViewById(R.id.diaName);
        TextView diaNameTitle= (TextView) v.findViewById(R.id.diaNameTitle);
        // Type 0 is the only one that shows the extra title line; a null field is prefilled as an
        // empty string, so the dialog never shows the text "null".
        if (type == 1){//手机号
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改手机2");
            if(mUserInfor != null){
                editText1.setText(mUserInfor.Phone1 == null ? "" : mUserInfor.Phone1);
                editText1.setHint("输入手机2");
            }
        }else if (type==2){//办公电话
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改办公电话");
            if(mUserInfor != null){
                editText1.setText(mUserInfor.Phone2 == null ? "" : mUserInfor.Phone2);
                editText1.setHint("输入办公电话");
            }
        }else if (type==3){//家庭电话
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改家庭电话");
            if(mUserInfor != null){
                editText1.setText(mUserInfor.Phone3 == null ? "" : mUserInfor.Phone3);
                editText1.setHint("输入家庭电话");
            }
        }else if (type==4){//分机
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改分机");
            if(mUserInfor != null){
                editText1.setText(mUserInfor.PhoneExt == null ? "" : mUserInfor.PhoneExt + "");
                editText1.setHint("输入分机");
            }
        }else if (type==0){//手机登录账号
            diaNameTitle.setVisibility(View.VISIBLE);
            diaName.setText("修改手机1");
            if(mUserInfor != null){
                editText1.setText(mUserInfor.Mobile+"");
                editText1.setHint("输入手机1");
            }
        }else if (type==5){//邮箱
            diaNameTitle.setVisibility(View.GONE);
            diaName.setText("修改邮箱");
            if(mUserInfor != null){
               editText1.setText(mUserInfor.Email == null ? "" : mUserInfor.Email + "");
              editText1.setHint("输入邮箱");
            }
        }
        Button button1=(Button)v.findViewById(R.id.addphone_dialog_item_cancleBtn);
        Button button2=(Button)v.findViewById(R.id.addphone_dialog_item_sureBtn);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                ((InputMethodManager) PersonalInfoActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(editText1.getWindowToken(),0);
                aDia.cancel();
            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before any check, so leading or trailing spaces never reach
                // the native layer or the view.
                final String input=editText1.getText().toString().trim();//输入内容
                // Numbers longer than 20 characters are rejected with a toast, and the dialog
                // stays open; email is exempt from this length check.
                if(input.length()>20&&index!=5){ConUtil.showToast(PersonalInfoActivity.this,"您添加的号码不正确，请重新填写");}
                else{
                // A one-element array lets the outcome of the email check be set and read inside
                // this listener.
                final boolean[] flageEmail = new boolean[1];
                    if(index==1){
                        showLoadingDialog("请稍候");
                        new Thread(){
                            @Override
                            public void run() {
                                // ChangeMobile always takes all three numbers, so the two fields
                                // not being edited are resent from mUserInfor, with null turned
                                // into "". For example, editing the office phone to 1234 when
                                // Phone3 is null sends (Phone1, "1234", "").
                                mQihuaJni.ChangeMobile(input, orEmpty(mUserInfor.Phone2), orEmpty(mUserInfor.Phone3));
                            }
                        }.start();
                    }else  if(index==2){//办公电话
                        showLoadingDialog("请稍候");
                        new Thread(){
                            @Override
                            public void run() {
                                mQihuaJni.ChangeMobile(orEmpty(mUserInfor.Phone1), input+"", orEmpty(mUserInfor.Phone3));
                            }
                        }.start();
                    }else  if(index==3){//家庭电话
                        showLoadingDialog("请稍候");
                        new Thread(){
                            @Override
                            public void run() {
                                mQihuaJni.ChangeMobile(orEmpty(mUserInfor.Phone1), orEmpty(mUserInfor.Phone2), input);
                            }
                        }.start();
                    }else if (index==4){//分机
                        showLoadingDialog("请稍候");
                        new Thread() {
                            @Override
                            public void run() {
                                mQihuaJni.ChangePhoneExt(input + "");
                            }
                        }.start();
                    }else if (index==0){//手机登录账号
                        // The login-mobile change is the only branch that starts no loading
                        // dialog.
                        new Thread(){
                            @Override
                            public void run() {
                                mQihuaJni.ChangeLoginMobile(input + "");
                            }
                        }.start();
                    }else if (index==5){//邮箱
                        // An email that fails isEmail only shows a toast; no request is sent and
                        // the flag stays false, so the field text below is not changed.
                        if (isEmail(input)){
                            showLoadingDialog("请稍后");
                            new Thread() {
                                @Override
                                public void run() {
                                    mQihuaJni.ChangeEmail(input + "");
                                }
                            }.start();
                            flageEmail[0] = true;
                        }else {
                            showToast("邮箱格式不正确");
                        }
                    }
                    // The network check runs after any request thread has already started. When
                    // connected, the field text is updated at once, before the reply arrives;
                    // either way the keyboard is hidden and the dialog closed.
                    if(ConUtil.isConn(PersonalInfoActivity.this)){
                     if (index!=5){
                        textView.setText(input);
                        }else {
                        if (flageEmail[0]){
                            textView.setText(input);
                        }
                     }

                        // 隐藏软键盘
                        ((InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText1.getWindowToken(),
                                0);
                        aDia.cancel();

                    }else{
                        ConUtil.showToast(PersonalInfoActivity.this, "添加失败，请检查网络");
                        // 隐藏软键盘
                        ((InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText1.getWindowToken(),
                                0);
                        aDia.cancel();
                    }
                }

            }
        });
    }
    /**
     * Validates the three password fields locally before sending anything. The original password
     * must equal the stored one, neither new entry may contain Chinese characters, both must be 6
     * to 16 characters long, they must match, and they must differ from the original.
     */
    public void showPassDialog(final String yuanPassword){
        final AlertDialog aDia = new AlertDialog.Builder(PersonalInfoActivity.this).create();
        aDia.setCancelable(false);
        aDia.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.personalinfo_dialog_item, null, false);
        Window window = aDia.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(v);
        final EditText editText1 = (EditText) v.findViewById(R.id.personalinfo_dialog_item_edit1);
        final EditText editText2 = (EditText) v.findViewById(R.id.personalinfo_dialog_item_edit2);
        final EditText editText3 = (EditText) v.findViewById(R.id.personalinfo_dialog_item_edit3);
        Button button1=(Button)v.findViewById(R.id.personalinfo_dialog_item_cancleBtn);
        Button button2=(Button)v.findViewById(R.id.personalinfo_dialog_item_sureBtn);
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                ((InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText1.getWindowToken(),
                        0);
                ((InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText2.getWindowToken(),
                        0);
                ((InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText3.getWindowToken(),
                        0);
                aDia.cancel();
            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String original=editText1.getText().toString();//原
                String newpass=editText2.getText().toString();//新
                String comirNew=editText3.getText().toString();//确定
                // A wrong original clears only that field. Other failures keep the dialog open and
                // show a toast, and the Chinese-character failure also clears both new fields.
                if(! (original.equals(yuanPassword))){
                    ConUtil.showToast(PersonalInfoActivity.this,
                            "原密码错误请重新填写原密码");
                    editText1.setText("");
                    return;
                }else if((ConUtil.isContainsChinese(newpass))||(ConUtil.isContainsChinese(comirNew))){
                    ConUtil.showToast(PersonalInfoActivity.this,
                            "新密码包含中文字符请重新填写");
                    editText2.setText("");
                    editText3.setText("");
                    return;
                } else  if(newpass.length()<6||newpass.length()>16){
                    ConUtil.showToast(PersonalInfoActivity.this,
                            "密码长度至少6位，最多16个字符");
                    return;
                }else  if(comirNew.length()<6||comirNew.length()>16){
                    ConUtil.showToast(PersonalInfoActivity.this,
                            "密码长度至少6位，最多16个字符");
                    return;
                }else {
                    if(!(newpass.equals(comirNew))){
                        ConUtil.showToast(PersonalInfoActivity.this,
                                "确认密码与新密码不同请重新填写");
                        return;
                    }else  if(newpass.equals(original)){
                        ConUtil.showToast(PersonalInfoActivity.this,
                                "修改的新密码不能与原密码一致");
                        return;
                    }else  if(newpass.equals(comirNew)){
                        // The new password is stored in the field before the call, because the
                        // 200009 reply saves that field to preferences on success. ChangePassword
                        // is called on the UI thread, unlike the field updates.
                        newPassword=newpass;
                        mQihuaJni.ChangePassword(newpass+"");
                        // 隐藏软键盘
                        ((InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText1.getWindowToken(),
                                0);
                        ((InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText2.getWindowToken(),
                                0);
                        ((InputMethodManager) PersonalInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText3.getWindowToken(),
                                0);
                        aDia.cancel();
                    }
                }
            }
        });
    }


    /**
     * Dispatches native replies by message ID; for each ID handled here, result_paream 0 means
     * success. Each successful update reloads the logged-in user from the database, so the views
     * show what was stored rather than what was typed.
     */
    @Override
    public void HanderRecvMsg(int msgID, int result_paream, int ret, String result1,String result2, String result3) {
        super.HanderRecvMsg(msgID, result_paream, ret, result1, result2, result3);
        switch (msgID) {
            // Replies after the avatar upload started in onActivityResult. It closes the loading
            // dialog and redraws on success, without showing a toast.
            case 100210:
               dismissDialog();
               if(result_paream==0){
                   mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
                   initData();
               }
                break;
            // 200010, 200014 and 200047 are handled the same way: close the loading dialog, then
            // either reload with a success toast or show a failure toast.
            case 200010:
                dismissDialog();
                if(result_paream==0){
                    showToast("修改成功");
                    mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
                    initData();
                }else {
                    showToast("修改失败");
                }
                break;
            case 200014:
                dismissDialog();
                if(result_paream==0){
                    showToast("修改成功");
                    mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
                    initData();
                }else {
                    showToast("修改失败");
                }
                break;
            case 200047:
                dismissDialog();
                if(result_paream==0){
                    showToast("修改成功");
                    mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
                    initData();
                }else {
                    showToast("修改失败");
                }
                break;
            // Shows no dismissDialog call, because the password flow never opened a loading
            // dialog. Result 1 gets its own network message; any other non-zero value gets the
            // generic failure toast.
            case 200009://修改密码
                if (result_paream == 0) {
                    if(newPassword!=null){
                        SharedPreferencesUtil.putPassWord(PersonalInfoActivity.this, mQihuaJni.GetCompID(), newPassword);
                    }
                    ConUtil.showToast(PersonalInfoActivity.this,
                            "密码修改成功");
                } else if (result_paream == 1) {
                    ConUtil.showToast(PersonalInfoActivity.this,
                            "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(PersonalInfoActivity.this,
                            "密码修改失败");
                }
                break;
        }
    }

    /**
     * Request 123 with RESULT_OK opens the login-mobile dialog (index 0, written into phone1). A
     * successful image pick is turned into a file path and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==123&&resultCode==RESULT_OK) {
            showAddPhoneDialog(0, phone1, 0);
        } else if (requestCode == REQUEST_PICK_ICON && resultCode == RESULT_OK && data != null) {
            // 上传选中的图片作为头像，结果 100210
            String path = com.ipaulpro.afilechooser.utils.FileUtils.getPath(this, data.getData());
            // If the URI cannot be turned into a path, nothing happens: no loading dialog and no
            // upload.
            if (path != null) {
                showLoadingDialog("请稍候");
                mQihuaJni.UploadUserLogo(path);
            }
        }
    }

    /**
     * Used both when starting the image picker and when matching its result, so it must differ
     * from the 123 request code checked in onActivityResult.
     */
    private static final int REQUEST_PICK_ICON = 124;

    /**
     * Turns null into "", so ChangeMobile never receives null for the fields not being edited.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
