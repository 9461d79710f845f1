/*
 * Shows a draggable grid of app entries and a Kanner carousel above it, and opens the matching
 * screen when an entry is tapped. The entries live in softBeans, which a background task fills
 * from SoftUtil; the carousel is filled from the banner rows in DBServiceNews. Calls must come in
 * this order: onCreateView inflates the views and registers a local broadcast receiver,
 * onActivityCreated attaches the listeners and loads both data sets, and onDestroyView unregisters
 * the receiver and releases the carousel. Broadcasts and HanderRecvMsg commands either redraw the
 * grid or reload one of the data sets.
 */
package com.ixvivik.qihua.fragmentTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.soft.SoftBean;
import com.ixvivik.qihua.fragmentTab.soft.SoftFragmentAdapter;
import com.ixvivik.qihua.fragmentTab.soft.SoftUtil;
import com.ixvivik.qihua.soft.ReserveRooms.activitys.ThisMouth;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.HbgdUtil;
import com.ixvivik.qihua.utils.Kanner;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.threadUtil.ThreadManager;
import com.ixvivik.qihua.view.DragGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SoftFragment extends BaseFragment {


    /**
     * Used only for board room entries: it queries a server path, then hands back the response
     * before that entry's screen is opened.
     */
    private ThisMouth thisMouth = new ThisMouth();
    private View view;
    private Kanner kanner;
    private DragGridView mDragGridView;
    private SoftFragmentAdapter adapter;

    private DBServiceNews dbnews;
    private ArrayList<HashMap<String, String>> bannerSourceList = new ArrayList<>();

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    /**
     * The adapter is given this same list instance, so this class changes it in place
     * (clear/addAll, swaps) and then notifies the adapter, instead of assigning a new list.
     */
    private List<SoftBean> softBeans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initView(inflater);
        // The message-list action only redraws the grid with its current data, while the soft-icon
        // action reloads the entries from SoftUtil.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST".equals(intent.getAction())) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.ixvivik.qihua.action.ACTION_REFRESH_SOFT_ICON".equals(intent.getAction())) {
                    initSoftData();

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
        filter.addAction("com.ixvivik.qihua.action.ACTION_REFRESH_SOFT_ICON");
        // Registered on the activity's LocalBroadcastManager; onDestroyView unregisters it, so
        // each created view gets one register and one unregister.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(mReceiver, filter);
        return view;
    }

    /**
     * 加载页面资源组件
     */
    private void initView(LayoutInflater inflater) {
        dbnews = new DBServiceNews(mQihuaJni);
        // Inflated without a parent; onCreateView returns this view as the fragment's content.
        view = inflater.inflate(R.layout.fragment_yingyong, null);
        kanner = (Kanner) view.findViewById(R.id.kanner);

        mDragGridView = (DragGridView) view.findViewById(R.id.dragGridView);
        // softBeans is still empty here; the grid shows entries only after initSoftData posts its
        // result.
        adapter = new SoftFragmentAdapter(getActivity(), softBeans);
        mDragGridView.setAdapter(adapter);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mDragGridView and kanner already exist when listeners and
        // data are set up.
        initDataMessage();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(mReceiver);
        kanner.release();
        // Nulling these makes the null checks in onPause and HanderRecvMsg skip their work once
        // the view is gone.
        kanner = null;
        mDragGridView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid and the carousel pages on every resume, then calls showAllItem on the
        // grid.
        adapter.notifyDataSetChanged();
        kanner.kannerPagerAdapter.notifyDataSetChanged();
        mDragGridView.showAllItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDragGridView != null) {
            mDragGridView.removeDragImage();
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    public void UpateList(Context context) {

    }

    private void initSoftData() {
        // The bean list is read on a ThreadManager thread, and softBeans is changed only on the UI
        // thread, so the adapter never sees the list while it is half filled.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<SoftBean> beans = SoftUtil.getInstance().getSoftBeans();
                // If the fragment was detached during the load, the result is dropped and nothing
                // is posted.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        softBeans.clear();
                        softBeans.addAll(beans);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the entries are reloaded and the listeners are
        // set again.
        if (!hidden) {
            initDataMessage();
            adapter.notifyDataSetChanged();
            kanner.kannerPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置点击事件监听
     */
    private void initDataMessage() {
        // Called from onActivityCreated and on every unhide, so each call reloads the entries and
        // replaces both grid listeners.
        initSoftData();

        mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeated taps within FastClickUtil's window are ignored.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                // Nothing opens until user info exists in mdbSevice for the current user id; until
                // then only a toast is shown.
                UserInfor userinfor = mdbSevice.getUserInfor(mQihuaJni.GetUserID());
                if (userinfor == null) {
                    showToast("通讯录加载未完成，请稍后...");
                    return;
                } else {
                    final SoftBean bean = softBeans.get(position);
                    final Bundle bundle = new Bundle();
                    // The prefix "icon_flow2_" is 11 characters, so substring(11) is the number
                    // after it, e.g. "icon_flow2_3" gives template 3. A non-numeric suffix makes
                    // Integer.valueOf throw NumberFormatException.
                    if (bean.softIcon.startsWith("icon_flow2_")) {
                        bundle.putInt("template", Integer.valueOf(bean.softIcon.substring(11)));
                    }

                    // Sends compid and userid to the server path. The callback dismisses the
                    // dialog, stores switchState as "date" and starts bean.path. The return below
                    // keeps the generic launch from also running.
                    if (bean.softIcon.startsWith("icon_boardroom")) {
                        LinkedHashMap msg = new LinkedHashMap();
                        msg.put("compid", mQihuaJni.GetCompID() + "");
                        msg.put("userid", mQihuaJni.GetUserID() + "");
                        thisMouth.setBoardAuthority("/PZDF_MS_MOBILE/boardroom/scheduledSwitch.do?", msg, new ThisMouth.Realization() {
                            @Override
                            public void requestUrl(String strurl) {
                                dismissDialog();
                                bundle.putInt("date", thisMouth.getJsonInteger(strurl, "switchState"));
                                Intent intent = new Intent(getActivity(), bean.path);
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }
                        }, getActivity());


                        return;
                    }
                    // This entry starts an external app through HbgdUtil and never opens
                    // bean.path; a false result shows the not-installed toast.
                    if (bean.softIcon.startsWith("icon_soft_forestry")) {
                        if (!new HbgdUtil(getActivity()).startForestryApp()) {
                            Toast.makeText(getActivity(), "应用未安装", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // Any other entry opens bean.path, carrying "template" if a flow icon set it.
                    Intent intent = new Intent(getActivity(), bean.path);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });
        // Moves the item at from to index to through adjacent swaps, which shifts the items in
        // between by one place. For example, from=1 and to=3 on [A,B,C,D] gives [A,C,B,D], then
        // [A,C,D,B], and set(3,B) leaves B at index 3. The new order is then saved through
        // saveSoft.
        mDragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {
            @Override
            public void onChange(int from, int to) {
                SoftBean temp = softBeans.get(from);
                if (from < to) {
                    for (int i = from; i < to; i++) {
                        Collections.swap(softBeans, i, i + 1);
                    }
                } else if (from > to) {
                    for (int i = from; i > to; i--) {
                        Collections.swap(softBeans, i, i - 1);
                    }
                }
                softBeans.set(to, temp);
                adapter.notifyDataSetChanged();
                SoftUtil.getInstance().saveSoft(getActivity(), softBeans);
            }

        });
    }


    /**
     * 配置顶部轮播图
     */
    private void initData() {
        // Builds three parallel arrays from each banner map's picture, subject and url keys, so
        // index i in every array describes the same slide.
        bannerSourceList = dbnews.getBanners();
        if (bannerSourceList.size() > 0) {
            String picture[] = new String[bannerSourceList.size()];
            String subject[] = new String[bannerSourceList.size()];
            String url[] = new String[bannerSourceList.size()];
            for (int i = 0; i < bannerSourceList.size(); i++) {
                picture[i] = bannerSourceList.get(i).get("picture");
                subject[i] = bannerSourceList.get(i).get("subject");
                url[i] = bannerSourceList.get(i).get("url");
                MLog.i("dev kanner picture", "a[i]==  " + picture[i]);
                MLog.i("dev kanner subject", "m[i]==  " + subject[i]);
                MLog.i("dev kanner url", "u[i]==  " + url[i]);
            }
            kanner.setImagesUrl(picture, subject, url);
        } else {
            // With no banner rows, a single fixed entry is passed so that kanner always gets
            // arrays of length one or more.
            String picture[] = new String[1];
            String subject[] = new String[1];
            String url[] = new String[1];
            picture[0] = "10086";
            subject[0] = "10086";
            url[0] = "http://www.company.example";
            kanner.setImagesUrl(picture, subject, url);
        }
    }

    @Override
    public void HanderRecvMsg(int CMDID, int arg1, int arg2, String param1,
                              String param2, String param3) {
        super.HanderRecvMsg(CMDID, arg1, arg2, param1, param2, param3);
        // The commands in the first group only redraw the grid; 200004 and 200024 clear the
        // carousel layouts and rebuild them from the database.
        switch (CMDID) {
            case 100004:
            case 100014:
            case 100020:
            case 100029:
            case 100030:
            case 100036:
            case 100046:
            case 100049:
            case 100050:
            case 100055:
            case 100059:
            case 100302:
            case 100303:
            case 100304:
            case 100306:
            case 200020:
            case 200031:
            case 200207:
            case 200700:
            case 200900:

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 200004:
            case 200024:
                // kanner is null after onDestroyView, so carousel rebuilds stop once the view is
                // gone.
                if (kanner != null) {
                    kanner.removelayouts();
                    initData();
                }


                break;

        }
    }

}
