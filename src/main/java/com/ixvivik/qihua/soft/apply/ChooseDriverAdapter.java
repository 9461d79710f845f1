/*
 * List adapter for choosing one driver from a list of FlowDriver rows. The chosen user ID is kept
 * in checkIdTag and drawn as a check mark on the matching row. Both a row tap and a tap on the
 * check image go through check(), which stores the ID and redraws. Missing user details are
 * fetched from the database once per driver and cached on the driver.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowDriver;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.List;

/**
 * Drivers with a single choice. getCheckIdTag() is the chosen driver's user ID, 0 when none is
 * chosen. A tap on a row, or on its check mark, chooses that driver.
 */
public class ChooseDriverAdapter extends BaseAdapter {
    private Context context;
    private List<FlowDriver> list;
    /**
     * 0 stands for no choice. Every row compares its userid against this value to draw its mark.
     */
    private int checkIdTag = 0;

    public ChooseDriverAdapter(Context context, List<FlowDriver> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<FlowDriver> list) {
        this.list = list;
        // A driver that was removed can no longer be the choice.
        if (!containsDriver(checkIdTag)) {
            checkIdTag = 0;
        }
        notifyDataSetChanged();
    }

    public int getCheckIdTag() {
        return checkIdTag;
    }

    private boolean containsDriver(int userId) {
        if (list != null) {
            for (FlowDriver driver : list) {
                if (driver.userid == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    private void check(int userId) {
        checkIdTag = userId;
        // Redrawing the whole list clears the mark on the previously chosen row.
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The screen only sets a long-click listener on its list; a row tap chooses the driver.
        if (parent instanceof AdapterView && ((AdapterView<?>) parent).getOnItemClickListener() == null) {
            ((AdapterView<?>) parent).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    Object item = adapterView.getItemAtPosition(pos);
                    if (item instanceof FlowDriver) {
                        check(((FlowDriver) item).userid);
                    }
                }
            });
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_driver, parent, false);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.info = (TextView) convertView.findViewById(R.id.txtInfo);
            holder.check = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FlowDriver driver = list.get(position);
        UserInfor user = driver.userInfor;
        if (user == null) {
            // The database result is cached on the driver, so later redraws of this row skip the
            // query.
            user = QIhuaAPP.getInstance().dbSevice().getUserInfor(driver.userid);
            driver.userInfor = user;
        }
        if (user != null) {
            holder.name.setText(user.Name == null ? "" : user.Name);
            holder.info.setText(user.Mobile == null ? "" : user.Mobile);
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .into(holder.head);
        } else {
            // With no user record, the raw user ID is shown as the name, with the default avatar.
            holder.name.setText("" + driver.userid);
            holder.info.setText("");
            holder.head.setImageResource(R.drawable.moren_icon);
        }
        // The mark is set on every bind, because a recycled row still carries the previous row's
        // image.
        holder.check.setImageResource(driver.userid == checkIdTag ? R.drawable.select_p : R.drawable.select_n);
        // The listener is reset on each bind so it captures this row's driver, not the one the
        // recycled view showed before.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(driver.userid);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView head;
        TextView name;
        TextView info;
        ImageView check;
    }
}
