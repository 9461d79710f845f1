/*
 * Lets the user pick users from an organisation tree. The arguments carry preselected users,
 * temporarily disabled users and a maximum choose count. init reads them and creates a
 * ChooseOrganizeManager, and onCreateView attaches an adapter over that manager. initNode then
 * seeds the manager and builds the tree on a worker thread behind a loading dialog, afterwards
 * asking the listener to refresh its chosen-count label. The public methods hand their work to the
 * same manager, which holds the selection state the adapter also reads.
 */
package com.ixvivik.qihua.components.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseFragment;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.adapter.ChooseOrganizeAdapter;
import com.ixvivik.qihua.components.choose.manager.ChooseOrganizeManager;

import java.util.ArrayList;
import java.util.Set;

public class ChooseOrganizeFragment extends CoreBaseFragment {
    private ListView treeListView;
    private ArrayList<String> alreadyChosenUsers;
    private ArrayList<String> tempDisableUserIds;
    private ChooseOrganizeManager chooseManager;
    private ChooseOrganizeAdapter adapter;
    private int maxChooseCount;
    private OnChooseListener mListener;
    /**
     * Read in onCreateView and passed to the adapter, so setFromType has to be called before the
     * view is created to reach it.
     */
    public String fromType;

    public void setFromType(String type) {
        fromType = type;
    }

    public ChooseOrganizeFragment() {

    }

    public static ChooseOrganizeFragment newInstance(ArrayList<String> userIds, ArrayList<String> tempDisableUsers, int maxChooseCount) {
        ChooseOrganizeFragment fragment = new ChooseOrganizeFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("chosen_users", userIds);
        args.putStringArrayList("temp_disable_users", tempDisableUsers);
        // Stored as an int; when no arguments exist, init leaves maxChooseCount at 0.
        args.putInt("maxChooseCount", maxChooseCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChooseListener) {
            mListener = (OnChooseListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs first because the adapter takes chooseManager and maxChooseCount from it.
        init();
        View view = inflater.inflate(R.layout.fragment_choose_organize, container, false);
        treeListView = (ListView) view.findViewById(R.id.choose_organize_listview);
        adapter = new ChooseOrganizeAdapter(getActivity(), chooseManager, maxChooseCount, mListener);
        adapter.setFromType(fromType);
        treeListView.setAdapter(adapter);

        initNode();

        return view;
    }


    private void init() {
        chooseManager = new ChooseOrganizeManager(mQihuaJni);
        // Set before initNode calls buildNode, so the flag is in place when the tree is built.
        chooseManager.setShowNoLoginUser(mListener.isShowNoLoginUser());
        Bundle arguments = getArguments();
        if (arguments != null) {
            alreadyChosenUsers = arguments.getStringArrayList("chosen_users");
            tempDisableUserIds = arguments.getStringArrayList("temp_disable_users");
            maxChooseCount = arguments.getInt("maxChooseCount");

        }
    }


    private void initNode() {
        // The dialog is shown before the worker starts and dismissed only in the runnable posted
        // after buildNode returns.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Preselected users get the listener's node type and temporarily disabled users
                // get type 0; both are added before buildNode so the built tree includes them.
                chooseManager.addAlreadyChosenUsers(alreadyChosenUsers, mListener.getAlreadyChosenNodeType());
                chooseManager.addAlreadyChosenUsers(tempDisableUserIds, 0);
                chooseManager.buildNode();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // The listener's count label is refreshed only once the tree has been
                        // built.
                        mListener.setChosenUserCountLabel();
                    }
                });
            }
        }).start();
    }

    /**
     * 取得组织选中的用户
     */
    public Set<String> getOrganizeChosenUsers() {
        return chooseManager.getChosenUserAccount(mListener.calculateDisableUser());
    }

    public String getChosenUserName() {
        return chooseManager.getChosenUserName();
    }

    public void notifyOrganizeChosenChange(ArrayList<String> dataList, boolean isChosen) {
        ArrayList<Integer> orgchoseTallySheet = new ArrayList<Integer>();
        // Each string is parsed as an integer id, for example "12" becomes 12; a non-numeric
        // string throws NumberFormatException before the manager is touched.
        for (String s : dataList) {
            orgchoseTallySheet.add(Integer.valueOf(s));
        }
        chooseManager.notifyOrganizeChosenChange(orgchoseTallySheet, isChosen);
        // Redraws after the manager has applied the change.
        adapter.notifyDataSetChanged();
    }

    public Set<String> getChosenUser() {
        return chooseManager.getChosenUser();
    }

    /**
     * Hands the work to the manager; the adapter reads the same manager, so changes made here show
     * on the next redraw.
     */
    public int getUserState(int id, Set<String> chosenUser) {
        return chooseManager.getUserState(id, chosenUser);
    }

    public void checkedUser(int id, boolean checked) {
        chooseManager.checkedUser(id, checked);
    }
}
