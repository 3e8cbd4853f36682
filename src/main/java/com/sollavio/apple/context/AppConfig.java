package com.sollavio.apple.context;

/**
 * 应用配置信息
 */
public class AppConfig {

    /**
     * 是否开启调试模式,在app release时必须关闭此模式,release用DEBUG=false
     */
    public static final boolean DEBUG = false;

    //服务访问地址
    public static final String SERVER_URL = "http://phone.sample.example/";

    /**
     * Built from SERVER_URL at compile time, so changing the server base also moves this path.
     */
    public static final String HOT_PRODUCT_URL = SERVER_URL + "web/product/hot";

    //隐私权限访问链接
    public static final String PRIVACY_AGREEMENT_URL="http://www.sample.example/agreement/privacy-agreement.html";
    //服务协议访问地址
    public static final String SERVISE_PROTOCOL_URL=  "http://www.sample.example/agreement/user-agreement.html";

    /**
     * 服务器地址: the system property app.server (e.g. http://127.0.0.1:8080/) replaces the scheme
     * and host of a service URL named in the code; without it the URL stays as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("app.server");
        return server == null ? url : url.replaceFirst("^\\w+://[^/]+/?", server.replaceFirst("/*$", "/"));
    }

}
