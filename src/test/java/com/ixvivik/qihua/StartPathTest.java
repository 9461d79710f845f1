/*
 * Runs the launch path twice in one test with AppStart.follow. The first launch must show the
 * start page, already finishing, and then the guide. The test moves the guide to its last page,
 * taps enter, and expects MainActivity to start and the guide to finish. The second launch must
 * reach MainActivity right after the start page, so the test relies on the first pass changing
 * what the start page picks next time.
 */
package com.ixvivik.qihua;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.welcome.NewHandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void firstRunShowsGuideThenLoginLaterRunsGoStraightToLogin() {
        List<Activity> first = AppStart.follow(StartPageActivity.class, null);
        assertEquals(2, first.size());
        assertTrue(first.get(0).isFinishing());
        NewHandActivity guide = (NewHandActivity) first.get(1);

        ViewPager pages = guide.findViewById(R.id.new_hand_viewpager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        guide.findViewById(R.id.new_hand_enter_btn).performClick();
        Intent login = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        List<Activity> later = AppStart.follow(StartPageActivity.class, null);
        assertEquals(2, later.size());
        assertTrue(later.get(1) instanceof MainActivity);
    }
}
