/*
 * Opens a colleague's card from the contacts tab's 百家姓 page, then checks the card's fields and
 * each of its actions. The actions are a mobile call through the dial-choice pop-up, an SMS, a
 * mail, saving to the phone's contacts through the title-bar pop-up, and opening a chat. Each
 * action is judged by the next intent the card starts. choose taps an entry in whichever list
 * pop-up was shown last, so it must follow the tap that opens that pop-up.
 */
package com.ixvivik.qihua.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.contacts.names.NamesFragment;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /** A colleague's card from 百家姓: the fields shown; call, SMS, mail, chat, save to the phone's contacts. */
    @Test
    public void cardCallsTextsMailsChatsAndSaves() {
        // CALL_PHONE is granted first so that the 手机拨打 choice can start the ACTION_CALL intent
        // checked below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        FragmentActivity main = ContactsSteps.login("13800000001");
        NamesFragment names = ContactsSteps.page(ContactsSteps.contactsTab(main), "百家姓", NamesFragment.class);
        ContactsSteps.clickRow((ListView) names.getView().findViewById(R.id.names_listview), "李四");
        Activity card = ContactsSteps.next(main);
        assertTrue(card instanceof UserInforAcitvity);
        assertEquals("李四", text(card, R.id.txtName));
        assertEquals("13800000002", text(card, R.id.txtExtension));
        assertEquals("研发部", text(card, R.id.txtPostion));
        assertEquals("lisi@example.com", text(card, R.id.txtWorkEmail));

        // call the mobile: 网络拨打 / 手机拨打 → the dialler
        card.findViewById(R.id.imgphone0).performClick();
        // The phone icon offers network or mobile dialling, and only the mobile choice is followed
        // here.
        choose("手机拨打");
        TestApp.idle();
        Intent call = ContactsSteps.nextIntentAny(card);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        card.findViewById(R.id.imgphonemessage0).performClick();
        Intent sms = ContactsSteps.nextIntentAny(card);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());

        card.findViewById(R.id.ll_email).performClick();
        Intent mail = ContactsSteps.nextIntentAny(card);
        assertEquals("mailto:lisi@example.com", mail.getDataString());

        card.findViewById(R.id.title_bar_record).performClick();
        choose("创建手机联系人");
        Intent save = ContactsSteps.nextIntentAny(card);
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        // The insert intent carries the card's name and mobile number in the standard
        // ContactsContract insert extras.
        assertEquals("李四", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000002", save.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        TestApp.idle();
        card.findViewById(R.id.btnSend).performClick();
        Intent chat = ContactsSteps.nextIntentAny(card);
        assertEquals(ChatMessageAcivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the whole colleague record as a serializable User extra.
        assertEquals("李四", ((UserInfor) chat.getSerializableExtra("User")).Name);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the entry of the list pop-up (view/ListPopup) shown last. */
    static void choose(String entry) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Each row is matched on all its texts joined by spaces, and contains allows a partial
        // match, so the first row that mentions the entry is clicked.
        ListView list = popup.getContentView().findViewById(R.id.lv_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.join(" ", ContactsSteps.texts(list.getAdapter().getView(i, null, list))).contains(entry)) {
                Shadows.shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Reaching this line means no row matched, and the test fails with the entry's text.
        throw new AssertionError("no " + entry + " in the pop-up");
    }
}
