/*
 * These Robolectric tests drive the network call screen, TongHuaActivity, from start to finish.
 * Each test logs in, then either places a call from a contact card or chat, or has SettingsServer
 * ring in. It then checks the screen's views against the call record that SettingsServer keeps.
 * SettingsServer also plays the other side: it answers, asks for video, calls and hangs up. Each
 * test waits for the timer text after the peer answers before it uses the in-call controls. Two
 * helpers read state that no text shows: the resource an icon came from, and the speakerphone
 * flag.
 */
package com.ixvivik.qihua.soft.netcall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.shadows.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * Uses Robolectric's drawable shadow to return the resource id this ImageView's drawable was
     * created from, so a test can tell the selected mute icon from the normal one without
     * comparing bitmaps.
     */
    private static int drawable(Activity a, int id) {
        return Shadows.shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the speakerphone flag from the application's AudioManager, the same system-wide flag
     * the call screen toggles; this checks the effect itself rather than an icon.
     */
    private static boolean speakerOn() {
        return ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
    }

    /** A colleague's card → 网络拨打: it rings, is answered; mute, speaker, hang up; the call is logged. */
    @Test
    public void netCallFromContactCard() {
        Activity main = loginZhangSan();
        Activity card = contactCard(main, "李四");
        card.findViewById(R.id.imgphone0).performClick();
        choose("网络拨打");
        Activity call = TestApp.next(card);
        // The activity's string is the failure message, so a wrong screen is named in the report.
        assertTrue(String.valueOf(call), call instanceof TongHuaActivity);
        assertEquals("李四", text(call, R.id.tonghua_layout_nameText1));
        assertEquals("对方振铃中...", text(call, R.id.tonghua_layout_causeText));
        // The later checks read connected and muted from this object after each action, so they
        // rely on it being the live call record and not a copy taken here.
        SettingsServer.Call server = SettingsServer.get().currentCall();
        assertEquals("1001002", server.peer);
        assertFalse(server.video);

        SettingsServer.get().peerAnswers();
        // After connecting, the status line turns from the ringing text into an elapsed time such
        // as "00:05"; the pattern only needs two digits, a colon and two digits at the start.
        waitUntil(() -> text(call, R.id.tonghua_layout_causeText).matches("\\d\\d:\\d\\d.*"));
        assertTrue(server.connected);

        // Tapping twice proves the button toggles: the first tap sets the server's muted flag and
        // the _sel icon, and the second clears the flag and restores _nor.
        call.findViewById(R.id.tonghua_bohao_layout_muteImage).performClick();
        assertTrue(server.muted);
        assertEquals(R.drawable.callphone_jy_sel, drawable(call, R.id.tonghua_bohao_layout_muteImage));
        call.findViewById(R.id.tonghua_bohao_layout_muteImage).performClick();
        assertFalse(server.muted);
        assertEquals(R.drawable.callphone_jy_nor, drawable(call, R.id.tonghua_bohao_layout_muteImage));

        // The speaker is expected to be on once the call connects, so a single tap on the
        // hands-free icon must turn it off.
        assertTrue(speakerOn());
        call.findViewById(R.id.tonghua_bohao_layout_HFImage).performClick();
        assertFalse(speakerOn());

        call.findViewById(R.id.tonghua_layout_ringOffBtn).performClick();
        // Finishing happens through the app's own callbacks, so the test waits for it before
        // checking that the server has no call and that exactly one record is stored for peer
        // 1001002.
        waitUntil(call::isFinishing);
        assertTrue(call.isFinishing());
        assertNull(SettingsServer.get().currentCall());
        assertEquals(1, QIhuaAPP.getInstance().dbSevice().GetUserCallList("1001002").size());

        // 应用 → 语音通话: the call log shows it
        Activity log = openApp(main, "语音通话");
        ListView calls = log.findViewById(R.id.voip_list);
        // The row is built straight from the adapter; position 0 is expected to be this call.
        View row = calls.getAdapter().getView(0, null, calls);
        assertEquals("李四", ((TextView) row.findViewById(R.id.call_record_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.call_record_state)).getText().toString().startsWith("呼出"));
    }

    /** With the ringer silent and no Do Not Disturb access the call screen is still set up in full. */
    @Test
    public void callWithSilentRingerWithoutDoNotDisturbAccess() {
        Activity main = loginZhangSan();
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Activity card = contactCard(main, "李四");
        card.findViewById(R.id.imgphone0).performClick();
        choose("网络拨打");
        Activity call = TestApp.next(card);
        // The next started activity being the policy access settings shows that the screen asked
        // for access, and the rest of the test shows the call still connects and ends.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                Shadows.shadowOf(call).getNextStartedActivity().getAction());
        SettingsServer.get().peerAnswers();
        waitUntil(() -> text(call, R.id.tonghua_layout_causeText).matches("\\d\\d:\\d\\d.*"));
        // a tap on the picture toggles the controls
        call.findViewById(R.id.tonghua_layout_linear).performClick();
        call.findViewById(R.id.tonghua_layout_linear).performClick();
        call.findViewById(R.id.tonghua_layout_ringOffBtn).performClick();
        waitUntil(call::isFinishing);
        assertNull(SettingsServer.get().currentCall());
    }

    /** 李四 asks for video twice in one call: each request counts down from 20 seconds again. */
    @Test
    public void peerAsksForVideoTwiceInOneCall() {
        Activity main = loginZhangSan();
        Activity card = contactCard(main, "李四");
        card.findViewById(R.id.imgphone0).performClick();
        choose("网络拨打");
        Activity call = TestApp.next(card);
        SettingsServer.get().peerAnswers();
        waitUntil(() -> text(call, R.id.tonghua_layout_causeText).matches("\\d\\d:\\d\\d.*"));
        SettingsServer.get().peerAsksForVideo();
        TestApp.idle();
        Dialog first = dialog();
        assertTrue(first.isShowing());
        // The dialog closes by itself when its countdown runs out without an answer.
        waitUntil(() -> !first.isShowing()); // no answer within 20 s
        SettingsServer.get().peerAsksForVideo();
        TestApp.idle();
        assertTrue(dialog().isShowing());
        String left = ((TextView) dialog().findViewById(R.id.tonghua_dialog_item_time)).getText().toString();
        // A fresh request starts near 20, while a countdown carried over from the first request
        // would be at 0 or below, so more than 10 seconds left proves a restart.
        assertTrue(left, Integer.parseInt(left) > 10);
    }

    /** 李四 calls: event 100101 opens the call screen through the application; answer, then he hangs up. */
    @Test
    public void incomingCallIsAnswered() {
        Activity main = loginZhangSan();
        // The second argument asks for a voice call, not video.
        SettingsServer.get().peerCalls("1001002", false);
        // peek leaves the start in the application's queue so that TestApp.next can still take it;
        // the screen is started by the application, not by the main screen.
        waitUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity call = TestApp.next(main);
        assertTrue(String.valueOf(call), call instanceof TongHuaActivity);
        // The caller's id arrives in the "calling" extra, and the name shown is looked up from it.
        assertEquals("1001002", call.getIntent().getStringExtra("calling"));
        assertEquals("李四", text(call, R.id.tonghua_layout_nameText1));
        assertEquals("语音来电中...", text(call, R.id.tonghua_layout_causeText));
        assertTrue(shown(call.findViewById(R.id.tonghua_layout_VoiceBtn)));

        call.findViewById(R.id.tonghua_layout_VoiceBtn).performClick();
        // Tapping the voice answer button connects the server's call and brings up the hang-up
        // button.
        assertTrue(SettingsServer.get().currentCall().connected);
        assertTrue(shown(call.findViewById(R.id.tonghua_layout_ringOffBtn)));

        SettingsServer.get().peerHangsUp();
        // When the peer hangs up, the screen closes on its own and shows the 对方挂断 toast.
        waitUntil(call::isFinishing);
        assertEquals("对方挂断", toast());
    }

    /** From the chat with a colleague: the video button places a video call. */
    @Test
    public void videoCallFromChat() {
        Activity main = loginZhangSan();
        Activity card = contactCard(main, "李四");
        // The card's send button opens the chat screen.
        Activity chat = tap(card, R.id.btnSend);
        assertTrue(chat instanceof ChatMessageAcivity);
        chat.findViewById(R.id.VideoCall).performClick();
        TestApp.idle();
        // the phone is on a mobile network here: the app warns first
        assertEquals("此网络状况下可能通话效果不好，继续拨打吗？", confirm());
        Activity call = TestApp.next(chat);
        assertTrue(String.valueOf(call), call instanceof TongHuaActivity);
        // The video flag travels as the string "1", and the contact travels as a serialized
        // UserInfor.
        assertEquals("1", call.getIntent().getStringExtra("video"));
        assertEquals("李四", ((UserInfor) call.getIntent().getSerializableExtra("user")).Name);
        assertTrue(SettingsServer.get().currentCall().video);
    }
}
