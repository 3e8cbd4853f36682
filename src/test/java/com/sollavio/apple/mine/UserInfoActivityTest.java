/*
 * Drives UserInfoActivity under Robolectric against the stub server. MeTests.login makes a
 * logged-in account, and the nickname helper fills and confirms the dialog. Each change is then
 * checked in four places: on screen, in the server's account record, in UserInfoManger, and in the
 * events the test collects. The test subscribes itself to the default EventBus, so it must
 * unregister at the end or the shared bus would keep holding this instance. waitFor polls until
 * the asynchronous server replies have landed.
 */
package com.sollavio.apple.mine;

import static com.sollavio.apple.mine.MeTests.find;
import static com.sollavio.apple.mine.MeTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.event.RefreshUserInfoEvent;
import com.sollavio.apple.mine.activity.UserInfoActivity;
import com.sollavio.stub.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Nickname and avatar go to the server; the Me screens hear RefreshUserInfoEvent. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * Filled by onEvent only while this object is registered. JUnit makes a new instance per test
     * method, so each test starts with an empty list.
     */
    private final List<RefreshUserInfoEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(RefreshUserInfoEvent e) {
        events.add(e);
    }

    @Test
    public void nicknameAndAvatarAreSaved() throws Exception {
        final StubServer server = MeTests.login("13900000101");
        // Registering after login means that anything posted during login is not counted below.
        EventBus.getDefault().register(this);
        final UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView name = a.findViewById(R.id.tv_my_username);

        // The returned text is what the dialog held at confirm time, so an empty save is refused
        // with the input untouched.
        assertEquals("", nickname(a, ""));
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        nickname(a, "a b");
        assertEquals("昵称只能包含中文、数字、字母和下划线！", ShadowToast.getTextOfLatestToast());
        nickname(a, "小明_1");
        // The save goes to the server asynchronously, so the stores are checked only after the
        // success toast shows that the reply was handled.
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小明_1", name.getText().toString());
        assertEquals("小明_1", server.accounts.user("13900000101").nickName);
        assertEquals("小明_1", UserInfoManger.getUserInfo().nickName);
        // Exactly one event is expected, so the two refused attempts must not have posted any.
        assertEquals(1, events.size());

        // avatar picked from the gallery: uploaded as the "file" part, stored by the server
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The picked image is a real file in the cache dir, handed back as a file Uri the way a
        // gallery result would carry it.
        File picked = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png);
        }
        // The test relies on 997 being the request code the activity checks for its gallery pick.
        // The result is fed in directly, without launching a picker.
        a.onActivityResult(997, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> events.size() == 2);
        String avatar = server.accounts.user("13900000101").avatar;
        assertNotNull(avatar);
        // The server holds the exact bytes under the avatar key, so the upload passed the file
        // through unchanged.
        assertArrayEquals(png, server.files.get(avatar));
        assertEquals(avatar, UserInfoManger.getUserInfo().avatar);
        assertTrue(picked.exists()); // the user's own picture stays on the device
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void expiredLoginIsReported() throws Exception {
        StubServer server = MeTests.login("13900000102");
        server.accounts.loginToken("13900000102"); // logged in elsewhere: the app's token is stale
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        nickname(a, "新名字");
        waitFor(() -> "登录信息已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The nickname is still the phone number the account was created with, so the refused
        // request changed nothing on the server.
        assertEquals("13900000102", server.accounts.user("13900000102").nickName);
    }

    /** Opens the nickname dialog, types text and confirms; returns what the dialog held. */
    private static String nickname(UserInfoActivity a, String text) {
        // getLatestAlertDialog returns the dialog this click just opened, so repeated calls never
        // reuse an earlier one.
        a.findViewById(R.id.rl_my_username).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = find(d.getWindow().getDecorView(), EditText.class);
        et.setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirm click posted to the main thread before the caller reads
        // toasts or views.
        shadowOf(Looper.getMainLooper()).idle();
        return et.getText().toString();
    }
}
