/*
 * Drives a one-to-one chat's plugin board and the collection list under Robolectric. Each test
 * makes Will and Xena friends, logs Will in, and fills his collections by calling Api.collectAdd
 * directly, waiting on the main looper for the answer. The first test picks a collected link
 * through the "收藏" plugin and passes the chooser's result back to the chat by hand. It then logs
 * Xena in and reads the link from her side of the conversation. The second test opens the audio
 * and video previews of entries that cannot play and checks the toasts they show.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaria.view.rongyun.RYConversationActivity;
import com.sollavio.apple.R;
import com.sollavio.apple.chat.single.CollectListActivity;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;

/** The chat's plugin board: a collected link sent through the "收藏" plugin; the preview screens of collections. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatPluginsTest extends ChatTestSupport {

    /**
     * The phone numbers serve as user ids: login, the friend relation and RongIM's target ids all
     * use them.
     */
    private static final String WILL = "13700001101", XENA = "13700001102";

    /** Will collects an item as a circle post's detail screen does. */
    private static void collect(int mediaType, String avatar, String content) throws Exception {
        // The token is taken from whoever login set last, so loginWill must run before any
        // collect.
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", WILL);
        map.put("token", com.sollavio.apple.context.UserInfoManger.getUserInfo().token);
        map.put("sourceFrom", "Xena");
        map.put("createtime", System.currentTimeMillis());
        map.put("media_type", mediaType);
        map.put("avatar", avatar);
        map.put("content", content);
        // A one-element array lets the anonymous callback set a flag that the lambda can read; it
        // only turns true on success, so a failed collectAdd ends in waitUntil's timeout.
        boolean[] done = {false};
        Api.collectAdd(map, new EntityOb<Object>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                done[0] = isSuccess;
            }
        });
        waitUntil(() -> done[0]);
    }

    private static void loginWill() throws Exception {
        user(WILL, "Will");
        user(XENA, "Xena");
        server().chat.makeFriends(WILL, XENA);
        login(WILL);
    }

    @Test
    public void collectPluginSendsACollectedLink() throws Exception {
        loginWill();
        collect(5, "", "https://shop.test/item/7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), XENA, "Xena");
        // startPrivateChat starts from the application context rather than an activity, so the
        // single-argument next picks up its intent.
        RYConversationActivity chat = next(RYConversationActivity.class);
        RongExtension extension = chat.findViewById(R.id.rc_extension);
        // The "+" toggle opens the plugin board; plugins are then found by their exact label.
        withText(extension, "+").performClick();
        for (String plugin : new String[]{"照片", "收藏"}) {
            assertTrue(text(extension), text(extension).contains(plugin));
        }
        withText(extension, "收藏").performClick();
        // The plugin starts the collection list for a result, and Robolectric does not deliver
        // results on its own. The test builds the list from the recorded intent and, further down,
        // feeds its result back with receiveResult.
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        CollectListActivity collections = Robolectric.buildActivity(CollectListActivity.class, choose).setup().get();
        RecyclerView list = collections.findViewById(R.id.recycler);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measuring and laying out gives the RecyclerView real child views; without this
        // getChildCount is zero and clickRow throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ChatSingleScreensTest.clickRow(list, "https://shop.test/item/7");
        // Picking a row sets the result and finishes the list, and that result is what the chat
        // receives next.
        assertTrue(collections.isFinishing());
        shadowOf(chat).receiveResult(choose, shadowOf(collections).getResultCode(), shadowOf(collections).getResultIntent());
        // idle lets the send complete before the next login switches users.
        idle();

        // login logs the IM out and reconnects it as Xena, so the message is read from the
        // receiver's copy of the chat.
        login(XENA);
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), WILL, "Will");
        RYConversationActivity hers = next(RYConversationActivity.class);
        idle();
        ListView messages = hers.findViewById(R.id.rc_list);
        // rows builds every row through the adapter, so a message that is off screen still counts.
        assertTrue(rows(messages), rows(messages).contains("https://shop.test/item/7"));
    }

    @Test
    public void collectedVideoAndAudioOpenTheirPreviews() throws Exception {
        loginWill();
        // The test's own clicks show that the later entry, type 3, comes first in the list and
        // opens the audio preview, while type 2 opens the video preview.
        collect(2, "", "");
        // The path points at no file, so pressing play can only fail.
        collect(3, "/nowhere/voice.aac", "{\"duration\":5}");
        CollectListActivity collections = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        RecyclerView list = collections.findViewById(R.id.recycler);
        // At least two rather than exactly two, because the shared server can still hold Will's
        // collections from the other test.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        list.getChildAt(0).performClick(); // newest first: the audio, then the video
        AudioPreviewActivity audio = next(collections, AudioPreviewActivity.class);
        TextView play = audio.findViewById(R.id.audio_preview_play);
        play.performClick();
        // After a failed play the button keeps its "播放" label.
        assertEquals("无法播放该语音", ShadowToast.getTextOfLatestToast());
        assertEquals("播放", play.getText().toString());

        // The list is still laid out from before, so the second child is the video collected
        // first.
        list.getChildAt(1).performClick();
        VideoPreviewActivity video = next(collections, VideoPreviewActivity.class);
        video.findViewById(R.id.video_preview_cover).performClick();
        // The video was collected with empty content, so the cover click finds no address and
        // shows a toast instead.
        assertEquals("视频地址无效", ShadowToast.getTextOfLatestToast());
    }
}
