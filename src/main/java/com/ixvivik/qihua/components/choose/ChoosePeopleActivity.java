/*
 * Hosts a contact picker: a ViewPager shows organization, contact and team selection fragments,
 * and choose_people_type decides which of them appear. initData reads disabled ids, already-chosen
 * ids, fromType and a selection cap from the launching Intent, then hands them to the fragments
 * and to ChooseHelper, which later reports the combined selection. Selection changes arrive
 * through notifyChosenChange and are forwarded to the other fragments, so a person ticked on one
 * page shows as ticked on the others. Typing in the search box runs a lookup on a worker thread,
 * and a generation counter throws away results that arrive late. The confirm button collects and
 * filters the selection off the UI thread, then either shows the filter dialog or calls
 * btnYesClicked, which is left empty here to be overridden.
 */
package com.ixvivik.qihua.components.choose;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.components.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.components.choose.adapter.ChooseOrganizeSearchAdapter;
import com.ixvivik.qihua.components.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.components.choose.fragment.ChooseTeamFragment;
import com.ixvivik.qihua.components.choose.manager.ChooseFilterHelper;
import com.ixvivik.qihua.components.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;
import java.util.Set;

/**
 * Description 选人界面
 */
public class ChoosePeopleActivity extends CoreBaseActivity implements View.OnClickListener, OnChooseListener {
    protected LinearLayout choose_title_bar;
    protected TextView choose_tv_zuzhi, choose_tv_contacts, choose_tv_zu;
    private TextView choose_hint;
    private TextView choose_BtnYes;
    /**
     * Read once in initData to pick the pages and passed to ChooseFilterHelper, so changing it
     * after onCreate rebuilds nothing; isShowNoLoginUser reads it again each time it is called.
     */
    public int choose_people_type = 0;  //选人显示界面类型
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Filled by setSelectedArray on a worker thread and read on the UI thread only after that
     * thread posts back, so btnYesClicked sees the finished list.
     */
    protected ArrayList<UserInfor> selectedArray = new ArrayList<>();        //重新用于回调返回参数

    private TextView titlecontext;
    private RelativeLayout titleleft;
    // 搜索控件
    public ClearEditText searchUse_editText;
    private ListView searchUser_listView;
    private ChooseOrganizeSearchAdapter searchAdapter;
    /**
     * Incremented on every search text change; a background search may publish only if the value
     * is unchanged when its results reach the UI thread.
     */
    private int searchGeneration = 0;

    private ViewPager viewpager;
    private ChooseOrganizeFragment organizeFragment;
    private ChooseContactFragment contactFragment;
    private ChooseTeamFragment teamFragment;
    private ChooseFilterHelper filterHelper;
    private ChooseHelper chooseHelper;

