package com.ixvivik.qihua.login;

import android.app.Activity;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.fragmentTab.InformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void rightPasswordOpensMainScreen() {
        Activity main = TestApp.login("13800000001", "Abc123456");
        System.out.println(main == null ? "null" : AppStart.describe(main));
        assertTrue(main instanceof InformationActivity);
    }
}
