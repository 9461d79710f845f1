/*
 * Builds a list of collapsible sections, one per ApplyType, each an ApplyCollapseView filled with
 * its type's data. The section title is hidden when there is only one type, the type line is
 * hidden on the last section, and a listener set through setOnApplyCollapseOptListener is passed
 * to each section created after it is set.
 */
package com.ixvivik.qihua.soft.customApply.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivik.qihua.soft.customApply.utils.ApplyType;
import com.ixvivik.qihua.soft.customApply.views.ApplyCollapseView;

import java.util.List;

public class ApplyMangerTypeAdapter extends BaseAdapter {

    private Context context;

    private List<ApplyType> types;

    private ApplyCollapseView.OnApplyCollapseOptListener onApplyCollapseOptListener;

    public void setOnApplyCollapseOptListener(ApplyCollapseView.OnApplyCollapseOptListener listener) {
        this.onApplyCollapseOptListener = listener;
    }

    public ApplyMangerTypeAdapter(Context context, List<ApplyType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is created on each call; convertView is never reused.
        ApplyCollapseView view = new ApplyCollapseView(context);

        view.setData(types.get(position));

        // With a single type, that section is both the only and the last one, so both hide calls
        // run.
        if (getCount() == 1) {
            view.hideTitle();
        }

        if (position == getCount() - 1) {
            view.hideTypeLine();
        }
        if (onApplyCollapseOptListener != null) {
            view.setOnApplyCollapseOptListener(onApplyCollapseOptListener);
        }
        return view;
    }
}
