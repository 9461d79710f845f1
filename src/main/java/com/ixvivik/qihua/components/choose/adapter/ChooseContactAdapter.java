/*
 * Adapter for the picker's phone-contact page. Rows are ordered by sortLetters, and a letter
 * header appears on the first row of each letter. A row's enabled and checked states come from
 * ChooseContactManager, keyed by the account (the first number). Every tap goes through
 * onContactChecked, which applies the host's rules, updates the manager, re-reads the real state
 * and notifies the host. Section ids are the uppercase first character of sortLetters, or '#' when
 * it is empty.
 */
package com.ixvivik.qihua.components.choose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.manager.ChooseContactManager;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人界面"联系人"页：按拼音首字母分组的手机联系人列表，每行带选择框。
 * 联系人的账号取第一个号码(与 CoreUtil.getLocalContactFromQihua_LocalCall 一致)。
 */
public class ChooseContactAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Chosen by position modulo 6, so avatar colour follows row position rather than the contact;
     * position 7 gives index 1.
     */
    private static final int[] HEAD_COLORS = {R.drawable.color_blue, R.drawable.color_green,
            R.drawable.color_light_blue, R.drawable.color_orange, R.drawable.color_yellow, R.drawable.color_pink};

    private Context context;
    private List<SortModel> list;
    private OnChooseListener onChooseListener;
    private ChooseContactManager chooseContactManager;

    public ChooseContactAdapter(Context context, List<SortModel> list, OnChooseListener onChooseListener,
                                ChooseContactManager chooseContactManager) {
        this.context = context;
        this.list = list;
        this.onChooseListener = onChooseListener;
        this.chooseContactManager = chooseContactManager;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 联系人账号：第一个号码 */
    public static String getAccount(SortModel model) {
        // Returns "" when there is no usable first number, and onContactChecked refuses to select
        // such a row.
        if (model.numberList == null || model.numberList.isEmpty() || model.numberList.get(0) == null) {
            return "";
        }
        String number = model.numberList.get(0).number;
        return number == null ? "" : number;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.choose_contact_item, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) view.findViewById(R.id.catalog);
            holder.headText = (TextView) view.findViewById(R.id.contact_head_text);
            holder.name = (TextView) view.findViewById(R.id.contact_name);
            holder.number = (TextView) view.findViewById(R.id.contact_number);
            holder.check = (CheckBox) view.findViewById(R.id.contact_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final SortModel model = list.get(position);
        final String account = getAccount(model);

        // 每个字母的第一项显示分组标题
        int section = getSectionForPosition(position);
        // A header shows only on the row where its letter first appears. With sortLetters "a",
        // "A", "b", row 1 maps to section 'A' whose first row is 0, so its header is hidden.
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            // The header text is the stored first character, not uppercased; an empty value shows
            // "#".
            holder.catalog.setText(TextUtils.isEmpty(model.sortLetters) ? "#" : model.sortLetters.substring(0, 1));
        } else {
            holder.catalog.setVisibility(View.GONE);
        }

        // The avatar text is the first character of the name, with a fixed placeholder when the
        // name is empty.
        holder.headText.setText(TextUtils.isEmpty(model.name) ? "无" : model.name.substring(0, 1));
        holder.headText.setBackgroundResource(HEAD_COLORS[position % HEAD_COLORS.length]);
        holder.name.setText(model.name);
        holder.number.setText(account);

        // Enabled state and checked state are set on every bind because recycled rows still carry
        // the previous contact's values.
        boolean enable = chooseContactManager.isNodeEnable(account);
        holder.check.setEnabled(enable);
        holder.check.setButtonDrawable(enable ? R.drawable.checkbox_selector : R.drawable.xzlxr_xz_disable);
        holder.check.setChecked(chooseContactManager.isContactChecked(account));

        final CheckBox check = holder.check;
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时 CheckBox 已经切换，isChecked() 为新状态
                onContactChecked(check, account, check.isChecked());
            }
        });
        // A tap on the row toggles the box by hand and follows the same path as a direct tap;
        // disabled rows ignore it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check.isEnabled()) return;
                check.setChecked(!check.isChecked());
                onContactChecked(check, account, check.isChecked());
            }
        });
        return view;
    }

    private void onContactChecked(CheckBox check, String account, boolean checked) {
        // A row without an account can never stay checked.
        if (TextUtils.isEmpty(account)) {
            check.setChecked(false);
            return;
        }
        if (checked) {
            if (!onChooseListener.isAllowChooseContact()) {
                check.setChecked(false);
                Toast.makeText(context, "仅支持组织内联系人", Toast.LENGTH_LONG).show();
                return;
            }
            // Checked only when adding: outOfMaxChosenSize(1) asks whether one more pick would
            // pass the limit, and the box reverts if so.
            if (onChooseListener.isSetMaxChosenSize() && onChooseListener.outOfMaxChosenSize(1)) {
                check.setChecked(false);
                Toast.makeText(context, "超过最大人数上限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The box is set from the manager afterwards, so a contact the manager keeps selected
        // shows as checked again.
        chooseContactManager.dealChecked(account, checked);
        // 不可取消的联系人仍保持选中
        check.setChecked(chooseContactManager.isContactChecked(account));

        ArrayList<String> changed = new ArrayList<>();
        changed.add(account);
        // hasAdd carries the value the user requested, and the change list always holds this one
        // account.
        onChooseListener.notifyChosenChange(changed, checked, OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_CONTACT);
        onChooseListener.setChosenUserCountLabel();
    }

    /** 首字母(大写)的 char 值 */
    @Override
    public int getSectionForPosition(int position) {
        String letters = list.get(position).sortLetters;
        // Empty letters map to '#' (35); "zhang" maps to 'Z' (90).
        if (TextUtils.isEmpty(letters)) return '#';
        return Character.toUpperCase(letters.charAt(0));
    }

    /** 该字母首次出现的位置，没有则 -1 */
    @Override
    public int getPositionForSection(int section) {
        // Linear scan on every call; getView calls it once per bound row.
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).sortLetters;
            char first = TextUtils.isEmpty(letters) ? '#' : Character.toUpperCase(letters.charAt(0));
            // The section is cast back to char and uppercased so that it matches
            // getSectionForPosition.
            if (first == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    static class ViewHolder {
        TextView catalog;
        TextView headText;
        TextView name;
        TextView number;
        CheckBox check;
    }
}
