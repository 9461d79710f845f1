/*
 * Shows contacts sorted by pinyin so the user can pick some, with a letter sidebar that jumps to
 * the first row of a letter. onCreateView first builds a ChooseContactManager seeded with the
 * contacts passed in the arguments, then wires the list, adapter and sidebar. initData queries the
 * contacts on a worker thread and posts the result back through mHandler. There the rows are
 * sorted, handed to the manager, shown, and the sidebar letters are rebuilt. The adapter and the
 * public getters share that one manager, so the host reads chosen contacts and names here and
 * pushes outside selection changes through notifyContactChosenChange.
 */
package com.ixvivik.qihua.components.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseFragment;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.adapter.ChooseContactAdapter;
import com.ixvivik.qihua.components.choose.manager.ChooseContactManager;
import com.ixvivik.qihua.components.choose.manager.ChooseDbManager;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.PinyinComparator;
import com.ixvivik.qihua.view.SideBar;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChooseContactFragment extends CoreBaseFragment {

    /**
     * The adapter is built over this exact list object, so new data is copied into it with clear
     * and addAll rather than by assigning a new list, which would leave the adapter showing the
     * old one.
     */
    private List<SortModel> dataList = new ArrayList<SortModel>();
    private TextView dialog;
    public ChooseContactAdapter adapter;
    private SideBar sideBar;
    private ListView sortListView;
    private OnChooseListener mListener;
    private PinyinComparator pinyinComparator;

    private ChooseDbManager chooseDb;
    private ChooseContactManager chooseContactManager;
    private ArrayList<String> alreadyChosenContact;

    public ChooseContactFragment() {
    }

    public static ChooseContactFragment newInstance(ArrayList<String> contacts) {
        ChooseContactFragment fragment = new ChooseContactFragment();
        Bundle args = new Bundle();
        // Whatever list is passed, null included, is what init later reads back as
        // alreadyChosenContact.
        args.putStringArrayList("chosen_contact", contacts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement OnChooseListener, mListener stays null, yet init, the
        // adapter and the getters all call it, so the host is expected to implement it.
        if (context instanceof OnChooseListener) {
            mListener = (OnChooseListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before initView, because the adapter created there takes the
        // chooseContactManager that init builds.
        init();
        View view = inflater.inflate(R.layout.fragment_choose_contact, null, false);
        initView(view);
        return view;
    }


    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            alreadyChosenContact = arguments.getStringArrayList("chosen_contact");
        }
        chooseDb = new ChooseDbManager(mQihuaJni);
        chooseContactManager = new ChooseContactManager();
        // Preselected contacts are tagged with the node type the listener reports at this moment.
        chooseContactManager.addAlreadyChosenContact(alreadyChosenContact, mListener.getAlreadyChosenNodeType());
    }


    private void initView(View view) {
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 is ignored, so touching a letter with no matching row leaves
                // the list where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
        adapter = new ChooseContactAdapter(getActivity(), dataList, mListener, chooseContactManager);
        sortListView.setAdapter(adapter);

        // Called last so the adapter and sideBar exist before the posted callback uses them.
        initData();
    }


    private void initData() {
        new Thread() {
            @Override
            public void run() {
                // The database query runs on this worker thread so the view's creation is not held
                // up by it.
                final List tempList = chooseDb.getContactSortModel();

                // The list, the manager and the views are changed only inside the posted runnable,
                // on mHandler's thread, never from the worker thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the current rows and sidebar unchanged.
                        if (tempList != null) {
                            dataList.clear();
                            dataList.addAll(tempList);
                            // Sorting comes before setAllData and setSidebarText, so the manager
                            // gets sorted data and the sidebar letters follow list order.
                            Collections.sort(dataList, pinyinComparator);
                            chooseContactManager.setAllData(dataList);
                            adapter.notifyDataSetChanged();
                            setSidebarText();
                        }
                    }
                });
            }
        }.start();

    }

    private void setSidebarText() {
        ArrayList<String> arrayList = new ArrayList<String>();
        // Collects the first character of each row's sortLetters once, in order of first
        // appearance; rows with letters A, A, C give the sidebar [A, C].
        for (int i = 0, len = dataList.size(); i < len; i++) {
            String s = "" + dataList.get(i).sortLetters.charAt(0);
            if (!arrayList.contains(s)) {
                arrayList.add(s);
            }
        }
        sideBar.setB(arrayList);
    }

    /**
     * 取得联系人所有已选中的用户
     */
    public HashMap<String, UserInfor> getChosenContacts() {
        // The result also depends on what the listener's calculateDisableUser returns at call
        // time.
        return chooseContactManager.getSelectedContacts(mListener.calculateDisableUser());
    }

    public String getChosenUserName() {
        return chooseContactManager.getChosenUserName(mListener.calculateDisableUser());
    }

    public void notifyContactChosenChange(ArrayList<String> dataList, boolean isChosen) {
        // The manager is updated before the redraw so the adapter reads the new state.
        chooseContactManager.notifyContactChosenChange(dataList, isChosen);
        adapter.notifyDataSetChanged();

    }
}
