/*
 * Lets the user view and edit a meeting notice's sign-in settings: start time, end time, WiFi name
 * and sign-in place. onCreate binds the views, then initData reads the Notice passed in the Intent
 * as "MeetingNotice" and builds mPoiInfo from its place fields. If the stored start time has
 * already passed, initData sets isBegin and locks every input through configDisable, and
 * configView then fills the fields. The time rows open a date picker, and the location row starts
 * LocationSelectorActivity, whose PoiInfo comes back in onActivityResult. Saving runs isEmpty,
 * then checkTime, and hands the values to mQihuaJni.ChangeSignSetting, and HanderRecvMsg finishes
 * the screen on a successful reply or reloads it when the notice changes.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.imageselector.utils.DateUtils;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.location.LocationSelectorActivity;
import com.ixvivik.qihua.soft.notice.send.NoticeManager;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 签到设置
 */

public class MeetingSingInOptionSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView startTime_arrow;
    private ImageView endTime_arrow;
    private Button save_btn;
    private RelativeLayout singIn_startTime_layout;
    private RelativeLayout singIn_stopTime_layout;
    private RelativeLayout singIn_location_layout;


    /**
     * Notice being edited, taken from the launching Intent; it stays null when no notice was
     * passed, and configView then fills nothing.
     */
    private Notice mNotice;
    /**
     * Current sign-in place, first built from the notice's place fields and coordinates, then
     * replaced wholesale by whatever the location picker returns; isEmpty and saveSetting read its
     * name, address and location.
     */
    private PoiInfo mPoiInfo;

    private TextView singIn_startTime_content;
    private TextView singIn_stopTime_content;

    private EditText wifi_name_content_edit;
    private TextView singIn_location_content;
    private ImageView singInLocation_arrow;

    /**
     * 设置签到信息的时候，签到是否已经开始
     */
    private boolean isBegin=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_sing_in_option_setting);
        // initView must run first, because initData may call configDisable and configView, which
        // use the views found there.
        initView();
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            // The extra is read again on every call, so a reload triggered from HanderRecvMsg
            // works from the Notice in the launching Intent.
            if (getIntent().getSerializableExtra("MeetingNotice") != null) {
                mNotice = (Notice) getIntent().getSerializableExtra("MeetingNotice");
                if (mNotice == null) {
                    return;
                }
                mPoiInfo = new PoiInfo();
                mPoiInfo.name = mNotice.singInPlace;
                mPoiInfo.address = mNotice.placeDesc;
                // Coordinates are attached only when both strings are present; otherwise no
                // location is set here and isEmpty asks for a sign-in place before saving.
                if (!TextUtils.isEmpty(mNotice.wPos) && !TextUtils.isEmpty(mNotice.jPos)) {
                    double wPos = Double.parseDouble(mNotice.wPos);
                    double jPos = Double.parseDouble(mNotice.jPos);
                    LatLng location=new LatLng(wPos,jPos);
                    mPoiInfo.location=location;
                }

                if (!TextUtils.isEmpty(mNotice.singInStartTime)) {
                    Date startDate = DateUtils.getDateParse(mNotice.singInStartTime);
                    long startData=startDate.getTime();
                    // Once the stored start time is at or before now, the settings are locked;
                    // isBegin is only ever set to true here, so a later reload does not unlock
                    // them.
                    if(startData<=System.currentTimeMillis()){
                        isBegin=true;
                        configDisable();
                    }

                }
            }
        }
        // Runs even when no notice was loaded; configView then returns without touching the
        // fields.
        configView();
    }

    private void configView() {
        if (mNotice == null) {
            return;
        }
        // checkTime and saveSetting later parse this displayed text back with
        // DateUtils.getDateParse, so the displayed format is what gets validated and saved.
        singIn_startTime_content.setText(DateUtils.DateTimeFormatEndMM(mNotice.singInStartTime));
        singIn_stopTime_content.setText(DateUtils.DateTimeFormatEndMM(mNotice.singInEndTime));
        setLocationContent(mNotice.singInPlace, mNotice.placeDesc);
        wifi_name_content_edit.setText(mNotice.wifiName);
    }

    private void initView() {
        TextView title_bar_title = findViewById(R.id.title_bar_title);
        title_bar_title.setText("签到设置");
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        singIn_startTime_layout = findViewById(R.id.singIn_startTime_layout);
        singIn_startTime_layout.setOnClickListener(this);
        singIn_startTime_content = findViewById(R.id.singIn_startTime_content);
        singIn_stopTime_layout = findViewById(R.id.singIn_stopTime_layout);
        singIn_stopTime_layout.setOnClickListener(this);
        singIn_stopTime_content = findViewById(R.id.singIn_stopTime_content);
        wifi_name_content_edit = findViewById(R.id.wifi_name_content_edit);
        singIn_location_layout = findViewById(R.id.singIn_location_layout);
        singIn_location_layout.setOnClickListener(this);
        singIn_location_content = findViewById(R.id.singIn_location_content);
        save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);

        // The arrow icons are used only by configDisable, which hides them while the settings are
        // locked.
        startTime_arrow=findViewById(R.id.startTime_arrow);
        endTime_arrow=findViewById(R.id.endTime_arrow);
        singInLocation_arrow=findViewById(R.id.singInLocation_arrow);


    }


    /**
     * 当签到消息开始发出去了，就不能修改相关的设置
     */
    public void configDisable(){
        // Clickability of every control follows isBegin, so calling this with isBegin false
        // restores the editable look as well as the click handling.
        save_btn.setClickable(!isBegin);
        if(isBegin){
            save_btn.setText("签到消息已发出，不能修改");
            save_btn.setTextColor(Color.GRAY);
            save_btn.setBackgroundResource(R.color.transparent);

            startTime_arrow.setVisibility(View.INVISIBLE);
            endTime_arrow.setVisibility(View.INVISIBLE);
            singInLocation_arrow.setVisibility(View.INVISIBLE);

        }else {
            save_btn.setText("保存");
            save_btn.setBackgroundResource(R.drawable.shape_bt_background);

            startTime_arrow.setVisibility(View.VISIBLE);
            endTime_arrow.setVisibility(View.VISIBLE);
            singInLocation_arrow.setVisibility(View.VISIBLE);

        }
        singIn_startTime_layout.setClickable(!isBegin);
        singIn_stopTime_layout.setClickable(!isBegin);
        // The WiFi field is locked by taking away its focusability rather than its clickability,
        // since typing needs focus.
        wifi_name_content_edit.setFocusable(!isBegin);
        singIn_location_layout.setClickable(!isBegin);
    }


    public void setLocationContent(String name, String detail) {
        // Both lines are cut to 15 characters plus "..."; for example, a 20-character name shows
        // its first 15 characters and "...". The name in black and the address in gray are joined
        // by a line break and rendered as HTML.
        if (name.length() > 15) {
            name = name.substring(0, 15) + "...";
        }
        if (detail.length() > 15) {
            detail = detail.substring(0, 15) + "...";
        }

        String s = "<font color = 'black'>" + name + "</font><br/>" + "<font color='gray'>" + detail + "</font>";

        singIn_location_content.setText(Html.fromHtml(s));
    }

    @Override
    public void onClick(View view) {
        // Both time rows use the same picker call with hourMinute false, and the picked text goes
        // straight into the row's TextView, which is also what checkTime and saveSetting read.
        switch (view.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.singIn_startTime_layout:
                selectDate(singIn_startTime_content, false);
                break;
            case R.id.singIn_stopTime_layout:
                selectDate(singIn_stopTime_content, false);
                break;
            case R.id.singIn_location_layout:
                chooseLocation();
                break;
            case R.id.save_btn:
                saveSetting();
                break;

        }
    }


    private void chooseLocation() {
        Intent intent = new Intent(this, LocationSelectorActivity.class);
        // The result comes back in onActivityResult under the same request code.
        startActivityForResult(intent, NoticeManager.MEETING_LOACTION_CHOOSE_CODE);
    }


    private boolean checkTime() {
        // Times are validated from the displayed text rather than from mNotice, so any picker
        // changes are included.
        Date startDate = DateUtils.getDateParse(singIn_startTime_content.getText().toString());
        Date endDate = DateUtils.getDateParse(singIn_stopTime_content.getText().toString());


        // The start must be strictly after now, so a start equal to the current millisecond is
        // rejected; a start that parses to null skips this check.
        if(startDate != null && startDate.getTime() <=System.currentTimeMillis()){
            showToast("签到开始时间不能小于当前时间");
            return false;
        }
        //设置结束时间不能小于开始时间
        if (endDate != null && startDate != null && endDate.getTime() <= startDate.getTime()) {
            // Equal times also fail: a start of 10:00 with an end of 10:00 is rejected, because
            // the comparison uses <=.
            showToast("签到截止时间不能小于签到开始时间");
            return false;
        }
        return true;

    }


    private void saveSetting() {
        // isEmpty returns true only when every field passed, so false stops the save; passing also
        // guarantees that mPoiInfo.location is non-null before it is read below.
        if (!isEmpty()) {
            return;
        }
        if(!checkTime()){
            return;
        }
        int noticeId = mNotice.ID;
        String singStart = singIn_startTime_content.getText().toString();
        String singEnd = singIn_stopTime_content.getText().toString();
        String wifiName = wifi_name_content_edit.getText().toString();
        String title = mPoiInfo.name;
        String detailAddr = mPoiInfo.address;
        String wPos = String.valueOf(mPoiInfo.location.longitude);
        String jPos = String.valueOf(mPoiInfo.location.latitude);
        // The screen is not finished here; the toast and finish happen when HanderRecvMsg receives
        // the result with a param1 of 0.
        mQihuaJni.ChangeSignSetting(noticeId, singStart, singEnd, wifiName, title, detailAddr, wPos, jPos);

    }


    public boolean isEmpty() {
        // Checks run in a fixed order and stop at the first failure with a single toast: start
        // time, end time, WiFi name present, at most 40 characters, no CJK ideographs, then a
        // chosen location.
        if (TextUtils.isEmpty(singIn_startTime_content.getText().toString())) {
            showToast("请选择开始时间");
            return false;
        }
        if (TextUtils.isEmpty(singIn_stopTime_content.getText().toString())) {
            showToast("请选择截止时间");
            return false;
        }
        if (TextUtils.isEmpty(wifi_name_content_edit.getText().toString())) {
            showToast("请输入WiFi名称");
            return false;
        }
        if (wifi_name_content_edit.getText().length() > 40) {
            showToast("WiFi名称过长");
            return false;
        }
        // Matches any single character from U+4E00 to U+9FA5, the basic CJK ideograph range;
        // find() succeeds if one appears anywhere, so "会议WiFi" fails while "Office-5G" passes.
        String reg = "[\\u4e00-\\u9fa5]";
        Pattern pat = Pattern.compile(reg);
        Matcher mat = pat.matcher(wifi_name_content_edit.getText());
        if (mat.find()) {
            showToast("WiFi名称不能输入汉字");
            return false;
        }
        if (mPoiInfo == null || mPoiInfo.location == null || TextUtils.isEmpty(String.valueOf(mPoiInfo.location.longitude)) || TextUtils.isEmpty(String.valueOf(mPoiInfo.location.latitude))) {
            showToast("请选择签到地点");
            return false;
        }
        return true;
    }


    private void selectDate(final View v, boolean hourMinute) {
        QihuaDatePickerDialog datePickerDialog = new QihuaDatePickerDialog(hourMinute);
        // The row's current text is handed to the picker as its starting value.
        String time = ((TextView) v).getText().toString();
        datePickerDialog.showPickerView(this, time, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean isConfirm, String time) {
                // Only a confirmed pick replaces the text; cancelling or clearing leaves the old
                // value, since clearCallBack does nothing.
                if (isConfirm) {
                    ((TextView) v).setText(time);
                }
            }

            @Override
            public void clearCallBack() {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the location picker that carries data is used, so a
        // cancelled pick keeps the previous place.
        if (requestCode == NoticeManager.MEETING_LOACTION_CHOOSE_CODE && resultCode == RESULT_OK && data != null) {
            if (data.getParcelableExtra("cloaction") != null) {
                // The returned PoiInfo replaces mPoiInfo entirely, including the location that
                // isEmpty and saveSetting read.
                mPoiInfo = data.getParcelableExtra("cloaction");
                setLocationContent(mPoiInfo.name, mPoiInfo.address);
            }
        }
    }

    @Override
    public void HanderRecvMsg(int msgId, int param1, int param2, String str1, String str2, String str3) {
        switch (msgId) {
            // 签到设置保存结果
            case 200051:

                // A param1 of 0 counts as success; any other value keeps the screen open for
                // another try.
                if (param1 == 0) {
                    showToast("保存成功");
                    finish();
                } else {
                    showToast("保存失败");
                }
                break;
            // 会议通知有变化
            case 100039:
                // str1 carries the changed notice's ID as text, and only a change to the notice
                // being edited reloads the fields.
                if (mNotice != null && Integer.valueOf(str1).equals(mNotice.ID)) {
                    initData();
                }
                break;
        }
        // Every message is passed on to BaseActivity after local handling, including the ones
        // handled above.
        super.HanderRecvMsg(msgId, param1, param2, str1, str2, str3);
    }

}
