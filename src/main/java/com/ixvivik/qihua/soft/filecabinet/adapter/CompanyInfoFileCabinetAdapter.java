/*
 * Adapts a list of Companyfile records to rows that show a type icon, the file name, the sender
 * and the creation time. setList swaps the backing list and redraws. getView reuses recycled rows
 * through a ViewHolder stored as the view's tag, and picks the icon from the text after the last
 * dot of the file name.
 */
package com.ixvivik.qihua.soft.filecabinet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Companyfile;

import java.util.ArrayList;

/**
 * 公司文件柜列表适配器
 */

public class CompanyInfoFileCabinetAdapter extends BaseAdapter {
    private Context context;

    public CompanyInfoFileCabinetAdapter(Context context,ArrayList<Companyfile> list) {
        this.context = context;
        // Field initializers run before the constructor body, so this assignment replaces the
        // empty list declared further down.
        this.list =list;
    }

    public void setList(ArrayList<Companyfile> data){
        this.list = data;
        // Redraws so the rows match the new list; a null list shows zero rows through getCount.
        notifyDataSetChanged();
    }

    private ArrayList<Companyfile> list = new ArrayList<>();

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
        // Row ids are list positions, not record ids, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A null convertView means there is no row to recycle: one is inflated and its child views
        // are cached in a holder tag; otherwise the cached holder is reused.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_company_info_item_cabinet,null);
            mHolder.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
            mHolder.file_name  = (TextView) convertView.findViewById(R.id.file_name);
            mHolder.file_user  = (TextView) convertView.findViewById(R.id.file_user);
            mHolder.file_create_time = (TextView) convertView.findViewById(R.id.file_create_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Companyfile fileVo = list.get(position);

        if (fileVo.filename.contains(".")) {
            // Takes the text after the last dot, so "report.v2.XLSX" gives "XLSX", and "notes."
            // gives an empty suffix that falls through to the generic icon.
            String subfix = fileVo.filename.substring(fileVo.filename.lastIndexOf(".") + 1);
            // Extensions are compared case-insensitively.
            if (subfix.equalsIgnoreCase("txt")) {
                mHolder.file_icon.setImageResource(R.drawable.geshi04);
            } else if (subfix.equalsIgnoreCase("doc")) {
                mHolder.file_icon.setImageResource(R.drawable.geshi03);
            } else if (subfix.equalsIgnoreCase("gif")) {
                mHolder.file_icon.setImageResource(R.drawable.geshi02);
            } else if (subfix.equalsIgnoreCase("psd")) {
                mHolder.file_icon.setImageResource(R.drawable.geshi01);
            } else if (subfix.equalsIgnoreCase("jpg")) {
                mHolder.file_icon.setImageResource(R.drawable.geshi06);
            } else if (subfix.equalsIgnoreCase("png")) {
                mHolder.file_icon.setImageResource(R.drawable.geshi07);
            } else if (subfix.equalsIgnoreCase("zip")) {
                mHolder.file_icon.setImageResource(R.drawable.geshi09);
            } else if (subfix.equalsIgnoreCase("xlsx")) {
                mHolder.file_icon.setImageResource(R.drawable.geshi08);
            } else {
                // Any other extension, such as xls or pdf, gets the generic icon.
                mHolder.file_icon.setImageResource(R.drawable.geshi05);
            }
        } else {
            // 没有扩展名
            mHolder.file_icon.setImageResource(R.drawable.geshi05);
        }
        // All texts and the icon are set on every call, because a recycled row still holds the
        // previous record's values.
        mHolder.file_name.setText(fileVo.filename);
        mHolder.file_user.setText(fileVo.sendname);
        mHolder.file_create_time.setText(fileVo.createtime);
        return convertView;
    }
    class ViewHolder{
        ImageView file_icon;
        TextView file_name;
        TextView file_user;
        TextView file_create_time;
    }
}
