/*
 * Drives the card and business-circle screens under Robolectric against the shared in-process
 * StubServer, then checks views, toasts, started intents and the records the server keeps. Each
 * test logs in its own phone number through CardTestSupport.login and builds its activities with
 * Robolectric.buildActivity. When a screen starts another for a result, nothing actually launches
 * it. The test reads the recorded intent from the shadow activity, then either builds the target
 * itself or answers with receiveResult. Asynchronous loading and uploads are driven by waitUntil
 * or settle, which advance the main looper's clock.
 */
package com.sollavio.apple.card;

import static com.sollavio.apple.card.CardTestSupport.login;
import static com.sollavio.apple.card.CardTestSupport.settle;
import static com.sollavio.apple.card.CardTestSupport.text;
import static com.sollavio.apple.card.CardTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.businesscircle.activity.BussinessCircleActivity;
import com.sollavio.apple.businesscircle.activity.H5Activity;
import com.sollavio.apple.card.activity.AudioRecordActivity;
import com.sollavio.apple.card.activity.BannerManagerActivity;
import com.sollavio.apple.card.activity.CardMainActivity;
import com.sollavio.apple.card.activity.CardMainEditActivity;
import com.sollavio.apple.card.activity.RecorderActivity;
import com.sollavio.apple.card.fragment.PaperInfoCompanyFragment;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** The company card and its share, card banners, the audio recorder, the business-circle pages. */
@RunWith(RobolectricTestRunner.class)
public class CardMoreJobsTest {

    /**
     * Returns the first fragment in the support fragment manager that is an instance of type and
     * is not hidden, or null if there is none. A fragment of the right type that is added but
     * hidden does not count as shown.
     */
    private static Fragment shown(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Measures with EXACTLY specs and lays out at a fixed 1080 by 4000 px, so the view has real
     * bounds without a window pass. It returns the same view so it can be called inside a
     * waitUntil condition, which re-measures it on every poll.
     */
    private static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    @Test
    public void companyCardShowsAndIsShared() throws Exception {
        // The server instance is shared by every test, so each test registers a phone number no
        // other test uses.
        StubServer server = StubServer.shared();
        login(server, "13911110021");
        CardMainActivity main = Robolectric.buildActivity(CardMainActivity.class).setup().get();
        // The name field shows this text only after the card has loaded, so the menu is not used
        // before the data arrives.
        waitUntil(() -> "昵称".equals(text(main, R.id.tvName)));

        main.findViewById(R.id.menuCo).performClick();
        // The company fragment appears asynchronously after the menu click, so the test polls for
        // it rather than reading it at once.
        waitUntil(() -> shown(main, PaperInfoCompanyFragment.class) != null);
        View company = shown(main, PaperInfoCompanyFragment.class).getView();
        // The null check on tvName guards the cast. The layout pass runs again on each poll until
        // the company name is bound.
        waitUntil(() -> laidOut(company).findViewById(R.id.tvName) != null && "公司名称".equals(((TextView) company.findViewById(R.id.tvName)).getText().toString()));
        assertEquals("企业资料", ((HeadBar) company.findViewById(R.id.headBar)).getTv_title().getText().toString());
        assertEquals("公司地址", ((TextView) company.findViewById(R.id.tvAddress)).getText().toString());

        // no share client on the phone: the user is told; with WeChat installed it goes through
        company.findViewById(R.id.menuShare).performClick();
        // With no matching client package installed, the share ends in this error toast.
        waitUntil(() -> "分享出错，暂时不能分享".equals(ShadowToast.getTextOfLatestToast()));
        // The share request still reaches the server's share endpoint before the share fails.
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("business-card/v2/share")));
        // Clears recorded toasts, so the count checked after the second share starts from zero.
        ShadowToast.reset();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the package with the shadow package manager, so package queries made by the
        // app now find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        company.findViewById(R.id.menuShare).performClick();
        settle();
        // A count of zero means the second share raised no toast at all, neither the error nor any
        // other.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void bannerAddedFromTheGalleryIsSavedOnTheCard() throws Exception {
        StubServer server = StubServer.shared();
        login(server, "13911110022");
        // Grants both storage permissions through the shadow application before any screen starts,
        // so the screens' permission checks see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The paperType extra "1" is the same key later used to read the saved card from the
        // server.
        CardMainEditActivity editor = Robolectric.buildActivity(CardMainEditActivity.class,
                new Intent().putExtra("paperType", "1")).setup().get();
        waitUntil(() -> editor.findViewById(R.id.bannerOpt) != null && editor.findViewById(R.id.tvNick) != null);
        editor.findViewById(R.id.bannerOpt).performClick();
        // The banner option starts BannerManagerActivity for a result. Passing on its intent gives
        // the banner screen the editor's extras.
        ShadowActivity.IntentForResult toBanner = shadowOf(editor).getNextStartedActivityForResult();
        Activity banners = Robolectric.buildActivity(BannerManagerActivity.class, toBanner.intent).setup().get();
        RecyclerView rows = banners.findViewById(R.id.recycler);
        // Before any banner is added, the list holds exactly one row.
        waitUntil(() -> rows.getChildCount() == 1);

