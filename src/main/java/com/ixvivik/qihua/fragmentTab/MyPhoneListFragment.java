/*
 * Hosts a contacts screen: a ViewPager of four or five contact tabs, plus a search box that swaps
 * the pager for a result list while text is entered. The titles in tab_names and the pages in
 * fragments are built side by side and must stay index-aligned. The optional third tab, backed by
 * MyPhotosFragment, appears only while Save.getPersonAddressState is true for the current user,
 * and a local refresh broadcast adds or removes it. Each edit of the search text runs three
 * database lookups on a background thread and posts the merged results to SearchPersonAdapter.
 * Tapping a call icon either dials through ACTION_CALL after logging the call via mQihuaJni, or
 * opens MakeCallPopupWindow.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.CallRecord.CallRecordFragment;
import com.ixvivik.qihua.contacts.ContactPageChangeListener;
import com.ixvivik.qihua.contacts.MyPhotosFragment;
import com.ixvivik.qihua.contacts.PersonChatGroupFragment;
import com.ixvivik.qihua.contacts.PersonalContactUtil;
import com.ixvivik.qihua.contacts.WorkGroupFragment;
import com.ixvivik.qihua.contacts.names.NamesFragment;
import com.ixvivik.qihua.db.DBServiceOfChatMessage;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.adapter.SearchPersonAdapter;
import com.ixvivik.qihua.fragmentTab.adapter.TabPageIndicatorAdapter;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DialogList;
import com.ixvivik.qihua.view.DialogOnitem;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.viewpagerindicator.TabPageIndicator2;

import java.util.ArrayList;
import java.util.List;

public class MyPhoneListFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

      private  FragmentStatePagerAdapter adapter;
      private ViewPager pager;
      private TabPageIndicator2 indicator;
      /**
       * Pages in tab order, kept parallel to tab_names; when the personal tab is enabled it sits
       * at index 2 and pushes the later pages up by one.
       */
      private List<Fragment> fragments = new ArrayList<Fragment>();
      private ArrayList<String> tab_names = new ArrayList<String>();
      private BroadcastReceiver mReceiver;
      private LocalBroadcastManager broadcastManager;

      private ClearEditText editText;
      private ListView searchlistview;
      private OnOrganizeFragmentSelectedListener mListener;
      private SearchPersonAdapter searchPersonAdapter;
      /**
       * Search results shared by reference with searchPersonAdapter; it mixes organization users,
       * personal contacts and ChatGroup items, which is why the element type is Object.
       */
      private ArrayList<Object> arrarlistArrayList = new ArrayList<Object>();
      /**
       * Set from the clicked view's tag in onClick, then read by callPersonal and by its dialog
       * callback.
       */
      private UserInfor userInfor;//备份打电话的联系人

      public int selectindex = 0;//当前选中项
      /**
       * Child fragments are kept in fields so that initChildFragment reuses the same instances
       * when the view is recreated.
       */
      private NamesFragment namesFragment;
      private MyPhotosFragment myPhotos;
      private CallRecordFragment callRecordFragment;
      private PersonChatGroupFragment personChatGroupFragment;
      public WorkGroupFragment workGroupFragment;

      @Override
      public void onAttach(Activity activity) {
          super.onAttach(activity);
          try {
              mListener = (OnOrganizeFragmentSelectedListener) activity;
          } catch (ClassCastException e) {
              throw new ClassCastException(activity.toString()
                      + "must implement OnOrganizeFragmentSelectedListener");

          }
      }

      private MakeCallPopupWindow makeCallPopupWindow;

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
          makeCallPopupWindow = new MakeCallPopupWindow(getActivity(), mQihuaJni);
          View view = inflater.inflate(R.layout.qihuamyphone_layout, container, false);
          initView(view);
          // Restores the tab saved under viewpagerpos in onSaveInstanceState; this runs after
          // initView so the pager already has its adapter.
          if (savedInstanceState != null) {
              int pos = savedInstanceState.getInt("viewpagerpos", 0);
              pager.setCurrentItem(pos);
          }
          registerReceiver();
          return view;
      }

      /**
       * Titles and fragments must be filled before the adapter is built, because
       * TabPageIndicatorAdapter is given both lists.
       */
      private void initView(View view) {

          searchlistview = (ListView) view.findViewById(R.id.searchlistview);
          editText = (ClearEditText) view.findViewById(R.id.searchEdit);
          editText.addTextChangedListener(this);

          pager = (ViewPager) view.findViewById(R.id.pager);
          initChildTitle();
          initChildFragment();
          adapter = new TabPageIndicatorAdapter(getChildFragmentManager(), fragments, tab_names);
          // Keeps three pages on each side of the current one alive; with five tabs at most one
          // page is dropped.
          pager.setOffscreenPageLimit(3);
          pager.setAdapter(adapter);

          indicator = (TabPageIndicator2) view.findViewById(R.id.indicator);

          // The indicator reads the pager's adapter, so it is attached only after setAdapter.
          indicator.setViewPager(pager);
          pager.addOnPageChangeListener(onPageChangeListener);
      }

      /**
       * Unregisters any receiver left by an earlier onCreateView on this instance so that only one
       * stays registered; onDestroy removes the last one.
       */
      private void registerReceiver() {
          if (mReceiver != null) {
              broadcastManager.unregisterReceiver(mReceiver);
          }
          mReceiver = new BroadcastReceiver() {
              @Override
              public void onReceive(Context context, Intent intent) {
                  String action = intent.getAction();
                  // On a refresh broadcast, contacts are reloaded into the database before the tab
                  // set is recomputed.
                  if ("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT".equals(action)) {
                      mdbSevice.contactToDb();
                      updateFragmentTab();
                  }
              }
          };
          IntentFilter filter = new IntentFilter();
          filter.addAction("com.ixvivik.qihua.action.ACTION_REFRESH_CONTACT_FRAGMENT");
          broadcastManager = LocalBroadcastManager.getInstance(getActivity());
          broadcastManager.registerReceiver(mReceiver, filter);
      }

      public void updateFragmentTab() {
          if (getActivity() == null || isDetached()) {
              return;
          }
          // A true result means the personal tab was already present, so titles and adapters are
          // left untouched.
          if (updateContactFragment()) {
              return;
          }
          // Titles are rebuilt to match the list edited by updateContactFragment; pager and
          // indicator are then notified, and the current page's onPageSelected is fired again.
          initChildTitle();
          adapter.notifyDataSetChanged();
          indicator.notifyDataSetChanged();
          pageSelected(pager.getCurrentItem());
      }

      /**
       * Returns true only when the personal tab is wanted and already in the list. Example: with
       * the setting on and the list [work, names, calls, groups], myPhotos is inserted at index 2,
       * giving five pages in the same order initChildTitle gives the titles.
       */
      private boolean updateContactFragment() {
          FragmentTransaction ft = null;
          ft = getChildFragmentManager().beginTransaction();

          if (Save.getPersonAddressState(getActivity(),
                  SharedPreferencesUtil.getUserName(getActivity()))) {
              if (fragments.contains(myPhotos)) {
                  return true;
              }
              fragments.add(2, myPhotos);
              PersonalContactUtil.isInitContact = false;
          } else {
              // The fragment is dropped from the list and the manager only if it was actually
              // added; otherwise the transaction is never committed.
              if (null != myPhotos && myPhotos.isAdded()) {
                  fragments.remove(myPhotos);
                  ft.remove(myPhotos);
                  ft.commit();
              }
          }
          return false;
      }

      /**
       * Notifies the fragment at index through ContactPageChangeListener; any exception, such as a
       * failed cast or an index past the end of the list, is printed and ignored.
       */
      private void pageSelected(int index) {
          try {
              ContactPageChangeListener listener = (ContactPageChangeListener) fragments.get(index);
              listener.onPageSelected();
          } catch (Exception e) {
              e.printStackTrace();
          }

      }

      private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

          @Override
          public void onPageSelected(int pos) {
              selectindex = pos;
              // Reports true to the host only when the first tab is shown.
              mListener.onArticleSelected(pos == 0);
              pageSelected(pos);
          }

          @Override
          public void onPageScrolled(int arg0, float arg1, int arg2) {

          }

          @Override
          public void onPageScrollStateChanged(int arg0) {

          }
      };

      @Override
      public void onSaveInstanceState(Bundle outState) {
          outState.putInt("viewpagerpos", pager.getCurrentItem());
          super.onSaveInstanceState(outState);
      }

      /**
       * The order must match initChildFragment: the personal-address title goes third, under the
       * same Save.getPersonAddressState check.
       */
      private void initChildTitle() {
          tab_names.clear();
          tab_names.add("组织");
          tab_names.add("百家姓");
          if (Save.getPersonAddressState(getActivity(),
                  SharedPreferencesUtil.getUserName(getActivity()))) {
              tab_names.add("个人通讯录");
          }
          tab_names.add("最近联系人");
          tab_names.add("组");
      }

      private void initChildFragment() {
          // Clearing and re-adding keeps the existing instances, so a recreated view gets the same
          // fragment objects.
          fragments.clear();

          if (workGroupFragment == null) {
              workGroupFragment = new WorkGroupFragment();
          }
          if (namesFragment == null) {
              namesFragment = new NamesFragment();
          }
          if (null == myPhotos) {
              myPhotos = new MyPhotosFragment();
          }
          if (callRecordFragment == null) {
              callRecordFragment = new CallRecordFragment();
          }
          if(personChatGroupFragment == null){
              personChatGroupFragment = new PersonChatGroupFragment();
          }

          fragments.add(workGroupFragment);
          fragments.add(namesFragment);
          if (Save.getPersonAddressState(getActivity(),
                  SharedPreferencesUtil.getUserName(getActivity()))) {
              // Contacts are loaded into the database before the personal tab is added.
              mdbSevice.contactToDb();
              fragments.add(myPhotos);
          }
          fragments.add(callRecordFragment);
          fragments.add(personChatGroupFragment);
      }

      @Override
      public void onActivityCreated(Bundle savedInstanceState) {
          super.onActivityCreated(savedInstanceState);

          // The adapter holds arrarlistArrayList itself, so the clear and addAll calls in
          // afterTextChanged take effect on the next notifyDataSetChanged; this fragment is passed
          // as the third argument.
          searchPersonAdapter = new SearchPersonAdapter(arrarlistArrayList,
                  mQihuaJni, this);
          searchlistview.setAdapter(searchPersonAdapter);
      }

      @Override
      public void onResume() {
          // The check-first flag is set to true on the first resume; later resumes find it already
          // true.
          if (!SharedPreferencesUtil.getCheckFirst(getContext())) {
          	SharedPreferencesUtil.putCheckFirst(getContext(), true);
          }

          super.onResume();
      }

      @Override
      public void onPause() {
          super.onPause();
      }

      @Override
      public void onClick(View v) {
          int itemid = v.getId();
          switch (itemid) {
              case R.id.imgCall:
                  // 拨号
                  userInfor = (UserInfor) v.getTag();
                  // The clicked view must carry its UserInfor as its tag, or the cast above fails.
                  // An isInCompany of 1 dials from Phone1; any other value opens the call popup
                  // anchored at the view.
                  if (userInfor.isInCompany == 1) {
                      callPersonal();
                  } else {
                      makeCallPopupWindow.showMakeCallPopup(v, userInfor);
                  }
                  break;
              default:
                  break;
          }

      }

      @SuppressLint("NewApi")
      public void callPersonal() {

          String number[] = userInfor.Phone1.split(",");
          if (number.length == 1) {
              final String nums[] = number;
              mQihuaJni.WriteCall("" + nums[0], "" + userInfor.Name, nums[0]);
              Uri uri = Uri.parse("tel:" + nums[0]);
              Intent intent = new Intent("android.intent.action.CALL", uri);
              startActivity(intent);
          } else if (number.length > 1) {
              String info[] = new String[number.length + 1];
              int index = 0;
              info[index] = userInfor.Name;
              for (final String num : number) {
                  index++;
                  info[index] = num;
              }
              new DialogList(getActivity(), true, null, info, new DialogOnitem() {
                  @Override
                  public void onItemClickListener(int index2) {
                      final String nums[] = number;
                      mQihuaJni.WriteCall("" + nums[index2], "" + userInfor.Name, nums[index2]);
                      Uri uri = Uri.parse("tel:" + nums[index2]);
                      Intent intent = new Intent("android.intent.action.CALL", uri);
                      startActivity(intent);
                  }
              }).create();
          }

      }

      // 当前选中页的位置
      public int getCheckedIndex() {
          // Before onCreateView has run there is no pager, so the first tab's index is reported.
          if (pager == null) {
              return 0;
          } else {
              return pager.getCurrentItem();
          }
      }

      // 如果当前选中项是通话记录返回true
      public boolean isContactRecordChecked() {
          if (pager == null) {
              return false;
          }
          // Compared by identity, because the call-record tab sits at index 2 or 3 depending on
          // whether the personal tab is shown.
          Fragment rec = fragments.get(pager.getCurrentItem());
          if (rec == callRecordFragment) {
              return true;
          } else {
              return false;
          }
      }

      public boolean isGroupChecked() {
          if (pager == null) {
              return false;
          }
          // Same identity check as isContactRecordChecked, for the groups tab, which is last in
          // either layout.
          Fragment rec = fragments.get(pager.getCurrentItem());
          if (rec == personChatGroupFragment) {
              return true;
          } else {
              return false;
          }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {

          // toString never returns null, so in practice this branch runs on empty text: results
          // are cleared, the tabs come back and the result list is hidden.
          if (editText.getText().toString() == null
                  || editText.getText().toString().length() < 1) {
              arrarlistArrayList.clear();
              pager.setVisibility(View.VISIBLE);
              indicator.setVisibility(View.VISIBLE);
              searchPersonAdapter.setArrarlistArrayList(arrarlistArrayList);
              searchlistview.setVisibility(View.GONE);
              return;
          }
          // Any non-empty text hides the tabs and shows the result list before the search
          // finishes.
          pager.setVisibility(View.GONE);
          indicator.setVisibility(View.GONE);
          searchlistview.setVisibility(View.VISIBLE);
          final String s = editText.getText().toString();
          // Every edit starts its own thread to run the three lookups off the UI thread; their
          // results are applied back on the UI thread through searchlistview.post.
          new Thread(new Runnable() {

              @Override
              public void run() {
                  final ArrayList<?> orgUserList = mdbSevice.getFindUserInfor(s);
                  final ArrayList<?> userContactList = mdbSevice.findUserContact(s);
                  final ArrayList<ChatGroup> comgroupList = searchChatGroupByName(s);
                  searchlistview.post(new Runnable() {
                      @Override
                      public void run() {
                          // ignore results of a search the user has already replaced
                          if (!editText.getText().toString().equals(s)) {
                              return;
                          }
                          // Example: typing 张 and then 张三 starts two threads; if the 张 results
                          // arrive last, the check above drops them. Results are merged as
                          // organization users, then personal contacts only when the personal
                          // address book is on, then chat groups, and setSize receives all three
                          // list sizes.
                          arrarlistArrayList.clear();
                          arrarlistArrayList.addAll(orgUserList);
                          if (Save
                                  .getPersonAddressState(getActivity(),
                                          SharedPreferencesUtil.getUserName(getActivity()))) {
                              arrarlistArrayList.addAll(userContactList);
                          }
                          arrarlistArrayList.addAll(comgroupList);
                          searchPersonAdapter.setMatchStr(s);
                          searchPersonAdapter.setSize(orgUserList.size(),
                                  userContactList.size(), comgroupList.size());
                          searchPersonAdapter.notifyDataSetChanged();
                      }
                  });
              }
          }).start();
      }

    public interface OnOrganizeFragmentSelectedListener {
        public void onArticleSelected(boolean val);

    }

    /**
     * Case-sensitive substring match over every chat group from DBServiceOfChatMessage, skipping
     * empty names; 销售 matches 销售一组. An empty name would match every named group, but
     * afterTextChanged calls this only with non-empty text.
     */
    public ArrayList<ChatGroup> searchChatGroupByName(String name) {
          ArrayList<ChatGroup> groupsForName = new ArrayList<ChatGroup>();
          ArrayList<ChatGroup> groups = DBServiceOfChatMessage.getInstance().GetAllChatGroup();
          for (int index = 0; index < groups.size(); index++) {
              ChatGroup group = groups.get(index);
              if (!TextUtils.isEmpty(group.Groupname) && group.Groupname.contains(name)) {
                  groupsForName.add(group);
              }
          }

          return groupsForName;
      }

      @Override
      public void onDestroy() {
          super.onDestroy();
          // broadcastManager is still null if onCreateView never ran; the resulting exception is
          // caught and printed.
          try {
              broadcastManager.unregisterReceiver(mReceiver);
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

}
