/*
 * Drives the guide screen under Robolectric to check how its final-page button ends it: a plain
 * launch finishes with RESULT_OK and records the guide as seen, while a launch carrying intype 1
 * finishes with RESULT_CANCELED and leaves that record alone. A third test checks that the
 * AppGuideView start button is visible and calls a listener set on it.
 */
package com.sollavio.apple.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollavio.apple.R;
import com.sollavio.apple.home.activity.GuideUIActivity;
import com.sollavio.base.ui.widget.AppGuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideUIActivityTest {

    @Test
    public void lastPageEndsFirstRunGuide() {
        // setup() takes the activity through create, start and resume, so its views are inflated
        // before they are looked up.
        GuideUIActivity activity = Robolectric.buildActivity(GuideUIActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages the adapter reports.
        pager.setCurrentItem(2);
        activity.findViewById(R.id.gotoUse).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getBoolean defaults to true, so this passes only if the click stored false under
        // isFirst.
        assertFalse(activity.getSharedPreferences("guidemode", Context.MODE_PRIVATE).getBoolean("isFirst", true));
    }

    @Test
    public void shownAgainFromAboutItOnlyCloses() {
        Intent intent = new Intent().putExtra("intype", 1);
        GuideUIActivity activity = Robolectric.buildActivity(GuideUIActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.guide_pager)).setCurrentItem(2);
        activity.findViewById(R.id.gotoUse).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The default of true also covers an absent key, so this holds whether the flag was never
        // written or was written as true.
        assertTrue(activity.getSharedPreferences("guidemode", Context.MODE_PRIVATE).getBoolean("isFirst", true));
    }

    @Test
    public void startButtonShowsWithItsListener() {
        GuideUIActivity activity = Robolectric.buildActivity(GuideUIActivity.class).setup().get();
        AppGuideView guide = activity.findViewById(R.id.guide_content_view);
        // A one-element array is used because the lambda can only capture effectively final
        // locals, yet it must record the click.
        boolean[] clicked = {false};
        guide.setButtonListener(v -> clicked[0] = true);
        View start = guide.findViewById(R.id.guide_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(clicked[0]);
    }
}
