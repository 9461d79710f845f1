/*
 * Supplies one lazily created BaseDbInterface subclass bound to the QihuaJni for CoreApp.INSTANCE,
 * built once under double-checked locking.
 */
package com.ixvivik.qihua.db;

import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.jni.QihuaJni;

public class UserDbManager extends BaseDbInterface{


	private static UserDbManager dbManager;



	protected UserDbManager(QihuaJni qihuaJni){
		super(qihuaJni);
	}


	public static UserDbManager getInstance(){
		if (dbManager == null){
			synchronized (UserDbManager.class){
				if (dbManager == null){
					dbManager = new  UserDbManager(QihuaJni.getInstance(CoreApp.INSTANCE));
				}
			}
		}
		return  dbManager;
	}
}
