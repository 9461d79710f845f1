/*
 * Lists imported phone contacts grouped by first letter, with a letter side bar that jumps to each
 * group. loadContacts reads and sorts the rows on a background thread through PersonalContactUtil.
 * On the handler it then replaces the contacts list, refreshes the adapter, toggles the empty text
 * and rebuilds the side-bar letters in list order. The static PersonalContactUtil.isInitContact
 * flag decides whether onPageSelected reloads: it is cleared when the view is created and set
 * after each delivered load. Tapping a row forwards the click to that row's call icon, whose
 * listener is the parent fragment when the parent is a View.OnClickListener.
 */
package com.ixvivik.qihua.contacts;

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
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.SideBar;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;

/**
 * 通讯录 "个人通讯录" 页：已导入的手机联系人(Qihua_LocalCall)，按首字母分组，右侧字母索引。
 * 拨号交给所在的 MyPhoneListFragment(它处理 R.id.imgCall 的点击，tag 为 isInCompany = 1 的 UserInfor)。
 */
public class MyPhotosFragment extends BaseFragment implements ContactPageChangeListener {
    /**
     * Six backgrounds for the initial-letter head, chosen by position modulo 6, so the colours
     * cycle by row rather than staying with a contact.
     */
    private static final int[] HEAD_COLORS = {R.drawable.color_blue, R.drawable.color_green,
            R.drawable.color_light_blue, R.drawable.color_orange, R.drawable.color_yellow, R.drawable.color_pink};

    private ListView listView;
    private TextView emptyTv;
    private SideBar sideBar;
    /**
     * Changed only on the main thread, inside loadContacts' posted runnable. The adapter and the
     * letter lookup read it directly.
     */
    private final ArrayList<SortModel> contacts = new ArrayList<>();
    private ContactAdapter adapter;
    /**
     * Stops a second load from starting while one is running. It is cleared when the result is
     * posted back.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_photos_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.personal_listview);
        emptyTv = (TextView) view.findViewById(R.id.personal_empty);
        sideBar = (SideBar) view.findViewById(R.id.personal_sidebar);
        sideBar.setTextView((TextView) view.findViewById(R.id.personal_dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means no contact starts with the touched letter, so the list does not move.
                int position = getPositionForLetter(s);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Makes the whole row act like the call icon: performClick runs whatever listener
                // getView attached, or nothing when the icon has none.
                View call = v.findViewById(R.id.imgCall);
                if (call != null) call.performClick();
            }
        });
        // Marks the data as stale. A page selection before the load below completes finds loading
        // set and does nothing.
        PersonalContactUtil.isInitContact = false;
        loadContacts();
        return view;
    }

    @Override
    public void onPageSelected() {
        // Reloads only when the flag says the data is stale.
        if (!PersonalContactUtil.isInitContact) {
            loadContacts();
        }
    }

    private void loadContacts() {
        if (loading) return;
        loading = true;
        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread; the sorted list comes back non-null even when there
                // is no data.
                final ArrayList<SortModel> list = PersonalContactUtil.loadContacts();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the view check so that a load finishing after the view is
                        // gone does not block later loads.
                        loading = false;
                        // The view was destroyed, since onDestroyView nulls listView. The result
                        // is dropped and isInitContact stays false, so the next page selection
                        // reloads.
                        if (listView == null) return;
                        PersonalContactUtil.isInitContact = true;
                        contacts.clear();
                        contacts.addAll(list);
                        adapter.notifyDataSetChanged();
                        emptyTv.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                        // Letters are collected in list order without duplicates: rows with sort
                        // letters A, A, B give [A, B].
                        ArrayList<String> letters = new ArrayList<>();
                        for (SortModel model : contacts) {
                            String letter = firstLetter(model);
                            if (!letters.contains(letter)) letters.add(letter);
                        }
                        sideBar.setB(letters);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    private static String firstLetter(SortModel model) {
        // Contacts with empty sort letters fall into the "#" group.
        if (TextUtils.isEmpty(model.sortLetters)) return "#";
        // Only the first character counts, uppercased, so "abc" and "A" land in the same group.
        return model.sortLetters.substring(0, 1).toUpperCase();
    }

    private int getPositionForLetter(String letter) {
        if (TextUtils.isEmpty(letter)) return -1;
        for (int i = 0; i < contacts.size(); i++) {
            // Compares only the first character of the touched letter, ignoring case, and returns
            // the first matching row. Because the list is sorted, that row heads its group.
            if (firstLetter(contacts.get(i)).equalsIgnoreCase(letter.substring(0, 1))) {
                return i;
            }
        }
        return -1;
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_contact_item, parent, false);
            }
            TextView catalog = (TextView) convertView.findViewById(R.id.personal_catalog);
            TextView head = (TextView) convertView.findViewById(R.id.personal_head_text);
            TextView name = (TextView) convertView.findViewById(R.id.personal_name);
            TextView detail = (TextView) convertView.findViewById(R.id.personal_detail);
            TextView extra = (TextView) convertView.findViewById(R.id.personal_extra);
            ImageView call = (ImageView) convertView.findViewById(R.id.imgCall);

            SortModel model = contacts.get(position);
            String letter = firstLetter(model);
            // A row shows the catalog header only when its letter differs from the previous row's:
            // letters A, A, B show headers at positions 0 and 2.
            boolean first = position == 0 || !letter.equals(firstLetter(contacts.get(position - 1)));
            catalog.setVisibility(first ? View.VISIBLE : View.GONE);
            catalog.setText(letter);
            // Shows the first character of the name, or a fixed placeholder text when the name is
            // empty.
            head.setText(TextUtils.isEmpty(model.name) ? "无" : model.name.substring(0, 1));
            head.setBackgroundResource(HEAD_COLORS[position % HEAD_COLORS.length]);
            name.setText(model.name);
            // All numbers are joined with commas, and the same string serves both as display text
            // and as dial data.
            String numbers = PersonalContactUtil.joinNumbers(model);
            detail.setText(numbers);
            extra.setText("");

            // A new UserInfor is built on every bind and stored as the call icon's tag for the
            // parent's click handler. Phone1, Mobile and Account all carry the whole comma-joined
            // string, not a single number.
            UserInfor user = new UserInfor();
            user.isInCompany = 1;
            user.Name = model.name;
            user.Phone1 = numbers;
            user.Mobile = numbers;
            user.Account = numbers;
            call.setTag(user);
            Fragment parentFragment = getParentFragment();
            // The icon is shown and wired only when the parent can take the click and at least one
            // number exists. Otherwise it is hidden and its listener cleared, so a recycled row
            // cannot dial the previous contact.
            if (parentFragment instanceof View.OnClickListener && !TextUtils.isEmpty(numbers)) {
                call.setVisibility(View.VISIBLE);
                call.setOnClickListener((View.OnClickListener) parentFragment);
            } else {
                call.setVisibility(View.GONE);
                call.setOnClickListener(null);
            }
            return convertView;
        }
    }
}
