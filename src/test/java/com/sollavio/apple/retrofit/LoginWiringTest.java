/*
 * Calls the app's Retrofit service, obtained from RetrofitManager, end to end under Robolectric.
 * The first test adds a user to the shared StubServer's accounts, then checks the registration
 * lookup, a wrong and a right password, the returned token and the logout code. The second test
 * points the server property at a local recorder and checks the request lines of the login and
 * reset-password calls. The property is process-wide, so that test puts the old value back when it
 * is done.
 */
package com.sollavio.apple.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.stub.server.Accounts;
import com.sollavio.stub.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app's login client, pointed at the stand-in server by app.server, logs a user in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginWiringTest {

    @Test
    public void loginGoesThroughTheRealClientToTheStandIn() throws Exception {
        StubServer server = StubServer.shared();
        server.accounts.addUser("13800000001", "secret1");
        RetrofotApiService api = RetrofitManager.getmInstance().getApiService();

        // checkIsReg takes the number and its hash from Accounts.md5; toBlocking().first() waits
        // for the first response emitted.
        assertTrue(api.checkIsReg("13800000001", Accounts.md5("13800000001")).toBlocking().first().isFlag());
        assertFalse(api.login("13800000001", "wrong1").toBlocking().first().isFlag());
        BasicResponse<UserBean> ok = api.login("13800000001", "secret1").toBlocking().first();
        assertTrue(ok.isFlag());
        // The token in the login data must equal the one the server's accounts hold for this
        // number.
        assertEquals(server.accounts.tokenOf("13800000001"), ok.getData().token);
        assertEquals(201, api.logout("13800000001", "stale").toBlocking().first().getCode());
    }

    @Test
    public void passwordsGoInTheBodyNotTheUrl() throws Exception {
        List<String> urls = new ArrayList<>();
        // Port 0 lets the OS pick a free port, which is read back later through getAddress().
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            // Only the method and the request URI (path and query) are recorded, never the body,
            // so a password appearing here would mean it went in the URL.
            urls.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            // A minimal JSON body with flag false lets each call parse a response, so first()
            // returns instead of failing.
            byte[] reply = "{\"flag\":false}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        recorder.start();
        // The old value is saved so the finally block can restore it; null means the property was
        // unset.
        String server = System.getProperty(StubServer.PROPERTY);
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
        try {
            RetrofotApiService api = RetrofitManager.getmInstance().getApiService();
            api.login("13800000001", "secret1").toBlocking().first();
            api.resetPassword("13800000001", "token1", "secret1", "secret2").toBlocking().first();
        } finally {
            recorder.stop(0);
            if (server == null) {
                // System.setProperty rejects a null value, so an originally unset property is
                // cleared instead.
                System.clearProperty(StubServer.PROPERTY);
            } else {
                System.setProperty(StubServer.PROPERTY, server);
            }
        }
        // Exactly the two calls above reached the recorder, and each must be a POST with no
        // password or token in its URI.
        assertEquals(2, urls.size());
        for (String url : urls) {
            assertTrue(url, url.startsWith("POST "));
            assertFalse(url, url.contains("secret") || url.contains("token1"));
        }
    }
}
