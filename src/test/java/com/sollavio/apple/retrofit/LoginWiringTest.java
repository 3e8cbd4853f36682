/*
 * Calls the app's own Retrofit API through RetrofitManager against the shared StubServer, blocking
 * on each RxJava observable with toBlocking().first(). After one user is added, the test runs in
 * order a registration check, a wrong and a right password, and a logout with a token the server
 * never issued. The successful login must return the token the server now holds for that number,
 * and the test runs pinned to SDK 35.
 */
package com.sollavio.apple.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's login client, pointed at the stand-in server by app.server, logs a user in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginWiringTest {

    @Test
    public void loginGoesThroughTheRealClientToTheStandIn() throws Exception {
        StubServer server = StubServer.shared();
        server.accounts.addUser("13800000001", "secret1");
        RetrofotApiService api = RetrofitManager.getmInstance().getApiService();

        // The second argument is the md5 of the phone number, computed by the server's own
        // Accounts.md5.
        assertTrue(api.checkIsReg("13800000001", Accounts.md5("13800000001")).toBlocking().first().isFlag());
        assertFalse(api.login("13800000001", "wrong1").toBlocking().first().isFlag());
        BasicResponse<UserBean> ok = api.login("13800000001", "secret1").toBlocking().first();
        assertTrue(ok.isFlag());
        assertEquals(server.accounts.tokenOf("13800000001"), ok.getData().token);
        // The test expects code 201 for a token the server does not hold.
        assertEquals(201, api.logout("13800000001", "stale").toBlocking().first().getCode());
    }
}
