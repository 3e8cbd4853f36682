/*
 * Drives a call-back call from the dial pad under Robolectric. Contacts are seeded, digits are
 * clicked on the pad and the call key is pressed; the test then checks the toast, the dialing
 * overlay, the call the server recorded and the line kept in the cache. The first test also walks
 * the phone through ringing, answered and idle until the overlay closes. The other tests show that
 * a hang-up, a short number, no network, an unchosen call way and zero minutes each end the flow
 * with their own outcome, and no overlay is left behind.
 */
package com.sollavio.apple.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sollavio.apple.DeviceProviders;
import com.sollavio.apple.R;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.view.CallWayChooseDialog;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.stub.server.Calls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** A call-back call from the dial pad, and the checks the code makes on the way. */
public class CallBackTest extends CallTestBase {

    @Test
    public void callBackFromTheDialPad() {
        // Two contacts start the filter list at two rows. Only the first matches the digits typed
        // below, so the single row later proves the list really filters.
        DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "张三", "13800138000");
        DeviceProviders.addContact(RuntimeEnvironment.getApplication(), "李四", "02088886666");
        MainActivity main = keyboard();
        RecyclerView found = main.findViewById(R.id.recyclerFilter);
        // The adapter is filled off the main thread, so the test polls rather than asserting right
        // after setup.
        await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);

        // T9: the typed digits find the matching contact, whose row is drawn in the list
        type(main, "13800138000");
        // isShown together with exactly one child means the list is visible and holds only the
        // matching contact.
        await(() -> found.isShown() && found.getChildCount() == 1);
        assertEquals("张三", text(found.getChildAt(0), R.id.tvName));
        // A positive height shows the row was measured and laid out, not only bound.
        assertTrue(found.getChildAt(0).getHeight() > 0);
        // With an empty string nothing more is typed, so the call key dials the digits already on
        // the pad.
        dial(main, "");

        awaitToast("回拨成功,请注意接听来电");
        View overlay = overlay();
        assertNotNull(overlay);
        assertEquals("13800138000", text(overlay, R.id.dialingnum));
        // Index 0 is this test's call, because set-up resets the server's calls before each test.
        Calls.Placed placed = server.calls.placed().get(0);
        assertEquals(ME, placed.from);
        assertEquals("13800138000", placed.to);
        // no line stored: the first of the server's list is used and kept
        assertEquals("sip1", placed.server);
        // The first line is written to the cache, so later calls reuse it instead of falling back
        // to the list again.
        assertEquals("sip1", CacheUtil.getInstance().getString("Cache_Key_CALL_SERVER"));
        // Consumes the recorded service starts while searching, so it can only be checked once per
        // start.
        assertTrue(started(MonitorCallService.class));

        // the server's call rings, is answered and ends: the overlay closes
        Robolectric.buildService(MonitorCallService.class).create().startCommand(0, 1);
        TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and then off-hook for the user's number is the call in progress, and the overlay
        // must stay up through it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, ME);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, ME);
        assertNotNull(overlay());
        // Idle after off-hook is the end of the call. The overlay is checked without pumping the
        // looper, so it must be removed during the state change itself.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, ME);
        assertNull(overlay());
    }

    /**
     * Pops intents off the application's started-service queue until one names the given class.
     * Intents read on the way are discarded, and the method returns false once the queue is empty.
     */
    private static boolean started(Class<?> service) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Assumes every started intent is explicit; an intent with no component would make
            // this line throw.
            if (service.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hangingUpClosesTheOverlay() {
        // Here the number is typed in the same dial call, not beforehand.
        dial(keyboard(), "13800138000");
        awaitToast("回拨成功,请注意接听来电");
        // The hang-up icon is also what overlay() looks for, and the click removes the window with
        // no looper run in between.
        overlay().findViewById(R.id.hangupIcon).performClick();
        assertNull(overlay());
    }

    @Test
    public void tooShortANumberIsNotCalled() {
        // Four digits are rejected before any request, so the toast is read without waiting and
        // the server records no call.
        dial(keyboard(), "1234");
        assertEquals("输入的号码不正确", ShadowToast.getTextOfLatestToast());
        assertNull(overlay());
        assertTrue(server.calls.placed().isEmpty());
    }

    @Test
    public void noNetworkNoCall() {
        MainActivity main = keyboard();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        dial(main, "13800138000");
        awaitToast("当前网络状态不可用，请检查网络连接");
        assertNull(overlay());
    }

    @Test
    public void callWayNotChosenAsksForIt() {
        // Stores the call way that makes every dial ask which way to use, so a dialog appears
        // before any call is placed.
        CacheUtil.getInstance().put("Cache_Key_CALL_WAY", "总是提示选择");
        dial(keyboard(), "13800138000");
        await(() -> ShadowDialog.getLatestDialog() instanceof CallWayChooseDialog);
        CallWayChooseDialog dialog = (CallWayChooseDialog) ShadowDialog.getLatestDialog();
        // Picking the call-back option by its label continues with the number already dialed.
        withText(dialog.getWindow().getDecorView(), "回拨拨号").performClick();
        awaitToast("回拨成功,请注意接听来电");
        assertEquals("13800138000", server.calls.placed().get(0).to);
    }

    @Test
    public void serverRefusesWithoutMinutes() {
        // With zero minutes the server refuses, so the refusal toast appears and the list of
        // placed calls stays empty.
        server.calls.setMinutes(ME, 0);
        dial(keyboard(), "13800138000");
        awaitToast("您的通话余额不足,请充值后再拨");
        assertTrue(server.calls.placed().isEmpty());
        // Advancing the main looper by one second runs any delayed task. The overlay check
        // therefore also covers an overlay that would appear late.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(overlay());
    }
}
