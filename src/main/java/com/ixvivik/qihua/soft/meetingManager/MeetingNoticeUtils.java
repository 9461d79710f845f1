/*
 * Shows a drop-down list of meeting types under an anchor row and remembers the chosen type's id.
 * showMeetingTypePop builds the list from the given types. A tap on a row writes the type name
 * into the given TextView, stores the type's id in selectedTypeId and closes the popup through
 * releaseMeetingTypeWindow. releaseMeetingTypeWindow is the one place that clears typeWindow, and
 * each new show calls it first, so only one popup is held at a time.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.enty.ConfNoticeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议类型选择：在类型行下方弹出类型列表，选中后写入显示文字并记住类型 id。
 */
public class MeetingNoticeUtils {

    private Activity activity;
    /**
     * Starts at 0, the same id AbstractAddMinuteActivity gives its added "其他" entry, so an
     * untouched selection reads as that type.
     */
    private int selectedTypeId = 0;
    private PopupWindow typeWindow;

    public MeetingNoticeUtils(Activity activity) {
        this.activity = activity;
    }

    public void setSelectedTypeId(int typeId) {
        this.selectedTypeId = typeId;
    }

    /**
     * 当前选中的会议类型 id，未选为 0（"其他"）
     */
    public int getSelectedTypeId() {
        return selectedTypeId;
    }

    /**
     * 在 anchor 下方列出 types，选中后把类型名写到 selector 并记住 id
     */
    public void showMeetingTypePop(View anchor, final TextView selector, final ArrayList<ConfNoticeType> types) {
        // Closing any earlier popup first keeps a single window; when there are no types the
        // method returns right after this and shows nothing.
        releaseMeetingTypeWindow();
        if (types == null || types.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (ConfNoticeType type : types) {
            // A null name is shown as an empty row, so that row still lines up with its position
            // in types.
            names.add(type.typeName == null ? "" : type.typeName);
        }
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes types directly because names was filled in the same order, with
                // one entry per type.
                ConfNoticeType type = types.get(position);
                selectedTypeId = type.typeId;
                if (selector != null) {
                    selector.setText(type.typeName);
                }
                releaseMeetingTypeWindow();
            }
        });
        // Before layout the anchor width is 0, so the popup falls back to matching its parent.
        int width = anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        typeWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        typeWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Together with the focusable flag and the background drawable, this lets a touch outside
        // the list close the popup.
        typeWindow.setOutsideTouchable(true);
        typeWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    /**
     * 关闭类型列表（页面销毁时调用）
     */
    public void releaseMeetingTypeWindow() {
        if (typeWindow != null) {
            try {
                if (typeWindow.isShowing()) {
                    typeWindow.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss throws, so the next show starts from a null window.
            typeWindow = null;
        }
    }
}