    /**
     * Replaced, not merged, by the Intent's list when one is present, so the fragments share that
     * same list object.
     */
    private ArrayList<String> alreadyChosenUsers = new ArrayList<>();  //已选中的用户
    private ArrayList<String> alreadyChosenContact = new ArrayList<>(); //未在组织机构中的已选中的用户
    /**
     * Filled from getTempDisableUserIds; it must be filled before fromType is read, because the
     * flow2Copy cap subtracts its size.
     */
    private ArrayList<String> tempDisableUserIds = new ArrayList<>(); // 默认为不可选的用户ids
    public String fromType;
    /**
     * Worked example for fromType "flow2Copy": 3 disabled ids and approvalUserSize 2 give 51 - 3 +
     * 2 = 50.
     */
    public Integer maxSelectedUser = 0;// 最大选择联系人个数,限制用户为:0 表示不设置最大值,大于0才有效

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_people);
        // Keeps the soft keyboard closed when the screen opens, even though the search box is the
        // first editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Registers this activity as the listener before the fragments exist, so their first
        // callbacks can reach it.
        ChooseHelper.registerOnChooseListener(this);
        sethideInputOnTouchOutside(true);
        initView();
        initData();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("选择联系人");
        searchUse_editText = (ClearEditText) findViewById(R.id.search_choose);
        searchUse_editText.addTextChangedListener(searchUserTextWatcher);
        searchUser_listView = (ListView) findViewById(R.id.searchlistview);
        choose_title_bar = (LinearLayout) findViewById(R.id.choose_title_bar);
        choose_tv_zuzhi = (TextView) findViewById(R.id.choose_tv_zuzhi);
        choose_tv_contacts = (TextView) findViewById(R.id.choose_tv_contacts);
        choose_tv_zu = (TextView) findViewById(R.id.choose_tv_zu);
        choose_hint = (TextView) findViewById(R.id.choose_hint);
        choose_BtnYes = (TextView) findViewById(R.id.choose_BtnYes);
        choose_BtnYes.setOnClickListener(this);
        viewpager = (ViewPager) findViewById(R.id.choose_viewPage);
        viewpager.addOnPageChangeListener(pageChangeListener);
    }

    private void initData() {
        if (getIntent() != null) {
            // The base version returns null, hence the null check; an override can supply ids that
            // start disabled.
            ArrayList<String> temp = getTempDisableUserIds();
            if (temp != null) {
                tempDisableUserIds.addAll(temp);
            }
            // fromType stays null when the extra is absent, and the equals calls below run only
            // inside this check.
            if (getIntent().getStringExtra("fromType") != null) {
                fromType = getIntent().getStringExtra("fromType");
                if (fromType.equals("remind") || fromType.equals("telNotice"))
                    maxSelectedUser = 100;
                if (fromType.equals("flow2Copy")) {
                    maxSelectedUser = 51 - tempDisableUserIds.size();
                    maxSelectedUser += getIntent().getIntExtra("approvalUserSize", 0);
                }
            }
            if (getIntent().getStringArrayListExtra("organize_allReadyChoosed_users") != null) {
                alreadyChosenUsers = getIntent().getStringArrayListExtra("organize_allReadyChoosed_users");
            }
            if (getIntent().getStringArrayListExtra("person_allReadyChoosed_contacts") != null) {
                alreadyChosenContact = getIntent().getStringArrayListExtra("person_allReadyChoosed_contacts");
            }
        }

        // Built after the Intent is read so that it gets the final fromType; a null fromType is
        // passed on as null.
        filterHelper = new ChooseFilterHelper(this, this, mQihuaJni, choose_people_type, fromType);
        organizeFragment = ChooseOrganizeFragment.newInstance(alreadyChosenUsers, tempDisableUserIds, maxSelectedUser);
        organizeFragment.setFromType(fromType);
        contactFragment = ChooseContactFragment.newInstance(alreadyChosenContact);
        // The team page gets both chosen lists because it can list organization users as well as
        // outside contacts.
        teamFragment = ChooseTeamFragment.newInstance(alreadyChosenUsers, alreadyChosenContact, tempDisableUserIds);

        chooseHelper = new ChooseHelper(organizeFragment, contactFragment, teamFragment);

        // Search results are matched against the organization fragment's chosen set, so the
        // adapter is tied to that fragment.
        searchAdapter = new ChooseOrganizeSearchAdapter(this, organizeFragment);
        searchUser_listView.setAdapter(searchAdapter);
        // Types 0 and 1 build the same three pages. Types 2 and 5 show only the organization page
        // and hide the whole tab bar. Type 3 drops the team page and its tab. Type 4 drops the
        // contacts page, so the team page, when shown, sits at index 1. Any other value adds no
        // pages.
        fragments.clear();
        switch (choose_people_type) {
            case 0:
                fragments.add(organizeFragment);
                fragments.add(contactFragment);
                fragments.add(teamFragment);
                // An offscreen limit of 2 keeps all three fragments attached, which
                // notifyChosenChange relies on because it skips any fragment whose isAdded() is
                // false.
                viewpager.setOffscreenPageLimit(2);
                break;
            case 1:
                fragments.add(organizeFragment);
                fragments.add(contactFragment);
                fragments.add(teamFragment);
                viewpager.setOffscreenPageLimit(2);
                break;
            case 2:
                fragments.add(organizeFragment);
                viewpager.setOffscreenPageLimit(1);
                choose_tv_zuzhi.setVisibility(View.GONE);
                choose_tv_contacts.setVisibility(View.GONE);
                choose_tv_zu.setVisibility(View.GONE);
                break;
            case 3:
                fragments.add(organizeFragment);
                fragments.add(contactFragment);
                viewpager.setOffscreenPageLimit(2);
                choose_tv_zu.setVisibility(View.GONE);
                break;
            case 4:
                fragments.add(organizeFragment);
                if (showGroupFragment()) {
                    fragments.add(teamFragment);
                } else {
                    choose_tv_zuzhi.setVisibility(View.GONE);
                    choose_tv_zu.setVisibility(View.GONE);
                }
                viewpager.setOffscreenPageLimit(2);
                choose_tv_contacts.setVisibility(View.GONE);
                break;
            case 5:
                fragments.add(organizeFragment);
                viewpager.setOffscreenPageLimit(1);
                choose_tv_zuzhi.setVisibility(View.GONE);
                choose_tv_contacts.setVisibility(View.GONE);
                choose_tv_zu.setVisibility(View.GONE);
                break;
        }
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);

        // Matches the styling that onPageSelectedPosition(0) applies, since the pager opens on
        // page 0 without firing onPageSelected.
        choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
        choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this, R.color.white));
        choose_tv_contacts.setBackgroundResource(R.drawable.corners_bg_middler1);
        choose_tv_contacts.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
        choose_tv_zu.setBackgroundResource(R.drawable.corners_bgright1);
        choose_tv_zu.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
        // Placeholder until setChosenUserCountLabel writes the real count.
        choose_hint.setText("已选择：" + " ");

        choose_tv_zuzhi.setOnClickListener(this);
        choose_tv_contacts.setOnClickListener(this);
        choose_tv_zu.setOnClickListener(this);
        titleleft.setOnClickListener(this);
        choose_hint.setOnClickListener(this);
    }

    /**
     * Only page selection matters here; scroll callbacks are ignored.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            onPageSelectedPosition(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Restyles all three tabs each time, so no tab keeps its old look. The current tab gets the
     * drawable without the "1" suffix and white text, the others the "1" variant and blue text.
     */
    protected void onPageSelectedPosition(int i) {
        switch (i) {
            case 0:
                choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
                choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this, R.color.white));
                choose_tv_contacts.setBackgroundResource(R.drawable.corners_bg_middler1);
                choose_tv_contacts.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                choose_tv_zu.setBackgroundResource(R.drawable.corners_bgright1);
                choose_tv_zu.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                break;
            case 1:
                choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft1);
                choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                choose_tv_contacts.setBackgroundResource(R.drawable.corners_bg_middler);
                choose_tv_contacts.setTextColor(ContextCompat.getColor(this, R.color.white));
                choose_tv_zu.setBackgroundResource(R.drawable.corners_bgright1);
                choose_tv_zu.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                // In type 4, page 1 is the team page, so the team tab is highlighted together with
                // the contacts tab, which is hidden in that mode.
                if (choose_people_type == 4) {
                    choose_tv_zu.setBackgroundResource(R.drawable.corners_bgright);
                    choose_tv_zu.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
                break;
            case 2:
                choose_tv_zuzhi.setBackgroundResource(R.drawable.corners_bgleft1);
                choose_tv_zuzhi.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                choose_tv_contacts.setBackgroundResource(R.drawable.corners_bg_middler1);
                choose_tv_contacts.setTextColor(ContextCompat.getColor(this, R.color.qihua_blue_style));
                choose_tv_zu.setBackgroundResource(R.drawable.corners_bgright);
                choose_tv_zu.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_layout_leftRel) { // 结束当前界面
            finish();
        } else if (id == R.id.choose_tv_zuzhi) {
            // Passing false switches pages without the scroll animation.
            viewpager.setCurrentItem(0, false);
        } else if (id == R.id.choose_tv_contacts) {
            viewpager.setCurrentItem(1, false);
        } else if (id == R.id.choose_tv_zu) {
            viewpager.setCurrentItem(2, false);
        } else if (id == R.id.choose_BtnYes) {
            bottomBtnClick();
        } else if (id == R.id.choose_hint) {
            switchToManager();
        }
    }

    /**
     * Hands the manager screen the current selection from ChooseHelper together with the original
     * chosen and disabled lists; it is started with startActivity, so any later changes have to
     * come back through the listener, not through an activity result.
     */
    private void switchToManager() {
        Intent intentManager = new Intent(this, ChoosePeopleManagerActivity.class);
        chooseHelper.getOrganizeSize();
        chooseHelper.getContactAccount();

        intentManager.putExtra("organizeUsers", chooseHelper.getOrganizeAccount());
        intentManager.putExtra("contacts", chooseHelper.getContactAccount());
        intentManager.putExtra("teamContacts", chooseHelper.getTeamAccount());
        intentManager.putExtra("chosen_users", alreadyChosenUsers);
        intentManager.putExtra("chosen_contact", alreadyChosenContact);
        intentManager.putExtra("temp_disable_users", tempDisableUserIds);
        startActivity(intentManager);
    }

    /**
     * Shows a loading dialog, then builds the selection on a worker thread. It returns to the UI
     * thread to close the dialog and either lets filterHelper show its dialog or, when
     * showFilterDialog returns false, calls btnYesClicked directly.
     */
    private void bottomBtnClick() {
        showLoadingDialog("请稍候...");
        new Thread() {
            @Override
            public void run() {
                setSelectedArray();//调用在多线程中去执行

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (!filterHelper.showFilterDialog()) {
                            btnYesClicked();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * @Desc 设置被选中人员到同一个ArrayList
     */
    private void setSelectedArray() {
        // Both the list and the filter set are cleared first, so pressing confirm twice does not
        // add the same users twice.
        selectedArray.clear();
        filterHelper.clearFilterUsers();
        selectedArray.addAll(chooseHelper.getSelectedUsers());
        // Only users with isInCompany equal to 0 are checked; filtered users are removed after the
        // loop, because removing them inside the for-each would throw
        // ConcurrentModificationException.
        for (UserInfor infor : selectedArray) {
            if (infor.isInCompany == 0) {
                filterHelper.isNeedFilter(infor);
            }
        }
        selectedArray.removeAll(filterHelper.getFilterUsers());
    }


    /**
     * @Desc 计算屏蔽用户
     */
    @Override
    public boolean calculateDisableUser() {
        // Default hooks below; an override can change which users are disabled, which node type
        // counts as chosen, and which pages may be used.
        return true;
    }

    /**
     * @Desc 获取默认临时不可选的用户
     */
    public ArrayList<String> getTempDisableUserIds() {
        return null;
    }

    @Override
    public int getAlreadyChosenNodeType() {
        // 已选中的用户类型
        return 1;
    }

    @Override
    public boolean isAllowChooseContact() {
        //允许选择联系人
        return true;
    }

    @Override
    public boolean showGroupFragment() {
        return true;
    }

    @Override
    public boolean isShowNoLoginUser() {
        //是否允许选择未登录的联系人
        return choose_people_type != 2 && choose_people_type != 4;
    }

    @Override
    public void notifyChosenChange(ArrayList<String> chosenIds, final boolean hasAdd, OnChooseListener.ChooseChangeType changeType) {
        // A null or empty id list is ignored, so none of the fragments is refreshed for a no-op
        // change.
        if (chosenIds == null || chosenIds.size() == 0) return;
        // Each change is sent to the pages that did not make it: organization or contact changes
        // go to the team page (mode 0 or 1), team contacts go to the contacts page, team users go
        // to the organization page. Manager changes update both affected pages and refresh the
        // count label.
        switch (changeType) {
            case CHOOSE_CHANGE_TYPE_ORGANIZE:
                if (teamFragment != null && teamFragment.isAdded()) {
                    teamFragment.notifyTeamChosenChange(chosenIds, hasAdd, 0);
                }
                break;
            case CHOOSE_CHANGE_TYPE_CONTACT:
                if (teamFragment != null && teamFragment.isAdded()) {
                    teamFragment.notifyTeamChosenChange(chosenIds, hasAdd, 1);
                }
                break;
            case CHOOSE_CHANGE_TYPE_TEAM_CONTACT:
                if (contactFragment != null && contactFragment.isAdded()) {
                    contactFragment.notifyContactChosenChange(chosenIds, hasAdd);
                }
                break;
            case CHOOSE_CHANGE_TYPE_TEAM_USER:
                if (organizeFragment != null && organizeFragment.isAdded()) {
                    organizeFragment.notifyOrganizeChosenChange(chosenIds, hasAdd);
                }
                break;
            case CHOOSE_CHANGE_TYPE_MANAGER_USER:
                ArrayList<String> oraganizeUsers = new ArrayList<>();
                ArrayList<String> teamUsers = new ArrayList<>();
                for (String chosenId : chosenIds) {
                    // Every id here must contain "-user-"; for example, "12-user-34" gives
                    // organization id "12" and team id "34", while an id without the separator
                    // makes index 1 throw ArrayIndexOutOfBoundsException.
                    oraganizeUsers.add(chosenId.split("-user-")[0]);
                    teamUsers.add(chosenId.split("-user-")[1]);
                }
                if (teamFragment != null && teamFragment.isAdded()) {
                    teamFragment.notifyTeamChosenChange(teamUsers, hasAdd, 0);
                }
                if (organizeFragment != null && organizeFragment.isAdded()) {
                    organizeFragment.notifyOrganizeChosenChange(oraganizeUsers, hasAdd);
                }
                setChosenUserCountLabel();
                break;
            case CHOOSE_CHANGE_TYPE_MANAGER_CONTACT:
                if (teamFragment != null && teamFragment.isAdded()) {
                    teamFragment.notifyTeamChosenChange(chosenIds, hasAdd, 1);
                }
                if (contactFragment != null && contactFragment.isAdded()) {
                    contactFragment.notifyContactChosenChange(chosenIds, hasAdd);
                }
                setChosenUserCountLabel();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean outOfMaxChosenSize(int selectCount) {
        // Recounts chosen nodes before each check. With 48 chosen, 3 more and a cap of 50: 51 >
        // 50, so the selection is rejected. With the cap at 0, any positive total counts as over,
        // and isSetMaxChosenSize tells whether a cap exists at all.
        chooseHelper.initChosenNodes();
        int total = chooseHelper.getAlreadyChosenUserCount() + selectCount;
        return total > maxSelectedUser;
    }

    @Override
    public void setChosenUserCountLabel() {
        // Recounts first so that the label reflects changes forwarded just before this call.
        chooseHelper.initChosenNodes();
        choose_hint.setText(chooseHelper.getChosenCountLabel());
    }

    @Override
    public boolean isSetMaxChosenSize() {
        return maxSelectedUser > 0;
    }

    /**
     * 确认按钮点击后操作
     */
    @Override
    public void btnYesClicked() {
        // Set Data in SubClass
    }

    /**
     * 是否允许选择该用户
     */
    @Override
    public boolean isUserAllowToChoose(UserInfor infor) {
        // Delegates to filterHelper, which was built with this screen's type and fromType.
        return filterHelper.isAllowedToChoosed(infor);
    }

    /**
     * 搜索数据集合改变监听
     */
    TextWatcher searchUserTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Captures this change's generation before any thread starts, so later keystrokes can
            // make this search stale.
            final int generation = ++searchGeneration;
            // Non-empty text shows the result list and searches off the UI thread; empty text
            // hides the list right away.
            if (!TextUtils.isEmpty(s)) {
                searchUser_listView.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // s is the live Editable, so it is read again on the worker thread and may
                        // already have changed or become empty; an empty value publishes null
                        // results.
                        final ArrayList<UserInfor> searchResults;
                        // 根据搜索的关键字查询符合条件的数据
                        if (!TextUtils.isEmpty(s))
                            searchResults = CoreUtil.getInstance().getFIndUserInfor(String.valueOf(s), !isShowNoLoginUser());
                        else
                            searchResults = null;

                        // The chosen-id set is read on the worker thread and passed along with the
                        // results, so the adapter can mark users who are already chosen.
                        final Set<String> UserIds = organizeFragment.getChosenUser();// 已选Id

                        // 一定要放在UI线程中更新
                        searchUser_listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Drops stale results: typing "a" then "ab" gives generations 1
                                // and 2, and if search 1 finishes last, 1 != 2, so it is ignored.
                                if (generation != searchGeneration) return;
                                searchAdapter.setUserIds(UserIds);
                                searchAdapter.setSearchResults(searchResults);
                            }
                        });
                    }
                }).start();
            } else {
                searchAdapter.clearSearchResults();
                searchUser_listView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chosen ids are stored as strings, so the int is turned into text first; for example, 1024 is
     * looked up as "1024", and a null list returns false.
     */
    public boolean isInAlreadyChosenUser(int userid) {
        return alreadyChosenUsers != null && alreadyChosenUsers.contains(userid + "");
    }
}
