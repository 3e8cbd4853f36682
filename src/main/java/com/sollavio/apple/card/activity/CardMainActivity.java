/*
 * Hosts the person card and the company card in one container and shows one at a time. Each
 * fragment is created on first display and then only shown or hidden. Fragments report their
 * loaded PaperInfo through a data listener, and the activity keeps it in fields. An edit click
 * opens CardMainEditActivity with both cached infos and a type flag, "1" for person and "2" for
 * company. The returned result is routed back to the fragment that matches the flag that comes
 * back with it.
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
import com.sollavio.apple.card.utils.DataOptListener;
import com.sollavio.apple.card.utils.EditClickListener;
import com.sollavio.apple.card.utils.MenuClickListener;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.ShareUtils;
import com.sollavio.base.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class CardMainActivity extends BaseActivity {
  private PaperInfoPersonFragment personFragment;
  /**
   * Set only by the person fragment's dataGet callback, so it stays null until that fragment has
   * reported data; it is then passed unchanged to the edit screen.
   */
  private PaperInfo personPaperInfo;

  private PaperInfoCompanyFragment companyFragment;
  private PaperInfo companyPaperInfo;

  private PaperInfoEditPersonFragment personEditFragment;
  private PaperInfoEditCompanyFragment companyEditFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card_main);
    context = this;
    // The person card is the first screen shown.
    showPerson();
  }

  @Override
  public void onBackPressed() {
    // When the video player handles the back press itself, the activity stays open.
    if (Jzvd.backPress()) {
      return;
    }
    super.onBackPressed();
  }

  private void showPerson() {
    // Listeners are attached only on first creation; later calls only toggle visibility, so
    // callbacks are never registered twice.
    if (null == personFragment) {
      personFragment = new PaperInfoPersonFragment();
      personFragment.setOnDataOptListener(new DataOptListener() {
        @Override
        public void dataGet(PaperInfo paperInfo) {
          personPaperInfo = paperInfo;
        }
      });
      personFragment.setEditClickListener(new EditClickListener() {
        @Override
        public void editClick(int requestCode) {
          Intent intent = new Intent(context, CardMainEditActivity.class);
          // Both cached infos are sent whichever card asked, and either may still be null; the
          // type flag tells the edit screen which one to open.
          intent.putExtra("personPaperInfo", personPaperInfo);
          intent.putExtra("companyPaperInfo", companyPaperInfo);
          intent.putExtra("paperType", "1");
          startActivityForResult(intent, requestCode);
        }
      });
      personFragment.setOnMenuClickListener(new MenuClickListener() {
        @Override
        public void menuClick(ViewType id) {
          doClick(ViewType.Show_Person, id);
        }
      });
      personFragment.setOnBackClickListener(new BackClickListener() {
        @Override
        public void backClick(ViewType backKey) {
          // The fragment's back button goes through onBackPressed, so the video-player check
          // applies there too.
          onBackPressed();
        }
      });
      addFragment(R.id.container, personFragment);
    }
    showFragment(personFragment);
    hideFragment(companyFragment);
    hideFragment(personEditFragment);
    hideFragment(companyEditFragment);
  }

  private void showCompany() {
    if (null == companyFragment) {
      companyFragment = new PaperInfoCompanyFragment();
      companyFragment.setEditClickListener(new EditClickListener() {
        @Override
        public void editClick(int requestCode) {
          Intent intent = new Intent(context, CardMainEditActivity.class);
          intent.putExtra("personPaperInfo", personPaperInfo);
          intent.putExtra("companyPaperInfo", companyPaperInfo);
          intent.putExtra("paperType", "2");
          startActivityForResult(intent, requestCode);
        }
      });
      companyFragment.setOnDataOptListener(new DataOptListener() {
        @Override
        public void dataGet(PaperInfo paperInfo) {
          companyPaperInfo = paperInfo;
        }
      });
      companyFragment.setOnMenuClickListener(new MenuClickListener() {
        @Override
        public void menuClick(ViewType id) {
          doClick(ViewType.Show_Company, id);
        }
      });
      companyFragment.setOnBackClickListener(new BackClickListener() {
        @Override
        public void backClick(ViewType backKey) {
          onBackPressed();
        }
      });
      addFragment(R.id.container, companyFragment);
    }
    hideFragment(personFragment);
    showFragment(companyFragment);
    hideFragment(personEditFragment);
    hideFragment(companyEditFragment);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results without data are ignored; resultCode is not checked here but passed on to the
    // fragment.
    if (null != data) {
      String paperType = data.getStringExtra("paperType");
      // Routing uses the paperType the edit screen puts back in its result, and only a fragment
      // that has already been created receives it.
      if (isSame(paperType, "1")) {
        if (null != personFragment) {
          personFragment.onActivityResult(requestCode, resultCode, data);
        }
      } else if (isSame(paperType, "2")) {
        if (null != companyFragment) {
          companyFragment.onActivityResult(requestCode, resultCode, data);
        }
      }
    }
  }

  private void doClick(ViewType currentType, ViewType id) {
    // Picking the menu entry for the card already on screen does nothing; for example, Show_Person
    // sent from the person fragment returns here.
    if (currentType == id) {
      return;
    }
    // Any ViewType not listed below falls through with no action.
    if (id == ViewType.Show_Person) {
      showPerson();
    } else if (id == ViewType.Show_Company) {
      showCompany();
    } else if (id == ViewType.Show_Dynamic) {
      startActivity(new Intent(context, DynamicListActivity.class));
    } else if (id == ViewType.Show_Share) {
      share();
    }
  }

  /**
   * Caches the share-info response between share calls; empty means not fetched yet or cleared
   * after a reply without a url.
   */
  private Map<String, String> map = new HashMap<>();

  private void share() {
    // The first share fetches the data with the user's phone and token; later shares reuse the
    // cache without a request.
    if (map.isEmpty()) {
      Map<String, Object> params = new HashMap<>();
      params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
      params.put("token", UserInfoManger.getUserInfo().token);
      Api.shareInfo(params, new EntityOb<Map<String, String>>(context, bindToLifecycle()) {
        @Override
        public void onDataDeal(boolean hasData, int code, Map<String, String> data, String message) {
          // Old entries are dropped before the new response is copied in, so keys from an earlier
          // reply cannot mix with this one.
          map.clear();
          // A null response still leads to sharing, with the user-info fallbacks below.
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
    // Example: corporateName "Acme" and userName "Li" give "Acme - Li"; with no corporate name the
    // title becomes "Li的名片".
    String title = isEmpty(corporateName) ? userName + "的名片" : corporateName + " - " + userName;
    // With no address, the content falls back to the nickname rather than to the userName from the
    // response.
    String content = isEmpty(corporateAddress) ? UserInfoManger.getUserInfo().nickName : "地址：" + corporateAddress;
    // A reply without a url is not kept, so the next share asks the server again instead of
    // reusing it.
    if (isEmpty(url)) {
      map.clear();
    }
    ShareUtils.shareTo(title, content, headPicture, url);
  }
}
