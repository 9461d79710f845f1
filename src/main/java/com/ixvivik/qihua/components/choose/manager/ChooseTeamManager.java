/*
 * Keeps the selection state for a contact picker organised as groups of members. buildTeamNode
 * reads the groups from CoreUtil and flattens them into TeamNode lists, seeding each member's
 * chosen and enabled flags from the lists that addAlreadyChosenUsers fills beforehand, so that
 * call has to come first. Afterwards the UI toggles members or whole groups through
 * checkChildNode, notifyTeamChosenChange and the add/remove helpers, all of which edit chosenUser.
 * checkGroupNode then derives each group's checked state from chosenUser, and callers read the
 * result back as accounts, a display name or contact strings.
 */
package com.ixvivik.qihua.components.choose.manager;

import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.ListIterator;

public class ChooseTeamManager {

    /**
     * Accounts of the members currently selected; group flags and the getters all read from this
     * list.
     */
    private ArrayList<String> chosenUser = new ArrayList<>();
    /**
     * Ids of the groups whose every member is in chosenUser, stored as strings.
     */
    private ArrayList<String> chosenGroup = new ArrayList<>();
    /**
     * Ids supplied before building: a UserID string for company users, otherwise the account.
     * Members that match one start out chosen.
     */
    private ArrayList<String> alreadyChosenUsers = new ArrayList<>();
    /**
     * Pre-chosen ids the user may not deselect; their nodes get enable set to false.
     */
    private ArrayList<String> disableChosenUsers = new ArrayList<>();


    /**
     * Group nodes only, in group order; this is the list getNodes hands out.
     */
    private ArrayList<TeamNode> nodes = new ArrayList<>();
    private ArrayList<TeamNode> groupNodes = new ArrayList<>();
    /**
     * Group and member nodes in build order, each group followed by its members; members point to
     * their group through parentId.
     */
    private ArrayList<TeamNode> allNodes = new ArrayList<>();

    private ArrayList<ComGroup> teams;


    /**
     * With ischoice 0 the pre-chosen ids are also locked, so later deselection skips them; any
     * other value leaves them removable. A null list is ignored.
     */
    public void addAlreadyChosenUsers(ArrayList<String> alreadyUsers, int ischoice) {
        if (alreadyUsers == null) {
            return;
        }
        alreadyChosenUsers.addAll(alreadyUsers);
        if (ischoice == 0) {
            disableChosenUsers.addAll(alreadyUsers);
        }

    }


    /**
     * Each call appends to the node lists without clearing them. Group nodes get parentId -1 and
     * the group id as nodeId; member nodes get nodeId -2 and the group id as parentId, so every
     * parent lookup matches parentId against the group's nodeId.
     */
    public ArrayList<ComGroup> buildTeamNode(boolean includeDisable) {
        ArrayList<ComGroup> groups = CoreUtil.getInstance().getComGroups();
        teams = groups;
        for (ComGroup g : groups) {
            TeamNode n = new TeamNode();
            n.expand = false;
            n.isChoosed = false;
            n.parentId = -1;
            n.nodeId = g.GroupID;
            n.name = g.Groupname;
            n.account = "";
            n.isgroup = true;
            nodes.add(n);
            groupNodes.add(n);
            allNodes.add(n);
            for (CommonContact c : g.GroupMembers) {
                String id = c.Account;
                UserInfor uInfor = null;
                // Company users (isInCompany 0) are matched by UserID rather than account, and are
                // skipped if CoreUtil has no record for them.
                if (c.isInCompany == 0) {
                    uInfor = CoreUtil.getInstance().getUserInfor(c.Account);
                    if (uInfor == null) {
                        continue;
                    }
                    id = uInfor.UserID + "";
                    // With includeDisable false, company users whose userstate is 1 are left out
                    // of the tree entirely.
                    if (!includeDisable && uInfor != null && uInfor.userstate != null && uInfor.userstate.intValue() == 1) {
                        continue;
                    }
                }
                TeamNode n2 = new TeamNode();
                n2.expand = false;
                n2.isChoosed = checkNodeChosen(id);
                n2.parentId = n.nodeId;
                n2.nodeId = -2;
                n2.name = c.Name;
                n2.account = c.Account;
                n2.isgroup = false;
                n2.isInCompany = c.isInCompany;
                n2.enable = checkNodeEnable(id);
                allNodes.add(n2);
                if (n2.isChoosed) {
                    // Chosen state is keyed by id on input but by account from here on, so all
                    // later lookups work on accounts.
                    chosenUser.add(c.Account);
                }
            }
        }
        // Group enablement and checked state depend on the complete member list, so they are
        // computed only after every group has been built.
        setGroupNodeEnable();
        checkGroupNode();
        return groups;
    }


