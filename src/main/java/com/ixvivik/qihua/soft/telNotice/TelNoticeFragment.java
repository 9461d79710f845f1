package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.UIAlertView;

import java.util.ArrayList;

/**
 * List of received or sent phone notices. Pull-to-refresh reloads from the database, and load-more
 * is disabled.
 */
public class TelNoticeFragment extends BaseFragment  implements DragListView.onRefreshAndLoadMoreListener {

    /**
     * Read from argument "type". Without arguments it stays NOTICE_RECEIVED.
     */
    public int type = NOTICE_RECEIVED;

    //收到的
    public static final int NOTICE_RECEIVED = 0;
    //发送的
    public static final int NOTICE_SENT = 1;

    private ImageView emptyView;

    private DragListView listView;

    private TelNoticeListAdapter adapter;

    private ArrayList<TelNotice> telNotices = new ArrayList<>();

    private void getParams(){
        Bundle bundle = getArguments();
        if(bundle!=null){
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getParams();
        View view = inflater.inflate(R.layout.fragment_tel_notice_list, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        listView = (DragListView) view.findViewById(R.id.tel_notice_list);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setRefreshableAndLoadMoreable(true,false);
        listView.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a TelNoticeActivity, or this cast throws.
        adapter = new TelNoticeListAdapter((TelNoticeActivity) getActivity(),type,mQihuaJni,telNotices);
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of the data, so position 1 maps to telNotices[0].
                TelNotice telNotice = telNotices.get(position-1);
                // Drafts and failed sends reopen the editor. Other notices are marked seen
                // (SetSeeInfo with 5) and open the detail screen.
                if(telNotice.draftflag==1||telNotice.sendfail==1){
                    Intent it = new Intent(getActivity(), AddTelNoticeActivity.class);
                    it.putExtra("TelNotice",telNotice);
                    startActivity(it);
                }else {
                    mQihuaJni.SetSeeInfo(5,telNotice.ID);
                    Intent it = new Intent(getActivity(), TelNoticeDetailActivity.class);
                    it.putExtra("TelNotice",telNotice);
                    startActivity(it);
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TelNotice telNotice = telNotices.get(position-1);
                UIAlertView alert = new UIAlertView();
                alert.show("删除信息", "是否要删除此条", "取消","确定",new UIAlertView.AlertCallBack(){

                    @Override
                    public void onCallBack(boolean ok) {
                        if(ok){
                            // Removed from the database first, then from the in-memory list shown
                            // by the adapter.
                            mdbSevice.deleteTelNotice(telNotice.ID);
                            deleteNotice(telNotice);
                        }
                    }
                },getActivity());
                return true;
            }
        });
        initData();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
    }

    public void initData(){
        emptyView.setImageResource(R.drawable.no_tel_notice);
        // Replaces the list reference. Click handlers read this field, so it must be the same list
        // handed to the adapter.
        telNotices = mdbSevice.getTelNotice(type);
        adapter.setList(telNotices);
        listView.completeRefresh();
    }

    public void searchData(String serach){
        emptyView.setImageResource(R.drawable.no_search_result);
        telNotices = mdbSevice.searchTelNotice(type,serach);
        // Drafts are dropped from received search results. i-- keeps the index on the element
        // shifted into the removed slot; removing item 2 of [a, b, c] checks c next at index 2.
        for(int i=0;i<telNotices.size();i++){
            if(type==NOTICE_RECEIVED&&telNotices.get(i).draftflag==1){
                telNotices.remove(telNotices.get(i));
                i--;
            }
        }
        adapter.setList(telNotices);
    }

    public void updateProgress(int id, int progress) {
        if(adapter!=null){
            adapter.updateProgress(id,progress);
        }
    }

    /**
     * Stops adapter playback before reloading so no playing row outlives its data.
     */
    public void resetList(){
        if(adapter!=null) {
            adapter.stopPlay();
            initData();
        }
    }

    public void deleteNotice(TelNotice telNotice){
        // The list is changed only when an adapter exists to be notified. contains and remove
        // match through equals.
        if(telNotices!=null&&telNotices.contains(telNotice)){
            if(adapter!=null){
                telNotices.remove(telNotice);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
