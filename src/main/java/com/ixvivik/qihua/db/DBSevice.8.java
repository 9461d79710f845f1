package com.ixvivik.qihua.db;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNew;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;

//服务模块
public class DBSevice{
	protected QihuaJni qihuaJni;	
	private final CharacterParser characterParser= CharacterParser.getInstance();
	
	// SIM卡联系人查询列：名称、号码、头像ID、联系人ID
	private static final String[] PHONES_PROJECTION = new String[] {
		"display_name", "data1", "photo_id", "contact_id"};
	
	//获取本地联系人电话信息
	private ArrayList<String> mContactsName = new ArrayList<String>();
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	
	/**
	 * A row of type 0 is kept only when getUserInfor finds the account and it is not marked
	 * Deleted 1. Rows of any other type are kept without a lookup. Returns an empty list, never
	 * null, when the query fails or finds nothing.
	 */
	public ArrayList<CommonContact> getCommonGroupMemberByGroupid(int iGroupID) {
		ArrayList<CommonContact> groupMembers = new ArrayList<CommonContact>();
		String sql = "select groupid,type,friendName,friendAcc from qihua_commongroupmember where groupid = " + iGroupID;
		long sqlparam = qihuaJni.DBExecSql(sql);
		MLog.i("com_group", "getCommonGroupMemberByGroupid sqlparam = " + sqlparam);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return groupMembers;
		}
		int iconut = qihuaJni.DBGetRecordCount(sqlparam);
		MLog.i("com_group", "getCommonGroupMemberByGroupid iconut = " + iconut);
		if (0 == iconut) {
			qihuaJni.DBRelease(sqlparam);
			return groupMembers;
		}
		for (int i = 0; i < iconut; i++) {
			CommonContact member = new CommonContact();
			// These indexes follow the order of the select list, so both must change together.
			member.GroupId = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			member.isInCompany = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			member.Name = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			member.Account = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			if (member.isInCompany == 0) {
				UserInfor userInfo = getUserInfor(member.Account);
				if(userInfo != null && userInfo.Deleted.intValue() != 1) {
					member.userInfor = userInfo;
				} else {
					continue;
				}
			}
			groupMembers.add(member);
		}
		qihuaJni.DBRelease(sqlparam);
		return groupMembers;
	}
	
	/**
	 * Returns null when the query fails or no row exists, and only the first row is read. The
	 * member query runs while this handle is still open.
	 */
	public ComGroup getCommGroupById(int gId) {
		String sql = "select groupid,subject,friends,createtime from qihua_commongroup where groupid = " + gId;
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		ComGroup comGroup = new ComGroup();
		comGroup.GroupID = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		comGroup.Groupname = qihuaJni.DBGetStrValue(sqlparam, 0, 1);
		comGroup.friends = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		comGroup.CreateTime = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		// This must come before DBRelease because the group id is read from the open result.
		comGroup.GroupMembers = getCommonGroupMemberByGroupid(comGroup.GroupID);
		qihuaJni.DBRelease(sqlparam);
		return comGroup;
	}
	
	/**********************************
	 * 
	 * 创建Qihua_LocalNotication
	 * 
	 **********************************/
	private boolean createQihua_LocalNoticationTable() {
		// IF NOT EXISTS lets this run before every insert without touching existing rows.
		String sql = "CREATE TABLE IF NOT EXISTS Qihua_LocalNotication "
				+ "(gid int PRIMARY KEY ,msgid int,senduser text(1024),subject text(1024),senddate text(1024),type int)";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return false;
		}

		qihuaJni.DBRelease(sqlparam);
		return true;
	}

	/**
	 * A null field is concatenated as the four letters null inside quotes, so it is stored as that
	 * text and not as SQL NULL. Each double quote is doubled, so say "hi" is written as "say
	 * ""hi""". Because gid is the primary key, replace overwrites any existing row with the same
	 * gid.
	 */
	public synchronized void instertToQihua_LocalNotication(MessageNotice messageNotice) {
		// 确保Qihua_LocalNotication表已经建立
		createQihua_LocalNoticationTable();

		// 双引号在SQL字符串中需转义为两个双引号
		String sql = "replace INTO Qihua_LocalNotication (gid,msgid,senduser,subject,senddate,type) VALUES ("
				+ messageNotice.gid         + ","
				+ messageNotice.msgid       + ",\""
				+ (messageNotice.senduser == null ? null : messageNotice.senduser.replace("\"", "\"\"")) + "\",\""
				+ (messageNotice.subject == null ? null : messageNotice.subject.replace("\"", "\"\""))   + "\",\""
				+ (messageNotice.senddate == null ? null : messageNotice.senddate.replace("\"", "\"\"")) + "\","
				+ messageNotice.type        + ")";
		long nsqlparam = qihuaJni.DBExecSql(sql);
		qihuaJni.DBRelease(nsqlparam);
	}

	/**
	 * 
	 * @Title: clearQihua_LocalNotication
	 */
	public synchronized void clearQihua_LocalNotication() {
		String sql = "DELETE FROM Qihua_LocalNotication";
		long sqlparam = qihuaJni.DBExecSql(sql);
		qihuaJni.DBRelease(sqlparam);

	}

	/**
	 * Returns an empty list on failure or no rows. Here gid is selected last, unlike its position
	 * in the table.
	 */
	public ArrayList<MessageNotice> getAllNoticeFromQihua_LocalNotication() {
		ArrayList<MessageNotice> messageNotices = new ArrayList<MessageNotice>();
		synchronized (this) {
			String sql = "select msgid,senduser,subject,senddate,type,gid from Qihua_LocalNotication";
			long sqlparam = qihuaJni.DBExecSql(sql);
			if (sqlparam == 0) {
				qihuaJni.DBRelease(sqlparam);
				return messageNotices;
			}
			int iCount = qihuaJni.DBGetRecordCount(sqlparam);
			if (0 == iCount) {
				qihuaJni.DBRelease(sqlparam);
				return messageNotices;
			}
			for (int i = 0; i < iCount; i++) {
				MessageNotice messageNotice = new MessageNotice();
				messageNotice.msgid = qihuaJni.DBGetIntValue(sqlparam, i, 0);
				messageNotice.senduser = qihuaJni.DBGetStrValue(sqlparam, i, 1);
				messageNotice.subject = qihuaJni.DBGetStrValue(sqlparam, i, 2);
				messageNotice.senddate = qihuaJni.DBGetStrValue(sqlparam, i, 3);
				messageNotice.type = qihuaJni.DBGetIntValue(sqlparam, i, 4);
				messageNotice.gid= qihuaJni.DBGetIntValue(sqlparam, i, 5);
				messageNotices.add(messageNotice);
			}
			qihuaJni.DBRelease(sqlparam);
			return messageNotices;
		}
	}

	/**
	 * 将手机通讯录联系人导入 Qihua_LocalCall 表
	 */
	public void contactToDb() {
		try {
			clearQihua_LocalCall();
			ContentResolver cr = QIhuaAPP.getInstance().getContentResolver();
			String[] projection = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts.SORT_KEY_PRIMARY };
			Cursor cursor = cr.query(
					ContactsContract.Contacts.CONTENT_URI, projection, null,
					null, "sort_key COLLATE LOCALIZED asc");
			
			if (cursor != null || cursor.getCount() != 0) {
				setContactDatas(QIhuaAPP.getInstance(),this, cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建 Qihua_LocalCall 表
	 * 
	 * @return 是否创建成功
	 */
	private boolean createQihua_LocalCall() {
		// IF NOT EXISTS lets this run before every insert, and id is the key that replace matches
		// on.
		String sql = "CREATE TABLE IF NOT EXISTS Qihua_LocalCall "
				+ "(id int NOT NULL,litter text(1024),number text(1024),name text(1024),PRIMARY KEY (id))";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return false;
		}
		qihuaJni.DBRelease(sqlparam);
		return true;
	}

	/**
	 * 插入到 Qihua_LocalCall 表，多个号码以逗号分隔
	 * 
	 * @Title: instertToQihua_LocalCall
	 * @param sortModel
	 */
	public void instertToQihua_LocalCall(SortModel sortModel) {
		// Numbers are joined with commas and null ones are skipped, so ["123", null, "456"] is
		// stored as "123,456". A contact with no numbers is stored as an empty string. The id
		// column is the primary key, so replace overwrites an earlier import of the same contact.
		synchronized (this) {
			String number = "";
			if (sortModel.numberList != null && sortModel.numberList.size() > 0) {
				for (PhoneNumber  phoneNumber: sortModel.numberList) {
					if (phoneNumber.number != null) {
						if (number.length() == 0) {
							number = phoneNumber.number;
						} else {
							number += "," + phoneNumber.number;
						}
					}
				}	
			}
			createQihua_LocalCall();
			// 双引号在SQL字符串中需转义为两个双引号
			String sql = "replace into Qihua_LocalCall (id,number,name,litter) "
					+ "VALUES (" + sortModel.contacts_id + ",\"" + number.replace("\"", "\"\"")  + "\",\""
					+ (sortModel.name == null ? null : sortModel.name.replace("\"", "\"\"")) + "\",\"" 
					+ (sortModel.sortLetters == null ? null : sortModel.sortLetters.replace("\"", "\"\"")) + "\")";

			long sqlparam = qihuaJni.DBExecSql(sql);
			qihuaJni.DBRelease(sqlparam);
		}

	}

	/**
	 * clear Qihua_LocalCall
	 * 
	 * @Title: clearQihua_LocalCall
	 */
	public synchronized void clearQihua_LocalCall() {
		String sql = "DELETE FROM Qihua_LocalCall";
		long sqlparam = qihuaJni.DBExecSql(sql);
		MLog.i("LocalCall", "clearQihua_LocalCall sqlparam = " + sqlparam);
		qihuaJni.DBRelease(sqlparam);
	}

	/**
	 * 按首个号码查找本地联系人
	 * 
	 * @param acc
	 */
	public UserInfor getLocalContactFromQihua_LocalCall(String acc) {
		// Only the first number of each stored contact is compared, and it must equal acc exactly.
		// A hit sets isInCompany to 1 and uses acc as both Account and Mobile. The nested call
		// locks the same monitor, which Java allows because monitors are reentrant.
		UserInfor userInfor = null;
		synchronized (this) {
			ArrayList<SortModel> localContacts = getSortModelFromQihua_LocalCall();
			if (localContacts != null && localContacts.size() > 0) {
				for (SortModel localContact : localContacts) {
					if(localContact.numberList.get(0).number.equals(acc)){
						userInfor = new UserInfor();
						userInfor.isInCompany = 1;
						userInfor.Name = localContact.name;
						userInfor.Account = acc;
						userInfor.Mobile = acc;
						return userInfor;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取 Qihua_LocalCall 表中所有本地联系人
	 * 
	 * @Title: getSortModelFromQihua_LocalCall
	 * @return
	 */
	public ArrayList<SortModel> getSortModelFromQihua_LocalCall() {
		// Returns null, not an empty list, when the query fails or the table has no rows, so
		// callers must check for null. The id is read back as a string.
		synchronized (this) {
			String sql = "select id,number,name,litter from Qihua_LocalCall";
			long sqlparam = qihuaJni.DBExecSql(sql);
			if (sqlparam == 0) {
				qihuaJni.DBRelease(sqlparam);
				return null;
			}
			int iCount = qihuaJni.DBGetRecordCount(sqlparam);
			if (0 == iCount) {
				qihuaJni.DBRelease(sqlparam);
				return null;
			}
			ArrayList<SortModel> sortModels = new ArrayList<SortModel>();
			for (int i = 0; i < iCount; i++) {
				SortModel sortModel = new SortModel();
				sortModel.contacts_id = qihuaJni.DBGetStrValue(sqlparam, i, 0);
				String numbers = qihuaJni.DBGetStrValue(sqlparam, i, 1);
				sortModel.name = qihuaJni.DBGetStrValue(sqlparam, i, 2);
				sortModel.sortLetters = qihuaJni.DBGetStrValue(sqlparam, i, 3);
				// Numbers are stored comma-joined by instertToQihua_LocalCall. "123,456" splits
				// back into two entries, and an empty string splits into one empty entry, so every
				// contact read back has at least one number.
				String number_array[] = numbers.split(",");
				ArrayList<PhoneNumber> numberList = new ArrayList<PhoneNumber>();
				for (int j = 0; j < number_array.length; j++) {
					numberList.add(new PhoneNumber(number_array[j],false));
				}
				sortModel.numberList = numberList;
				sortModels.add(sortModel);
			}
			qihuaJni.DBRelease(sqlparam);
			return sortModels;
		}
	}
	
	/**
	 * Substring match on either the name or the number. Single quotes are doubled, so O'Neil
	 * becomes O''Neil. A null i_acc is searched as the text null. Every hit is marked isInCompany
	 * 1.
	 */
	public ArrayList<UserInfor> findUserContact(String i_acc){
		ArrayList<UserInfor> AccountList = new ArrayList<UserInfor>();
		// 单引号在SQL字符串中需转义为两个单引号
		String escapedAcc = i_acc == null ? null : i_acc.replace("'", "''");
		String sql = "select number,name from Qihua_LocalCall where name like '%" + escapedAcc + "%' or number like '%" + escapedAcc +"%'";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return AccountList;
		}	
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		for (int i = 0; i < iCount; i++) {
			UserInfor info = new UserInfor();
			info.Phone1 = qihuaJni.DBGetStrValue(sqlparam, i, 0);
			info.Name = qihuaJni.DBGetStrValue(sqlparam, i, 1);
			info.isInCompany = 1;
			AccountList.add(info);
		}

		qihuaJni.DBRelease(sqlparam);
		return AccountList;
	}
	

	/**
	 * 获取最新联系信息
	 * 
	 * @Title: getMessageNewContact
	 * @return
	 */
	public ArrayList<Message> getMessageNewContact() {
		// Only rows with isservice 0 are read, newest crtime first. Rows for the logged-in account
		// and rows GetMessage cannot resolve are dropped.
		ArrayList<Message> friend_messages = new ArrayList<Message>();
		long sqlparam = qihuaJni
				.DBExecSql(" select crtime,msgid,account, isservice from qihua_messagenew where isservice = 0 order by crtime desc");

		if (sqlparam == 0) {
			return friend_messages;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);

		for (int i = 0; i < iCount; i++) {
			MessageNew messageNew = new MessageNew();
			messageNew.crtime = qihuaJni.DBGetStrValue(sqlparam, i, 0);
			messageNew.msgid = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			messageNew.account = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			messageNew.isservice = qihuaJni.DBGetIntValue(sqlparam, i, 3);
			if (messageNew.account.equals(qihuaJni.GetUserAccount())) {
				continue;
			}
			Message message = GetMessage(messageNew.msgid,messageNew.account);
			if (null != message) {
				friend_messages.add(message);
			}
		}
		qihuaJni.DBRelease(sqlparam);
		return friend_messages;
	}
	
	
	/**
	 * The import runs on a new thread, so this returns before any row is written. That thread
	 * reads the SIM contacts first, then walks the cursor and closes it when done. Only contacts
	 * whose phone query succeeds are inserted.
	 */
	public void setContactDatas(final Context mContext,final DBSevice dbservice, final Cursor cursor){
		Thread addContactThreader = new Thread() {
			public void run() {
				try {
					getSIMContacts(mContext, dbservice, cursor);

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						int cursorCount = cursor.getCount();
						for (int i = 0; i < cursorCount; i++) {
							SortModel sortModel = new SortModel();
							cursor.moveToPosition(i);

							int hasphonenumber = 0; // 是否拥有电话标识
							int idColumnIndex = 0; // 联系人ID 索引值
							int nameColumnIndex = 0; // 联系人名字 索引值

							// Column indexes are looked up again on every row.
							hasphonenumber = cursor.getInt(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
							idColumnIndex = cursor
									.getColumnIndex(ContactsContract.Contacts._ID);
							nameColumnIndex = cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

							String id = cursor.getString(idColumnIndex);
							String name = cursor.getString(nameColumnIndex);

							if (hasphonenumber > 0) { // 判断是否有电话号码
								Cursor phone = mContext.getContentResolver()
										.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
												null,
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID
														+ "=" + id, null, null);

								String number = "";
								if (phone != null) {
									if (phone.moveToFirst()) {
										do { // 遍历所有电话号码
											number = phone
													.getString(phone
															.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
											// Dashes and spaces are removed, so "010-1234 5678"
											// becomes "01012345678". A null number is still added,
											// and the insert later skips it when joining.
											if (number != null) {
												number = number.replaceAll("-",
														"").replaceAll(" ", "");
											}
											sortModel.numberList.add(new PhoneNumber(number,false));
										} while (phone.moveToNext());

									}
									phone.close();
									sortModel.contacts_id = id;
									sortModel.name = name;
									// 汉字转换成拼音
									if (!TextUtils.isEmpty(name)) {
										// The sort letter is the upper-cased first letter of the
										// pinyin, so "zhangsan" gives "Z". Anything other than A
										// to Z, or an empty name, falls into "#".
										String piny = characterParser
												.getSelling("" + name);
										String sortString = "";
										if (!TextUtils.isEmpty(piny)) {
											sortString = piny.substring(0, 1)
													.toUpperCase();
										}

										// 正则表达式，判断首字母是否是英文字母
										if (!TextUtils.isEmpty(sortString)
												&& sortString.matches("[A-Z]")) {
											sortModel.sortLetters = sortString
													.toUpperCase();
										} else {
											sortModel.sortLetters = "#";
										}
									} else {
										sortModel.sortLetters = "#";
									}
									dbservice.instertToQihua_LocalCall(sortModel);
								}
							}
						}
						cursor.close();
					}
				}  catch (Exception e) {
					MLog.i("LocalCall","Exception = "+e);
					e.printStackTrace();
				}
				// The broadcast is sent after the try block, so listeners refresh even when the
				// import stopped on an exception.
				Intent intent = new Intent();
				intent.setAction("com.ixvivik.qihua.action.ACTION_UPDATE_CONTACT_LIST");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			};
		};
		addContactThreader.start();
	}
	
	/*
	 * 得到手机SIM卡联系人人信息
	 */
	private void getSIMContacts(Context mContext, DBSevice dbservice, Cursor cursor) {
		try {
			ContentResolver resolver = mContext.getContentResolver();
			// 获取SIM卡的所有联系人
			Uri uri = Uri.parse("content://icc/adn");
			Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
					null, null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					// 得到SIM卡号码
					String phoneNumber = phoneCursor
							.getString(1);
					// 跳过空号码的联系人
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					}

					// 得到联系人名称
					String contactName = phoneCursor
							.getString(0);

					mContactsName.add(contactName);
					mContactsNumber.add(phoneNumber);
				}

				phoneCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Ordered by SortIndex, but only the id and the name are filled in.
	 */
	public ArrayList<Companynewsbar> getNewsTitle() {
		ArrayList<Companynewsbar> newsbars = new ArrayList<Companynewsbar>();
		String sql = "select NewsBarID,NewsBarName,SortIndex,CreateTime from qihua_companynewsbar order by SortIndex asc";
		long sqlparam = qihuaJni.DBExecSql(sql);
		MLog.i("news", "getNewsTitle sql = " + sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return newsbars;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		MLog.i("news", "getNewsTitle iCount = " + iCount);
		if (0 == iCount) {
			qihuaJni.DBRelease(sqlparam);
			return newsbars;
		}

		for (int i = 0; i < iCount; i++) {
			Companynewsbar companynewsbar = new Companynewsbar();
			companynewsbar.NewsBarName = qihuaJni.DBGetStrValue(sqlparam, i, 1);
			companynewsbar.NewsBarID = qihuaJni.DBGetIntValue(sqlparam,i, 0);
			newsbars.add(companynewsbar);
		}
		qihuaJni.DBRelease(sqlparam);
		return newsbars;
	}
	
	/**
	 * Newest first, and each index matches its position in the select list.
	 */
	public ArrayList<CollectInfo> getCollectInfos() {
		ArrayList<CollectInfo> _CollectInfos = new ArrayList<CollectInfo>();
		String sql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection order by createtime desc ";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return _CollectInfos;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (0 == iCount) {
			qihuaJni.DBRelease(sqlparam);
			return _CollectInfos;
		}

		for (int i = 0; i < iCount; i++) {
			CollectInfo companynewsbar = new CollectInfo();
			companynewsbar.id = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			companynewsbar.type = qihuaJni.DBGetIntValue(sqlparam, i, 1);
			companynewsbar.peeruser = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			companynewsbar.peername = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			companynewsbar.relationacc = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			companynewsbar.relationid = qihuaJni.DBGetIntValue(sqlparam, i, 5);
			companynewsbar.subject = qihuaJni.DBGetStrValue(sqlparam, i, 6);
			companynewsbar.content = qihuaJni.DBGetStrValue(sqlparam, i, 7);
			companynewsbar.picturefile = qihuaJni.DBGetStrValue(sqlparam, i, 8);
			companynewsbar.filepath = qihuaJni.DBGetStrValue(sqlparam, i, 9);
			companynewsbar.filesize = qihuaJni.DBGetIntValue(sqlparam, i, 10);
			companynewsbar.duration = qihuaJni.DBGetStrValue(sqlparam, i, 11);
			companynewsbar.createtime = qihuaJni
					.DBGetStrValue(sqlparam, i, 12);

			_CollectInfos.add(companynewsbar);
		}
		qihuaJni.DBRelease(sqlparam);
		return _CollectInfos;
	}
	
	/**
	 * Exact match on content with single quotes doubled. Only the first matching row is read, and
	 * null is returned instead of the empty object when nothing matches.
	 */
	public CollectInfo getCollectInfoBycontent(String content) {
		CollectInfo _CollectInfo = new CollectInfo();
		// 单引号在SQL字符串中需转义为两个单引号
		String escapedContent = content == null ? null : content.replace("'", "''");
		String sql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection where content = '" + escapedContent + "'";
		MLog.i("aaa", "content sql =  ");
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (0 == iCount) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		_CollectInfo.id = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		_CollectInfo.type = qihuaJni.DBGetIntValue(sqlparam, 0, 1);
		_CollectInfo.peeruser = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		_CollectInfo.peername = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		_CollectInfo.relationacc = qihuaJni.DBGetStrValue(sqlparam, 0, 4);
		_CollectInfo.relationid = qihuaJni.DBGetIntValue(sqlparam, 0, 5);
		_CollectInfo.subject = qihuaJni.DBGetStrValue(sqlparam, 0, 6);
		_CollectInfo.content = qihuaJni.DBGetStrValue(sqlparam, 0, 7);
		_CollectInfo.picturefile = qihuaJni.DBGetStrValue(sqlparam, 0, 8);
		_CollectInfo.filepath = qihuaJni.DBGetStrValue(sqlparam, 0, 9);
		_CollectInfo.filesize = qihuaJni.DBGetIntValue(sqlparam, 0, 10);
		_CollectInfo.duration = qihuaJni.DBGetStrValue(sqlparam, 0, 11);
		_CollectInfo.createtime = qihuaJni.DBGetStrValue(sqlparam, 0, 12);

		qihuaJni.DBRelease(sqlparam);
		return _CollectInfo;
	}
	
	/**
	 * Only the first row with this relationid is read, and null is returned when none exists.
	 */
	public CollectInfo getCollectInfoByrelationid(int relationid) {
		CollectInfo _CollectInfo = new CollectInfo();
		String sql = "select id,type,peeruser,peername,relationacc,relationid,subject,content,picturefile,filepath,filesize,duration,createtime from qihua_collection where relationid = " + relationid;
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (0 == iCount) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		_CollectInfo.id = qihuaJni.DBGetIntValue(sqlparam, 0, 0);
		_CollectInfo.type = qihuaJni.DBGetIntValue(sqlparam, 0, 1);
		_CollectInfo.peeruser = qihuaJni.DBGetStrValue(sqlparam, 0, 2);
		_CollectInfo.peername = qihuaJni.DBGetStrValue(sqlparam, 0, 3);
		_CollectInfo.relationacc = qihuaJni.DBGetStrValue(sqlparam, 0, 4);
		_CollectInfo.relationid = qihuaJni.DBGetIntValue(sqlparam, 0, 5);
		_CollectInfo.subject = qihuaJni.DBGetStrValue(sqlparam, 0, 6);
		_CollectInfo.content = qihuaJni.DBGetStrValue(sqlparam, 0, 7);
		_CollectInfo.picturefile = qihuaJni.DBGetStrValue(sqlparam, 0, 8);
		_CollectInfo.filepath = qihuaJni.DBGetStrValue(sqlparam, 0, 9);
		_CollectInfo.filesize = qihuaJni.DBGetIntValue(sqlparam, 0, 10);
		_CollectInfo.duration = qihuaJni.DBGetStrValue(sqlparam, 0, 11);
		_CollectInfo.createtime = qihuaJni.DBGetStrValue(sqlparam, 0, 12);

		qihuaJni.DBRelease(sqlparam);
		return _CollectInfo;
	}	
}
