/*
 * Form field for a contact that picks either one user through ChooseSingleUserActivity or several
 * through the shared picker, depending on the contactType parsed from attrs in setViewType. Both
 * paths start with this instance's requestcode. The host must forward results to
 * dealActivityResult: RESULT_OK from the multi picker reads ChooseHelper.allSelectedUser, and
 * RESULT_CANCELED with a "user" extra carries the single pick. chooseUserIds holds the field's
 * value, and getValue refreshes it from the helper in multi mode.
 */
package com.ixvivik.qihua.soft.customApply.components.approval;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.customApply.JsonBean.ContactView;
import com.ixvivik.qihua.soft.customApply.components.BaseComponentView;
import com.ixvivik.qihua.soft.customApply.utils.JsonUtils;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 审批联系人
 */

public class ChooseUserlView extends BaseComponentView{
    public static int APPROVAL_REQUEST_CODE = 300;
    /**
     * Shared counter: each three-argument instance takes the next code (400, 401, ...). The
     * one-argument constructor keeps 13 and leaves activity null.
     */
    public static int REQUEST_CODE_CHOOSE_SINGLE_USER = 400;
    protected boolean isRequired = false;
    /**
     * Set to userGroups.size() before a multi pick, so getDisableUserList excludes every stored
     * group.
     */
    private int optGroup = 0;
    private RecvUserHelper recvUserHelper;
    private List<String> userGroups;
    private String chooseUserIds;
    private TextView nameTv;
    private TextView content;
    private ImageView arrow;
    private String tag="flow2user";
    private int requestcode=13;
    private Activity activity;
    private ContactView contactView;

    public ChooseUserlView(Activity context) {
        super(context);
    }

    public ChooseUserlView(Activity context, String attrs, String name) {
        super(context, attrs, name);
        requestcode=REQUEST_CODE_CHOOSE_SINGLE_USER++;
        activity = context;
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // In read-only mode the arrow is hidden, tapping the content does nothing, the hint is
        // cleared and the label is recolored.
        if(!editable){
            arrow.setVisibility(View.GONE);
            content.setOnClickListener(null);
            content.setHint("");
            nameTv.setTextColor(context.getResources().getColor(R.color.flow2_name_color));
        }
    }

