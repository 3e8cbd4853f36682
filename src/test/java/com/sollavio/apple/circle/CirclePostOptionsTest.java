/*
 * Exercises the composer's side screens against the shared StubServer: the place chooser with its
 * search and add screens, the who-can-see picker with its contact list, the privacy list, the
 * album banner screen, photo picking and trimming, and video playback with collect. Screens
 * started for a result are built with open and answered with giveBack, which pair up through the
 * static pending map, so a chain of screens is unwound from the innermost one outwards. waitFor
 * moves the main looper forward in 50 ms steps, and row lays RecyclerViews out so rows can be read
 * and clicked.
 */
package com.sollavio.apple.circle;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.CircleEndpoints;
import com.sollavio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Creating a post with a place and a who-can-see rule; the privacy list; the album banner screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CirclePostOptionsTest {
    private static final String A = "13900000011";
    private static final String B = "13900000012";
    private static final String C = "13900000013";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // reset clears what earlier tests left on the shared server.
        server = StubServer.shared();
        server.reset();
        server.accounts.addUser(A, "pass1").nickName = "阿甲";
        server.accounts.addUser(B, "pass2").nickName = "阿乙";
        server.accounts.addUser(C, "pass3").nickName = "阿丙";
        // A is friends with both B and C, so a who-can-see rule has one friend to include and one
        // to leave out.
        server.chat.makeFriends(A, B);
        server.chat.makeFriends(A, C);
        // Every test starts logged in as A.
        loginAs(A);
    }

    /**
     * Logs in without the login screen, using the server's account record and a server-issued
     * token; no avatar is set.
     */
    private void loginAs(String phone) {
        Accounts.User u = server.accounts.user(phone);
        UserBean bean = new UserBean();
        bean.id = u.id;
        bean.mobilePhone = phone;
        bean.nickName = u.nickName;
        bean.token = server.accounts.loginToken(phone);
        UserInfoManger.setUserInfo(bean);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            // idleFor advances the looper clock by 50 ms each round, so tasks posted with a delay
            // also run. The 300 rounds cover up to 15 seconds of looper time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static View row(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the screen that from started for a result, lets the user act, and hands its result back. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Taking the intent removes it from the shadow's queue, so each call gets the next screen
        // started for a result, in start order.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the click started a different screen than the test expects.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        // The launching intent is remembered per screen so giveBack can answer that exact request.
        pending.put(screen, next.intent);
        return screen;
    }

    /**
     * Shared by all tests and keyed by activity instance. An entry stays until giveBack removes
     * it.
     */
    private static final java.util.Map<Activity, Intent> pending = new java.util.HashMap<>();

    private static void giveBack(Activity from, Activity screen) {
        // A result is only handed back once the screen has finished itself, when its result code
        // and intent are final.
        assertTrue(screen.isFinishing());
        // receiveResult matches the request by its original intent, so the caller's
        // onActivityResult sees the request code it started with.
        shadowOf(from).receiveResult(pending.remove(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void publish(CircleCreateActivity create, String content) throws InterruptedException {
        ((EditText) create.findViewById(R.id.etContent)).setText(content);
        create.findViewById(R.id.tv_enter).performClick();
        waitFor(create::isFinishing);
    }

    @Test
    public void postWithANearbyPlaceFoundAndANewPlaceCreated() throws Exception {
        // Location permission is granted and an enabled GPS provider gets a last known fix, so the
        // chooser has a position to look around.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9160);
        here.setLongitude(116.3970);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        CircleCreateActivity create = Robolectric.buildActivity(CircleCreateActivity.class,
                new Intent().putExtra("mediaType", 0)).setup().get();
        create.findViewById(R.id.vLocation).performClick();
        LocationChooseActivity choose = open(create, LocationChooseActivity.class);
        RecyclerView nearby = choose.findViewById(R.id.recycler);
        // More than three rows means the nearby list has loaded beyond the fixed rows at the top.
        waitFor(() -> nearby.getAdapter().getItemCount() > 3);
        // Row 0 is the fixed option to post without a place and row 1 the city; places found
        // nearby start at row 2.
        assertEquals("不显示位置", text(row(nearby, 0), R.id.tvName));
        assertEquals("北京市", text(row(nearby, 1), R.id.tvName));
        assertEquals("故宫博物院", text(row(nearby, 2), R.id.tvName));

        // search in the city: a known place is found, an unknown one can be created
        choose.findViewById(R.id.img_search).performClick();
        LocationSearchActivity search = open(choose, LocationSearchActivity.class);
        RecyclerView found = search.findViewById(R.id.recycler);
        ((EditText) search.findViewById(R.id.etContent)).setText("全聚德");
        // A known name lists two rows, with the matching place first.
        waitFor(() -> found.getAdapter().getItemCount() == 2);
        assertEquals("全聚德(前门店)", text(row(found, 0), R.id.tvName));
        ((EditText) search.findViewById(R.id.etContent)).setText("老街茶馆");
        // An unknown name leaves a single row. Clicking it opens the add screen with the typed
        // name filled in.
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        row(found, 0).performClick();
        LocationAddActivity add = open(search, LocationAddActivity.class);
        assertEquals("老街茶馆", ((EditText) add.findViewById(R.id.etContent)).getText().toString());
        ((EditText) add.findViewById(R.id.etContent)).setText(" ");
        add.findViewById(R.id.tv_enter).performClick();
        assertEquals("请输入位置名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etContent)).setText("老街茶馆");
        add.findViewById(R.id.tv_enter).performClick();
        // Results go back innermost first: add to search, search to chooser, chooser to composer.
        // Each giveBack asserts that the screen has finished after receiving its child's answer.
        giveBack(search, add);
        giveBack(choose, search);
        giveBack(create, choose);
        assertEquals("老街茶馆", ((TextView) create.findViewById(R.id.tvLocation)).getText().toString());

        publish(create, "喝茶");
        // The stored post keeps the chosen place name in location.
        assertEquals("老街茶馆", server.circle.posts().get(0).location);
    }

    @Test
    public void postSeenOnlyByTheChosenFriend() throws Exception {
        CircleCreateActivity create = Robolectric.buildActivity(CircleCreateActivity.class,
                new Intent().putExtra("mediaType", 0)).setup().get();
        create.findViewById(R.id.vView).performClick();
        CircleWhoCanViewActivity who = open(create, CircleWhoCanViewActivity.class);
        who.findViewById(R.id.vChooseYes).performClick();
        who.findViewById(R.id.vChooseYesFromContact).performClick();
        ChooseIMUserActivity contacts = open(who, ChooseIMUserActivity.class);
        RecyclerView friends = contacts.findViewById(R.id.recycler);
        // The adapter is null until the friend list has loaded; then both friends, B and C, are
        // listed.
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() == 2);
        // The row order is not fixed, so B's row is found by nickname: 0 if the first row shows B,
        // otherwise 1.
        int b = text(row(friends, 0), R.id.tvName).equals("阿乙") ? 0 : 1;
        row(friends, b).performClick();
        ((HeadBar) contacts.findViewById(R.id.headBar)).getTv_right().performClick();
        giveBack(who, contacts);
        assertEquals("阿乙", ((TextView) who.findViewById(R.id.tvChooseYesFromContact)).getText().toString());
        // vEnter confirms the rule and finishes the who-can-see screen with the chosen names as
        // its result.
        who.findViewById(R.id.vEnter).performClick();
        giveBack(create, who);
        assertEquals("阿乙", ((TextView) create.findViewById(R.id.tvView)).getText().toString());

        publish(create, "只给阿乙看");
        CircleEndpoints.Post post = server.circle.posts().get(0);
        // seetype 2 is what the server stores for this rule; visible then lets B see the post and
        // keeps it from C, a friend who was not chosen.
        assertEquals(2, post.seetype);
        assertTrue(server.circle.visible(post, B));
        assertFalse(server.circle.visible(post, C));
    }

    @Test
    public void privacyListShowsFriendsWithLimitsAndOpensTheirSettings() throws Exception {
        SetLimitActivity limit = Robolectric.buildActivity(SetLimitActivity.class,
                new Intent().putExtra("targetId", B)).setup().get();
        // The switches are clicked only after the screen's first request has reached the server.
        waitFor(() -> !server.requests().isEmpty());
        limit.findViewById(R.id.switch_not_let_see).performClick();
        limit.findViewById(R.id.switch_not_let_comment).performClick();
        // Each switch sends its own request, so the wait covers both flags being set on A's limit
        // record for B.
        waitFor(() -> server.circle.limit(A, B).notpl == 1 && server.circle.limit(A, B).notseeme == 1);
        CircleSecretActivity secret = Robolectric.buildActivity(CircleSecretActivity.class).setup().get();
        RecyclerView recycler = secret.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        View row = row(recycler, 0);
        assertEquals("阿乙", text(row, R.id.tvName));
        // The description joins the two active limits with a single space.
        assertEquals("不让他（她）看我的生活圈 不让他（她）评论", text(row, R.id.tvDescription));
        row.performClick();
        Intent next = shadowOf(secret).getNextStartedActivity();
        // Clicking the row opens the limit screen for that friend, with B in targetId.
        assertEquals(SetLimitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(B, next.getStringExtra("targetId"));
    }

    @Test
    public void albumCoverOpensTheBannerScreen() throws Exception {
        // Two banner images are stored for A before the album opens, so the cover has a list to
        // pass on.
        server.circle.setBanner(A, server.url() + "/files/b1.png", server.url() + "/files/b2.png");
        PersonalCircleActivity album = Robolectric.buildActivity(PersonalCircleActivity.class,
                new Intent().putExtra("isMine", true).putExtra("mobilePhone", A)).setup().get();
        View root = album.getWindow().getDecorView();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand out the built screen.
        CircleBannerActivity[] banner = new CircleBannerActivity[1];
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            // The cover only exists once the album has loaded, so the round reports false until
            // then.
            if (root.findViewById(R.id.ivCover) == null) {
                return false;
            }
            // The cover is clicked again each round. A started intent whose bannerList does not
            // hold both images is dropped, and the next round clicks again.
            root.findViewById(R.id.ivCover).performClick();
            // peek checks without consuming, so the get that follows only runs when an intent is
            // waiting.
            Intent next = shadowOf(album).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(album).getNextStartedActivityForResult().intent;
            if (next == null || ((java.util.List) next.getSerializableExtra("bannerList")).size() != 2) {
                return false;
            }
            banner[0] = Robolectric.buildActivity(CircleBannerActivity.class, next).setup().get();
            return true;
        });
        RecyclerView recycler = banner[0].findViewById(R.id.recycler);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // For these banners the description view stays hidden.
        assertEquals(View.GONE, banner[0].findViewById(R.id.tvDescription).getVisibility());
    }

    private static android.net.Uri picture(String name) throws Exception {
        // Writes an 8 by 8 blank PNG at full quality into the app's files directory and returns
        // its file Uri, for use as a picked photo. Reusing a name overwrites the earlier file.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(file);
    }

    @Test
    public void longPressOnTheAddCellOffersNoDelete() throws Exception {
        CircleCreateActivity create = Robolectric.buildActivity(CircleCreateActivity.class,
                new Intent().putExtra("mediaType", -1).putExtra("circleMedias", new ArrayList<ItemCircle.Media>()))
                .setup().get();
        // The photo grid is the first child of the container view.
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) create.findViewById(R.id.container)).getChildAt(0);
        // Long-pressing the add cell must open no dialog, since it holds no photo to delete.
        row(grid, 0).performLongClick();
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void photosTrimmedInThePagerArePostedAndOpenInAFriendsViewer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        CircleMainActivity mine = Robolectric.buildActivity(CircleMainActivity.class).setup().get();
        mine.findViewById(R.id.img_opt).performClick();
        // The composer is started from the feed's img_opt button for a result, so open can build
        // it from that intent.
        CircleCreateActivity create = open(mine, CircleCreateActivity.class);
        RecyclerView grid = (RecyclerView) ((android.view.ViewGroup) create.findViewById(R.id.container)).getChildAt(0);
        // Row 0 is the add cell. It opens a dialog of sources, and vItem2 starts the picker for a
        // result.
        row(grid, 0).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.vItem2).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(create).getNextStartedActivityForResult();
        Intent picked = new Intent();
        // The result mimics a multiple pick: two file Uris in one ClipData, the first with an
        // empty label.
        android.content.ClipData clip = android.content.ClipData.newRawUri("", picture("p1.png"));
        clip.addItem(new android.content.ClipData.Item(picture("p2.png")));
        picked.setClipData(clip);
        shadowOf(create).receiveResult(toPicker.intent, Activity.RESULT_OK, picked);
        // Three cells are the two picked photos plus the add cell.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);

        // the second photo is removed in the pager
        row(grid, 1).performClick();
        ImagePagerEditActivity pager = open(create, ImagePagerEditActivity.class);
        // The pager opens at the clicked photo, shown as its position over the count.
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.tvTitle)).getText().toString());
        pager.findViewById(R.id.vOpt).performClick();
        // vOpt opens a dialog of actions; its row 1 removes the current photo, leaving one of one.
        row(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recycler), 1).performClick();
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.tvTitle)).getText().toString());
        // Going back finishes the pager with the trimmed list as its result, which giveBack
        // delivers to the composer.
        pager.onBackPressed();
        giveBack(create, pager);
        // Two cells: the remaining photo and the add cell.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        publish(create, "一张照片");
        String url = server.circle.posts().get(0).medias.get(0).getAsJsonObject().get("url").getAsString();
        // The stored url points at the StubServer rather than at the local file.
        assertTrue(url.startsWith(server.url()));

        loginAs(B);
        CircleMainActivity feed = Robolectric.buildActivity(CircleMainActivity.class).setup().get();
        RecyclerView recycler = feed.findViewById(R.id.recycler);
        // For B the feed holds the header and A's post.
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        ((android.view.ViewGroup) row(recycler, 1).findViewById(R.id.nine_grid_view)).getChildAt(0).performClick();
        Intent view = shadowOf(feed).getNextStartedActivity();
        assertEquals(ImagePagerViewActivity.class.getName(), view.getComponent().getClassName());
        ImagePagerViewActivity viewer = Robolectric.buildActivity(ImagePagerViewActivity.class, view).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The viewer receives exactly the one stored url and shows one page for it.
        assertEquals(java.util.Collections.singletonList(url), view.getStringArrayListExtra("extra_imageList"));
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, the root
     * included, or null when none matches.
     */
    private static <T extends View> T findOf(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = findOf(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoPlaysAndIsCollectedByALongPress() throws Exception {
        // A bare activity serves as the launcher so the started intent can be read from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String video = server.url() + "files/clip.mp4";
        PlayerActivity.startVideoPlayActivity(from, B, "阿乙", 1000L, video, server.url() + "files/clip.png");
        org.robolectric.android.controller.ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, shadowOf(from).getNextStartedActivity()).create().start();
        View state = findOf(controller.get().getWindow().getDecorView(), com.sollavio.apple.circle.view.VideoStateView.class);
        assertEquals(View.VISIBLE, state.getVisibility());
        controller.resume().visible();
        // Once the player is resumed and visible, the state view goes away.
        waitFor(() -> state.getVisibility() == View.GONE);

        // a long press offers forward / collect / save; collect stores it on the server
        View surface = findOf(controller.get().getWindow().getDecorView(), com.sollavio.apple.circle.view.Controller.class);
        long t = android.os.SystemClock.uptimeMillis();
        // Only a down event is sent, with no up. Advancing the looper by a second passes the
        // long-press timeout, which opens the action dialog.
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Row 1 of that dialog is the collect action.
        row(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.recycler), 1).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server must have seen a request whose path ends with collect/add.
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("collect/add")));

        controller.pause().stop().destroy();
        // After pause, stop and destroy, the state view is shown again.
        assertEquals(View.VISIBLE, state.getVisibility());
    }
}
