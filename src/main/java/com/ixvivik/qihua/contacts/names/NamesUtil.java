/*
 * Builds the contact rows from every user in the database and keeps two lists that callers read
 * directly: the rows, and the distinct index letters in first-seen order. A row's letter is its
 * upper-cased first spell when that is one letter A–Z, and # otherwise. buildNameNodes clears and
 * refills both lists under the object's monitor, and getFirstNamePosition takes the same monitor.
 * The comparators order rows and surnames with letters before #, Latin surnames before Chinese
 * ones, and Chinese compared by a China-locale collator.
 */
package com.ixvivik.qihua.contacts.names;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class NamesUtil {
	private DBSevice dbSevice;
	private ArrayList<String> letters = new ArrayList<>();//名单中有的首字母，对应侧边字母索引列表
	private ArrayList<NameNode> nameNodes = new ArrayList<>();//通讯录
	public NamesUtil(DBSevice dbSevice) {
		this.dbSevice = dbSevice;
	}


	/**
	 * 根据全员名单构造NameNode列表
	 * 每个名字记录首字母（非字母记为#）和姓氏是否为英文字母
	 * 同时收集名单中出现的首字母，并标记每个首字母的第一个名字
	 */
	public ArrayList<NameNode> buildNameNodes() {
		synchronized (this) {
			// Clearing first means a null user list gives back the same list, now empty, instead
			// of stale rows.
			nameNodes.clear();
			letters.clear();
			ArrayList<UserInfor> inforArrayList = dbSevice.getAllUserInfor();
			if (inforArrayList == null) {
				return nameNodes;
			}
			for (UserInfor userInfor : inforArrayList) {
				NameNode node = new NameNode();
				node.userInfor = userInfor;
				node.letter = getAlpha(userInfor.firstspell);
				node.isSurNameChar = isChar(userInfor.surname);
				nameNodes.add(node);
			}
			//对于加载的所有名字构造分类
			for (NameNode node : nameNodes) {
				// Rows keep database order, so a letter's first occurrence is marked even if it
				// appears again after another letter.
				if (!letters.contains(node.letter)) {
					node.isFirstSection = true;
					letters.add(node.letter);
				}
			}
			return nameNodes;
		}
	}

	public ArrayList<String> getSideBarCharacters() {
		return letters;
	}

	/**
	 * 正则排除非字母字符，非字母返回#
	 */
	private String getAlpha(String s) {
		// Trims, then upper-cases: " b" gives "B", while "ab" or "" give #, because matches must
		// cover the whole string.
		s = s.trim().toUpperCase();
		if (s.matches("[A-Z]")) return s;
		else return "#";
	}

	public String getDeptStr(String s) {
		String temp[] = s.split("->");
		if (temp.length >= 2) {
			return temp[0] + "->" + temp[1];
		} else {
			return s;
		}
	}

	public ArrayList<String> getFirstNameByLetter(String letter) {
		return dbSevice.getFirstNameByLetter(letter);
	}

	/**
	 * 根据某个名字的姓氏，返回长名单中相同姓氏第一个名字的位置
	 * 用来自动滑动的位置判断，找不到返回-1
	 */
	public synchronized int getFirstNamePosition(String surName) {
		for (int i = 0; i < nameNodes.size(); i++) {
			NameNode node = nameNodes.get(i);
			// Exact match on surname, first row in list order; gives -1 if there is none.
			if (node.userInfor.surname.equals(surName)) {
				return i;
			}
		}
		return -1;
	}

	public class NamesComparator implements Comparator<NameNode> {

		@Override
		public int compare(NameNode s, NameNode h) {
			//如果都是#
			if (s.letter.equals("#") && h.letter.equals("#")) {
				return s.userInfor.FullSpell.compareTo(h.userInfor.FullSpell);
			} else if (s.letter.equals("#") || h.letter.equals("#")) {
				//只有一个是#
				return h.letter.compareTo(s.letter);
			} else {
				//两个都不是#，字母序不同直接对比字母
				if (!s.letter.equals(h.letter)) {
					return s.letter.compareTo(h.letter);
				}else {
					//字母序相同，两者姓氏都不是英文字母
					if (!s.isSurNameChar && !h.isSurNameChar) {
						// Letters tie and neither surname is Latin: different surnames use the
						// China-locale collator, equal ones fall back to FullSpell.
						if (!s.userInfor.surname.equals(h.userInfor.surname)) {
							//不同姓氏按中文排序
							return Collator.getInstance(Locale.CHINA).
									compare(s.userInfor.surname, h.userInfor.surname);
						} else {
							//相同姓氏按全拼排序
							return s.userInfor.FullSpell.compareTo(h.userInfor.FullSpell);
						}
					} else if (s.isSurNameChar && h.isSurNameChar) {
						//两个姓氏都是英文字母
						return s.userInfor.FullSpell.compareTo(h.userInfor.FullSpell);
					} else if (s.isSurNameChar) {
						//只有s的姓氏为英文字母，s在前
						return -1;
					} else {
						//只有h的姓氏为英文字母，h在前
						return 1;
					}
				}
			}
		}
	}

	public class FirstNameComparator implements Comparator<String> {
		@Override
		public int compare(String s1, String s2) {
			// Latin surnames sort first and among themselves by code point; all other surnames use
			// the China-locale collator.
			if (isChar(s1) && isChar(s2)) {
				return s1.compareTo(s2);
			} else if (isChar(s1) && !isChar(s2)) {
				return -1;
			} else if (!isChar(s1) && isChar(s2)) {
				return 1;
			} else {
				return Collator.getInstance(Locale.CHINA).
						compare(s1, s2);
			}
		}
	}

	private boolean isChar(String s) {
		// True only for a string that is exactly one ASCII letter.
		return s.matches("[a-zA-Z]");
	}

}
