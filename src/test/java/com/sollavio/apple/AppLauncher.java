/*
 * Walks a first run of the app inside one JUnit test and saves every screen it reaches as a
 * numbered PNG, while main runs that test through JUnitCore and turns its outcome into the exit
 * status. The test builds a StartScene, then repeatedly starts the activity named by the last
 * intent a screen fired, lets the main looper run with idle, and hands the window's decor view to
 * shot. The only shared state is count, which numbers the files in the order they are taken, so
 * adding, removing or reordering a step renames every later file.
 */
package com.sollavio.apple;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.RetrofitManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.sollavio.apple.StartScene.idle;
import static com.sollavio.apple.StartScene.start;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app under Robolectric outside the test suite (the name does not
 * match surefire's includes). It starts the backend stand-in, starts the launcher activity the
 * manifest declares, follows the screens a first run shows (guide, login, after login the main
 * tabs, the hub and the settings) and writes a PNG of each to target/screenshots/.
 * Run: mvn -q test-compile exec:exec@launch [-Dlauncher.seconds=N] (N: extra seconds per screen)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {
    /**
     * Base 1500 ms plus 1000 ms per launcher.seconds; with -Dlauncher.seconds=2 each screen waits
     * 3500 ms, and unset it waits 1500 ms.
     */
    private static final long WAIT = 1500 + 1000L * Long.getLong("launcher.seconds", 0L);
    /**
     * Incremented before each file is written, so the first file is 01-..., and it never resets
     * within a run.
     */
    private int count;

    public static void main(String[] args) {
        // Running the class through JUnitCore makes its RunWith runner build the Robolectric
        // environment, which a plain call to run() would not have.
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("launcher: " + (r.wasSuccessful() ? "OK" : "FAILED"));
        // Exit status is 0 only when every test in the class passed; the failure traces are
        // printed first.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Data and permissions must be in place before the first activity starts, because the
        // screens read them during start-up.
        StartScene scene = new StartScene().withData().granted();
        System.out.println("launcher: backend stand-in at " + scene.server.url()
                + ", user " + StartScene.PHONE + " / " + StartScene.PASSWORD);

        // first run: the launcher opens the guide, then (logged out) the login screen
        Activity launcher = start(scene.launchIntent());
        // The launcher starts the guide for a result; the IntentForResult is kept so that result
        // can be handed back to the launcher below.
        ShadowActivity.IntentForResult guideIntent = shadowOf(launcher).getNextStartedActivityForResult();
        Activity guide = show(guideIntent.intent, "guide");
        ViewPager pages = guide.findViewById(R.id.guide_pager);
        // Starts at 1 because page one is already in the "guide" shot; with three pages this
        // writes guide-page2 and guide-page3.
        for (int i = 1; i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i);
            idle(300);
            shot(guide, "guide-page" + (i + 1));
        }
        // The result code the guide holds after this click is what the next line passes back to
        // the launcher.
        guide.findViewById(R.id.gotoUse).performClick();
        // Robolectric does not deliver results by itself; receiveResult calls the launcher's
        // onActivityResult with the guide's result code, after which the launcher starts its next
        // activity.
        shadowOf(launcher).receiveResult(guideIntent.intent, shadowOf(guide).getResultCode(), null);
        // Two hops: the activity the launcher starts next is started here, and the one it starts
        // in turn is shown as the login screen.
        Activity again = start(shadowOf(launcher).getNextStartedActivity());
        show(shadowOf(again).getNextStartedActivity(), "login");

        // logged in (as the login screen leaves it): the main tabs with the start-up notice
        UserBean user = RetrofitManager.getmInstance().getApiService().login(StartScene.PHONE, StartScene.PASSWORD)
                .toBlocking().first().getData();
        // The blocking login goes through the app's own client to the server, and storing the user
        // makes the next launch take the logged-in path.
        UserInfoManger.setUserInfo(user);
        // Here the activity built from the launch intent is itself kept as the main screen; its
        // class name is printed so the log shows which one it is.
        Activity main = start(scene.launchIntent());
        System.out.println("launcher: started " + main.getClass().getName());
        idle(WAIT);
        // Only a dialog still showing counts as the notice; when none shows, no main-notice file
        // is written and every later file number drops by one.
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            // A dialog has its own window, so its decor view is drawn rather than the activity's.
            shot(notice.getWindow().getDecorView(), "main-notice");
            notice.dismiss();
            idle(WAIT);
        }
        shot(main, "main-home");
        // tabs and ids are paired by index and must stay the same length; the names give files
        // such as main-keyboard.
        String[] tabs = {"keyboard", "contacts", "me"};
        int[] ids = {R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab4};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(ids[i]).performClick();
            idle(WAIT);
            shot(main, "main-" + tabs[i]);
        }

        // the Me tab opens the hub and the settings
        main.findViewById(R.id.ll_circle).performClick();
        // The hub is opened by the click on the main screen, so it is the next activity main
        // started.
        Activity hub = show(shadowOf(main).getNextStartedActivity(), "hub");
        ViewPager hubPages = hub.findViewById(R.id.businessPager);
        ViewGroup hubTabs = hub.findViewById(R.id.businessTabs);
        // Starts at 1 because the first tab is in the "hub" shot; the i-th child of the tab strip
        // is clicked, so tab children and adapter pages must line up one to one.
        for (int i = 1; i < hubPages.getAdapter().getCount(); i++) {
            hubTabs.getChildAt(i).findViewById(R.id.tabLL).performClick();
            idle(WAIT);
            shot(hub, "hub-tab" + (i + 1));
        }
        idle(300);
        main.findViewById(R.id.ll_setting).performClick();
        // Settings opens from the main screen as well, not from the hub.
        show(shadowOf(main).getNextStartedActivity(), "settings");
        System.out.println("launcher: " + count + " screenshots in target/screenshots/");
    }

    /** Starts the activity of intent, lets it load and writes its screenshot. */
    private Activity show(Intent intent, String name) throws Exception {
        // The activity is returned so callers can keep driving it, as the guide and hub steps do.
        Activity activity = start(intent);
        System.out.println("launcher: started " + activity.getClass().getName());
        idle(WAIT);
        shot(activity, name);
        return activity;
    }

    private void shot(Activity activity, String name) throws Exception {
        // The decor view is the root of the whole window, so everything the window draws lands in
        // the image.
        shot(activity.getWindow().getDecorView(), name);
    }

    private void shot(View root, String name) throws Exception {
        // Each side is clamped to at least 1 because createBitmap rejects zero sizes; a view that
        // was never laid out gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the third shot named "login" becomes
        // target/screenshots/03-login.png, and past 99 the number grows to three digits.
        File out = new File("target/screenshots/" + String.format("%02d", ++count) + "-" + name + ".png");
        // Creates the directory on the first shot; on later shots it already exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("launcher: wrote " + out);
    }
}
