/*
 * Lazily created singleton that keeps login data for each account and company in SharedUtil
 * storage and tracks a list of finish codes. Passwords are keyed by "account-compID", so account
 * "abc" with company 7 gives "abc-7". The loading flag uses "loading-" plus the same pair, taken
 * from SharedPreferencesUtil's current account and company. isAllFinish collects codes until
 * resetFinishList empties the list.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class LoginUtil{

    private static LoginUtil sInstance;
    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static LoginUtil getInstance(){
        if(sInstance == null){
            sInstance = new LoginUtil();
        }
        return sInstance;
    }

    private LoginUtil(){
    }

    // 每次取当前的 Application，单例活得比一次 Application 久时也写到当前的存储里
    private SharedUtil sharedUtil() {
        return new SharedUtil(QIhuaAPP.getInstance());
    }

    /**
     * Codes recorded by isAllFinish since the last resetFinishList; duplicates are kept.
     */
    private ArrayList<Integer> list = new ArrayList<>();
    public void saveUserCompany(int compID , String account, String psw){
        sharedUtil().saveStringValue(account+"-"+compID,psw);
    }



    /**
     * Returns null when no non-empty password is stored for the pair; otherwise it returns a new
     * UserInfor with only mobile, company and password filled in.
     */
    public UserInfor getUserCompany(int compID , String account){
        String psw = sharedUtil().getStringValueByKey(account + "-" + compID);
        if(!TextUtils.isEmpty(psw)) {
            UserInfor userInfor = new UserInfor();
            userInfor.Mobile = account;
            userInfor.CompID = compID;
            userInfor.Password = psw;
            return userInfor;
        }
        return null;
    }

    public synchronized void deleteUserCompany(String account, int compId){
        sharedUtil().removeSharePreferences(account + "-" + compId);
    }

    /**
     * The current account and company are looked up again on every call, so switching accounts
     * changes which flag is read.
     */
    public boolean hasLoadingMsg(){
        String account = SharedPreferencesUtil.getUserName(QIhuaAPP.getInstance());
        int compId = SharedPreferencesUtil.getCompanyId(QIhuaAPP.getInstance(),account);
        return sharedUtil().getBooleanValueByKey("loading-"+account+"-"+compId);
    }

    public void setHasLoadingMsg(){
        String account = SharedPreferencesUtil.getUserName(QIhuaAPP.getInstance());
        int compId = SharedPreferencesUtil.getCompanyId(QIhuaAPP.getInstance(),account);
        sharedUtil().saveBooleanValue("loading-"+account+"-"+compId,true);
    }

    public void resetFinishList(){
        list.clear();
    }

    /**
     * Only the nine listed codes are added, and any other code is ignored but still checked. The
     * test counts list entries rather than distinct codes, so one code reported nine times also
     * returns true.
     */
    public boolean isAllFinish(int code){
        switch (code) {
            case 200003:
                list.add(code);
                break;
            case 200004:
                list.add(code);
                break;
            case 200015:
                list.add(code);
                break;
            case 200023:
                list.add(code);
                break;
            case 200032:
                list.add(code);
                break;
            case 200307:
                list.add(code);
                break;
            case 200600:
                list.add(code);
                break;
            case 200620:
                list.add(code);
                break;
            case 200700:
                list.add(code);
                break;
        }
        return  list.size() >= 9;
    }

}
