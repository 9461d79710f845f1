package com.ixvivik.qihua.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

/**
 * 把同事的号码写进手机通讯录，来电时系统能显示出姓名。
 */
public class InsertPhone {

    public InsertPhone() {
    }

    /**
     * 号码在手机通讯录中还没有联系人时，新建一个联系人：姓名用 userInfor.Name（为空时用账号），
     * 号码为 number（手机类型）。userInfor 为 null、号码为空、已有联系人或没有写通讯录的权限时什么也不做。
     *
     * @return 是否新建了联系人
     */
    public boolean ContactNameByNumber(Context context, String number, UserInfor userInfor) {
        if (context == null || userInfor == null || TextUtils.isEmpty(number)) {
            return false;
        }
        String name = !TextUtils.isEmpty(userInfor.Name) ? userInfor.Name : userInfor.Account;
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // 已在通讯录中的号码不再重复添加
        if (!TextUtils.isEmpty(Utility.queryContactName(context, number))) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            // 没有 WRITE_CONTACTS 权限或通讯录不可用
            e.printStackTrace();
            return false;
        }
    }
}
