/*
 * Opens the person or company edit fragment, chosen by the paperType extra, and passes it the
 * matching PaperInfo from the intent. Each edit fragment reports changes through a
 * DataChangedListener. The activity turns every report into a RESULT_OK intent carrying the data
 * and the type flag, and it closes only after a successful save. Leaving by back always asks for
 * confirmation first. The share code follows the same caching scheme as CardMainActivity.
 */
package com.sollavio.apple.card.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.jzvd.Jzvd;

import com.sollavio.apple.R;
import com.sollavio.apple.card.fragment.PaperInfoCompanyFragment;
import com.sollavio.apple.card.fragment.PaperInfoEditCompanyFragment;
import com.sollavio.apple.card.fragment.PaperInfoEditPersonFragment;
import com.sollavio.apple.card.fragment.PaperInfoPersonFragment;
import com.sollavio.apple.card.model.PaperInfo;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.card.utils.BackClickListener;
import com.sollavio.apple.card.utils.DataChangedListener;
import com.sollavio.apple.card.utils.MenuClickListener;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.ShareUtils;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.NoticeDialog;

import java.util.HashMap;
import java.util.Map;

public class CardMainEditActivity extends BaseActivity {
  private PaperInfoEditPersonFragment personEditFragment;
  private PaperInfoEditCompanyFragment companyEditFragment;

  private PaperInfoPersonFragment personFragment;
  private PaperInfoCompanyFragment companyFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card_main);
    context = this;
    String paperType = getIntent().getStringExtra("paperType");
    // Anything other than "2", including a missing extra, opens the person editor.
    if (isSame(paperType, "2")) {
      showCompanyEdit();
    } else {
      showPersonEdit();
    }
  }

  @Override
  public void onBackPressed() {
    // The video player gets the first chance to consume back before the exit dialog appears.
    if (Jzvd.backPress()) {
      return;
    }
    // Back never leaves directly: only the dialog's enter button continues with the normal back
    // handling, and cancel just dismisses the dialog.
    new NoticeDialog(context)
        .setTitle("提示")
        .setMessage("是否退出编辑页面？")
        .setEnterClickListener(new NoticeDialog.ClickListener() {
          @Override
          public void click(BaseDialog dialog) {
            dialog.dismiss();
            // The qualified super call is needed inside the anonymous listener, because calling
            // onBackPressed() here would open the dialog again.
            CardMainEditActivity.super.onBackPressed();
          }
        })
        .setCancelClickListener(new NoticeDialog.ClickListener() {
          @Override
          public void click(BaseDialog dialog) {
            dialog.dismiss();
          }
        })
        .show();
  }

  private void showPersonEdit() {
    if (null == personEditFragment) {
      personEditFragment = new PaperInfoEditPersonFragment();
      Bundle bundle = new Bundle();
      // The fragment reads its data from the "paperInfo" argument; this is null if the caller sent
      // no personPaperInfo.
      bundle.putParcelable("paperInfo", getIntent().getParcelableExtra("personPaperInfo"));
      personEditFragment.setArguments(bundle);
      personEditFragment.setOnMenuClickListener(new MenuClickListener() {
        @Override
        public void menuClick(ViewType id) {
          doClick(ViewType.Edit_Person, id);
        }
      });
      personEditFragment.setOnBackClickListener(new BackClickListener() {
        @Override
        public void backClick(ViewType backKey) {
          // The fragment's back button goes through the same confirmation dialog.
          onBackPressed();
        }
      });
      personEditFragment.setOnDataChangedListener(new DataChangedListener<PaperInfo>() {
        @Override
        public void dataChanged(PaperInfo data, boolean savedSuccess) {
          // The result is set on every change, so the data last reported still reaches the caller
          // with type "1" even if the user later leaves through back.
          Intent intent = new Intent();
          intent.putExtra("paperInfo", data);
          intent.putExtra("paperType", "1");
          setResult(RESULT_OK, intent);
          // An unsuccessful save keeps the editor open; the result set above stays in place.
          if (savedSuccess) {
            finish();
          }
        }
      });
      addFragment(R.id.container, personEditFragment);
    }
    hideFragment(personFragment);
    hideFragment(companyFragment);
    showFragment(personEditFragment);
    hideFragment(companyEditFragment);
  }

  private void showCompanyEdit() {
    if (null == companyEditFragment) {
      companyEditFragment = new PaperInfoEditCompanyFragment();
      Bundle bundle = new Bundle();
      // The company editor gets companyPaperInfo under the same "paperInfo" key the person editor
      // uses.
      bundle.putParcelable("paperInfo", getIntent().getParcelableExtra("companyPaperInfo"));
      companyEditFragment.setArguments(bundle);
      companyEditFragment.setOnMenuClickListener(new MenuClickListener() {
        @Override
        public void menuClick(ViewType id) {
          doClick(ViewType.Edit_Company, id);
        }
      });
      companyEditFragment.setOnBackClickListener(new BackClickListener() {
        @Override
        public void backClick(ViewType backKey) {
          onBackPressed();
        }
      });
      companyEditFragment.setOnDataChangedListener(new DataChangedListener<PaperInfo>() {
        @Override
        public void dataChanged(PaperInfo data, boolean savedSuccess) {
          Intent intent = new Intent();
          intent.putExtra("paperInfo", data);
          // Type "2" lets CardMainActivity route the result to its company fragment.
          intent.putExtra("paperType", "2");
          setResult(RESULT_OK, intent);
          if (savedSuccess) {
            finish();
          }
        }
      });
      addFragment(R.id.container, companyEditFragment);
    }
    hideFragment(personFragment);
    hideFragment(companyFragment);
    hideFragment(personEditFragment);
    showFragment(companyEditFragment);
  }

  private void doClick(ViewType currentType, ViewType id) {

  }

  /**
   * Cached share-info response; empty means it is fetched on the next share.
   */
  private Map<String, String> map = new HashMap<>();

  private void share() {
    if (map.isEmpty()) {
      Map<String, Object> params = new HashMap<>();
      params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
      params.put("token", UserInfoManger.getUserInfo().token);
      Api.shareInfo(params, new EntityOb<Map<String, String>>(context, bindToLifecycle()) {
        @Override
        public void onDataDeal(boolean hasData, int code, Map<String, String> data, String message) {
          // Old entries are cleared before the new response is stored; a null response leaves the
          // map empty.
          map.clear();
          if (null != data) {
            map.putAll(data);
          }
          initShareData();
        }
      });
    } else {
      initShareData();
    }
  }

  private void initShareData() {
    String userName = map.get("userName");
    String corporateName = map.get("corporateName");
    String corporateAddress = map.get("corporateAddress");
    String headPicture = map.get("headPicture");
    String url = map.get("url");

    if (isEmpty(userName)) {
      userName = UserInfoManger.getUserInfo().nickName;
    }
    // The title uses "corporateName - userName" when a company is known, and otherwise userName
    // followed by "的名片".
    String title = isEmpty(corporateName) ? userName + "的名片" : corporateName + " - " + userName;
    String content = isEmpty(corporateAddress) ? UserInfoManger.getUserInfo().nickName : "地址：" + corporateAddress;
    // Without a url the cache is dropped, so the next share fetches again.
    if (isEmpty(url)) {
      map.clear();
    }
    ShareUtils.shareTo(title, content, headPicture, url);
  }
}
