/*
 * Tests the picture viewer's long-press menu against the stub chat server and the IM kit.
 * Collecting a picture adds it to the personal centre's collection list, where it can be opened
 * and deleted. Forwarding sends it, with a note, to a chosen chat that the receiving user then
 * sees. pictureMenu does the shared setup every time: it creates both users, logs in the first and
 * opens the long-press dialog. menu then picks an entry from that dialog.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.view.rongyun.RYConversationActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.chat.single.CollectListActivity;
import com.sollavio.apple.circle.ImagePagerViewActivity;
import com.sollavio.base.ui.widget.HeadBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;

/** A picture in the circle's viewer: collected it shows in "my collections"; forwarded it reaches a chat. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatCollectForwardTest extends ChatTestSupport {

    /**
     * Two phone numbers, one for the viewer and one for the post's author.
     */
    private static final String SAM = "13700000901", TINA = "13700000902";

    /** Sam views a picture of Tina's post and long-presses it; answers the menu dialog. */
    private ImagePagerViewActivity pictureMenu() throws Exception {
        user(SAM, "Sam");
        user(TINA, "Tina");
        server().chat.makeFriends(SAM, TINA);
        login(SAM);
        // A 40 by 40 PNG written with ImageIO in the app's cache directory serves as the post's
        // only picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        Activity circle = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity acts as the caller. The arguments give the author's number and name, a
        // fixed time value, the picture list and start index 0.
        ImagePagerViewActivity.startImagePagerActivity(circle, TINA, "Tina", 1700000000000L,
                new ArrayList<>(Collections.singletonList(picture.getAbsolutePath())), 0);
        ImagePagerViewActivity viewer = next(circle, ImagePagerViewActivity.class);
        View image = ((ViewPager) viewer.findViewById(R.id.viewPager)).findViewById(R.id.image);
        // The long-click listener is set only after the page's image is ready, so the long press
        // waits for it.
        waitUntil(() -> shadowOf(image).getOnLongClickListener() != null);
        image.performLongClick();
        return viewer;
    }

    private static void menu(String entry) throws Exception {
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        // measure(0, 0) passes UNSPECIFIED specs. Together with the 1000 by 1000 layout this
        // creates the dialog's rows, so clickRow can find an entry by its text.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        ChatSingleScreensTest.clickRow(items, entry);
        idle();
    }

    @Test
    public void collectedPictureShowsInMyCollections() throws Exception {
        pictureMenu();
        menu("收藏");
        // The collect request completes asynchronously and ends in a success toast.
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        BusinessActivity hub = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        // Opens the collection screen through the hub's personal centre tab, once that tab shows
        // the user's name.
        ChatPersonalCenterTest.click(ChatPersonalCenterTest.personalCenter(hub, "Sam"), "我的收藏");
        CollectListActivity mine = next(hub, CollectListActivity.class);
        RecyclerView list = mine.findViewById(R.id.recycler);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // The collected item's row carries the author's name, and clicking it opens the picture
        // preview.
        ChatSingleScreensTest.clickRow(list, "Tina");
        assertEquals(PicturePreviewActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

        list.getChildAt(0).performLongClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second entry of the long-press dialog removes the item, which empties the list and
        // shows a toast.
        choose.getListView().performItemClick(null, 1, 1);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forwardedPictureReachesTheChat() throws Exception {
        user(SAM, "Sam");
        user(TINA, "Tina");
        login(SAM);
        // A first text message gives the two users a conversation, so the forward screen has a
        // chat to choose.
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), TINA, "Tina");
        RongExtension extension = next(RYConversationActivity.class).findViewById(R.id.rc_extension);
        extension.getInputEditText().setText("在吗");
        withText(extension, "发送").performClick();
        idle();

        ImagePagerViewActivity viewer = pictureMenu();
        menu("发送给朋友");
        // The forward screen starts asynchronously after the menu choice.
        waitUntil(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        ForWardActivity forward = next(viewer, ForWardActivity.class);
        RecyclerView chats = forward.findViewById(R.id.recycler);
        waitUntil(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 0);
        chats.measure(0, 0);
        chats.layout(0, 0, 1000, 1000);
        // several at once: none chosen is refused
        TextView multi = ((HeadBar) forward.findViewById(R.id.headBar)).getTv_right();
        // The first click switches to choosing several chats. The second confirms with none chosen
        // and is refused.
        multi.performClick();
        multi.performClick();
        assertEquals("请至少选择一个会话", ShadowToast.getTextOfLatestToast());
        // The refusal can change the list's rows, so they are laid out again before a row is
        // searched by text.
        chats.measure(0, 0);
        chats.layout(0, 0, 1000, 1000);
        ChatSingleScreensTest.clickRow(chats, "Tina");
        multi.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message)).setText("看看这张");
        // Confirming with a chat chosen opens a dialog. Sending from it forwards the picture with
        // the typed note.
        dialog.findViewById(R.id.send).performClick();
        // Advances the looper a full second, so the send's delayed callbacks run before the screen
        // is expected to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(forward::isFinishing);

        // nothing to forward: the screen refuses and closes
        ForWardActivity empty = Robolectric.buildActivity(ForWardActivity.class).setup().get();
        assertEquals("选择的消息不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        // Logging in the author and opening the chat shows what the recipient sees.
        login(TINA);
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), SAM, "Sam");
        RYConversationActivity chat = next(RYConversationActivity.class);
        idle();
        ListView messages = chat.findViewById(R.id.rc_list);
        assertTrue(rows(messages), rows(messages).contains("看看这张"));
        // The count is exact, so extra or duplicated messages in the chat fail the test.
        assertEquals(3, messages.getAdapter().getCount());
    }
}
