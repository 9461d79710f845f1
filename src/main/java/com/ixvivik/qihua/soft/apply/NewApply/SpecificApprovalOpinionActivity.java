/*
 * Shows one approver's or handler's opinion on an application flow, built from Intent extras and
 * the local database. initView reads the extras and fills the title, avatar, state label, time,
 * text, car block and return time from them. Those extras are a Flowapproval under apply, a sender
 * UserInfor, a fallback name and the display strings v1 to v6. setView runs next: when a
 * Flowapproval was passed, it overwrites the avatar, name, text, time and state from that record
 * and from the user stored for its userid, so those values win over the extras. The driver line
 * can place a phone call using the digits taken from its text.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpecificApprovalOpinionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLeft;
    private TextView titlecontext;
    private ImageView headView;//头像
    private TextView nameTV;//用户名称
    private TextView stateTV;//审批状态
    private TextView timeTV;//用车日期
    private TextView approvalInfoTV;//审批详情
    private TextView carBrandTV;//车型
    private TextView driverInfoTV;//司机
    private Flowapproval flowapproval;
    private RelativeLayout carInfoParent;
    private TextView car_close_time;//收车时间
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_approval_opinion);
        context = this;
        initView();
        setView();
    }

    /**
     * Collects every run of digits in content, in order. content+"" turns null into the text null,
     * so null input gives an empty list instead of an exception. For example, a12b345 yields [12,
     * 345].
     */
    private List<String> getNumbers(String content) {
        content = content+"";
        List<String> digitList = new ArrayList<String>();

        Matcher m = Pattern.compile("(\\d+)").matcher(content);
        while (m.find()) {
            digitList.add(m.group(1).toString());// m.group()是取出的电话号码
        }
        return digitList;
    }
    /**
     * Joins all digit runs into one string and drops every other character. a12-34 gives 1234, and
     * text with no digits gives an empty string.
     */
    public String testStringBuilder(String content) {
        List<String> number = getNumbers(content);
        StringBuilder stringBuilder = new StringBuilder();

        for (String num : number) {
            stringBuilder.append(String.valueOf(num));
        }

        return stringBuilder.toString();
    }
    /*
    初始化控件
     */
    private void initView(){
        Intent intent = getIntent();
        // Any of these extras may be absent. A missing Flowapproval selects the handling-opinion
        // title and makes setView do nothing.
        flowapproval = (Flowapproval)intent.getSerializableExtra("apply");
        String name = intent.getStringExtra("name");
        UserInfor userInfor = (UserInfor) intent.getSerializableExtra("sendUserInfo");
        String sv1 = intent.getStringExtra("v1");
        String sv2 = intent.getStringExtra("v2");
        String sv3 = intent.getStringExtra("v3");
        String sv4 = intent.getStringExtra("v4");
        String sv5 = intent.getStringExtra("v5");
        String sv6 = intent.getStringExtra("v6");
        titleLeft = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView)findViewById(R.id.title_layout_title);
        titleLeft.setOnClickListener(this);
        headView = (ImageView)findViewById(R.id.imgHead);
        nameTV = (TextView)findViewById(R.id.name);
        stateTV = (TextView)findViewById(R.id.state);
        timeTV = (TextView)findViewById(R.id.approval_info);
        approvalInfoTV = (TextView)findViewById(R.id.time);
        carBrandTV = (TextView)findViewById(R.id.car_brand);
        driverInfoTV = (TextView)findViewById(R.id.driver_info);
        car_close_time = (TextView)findViewById(R.id.car_close_time);
        carInfoParent = (RelativeLayout) findViewById(R.id.car_info_parent);
        //发送用车信息
        if (userInfor != null){
            // A Flowapproval marks an approval opinion. Without one, the title reads as a handling
            // opinion.
            if (flowapproval != null){
                titlecontext.setText(userInfor.Name+"的审批意见");
            }else {
                titlecontext.setText(userInfor.Name+"的办理意见");
            }
            // The avatar URL is the server prefix that getSeverUrl returns for this icon, followed
            // by the icon path. It is drawn as a circle, with the default icon as placeholder.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headView);
            nameTV.setText(userInfor.Name+"");
            // The colour follows the v1 label. Dispatched, returned and sealed are green;
            // cannot-handle and the two cancellations are red; the two pending-style labels use
            // the warning colour. Any other label keeps the layout's colour.
            if (sv1.equals("(已派车)")){
                stateTV.setTextColor(ContextCompat.getColor(this,R.color.flow_state_green));
            }else if (sv1.equals("(已收车)")){
                stateTV.setTextColor(ContextCompat.getColor(this,R.color.flow_state_green));
            }else if (sv1.equals("(无法办理)")){
                stateTV.setTextColor(ContextCompat.getColor(this,R.color.flow_state_red));
            }else if (sv1.equals("(待办理)")){
                stateTV.setTextColor(ContextCompat.getColor(this,R.color.flow_state_warning));
            }else if (sv1.equals("(可代办)")){
                stateTV.setTextColor(ContextCompat.getColor(this,R.color.flow_state_warning));
            }else if (sv1.equals("(已盖章)")){
                stateTV.setTextColor(ContextCompat.getColor(this,R.color.flow_state_green));
            }else if (sv1.equals("(取消用车)")){
                stateTV.setTextColor(ContextCompat.getColor(this,R.color.flow_state_red));
            }else if (sv1.equals("(取消用章)")){
                stateTV.setTextColor(ContextCompat.getColor(this,R.color.flow_state_red));
            }
            stateTV.setText(sv1+"");
            // v2 and v3 each decide only their own view's visibility. The texts are set either way
            // below.
            if (TextUtils.isEmpty(sv2)){
                timeTV.setVisibility(View.GONE);
            }else {
                timeTV.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(sv3)){
                approvalInfoTV.setVisibility(View.GONE);
            }else {
                approvalInfoTV.setVisibility(View.VISIBLE);
            }
            timeTV.setText(sv2+"");
            approvalInfoTV.setText(sv3+"");
            // The car block needs both v4 and v5. If either is empty the block is hidden, though
            // its text views are still filled.
            if (TextUtils.isEmpty(sv4) || TextUtils.isEmpty(sv5)){
                carInfoParent.setVisibility(View.GONE);
            }else {
                carInfoParent.setVisibility(View.VISIBLE);
            }
            approvalInfoTV.setText(sv3+"");
            carBrandTV.setText(sv4+"");
            // A v5 containing 元 is shown as plain text with no call action. Any other v5 gets a
            // dial icon on its right and a click listener that places a call.
            if ((sv5+"").contains("元")){
                driverInfoTV.setText(sv5+"");
            }else {
                driverInfoTV.setText(sv5+"");
                Drawable phone = context.getResources().getDrawable(R.drawable.address_digit);
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // are set here to its minimum size.
                phone.setBounds(0, 0, phone.getMinimumWidth(), phone.getMinimumHeight());
                driverInfoTV.setCompoundDrawables(null, null, phone, null);
                // The dialled number is all digits of v5 joined together; a v5 of 555-0100 gives
                // 5550100.
                String tel = testStringBuilder(sv5);//电话的正则表达式

                MLog.i("aaa","tel=====  "+tel);

                driverInfoTV.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // ACTION_CALL dials directly and can throw, for instance a
                        // SecurityException without call permission. The catch only prints the
                        // stack trace.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + tel);
                            intent.setData(data);
                            context.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else {
            if (flowapproval != null){
                titlecontext.setText(name+"的审批意见");
            }else {
                titlecontext.setText(name+"的办理意见");
            }
        }
        // v6 is shown whenever it is non-empty, whether or not sender info was passed. Otherwise
        // car_close_time keeps its layout visibility.
        if (!TextUtils.isEmpty(sv6)){
            car_close_time.setVisibility(View.VISIBLE);
            car_close_time.setText(sv6);
        }

    }
    /*
    设置控件
     */
    private void setView(){

        // Runs after initView, so for a passed Flowapproval these values replace the ones taken
        // from the extras.
        if (flowapproval != null){
            // Looks up the approver by userid in the local database to get the avatar and name.
            UserInfor userInfor = dbSevice.getUserInfor(flowapproval.userid);
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(headView);
            nameTV.setText(userInfor.Name+"");
            approvalInfoTV.setText(flowapproval.content+"");
            // crtime is formatted through StringUtils.getNewsData here, whereas the adapter shows
            // it raw.
            timeTV.setText(StringUtils.getNewsData(flowapproval.crtime));
            // State codes: 0 is pending and hides the text and time, 1 is agreed in green, and 2
            // (disagreed) and 3 (rejected) are red. Any other code leaves the state view as
            // initView set it.
            switch (flowapproval.state){
                case 0:
                    stateTV.setText("(待审批)");
                    stateTV.setTextColor(ContextCompat.getColor(context, R.color.flow_state_warning));
                    approvalInfoTV.setVisibility(View.GONE);
                    timeTV.setVisibility(View.GONE);
                    break;
                case 1:
                    stateTV.setText("(已同意)");
                    stateTV.setTextColor(ContextCompat.getColor(context, R.color.flow_state_green));
                    break;
                case 2:
                    stateTV.setText("(不同意)");
                    stateTV.setTextColor(ContextCompat.getColor(context, R.color.flow_state_red));
                    break;
                case 3:
                    stateTV.setText("(已驳回)");
                    stateTV.setTextColor(ContextCompat.getColor(context, R.color.flow_state_red));
                    break;
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The left title area is the only view this class registers as a listener, and it
            // closes the screen.
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                break;
        }
    }
}
