/*
 * Update prompt that shows the new version and its notes, and passes both button actions to a
 * listener. The host calls download() when ready. That fetches the package through DownloadManager
 * and shows its start, progress, completion and failure in the dialog's own text views.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.util.DownloadManager;
import com.sollavio.base.ui.widget.BaseDialog;

import java.io.File;

/**
 * 版本更新对话框：显示新版本号和说明；"立即更新"交给监听（先申请存储权限再调download()），
 * 强制更新时不能取消，关闭即退出
 */
public class UpdateDialog extends BaseDialog {
    private final String version;
    private final String note;
    private final String url;
    /**
     * When true, back cannot cancel the dialog, the cancel button reads as exit, and the dialog
     * stays open after a finished download.
     */
    private final boolean force;
    private ClickListener listener;
    private TextView tvProgress;
    private TextView tvUpdate;

    public UpdateDialog(Context context, String version, String note, String url, boolean force) {
        super(context);
        this.version = version;
        this.note = note;
        this.url = url;
        this.force = force;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // Back cancels only for optional updates; taps outside never cancel.
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.updateTitle)).setText("发现新版本 " + version);
        ((TextView) findViewById(R.id.updateNote)).setText(note);
        tvProgress = findViewById(R.id.updateProgress);
        tvUpdate = findViewById(R.id.updateEnter);
        TextView tvCancel = findViewById(R.id.updateCancel);
        tvCancel.setText(force ? "退出" : "以后再说");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives force, so it can tell a refused required update from a
                // postponed optional one.
                dismiss();
                if (listener != null) {
                    listener.forceOrNot(force);
                }
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update button does not start the download itself; the listener is expected
                // to call download() when it is ready.
                if (listener != null) {
                    listener.download();
                }
            }
        });
    }

    /**
     * 下载安装包，进度显示在对话框里，下载完成后由DownloadManager调起安装
     */
    public void download() {
        // This needs onCreate to have run, because the callbacks use the views found there. The
        // file name comes from the version, so version 2.1 gives update_2.1.apk.
        DownloadManager.getInstance().downloadFile(url, "update_" + version + ".apk", new DownloadManager.DownloadListener() {
            @Override
            public void onStart() {
                // Disabling the button stops a second download from being requested while this one
                // runs.
                tvUpdate.setEnabled(false);
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText("正在下载 0%");
            }

            @Override
            public void onSuccess(File file) {
                tvProgress.setText("下载完成");
                tvUpdate.setEnabled(true);
                // Only an optional update closes the dialog here; a required one leaves it showing
                // the finished state.
                if (!force) {
                    dismiss();
                }
            }

            @Override
            public void onProgress(int progress) {
                tvProgress.setText("正在下载 " + progress + "%");
            }

            @Override
            public void onError(String msg) {
                tvProgress.setText("下载失败");
                // The button is enabled again so the user can retry.
                tvUpdate.setEnabled(true);
            }
        });
    }

    public interface ClickListener {
        /**
         * 关闭对话框时回调，flag为true表示强制更新被拒绝
         */
        void forceOrNot(boolean flag);

        void download();
    }
}
