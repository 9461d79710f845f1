/*
 * Holds the shared form for writing meeting minutes and leaves the minute data to subclasses
 * through abstract hooks. onCreate calls init, then initView, then restoreMinute, so a subclass
 * reads its Intent before any views exist and fills them only after they are found. Every row
 * click goes through onClick, which calls either a hook (send, draft, start time, associate) or a
 * local helper (type popup, attachment picker, recipient chooser). Results from the three child
 * screens come back in onActivityResult. It updates the recipient label, passes a Notice to
 * setAssociateNotice, or checks a file before setAttachment. Both the back key and the back button
 * end in setDraft.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.adapter.SendFileListAdapter;
import com.ixvivik.qihua.components.choose.RecvUserHelper;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.meetingManager.MeetingNoticeUtils;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ToolUtils;
import com.ixvivik.qihua.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 写会议纪要页面的公共部分：界面控件、发送范围、附件、关联会议和会议类型的选择。
 * 子类负责纪要数据本身（恢复、发送、存草稿）。
 */
public abstract class AbstractAddMinuteActivity extends BaseActivity {

    /**
     * Uses RecvUserHelper's default request code; onActivityResult matches recipient results
     * against this same value.
     */
    protected static final int REQUEST_CHOOSE_USER = RecvUserHelper.DEFAULT_REQUEST_CODE;
    protected static final int REQUEST_ATTACHMENT = 2000;
    protected static final int REQUEST_ASSOCIATE_NOTICE = 500;
    /**
     * Checked in addAttachment before the picker opens: with 3 files already in flieList a toast
     * is shown instead.
     */
    private static final int MAX_ATTACHMENT = 3;

    protected SendFileListAdapter fileAdapter;
    /**
     * Paths of the attachments, handed to fileAdapter in initView; its size is what addAttachment
     * compares with MAX_ATTACHMENT.
     */
    protected List<String> flieList = new ArrayList<>();
    protected TextView relative_notice_name;
    protected ImageView relative_notice_add;
    protected ImageView deleteAssociate;
    protected EditText minute_title;
    protected TextView minute_start;
    protected EditText minute_address;
    protected TextView minute_join;
    protected EditText minute_join_content;
    protected EditText minute_edit_content;
    protected TextView minute_conf_type;
    protected RecvUserHelper fsfwHelper;
    protected MeetingNoticeUtils meetingNoticeUtils;

    private TextView minute_fsfw_name;
    private TextView minute_fsfw_count;
    private MyListView attachmentList;

    /** 读取 Intent 参数 */
    protected abstract void init();

    /** 把已有纪要（或关联的会议）填进界面 */
    protected abstract void restoreMinute();

    /** 选择会议开始时间 */
    protected abstract void setStartTime();

    /** 发送 */
    protected abstract void sendMinute();

    /** 离开页面：有改动时询问是否存草稿 */
    protected abstract void setDraft();

    /** 加入一个附件 */
    protected abstract void setAttachment(String path);

    /** 关联会议选定 */
    protected abstract void setAssociateNotice(Notice notice);

    /** 打开关联会议选择 */
    protected abstract void associateNotice();