        rows.getChildAt(0).performClick();
        // The row click opens a dialog. Its vItem2 entry starts the gallery request that the next
        // line picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.vItem2).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(banners).getNextStartedActivityForResult();
        // Answers the gallery request with the file uri of an 8 by 8 PNG written by picture().
        shadowOf(banners).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // The picture becomes a second adapter item next to the first row.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);

        ((HeadBar) banners.findViewById(R.id.headBar)).getTv_right().performClick();
        // The head bar's right action saves and then closes the screen.
        waitUntil(banners::isFinishing);
        JsonArray saved = server.card.card("13911110022", "1").getAsJsonArray("banner");
        // The list showed two items, but the server holds one banner, so the first row is not
        // saved as a banner.
        assertEquals(1, saved.size());
        String url = saved.get(0).getAsJsonObject().get("pathUrl").getAsString();
        // The stored pathUrl lies under the stub server's URL, which shows the picture was
        // uploaded and the server's address stored in place of the local file.
        assertTrue(url.startsWith(server.url()));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioRecorderAsksForARecordingBeforeConfirming() throws Exception {
        login(StubServer.shared(), "13911110023");
        // The microphone permission is granted before setup, so the recorder screen can start a
        // recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity recorder = Robolectric.buildActivity(AudioRecordActivity.class).setup().get();
        ((HeadBar) recorder.findViewById(R.id.headBar)).getTv_right().performClick();
        // Confirming with nothing recorded is refused with a toast and changes nothing else.
        assertEquals("请先录制文件", ShadowToast.getTextOfLatestToast());

        recorder.findViewById(R.id.btnRecord).performClick();
        assertEquals("录制中", text(recorder, R.id.recording_status_text));
        // Lets the recording run on the looper clock before the second click stops it.
        settle();
        recorder.findViewById(R.id.btnRecord).performClick();
        // Stopping resets the status text to its idle prompt and shows a completion toast.
        assertEquals("点击按钮录制", text(recorder, R.id.recording_status_text));
        assertEquals("录制已完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileRecordingReleasesTheMicrophone() throws Exception {
        login(StubServer.shared(), "13911110025");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<AudioRecordActivity> recorder = Robolectric.buildActivity(AudioRecordActivity.class).setup();
        recorder.get().findViewById(R.id.btnRecord).performClick();
        // Reads the activity's private mRecorder field, so the test can follow the same
        // MediaRecorder through the shadow after the activity is gone.
        MediaRecorder mic = ReflectionHelpers.getField(recorder.get(), "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(mic).getState());

        recorder.get().onBackPressed();
        // Drives the rest of the lifecycle after the back press. The recorder must be released by
        // the end of destroy.
        recorder.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
    }

    @Test
    public void systemRecorderClipIsCopiedIntoTheAppFolder() throws Exception {
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
        // The request code 201 and the permission arrays are fed in directly. With storage denied,
        // the screen only shows the toast and starts nothing.
        recorder.onRequestPermissionsResult(201, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("程序需要足够权限才能运行", ShadowToast.getTextOfLatestToast());
        recorder.onRequestPermissionsResult(201, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both permissions granted, the screen starts the system sound recorder for a result.
        ShadowActivity.IntentForResult toSystem = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION, toSystem.intent.getAction());

        // the system recorder answers with its clip's content uri
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.amr");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        Uri uri = Uri.parse("content://recorder.clips/7");
        // Registers the Clips provider under the authority used in the uri above, so the
        // activity's content query resolves to it.
        Robolectric.buildContentProvider(Clips.class).create("recorder.clips");
        // Clips reads path on every query, so setting it after the provider is created still
        // works, as long as it is set before the result arrives.
        Clips.path = clip.getAbsolutePath();
        shadowOf(recorder).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Handling the result finishes the activity straight away, while the check is still
        // synchronous.
        assertTrue(recorder.isFinishing());
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "TestDir/voice").listFiles();
        assertEquals(1, saved.length);
        // One file in TestDir/voice with the clip's 4 bytes shows the content was copied byte for
        // byte.
        assertEquals(4, saved[0].length());
    }

    @Test
    public void travelEntryOpensItsPageUnderItsTitle() throws Exception {
        StubServer server = StubServer.shared();
        login(server, "13911110024");
        // login() never sets an avatar, so the cached user takes the one the server holds for the
        // account.
        UserInfoManger.getUserInfo().avatar = server.accounts.user("13911110024").avatar;
        BusinessActivity home = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.rl_train) != null);
        home.findViewById(R.id.rl_train).performClick();
        // The train entry starts H5Activity without a result, so its intent is read with
        // getNextStartedActivity.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        assertEquals("火车票预定", ((Toolbar) h5.findViewById(R.id.hweb_toolbar)).getTitle().toString());
        String loaded = shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded page URL ends with the logged-in phone as its last query parameter.
        assertTrue(loaded.endsWith("&mobile=13911110024"));
    }

