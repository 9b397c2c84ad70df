/*
 * Checks the two ways into the app: a returning user signs in and reaches a main screen whose
 * pager has four pages, and a first launch shows the guide pager and then goes on to sign-in.
 */
package com.renrito.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.renrito.AppTestBase;
import com.renrito.cc.MainActivity;
import com.renrito.cc.R;
import com.renrito.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void signInFromTheLauncherReachesTheFourTabs() {
        MainActivity main = signIn();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.radiogroup);
        // Selecting the fourth tab moves the pager to page 3 and marks the tab's first child as
        // selected.
        main.tabChanged(tabs.getChildAt(3));
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((LinearLayout) tabs.getChildAt(3)).getChildAt(0).isSelected());
    }

    @Test
    public void firstUseShowsTheGuideThenSignIn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(R.id.guide_pager, guide.findViewById(R.id.guide_pager).getId());
        // Nothing is tapped: moving main-looper time on by 9 s is what leads to the sign-in
        // screen.
        advance(9000);
        next(guide, LoginActivity.class);
    }
}
