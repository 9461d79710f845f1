/*
 * Shows one document category as a list read from the database and hands the tapped document back
 * through the hosting activity. newInstance stores the category in the arguments. After the view
 * exists, initData reads the category, defaulting to 1, fills datas on a worker thread, and then
 * binds a FileChildListAdapter on the UI thread. A tap can be rejected for size when the host asks
 * for filtering; otherwise the host finishes with result 10010.
 */
package com.ixvivik.qihua.components.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseFragment;
import com.ixvivik.qihua.db.DBContactHelper;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.utils.AttachmentHelper;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;

import java.io.Serializable;
import java.util.ArrayList;

public class FileDocomentFragment extends CoreBaseFragment {
    private View view;

    private ListView listview;
    private FileChildListAdapter adapter;
    /**
     * The worker thread fills this list and the UI thread then reads it, both through the adapter
     * and on item clicks.
     */
    private ArrayList<Document> datas = new ArrayList<>();

    public static FileDocomentFragment newInstance(int type) {
        FileDocomentFragment newFragment = new FileDocomentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_filelist, container, false);
        initViewFromXML();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public void initViewFromXML() {
        listview = (ListView) view.findViewById(R.id.lv_listview);
        listview.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onDestroyView() {
        // Clearing the view makes a UI runnable that arrives late skip the binding after the view
        // is gone.
        listview = null;
        super.onDestroyView();
    }

    public void initData() {
        final int finalType;
        if (getArguments() != null)
            finalType = getArguments().getInt("type", 1);
        else
            finalType = 1;

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DBContactHelper db = new DBContactHelper(getActivity());
                db.getAllDocomentsFromType(datas, finalType);
                Activity activity = getActivity();
                // If the fragment was detached while the query ran, there is no activity to post
                // to, so the loaded rows are dropped.
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new FileChildListAdapter(getActivity(), datas);
                        adapter.notifyDataSetChanged();
                        if (listview != null) {
                            listview.setAdapter(adapter);
                            // The empty marker is only ever shown, never hidden again, because the
                            // list is loaded once per view.
                            if (datas.size() == 0)
                                getView().findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast assumes the host is FileListActivity; the size check runs only when that
            // activity was opened for attachments.
            if (((FileListActivity) (getActivity())).isNeedFilter()) {
                boolean isOutOfSize = AttachmentHelper.isFileOutOfSize(mQihuaJni, datas.get(position).filePath);
                if (isOutOfSize) {
                    Toast.makeText(getActivity(), "文件不能大于" + mQihuaJni.GetMaxFileSize() + " M", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Intent intent = new Intent();
            intent.putExtra("file", (Serializable) datas.get(position));
            // Result 10010 is what FileChooserManageActivity recognises and forwards, with the
            // Document under "file".
            getActivity().setResult(10010, intent);
            getActivity().finish();
        }
    };
}
