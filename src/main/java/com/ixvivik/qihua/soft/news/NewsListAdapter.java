/*
 * Binds NewsVo items to the activity_issued_item row layout for the news list screens. setList
 * replaces the whole list. getView sets every view of a row on each call, including the ones it
 * hides, so a recycled row never keeps anything from an earlier item. When an
 * OnActionClickListener is set, each row shows an action icon that passes the icon view and that
 * row's item to the listener. The native handle is used only to look up the file server for a
 * row's first picture.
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
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表行：首图、标题、摘要、时间与来源；未读显示"未读"，置顶显示图标。
 * 设置了 OnActionClickListener 时行右侧显示操作按钮（审批用）。
 */
public class NewsListAdapter extends BaseAdapter {

    /**
     * anchor is the clicked icon view, so the caller can position a popup against it.
     */
    public interface OnActionClickListener {
        void onActionClick(View anchor, NewsVo news);
    }

    private Context context;
    private QihuaJni jni;
    private List<NewsVo> list = new ArrayList<>();
    private OnActionClickListener actionListener;

    public NewsListAdapter(Context context, QihuaJni jni) {
        this.context = context;
        this.jni = jni;
    }

    public void setOnActionClickListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * null becomes an empty list so getCount and getView never see null; the given list itself is
     * kept.
     */
    public void setList(List<NewsVo> list) {
        this.list = list == null ? new ArrayList<NewsVo>() : list;
        notifyDataSetChanged();
    }

    public List<NewsVo> getList() {
        return list;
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
        // Uses the position as the id, so ids change whenever setList supplies a different list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused through convertView, but their child views are looked up again on every
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_issued_item, parent, false);
        }
        ImageView head = (ImageView) convertView.findViewById(R.id.imgHead);
        ImageView state = (ImageView) convertView.findViewById(R.id.Image);
        TextView title = (TextView) convertView.findViewById(R.id.txtName);
        TextView content = (TextView) convertView.findViewById(R.id.txtContet);
        ImageView ding = (ImageView) convertView.findViewById(R.id.image_ding);
        TextView time = (TextView) convertView.findViewById(R.id.txtTime);
        TextView read = (TextView) convertView.findViewById(R.id.time_read);
        ImageView action = (ImageView) convertView.findViewById(R.id.img_cz);

        final NewsVo vo = list.get(position);
        title.setText(vo.Subject == null ? "" : vo.Subject);
        // The body text prefers content, then Summary, then an empty string.
        content.setText(TextUtils.isEmpty(vo.content) ? (vo.Summary == null ? "" : vo.Summary) : vo.content);
        String from = TextUtils.isEmpty(vo.sendName) ? "" : "  来自 " + vo.sendName;
        time.setText((TextUtils.isEmpty(vo.CreateTime) ? "" : StringUtils.getNewsData(vo.CreateTime)) + from);
        // A null SeeFlag counts as unread, the same as 0.
        boolean unread = vo.SeeFlag == null || vo.SeeFlag == 0;
        read.setVisibility(unread ? View.VISIBLE : View.GONE);
        read.setText("未读");
        // The in-approval icon shows only when ApproveFlag is exactly 0, which is the same
        // condition NewsManager.getAuditNews selects on.
        state.setVisibility(vo.ApproveFlag != null && vo.ApproveFlag == 0 ? View.VISIBLE : View.GONE);
        state.setImageResource(R.drawable.news_shenpizhong);
        ding.setVisibility(StringUtils.isShowTopImg(vo.endtoptime, vo.istop) ? View.VISIBLE : View.GONE);
        ding.setImageResource(R.drawable.ding);

        String fileName = "";
        if (!TextUtils.isEmpty(vo.PictureFile)) {
            // PictureFile holds comma-separated names and only the first is shown; "a.jpg,b.jpg"
            // gives "a.jpg", while ",b.jpg" gives an empty name and the default image.
            fileName = vo.PictureFile.split(",")[0];
        }
        if (TextUtils.isEmpty(fileName)) {
            head.setImageResource(R.drawable.xinwen03);
        } else {
            String url = "http://" + jni.GetFileServer(fileName) + fileName;
            Glide.with(context).load(url).placeholder(R.drawable.xinwen03).into(head);
        }

        // Both branches set the click listener, because a recycled row would otherwise keep the
        // handler and item of its previous position.
        if (actionListener != null) {
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onActionClick(v, vo);
                }
            });
        } else {
            action.setVisibility(View.GONE);
            action.setOnClickListener(null);
        }
        return convertView;
    }
}
