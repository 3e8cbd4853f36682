/*
 * Wraps the app's HTTP access. The GET and POST helpers each build a new Apache DefaultHttpClient,
 * set connection and socket timeouts, run one request, return the body as a string, and shut the
 * client down in a finally block. The download helper uses HttpURLConnection to fetch a URL into a
 * ".tmp" file under the "gdzxt" folder on external storage, then renames it to the URL's last path
 * segment. Smaller helpers check connectivity, build parameter lists, split URLs and choose a
 * server entry. They also react to server messages by showing a toast and, on a password-reset
 * message, logging out and opening the login screen. The only shared state is the constant server
 * table.
 */
package com.garsaria.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.ServerInfo;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.service.PostService;
import com.garsaria.view.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class URLConnUtils {
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String TEMP = ".tmp";
    /**
     * Both client timeouts default to 60000 ms, for connecting and for waiting on socket data.
     */
    public static final int DEFAULT_CONN_TIMEOUT = 60 * 1000;// milliseconds
    public static final int DEFAULT_SO_TIMEOUT = 60 * 1000;
    /**
     * Used by the download for both the connect and the read timeout, 40000 ms each.
     */
    public static final int NET_TIMEOUT = 40 * 1000;// milliseconds
    private final static String LOGTAG = "URLConnUtils";

    private static Context getAppContext() {
        return ZXTApplication.getInstance();
    }

    /**
     * Returns true only when the ConnectivityManager exists and there is active network info that
     * reports itself available. With no active network, getActiveNetworkInfo gives null and the
     * result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean ret = false;
        // 新建管理与实际连接无关
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // 对实际网络状态的管理
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            ret = (networkinfo == null || !networkinfo.isAvailable()) ? false : true;
        }
        return ret;
    }

    public static String doGet(String url, List<NameValuePair> params, String contentEncode) {
        return doGet(url, params, DEFAULT_CONN_TIMEOUT, DEFAULT_SO_TIMEOUT, contentEncode);
    }

    public static String doGet(String url, List<NameValuePair> params) {
        return doGet(url, params, DEFAULT_CONN_TIMEOUT, DEFAULT_SO_TIMEOUT, HTTP.UTF_8);
    }

    /**
     * Uses the default timeouts and UTF-8 in both directions, and swallows the exception from the
     * full doPost. Callers therefore get null on a network failure, a non-JSON reply, or a reply
     * without a "flag" field.
     */
    public static String doPost(String url, List<NameValuePair> params) {
        String retVal = null;
        List<NameValuePair> urlParam = new ArrayList<NameValuePair>();
        try {
            retVal = doPost(url, params, DEFAULT_CONN_TIMEOUT, DEFAULT_SO_TIMEOUT, HTTP.UTF_8, HTTP.UTF_8);
        }catch (Exception e) {
        	e.printStackTrace();
		}
        return retVal;
    }

    /**
     * Order matters: getNeedTryServer walks this array from the start and returns the first entry
     * not yet tried.
     */
    public static final ServerInfo[] mTryServerInfo = {
        new ServerInfo("", "http://phone.server.example/"),
        new ServerInfo("", "http://phone.server.example/")
    };

    /**
     * A null list means nothing has been tried, so entry 0 is returned. Otherwise the first entry
     * whose server value is not in the list is returned, or null when every entry is listed. For
     * example, a list holding only entry 0's value yields entry 1.
     */
    private static ServerInfo getNeedTryServer(ArrayList<String> domain) {
        ServerInfo unTry = null;
        if (domain != null) {
            for (ServerInfo servinfo : mTryServerInfo) {
                if (!domain.contains(servinfo.getServerVal())) {
                    return servinfo;
                }
            }
        } else {
            return mTryServerInfo[0];
        }
        return unTry;
    }

    private static ArrayList<String> parseDomain(String url) {
        ArrayList<String> urls = new ArrayList<String>();
        int pos = url.substring(new String("http://").length()).indexOf("/");
        int end = new String("http://").length() + pos + 1;
        String domain = url.substring(0, end);
        urls.add(domain);
        urls.add(url.substring(end));
        DebugLog.i(LOGTAG, "parseDomain domain=" + domain + ";urls[1]=" + urls.get(1) + ";end=" + end);
        return urls;
    }

    /**
     * Parameters always go into the query string encoded as UTF-8. contentEncode only decodes the
     * response. Any exception is logged and null is returned.
     */
    private static String doGet(String url, List<NameValuePair> params, int connTimeOut, int soTimeOut,
            String contentEncode) {
    	HttpGet httpget = null;
    	String respContent = null;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams httpparams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, connTimeOut);
        HttpConnectionParams.setSoTimeout(httpparams, soTimeOut);
        try {
        	DebugLog.i(LOGTAG, "url="+url);
            httpget = new HttpGet(url);
            if (params != null && params.size() > 0) {
            	DebugLog.i(LOGTAG, "params="+params);
                // Encodes the pairs as a form body, such as "a=1&b=2", and appends it after a '?'
                // on the request URI.
                httpget.setURI(new URI(httpget.getURI().toString() + '?'
                        + EntityUtils.toString(new UrlEncodedFormEntity(params, HTTP.UTF_8))));
            }
            HttpResponse httpresp = httpclient.execute(httpget);
            HttpEntity entity = httpresp.getEntity();
            respContent = EntityUtils.toString(entity, contentEncode);
        } catch (Exception e) {
        	DebugLog.e(LOGTAG, "exception", e);
        } finally {
            // Abort and shutdown run even when reading the body fails. Each call owns its client,
            // so shutting down its connection manager affects no other request.
            if (httpget != null)
                httpget.abort();
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return respContent;
    }

    /**
     * Behaves like doGet but sends a fixed desktop Firefox user-agent, for servers that answer
     * browsers differently.
     */
    public static String doGetLikeFireFox(String url, List<NameValuePair> params, String contentEncode) {
        return doGetLikeFireFox(url, params, DEFAULT_CONN_TIMEOUT, DEFAULT_SO_TIMEOUT, contentEncode);
    }

    private static String doGetLikeFireFox(String url, List<NameValuePair> params, int connTimeOut, int soTimeOut,
            String contentEncode) {
    	HttpGet httpget = null;
    	String respContent = null;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams httpparams = httpclient.getParams();
        // Set on the client parameters, so the header goes with every request this client sends.
        httpparams
                .setParameter("http.useragent",
                        "Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.1.2) Gecko/20090803 Fedora/3.5.2-2.fc11 Firefox/3.5.2");
        HttpConnectionParams.setConnectionTimeout(httpparams, connTimeOut);
        HttpConnectionParams.setSoTimeout(httpparams, soTimeOut);
        try {
            DebugLog.i(LOGTAG, "url="+url);
            httpget = new HttpGet(url);
            if (params != null && params.size() > 0) {
            	DebugLog.i(LOGTAG, "params="+params);
                httpget.setURI(new URI(httpget.getURI().toString() + '?'
                        + EntityUtils.toString(new UrlEncodedFormEntity(params, HTTP.UTF_8))));
            }
            HttpResponse httpresp = httpclient.execute(httpget);
            HttpEntity entity = httpresp.getEntity();
            respContent = EntityUtils.toString(entity, contentEncode);
        } catch (Exception e) {
        	DebugLog.e(LOGTAG, "exception", e);
        } finally {
            if (httpget != null)
                httpget.abort();
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return respContent;
    }

    /**
     * Sends the pairs as a URL-encoded form body in reqCharset and decodes the reply with
     * resCharset. A reply that is not JSON with a boolean "flag" counts as a failure, just like a
     * network error.
     */
    public static String doPost(String url, List<NameValuePair> params, int connTimeOut, int soTimeOut,
            String reqCharset, String resCharset) throws Exception{
    	HttpPost httppost = null;
    	String respContent = null;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpParams httpparams = httpclient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpparams, connTimeOut);
        HttpConnectionParams.setSoTimeout(httpparams, soTimeOut);
        DebugLog.e(LOGTAG, "doPost url="+url);
        try {
            httppost = new HttpPost(url);
            if (params != null && params.size() > 0) {
                // With no parameters the POST is sent with no body at all.
                httppost.setEntity(new UrlEncodedFormEntity(params, reqCharset));
            }
            HttpResponse httpresp = httpclient.execute(httppost);
            HttpEntity entity = httpresp.getEntity();
            respContent = EntityUtils.toString(entity, resCharset);
            // fails when the response is not JSON carrying a "flag" field
            PostService.toJson(respContent).getBoolean("flag");
        } catch (Exception e) {
        	DebugLog.e(LOGTAG, "exception", e);
        	// The new exception carries no message or cause, so callers only learn that the call
        	// failed. The detail goes to the log.
        	throw new  Exception();
        } finally {
            if (httppost != null)
                httppost.abort();
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return respContent;
    }

    /**
     * 增加参数
     */
    public static void addParam(List<NameValuePair> params, String name, String value) {
        // Appends without checking names, so adding the same name twice sends two pairs.
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * Downloads into "<name>.tmp" first so that a partial transfer never carries the final name.
     * The finally block renames it once both streams are closed. Any status other than HTTP 200
     * creates no file.
     */
    public static void getDownLoadFiles(String reqMethod, String url) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File file = null;
        int timeout = NET_TIMEOUT;
        String urlFile = getFileNameFromUrl(url);
        try {
            URL conUrl = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) conUrl.openConnection();
            urlConn.setRequestMethod(reqMethod);
            urlConn.setConnectTimeout(timeout);
            urlConn.setReadTimeout(timeout);
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConn.getInputStream();
                urlFile += TEMP;
                file = createFile(urlFile);
                if (file != null) {
                    outputStream = new FileOutputStream(file);
                    writeInStreamToOutStream(inputStream, outputStream);
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "getDownLoadFiles" + e.getMessage());
            e.printStackTrace();
            // Removing the partial temp file here means the rename in finally finds no file and
            // skips the rename.
            if (file != null && file.exists()) {
                file.delete();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // createFile deletes any old file with the final name and leaves an empty one in its
            // place, which renameTo then replaces. The rename result is only logged.
            if (file != null && file.exists()) {
                urlFile = getFileNameFromUrl(url);
                File desFile = createFile(urlFile);
                if (desFile != null) {
                    boolean ret = file.renameTo(desFile);
                    DebugLog.i(LOGTAG, "filePath =" + desFile.getAbsolutePath() + ";ret=" + ret);
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. A read or write failure is rethrown
     * unchecked so that the caller's catch deletes the temp file.
     */
    private static void writeInStreamToOutStream(InputStream is, OutputStream os) {
        if (is != null && os != null) {
            final int BUFFER = 1024;
            byte[] data = new byte[BUFFER];
            int count;
            try {
                while ((count = is.read(data, 0, BUFFER)) != -1) {
                    os.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Always leaves a new empty file in the "gdzxt" folder of external storage and returns it. It
     * returns null if the folder cannot be made or the file cannot be created. An existing file of
     * the same name is deleted first.
     */
    public static File createFile(String fileName) {
        File file = null;
        boolean retFile = false;
        File downPath = Environment.getExternalStorageDirectory();
        String path = downPath.getPath() + "/gdzxt";
        downPath = new File(path);
        if (!downPath.exists()) {
            try {
                boolean ret = downPath.mkdirs();
                if (ret) {
                    file = new File(downPath, fileName);
                    retFile = file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                file = new File(downPath, fileName);
                if (file.exists()) {
                    file.delete();
                }
                retFile = file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!retFile) {
            file = null;
        }
        return file;
    }

    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            url = null;
        } else {
            int idx = url.lastIndexOf("/");
            if (idx != -1) {
                url = url.substring(idx + 1);
            }
        }
        return url;
    }

    /**
     * The toast and the relogin check are independent. Any message containing the reset-password
     * string resource forces a relogin, whether or not it was toasted.
     */
    public static void doPostServiceReturnMsg(Context cxt, boolean success, String msg, boolean needToast) {
        if (needToast) {
            Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
        }
        if (!TextUtils.isEmpty(msg)) {
            if (msg.contains(cxt.getText(R.string.reset_pwd_error_string))) {
                gotoReLogin(cxt);
            }
        }
    }

    /**
     * Logs out before starting LoginActivity. Before Honeycomb only CLEAR_TOP is set. From
     * Honeycomb on, NEW_TASK plus CLEAR_TASK empties the back stack, so the user cannot navigate
     * back into the app, and NEW_TASK also lets a non-Activity context start the screen.
     */
    public static void gotoReLogin(Context cxt) {
        ZXTApplication.getInstance().logout();
        Intent i = new Intent(cxt, LoginActivity.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        cxt.startActivity(i);
    }
}
