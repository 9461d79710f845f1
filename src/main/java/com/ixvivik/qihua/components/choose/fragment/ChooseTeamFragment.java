/*
 * Lets the user choose people from teams, seeded with chosen users, chosen contacts and
 * temporarily disabled users from the arguments. onCreateView inflates the list, reads the
 * arguments into a fresh ChooseTeamManager, then builds the team nodes on a worker thread. Unlike
 * the other choosers, the adapter is created only after that build, in a runnable posted through
 * mHandler, so it is null until then. notifyTeamChosenChange creates one itself if it runs first.
 * The getters pass the work to the shared manager.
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
import com.ixvivik.qihua.components.choose.adapter.ChooseTeamAdapter;
import com.ixvivik.qihua.components.choose.manager.ChooseTeamManager;

import java.util.ArrayList;

public class ChooseTeamFragment extends CoreBaseFragment {
    private ListView listView;
    private ArrayList<String> tempDisableUserIds;
    private ArrayList<String> alreadyChosenUser;
    private ArrayList<String> alreadyChosenContact;
    private ChooseTeamAdapter adapter;
    private OnChooseListener mListener;

    private ChooseTeamManager chooseTeamManager;

    public ChooseTeamFragment() {
    }


    public static ChooseTeamFragment newInstance(ArrayList<String> users, ArrayList<String> contacts, ArrayList<String> tempDisableUsers) {
        ChooseTeamFragment fragment = new ChooseTeamFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("chosen_users", users);
        args.putStringArrayList("chosen_contact", contacts);
        args.putStringArrayList("temp_disable_users", tempDisableUsers);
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
        View view = inflater.inflate(R.layout.fragment_choose_team, null, false);
        // listView is looked up before the worker starts, since the posted runnable attaches the
        // adapter to it.
        listView = (ListView) view.findViewById(R.id.listview_group_list);
        init();

        initNode();

        return view;
    }


    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            alreadyChosenUser = arguments.getStringArrayList("chosen_users");
            alreadyChosenContact = arguments.getStringArrayList("chosen_contact");
            tempDisableUserIds = arguments.getStringArrayList("temp_disable_users");
        }
        // A new manager is made on every onCreateView, so selection state lives only as long as
        // this view.
        chooseTeamManager = new ChooseTeamManager();
    }

    private void initNode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Users and contacts share the listener's node type, while temporarily disabled
                // users get type 0; all three are added before buildTeamNode.
                chooseTeamManager.addAlreadyChosenUsers(alreadyChosenUser, mListener.getAlreadyChosenNodeType());
                chooseTeamManager.addAlreadyChosenUsers(alreadyChosenContact, mListener.getAlreadyChosenNodeType());
                chooseTeamManager.addAlreadyChosenUsers(tempDisableUserIds, 0);
                // Whether users who have not logged in are shown is fixed here, at build time.
                chooseTeamManager.buildTeamNode(mListener.isShowNoLoginUser());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is created on mHandler's thread only after the nodes exist;
                        // this replaces any adapter made earlier by notifyTeamChosenChange.
                        adapter = new ChooseTeamAdapter(getActivity(), chooseTeamManager, mListener);
                        listView.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    /**
     * 取得群组选中的用户
     */
    public ArrayList<String> getTeamChosenNodes() {
        return chooseTeamManager.getChosenUser(mListener.calculateDisableUser());
    }

    public String getChosenUserName() {
        return chooseTeamManager.getChosenUserName(mListener.calculateDisableUser());
    }

    /**
     * Returns the manager's array as is.
     */
    public String[] getChosenContact() {
        return chooseTeamManager.getChosenContact();

    }

    public void notifyTeamChosenChange(ArrayList<String> dataList, boolean isChosen, int nodeType) {
        // The manager is updated first, so whichever adapter exists redraws from the new state.
        chooseTeamManager.notifyTeamChosenChange(dataList, isChosen, nodeType);
        if (adapter == null) {
            // If this runs before the build finishes, an adapter is created so
            // notifyDataSetChanged has a target; it is not attached to listView, and the posted
            // runnable later sets its own adapter.
            adapter = new ChooseTeamAdapter(getActivity(), chooseTeamManager, mListener);
        }
        adapter.notifyDataSetChanged();

    }
}
