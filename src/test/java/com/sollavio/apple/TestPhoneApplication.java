/*
 * Wraps PhoneApplication so that forgetUser runs both before the real start-up in onCreate and
 * after every test, which keeps one test's user, chat connection and friends from reaching the
 * next. forgetUser disconnects the chat before clearing the friend list and the cached user;
 * beforeTest and prepareTest are left empty.
 */
package com.sollavio.apple;

import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.context.UserInfoManger;

import org.robolectric.TestLifecycleApplication;

import io.rong.imlib.RongIMClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The application of the tests: Robolectric picks "Test" + the manifest's application class when
 * a test names none. It is PhoneApplication started as in a fresh process: the user an earlier
 * test left in UserInfoManger's static cache is forgotten before the start-up work runs (that
 * work connects the chat of a logged-in user), and the chat connection and friend list an earlier
 * test left in memory are dropped, so each test starts from its own empty storage.
 */
public class TestPhoneApplication extends PhoneApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        forgetUser();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        forgetUser();
    }

    private static void forgetUser() {
        RongIMClient.getInstance().disconnect();
        FriendDataManager.getInstance().friendBeanVMList.clear();
        try {
            // The cache is a static field named userInfo, reached by reflection and set to null;
            // if the lookup fails, the exception is rethrown as IllegalStateException and the test
            // fails.
            Field cached = UserInfoManger.class.getDeclaredField("userInfo");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
