/*
 * Shows one schedule that arrives in the launching Intent as the Serializable extra "schedule". It
 * shows the subject, creation time, sender, start and stop times, content, up to five recipient
 * avatars, and the repeat and reminder wording. onCreate finds the views and restoreView fills
 * them. restoreView runs again after the edit screen returns result 0, using a copy of the
 * schedule reloaded from ScheduleDbManager by ID. The overflow menu is visible only to the sender.
 * It offers edit, which starts ScheduleAddActivity for a result, and delete, which asks for
 * confirmation and calls RevokeSchedule. A reply with command 200802 and error 0 removes the local
 * row, sets result 0 and finishes.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.db.ScheduleDbManager;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleDetailAdapter;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.DataTools;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程详情
 */

public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout title_btnBack;
    private ImageView iv_more;
    private TextView txtName,txtTime,startTime,stopTime,fromName,repetition,remind,share_person;
    private TextView tv_content;
    /**
     * Built once on the first menu tap in checkPOP and reused for every later tap.
     */
    private PopupWindow mPopupwinow=null;
    /**
     * Set from the Intent in init and replaced by the database copy after a successful edit.
     */
    private Schedule schedule;
    private MyGridView gridView;
    /**
     * The adapter holds this same list, so setSharePerson changes it in place instead of assigning
     * a new one.
     */
    private List<UserInfor> userInfors=new ArrayList<>();
    private ScheduleDetailAdapter adapter;
    /**
     * Passed to startActivityForResult in editSchedule and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SCHEDULE_EDIT=100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        checkNotice(false);
        // init must run before initView, which reads schedule.SendUserID. initTitle must also come
        // first, because initView may hide iv_more.
        init();
        initTitle();
        initView();
        restoreView();
    }

    private void init() {
        // Every later method dereferences schedule, so the launching Intent must carry this extra.
        schedule= (Schedule) getIntent().getSerializableExtra("schedule");
    }

    private void initTitle() {
        title_btnBack=(RelativeLayout)findViewById(R.id.title_btnBack);
        iv_more= (ImageView) findViewById(R.id.iv_more);
        title_btnBack.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    private void initView() {
        txtName=(TextView)findViewById(R.id.txtName);
        txtTime=(TextView)findViewById(R.id.txtTime);
        fromName=(TextView)findViewById(R.id.fromName);
        startTime=(TextView)findViewById(R.id.startTime);
        stopTime=(TextView)findViewById(R.id.stopTime);
        repetition=(TextView)findViewById(R.id.repetition);
        remind=(TextView)findViewById(R.id.remind);
        share_person= (TextView) findViewById(R.id.share_person);
        findViewById(R.id.share_parent).setOnClickListener(this);
        tv_content=(TextView)findViewById(R.id.tv_content);
        gridView= (MyGridView) findViewById(R.id.gridView_schedule);
        adapter=new ScheduleDetailAdapter(this,userInfors);
        gridView.setAdapter(adapter);

        //不是自己，没有权限编辑
        if(schedule.SendUserID!=mQihuaJni.GetUserID()){
            iv_more.setVisibility(View.GONE);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Compares the tapped recipient's Account with the logged-in user's Account. Your
                // own avatar opens PersonalInfoActivity and any other opens UserInforAcitvity;
                // both get the UserInfor under "User".
                if(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance())!=null&&userInfors.get(position).Account.equals
                        (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)){//点击自己
                    Intent intent=new Intent(ScheduleDetailActivity.this, PersonalInfoActivity.class);
                    intent.putExtra("User",userInfors.get(position));
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(ScheduleDetailActivity.this, UserInforAcitvity.class);
                    intent.putExtra("User",userInfors.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    private void restoreView() {
        txtName.setText(schedule.Subject);
        txtTime.setText(StringUtils.getNewsData(schedule.CreateTime,true));
        fromName.setText(schedule.SendName);

        // substring(0, 16) keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value shows
        // as "yyyy-MM-dd HH:mm". A shorter value throws, and the catch lets the share, repeat and
        // remind fields still be filled.
        try {
            if(!TextUtils.isEmpty(schedule.StartTime))
                startTime.setText(schedule.StartTime.substring(0, 16));
            if(!TextUtils.isEmpty(schedule.StopTime))
                stopTime.setText(schedule.StopTime.substring(0, 16));
            tv_content.setText(getContentSpannable(schedule.Content));
        }catch (Exception e){
            e.printStackTrace();
        }


        setSharePerson();
        setRepeatView();
        setRemindView();
    }

    /**
     * 内容部分显示为黑色
     * @param content
     * @return
     */
    public static SpannableString getContentSpannable(String content){
        // The prefix "说明：" is exactly 3 chars. The span therefore runs from 3 to
        // 3+content.length() and colors only the content; for content "abc" the string has 6 chars
        // and the span covers 3..6.
        SpannableString spannableString=new SpannableString("说明："+content);
        ForegroundColorSpan span=new ForegroundColorSpan(Color.BLACK);
        spannableString.setSpan(span, 3, 3+content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * 共享人数
     */
    private void setSharePerson() {
        // With no recipients, the count text and the avatar grid keep whatever they held before.
        if(TextUtils.isEmpty(schedule.RecvUser)){
            return;
        }
        // The count counts every id, but the grid shows only ids found in the local user store, at
        // most five. For example, "1,2,3,4,5,6,7" shows "7人" and the first five ids that resolve.
        // Each entry must parse as a decimal integer for Integer.valueOf.
        String userIds[]=schedule.RecvUser.split(",");
        share_person.setText(userIds.length+"人");
        List<UserInfor> datas=new ArrayList<>();
        for(String userId:userIds){
            UserInfor userInfor=dbSevice.getUserInfor(Integer.valueOf(userId));
            if(userInfor!=null){
                datas.add(userInfor);
            }
            if(datas.size()==5){
                break;
            }
        }
        // Clearing first means a second call after an edit replaces the avatars rather than
        // appending to them.
        userInfors.clear();
        userInfors.addAll(datas);
        adapter.notifyDataSetChanged();
    }

    private void setRepeatView() {
        // Week and month text get the end condition appended after "，". REPEAT_DEFINE shows only
        // the calendar text. An unknown type leaves the label unchanged.
        switch (schedule.RepeatType){
            case ScheduleConfig.REPEAT_NONE:
                repetition.setText("不重复");
                break;
            case ScheduleConfig.REPEAT_WEEK:
                repetition.setText(getWeekRepeatInfo(schedule.RepeatText)+"，"+getEndText());
                break;
            case ScheduleConfig.REPEAT_MONTH:
                repetition.setText(ScheduleConfig.getMonthRepeatInfo(schedule.RepeatText,schedule.RepeatLast)+"，"+getEndText());
                break;
            case ScheduleConfig.REPEAT_DEFINE:
                repetition.setText(ScheduleConfig.getCalendarRepeatInfo(schedule.RepeatText));
                break;
            default:
                break;
        }
    }

    /**
     * An EndType that matches no case returns "", so the repeat text then ends with a bare "，".
     */
    private String getEndText(){
        String endStr="";
        switch (schedule.EndType){
            case ScheduleConfig.REPEAT_FINISH_NONE:
                endStr="从不结束";
                break;
            case ScheduleConfig.REPEAT_FINISH_COUNT:
                endStr="重复"+schedule.EndText+"次";
                break;
            case ScheduleConfig.REPEAT_FINISH_DATE:
                endStr=schedule.EndText+"结束";
                break;
        }
        return endStr;
    }

    /**
     * 一周重复 解析
     * @param weekStr
     */
    private String getWeekRepeatInfo(String weekStr){
        // The weekday labels come from the repeat_weeks resource array, and ScheduleConfig maps
        // the stored week string onto them.
        String[] repeatWeeks=getResources().getStringArray(R.array.repeat_weeks);
        return ScheduleConfig.getWeekRepeatInfo(weekStr,repeatWeeks);
    }

    private void setRemindView() {
        String remindStr="";
        // BEFORE formats RemindText through ScheduleConfig, DEFINE shows RemindText as stored, and
        // an unknown type leaves remindStr empty. Unlike setRepeatView, the label is always
        // overwritten.
        switch (schedule.RemindType){
            case ScheduleConfig.SCHEDULE_REMIND_HAPPEN:
                remindStr="事件发生时";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_BEFORE:
                remindStr="提前"+ScheduleConfig.getRemindBeforeTime(schedule.RemindText)+"提醒";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_NONE:
                remindStr="不提醒";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_DEFINE:
                remindStr=schedule.RemindText+"提醒";
                break;
            default:
                break;
        }
        remind.setText(remindStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_more:
                checkPOP();
                break;
            case R.id.share_parent:
                 // Opens the full recipient list, which gets the whole comma-separated RecvUser
                 // string, not the five ids shown in the grid.
                 showSharePerson();
                break;
            default:
                break;
        }
    }

    /**
     * 查看分享人员
     */
    private void showSharePerson() {
        Intent intent=new Intent(this,ScheduleShareUserListActivity.class);
        intent.putExtra("userIds",schedule.RecvUser);
        startActivity(intent);
    }

    private void checkPOP() {
        if (mPopupwinow == null) {
            // The menu layout supplies menu_1 (edit) and menu_2 (delete).
            View popView = View.inflate(this, R.layout.titlebar_menu_schedule, null);
            TextView edit = (TextView) popView.findViewById(R.id.menu_1);
            TextView delete = (TextView) popView.findViewById(R.id.menu_2);

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the action, so it is not left open over the
                    // next screen or the confirm dialog.
                    mPopupwinow.dismiss();
                    editSchedule();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupwinow.dismiss();
                    deleteSchedule();
                }
            });

            // The fourth argument makes the popup focusable, so it takes input focus while shown.
            mPopupwinow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupwinow.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_nothing));
        }
        // Anchors below the menu icon, shifted 40dp left (converted to pixels by DataTools) and
        // 5px down.
        mPopupwinow.showAsDropDown(iv_more, -DataTools.dip2px(this, 40), 5);
    }

    /**
     * 删除
     */
    private void deleteSchedule() {
        new UIAlertView().show("提示", "确定删除？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean canReceive) {
                // The revoke is sent only when the callback reports true. The loading dialog stays
                // up until HanderRecvMsg handles the reply.
                if (canReceive) {
                    showLoadingDialog();
                    mQihuaJni.RevokeSchedule(schedule.ID);
                }
            }
        }, this);
    }

    /**
     * 编辑
     */
    private void editSchedule() {
        Intent intent=new Intent(this,ScheduleAddActivity.class);
        intent.putExtra("schedule",schedule);
        startActivityForResult(intent, REQUEST_CODE_SCHEDULE_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 0 equals Activity.RESULT_CANCELED, which an activity also returns when it
        // finishes without setting a result. The reload therefore also runs when the user backs
        // out of the edit screen.
        if(REQUEST_CODE_SCHEDULE_EDIT==requestCode&&resultCode==0){
            // Reloads by ID from the local database, so any change the edit screen saved there is
            // shown, recipients included.
            schedule=ScheduleDbManager.getInstance().getScheduleById(schedule.ID);
            restoreView();
        }
    }

    @Override
    public void HanderRecvMsg(int CmdId, int Error, int ReqID, String Param1, String Param2, String Param3) {
        super.HanderRecvMsg(CmdId, Error, ReqID, Param1, Param2, Param3);
        switch (CmdId){
            case 200802:
                if (0==Error){//撤销成功
                    Toast.makeText(ScheduleDetailActivity.this,"已删除",Toast.LENGTH_SHORT).show();
                    // The local row is removed only after the server reports success.
                    ScheduleDbManager.getInstance().deleteScheduleById(schedule.ID);
                    dismissDialog();
                    // Result 0 is what ScheduleRecordActivity checks before reloading its visible
                    // list.
                    setResult(0);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
