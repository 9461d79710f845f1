/*
 * Keeps a working list of recipient users and converts it to and from comma-separated user-ID
 * strings and display labels. It also launches a chooser screen for a result, passing the IDs of
 * the current selection and the IDs that may not be chosen. worksArray is the shared state: some
 * calls empty it in place, while setWorksArray and setRecvUserIds swap in another list object.
 */
package com.ixvivik.qihua.components.choose;

import android.content.Intent;
import android.text.TextUtils;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.base.CoreBaseActivity;
import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.enty.UserInfoManager;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

public class RecvUserHelper {
	public static final int COPY_USER = 1;
	public static final int APPROVAL_USER = 2;
	/**
	 * Used by the three-argument chooseUser overload.
	 */
	public static final int DEFAULT_REQUEST_CODE = 12;
	
	public ArrayList<UserInfor> worksArray= new ArrayList<>();
	/**
	 * This list is final and is refilled in place by setDisableUserIds; the launch intent takes
	 * its contents at the moment chooseUser's UI step runs.
	 */
	final ArrayList<String> disableUserIds = new ArrayList<>();
	/**
	 * Only its size is used, sent as "approvalUserSize".
	 */
	private ArrayList<String> filterNum=new ArrayList<>();
	public void setfilterNum(ArrayList<String> filterNum){
		this.filterNum=filterNum;
	}
	
	/**
	 * Users whose isInCompany is 0 are collected on a background thread. The intent is then built
	 * and the activity started back on the UI thread, after the loading dialog is closed.
	 */
	public void chooseUser(final CoreBaseActivity activity, final Class clazz,final String fromType, final int requestCode){
		activity.showLoadingDialog("请稍候...");
		new Thread(){
			@Override
			public void run() {
				final ArrayList<String> memberIdArray = new ArrayList<>();
				for (UserInfor user : worksArray) {
					if(user.isInCompany == 0){
						memberIdArray.add(user.UserID + "");
					}
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						activity.dismissDialog();
						Intent intent = new Intent(activity, clazz);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
						intent.putStringArrayListExtra("organize_disable_users", disableUserIds);
						intent.putExtra("approvalUserSize", filterNum.size());
						if(fromType!=null){
							intent.putExtra("fromType", fromType);
						}
						
						activity.startActivityForResult(intent, requestCode);
					}
				});
			}
		}.start();
	}
	
	public void chooseUser(CoreBaseActivity activity, Class clazz, String fromType){
		chooseUser(activity, clazz, fromType, DEFAULT_REQUEST_CODE);
	}

	/**
	 * 设置无法选择的成员
	 */
	public void setDisableUserIds(ArrayList<String> users) {
		disableUserIds.clear();
		if(users != null){
			disableUserIds.addAll(users);
		}
	}
	
	public void initSelf(){
		
		worksArray.clear();
		// Swaps the selection for one entry: the user whose ID comes from the native layer.
		worksArray.add(CoreUtil.getInstance().getUserInfor(QihuaJni.getInstance(CoreApp.INSTANCE).GetUserID()));
	}
	
	/**
	 * Appends the current user's ID unless it is already present as a whole token. With ID 9,
	 * "5,7" becomes "5,7,9", "5,9" stays as it is, and an empty string becomes "9".
	 */
	public String addSelfToRecvUser(String recvUsers) {
		
		int selfUserId = UserInfoManager.getUserInfor(CoreApp.INSTANCE).UserID;
		if (TextUtils.isEmpty(recvUsers)) {
			return selfUserId + "";
		}
		String[] userIds = recvUsers.split(",");
		for (String userId : userIds) {
			if (userId.equals(selfUserId + "")) {
				return recvUsers;
			}
		}
		return recvUsers + "," + selfUserId;
	}
	
	public void setWorksArray(ArrayList<UserInfor> array){
		worksArray=array;
	}
	
	public ArrayList<UserInfor> getWorksArray(){
		return worksArray;
	}
	
	public void clearWorksArray(){
		worksArray.clear();
	}
	
	/**
	 * One user gives that user's name. Two or more users give the first two names joined by "、"
	 * plus "...", so A, B and C give "A、B...".
	 */
	public String getLabel(){
		String Label="";
		if(worksArray!=null && worksArray.size()>0){
			if(worksArray.size()==1){
				Label=worksArray.get(0).Name;
			}else Label=worksArray.get(0).Name+"、"+worksArray.get(1).Name+"...";
			return Label;
		}else return "";
	}
	
	/**
	 * Every name is put after a "、", then the first character is cut off: A, B gives "、A、B", then
	 * "A、B".
	 */
	public String getLabel2(){
		String Label="";
		if(worksArray!=null && worksArray.size()>0){
			for (UserInfor user : worksArray) {
				Label=Label+"、"+user.Name;
			}
			return Label.substring(1);
		}else return "";
	}
	
	/**
	 * IDs 3 and 8 give ",3,8", then "3,8".
	 */
	public String getRecvUsers(){
		String Ids="";
		if(worksArray!=null && worksArray.size()>0){
			for(int i=0; i<worksArray.size(); i++){
				Ids=Ids+","+worksArray.get(i).UserID;
            }
			return Ids.substring(1);
		}else return "";
	}
	
	public int getCount(){
		return worksArray.size();
	}
	
	public ArrayList<UserInfor> getRecvUsers(String recvUsers) {
		ArrayList<UserInfor> users = new ArrayList<>();
		users.clear();
		if (!TextUtils.isEmpty(recvUsers)) {
			String[] recvIds = recvUsers.split(",");
			for(int i=0;i<recvIds.length;i++){
				String recvId = recvIds[i];
				// Empty tokens and tokens containing "|" are skipped. Every other token must parse
				// as an integer, or Integer.valueOf throws. For example, "3,,7|x,8" looks up only
				// 3 and 8.
				if (TextUtils.isEmpty(recvId) || recvId.contains("|"))
					continue;
				UserInfor recvUser = CoreUtil.getInstance().getUserInfor(Integer.valueOf(recvId).intValue());
				// IDs with no matching user are dropped quietly, so the result can be shorter than
				// the input.
				if(recvUser!=null)users.add(recvUser);
            }
		}
		return users;
	}

	public void setRecvUserIds(String recvUids) {
		if (TextUtils.isEmpty(recvUids)) {
			// An empty string empties the current list object; a non-empty one swaps in a new
			// list.
			worksArray.clear();
		} else {
			setWorksArray(getRecvUsers(recvUids));
		}
	}
	
	public ArrayList<String> getWordArrayUserIds() {
		ArrayList<String> userIds = new ArrayList<>();
		for(UserInfor user : worksArray){
			// Null entries and users with ID 0 are left out.
			if (user != null && user.UserID != 0) {
				userIds.add(String.valueOf(user.UserID));
			}
		}
		return userIds;
	}
}