    /** 取消关联会议 */
    protected abstract void deleteAssociateNotice();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_minute);
        fsfwHelper = new RecvUserHelper();
        meetingNoticeUtils = new MeetingNoticeUtils(this);
        // init runs first so Intent values are read before views exist; restoreMinute runs last
        // because it writes into the views that initView looks up.
        init();
        initView();
        restoreMinute();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_layout_title)).setText("会议纪要");
        findViewById(R.id.title_layout_leftRel_back).setOnClickListener(clickListener);
        findViewById(R.id.title_layout_rightRel_send).setOnClickListener(clickListener);

        relative_notice_name = (TextView) findViewById(R.id.relative_notice_name);
        relative_notice_add = (ImageView) findViewById(R.id.relative_notice_add);
        deleteAssociate = (ImageView) findViewById(R.id.delete_associate);
        findViewById(R.id.relative_notice_parent).setOnClickListener(clickListener);
        deleteAssociate.setOnClickListener(clickListener);

        minute_title = (EditText) findViewById(R.id.minute_title);
        minute_start = (TextView) findViewById(R.id.minute_start);
        findViewById(R.id.minute_start_parent).setOnClickListener(clickListener);
        minute_address = (EditText) findViewById(R.id.minute_address);
        minute_conf_type = (TextView) findViewById(R.id.minute_conf_type);
        findViewById(R.id.minute_conf_type_parent).setOnClickListener(clickListener);

        minute_join = (TextView) findViewById(R.id.minute_join);
        minute_join_content = (EditText) findViewById(R.id.minute_join_content);
        findViewById(R.id.minute_join_parent).setOnClickListener(clickListener);
        minute_join_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the typed participants into the one-line minute_join label, shortened by
                // getSubString so it fits.
                minute_join.setText(getSubString(minute_join, s.toString()));
            }
        });

        minute_edit_content = (EditText) findViewById(R.id.minute_edit_content);

        minute_fsfw_name = (TextView) findViewById(R.id.minute_fsfw_name);
        minute_fsfw_count = (TextView) findViewById(R.id.minute_fsfw_count);
        findViewById(R.id.minute_fsfw_parent).setOnClickListener(clickListener);

        findViewById(R.id.minute_attachment).setOnClickListener(clickListener);
        attachmentList = (MyListView) findViewById(R.id.lv_minute_attachment);
        // Only a subclass that implements DelePositionListener gets row-delete callbacks;
        // otherwise the adapter receives null.
        SendFileListAdapter.DelePositionListener deleteListener = null;
        if (this instanceof SendFileListAdapter.DelePositionListener) {
            deleteListener = (SendFileListAdapter.DelePositionListener) this;
        }
        fileAdapter = new SendFileListAdapter(this, flieList, deleteListener);
        attachmentList.setAdapter(fileAdapter);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Forwards to the instance method, so an override of onClick in a subclass receives
            // these clicks too.
            AbstractAddMinuteActivity.this.onClick(v);
        }
    };

    /**
     * 页面上各行的点击（子类实现 View.OnClickListener 时即用此方法）
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_layout_leftRel_back) {
            setDraft();
        } else if (id == R.id.title_layout_rightRel_send) {
            // Skipped when FastClickUtil reports a fast click, which guards against repeated
            // sends.
            if (!FastClickUtil.isFastClick()) {
                sendMinute();
            }
        } else if (id == R.id.relative_notice_parent) {
            associateNotice();
        } else if (id == R.id.delete_associate) {
            deleteAssociateNotice();
        } else if (id == R.id.minute_start_parent) {
            setStartTime();
        } else if (id == R.id.minute_conf_type_parent) {
            selectConfType(v);
        } else if (id == R.id.minute_join_parent) {
            // Toggles the participant text box between shown and gone.
            minute_join_content.setVisibility(minute_join_content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.minute_fsfw_parent) {
            if (!FastClickUtil.isFastClick()) {
                fsfwHelper.chooseUser(AbstractAddMinuteActivity.this, Message_Choose.class, "notice");
            }
        } else if (id == R.id.minute_attachment) {
            addAttachment();
        }
    }

    private void selectConfType(View anchor) {
        // A local "其他" entry with id 0 is appended after the stored types, so the popup offers a
        // row that matches the default id 0 of MeetingNoticeUtils.
        ArrayList<ConfNoticeType> types = dbSevice.getConfNoticeType();
        ConfNoticeType other = new ConfNoticeType();
        other.typeId = 0;
        other.typeName = "其他";
        types.add(other);
        meetingNoticeUtils.showMeetingTypePop(anchor, minute_conf_type, types);
    }

    private void addAttachment() {
        if (flieList.size() >= MAX_ATTACHMENT) {
            showToast("附件不能大于3个");
            return;
        }
        Intent intent = new Intent(this, FileChooserManageActivity.class);
        intent.putExtra("type", "attachment");
        // The chosen file comes back to onActivityResult under REQUEST_ATTACHMENT.
        startActivityForResult(intent, REQUEST_ATTACHMENT);
    }

    /**
     * 发送范围的显示："张三、李四..."和人数
     */
    protected void setDeptLabelText() {
        minute_fsfw_name.setText(fsfwHelper.getLabel());
        int count = fsfwHelper.getCount();
        // A count of 0 leaves the count label blank instead of showing "0人".
        minute_fsfw_count.setText(count > 0 ? count + "人" : "");
    }

    /**
     * 由部门 id 列表和用户 id 列表（都以逗号分隔）得到去重的人员；本地没有的 id 忽略
     */
    protected ArrayList<UserInfor> getRecvUsersFromNotice(String selectedDepartment, String selectedUser) {
        // Explicit users are added first, then each department's members. ids tracks every id
        // already added, so a person listed both directly and in a department appears only once.
        // For example, selectedUser "5,7|x" with a department holding users 7 and 9 gives users 5,
        // 7, 9 in that order, if all of them exist locally.
        ArrayList<UserInfor> users = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(selectedUser)) {
            for (String s : selectedUser.split(",")) {
                Integer id = parseId(s);
                if (id != null && !ids.contains(id)) {
                    // An id is recorded only when the local lookup finds the user, so an unknown
                    // id here can still be added later from a department list.
                    UserInfor user = dbSevice.getUserInfor(id);
                    if (user != null) {
                        ids.add(id);
                        users.add(user);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(selectedDepartment)) {
            for (String s : selectedDepartment.split(",")) {
                Integer deptId = parseId(s);
                if (deptId == null) {
                    continue;
                }
                ArrayList<UserInfor> deptUsers = dbSevice.getAllUserInDept(deptId);
                if (deptUsers == null) {
                    continue;
                }
                for (UserInfor user : deptUsers) {
                    if (user != null && !ids.contains(user.UserID)) {
                        ids.add(user.UserID);
                        users.add(user);
                    }
                }
            }
        }
        return users;
    }

    /**
     * Trims the text, keeps what comes before the first '|', then parses it: " 12|name" gives 12,
     * while "abc" gives null and the caller skips it.
     */
    private static Integer parseId(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (t.contains("|")) {
            t = t.substring(0, t.indexOf('|'));
        }
        try {
            return Integer.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 把 str 截成 textView 一行放得下的长度，放不下时以"..."结尾
     */
    protected String getSubString(TextView textView, String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        Paint paint = textView.getPaint();
        // The usable width leaves out padding; before layout getWidth is 0, so half the screen
        // width is used instead.
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) {
            width = ToolUtils.getScreenWidth(this) / 2;
        }
        if (paint.measureText(str) <= width) {
            return str;
        }
        String ellipsis = "...";
        int end = str.length();
        // Removes one character at a time until the prefix plus the ellipsis fits. Say each
        // character and dot measures 10px and the width is 60. "ABCDEFG" (70px) fails the full
        // check, and end falls from 7 to 3, where "ABC..." measures 60, so "ABC..." is returned.
        // If nothing fits, end reaches 0 and the result is just "...".
        while (end > 0 && paint.measureText(str.substring(0, end) + ellipsis) > width) {
            end--;
        }
        return str.substring(0, end) + ellipsis;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_USER && resultCode == RESULT_OK) {
            // Stores a clone of the ChooseHelper selection, which is the shared list that
            // onDestroy clears.
            fsfwHelper.setWorksArray((ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone());
            setDeptLabelText();
        } else if (requestCode == REQUEST_ASSOCIATE_NOTICE && resultCode == RESULT_OK && data != null) {
            // 0 is the default when the extra is missing and means no meeting was chosen, so no
            // Notice lookup happens.
            int associateId = data.getIntExtra("associateId", 0);
            if (associateId != 0) {
                setAssociateNotice(dbSevice.getNoticeById(associateId));
            }
        } else if (requestCode == REQUEST_ATTACHMENT && (resultCode == RESULT_OK || resultCode == 10010)) {
            String filePath = "";
            try {
                if (resultCode == 10010) {
                    if (data != null) {
                        Document d = (Document) data.getSerializableExtra("file");
                        filePath = d.filePath;
                    }
                } else if (data != null && data.getData() != null) {
                    // Drops the first seven characters of the URI string and URL-decodes the rest
                    // to get a path.
                    filePath = Uri.decode(data.getData().toString().substring(7));
                }
            } catch (Exception e) {
                // Any failure here leaves filePath empty, so the method returns below without
                // adding anything.
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            File file = new File(filePath);
            // A max size of 0 turns off the size check. The checks run in order, so an empty file
            // is reported before a comma in the path or an oversized file.
            long maxSize = mQihuaJni.GetMaxFileSize();
            if (file.length() == 0) {
                Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
            } else if (filePath.contains(",")) {
                Toast.makeText(this, "附件名称不能包含逗号", Toast.LENGTH_SHORT).show();
            } else if (maxSize != 0 && file.length() > maxSize) {
                Toast.makeText(this, "附件过大", Toast.LENGTH_SHORT).show();
            } else {
                setAttachment(filePath);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here so the activity does not close on its own; setDraft
            // handles leaving the page.
            setDraft();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open type popup and clears the ChooseHelper selection that
        // onActivityResult copied from.
        meetingNoticeUtils.releaseMeetingTypeWindow();
        ChooseHelper.clearAllSelectedUser();
    }
}
