/*
 * Backs a three-column photo grid in which an optional first cell opens the camera and every other
 * cell shows one image file with a checkbox. getView binds each cell and routes both cell and
 * checkbox taps into toggle. toggle updates the caller-owned selected list under the single and
 * maxSelect rules, then reports to MyOnClickListener. setShowCamera changes getCount and the
 * position mapping, so the adapter must be notified if it changes after the grid is shown.
 */
package com.ixvivik.qihua.components.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.MyOnClickListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片网格：可选的第一格为拍照，其余每格一张图片带选择框。
 * 选中状态直接写在构造时传入的 selected 列表里。
 * 回调 MyOnClickListener.onClick(view, position, id, flag)：flag 1 点了拍照格，flag 2 选中状态改变。
 */
public class ChildAdapter extends BaseAdapter {
    public static final int FLAG_CAMERA = 1;
    public static final int FLAG_SELECT = 2;
    private static final int COLUMNS = 3;

    private Context context;
    private ArrayList<String> datas;
    private ArrayList<String> selected;
    private GridView gridView;
    private int itemSize;
    private boolean showCamera = false;
    private boolean single = false;
    private int maxSelect = 0;
    private MyOnClickListener myOnClickListener;

    public ChildAdapter(Context context, ArrayList<String> datas, ArrayList<String> selected, GridView gridView, int width) {
        this.context = context;
        this.datas = datas;
        this.selected = selected;
        this.gridView = gridView;
        // Each cell is a square whose side is a third of the given width, e.g. 1080 gives 360; a
        // width of 0 or less falls back to 200.
        this.itemSize = width > 0 ? width / COLUMNS : 200;
        if (gridView != null) {
            gridView.setNumColumns(COLUMNS);
        }
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** 单选：选中一张时取消其它 */
    public void setSingle(boolean single) {
        this.single = single;
    }

    /** 最多可选张数，0 表示不限 */
    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setMyOnClickListener(MyOnClickListener listener) {
        this.myOnClickListener = listener;
    }

    @Override
    public int getCount() {
        // With the camera cell on, five images give six cells.
        return datas.size() + (showCamera ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (showCamera) {
            // Position 0 is the camera cell and returns null, so image positions shift by one:
            // position 3 maps to datas index 2.
            return position == 0 ? null : datas.get(position - 1);
        }
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_child_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.child_image);
            holder.check = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The size is reapplied on every bind because recycled views may come from either kind of
        // cell.
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

        if (showCamera && position == 0) {
            // 拍照格
            holder.check.setVisibility(View.GONE);
            holder.check.setOnClickListener(null);
            // Cancels any Glide load still pending on a recycled image cell so it cannot replace
            // the camera icon later.
            Glide.clear(holder.image);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.add_jiahao);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myOnClickListener != null) {
                        myOnClickListener.onClick(v, position, v.getId(), FLAG_CAMERA);
                    }
                }
            });
            return convertView;
        }

        final String path = (String) getItem(position);
        holder.check.setVisibility(View.VISIBLE);
        // The checked state comes from the selected list rather than the recycled view, so reused
        // cells show the right tick.
        holder.check.setChecked(selected.contains(path));
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(new File(path)).placeholder(R.drawable.pic_default).centerCrop().into(holder.image);

        // A CheckBox flips its own state before onClick runs, so toggle sees the new state
        // directly.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(v, holder.check, position, path);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap elsewhere on the cell flips the box by hand first, because toggle expects
                // the box to already hold its new state.
                holder.check.setChecked(!holder.check.isChecked());
                toggle(v, holder.check, position, path);
            }
        });
        return convertView;
    }

    /** check 已切换到新状态 */
    private void toggle(View v, CheckBox check, int position, String path) {
        // When the box was just checked, single mode empties selected so only this path remains.
        // Otherwise a full list (e.g. maxSelect 9 with 9 paths) rejects a new path: the box is
        // unchecked, a toast is shown, and the method returns with no callback.
        if (check.isChecked()) {
            if (single) {
                selected.clear();
            } else if (maxSelect > 0 && selected.size() >= maxSelect && !selected.contains(path)) {
                check.setChecked(false);
                Toast.makeText(context, "最多只能选择" + maxSelect + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            // This guard keeps selected free of duplicates if an already selected path is checked
            // again.
            if (!selected.contains(path)) {
                selected.add(path);
            }
        } else {
            selected.remove(path);
        }
        if (single) {
            // Single mode redraws the grid so the previously checked cell loses its tick; in multi
            // mode only this cell changed.
            notifyDataSetChanged();
        }
        if (myOnClickListener != null) {
            // Fires for both checks and unchecks, after selected already holds the new state.
            myOnClickListener.onClick(v, position, v.getId(), FLAG_SELECT);
        }
    }

    static class ViewHolder {
        ImageView image;
        CheckBox check;
    }
}
