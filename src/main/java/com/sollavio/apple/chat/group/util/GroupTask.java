/*
 * Fetches a group's details from the server and publishes them through two LiveData holders, one
 * for the detail and one for the member list. Both queryGroupBaseInfo overloads call
 * Api.groupBaseInfo and hand the result to a dataHandler, which refreshes the group and member
 * entries in IMGroupManager's cache and then sets the member list before the detail. The overload
 * that takes a Context also combines the member avatars into one grid image, uploads it as a
 * multipart form, and on any response points the cached group avatar at the local image file.
 */
package com.sollavio.apple.chat.group.util;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.sollavio.apple.chat.group.bean.GroupDetail;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.context.AppConfig;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ToastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GroupTask {
    /**
     * Holds the last fetched detail; it can be set to null when a request returns no data and
     * isToast is false.
     */
    private MutableLiveData<GroupDetail> mGroupBasicInfo;
    /**
     * Once a result arrives this is never null: dataHandler always sets a list, empty when data or
     * its member list is null.
     */
    private MutableLiveData<ArrayList<GroupMember>> mGroupMemberList;
    /**
     * Passed to EntityOb; the portrait path uses the Context given to the second overload instead.
     */
    private Context mContext;

    public GroupTask(Context context) {
        mContext = context;
        mGroupBasicInfo = new MutableLiveData<>();
        mGroupMemberList = new MutableLiveData<>();
    }

    public LiveData<GroupDetail> getGroupBasicInfo() {
        return mGroupBasicInfo;
    }

    public LiveData<ArrayList<GroupMember>> getGroupMemberList() {
        return mGroupMemberList;
    }

    // 查询群基础信息
    public void queryGroupBaseInfo(String groupId, boolean isToast) {
        Api.groupBaseInfo(GroupReqBuilder.buildBasicParams(groupId),
                new EntityOb<GroupDetail>(mContext) {
                    @Override
                    public void onDataDeal(boolean success, int code, GroupDetail data, String msg) {
                        // With isToast true, a failure only shows msg and leaves both LiveData
                        // unchanged. With false, dataHandler runs even on failure, so observers
                        // still get a list, empty if data is null; IMGroupProvider's member
                        // callbacks depend on this.
                        if (isToast) {
                            if (success) {
                                dataHandler(data);
                            } else {
                                ToastManager.getInstance().show(msg);
                            }
                        } else {
                            dataHandler(data);
                        }
                    }
                });
    }

    private void dataHandler(GroupDetail data) {
        ArrayList<GroupMember> groupMemberList = new ArrayList<>();
        if (data != null) {
            // Uri.parse expects a non-null avatar, so a group without one passes a null Uri.
            IMGroupManager.getInstance().updateGroupInfoCache(data.groupId, data.groupName,
                    data.avatar == null ? null : Uri.parse(data.avatar));
            // A detail without listGroup still updates the group cache and is still published,
            // with an empty member list.
            if (data.listGroup != null) {
                for (GroupMember groupMember : data.listGroup) {
                    groupMemberList.add(groupMember);
                    IMGroupManager.getInstance().updateGroupMemberInfoCache(data.groupId, groupMember.mobile,
                            groupMember.getIMNickname());
                }
            }
        }
        // Members are set before the detail, so observers of both see the member list first.
        mGroupMemberList.setValue(groupMemberList);
        mGroupBasicInfo.setValue(data);
    }

    public void queryGroupBaseInfo(Context context, String groupId, boolean isToast) {
        Api.groupBaseInfo(GroupReqBuilder.buildBasicParams(groupId),
                new EntityOb<GroupDetail>(mContext) {
                    @Override
                    public void onDataDeal(boolean success, int code, GroupDetail data, String msg) {
                        if (isToast) {
                            if (success) {
                                dataHandler(context, data);
                            } else {
                                ToastManager.getInstance().show(msg);
                            }
                        } else {
                            dataHandler(context, data);
                        }
                    }
                });
    }

    private void dataHandler(Context context, GroupDetail data) {
        // Avatars are collected in member order, null entries included, and become the grid
        // image's sources.
        ArrayList<String> imgUrl = new ArrayList<>();
        ArrayList<GroupMember> groupMemberList = new ArrayList<>();
        if (data != null) {
            IMGroupManager.getInstance().updateGroupInfoCache(data.groupId, data.groupName,
                    data.avatar == null ? null : Uri.parse(data.avatar));
            if (data.listGroup != null) {
                for (GroupMember groupMember : data.listGroup) {
                    groupMemberList.add(groupMember);
                    imgUrl.add(groupMember.avatar);
                    IMGroupManager.getInstance().updateGroupMemberInfoCache(data.groupId, groupMember.mobile,
                            groupMember.getIMNickname());
                }
            }
            // Runs only when data is non-null; generateGroupPortrait also returns early when no
            // members were listed.
            generateGroupPortrait(context, imgUrl, data.groupId, data.groupName);
        }
        mGroupMemberList.setValue(groupMemberList);
        mGroupBasicInfo.setValue(data);
    }

    //生成群组图片
    private void generateGroupPortrait(Context context, ArrayList<String> imgUrl,
                                       final String groupId, final String groupName) {
        if (context == null || imgUrl == null || imgUrl.isEmpty()) {
            return;
        }
        // A group with a single avatar gets 250 padding instead of 20 on the 1000-pixel canvas.
        int paddingSize = 20;
        if (imgUrl.size() == 1) {
            paddingSize = 250;
        }
        final NineCellBitmapUtil nineCellBitmapUtil = NineCellBitmapUtil
                .with(context)
                .setBitmapSize(1000)
                .setItemMargin(20)
                .setPaddingSize(paddingSize)
                .build();
        nineCellBitmapUtil.collectBitmap(imgUrl, new NineCellBitmapUtil.BitmapCallBack() {
            @Override
            public void onLoadingFinish(Bitmap bitmap) {
                // 上传图片
                File file = nineCellBitmapUtil.getFile(groupId, bitmap);
                uploadPic(file, groupId, groupName);
            }
        });
    }

    //上传修改群组头像
    private void uploadPic(final File file, final String id, final String name) {
        // A new OkHttpClient is built for every upload.
        OkHttpClient mOkHttpClent = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("mobilePhone", UserInfoManger.getUserInfo().mobilePhone)
                .addFormDataPart("token", UserInfoManger.getUserInfo().token)
                .addFormDataPart("groupId", id);
        // The image is sent as the "file" part with type image/jpg, after the same credentials and
        // groupId fields the other requests use.
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpg"), file));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(AppConfig.serverUrl("https://api.example/appservice/im/update"))
                .post(requestBody)
                .build();
        Call call = mOkHttpClent.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ApiManager", "uploadPic: -->" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Uri uri = Uri.parse(file.getAbsolutePath()).buildUpon()
                            .scheme("file").authority("").build();
                    // onResponse fires for any HTTP status, so the cache points at the local file
                    // even when the server rejected the upload.
                    IMGroupManager.getInstance().updateGroupInfoCache(id, name, uri);
                    // The response body is read only to log it.
                    String string = response.body().string();
                    Log.e("ApiManager", "uploadPic: -->" + string);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ApiManager", "uploadPic: -->" + e.toString());
                }
            }
        });
    }
}
