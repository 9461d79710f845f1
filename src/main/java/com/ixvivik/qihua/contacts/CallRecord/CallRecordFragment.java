/*
 * Lists call history fetched from the database service on a background thread and shown through
 * the inner CallAdapter. Each row shows a coloured initial, the name with a repeat count, the
 * direction and the time. The list reloads on every onResume and whenever this page is selected. A
 * row tap opens UserInforAcitvity for a linked contact; otherwise it triggers the row's call
 * button, whose click reaches the parent fragment with a UserInfor in the tag.
 */
package com.ixvivik.qihua.contacts.CallRecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.ContactPageChangeListener;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import java.util.ArrayList;

/**
 * 通讯录 "最近联系人" 页：通话记录(qihua_call，每个联系人一行，最近的在前)。
 * 点击组织内联系人打开其资料；拨号交给所在的 MyPhoneListFragment(R.id.imgCall，tag 为 UserInfor)。
 */
public class CallRecordFragment extends BaseFragment implements ContactPageChangeListener {
    /**
     * Initial backgrounds cycle by row position, e.g. row 7 uses index 1, the green one.
     */
    private static final int[] HEAD_COLORS = {R.drawable.color_blue, R.drawable.color_green,
            R.drawable.color_light_blue, R.drawable.color_orange, R.drawable.color_yellow, R.drawable.color_pink};

    private ListView listView;
    private TextView emptyTv;
    /**
     * Shared with CallAdapter and changed only inside the Runnable posted to mHandler, so loading
     * and display go through one place.
     */
    private final ArrayList<Call> calls = new ArrayList<>();
    private CallAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_record_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.call_record_listview);
        emptyTv = (TextView) view.findViewById(R.id.call_record_empty);
        adapter = new CallAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Call call = calls.get(position);
                if (call.userInfor != null) {
                    Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
                    intent.putExtra("User", call.userInfor);
                    startActivity(intent);
                } else {
                    // performClick runs the listener bound in getView, so an unlinked number is
                    // handled the same way as a tap on the button itself. If the parent fragment
                    // is not a listener, the button has no listener and the tap does nothing.
                    View callBtn = v.findViewById(R.id.imgCall);
                    if (callBtn != null) callBtn.performClick();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the screen comes back to the front.
        loadCalls();
    }

    @Override
    public void onPageSelected() {
        // Also reloads when this page becomes the selected one.
        loadCalls();
    }

    @Override
    public void onDestroyView() {
        // A null listView marks the view as destroyed; the posted result checks it and drops the
        // data instead of touching dead views.
        listView = null;
        super.onDestroyView();
    }

    private void loadCalls() {
        // Without the database service nothing loads and the current list stays as it is.
        if (mdbSevice == null) return;
        new Thread() {
            @Override
            public void run() {
                // The query runs off the calling thread, and its result is handed to mHandler,
                // which applies it to the list and adapter.
                final ArrayList<Call> list = mdbSevice.dataGetCallList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) return;
                        calls.clear();
                        // A null result clears the list and shows the empty text.
                        if (list != null) calls.addAll(list);
                        adapter.notifyDataSetChanged();
                        emptyTv.setVisibility(calls.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }.start();
    }

    /**
     * Falls back from the linked contact's Name to the stored call name, then to the number, then
     * to calluser; the result is "" when all are empty.
     */
    private static String displayName(Call call) {
        if (call.userInfor != null && !TextUtils.isEmpty(call.userInfor.Name)) return call.userInfor.Name;
        if (!TextUtils.isEmpty(call.callname)) return call.callname;
        if (!TextUtils.isEmpty(call.callnumber)) return call.callnumber;
        return call.calluser == null ? "" : call.calluser;
    }

    /**
     * Prefers callnumber and falls back to calluser, or "" when both are missing.
     */
    private static String number(Call call) {
        if (!TextUtils.isEmpty(call.callnumber)) return call.callnumber;
        return call.calluser == null ? "" : call.calluser;
    }

    private class CallAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return calls.size();
        }

        @Override
        public Object getItem(int position) {
            return calls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // There is no holder, so views are looked up on every bind; every field below is
                // set each time so recycled rows keep no stale text.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_contact_item, parent, false);
            }
            TextView catalog = (TextView) convertView.findViewById(R.id.personal_catalog);
            TextView head = (TextView) convertView.findViewById(R.id.personal_head_text);
            TextView nameTv = (TextView) convertView.findViewById(R.id.personal_name);
            TextView detail = (TextView) convertView.findViewById(R.id.personal_detail);
            TextView extra = (TextView) convertView.findViewById(R.id.personal_extra);
            ImageView callBtn = (ImageView) convertView.findViewById(R.id.imgCall);
            catalog.setVisibility(View.GONE);

            Call call = calls.get(position);
            String name = displayName(call);
            // A repeated entry shows its count, e.g. count 3 gives "Name (3)".
            nameTv.setText(call.count > 1 ? name + " (" + call.count + ")" : name);
            // Outcall 1 reads as outgoing and any other value as incoming; videoflag 1 appends the
            // video mark.
            String kind = (call.Outcall == 1 ? "呼出" : "呼入") + (call.videoflag == 1 ? " 视频" : "");
            detail.setText(kind + "  " + (call.calltime == null ? "" : call.calltime));
            extra.setText("");

            // The head shows the first character of the name, or "无" when the name is empty.
            head.setText(TextUtils.isEmpty(name) ? "无" : name.substring(0, 1));
            head.setBackgroundResource(HEAD_COLORS[position % HEAD_COLORS.length]);

            UserInfor user = call.userInfor;
            // For an unlinked call, a UserInfor is built from the call's name and number, with
            // isInCompany set to 1 and the number in Phone1, Mobile and Account. This way the
            // parent's click handler always finds a UserInfor in the tag.
            if (user == null) {
                user = new UserInfor();
                user.isInCompany = 1;
                user.Name = name;
                user.Phone1 = number(call);
                user.Mobile = number(call);
                user.Account = number(call);
            }
            callBtn.setTag(user);
            Fragment parentFragment = getParentFragment();
            // The call button shows only when the parent fragment can take its clicks. Otherwise
            // it is hidden and its listener removed, so a recycled row keeps no old handler.
            if (parentFragment instanceof View.OnClickListener) {
                callBtn.setVisibility(View.VISIBLE);
                callBtn.setOnClickListener((View.OnClickListener) parentFragment);
            } else {
                callBtn.setVisibility(View.GONE);
                callBtn.setOnClickListener(null);
            }
            return convertView;
        }
    }
}
