/*
 * Shows and stores one on/off client-login setting whose state is kept through Save. On create,
 * the stored value sets the checkbox, the status icon and the notice. Toggling the checkbox saves
 * the new value and updates the same two views. One package name gets its own window label.
 */
package com.ixvivik.qihua.message;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.Save;

public class ClientLoginSettingActivity extends BaseActivity implements  View.OnClickListener{
    private ImageView pc_icon_state;
    private RelativeLayout title_layout_leftRel;
    private TextView pc_login_notice;
    private CheckBox pc_voice_icon_state;
    private TextView windowText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_login_setting_layout);
        initView();
    }
    private void initView() {

        pc_icon_state = (ImageView) findViewById(R.id.pc_icon_state);
        title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        pc_login_notice = (TextView) findViewById(R.id.pc_login_notice);
        windowText = (TextView) findViewById(R.id.windowText);
        if(getPackageName().equals("com.ixvivik.qihua.hbgd"))
        {
            windowText.setText("Window新广通已登录");
        }
        title_layout_leftRel.setOnClickListener(this);
        pc_voice_icon_state = (CheckBox) findViewById(R.id.pc_voice_icon_state);
        // The stored state is applied before the listener is attached at the end of initView, so
        // restoring it does not trigger a save of the same value.
        pc_voice_icon_state.setChecked(Save.getClientState(this));
        // Checked means the muted icon with the notice hidden. The listener repeats this mapping,
        // so both copies must change together.
        if(Save.getClientState(this))
        {
            pc_icon_state.setBackgroundResource(R.drawable.pc_login_jingyin);
            pc_login_notice.setVisibility(View.INVISIBLE);
        }else{
            pc_icon_state.setBackgroundResource(R.drawable.pc_login);
            pc_login_notice.setVisibility(View.VISIBLE);
        }
        pc_voice_icon_state.setOnCheckedChangeListener(OnCheckedChangeListener);
    }
    @Override
    public void onClick(View v) {
        // Only the title back row is registered with this listener, so finishing is its only
        // action.
        switch (v.getId())
        {
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }
    /**
     * Each toggle is saved at once, so leaving through the back row needs no separate save step.
     */
    private CheckBox.OnCheckedChangeListener OnCheckedChangeListener =new CheckBox.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Save.PutClientState(ClientLoginSettingActivity.this,isChecked);
            if(isChecked)
            {
                pc_icon_state.setBackgroundResource(R.drawable.pc_login_jingyin);
                pc_login_notice.setVisibility(View.INVISIBLE);
            }else{
                pc_icon_state.setBackgroundResource(R.drawable.pc_login);
                pc_login_notice.setVisibility(View.VISIBLE);
            }
        }
    };
}