    @Test
    public void hotProductsPageLoadsAndSendsOtherLinksToTheBrowser() throws Exception {
        // This page needs no login. It loads a fixed hot-products URL on setup.
        Activity hot = Robolectric.buildActivity(BussinessCircleActivity.class).setup().get();
        WebView web = hot.findViewById(R.id.webview);
        assertEquals("http://shop.example/web/product/hot", shadowOf(web).getLastLoadedUrl());
        assertEquals(hot.getString(R.string.bussiness_circle_mall_title), text(hot, com.sollavio.base.ui.R.id.tv_title));
        // Asking the WebView client about any other URL makes the activity start a view intent for
        // it, rather than loading it in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/web/product/42");
        Intent browser = shadowOf(hot).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://shop.example/web/product/42", browser.getDataString());
    }

    /** The system recorder's store: one clip, with its file in "_data". */
    public static class Clips extends android.content.ContentProvider {
        /**
         * Static, so the test can set it without a handle on the provider instance that
         * Robolectric creates.
         */
        static String path;

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Ignores the uri, projection, selection and sort order. Every query returns one row
            // with a single _data column holding path.
            android.database.MatrixCursor row = new android.database.MatrixCursor(new String[]{"_data"});
            row.addRow(new Object[]{path});
            return row;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Returns a fixed type for every uri. insert, delete and update do nothing.
         */
        @Override public String getType(Uri uri) { return "audio/amr"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes an 8 by 8 ARGB PNG into the app's files directory. PNG is lossless, so the quality
     * argument of 100 has no effect.
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