    @Override
    public void setViewType(int viewType) {
        super.setViewType(viewType);
        // Without attrs no click listener is attached, so the field cannot open a picker.
        if(attrs == null){
            return;
        }
        contactView = JsonUtils.parseJsonWithGson(attrs, ContactView.class);
        if(contactView!=null){
            isRequired = contactView.isRequired();
            // The required marker "(必填)" is added only when a placeholder exists. Otherwise the
            // layout's hint stays.
            if(!TextUtils.isEmpty(contactView.getPlaceholder())){
                content.setHint(contactView.getPlaceholder());
                if(isRequired)
                    content.setHint(contactView.getPlaceholder()+"(必填)");
                else
                    content.setHint(contactView.getPlaceholder());
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(contactView == null)
                        return;
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    // Concatenating "" turns a null type into "null", so a missing type takes the
                    // multi-select path.
                    if((contactView.getContactType()+"").equals("选一人")){
                        chooseSingleUser();
                    }else {
                        // optGroup is set past the last group so every existing group is disabled
                        // in the picker.
                        optGroup = userGroups.size();
                        chooseUser();
                    }
                }
            });
        }
    }

    // 选择联系人
    private void chooseSingleUser(){
        Intent intent = new Intent(context, ChooseSingleUserActivity.class);
        // The single-user screen reports its pick through the RESULT_CANCELED branch of
        // dealActivityResult.
        context.startActivityForResult(intent, requestcode);
    }

    private void chooseUser() {
        if (FastClickUtil.isFastClick()) {
            return;
        }
        ArrayList<String> disableList = getDisableUserList();
        recvUserHelper.setDisableUserIds(disableList);

        recvUserHelper.chooseUser((CoreBaseActivity)context, Message_Choose.class,tag, requestcode);
    }

    @Override
    protected void init() {
        recvUserHelper = new RecvUserHelper();
        userGroups = new ArrayList<>();
    }

    @Override
    protected void initView() {
        nameTv = (TextView) view.findViewById(R.id.name_tv);
        content = (TextView) view.findViewById(R.id.content);
        arrow = (ImageView) view.findViewById(R.id.arrow_image);

        nameTv.setText("联系人");
        // A value set before the view is built is shown here as a label from the helper.
        if (!TextUtils.isEmpty(value)) {
            recvUserHelper.setRecvUserIds(value);
            chooseUserIds = value;
            String name = recvUserHelper.getLabel2();
            content.setText(name);
        }
    }

    @NonNull
    private ArrayList<String> getDisableUserList() {
        // Unlike the approval view, neither the current user nor any copy list is excluded.
        ArrayList<String> disableList = new ArrayList<>();
        String disableStr = "";
        for (int i = 0; i < userGroups.size(); i++)
            if (optGroup != i)
                disableStr += "," + userGroups.get(i);
        if (!TextUtils.isEmpty(disableStr))
            disableList.addAll(Arrays.asList(disableStr.substring(1).split(",")));
        return disableList;
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestcode && resultCode == Activity.RESULT_OK) {
            // The shared selection is cloned so later picks elsewhere don't change this helper.
            recvUserHelper.setWorksArray((ArrayList) ChooseHelper.allSelectedUser.clone());
            chooseUserIds = recvUserHelper.getRecvUsers();
            setDeptLabelText();
        }

        // A single pick returns a serialized UserInfor under "user". Null data or a missing extra
        // leaves the previous selection.
        if (requestCode == requestcode && resultCode == Activity.RESULT_CANCELED) {
            if(data != null) {
                Serializable value = data.getSerializableExtra("user");
                if (value != null) {
                    UserInfor user = (UserInfor) value;
                    content.setText(user.Name);
                    chooseUserIds = "" + user.UserID;
                }
            }
        }
    }

    /**
     * One user shows their name and several show a count, for example three users give "3个同事". A
     * null or empty work array leaves the text unchanged.
     */
    private void setDeptLabelText() {
        if (recvUserHelper.getWorksArray() != null) {
            if (recvUserHelper.getWorksArray().size() > 0) {
                String labelText = "";
                if (recvUserHelper.getWorksArray().size() == 1) {
                    UserInfor worksUser= (UserInfor) recvUserHelper.getWorksArray().get(0);
                    labelText = labelText + worksUser.Name;
                } else {
                    labelText = labelText + recvUserHelper.getWorksArray().size() + "个同事";
                }
                content.setText(labelText);
            }
        }
    }

    @Override
    public void setName(String name){
        super.setName(name);
        nameTv.setText(name + "");
    }

    @Override
    public String getValue() {
        // Before attrs are parsed the field reports "".
        if(contactView == null)
            return "";
        // 多选时从已选人员取值
        String contactType = contactView.getContactType() != null?contactView.getContactType():"";
        // In single mode chooseUserIds keeps what dealActivityResult stored. In multi mode it is
        // re-read from the helper.
        if(!contactType.equals("选一人")) {
            chooseUserIds = recvUserHelper.getRecvUsers();
        }
        // Reading the value also rewrites the label from the work array.
        setDeptLabelText();

        return chooseUserIds;
    }

    @Override
    public void setValue(String value) {
        recvUserHelper.setRecvUserIds(value);
        chooseUserIds = value;
    }

    @Override
    public boolean isValueEnable() {
        String userIds = getValue();
        // An empty value fails only when attrs marked the field required. The toast names the
        // field.
        if (isRequired && TextUtils.isEmpty(userIds)) {
            Toast.makeText(context, "请选择" + name, Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.isValueEnable();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_choose_user_view;
    }
}
