/*
 * Shows the signed-in user's profile screen. It has a head-image row, a settings list whose labels
 * come from a string array and whose values sit in mValues, and a row that opens circle privacy
 * settings. loadUserInfo fetches the profile, and updateUI copies it into mValues, refreshes the
 * list and saves it through UserInfoManger. Tapping a list row either opens another screen or
 * starts an edit whose result comes back in onActivityResult and is sent by updateUser; the sex
 * row uses a dialog instead. A new head image from the camera or gallery is compressed by dealFile
 * and then posted by uploadPic as a multipart form.
 */
package com.sollavio.apple.chat.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.card.activity.InfoEditActivity;
import com.sollavio.apple.card.model.Type;
import com.sollavio.apple.chat.PicturePreviewActivity;
import com.sollavio.apple.chat.single.CollectListActivity;
import com.sollavio.apple.circle.CircleSecretActivity;
import com.sollavio.apple.circle.PersonalCircleActivity;
import com.sollavio.apple.context.AppConfig;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.event.RefreshUserInfoEvent;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.ItemChooseDialog;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.fragment.BaseWithTitleFragment;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.utils.AndroidUtil;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.JsonUtil;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.MediaUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as its own item-click listener for the settings list, so all row handling lives in
 * onItemClick, which matches rows by label text rather than by position.
 */
public class PersonalCenterFragment extends BaseWithTitleFragment implements AdapterView.OnItemClickListener {
    private static String TAG = PersonalCenterFragment.class.getSimpleName();
    @BindView(R.id.lv_setting)
    ListView mLvSetting;
    private ListAdapter mAdapter;
    /**
     * Display values indexed by list position: 0 is the ID, 1 the name, 2 the signature and 6 the
     * sex text. Other slots stay null, so those rows show no value.
     */
    private String[] mValues;
    @BindView(R.id.head_icon)
    SelectableRoundedImageView mHeadIcon;
    @BindView(R.id.ll_head)
    LinearLayout mLlHead;
    /**
     * Camera output file, kept in a field between takeImage and onActivityResult because the
     * camera result is read from this file and not from the returned intent.
     */
    private File tempImageFile;
    /**
     * Request codes for camera and gallery; with RESULT_OK, onActivityResult treats any other code
     * as a text edit coming back from InfoEditActivity.
     */
    private int request_code_ImageTake = 998;
    private int request_code_ImageChoose = 997;
    @BindView(R.id.layout_circle_secret)
    LinearLayout layoutCircleSecret;

    public static PersonalCenterFragment newInstance() {
        PersonalCenterFragment fragment = new PersonalCenterFragment();
        return fragment;
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_chat_personalcenter;
    }

