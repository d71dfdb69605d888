/*
 * Drives HomeActivity under Robolectric and checks the following: the tab bar holds six children,
 * the pager starts on page 0 and follows a tab click, and the pager refuses a touch drag. After
 * the screen is closed, no fragment it held may stay registered on EventBus.
 */
package com.mivenia.zoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mivenia.zoo.widget.BaseViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void tabClickShowsThatPage() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        BaseViewPager pager = home.findViewById(R.id.home_pager);
        ViewGroup tabs = home.findViewById(R.id.home_tabs);
        assertEquals(6, tabs.getChildCount());
        assertEquals(0, pager.getCurrentItem());
        // Clicking the fourth tab, index 3, must select page 3.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        // The bar alone switches pages: a drag is not taken.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        // The fragment list is taken before closing, so the pages that were live on screen are
        // still listed for the check below.
        java.util.List<androidx.fragment.app.Fragment> pages = home.getSupportFragmentManager().getFragments();
        Wait.close(controller);
        // No page is left on the event bus once the screen is gone.
        for (androidx.fragment.app.Fragment page : pages) {
            assertFalse(page.getClass().getSimpleName(), org.greenrobot.eventbus.EventBus.getDefault().isRegistered(page));
        }
    }
}
