/*
 * Static helpers for the Me-area tests. login puts a user on the shared StubServer and mirrors the
 * session the login screens keep, so screens start already signed in. waitFor pumps the main
 * looper until a condition holds. row and find reach views inside a RecyclerView or a view tree.
 */
package com.sollavio.apple.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.base.utils.PreferencesUtils;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the Me-area tests share: a logged-in user on the stand-in server, and waiting for replies. */
public final class MeTests {
    /**
     * Only static helpers; no instances are made.
     */
    private MeTests() {
    }

    /** Registers phone on the server, logs it in and stores the session as the login screens do. */
    public static StubServer login(String phone) throws Exception {
        StubServer server = StubServer.shared();
        Accounts.User u = server.accounts.addUser(phone, "secret1");
        UserBean b = new UserBean();
        b.id = u.id;
        b.mobilePhone = phone;
        b.nickName = u.nickName;
        // The token comes from loginToken on the server. Calling loginToken again later, as the
        // expiry tests do, leaves this stored copy stale.
        b.token = server.accounts.loginToken(phone);
        UserInfoManger.setUserInfo(b);
        // The phone and token also go into preferences, alongside UserInfoManger.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "sp_phone", phone);
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "sp_token", b.token);
        return server;
    }

    /** Runs the main looper until done is true (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // A ten-second limit; past it the assert fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the posted main-thread callbacks before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A short sleep gives background threads time to deliver replies before the next idle.
            Thread.sleep(20);
        }
    }

    /** The row view at position, after laying the list out on a phone-sized area. */
    public static View row(RecyclerView list, int position) {
        // Until it has been measured and laid out the RecyclerView holds no view holders, and
        // findViewHolderForAdapterPosition would return null. The 480 by 1600 area must be large
        // enough to hold the position asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of the given type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts, so passing a view of that type returns it.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view of the type exists in the tree.
        return null;
    }
}
