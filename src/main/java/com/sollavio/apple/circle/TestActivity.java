/*
 * Shows a test screen with one button per label in a RecyclerView, and each button click starts a
 * flow. The first label opens a choice dialog whose camera option saves a photo into a temp file.
 * The second opens LocationChooseActivity, and the fourth opens SightRecordActivity for a video
 * recording. When the camera or gallery result comes back, onActivityResult turns it into a file
 * path, and dealFile passes that path to CircleCreateActivity. The camera flow works only because
 * the click handler stores tempImageFile before the camera starts and onActivityResult reads it
 * back later.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sollavio.apple.view.ItemChooseDialog;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HLineDivider;

import io.rong.imkit.MediaUtils;
import io.rong.sight.record.SightRecordActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestActivity extends BaseActivity {
    /**
     * Set just before the camera starts and read in onActivityResult; it must be a field because
     * the result arrives in a separate callback after this activity resumes.
     */
    private File tempImageFile;
    /**
     * 拍照
     */
    private int request_code_ImageTake = 998;
    /**
     * 选取相册图片
     */
    private int request_code_ImageChoose = 997;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RecyclerView is built in code and becomes the whole content view, so this screen
        // uses no layout resource.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new HLineDivider());
        setContentView(recyclerView);

        // The position the click listener branches on is the index into this array, and the list
        // wraps the same four labels, so the adapter shows exactly four buttons.
        final String[] strings = new String[]{"CircleCreate", "LocationChoose", "CircleMainActivity","Sight"};
        List<String> list = Arrays.asList(strings);
        recyclerView.setAdapter(new BaseAdapter(new BaseAdapter.ViewInter() {
            @Override
            public View createView(ViewGroup parent, int viewType) {
                return new Button(context);
            }
        }, list) {
            @Override
            protected void convert(View helper, int position, int itemViewType) {
                Button btn = (Button) helper;
                btn.setText(strings[position]);
            }
        }.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int itemViewType) {
                // Positions 0, 1 and 3 are handled here; a click at any other position does
                // nothing.
                if (position == 0) {
                    ItemChooseDialog itemChooseDialog = new ItemChooseDialog(context, "拍照", "从相册选择", new ItemChooseDialog.ClickListener() {
                        @Override
                        public void click(BaseDialog dialog, int type) {
                            dialog.dismiss();
                            if (type == 0) {
                                //拍照
                                tempImageFile = MediaUtils.getTempImageFile(context);
                                // request_code_ImageTake is the code that onActivityResult matches
                                // to route the result to the camera branch.
                                MediaUtils.takeImage(activity, tempImageFile, request_code_ImageTake);
                            }
                        }
                    });
                    itemChooseDialog.show();
                } else if (position == 1) {
                    Intent intent = new Intent(context, LocationChooseActivity.class);
                    startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(context, SightRecordActivity.class);
                    File tempVideoFolder = MediaUtils.getTempVideoFolder(context);
                    // The recorder gets the output folder path and a 10 second limit as extras,
                    // under the keys "recordSightDir" and "maxRecordDuration".
                    intent.putExtra("recordSightDir", tempVideoFolder.getAbsolutePath());
                    int maxRecordDuration = 10;
                    intent.putExtra("maxRecordDuration", maxRecordDuration);
                    startActivityForResult(intent, 104);
                }
            }
        }));

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera, is ignored without a
        // message.
        if (resultCode == RESULT_OK) {
            if (requestCode == request_code_ImageTake) {
                // The camera branch uses the file chosen before launch rather than the returned
                // intent, and it shows a toast if that field is still null.
                if (tempImageFile != null) {
                    dealFile(tempImageFile);
                } else {
                    showToast("获取图片失败");
                }
            } else if (requestCode == request_code_ImageChoose) {
                // The gallery branch needs both a returned intent and a Uri inside it, and
                // MediaUtils.getRealFilePath resolves that Uri to a filesystem path.
                if (null != data && null != data.getData()) {
                    Uri mImageUri = data.getData();
                    String path = MediaUtils.getRealFilePath(context, mImageUri);
                    File file = new File(path);
                    dealFile(file);
                } else {
                    showToast("获取图片失败");
                }
            }
        }
    }

    /**
     * Wraps the single path in a one-element list under the "images" extra and opens
     * CircleCreateActivity with it.
     */
    private void dealFile(File tempImageFile) {
        Intent intent = new Intent(context, CircleCreateActivity.class);
        ArrayList<String> files = new ArrayList<>();
        files.add(tempImageFile.getAbsolutePath());
        intent.putStringArrayListExtra("images", files);
        startActivity(intent);
    }
}
