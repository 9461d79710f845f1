/*
 * Adapter that shows a list of attachment rows for sending, each with an icon, a name, a size and
 * a remove button. Each list entry is either a local file path or, in network mode, a
 * pipe-separated "id|name|size" string that getView splits with getAttachmentValue. getCount shows
 * at most fileLimit rows. Tapping a row's close button passes that row's position to the
 * DelePositionListener, and the caller is left to change the list and push it back through
 * setFlieList.
 */
package com.ixvivik.qihua.components.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendFileListAdapter extends BaseAdapter {

    private List<String> flieList = new ArrayList<>();
    private Context mContext;
    /**
     * Cap on the number of visible rows; entries past it stay in the list but are not shown.
     * Defaults to 3.
     */
    private int fileLimit=3;
    /**
     * Chooses how entries are parsed in getView. Only the two-argument setFlieList changes it; the
     * one-argument overload keeps the previous mode.
     */
    private boolean isNet;
    private DelePositionListener delePositionListener;

    public SendFileListAdapter(Context context, List<String> flieList, SendFileListAdapter.DelePositionListener listener) {
        this.mContext = context;
        this.flieList = flieList;
        this.delePositionListener = listener;
    }
    /**
     * Only stores the limit; rows are recounted the next time notifyDataSetChanged runs, for
     * example through setFlieList.
     */
    public void setFileLimit(int num){
        this.fileLimit=num;

    }

    public void setFlieList(List<String> newList) {
        flieList = newList;
        notifyDataSetChanged();
    }
    public void setFlieList(List<String> newList,boolean isNet) {
        flieList = newList;
        this.isNet=isNet;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 5 entries with the default limit of 3 gives 3 rows, positions 0 to 2.
        if (flieList.size() > fileLimit) {
            return fileLimit;
        } else {
            return flieList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return flieList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attachment_file, null);
        }
        ImageView imageView = BaseViewHolder.get(convertView, R.id.attachment_icon);
        ImageView attachment_close = BaseViewHolder.get(convertView, R.id.attachment_close);
        TextView nameTextView = BaseViewHolder.get(convertView, R.id.attachment_name);
        TextView sizeTextView = BaseViewHolder.get(convertView, R.id.attachment_size);

        // Network entries hold fields 0, 1 and 2 for id, name and size; the size is parsed as a
        // long before formatting, and the close button is hidden so these rows offer no remove
        // action.
        if(isNet){
            String fileid=getAttachmentValue(flieList.get(position),0);
            String filename=getAttachmentValue(flieList.get(position),1);
            String filesize=getAttachmentValue(flieList.get(position),2);

            Utility.setFujianIcon(imageView, fileid);
            nameTextView.setText(filename);
            sizeTextView.setText("" + Utility.formatThemeSize(Long.valueOf(filesize)));
            attachment_close.setVisibility(View.GONE);

        }else {
            // Local entries are paths; the name and byte length come from java.io.File, whose
            // length() is 0 for a file that does not exist.
            File file = new File(flieList.get(position));

            Utility.setFujianIcon(imageView, flieList.get(position));
            nameTextView.setText(file.getName());
            sizeTextView.setText("" + Utility.formatThemeSize(file.length()));
            attachment_close.setVisibility(View.VISIBLE);
        }

        // The listener is set on every bind because recycled rows would otherwise report the
        // position of the row they were first bound to.
        attachment_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delePositionListener != null) {
                    delePositionListener.deletePosition(position);
                }
            }
        });
        return convertView;
    }
    /**
     * Splits on a literal pipe (escaped because split takes a regex) and returns the field at
     * index type, or null for null or empty input or an index past the last field. Example:
     * "a|b|c" with type 2 gives "c".
     */
    public static String getAttachmentValue(String file ,int type){
        String filevalue=null;
        try {
            if (!TextUtils.isEmpty(file)) {
                filevalue = file.split("\\|")[type];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return filevalue;
    }

    public interface DelePositionListener {
        public void deletePosition(int position);
    }
}
