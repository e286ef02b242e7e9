package com.obvavo.ads;

import android.app.Activity;

import com.obvavo.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A clean slate and one plain started Activity per test, destroyed after it so that the factories'
 * timers skip it.
 */
public abstract class PlainActivityTestBase {
    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void setUpActivity() {
        // Reset before the Activity is built, so the new Activity is created against the cleared
        // state.
        AppTestSupport.resetState();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDownActivity() {
        controller.destroy();
    }
}
