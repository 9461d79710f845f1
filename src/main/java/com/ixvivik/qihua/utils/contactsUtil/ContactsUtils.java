/*
 * Lets an activity pick a contact and then checks whether that contact's stored details cover a
 * given UserInfor. chooseContactPerosn opens the system picker with request code 100. The activity
 * then passes the returned intent to containsContactNumber. That method collects the contact's
 * phone numbers and email addresses with spaces removed, plus company and department, into one
 * shared list, then tests each non-empty UserInfor field against it. getContactList returns that
 * same list, so it reflects the most recent check.
 */
package com.ixvivik.qihua.utils.contactsUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {
    private Activity mA;
    public static final int YXT_CHOOSE_CANTACT_PERSON_RESULT_CODE = 100;
    /**
     * Reused across checks and cleared at the start of each one.
     */
    private List<String> nums = new ArrayList<>();

    public ContactsUtils(Activity activity) {
        this.mA = activity;
    }

    /**
     * 选择联系人触发函数，以 YXT_CHOOSE_CANTACT_PERSON_RESULT_CODE 作为请求码打开联系人选择界面
     */
    public void chooseContactPerosn() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        mA.startActivityForResult(intent, YXT_CHOOSE_CANTACT_PERSON_RESULT_CODE);
    }


    /**
     * 判断选中的联系人是否包含需要选择的联系人
     * @param intent 选择联系人返回的数据
     * @param infor 需要比对的联系人
     * @return 是否包含全部联系方式
     */
    public boolean containsContactNumber(Intent intent, UserInfor infor) {
        Uri contactData = intent.getData();
        //查询就是先从通讯录取得用户点击的那个联系人的信息

        ContentResolver contentResolver = mA.getContentResolver();

        Cursor cursor = contentResolver.query(contactData, null, null, null, null);
        // Clearing first keeps entries from an earlier contact out of this check.
        nums.clear();
        int contactId = 0;
        // Defaults to "0", so a null or empty cursor leads to the early false return.
        String hasPhone = "0";
        if (cursor != null && cursor.moveToFirst()) {
            contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)); // 获得联系人内部ID
            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); // 读取联系人姓名（未使用）
            hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); // 该联系人是否有电话号码，没有为0
        }
        //If the contact does not have a phone number, ignore it.
        if (Integer.parseInt(hasPhone) <= 0) {
            // Only the first cursor exists at this point, so it is the only one closed.
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        // The numeric contact id is concatenated straight into the selection.
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
        if (phones != null && phones.moveToFirst()) {
            do {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Only spaces are removed: "138 1234 5678" becomes "13812345678", but dashes or a
                // country prefix stay and will not equal the UserInfor value.
                String newPhone = phoneNumber.replace(" ", "");
                nums.add(newPhone);
            } while (phones.moveToNext());
        }

        //查找email地址

        Cursor emails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId, null, null);
        if (emails != null) {
            while (emails.moveToNext()) {
                String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                String newEmail = emailAddress.replace(" ", "");
                nums.add(newEmail);
            }
        }
        // 查询公司信息（数据库中可能为null）

        String[] orgWhereParams = new String[]{
                String.valueOf(contactId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

        String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " +
                ContactsContract.Data.MIMETYPE + " = ?";

        Cursor orgCur = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                orgWhere,
                orgWhereParams,
                null);
        // Only the first organization row is used. Company and department are added even when they
        // are null.
        if(orgCur.moveToFirst()) {
            // 获取公司
            String company = orgCur.getString(orgCur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Organization.DATA));

            // 获取部门
            String depart = orgCur.getString(orgCur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Organization.DATA4));

            nums.add(company);
            nums.add(depart);
        }
        orgCur.close();

        emails.close();
        phones.close();
        cursor.close();

        boolean mobile;
        boolean phone1;
        boolean phone2;
        boolean email;


        // An empty field counts as matched. With Mobile "13812345678" and every other field empty,
        // only the mobile must be in the list. If all four are empty, the result is true.
        if(TextUtils.isEmpty(infor.Mobile)){
            mobile =  true;
        }else{
            // contains uses exact string equality, so formatting must match the normalized
            // numbers.
            mobile =  nums.contains(infor.Mobile);
        }

        if(TextUtils.isEmpty(infor.Phone1)){
            phone1 =  true;
        }else{
            phone1 =  nums.contains(infor.Phone1);
        }

        if(TextUtils.isEmpty(infor.Phone2)){
            phone2 =  true;
        }else{
            phone2 =  nums.contains(infor.Phone2);
        }

        if(TextUtils.isEmpty(infor.Email)){
            email =  true;
        }else{
            email =  nums.contains(infor.Email);
        }

        boolean containAll = mobile && phone1 && phone2 && email;

        // The toast appears only when every field matched.
        if(containAll){
            Toast.makeText(mA,"包括当前联系方式",Toast.LENGTH_SHORT).show();
        }

        return containAll;
    }


    /**
     * Returns the live list, not a copy, so the next containsContactNumber call clears and refills
     * what the caller holds.
     */
    public List<String> getContactList(){
        return nums;
    }

}