    @Override
    public void initView(View view) {
        // Binds the annotated view fields first, so mLvSetting, mHeadIcon, mLlHead and
        // layoutCircleSecret are non-null for everything below.
        ButterKnife.bind(this, view);
        super.initView(view);
        setTitle("个人中心");
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mBtnRight.setVisibility(View.INVISIBLE);
        mAdapter = new ListAdapter(getContext());
        // Allocated before setAdapter, so getView never reads a null array; it has nine slots,
        // read by row position in getView.
        mValues = new String[(9)];
        mLvSetting.setAdapter(mAdapter);
        mLvSetting.setOnItemClickListener(this);
        mLlHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Option 0 takes a photo into a fresh temp file and option 1 opens the gallery;
                // each answers in onActivityResult under its own request code.
                ItemChooseDialog itemChooseDialog = new ItemChooseDialog(context, "拍照", "从相册选择",
                        new ItemChooseDialog.ClickListener() {

                            @Override
                            public void click(BaseDialog dialog, int type) {
                                dialog.dismiss();
                                if (type == 0) {
                                    tempImageFile = MediaUtils.getTempImageFile(context);
                                    MediaUtils.takeImage(PersonalCenterFragment.this, tempImageFile,
                                            request_code_ImageTake);
                                } else if (type == 1) {
                                    MediaUtils.chooseImage(PersonalCenterFragment.this,
                                            request_code_ImageChoose);
                                }

                            }
                        });
                itemChooseDialog.show();
            }
        });
        layoutCircleSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CircleSecretActivity.class);
                startActivity(intent);
            }
        });
        AndroidUtil.setListViewHeightBasedOnChildren(mLvSetting);
        // The profile request is asynchronous: the list first draws with empty values and fills in
        // when updateUI runs.
        loadUserInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are matched by label text from the string array. If a label is renamed in resources
        // without changing these literals, tapping that row does nothing.
        if (TextUtils.equals(mAdapter.getItem(position), "我的二维码")) {
            goActivity(MyQRCodeActivity.class);
        } else if (TextUtils.equals(mAdapter.getItem(position), "我的ID")) {
            // The ID can be set only once. The editor opens only while the ID is empty, which
            // matches the one-time hint and the hidden arrow in getView.
            if (TextUtils.isEmpty(mValues[0])) {
                InfoEditActivity.comeIn(this, Type.Person_ID, mValues[0]);
            } else {
                showToast("ID只能设置一次");
            }
        } else if (TextUtils.equals(mAdapter.getItem(position), "名称")) {
            // The current value is handed to the editor; onActivityResult expects the edited text
            // back under this Type's code.
            InfoEditActivity.comeIn(this, Type.Person_Nick_Name, mValues[1]);
        } else if (TextUtils.equals(mAdapter.getItem(position), "个性签名")) {
            InfoEditActivity.comeIn(this, Type.Person_Sign, mValues[2]);
        } else if (TextUtils.equals(mAdapter.getItem(position), "性别")) {
            chooseSex();
        } else if (TextUtils.equals(mAdapter.getItem(position), "我的收藏")) {
            goActivity(CollectListActivity.class);
        } else if (TextUtils.equals(mAdapter.getItem(position), "我的生活圈")) {
            // Opens the personal circle for the signed-in user's own phone number.
            PersonalCircleActivity.startActivity(context, true, false, UserInfoManger.getUserInfo().mobilePhone);
        }
    }


    private void loadUserInfo() {
        Map<String, Object> params = new HashMap<>();
        // keyphone names the user whose profile is fetched; passing the user's own phone loads the
        // signed-in profile.
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("keyphone", UserInfoManger.getUserInfo().mobilePhone);
        Api.findUserInfo(params, new EntityOb<List<UserBean>>(getContext()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<UserBean> userList, String message) {
                // Only the first element is used. A failed call, a null list or an empty list
                // leaves the screen unchanged.
                if (isSuccess && userList != null && userList.size() > 0) {
                    UserBean userBean = userList.get(0);
                    final String avatar = userBean.avatar;
                    // With an avatar URL, the head image loads it with the default icon as
                    // placeholder and error image, and tapping it previews the URL. Without one,
                    // any earlier preview listener is removed.
                    if (!TextUtils.isEmpty(avatar)) {
                        ImageLoader
                                .getInstance()
                                .load(getContext(), avatar, mHeadIcon, new RequestOptions().placeholder(R.drawable.icon_default_chat_head).error(R.drawable.icon_default_chat_head));
                        mHeadIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PicturePreviewActivity.preview(getContext(), avatar);
                            }
                        });

                    } else {
                        mHeadIcon.setOnClickListener(null);
                    }
                    updateUI(userBean);

                }
            }
        });
    }

    private void updateUI(UserBean userInfo) {
        // Fills the slots that getView shows. For sex, "male" maps to 男, any other non-empty value
        // to 女, and empty or null to an empty string; for example, "female" gives 女.
        mValues[0] = userInfo.myid;
        mValues[1] = userInfo.nickName;
        mValues[2] = userInfo.sign;
        mValues[6] = TextUtils.isEmpty(userInfo.sex) ? "" : TextUtils.equals("male", userInfo.sex) ? "男" : "女";
        mAdapter.notifyDataSetChanged();
        // Hands the bean to UserInfoManger.save so the locally kept user matches what is shown.
        UserInfoManger.save(userInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == request_code_ImageTake) {
                // A null temp file means there is no camera output to read, so only a failure
                // toast is shown.
                if (tempImageFile != null) {
                    dealFile(tempImageFile);
                } else {
                    showToast("获取图片失败");
                }

            } else if (requestCode == request_code_ImageChoose) {
                if (data != null && data.getData() != null) {
                    Uri mImageUri = data.getData();
                    // The gallery URI is turned into a file path so that dealFile can compress a
                    // File.
                    String path = MediaUtils.getRealFilePath(context, mImageUri);
                    File file = new File(path);
                    dealFile(file);
                } else {
                    showToast("获取图片失败");
                }
            } else {
                // Any other request code is taken as an InfoEditActivity result carrying the
                // edited text in the "data" extra. Empty text sends nothing and starts no loading.
                if (data != null) {
                    final String content = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(content)) {
                        startLoading();
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
                        params.put("token", UserInfoManger.getUserInfo().token);

                        // Only the field matching the request code is added; an unmatched code
                        // sends just the phone and token.
                        if (requestCode == Type.Person_Sign.code) {
                            params.put("sign", content);
                        } else if (requestCode == Type.Person_ID.code) {
                            params.put("myid", content);
                        } else if (requestCode == Type.Person_Nick_Name.code) {
                            params.put("nickName", content);
                        }
                        // Content and request code are passed along so the success callback
                        // updates the matching cached field.
                        updateUser(params, content, requestCode);
                    }
                }
            }
        }
    }

    /**
     * Compresses the picked image with Luban and uploads the result. A null result or an error
     * falls back to uploading the original file, so both callbacks end in an upload.
     */
    private void dealFile(final File tempImageFile) {
        Luban.with(context)
                .ignoreBy(1024)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returns false for an empty path or a .gif in any letter case, so those
                        // are not compressed; for example, "A.GIF" is lowercased and skipped.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        if (file != null) {
                            uploadPic(file);
                        } else {
                            // A null result is routed to onError so the original still gets
                            // uploaded.
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用，改为上传原图
                        if (e != null) {
                            showLog(e.getStackTrace());
                        } else {
                            showLog("luban  onError");
                        }
                        uploadPic(tempImageFile);
                    }
                })
                .load(tempImageFile)
                .launch();
    }


    /**
     * Sends the profile change. On success it writes content into the cached user field chosen by
     * requestCode, where 1000 is the sex dialog's code; on failure it shows the server message.
     * Either way the cached user is saved and redrawn, so a failure re-renders the unchanged
     * values.
     */
    private void updateUser(HashMap<String, Object> params, final String content, final int requestCode) {
        Api.updateUser(params, new EntityOb<UserBean>(getContext()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, UserBean data, String message) {
                stopLoading();
                UserBean userInfo = UserInfoManger.getUserInfo();
                if (isSuccess) {
                    if (requestCode == Type.Person_Sign.code) {
                        userInfo.sign = content;
                    } else if (requestCode == Type.Person_ID.code) {
                        userInfo.myid = content;
                    } else if (requestCode == Type.Person_Nick_Name.code) {
                        userInfo.nickName = content;
                    } else if (requestCode == 1000) {
                        userInfo.sex = content;
                    }
                } else {
                    showToast(message);
                }
                UserInfoManger.save();
                updateUI(userInfo);
            }
        });
    }

    /**
     * 上传图片
     */
    public void uploadPic(final File file) {
        // The loading state stays until a network callback stops it on the UI thread.
        startLoading();
        OkHttpClient mOkHttpClent = new OkHttpClient();
        // The form carries phone and token plus the image under "file", sent with the image/jpg
        // type whatever the file's real format.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mobilePhone", UserInfoManger.getUserInfo().mobilePhone)
                .addFormDataPart("token", UserInfoManger.getUserInfo().token);
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpg"), file));
        //这里并没做UI层的拦截，所以所有参均不能为空
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(AppConfig.serverUrl("https://upload.example/appservice/user/update"))
                .post(requestBody)
                .build();

        Call call = mOkHttpClent.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks run on an OkHttp background thread, so UI work is posted to the
                // activity. If the fragment is detached, getActivity() is null and nothing is shown.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        showToast("更新失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A read failure leaves body null; the UI then only stops loading and shows no
                // message.
                String body = null;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String str = body;
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLoading();
                        if (str != null) {
                            // The body is read on the OkHttp thread before the runnable is posted.
                            BasicResponse<UserBean> result = JsonUtil.fromJson(str, new TypeToken<BasicResponse<UserBean>>() {
                            }.getType());
                            // isFlag marks success; otherwise the server's status message is
                            // shown.
                            if (result.isFlag()) {
                                UserBean tempUser = result.getData();
                                showLog(tempUser);
                                // The head image is loaded from the uploaded local file rather
                                // than a returned URL, and tapping it previews that same file.
                                ImageLoader
                                        .getInstance()
                                        .load(getContext(), file.getAbsolutePath(), mHeadIcon);
                                mHeadIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PicturePreviewActivity.preview(getContext(), file.getAbsolutePath());
                                    }
                                });
                                // Only the avatar from the response is copied into the cached
                                // user, which is saved before the IM cache is rebuilt from it.
                                UserInfoManger.getUserInfo().avatar = tempUser.avatar;
                                UserInfoManger.save();
                                // Refreshes the RongIM user cache with the user's IM id, name and
                                // avatar read back from the saved user.
                                RongIM.getInstance()
                                        .refreshUserInfoCache(new UserInfo(UserInfoManger.getUserInfo().getIMId(),
                                                UserInfoManger.getUserInfo().getIMSrcName(),
                                                Uri.parse(UserInfoManger
                                                        .getUserInfo()
                                                        .getIMAvatar())));
                                showToast("更新成功");
                                // Lets EventBus subscribers know the user info has changed.
                                EventBus.getDefault().post(new RefreshUserInfoEvent());
                            } else {
                                showToast(result.getStatusmsg());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Cached so that the sex dialog is built only once; its preselected item reflects the sex at
     * the time of that first build.
     */
    private AlertDialog mSexDialog;

    private void chooseSex() {
        if (mSexDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String[] strarr = {"男", "女"};
            String sex = UserInfoManger.getUserInfo().sex;
            // "female" preselects 女 at index 1; anything else, including null, preselects 男.
            int checkedItem = TextUtils.equals("female", sex) ? 1 : 0;
            builder.setSingleChoiceItems(strarr, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int position) {
                    String sex;
                    // Position 0 sends "male" and any other position "female"; request code 1000
                    // tells updateUser to write the result to the sex field.
                    if (position == 0) {
                        sex = "male";
                    } else {
                        sex = "female";
                    }
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
                    params.put("token", UserInfoManger.getUserInfo().token);
                    params.put("sex", sex);
                    updateUser(params, sex, 1000);
                    mSexDialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            mSexDialog = builder.create();
            mSexDialog.show();

        }
        mSexDialog.show();
    }

    /**
     * Row labels come from R.array.chat_personal_center_texts, while values come from the
     * fragment's mValues at the same position, so the two arrays must line up by index.
     */
    private class ListAdapter extends BaseAdapter {
        private Context mContext;
        private String[] mDatas;

        public ListAdapter(Context context) {
            this.mContext = context;
            mDatas = mContext.getResources().getStringArray(R.array.chat_personal_center_texts);
        }

        @Override
        public int getCount() {
            return mDatas.length;
        }

        @Override
        public String getItem(int position) {
            return mDatas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_chat_personal_center, parent, false);
                holder.textTv = (TextView) convertView.findViewById(R.id.item_key_tv);
                holder.dividerLine = convertView.findViewById(R.id.divider_line);
                holder.arrow = convertView.findViewById(R.id.arrow);
                holder.valueTv = (TextView) convertView.findViewById(R.id.item_value_tv);
                holder.hintTv = (TextView) convertView.findViewById(R.id.item_hint_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textTv.setText(mDatas[position]);
            // The divider is hidden on every row.
            holder.dividerLine.setVisibility(View.GONE);
            // Row 0 is the ID row. An empty ID shows the one-time hint; a set ID hides both the
            // hint and the arrow so the row reads as fixed.
            if (position == 0) {
                if (!TextUtils.isEmpty(mValues[0])) {
                    holder.hintTv.setVisibility(View.GONE);
                } else {
                    holder.hintTv.setText("只能设置一次不能修改");
                    holder.hintTv.setVisibility(View.VISIBLE);
                }
            } else {
                holder.hintTv.setVisibility(View.GONE);
            }
            // A null slot in mValues shows as empty text in rows that have no value.
            holder.valueTv.setText(mValues[position]);
            if (position == 0 && !TextUtils.isEmpty(mValues[0])) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);

            }
            return convertView;
        }

        final class ViewHolder {
            TextView textTv;
            View dividerLine;
            View arrow;
            TextView valueTv;
            TextView hintTv;
        }
    }
}