    /**
     * A group is enabled if at least one of its members is enabled; a group with no member nodes
     * ends up disabled.
     */
    private void setGroupNodeEnable() {
        for (TeamNode n : groupNodes) {
            n.enable = false;
            for (TeamNode cN : allNodes) {
                if (cN.parentId == n.nodeId && cN.enable) {
                    n.enable = true;
                    break;
                }
            }
        }
    }

    public boolean checkNodeChosen(String id) {
        return alreadyChosenUsers.contains(id);
    }

    public boolean checkNodeEnable(String id) {
        return !disableChosenUsers.contains(id);
    }


    public ArrayList<ComGroup> getTeams() {
        return teams;
    }

    public ArrayList<TeamNode> getNodes() {
        return nodes;
    }

    public ArrayList<TeamNode> getAllNodes() {
        return allNodes;
    }

    public void addToAlreadyChosenUser(TeamNode node) {
        if (!chosenUser.contains(node.account)) {
            chosenUser.add(node.account);
        }
    }

    public void removeFromAlreadyChosenUser(TeamNode node) {
        chosenUser.remove(node.account);
    }


    /**
     * True when every member account of the group is chosen. A group with no members returns true,
     * so checkGroupNode marks it as chosen.
     */
    private boolean isGroupSelected(int groupId) {
        for (TeamNode n : allNodes) {
            if (n.parentId == groupId) {
                if (!chosenUser.contains(n.account)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds each group's isChoosed flag and chosenGroup entry from chosenUser; the contains
     * check keeps chosenGroup free of duplicates.
     */
    public void checkGroupNode() {
        for (TeamNode n : groupNodes) {
            if (isGroupSelected(n.nodeId)) {
                n.isChoosed = true;
                if (!chosenGroup.contains(n.nodeId + "")) {
                    chosenGroup.add(n.nodeId + "");
                }
            } else {
                n.isChoosed = false;
                chosenGroup.remove(n.nodeId + "");
            }
        }
    }

    /**
     * Copies the group's new isChoosed onto its members. Selecting reaches every member, while
     * deselecting skips disabled members, which stay chosen.
     */
    public void checkChildNode(TeamNode node) {
        for (TeamNode n : allNodes) {
            if (n.parentId == node.nodeId) {
                if (node.isChoosed) {
                    n.isChoosed = node.isChoosed;
                    addToAlreadyChosenUser(n);
                } else {
                    if (n.enable) {
                        n.isChoosed = node.isChoosed;
                        removeFromAlreadyChosenUser(n);
                    }
                }
            }
        }
    }

    public boolean isGroupNodeChecked(TeamNode node) {
        return chosenGroup.contains(node.nodeId + "");
    }

    public boolean isUserNodeChecked(TeamNode node) {
        return chosenUser.contains(node.account);
    }

    /**
     * Counts the group's members whose account is not chosen; for example, 5 members with 2 chosen
     * returns 3.
     */
    public int getTempChosenSize(TeamNode parentNode) {
        int unchosenSize = 0;
        for (TeamNode n : allNodes) {
            if (n.parentId == parentNode.nodeId) {
                if (!chosenUser.contains(n.account)) {
                    unchosenSize++;
                }
            }
        }
        return unchosenSize;
    }

    /**
     * With true, the chosenUser list itself is returned rather than a copy. With false, a new list
     * holds only the accounts whose node is enabled.
     */
    public ArrayList<String> getChosenUser(boolean ifIncludeDisable) {

        if (ifIncludeDisable) {
            return chosenUser;
        }

        ArrayList<String> enablelist = new ArrayList<>();
        for (String user : chosenUser) {

            if (checkNodeEnableByAccount(user)) {
                enablelist.add(user);
            }
        }

        return enablelist;
    }


    /**
     * Picks the first chosen account, or the first enabled one when ifIncludeDisable is false, and
     * returns its member name; the result is empty when nothing is chosen. If the account appears
     * in several groups, the last matching member node supplies the name.
     */
    public String getChosenUserName(boolean ifIncludeDisable) {

        String chosename = "";


        if (chosenUser != null && chosenUser.size() > 0) {
            String account = "";
            if (!ifIncludeDisable) {
                for (String user : chosenUser) {
                    if (checkNodeEnableByAccount(user)) {
                        account = user;
                        break;
                    }
                }
            } else {
                account = chosenUser.get(0);
            }

            for (TeamNode n : allNodes) {
                if (!n.isgroup && account.equals(n.account)) {
                    chosename = n.name;
                }
            }
        }

        return chosename;
    }

    /**
     * Returns the enable flag of the first node whose account matches. Group nodes carry an empty
     * account, so an empty string matches the first group node. An empty list, or a change to the
     * list during the walk, yields false.
     */
    private boolean checkNodeEnableByAccount(String account) {

        if (allNodes == null || allNodes.isEmpty() || allNodes.size() == 0 || allNodes.get(0) == null) {
            return false;
        }

        try {
            ListIterator<TeamNode> listIterator = allNodes.listIterator();
            while (listIterator.hasNext()) {
                TeamNode mode = listIterator.next();
                if (mode.account.equals(account)) {
                    return mode.enable;
                }
            }
        } catch (ConcurrentModificationException e) {
            return false;
        }
        return false;

    }


    /**
     * Applies a selection made elsewhere: members whose account is in users and whose isInCompany
     * equals isIncom are chosen or, if enabled, unchosen. Group flags are then recomputed.
     */
    public void notifyTeamChosenChange(ArrayList<String> users, boolean isChose, int isIncom) {
        for (TeamNode n : allNodes) {
            if (!n.isgroup && n.isInCompany == isIncom) {
                if (users.contains(n.account)) {
                    if (isChose) {
                        n.isChoosed = isChose;
                        addToAlreadyChosenUser(n);
                    } else {
                        if (n.enable) {
                            n.isChoosed = isChose;
                            removeFromAlreadyChosenUser(n);
                        }
                    }
                }
            }
        }
        checkGroupNode();
    }

    /**
     * Only company members (isInCompany 0) are resolved, through CoreUtil; returns 0 when no such
     * member exists or CoreUtil has no record for it.
     */
    public int getUserIdByAccount(String account) {
        for (TeamNode n : allNodes) {
            if (n.account.equals(account) && n.isInCompany == 0) {
                UserInfor userInfor = CoreUtil.getInstance().getUserInfor(account);
                if (userInfor != null) {
                    return userInfor.UserID;
                }
            }
        }
        return 0;
    }

    /**
     * Turns each chosen account of a non-company member (isInCompany 1) into "name-team-account",
     * using the first matching node; name N and account a1 give "N-team-a1". Company members are
     * left out.
     */
    public String[] getChosenContact() {
        ArrayList<String> chosenContact = new ArrayList<>();
        for (String account : chosenUser) {
            for (TeamNode node : allNodes) {
                if (node.account.equals(account) && node.isInCompany == 1) {
                    chosenContact.add(node.name + "-team-" + account);
                    break;
                }
            }
        }
        return chosenContact.toArray(new String[chosenContact.size()]);
    }

}
