/*
 * Binds news items to the rows of IssuedActivity's list. Each row shows a status badge, an
 * optional pin icon, a thumbnail loaded with Glide, the subject, a text line and a date. Each
 * row's operations button records the tapped item in selectedNews and builds popList in
 * ShowListPopup. When an entry is chosen, listener2 reads its label from popList and dispatches it
 * to the matching IssuedActivity method. listener2 depends on popList still holding the entries
 * that were shown.
 */
package com.ixvivik.qihua.soft.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class IssuedActivityAdapter extends BaseAdapter {
    private     Context  context;
    private List<NewsVo> list;
    private  IssuedActivity issuedActivity;
    private NewsVo selectedNews;
    private QihuaJni jni;

    /**
     * The list is kept by reference, so changes the activity makes to the same list appear here
     * after a notify.
     */
    public IssuedActivityAdapter(List<NewsVo> list, Context context, IssuedActivity issuedActivity, QihuaJni jni) {
        this.list = list;
        this.context = context;
        this.issuedActivity = issuedActivity;
        this.jni = jni;
    }

    public List<NewsVo> getList() {
        return list;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to redraw.
     */
    public void setList(List<NewsVo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the item's ID.
        return position;
    }


    public  ListPopup.ClickItemListener listener2 = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int index) {
            // The index from the popup is mapped back to the label it showed, and the action is
            // then applied to selectedNews.
            String label = popList.get(index);
            if (label.equals("编辑")) {
                issuedActivity.EditNews(selectedNews);
            } else if (label.equals("发布")) {
                issuedActivity.ReSendNews(selectedNews);
            } else if (label.equals("被驳回理由")) {
                issuedActivity.ShowLiyou(selectedNews);
            }
            else if (label.equals("删除")){
                issuedActivity.DelNews(selectedNews);
            }
        }
    };
    private ArrayList<String> popList = new ArrayList<>();
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        View mView;
        // A recycled row reuses its ViewHolder from the tag instead of inflating the layout again.
        if (convertView == null) {
            holder = new ViewHolder();
            mView = LayoutInflater.from(context).inflate(R.layout.activity_issued_item, null);
            holder.imgHead = mView.findViewById(R.id.imgHead);
            holder.image_little = mView.findViewById(R.id.Image);
            holder.title = mView.findViewById(R.id.txtName);
            holder.content = mView.findViewById(R.id.txtContet);
            holder.ding = mView.findViewById(R.id.image_ding);
            holder.time = mView.findViewById(R.id.txtTime);
            holder.read = mView.findViewById(R.id.time_read);
            holder.imagebtn = mView.findViewById(R.id.img_cz);
            mView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            mView = convertView;
        }

        NewsVo vo = list.get(position);

        // Visibility is reset on every bind because a recycled row still carries the state of the
        // item it showed before.
        holder.image_little.setVisibility(View.VISIBLE);
        holder.imagebtn.setVisibility(View.VISIBLE);
        holder.ding.setVisibility(View.GONE);

        // The pin shows only when CreateTime is non-empty, toptime is one or two characters long
        // and StringUtils.isShowTopImg approves endtoptime and istop. For example, toptime "1"
        // reaches that check, while "abc" or an empty toptime hides the pin.
        if (vo.CreateTime != null && vo.CreateTime.length() > 0) {
            if (vo.toptime != null && vo.toptime.length() > 0) {
                if (vo.toptime.length() > 2) {
                    holder.ding.setVisibility(View.GONE);
                } else {

                    if (StringUtils.isShowTopImg(vo.endtoptime, vo.istop)) {
                        holder.ding.setVisibility(View.VISIBLE);
                        holder.ding.setImageResource(R.drawable.ding);
                    } else {
                        holder.ding.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.ding.setVisibility(View.GONE);
            }
        }

        // The badge is chosen in this order: draft, SendStatus 1, Revoke 1, then ApproveFlag 0, 1
        // and 2. INVISIBLE hides the button but keeps its space in the row.
        if(vo.draftflag != null && vo.draftflag == 1) {
            holder.image_little.setImageResource(R.drawable.draft);
            holder.imagebtn.setVisibility(View.GONE);
        }
        else
        {
            if(vo.SendStatus == 1) {
                holder.image_little.setImageResource(R.drawable.news_weifabu);
            }
            else if(vo.Revoke == 1) {
                holder.image_little.setImageResource(R.drawable.news_yichehui);
            }
            else if(vo.ApproveFlag == 0) {
                holder.image_little.setImageResource(R.drawable.news_shenpizhong);
                holder.imagebtn.setVisibility(View.INVISIBLE);
            }
            else if(vo.ApproveFlag == 1) {
                holder.image_little.setVisibility(View.GONE);
                holder.imagebtn.setVisibility(View.INVISIBLE);
            }
            else if(vo.ApproveFlag == 2) {
                holder.image_little.setImageResource(R.drawable.news_beibohui);
            }
        }

        String fileName = "";
        if (vo.PictureFile != null && vo.PictureFile.length() > 0) {
            // Only the first comma-separated name is used, so "a.jpg,b.jpg" gives "a.jpg". With no
            // pictures the name stays empty.
            fileName = vo.PictureFile.split(",")[0];
        }

        String httpUrl = "http://" + jni.GetFileServer("" + fileName) + fileName;

        Glide.with(QIhuaAPP.getInstance())
                .load(httpUrl)
                .placeholder(R.drawable.xinwen03)
                .into(holder.imgHead);

        String name = list.get(position).Subject;
        holder.title.setText(name);

        // Falls back to Summary when content is null or empty.
        String contentText = TextUtils.isEmpty(list.get(position).content) ? list.get(position).Summary : list.get(position).content;
        holder.content.setText(contentText);
        holder.time.setText(StringUtils.getNewsData(vo.CreateTime));
        // The read count is set but kept invisible.
        holder.read.setVisibility(View.INVISIBLE);
        holder.read.setText(vo.ReadTimes + "人已读");

        holder.imagebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Records the tapped row's item so that listener2 can act on it after the popup
                // closes.
                selectedNews = list.get(position);
                ShowListPopup(arg0);
            }
        });
        return mView;
    }

    /**
     * Entries follow the same order as the badge. Revoked items and items with ApproveFlag 0 or 1
     * return without showing a popup, and nothing happens while selectedNews is null.
     */
    public void ShowListPopup(View view)
    {
        if (selectedNews != null)
        {
            if(popList == null)
            {
                popList = new ArrayList<>();
            }
            else
            {
                // Cleared rather than replaced, so listener2 keeps reading the same list object.
                popList.clear();
            }

            if(selectedNews.draftflag != null && selectedNews.draftflag == 1) {
                popList.add("编辑");
                popList.add("删除");
            }
            else if(selectedNews.SendStatus == 1) {
                popList.add("发布");
                popList.add("编辑");
                popList.add("删除");
            }
            else if(selectedNews.Revoke == 1) {
                return;
            }
            else if(selectedNews.ApproveFlag == 0) {
                return;
            }
            else if(selectedNews.ApproveFlag == 1) {
                return;
            }
            else if(selectedNews.ApproveFlag == 2) {
                popList.add("被驳回理由");
                popList.add("编辑");
                popList.add("删除");
            }
            new ListPopup(context).show(view.findViewById(R.id.img_cz),popList, listener2);
        }
    }

    class ViewHolder {
        ImageView imgHead, image_little,ding,imagebtn;
        TextView title, content,time,read;
    }
}
