/*
 * Base for the account screen tests. Before each test it resets the shared StubServer, keeps a
 * handle to its accounts, and clears the logged-in user. Helpers poll the main looper until a
 * condition holds, fill edit fields, register and log in a user straight through accounts, and get
 * an SMS code by making the same two API calls the screen makes.
 */
package com.sollavio.apple.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.apple.retrofit.RetrofotApiService;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared set-up of the account screen tests: a fresh stand-in server, nobody logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AccountTestBase {
    protected StubServer server;
    protected Accounts accounts;

    @Before
    public void freshServer() throws Exception {
        // shared() returns the same server for every test, so reset is needed to drop state left
        // behind by earlier tests.
        server = StubServer.shared();
        server.reset();
        accounts = server.accounts;
        UserInfoManger.setUserInfo(new UserBean());
    }

    /** Runs the main looper until done holds (replies arrive on background threads). */
    protected static void await(BooleanSupplier done) {
        // The deadline is five seconds of wall-clock time; on timeout the latest toast goes into
        // the message, because screens report failures by toast.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Each round first runs the queued main-looper tasks, then sleeps 10 ms so background
            // threads can post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next activity the screen starts and returns its intent. */
    protected static Intent awaitStarted(Activity activity) {
        // peek leaves the intent queued, so the get that follows can still take it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The user phone, registered with password and logged in (the app holds its token). */
    protected void loggedIn(String phone, String password) {
        Accounts.User user = accounts.addUser(phone, password);
        UserBean bean = new UserBean();
        bean.id = user.id;
        bean.mobilePhone = phone;
        // The token comes from the server's own login, so requests that carry it are accepted as
        // this user.
        bean.token = accounts.loginToken(phone);
        UserInfoManger.setUserInfo(bean);
    }

    /** Has the stand-in send an SMS code to phone, the way IdentifyCodeActivity asks for it. */
    protected String smsSentTo(String phone) {
        RetrofotApiService api = RetrofitManager.getmInstance().getApiService();
        // The session id for the image code comes back in statusmsg. The server's code for that
        // session is then sent with the phone to request the SMS, and accounts is asked for the
        // code it sent.
        String session = api.loadImgIdentifyCode().toBlocking().first().getStatusmsg();
        api.loadSmsCode(phone, accounts.imageCode(session), session).toBlocking().first();
        return accounts.smsCode(phone);
    }
}
