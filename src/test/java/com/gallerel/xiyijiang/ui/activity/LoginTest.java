package com.gallerel.xiyijiang.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gallerel.xiyijiang.AppTest;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void clerkLogsInToTheHomeScreen() {
        Activity home = signIn(CLERK_PHONE, CLERK_PASSWORD);
        assertTrue(home instanceof MainActivity);
        waitFor(() -> true);
        System.out.println(texts(home.getWindow().getDecorView()));
    }
}
