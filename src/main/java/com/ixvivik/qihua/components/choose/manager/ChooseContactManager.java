/*
 * Tracks which contacts are selected in a picker, keyed by account string. Callers first register
 * preselected accounts with addAlreadyChosenContact, optionally marking them locked. setAllData
 * then replays those accounts through dealChecked, so each becomes a selected entry looked up via
 * CoreUtil. Later check and uncheck events go through notifyContactChosenChange or dealChecked,
 * and unchecking a locked account is ignored. The selection can be read with or without the locked
 * accounts.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选中联系人管理类
 */

public class ChooseContactManager {

    /** 选中的联系人 **/
    private HashMap<String, UserInfor> selectedContacts = new HashMap<String, UserInfor>();

    /** 已选中的联系人的ID **/
    private ArrayList<String> alreadyChosenUsers = new ArrayList<String>();

    /** 不可取消选中的联系人的ID **/
    private ArrayList<String> disableChosenUsers = new ArrayList<String>();

    /** 所有的数据 **/
    private List<SortModel> dataList = new ArrayList<>();


    /** 已选中好友接口 **/
    public void addAlreadyChosenContact(ArrayList<String> contacts,int type){
        // A null list is ignored. Accounts are appended to plain lists, so repeated calls can
        // store the same account more than once.
        if(contacts == null) return;

        alreadyChosenUsers.addAll(contacts);
        // Type 0 also locks these accounts: isNodeEnable then reports false for them and
        // dealChecked refuses to uncheck them. Any other type leaves them removable.
        if(type == 0) disableChosenUsers.addAll(contacts);
    }

    /** 设置所有数据 **/
    public void setAllData(List<SortModel> contacts) {
        // A null list keeps the previous data, but the preselected accounts are still replayed
        // below.
        if (contacts != null) {
            dataList.clear();
            dataList.addAll(contacts);
        }

        // 初始化选中数据
        setSelectedContacts();
    }

    /**
     * Replays every preselected account as a check. addToSelectedContacts keeps the first entry
     * for a key, so running this again does not replace existing entries.
     */
    private void setSelectedContacts() {
        for (String contact : alreadyChosenUsers) {
            dealChecked(contact, true);
        }
    }

    public boolean isNodeEnable(String node) {
        return !disableChosenUsers.contains(node);
    }

    public boolean isContactChecked(String contact) {
        return selectedContacts.containsKey(contact);
    }

    public void addToSelectedContacts(String node, UserInfor user) {
        // Keeps the first value stored for a node; a later call with a different user is ignored.
        if(selectedContacts.containsKey(node)) return;
        selectedContacts.put(node, user);
    }

    public void removeFromSelectedContacts(String node) {
        selectedContacts.remove(node);
    }

    /**
     * With true, returns the internal map itself, so changes made by the caller alter the
     * selection. With false, builds a new map filtered on user.Account rather than on the key, and
     * drops entries whose user is null.
     */
    public HashMap<String, UserInfor> getSelectedContacts(boolean consideringDisable) {
        HashMap<String, UserInfor> contacts;
        if (consideringDisable) {
            // 包含不可取消的联系人
            contacts = selectedContacts;

        } else {
            // 排除不可取消的联系人
            contacts = new HashMap<String, UserInfor>();
            for (String node : selectedContacts.keySet()) {
                UserInfor user = selectedContacts.get(node);
                if (user != null && isNodeEnable(user.Account)) {
                    contacts.put(node, user);
                }
            }
        }

        return contacts;
    }

    /**
     * Returns the Name of the first non-null user met in HashMap iteration order, which is not
     * insertion order. With false, locked accounts are skipped. Returns an empty string when
     * nothing qualifies.
     */
    public String getChosenUserName(boolean consideringDisable) {
        for (String node : selectedContacts.keySet()) {
            UserInfor user = selectedContacts.get(node);
            if (user == null) {
                continue;
            }

            if (consideringDisable) {
                // 包含不可取消的联系人
                return selectedContacts.get(node).Name;

            } else {
                // 排除不可取消的联系人
                if (isNodeEnable(user.Account)) {
                    return selectedContacts.get(node).Name;
                }
            }
        }

        return "";
    }

    public void dealChecked(String account, boolean isChecked) {
        if (isChecked) {
            // 选中
            UserInfor user = CoreUtil.getInstance().getLocalContactFromQihua_LocalCall(account);
            addToSelectedContacts(account, user);

        } else {
            // 未选中
            if (isNodeEnable(account)) {
                removeFromSelectedContacts(account);
            }
        }

    }

    /**
     * 联系人选中状态改变时通知
     * @params isChecked 当前选中状态
     */
    public void notifyContactChosenChange(ArrayList<String> list, boolean isChecked){
        // Applies the same state to each account in list order.
        for(String account : list){
            dealChecked(account,isChecked);
        }
    }

}
