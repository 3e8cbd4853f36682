/*
 * Records audio with the system recorder app and copies the result into a time-named file under
 * external storage. onCreate asks for storage and record permissions with code 201. When both are
 * granted, startRecord calls createVoiceFile to set mVoicePath, then launches the recorder with
 * VOICE_REQUEST_CODE. onActivityResult turns the returned Uri into a file path and saveVoiceToSD
 * copies that file to mVoicePath. The activity finishes after a copy attempt, or at once when the
 * recorder returns anything other than RESULT_OK.
 */
package com.sollavio.apple.card.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecorderActivity extends AppCompatActivity {

    public static final String SD_APP_DIR_NAME = "TestDir"; // 在SD卡中创建的应用程序总目录名
    public static final String VOICE_DIR_NAME = "voice"; // 在SD卡中创建的存放音频文件的目录名
    public static final int VOICE_REQUEST_CODE = 101; // 请求调用录音机所用的请求码
    private static final String TAG = "RecorderActivity";
    /**
     * 声音源文件名字
     */
    private String mVoiceName;
    /**
     * 保存录音文件的路径
     */
    private String mVoicePath;
    /**
     * 录音文件
     */
    private File mVoiceFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "开始...");
        // Builds a VM policy with no detections enabled and installs it, replacing any VM policy
        // already set for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // 申请写SD卡权限和录音权限
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO}, 201);
    }


    //请求权限结果回调
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // 0 is the value of PackageManager.PERMISSION_GRANTED.
        final int SUCCESS = 0;
        switch (requestCode) {
            case 201: {
                // Indices follow the order of the request in onCreate: 0 is storage and 1 is
                // audio, and both must be granted. On denial only a toast is shown, and the
                // activity stays open.
                if (grantResults[0] == SUCCESS && grantResults[1] == SUCCESS) {
                    //授权成功
                    startRecord();
                } else {
                    //授权失败
                    Log.d(TAG, "用户已拒绝权限，程序终止。");
                    Toast.makeText(this, "程序需要足够权限才能运行", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * createVoiceFile must run before the launch so that mVoicePath is set when onActivityResult
     * copies the recording. The intent names no output location, so the recorder saves the audio
     * wherever it chooses.
     */
    private void startRecord() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        // 创建声音文件
        createVoiceFile();

        Log.d(TAG, "创建录音文件");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 打开系统录音机并开始录音
        Log.d(TAG, "启动系统录音机，开始录音...");
        startActivityForResult(intent, VOICE_REQUEST_CODE);
    }

    /**
     * 创建声音文件
     */
    private void createVoiceFile() {
        // The name comes from getMyTime, so it holds spaces and underscores and is unique only to the
        // second.
        this.mVoiceName = getMyTime() + ".mp3";
        Log.d(TAG, "录音文件名称：" + mVoiceName);

        /*
         * 先为录音文件确定存放的目录，再为其创建具体文件名字。
         */
        mVoiceFile = new File(Environment.getExternalStorageDirectory() //获取外部存储目录
                .getAbsolutePath() + "/" + SD_APP_DIR_NAME + "/" + VOICE_DIR_NAME + "/", mVoiceName);

        // 通过mkdirs方法一层一层地创建上级目录
        mVoicePath = mVoiceFile.getAbsolutePath(); // 录音文件最终保存的路径
        // Creates TestDir and voice under the storage root if they are missing; the .mp3 file
        // itself is created later, when saveVoiceToSD opens its output stream.
        mVoiceFile.getParentFile().mkdirs();
        Log.d(TAG, "按设置的目录层级创建音频文件，路径：" + this.mVoicePath);

        mVoiceFile.setWritable(true);
    }

    /**
     * 录音应用返回录音的Uri，根据Uri获取录音文件路径并将其复制到SD卡
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "录音结束。");
        // Cancel or any other result code closes the screen, and nothing is saved.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "返回成功。");
            Log.d(TAG, "请求码：" + requestCode + "  结果码：" + resultCode + "  data：" + data);
            if (requestCode == VOICE_REQUEST_CODE) { // 输出录音文件
                try {
                    Uri uri = data.getData();
                    String outPath = getAudioFilePathFromUri(uri);
                    Log.d(TAG, "根据uri获取文件路径：" + outPath);
                    Log.d(TAG, "开始保存录音文件");
                    saveVoiceToSD(outPath);
                } catch (Exception e) {
                    // saveVoiceToSD handles its own IOException, so anything caught here comes
                    // from reading the Uri or querying it, and is rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        } else { // 关闭activity
            this.finish();
        }
    }

    /**
     * 获取当前时间
     */
    private String getMyTime() {
        // The marker is chosen from Calendar.AM_PM and then written into the pattern as literal
        // text; Chinese characters are not pattern letters, so SimpleDateFormat copies them
        // unchanged.
        String amPM = "上午";
        Calendar calendar = Calendar.getInstance();
        int am_pm = calendar.get(Calendar.AM_PM);
        if (am_pm == Calendar.AM) {
            amPM = "上午";
        } else {
            amPM = "下午";
        }
        // kk gives hours 1 to 24, so 00:30 shows as "24_30"; the 上午/下午 marker is built into the
        // pattern by hand.
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy_MM_dd E " + amPM + " kk_mm_ss");
        return myFmt.format(new Date());
    }

    /**
     * 保存录音文件到SD卡
     * @param path 录音文件完整路径
     */
    private void saveVoiceToSD(String path) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(path);
            outputStream = new FileOutputStream(mVoicePath);
            // Only len bytes are written each pass, so the last partial chunk is not padded; e.g.
            // a 2500-byte file is copied as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024]; // 每次读取1024个字节
            int len = -1; // 判断什么时候读取到文件的末尾了
            while ((len = inputStream.read(buffer)) != -1) {
                Log.d(TAG, "len = " + len);
                outputStream.write(buffer, 0, len);
            }
            Log.d(TAG, "保存录音完成。");
        } catch (IOException e) {
            e.printStackTrace();
            // The target file may be left partly written after this.
            Toast.makeText(this, "录音保存失败", Toast.LENGTH_LONG).show();
        } finally {
            // Each stream is closed in its own try, so a failing close of one still lets the other
            // close.
            if (outputStream != null) {
                try {
                    outputStream.close();
                    Log.d(TAG, "关闭输出流");

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                    Log.d(TAG, "关闭输入流");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 关闭当前的activity
            this.finish();
        }
    }

    /**
     * 根据录音返回的uri获取文件路径
     */
    private String getAudioFilePathFromUri(Uri uri) {
        // Reads the "_data" column, MediaStore's filesystem path, from the first row of the query
        // result.
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String filePath = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return filePath;
    }
}
