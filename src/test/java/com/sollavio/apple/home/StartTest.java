/*
 * Drives the app's start-up under Robolectric with the looper paused. Each test builds a
 * StartScene that sets up server data, permissions, guide state and login, then launches its
 * intent with start. Because queued work does not run by itself, each test calls idle before it
 * checks screens, dialogs or the state held in scene.server. The helpers tab, shownWith and shows
 * find the visible fragment, a showing dialog, and a text inside a view tree. The @After hook
 * idles once more and then clears the user, so every test begins logged out.
 */
package com.sollavio.apple.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.StartScene;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.call.activity.LineChooseActivity;
import com.sollavio.apple.call.fragment.ContactBookFragment;
import com.sollavio.apple.call.fragment.KeyboardFragment;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.activity.GuideUIActivity;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.home.fragment.HomeFragment;
import com.sollavio.apple.mine.activity.LoginActivity;
import com.sollavio.apple.mine.activity.SettingMoreActivity;
import com.sollavio.apple.mine.fragment.PersonCenterFragment;
import com.sollavio.apple.view.BannerConfig;
import com.sollavio.base.ui.widget.TipDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.sollavio.apple.StartScene.idle;
import static com.sollavio.apple.StartScene.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: launcher, the four main tabs with their data, the hub and the settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    /** Lets the replies still on their way arrive in the test that asked for them. */
    @After
    public void settle() throws Exception {
        // With a paused looper, nothing queued runs unless it is idled, so this drains what is
        // left before the next test.
        idle(1000);
        // UserInfoManger is static state shared by all tests, so an empty UserBean overwrites
        // whatever login this test set.
        UserInfoManger.setUserInfo(new UserBean());
    }

    @Test
    public void firstRunShowsTheGuideThenLoginWhenLoggedOut() throws Exception {
        StartScene scene = new StartScene().loggedOut();
        // On a fresh install, the launched activity starts the guide for a result instead of going
        // on.
        Activity first = start(scene.launchIntent());
        ShadowActivity.IntentForResult guide = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(GuideUIActivity.class.getName(), guide.intent.getComponent().getClassName());

        Activity guideScreen = start(guide.intent);
        ((ViewPager) guideScreen.findViewById(R.id.guide_pager)).setCurrentItem(2);
        guideScreen.findViewById(R.id.gotoUse).performClick();
        // Robolectric does not pass results between activities by itself, so the guide's result
        // code is handed to the first activity by hand, with no data intent.
        shadowOf(first).receiveResult(guide.intent, shadowOf(guideScreen).getResultCode(), null);
        assertTrue(first.isFinishing());

        // The first activity's next started intent is launched in turn; it finishes at once, and
        // with nobody logged in it sends the user to LoginActivity.
        Activity again = start(shadowOf(first).getNextStartedActivity());
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInStartsToTheMainTabs() throws Exception {
        // Granted permissions, a guide already seen and a logged-in user skip every detour, so the
        // launch stays on MainActivity and starts nothing else.
        StartScene scene = new StartScene().granted().guideSeen().loggedIn();
        MainActivity main = start(scene.launchIntent());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(tab(main) instanceof HomeFragment);
    }

    @Test
    public void eachTabShowsItsData() throws Exception {
        StartScene scene = new StartScene().withData().granted().guideSeen().loggedIn();
        MainActivity main = start(scene.launchIntent());
        // 1500 ms of looper time lets the start-up requests come back and the notice dialog appear
        // before it is read.
        idle(1500);

        // the newest unread notice pops up; closing it marks it read and the badge counts the rest
        TipDialog notice = (TipDialog) ShadowDialog.getLatestDialog();
        assertEquals("欢迎使用盾生活", ((TextView) notice.findViewById(R.id.dialogMessage)).getText().toString());
        notice.dismiss();
        idle(800);
        // After the newest notice is marked read, the server still counts one unread notice for
        // PHONE, and the badge shows that same count as text.
        assertEquals(1, scene.server.start.unreadCount(StartScene.PHONE));
        assertEquals("1", ((TextView) main.findViewById(R.id.tvMeCount)).getText().toString());

        ViewGroup banners = tab(main).getView().findViewById(R.id.bannerContainer);
        // A BannerView as the first child shows that banners were built from the loaded data.
        assertTrue(banners.getChildAt(0) instanceof BannerConfig.BannerView);

        // Each bottom-tab click swaps the visible fragment; the 800 ms idle lets the swap commit
        // and the tab's request return before tab() looks for it.
        main.findViewById(R.id.llBottomTabTab1).performClick();
        idle(800);
        assertTrue(tab(main) instanceof KeyboardFragment);
        assertTrue(shows(tab(main).getView(), "张三"));

        main.findViewById(R.id.llBottomTabTab2).performClick();
        idle(800);
        assertTrue(tab(main) instanceof ContactBookFragment);
        assertTrue(shows(tab(main).getView(), "李四"));

        main.findViewById(R.id.llBottomTabTab4).performClick();
        idle(800);
        assertTrue(tab(main) instanceof PersonCenterFragment);
        assertTrue(shows(tab(main).getView(), StartScene.PHONE));
    }

    @Test
    public void startUpOffersTheCallFeeAndAForcedUpdate() throws Exception {
        StartScene scene = new StartScene().granted().guideSeen().loggedIn();
        scene.server.start.offerCallFee("新用户领取10元话费");
        // The call-fee offer and the version reply are set before the launch, so the start-up
        // requests already see them.
        scene.server.start.setVersion("3.1.0", "2", "修复已知问题", scene.server.url() + "app.apk");
        MainActivity main = start(scene.launchIntent());
        idle(1500);

        Dialog callFee = shownWith(R.id.dialogtitle, "领取话费");
        assertEquals("新用户领取10元话费", ((TextView) callFee.findViewById(R.id.msg)).getText().toString());
        // The dialogcancel button on the call-fee dialog is the one that claims the fee:
        // afterwards the server records it as taken for PHONE.
        callFee.findViewById(R.id.dialogcancel).performClick();
        idle(800);
        assertTrue(scene.server.start.hasTakenCallFee(StartScene.PHONE));

        Dialog update = shownWith(R.id.updateTitle, "发现新版本 3.1.0");
        // Cancelling the forced update closes the main screen itself.
        update.findViewById(R.id.updateCancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPushAboutTheBusinessCircleOpensTheHub() throws Exception {
        StartScene scene = new StartScene().granted().guideSeen().loggedIn();
        // The alert text rides on the launch intent as the JPush extra. MainActivity shows it in a
        // dialog during start, so no idle is needed before looking for it.
        Intent push = scene.launchIntent().putExtra("cn.jpush.android.ALERT", "商圈新店开业");
        MainActivity main = start(push);
        Dialog message = shownWith(R.id.tv_dialog_content, "商圈新店开业");
        message.findViewById(R.id.customDialogPositive).performClick();
        assertEquals(BusinessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMeTabOpensTheHubWithItsTabs() throws Exception {
        StartScene scene = new StartScene().granted().guideSeen().loggedIn();
        MainActivity main = start(scene.launchIntent());
        main.findViewById(R.id.llBottomTabTab4).performClick();
        // Enough time for the tab swap to commit so that tab() returns the person centre.
        idle(300);
        tab(main).getView().findViewById(R.id.ll_circle).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), next.getComponent().getClassName());

        BusinessActivity hub = start(next);
        idle(500);
        ViewPager pager = hub.findViewById(R.id.businessPager);
        ViewGroup tabs = hub.findViewById(R.id.businessTabs);
        // The tab strip holds one view per pager page; clicking one both moves the pager to that
        // index and marks that tab's name view as selected.
        assertEquals(pager.getAdapter().getCount(), tabs.getChildCount());
        tabs.getChildAt(2).findViewById(R.id.tabLL).performClick();
        idle(300);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).findViewById(R.id.tabTvName).isSelected());
    }

    @Test
    public void settingsOpenTheirScreensAndLogOut() throws Exception {
        StartScene scene = new StartScene().granted().guideSeen().loggedIn();
        // The settings screen is launched directly, with scene.app as the context, so there is no
        // need to go through the main tabs.
        SettingMoreActivity settings = start(new Intent(scene.app, SettingMoreActivity.class));
        settings.findViewById(R.id.settingLine).performClick();
        assertEquals(LineChooseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.settingLogout).performClick();
        // The logout confirmation is the latest dialog shown, and dialogEnter confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogEnter).performClick();
        idle(1000);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserInfoManger.isLogin());
        // Logout clears the local user and also the server-side token for PHONE.
        assertNull(scene.server.accounts.tokenOf(StartScene.PHONE));
    }

    /** The shown dialog whose view id shows text. */
    private static Dialog shownWith(int id, String text) {
        // Scans every dialog shown so far, not only the latest, because several start-up dialogs
        // can be up together. A dialog matches only if it is still showing and its view with that
        // id is a TextView whose text equals the target exactly. If none matches, it throws an
        // AssertionError naming the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(id);
            if (d.isShowing() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    private static Fragment tab(MainActivity main) {
        // Returns the first visible fragment in the manager's list, or null if none is visible, so
        // an instanceof check on the result simply fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** Whether a TextView under root shows text. */
    static boolean shows(View root, String text) {
        // Searches depth-first: a TextView whose text equals the target exactly gives true.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        // A ViewGroup recurses into its children in order and stops at the first match; any other
        // view gives false.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
