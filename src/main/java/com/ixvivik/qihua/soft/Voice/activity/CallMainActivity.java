/*
 * Dial pad: key taps append to the number, and the call log below is narrowed to entries
 * containing the typed digits. The full log is reloaded from the database on each resume and
 * copied into the shown list by filter(), which runs after every change to the number. Tapping a
 * log row copies its number into the field. The call button looks up a user by the number and
 * hands both to CallHelper.
 */
package com.ixvivik.qihua.soft.Voice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.callrecord.CallHelper;
import com.ixvivik.qihua.soft.callrecord.CallRecordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 拨号盘 (the phone button of the contacts tab): type a number, see the call log entries that
 * match it, and call by phone or over the network.
 */
public class CallMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This array and KEY_CHARS are parallel: the key at index i types character i. For example,
     * dial_key_star at index 10 types '*'. Adding a key means changing both.
     */
    private static final int[] KEY_IDS = {
            R.id.dial_key_0, R.id.dial_key_1, R.id.dial_key_2, R.id.dial_key_3, R.id.dial_key_4,
            R.id.dial_key_5, R.id.dial_key_6, R.id.dial_key_7, R.id.dial_key_8, R.id.dial_key_9,
            R.id.dial_key_star, R.id.dial_key_pound};
    private static final String KEY_CHARS = "0123456789*#";

    private TextView numberTv;
    private final List<Call> allCalls = new ArrayList<>();
    private final List<Call> shownCalls = new ArrayList<>();
    private CallRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_main);
        ((TextView) findViewById(R.id.title_layout_title)).setText("拨号");
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);

        numberTv = (TextView) findViewById(R.id.dial_number);
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        View delete = findViewById(R.id.dial_delete);
        delete.setOnClickListener(this);
        delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on delete clears the whole number. A short press removes one
                // character.
                numberTv.setText("");
                filter();
                return true;
            }
        });
        findViewById(R.id.dial_call).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.dial_list);
        adapter = new CallRecordAdapter(this, shownCalls);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header rows are added to this list, so the position indexes shownCalls
                // directly.
                Call call = shownCalls.get(position);
                if (!TextUtils.isEmpty(call.callnumber)) {
                    // Copying the row's number and refiltering narrows the list to entries
                    // containing that number.
                    numberTv.setText(call.callnumber);
                    filter();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        allCalls.clear();
        // The log is reloaded on every resume, so calls made from this screen appear when the user
        // returns.
        allCalls.addAll(dbSevice.dataGetCallList());
        filter();
    }

    /** Shows the log entries whose number or name contains the typed text (all when empty). */
    private void filter() {
        // Matching is by substring on the log number or on the matched user's Mobile. Typing "138"
        // keeps an entry numbered "13800001111". An empty field keeps every entry.
        String typed = numberTv.getText().toString();
        shownCalls.clear();
        for (Call call : allCalls) {
            if (TextUtils.isEmpty(typed)
                    || (call.callnumber != null && call.callnumber.contains(typed))
                    || (call.userInfor != null && call.userInfor.Mobile != null && call.userInfor.Mobile.contains(typed))) {
                shownCalls.add(call);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Digit keys are checked first and return early, so the other buttons are only tested for
        // non-key views.
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (KEY_IDS[i] == id) {
                numberTv.append(String.valueOf(KEY_CHARS.charAt(i)));
                filter();
                return;
            }
        }
        if (id == R.id.title_layout_leftRel) {
            finish();
        } else if (id == R.id.dial_delete) {
            CharSequence text = numberTv.getText();
            if (text.length() > 0) {
                numberTv.setText(text.subSequence(0, text.length() - 1));
                filter();
            }
        } else if (id == R.id.dial_call) {
            String number = numberTv.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                showToast("请输入号码");
                return;
            }
            // The user is looked up by the typed number and passed to CallHelper along with the
            // tapped view.
            UserInfor user = dbSevice.getUserByMobel(number);
            CallHelper.call(this, v, number, user);
        }
    }
}
