/*
 * Shows the mobile number passed in by the launching intent and lets the user change it after
 * re-entering their password. The exit button starts PasswordAuthActivity for a result, and on
 * RESULT_OK a dialog collects and checks the new number, which a worker thread sends to the native
 * layer. The native reply comes back through HanderRecvMsg with msgid 200043. On success the saved
 * database file and preferences are moved to the new number, and the app clears its screens and
 * relaunches MainActivity to log in again. mQihuaJni, showToast, showLoadingDialog and
 * dismissDialog are inherited.
 */
package com.ixvivik.qihua.setting.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.utils.StringUtils;

import java.io.File;

/**
 * 修改手机
 */
public class ModificationMobileActivity extends BaseActivity implements View.OnClickListener{
    private Button exit;
    private TextView name_mobile;
    private TextView titleTv;
    /**
     * Filled from the "mobile" intent extra in initData and shown in name_mobile; stays empty when
     * there is no intent.
     */
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modification_mobile_layout);
        // initData must run before initView, or name_mobile would show the default empty string
        // instead of the passed number.
        initData();
        initView();
    }

    private void initView()
    {
        exit = (Button) findViewById(R.id.exit);
        exit.setOnClickListener(this);

        name_mobile = (TextView) findViewById(R.id.name_mobile);
        name_mobile.setText(mobile);

        titleTv = (TextView) findViewById(R.id.title_layout_title);
        titleTv.setText("修改手机1");

        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
    }

    private void initData()
    {
        if(getIntent() != null)
        {
            mobile = getIntent().getStringExtra("mobile");
        }
    }


    @Override
    public void onClick(View view)
    {
         switch (view.getId())
         {
             case R.id.exit:
                 // The exit button does not leave the screen; it first asks for the password again
                 // with type "alter", and the answer returns to onActivityResult under
                 // CHECK_PASSWORD_CODE.
                 Intent it = new Intent(this, PasswordAuthActivity.class);
                 it.putExtra("type","alter");
                 startActivityForResult(it, CHECK_PASSWORD_CODE);
                 break;
             case R.id.title_layout_leftRel:
                 this.finish();
                 break;
         }
    }

    /**
     * Request code that onActivityResult compares against to recognise the password check's
     * result.
     */
    private final int CHECK_PASSWORD_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful password check opens the new-number dialog; a cancelled or failed
        // check does nothing.
        if(requestCode == CHECK_PASSWORD_CODE && resultCode == RESULT_OK)
        {
            showAddPhoneDialog();
        }

    }

    /**
     * 添加手机号码
     */
    public void showAddPhoneDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so only the two dialog buttons close it.
        dialog.setCancelable(false);
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = inflater.inflate(R.layout.addphone_dialog_item, null, false);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the soft keyboard open for the EditText in the custom view that
        // is set after show().
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(inflate);

        final EditText editText1 = (EditText) inflate.findViewById(R.id.addphone_dialog_item_edit1);
        editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        TextView diaName = (TextView) inflate.findViewById(R.id.diaName);
        TextView diaNameTitle = (TextView) inflate.findViewById(R.id.diaNameTitle);
        diaNameTitle.setVisibility(View.GONE);
        diaName.setText("输入新号码");
        editText1.setHint("请输入手机1");
        // Replaces the earlier signed-number type, so the final input type is plain digits only.
        editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the input at 11 characters, so longer entries cannot be typed at all.
        editText1.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(11)
        });

        Button b1 = (Button) inflate.findViewById(R.id.addphone_dialog_item_cancleBtn);
        final Button b2 = (Button) inflate.findViewById(R.id.addphone_dialog_item_sureBtn);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                dialog.cancel();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-input and bad-format branches return early, leaving the dialog open so
                // the user can correct the number. Only the valid path goes on to hide the
                // keyboard and close the dialog.
                final String inputMobile = editText1.getText().toString().trim();
                if (TextUtils.isEmpty(inputMobile)) {
                    showToast("请输入手机号码");
                    return;
                } else if (!StringUtils.isMobileNO(inputMobile)) {
                    showToast("手机号格式错误");
                    return;
                } else {
                    showLoadingDialog("请稍候");
                    // The native call runs off the UI thread, and its result is not returned here.
                    // It arrives later in HanderRecvMsg, which also dismisses the loading dialog
                    // opened just above.
                    new Thread() {
                        @Override
                        public void run() {
                            mQihuaJni.ChangeLoginMobile(""+inputMobile);
                        }
                    }.start();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                dialog.cancel();
            }
        });
    }

    @Override
    public void HanderRecvMsg(int msgid, int ret, int msgtype, final String newMobile, String resrv, String resrv1) {
        super.HanderRecvMsg(msgid, ret, msgtype, newMobile, resrv, resrv1);
        // result of ChangeLoginMobile
        if (msgid == 200043) {
            dismissDialog();
            if (ret == 0) {
                showToast("修改成功请稍候");
                // changeSaveData must run before reLogin, because reLogin reads back the user name
                // that changeSaveData has just stored.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        changeSaveData(newMobile);
                        reLogin();
                    }
                }).start();
            } else if(ret == 2)
            {
                showToast("手机号已存在");
            }else{
                showToast("修改失败");
            }
        }
    }

    private void changeSaveData(String newMobile)
    {
        // This local shadows the field and holds the old saved user name, which is still stored at
        // this point.
        String mobile = SharedPreferencesUtil.getUserName(ModificationMobileActivity.this);
        int companyID = SharedPreferencesUtil.getCompanyId(QIhuaAPP.getInstance(), mobile);
        String key = "";
        // Builds the database key, for example "13800000000-5" for company 5, or just
        // "13800000000" when the company id is 0.
        if (companyID != 0) {
            key = mobile + "-" + String.valueOf(companyID);
        }else{
            key=mobile;
        }
        String oldPath = QihuaJni.getDbPath(key);
        // Every occurrence of the old number in the path is replaced. The file is then renamed so
        // the data follows the new user name.
        String newPath = oldPath.replace(mobile,newMobile);
        File old = new File(oldPath);
        File n = new File(newPath);
        old.renameTo(n);

        // Stores the new user name and copies the company id under the new number, so later
        // lookups keyed by the number still find it.
        SharedPreferencesUtil.putUserName(ModificationMobileActivity.this,newMobile);
        SharedPreferencesUtil.putCompanyId(ModificationMobileActivity.this,newMobile,companyID);
    }

    private void reLogin()
    {
        final String mobile = SharedPreferencesUtil.getUserName(QIhuaAPP.getInstance());
        int compID = SharedPreferencesUtil.getCompanyId(QIhuaAPP.getInstance(),mobile);
        // The password is looked up by the company id the native layer currently reports.
        final String psw = SharedPreferencesUtil.getPassWord(ModificationMobileActivity.this,mQihuaJni.GetCompID());
        new Thread() {
            @Override
            public void run() {
                final Context context = getApplicationContext();
                // If still marked as logged in, settings are restored and the flag is cleared, so
                // MainActivity starts a fresh login.
                if (SharedPreferencesUtil.getLoginState(context)) {
                    QIhuaAPP.getInstance().restoreDefaultSettings();
                    SharedPreferencesUtil.putLoginState(ModificationMobileActivity.this, false);
                }
                // Screen changes must happen on the UI thread, so this block is posted back from
                // the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();

                        // Clears the activity stack, then hands the new account, the saved
                        // password and type 10010 to MainActivity for the relogin.
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        Intent intent = new Intent(ModificationMobileActivity.this, MainActivity.class);
                        intent.putExtra("login_user_account_key_name", mobile);
                        intent.putExtra("login_user_password_key_name", psw);
                        intent.putExtra("type", 10010);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }


}
