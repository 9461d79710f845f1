/*
 * Drives the sign-in place picker from the meeting form. The test catches the intent the form
 * starts for a result and builds LocationSelectorActivity from it by hand. It then waits for
 * nearby addresses, searches, picks 故宫博物院 and confirms. Finally it hands the picker's result code
 * and intent back to the form, whose place field must then start with the chosen name.
 */
package com.ixvivik.qihua.soft.location;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationPickTest {

    /**
     * Inflates a fresh view for each adapter position and returns the first index whose view holds
     * the given text, or -1 when no row has it yet. This lets it serve as a wait condition while
     * results load.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), name) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The meeting form's sign-in place: the map opens where the phone is, a search finds the place, 确定 brings it back. */
    @Test
    public void searchAPlaceAndTakeItToTheMeeting() {
        Activity main = loginZhangSan();
        Activity form = newMeetingForm(main);
        form.findViewById(R.id.singIn_location_layout).performClick();
        // Robolectric only records startActivityForResult, so the picker is built from the
        // recorded intent.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(LocationSelectorActivity.class, request.intent).setup().get();
        TestApp.idle();
        ListView nearby = picker.findViewById(R.id.Map_addressInfo_list);
        // Polls until the nearby-address list has loaded at least one row.
        waitUntil(() -> nearby.getAdapter().getCount() > 0);
        assertTrue(nearby.getAdapter().getCount() > 0);

        ((EditText) picker.findViewById(R.id.Map_searchEdit)).setText("博物");
        TestApp.idle();
        ListView found = picker.findViewById(R.id.Map_search_addressInfo_list);
        assertTrue(shown(found));
        waitUntil(() -> row(found, "故宫博物院") >= 0);
        // The row index is looked up again after the wait because results may have reordered.
        Shadows.shadowOf(found).performItemClick(row(found, "故宫博物院"));
        TestApp.idle();
        // Picking a search result must hide the search list again.
        assertTrue(!shown(found));
        picker.findViewById(R.id.title_bar_menu).performClick();
        TestApp.idle();
        assertTrue(picker.isFinishing());
        // The original request intent is passed back so the form's onActivityResult receives the
        // picker's result as an answer to its own request.
        Shadows.shadowOf(form).receiveResult(request.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        TestApp.idle();
        assertTrue(text(form, R.id.singIn_location_content), text(form, R.id.singIn_location_content).startsWith("故宫博物院"));
    }
}
