/*
 * Stand-in for the Alipay SDK's EnvUtils (com.alipay.sdk.app), which no registry serves:
 * remembers the environment chosen.
 */
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum { ONLINE, SANDBOX }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum value) {
        // Stored and never read, whereas the SDK would route payments to its sandbox.
        env = value;
    }
}
