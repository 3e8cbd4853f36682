/*
 * Drives the moments screens against the shared StubServer. Each test seeds accounts and
 * friendships, logs a user in by writing a UserBean straight into UserInfoManger, clicks through
 * real activities, and checks both the views and the server's stored posts, praises, comments,
 * limits and tags. Replies arrive off the main thread, so every check after a click goes through
 * waitFor, which keeps draining the main looper until the condition holds. row lays a RecyclerView
 * out so its view holders exist. as makes calls on another user's behalf without any screen.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Moments: posting, a friend's feed with praise and comment, hidden posts, the checked errors, the tips about me. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CircleFeedTest {
    private static final String A = "13900000001";
    private static final String B = "13900000002";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is one shared instance, so reset clears whatever earlier tests left before
        // the two users are added and made friends.
        server = StubServer.shared();
        server.reset();
        server.accounts.addUser(A, "pass1").nickName = "阿甲";
        server.accounts.addUser(B, "pass2").nickName = "阿乙";
        server.chat.makeFriends(A, B);
    }

    /**
     * Logs in without the login screen. The bean is filled from the server's account record and a
     * token the server issues, so later requests are accepted as that user.
     */
    private void loginAs(String phone) {
        Accounts.User u = server.accounts.user(phone);
        UserBean bean = new UserBean();
        bean.id = u.id;
        bean.mobilePhone = phone;
        bean.nickName = u.nickName;
        bean.avatar = u.avatar;
        bean.token = server.accounts.loginToken(phone);
        UserInfoManger.setUserInfo(bean);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each of the 300 rounds runs everything queued on the main looper and then sleeps 10 ms
        // so background work can progress. A condition therefore gets at least about 3 seconds
        // before the test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Posting counts as done when the create screen finishes; the checks after each call expect
     * the post to be stored on the server by then.
     */
    private void post(String text) throws InterruptedException {
        CircleCreateActivity create = Robolectric.buildActivity(CircleCreateActivity.class,
                new Intent().putExtra("mediaType", 0)).setup().get();
        ((EditText) create.findViewById(R.id.etContent)).setText(text);
        create.findViewById(R.id.tv_enter).performClick();
        waitFor(create::isFinishing);
    }

    private static View row(RecyclerView recycler, int position) {
        // Without a measure and layout pass the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null. The exact 1080 by 4000 size is tall
        // enough for the rows these tests read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the row's praise-or-comment popup and clicks one action in it. The popup is read from
     * the application shadow because it is not part of the activity's view tree.
     */
    private static void popupAction(View row, int actionId) {
        row.findViewById(R.id.img_click_praise_or_comment).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(actionId).performClick();
    }

    @Test
    public void friendSeesPostWithPraiseAndComment() throws Exception {
        loginAs(A);
        post("今天天气不错");
        assertEquals(1, server.circle.posts().size());

        loginAs(B);
        CircleMainActivity feed = Robolectric.buildActivity(CircleMainActivity.class).setup().get();
        RecyclerView recycler = feed.findViewById(R.id.recycler);
        // Two items means the header at position 0 plus the single post, which is why the post is
        // read at position 1.
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        View row = row(recycler, 1);
        assertEquals("今天天气不错", ((com.sollavio.apple.circle.view.ExpandTextView) row.findViewById(R.id.txt_content)).getText().toString());
        assertEquals("阿甲", ((TextView) row.findViewById(R.id.txt_user_name)).getText().toString());

        popupAction(row, R.id.layout_praise);
        waitFor(() -> server.circle.posts().get(0).praises.size() == 1);
        // The row is laid out and fetched again rather than reused, since the praise may have
        // rebound the list.
        popupAction(row(recycler, 1), R.id.layout_comment);
        ((EditText) feed.findViewById(R.id.etContent)).setText("赞一个");
        feed.findViewById(R.id.tvSend).performClick();
        waitFor(() -> server.circle.posts().get(0).comments.size() == 1);
        // The input panel hides once the comment has been sent; the row is only read after that.
        waitFor(() -> feed.findViewById(R.id.layout_panel).getVisibility() == View.GONE);

        // The praise line fills in asynchronously, so it is polled rather than asserted once.
        waitFor(() -> ((TextView) row(recycler, 1).findViewById(R.id.praise_content)).getText().toString().contains("阿乙"));
        row = row(recycler, 1);
        TextView comment = (TextView) ((android.view.ViewGroup) row.findViewById(R.id.commentList)).getChildAt(0);
        // A comment line shows the commenter's nickname, a colon and a space, then the text.
        assertEquals("阿乙: 赞一个", comment.getText().toString());
    }

    @Test
    public void commentFromThePopupAfterAnUnsentReplyGoesToThePost() throws Exception {
        loginAs(A);
        post("周五聚餐");
        String id = server.circle.posts().get(0).id;
        // B's comment is made directly on the server, so the detail screen opens with one existing
        // comment to reply to.
        as(B, "comment?pyqid=" + id + "&content=ok");

        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class,
                new Intent().putExtra("itemId", id)).setup().get();
        RecyclerView recycler = detail.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 1);
        ((ViewGroup) row(recycler, 0).findViewById(R.id.commentList)).getChildAt(0).performClick();
        popupAction(row(recycler, 0), R.id.layout_comment);
        ((EditText) detail.findViewById(R.id.etContent)).setText("都来");
        detail.findViewById(R.id.tvSend).performClick();
        waitFor(() -> server.circle.posts().get(0).comments.size() == 2);
        // A null fid means the new comment hangs on the post itself, so the popup must have
        // dropped the abandoned reply target.
        assertNull(server.circle.posts().get(0).comments.get(1).fid);
    }

    @Test
    public void postHiddenFromFriendDoesNotShow() throws Exception {
        loginAs(A);
        SetLimitActivity limit = Robolectric.buildActivity(SetLimitActivity.class,
                new Intent().putExtra("targetId", B)).setup().get();
        // The switch is clicked only after the screen's first request has reached the server.
        waitFor(() -> !server.requests().isEmpty());
        limit.findViewById(R.id.switch_not_let_see).performClick();
        waitFor(() -> server.circle.limit(A, B).notseeme == 1);
        post("只给自己看");

        loginAs(B);
        post("我的动态");
        CircleMainActivity feed = Robolectric.buildActivity(CircleMainActivity.class).setup().get();
        RecyclerView recycler = feed.findViewById(R.id.recycler);
        // Waiting for at least two items and then asserting exactly two shows that A's hidden post
        // never joins the header and B's own post.
        waitFor(() -> recycler.getAdapter().getItemCount() >= 2);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("阿乙", ((TextView) row(recycler, 1).findViewById(R.id.txt_user_name)).getText().toString());

        // Opened directly, the detail screen says it cannot be viewed.
        Robolectric.buildActivity(CircleDetailActivity.class,
                new Intent().putExtra("itemId", server.circle.posts().get(0).id)).setup();
        waitFor(() -> "该生活圈数据无法查看".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyPostAndEmptyCommentAreRefused() throws Exception {
        loginAs(A);
        CircleCreateActivity create = Robolectric.buildActivity(CircleCreateActivity.class,
                new Intent().putExtra("mediaType", 0)).setup().get();
        // With no text the post is refused on the spot: the toast is already there without
        // waiting, and no post reaches the server.
        create.findViewById(R.id.tv_enter).performClick();
        assertEquals("请输入文本内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.circle.posts().isEmpty());

        // Without a targetId extra the limit screen finishes during setup and shows its parameter
        // toast.
        SetLimitActivity limit = Robolectric.buildActivity(SetLimitActivity.class).setup().get();
        assertTrue(limit.isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search in child order that returns the first view with the id, the root
     * included, or null when none matches.
     */
    private static View find(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tagForFriendAndPostDeletedFromOwnAlbum() throws Exception {
        loginAs(A);
        TagOptActivity tagOpt = Robolectric.buildActivity(TagOptActivity.class,
                new Intent().putExtra("targetId", B)).setup().get();
        ((EditText) tagOpt.findViewById(R.id.etContent)).setText("同事");
        tagOpt.findViewById(R.id.ivOpt).performClick();
        tagOpt.findViewById(R.id.tv_enter).performClick();
        waitFor(tagOpt::isFinishing);
        // The saved tag holds the typed label, and B, the friend the screen was opened for, as its
        // first member.
        assertEquals("同事", server.circle.tags(A).get(0).label);
        assertEquals(B, server.circle.tags(A).get(0).members.get(0));

        post("相册里的一条");
        PersonalCircleActivity album = Robolectric.buildActivity(PersonalCircleActivity.class,
                new Intent().putExtra("isMine", true).putExtra("mobilePhone", A)).setup().get();
        View root = album.getWindow().getDecorView();
        // The album loads its posts asynchronously, so each round lays the whole window out again
        // until the post's content view exists.
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            return find(root, R.id.layout_content) != null;
        });
        find(root, R.id.layout_content).performClick();
        // The detail screen is built from the intent the album started, so it carries the extras
        // the album set.
        Intent open = shadowOf(album).getNextStartedActivity();
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, open).setup().get();
        RecyclerView recycler = detail.findViewById(R.id.recycler);
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 1);
        // On one's own post, txt_source opens a dialog whose dialogEnter button deletes the post.
        row(recycler, 0).findViewById(R.id.txt_source).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.sollavio.base.ui.R.id.dialogEnter).performClick();
        waitFor(() -> server.circle.posts().isEmpty());
        // After the deletion both the server's post list and the detail list are empty.
        waitFor(() -> recycler.getAdapter().getItemCount() == 0);
    }

    /** A call of the app on phone's own device: straight to the server, as that user. */
    private void as(String phone, String call) throws Exception {
        // The token is appended with "&", so call must already contain the "?" and its first
        // parameter.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url()
                + "appservice/circle/" + call + "&token=" + server.accounts.loginToken(phone)).openConnection();
        // Only the status is checked; the body is closed unread to release the connection.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void friendsLikeAndReminderRaiseTheBadgeAndShowAboveTheFeed() throws Exception {
        // users of their own: the IM stand-in keeps what earlier tests sent to A and B
        String me = "13900000003";
        String friend = "13900000004";
        server.accounts.addUser(me, "pass3").nickName = "阿丙";
        server.accounts.addUser(friend, "pass4").nickName = "阿丁";
        server.chat.makeFriends(me, friend);
        loginAs(me);
        post("周末爬山");
        String mine = server.circle.posts().get(0).id;
        BusinessActivity hub = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        // The hub must be connected to IM as this user before the badge is checked.
        waitFor(() -> me.equals(RongIM.getInstance().getCurrentUserId()));
        TextView badge = hub.findViewById(R.id.tvCircleCount);
        assertEquals(View.GONE, badge.getVisibility());

        // A praise and a post that names me in attentionids each add one tip, which is why the
        // badge reaches 2.
        as(friend, "praise?pyqid=" + mine);
        // The 5 ms gap gives the second tip a later time than the first.
        Thread.sleep(5); // tips show newest first
        as(friend, "create?content=hello&attentionids=" + me);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText()));

        hub.findViewById(R.id.layout_circle).performClick();
        CircleMainActivity feed = Robolectric.buildActivity(CircleMainActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The tips sit in the header row at position 0, one child view per tip.
        ViewGroup tips = row(feed.findViewById(R.id.recycler), 0).findViewById(R.id.layout_tips);
        assertEquals(2, tips.getChildCount());
        // The newest tip, the mention, comes first. The praise tip shows the praised post's text
        // in place of the mention's type and content.
        assertEquals("阿丁 同时提到了你 hello", text(tips.getChildAt(0), R.id.tvName) + " "
                + text(tips.getChildAt(0), R.id.tvType) + " " + text(tips.getChildAt(0), R.id.tvContent));
        assertEquals("阿丁 周末爬山", text(tips.getChildAt(1), R.id.tvName) + " " + text(tips.getChildAt(1), R.id.tvContent));
        // Viewing the tips in the feed clears the hub's badge.
        waitFor(() -> badge.getVisibility() == View.GONE);

        // Clicking the praise tip opens the detail of the praised post, passed as itemId.
        tips.getChildAt(1).performClick();
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mine, open.getStringExtra("itemId"));
    }
}
