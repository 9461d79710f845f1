/*
 * Static helpers that each read or write one value in a named SharedPreferences file. When nothing
 * is stored, the getters return false, "" or 0. Separate files hold separate settings: "login",
 * "chatActivity", "configure", "ClientState", "NoRead", "personAddress", "list", "OPID", plus one
 * "personTop" file per user. Every writer commits synchronously, blocking until the disk write
 * finishes.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Save {

	// 获取登录状态
	public static boolean getLoginState(Context mContext) {

		// Returns false unless "isLogin" has been stored as true in the "login" file.
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
		// 读取数据
		return sp.getBoolean("isLogin", false);
	}

	// 保存聊天状态
	public static void setChatState(Context mContext, boolean isChat) {
		// 获取SharedPreferences对象
		Context ctx = mContext;
		// isChatting reads this flag back, and it stays false until the flag is first saved.
		SharedPreferences sp = ctx.getSharedPreferences("chatActivity", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("ischat", isChat);
		// 提交数据存入到xml文件中
		editor.commit();
	}

	// 检查是否在聊天
	public static boolean isChatting(Context mContext) {

		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("chatActivity", Context.MODE_PRIVATE);
		// 读取数据
		return sp.getBoolean("ischat", false);
	}


	public static void setImageUrlPre(Context mContext,String url){
		Context ctx = mContext;
		// The image URL prefix and the corporate name share the "configure" file under different
		// keys.
		SharedPreferences sp = ctx.getSharedPreferences("configure", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("imageurlpre", url);
		// 提交数据存入到xml文件中
		editor.commit();
	};

	public static String getImageUrlPre(Context mContext){
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("configure", Context.MODE_PRIVATE);
		// Returns "" when no prefix has been saved.
		return sp.getString("imageurlpre", "");
	}

	//保存企业名称信息
	public static void setCorporateName(Context mContext, String url){
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("configure", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("corporateName", url);
		// 提交数据存入到xml文件中
		editor.commit();
	};
	public static String getCorporateName(Context mContext){
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("configure", Context.MODE_PRIVATE);
		return sp.getString("corporateName", "");
	}

	//保存PutClientState登录状态
	public static void PutClientState(Context mContext, Boolean islogin) {
		// 获取SharedPreferences对象
		Context ctx = mContext;
		// Reads the same key in the same file as getClientState, so a stored value overwrites the
		// previous one.
		SharedPreferences sp = ctx.getSharedPreferences("ClientState", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("ClientState", islogin);
		// 提交数据存入到xml文件中
		editor.commit();
	}

	//获取GetClientState登录状态
	public static boolean getClientState(Context mContext) {
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("ClientState", Context.MODE_PRIVATE);
		// 读取数据
		return sp.getBoolean("ClientState", false);
	}

	//保存是否是未读跳转到联系人
	public static void PutNoReadContactState(Context mContext, Boolean isNoRead) {
		// 获取SharedPreferences对象
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("NoRead", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("NoRead", isNoRead);
		// 提交数据存入到xml文件中
		editor.commit();
	}

	//获取是否是未读跳转到联系人
	public static boolean GetNoReadContactState(Context mContext) {
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("NoRead", Context.MODE_PRIVATE);
		// 读取数据
		return sp.getBoolean("NoRead", false);
	}

	//保存personAddress账号是否查看通讯录
	public static void putPersonAddressState(Context mContext, Boolean isNoRead,String usrName) {
		// 获取SharedPreferences对象
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("personAddress", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		// The key joins the prefix and user name, so user "bob" becomes "personAddressbob"; all
		// users share one file.
		editor.putBoolean("personAddress"+usrName, isNoRead);
		// 提交数据存入到xml文件中
		editor.commit();
	}

	//获取personAddress账号是否查看通讯录
	public static boolean getPersonAddressState(Context mContext,String usrName) {
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("personAddress", Context.MODE_PRIVATE);
		// 读取数据
		return sp.getBoolean("personAddress"+usrName, false);
	}

	//保存聊天列表置顶
	public static void putTopState(Context mContext, Boolean isTop,String usrName) {
		// 获取SharedPreferences对象
		Context ctx = mContext;
		// Both the file name and the key include the user name, so each user gets a separate file
		// holding a single key.
		SharedPreferences sp = ctx.getSharedPreferences("personTop"+usrName, Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("personTop"+usrName, isTop);
		// 提交数据存入到xml文件中
		editor.commit();
	}

	//获取聊天列表置顶
	public static boolean getTopState(Context mContext,String usrName) {
		Context ctx = mContext;
		SharedPreferences sp = ctx.getSharedPreferences("personTop"+usrName, Context.MODE_PRIVATE);
		// 读取数据
		return sp.getBoolean("personTop"+usrName, false);
	}
	
	/**
	 * 保存列表当前位置和顶部偏移
	 * */
	public static void putListState(Context mContext, int state,int top) {
		// 获取SharedPreferences对象
		Context ctx = mContext;
		// Position and top offset are written together and saved in a single commit.
		SharedPreferences sp = ctx.getSharedPreferences("list", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("listposition", state);
		editor.putInt("listtop", top);
		// 提交数据存入到xml文件中
		editor.commit();
	}

	/*
	* 保存当前用户的opid
	* **/
	public static void PutOPID(Context mContext,String resouces,int opid) {
		// 获取SharedPreferences对象
		SharedPreferences sp = mContext.getSharedPreferences("OPID", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		// The caller's string is used directly as the key inside the "OPID" file.
		editor.putInt(resouces, opid);
		// 提交数据存入到xml文件中
		editor.commit();
	}
	/*
	* 获取当前用户的opid
	* **/
	public static int getOPID(Context mContext,String resouces) {
		// 获取SharedPreferences对象
		SharedPreferences sp = mContext.getSharedPreferences("OPID", Context.MODE_PRIVATE);
		// Returns 0 when nothing is stored for that key.
		return sp.getInt(resouces, 0);
	}
}
