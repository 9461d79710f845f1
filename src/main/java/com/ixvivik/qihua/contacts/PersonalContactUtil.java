/*
 * Reads and prepares the imported phone contacts for the personal contacts page, and holds the
 * static flag that marks that page's data as stale.
 */
package com.ixvivik.qihua.contacts;

import com.ixvivik.qihua.base.CoreUtil;
import com.ixvivik.qihua.view.PinyinComparator;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 个人通讯录(手机联系人，表 Qihua_LocalCall)的读取
 */
public class PersonalContactUtil {
    /**
     * 个人通讯录页面是否已加载过当前数据。MyPhoneListFragment 重新导入手机联系人后置为 false，
     * MyPhotosFragment 看到 false 时重新读取。
     */
    public static boolean isInitContact = false;

    /**
     * 读取已导入的手机联系人，按拼音首字母排序；没有数据时返回空列表
     */
    public static ArrayList<SortModel> loadContacts() {
        // A null source gives an empty result. Null rows are skipped, and empty sort letters are
        // set to "#" on the SortModel objects themselves before sorting with PinyinComparator.
        ArrayList<SortModel> list = CoreUtil.getInstance().getSortModelFromQihua_LocalCall();
        ArrayList<SortModel> result = new ArrayList<>();
        if (list != null) {
            for (SortModel model : list) {
                if (model != null) {
                    if (model.sortLetters == null || model.sortLetters.length() == 0) {
                        model.sortLetters = "#";
                    }
                    result.add(model);
                }
            }
            Collections.sort(result, new PinyinComparator());
        }
        return result;
    }

    /** 联系人的全部号码，用","连接(MyPhoneListFragment.callPersonal 按","拆分) */
    public static String joinNumbers(SortModel model) {
        StringBuilder sb = new StringBuilder();
        if (model.numberList != null) {
            for (int i = 0; i < model.numberList.size(); i++) {
                // Null entries and null numbers are skipped without leaving empty slots: 123,
                // null, 456 give "123,456".
                if (model.numberList.get(i) == null || model.numberList.get(i).number == null) continue;
                if (sb.length() > 0) sb.append(",");
                sb.append(model.numberList.get(i).number);
            }
        }
        return sb.toString();
    }
}
