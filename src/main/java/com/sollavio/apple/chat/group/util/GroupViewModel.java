/*
 * AndroidViewModel that owns one GroupTask, built with the Application context, and forwards its
 * two LiveData and both query calls to it.
 */
package com.sollavio.apple.chat.group.util;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.content.Context;

import com.sollavio.apple.chat.group.bean.GroupDetail;
import com.sollavio.apple.chat.group.bean.GroupMember;

import java.util.ArrayList;

public class GroupViewModel extends AndroidViewModel {
    private GroupTask mGroupTask;

    public GroupViewModel(Application application) {
        super(application);
        // The task lives as long as this ViewModel, so the same LiveData instances stay observable
        // across configuration changes.
        mGroupTask = new GroupTask(application);
    }

    public LiveData<GroupDetail> getGroupBasicInfo() {
        return mGroupTask.getGroupBasicInfo();
    }

    public LiveData<ArrayList<GroupMember>> getGroupMemberList() {
        return mGroupTask.getGroupMemberList();
    }

    public void queryGroupBaseInfo(String groupId, boolean isToast) {
        mGroupTask.queryGroupBaseInfo(groupId, isToast);
    }

    public void queryGroupBaseInfo(Context context, String groupId, boolean isToast) {
        // Only this overload also builds and uploads the group's grid portrait.
        mGroupTask.queryGroupBaseInfo(context, groupId, isToast);
    }
}
