/*
 * Shows either discussion groups or common groups in one ListView, switched by a radio group.
 * loadData reads both lists from storage on a worker thread and refills them together on the
 * handler. switchList picks the visible list from showCommon, swapping the adapter, the empty text
 * and the create button. loadData runs on resume, on page selection, on a radio change and when
 * HanderRecvMsg sees a group or contacts change. A discussion-group tap opens the chat screen, and
 * the create button asks for a name before opening the member picker.
 */
package com.ixvivik.qihua.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.contacts.commonGroup.UsuallyTeamAdapter;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import java.util.ArrayList;

/**
 * 通讯录 "组" 页：讨论组(点击进入群聊) 和 常用组(点击进入组信息 GroupInfo，可新建)。
 */
public class PersonChatGroupFragment extends BaseFragment implements ContactPageChangeListener {

    private RadioGroup typeRadio;
    private TextView createCommonTv;
    private ListView listView;
    private TextView emptyTv;

    /**
     * Owned here and given by reference to chatGroupAdapter, so it is changed only on the main
     * thread, followed by notifyDataSetChanged.
     */
    private final ArrayList<ChatGroup> chatGroups = new ArrayList<>();
    /**
     * Handed to UsuallyTeamAdapter at construction and refilled in place by loadData.
     */
    private final ArrayList<ComGroup> comGroups = new ArrayList<>();
    private PersonChatGroupAdapter chatGroupAdapter;
    private UsuallyTeamAdapter comGroupAdapter;
    /**
     * false shows discussion groups. It is set from the radio selection and read by switchList,
     * updateEmpty and the item click.
     */
    private boolean showCommon = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_chat_group_fragment, container, false);
        typeRadio = (RadioGroup) view.findViewById(R.id.group_type_radio);
        createCommonTv = (TextView) view.findViewById(R.id.group_create_common);
        listView = (ListView) view.findViewById(R.id.group_listview);
        emptyTv = (TextView) view.findViewById(R.id.group_empty);

        chatGroupAdapter = new PersonChatGroupAdapter(chatGroups, mQihuaJni);
        comGroupAdapter = new UsuallyTeamAdapter(comGroups, getActivity());

        typeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showCommon = checkedId == R.id.group_type_common;
                // Switches at once using the data already held, then reloads both lists.
                switchList();
                loadData();
            }
        });
        createCommonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateCommonGroupDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 常用组的行由 UsuallyTeamAdapter 自己处理点击
                if (!showCommon && position < chatGroups.size()) {
                    Intent intent = new Intent(getActivity(), ChatMessageAcivity.class);
                    intent.putExtra("ChatGroup", chatGroups.get(position));
                    startActivity(intent);
                }
            }
        });
        // The first state shows discussion groups with whatever data is loaded so far; onResume
        // then fills it.
        switchList();
        return view;
    }

    private void switchList() {
        createCommonTv.setVisibility(showCommon ? View.VISIBLE : View.GONE);
        // Swapping the adapter makes the ListView lay out the new list from the top.
        listView.setAdapter(showCommon ? comGroupAdapter : chatGroupAdapter);
        emptyTv.setText(showCommon ? "暂无常用组" : "暂无讨论组");
        updateEmpty();
    }

    private void updateEmpty() {
        // Judges only the list currently shown, so common mode shows the empty text when there are
        // no common groups, even if discussion groups exist.
        boolean empty = showCommon ? comGroups.isEmpty() : chatGroups.isEmpty();
        emptyTv.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onPageSelected() {
        loadData();
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    private void loadData() {
        // Each call starts its own thread. Both sources are read off the main thread and swapped
        // in together.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ChatGroup> chats = DBServiceOfChatMessage.getInstance().GetAllChatGroup();
                final ArrayList<ComGroup> commons = CoreUtil.getInstance().getComGroups();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view was destroyed in the meantime.
                        if (listView == null) return;
                        chatGroups.clear();
                        // A null result leaves that list empty instead of failing.
                        if (chats != null) chatGroups.addAll(chats);
                        comGroups.clear();
                        if (commons != null) comGroups.addAll(commons);
                        // Both adapters are notified because both lists changed, whichever one is
                        // attached.
                        chatGroupAdapter.notifyDataSetChanged();
                        comGroupAdapter.notifyDataSetChanged();
                        updateEmpty();
                    }
                });
            }
        }.start();
    }

    /** 输入组名后去选人，ComGroup_Choose 确定时创建 */
    private void showCreateCommonGroupDialog() {
        final EditText nameEdit = new EditText(getActivity());
        nameEdit.setHint("请输入常用组名称");
        nameEdit.setSingleLine(true);
        new AlertDialog.Builder(getActivity())
                .setTitle("新建常用组")
                .setView(nameEdit)
                .setNegativeButton("取消", null)
                .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so a whitespace-only name counts as empty.
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            // The positive button still closes the dialog, so after this message
                            // the user has to open it again.
                            showToast("常用组名称不能为空");
                            return;
                        }
                        Intent intent = new Intent(getActivity(), ComGroup_Choose.class);
                        intent.putExtra("GROUP_NAME", name);
                        intent.putExtra("GROUP_TYPE", 100);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void HanderRecvMsg(int msgType, int wParam, int lParam, String s, String s1, String s2) {
        // The parent's handling runs first.
        super.HanderRecvMsg(msgType, wParam, lParam, s, s1, s2);
        switch (msgType) {
            case 200202: // 创建讨论组
            case 200203: // 修改讨论组
            case 200204: // 解散讨论组
            case 200205: // 添加成员
            case 200206: // 删除成员
            case 200207: // 退出讨论组
            case 200401: // 新建常用组
            case 200402: // 常用组改名
            case 200403: // 常用组成员
            case 200404: // 删除常用组
            case 200003: // 通讯录更新
                // Each listed type posts a reload to the handler, and other types are ignored. The
                // listView check skips the reload once the view is gone.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) loadData();
                    }
                });
                break;
            default:
                break;
        }
    }
}
