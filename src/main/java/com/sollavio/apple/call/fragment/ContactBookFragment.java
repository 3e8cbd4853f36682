/*
 * Shows the device contacts in a list with a hotline header row and a contact-count footer,
 * together with a banner strip, a search box and a letter side bar. Contacts come from PhoneHelper
 * through contactCallBack into allContactList, which is sorted by initial. The result is posted to
 * the main handler, where initAdapter copies it into allShowList, the list the adapter draws.
 * Searching filters allContactList on a pool thread and also ends in initAdapter. Once the
 * contacts permission is granted, a ContentObserver reloads through the same callback on each
 * change; onDestroy unregisters it. allContactList is locked on its own monitor because loading
 * and filtering touch it from other threads.
 */
package com.sollavio.apple.call.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.call.activity.ContactCreateActivity;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.home.bean.ContactBanner;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.apple.util.PhoneHelper;
import com.sollavio.apple.util.PhoneHelper.CallBack;
import com.sollavio.apple.util.PhoneHelper.Contact;
import com.sollavio.apple.view.BannerConfig;
import com.sollavio.apple.view.CallLogOptDialog;
import com.sollavio.apple.view.SideBar;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ScreenUtil;
import com.sollavio.base.utils.ThreadManager;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SpanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ContactBookFragment extends BaseFragment {

  /**
   * Ten avatar backgrounds. getColor picks one at random on every bind, so a row's colour can
   * change when it is rebound.
   */
  private static final int[] colors = {R.drawable.radom1, R.drawable.radom2, R.drawable.radom3, R.drawable.radom4, R.drawable.radom5,
          R.drawable.radom6, R.drawable.radom7, R.drawable.radom8, R.drawable.radom9, R.drawable.radom10};

  private MainActivity activity;
  /**
   * Banner items from the last banner response. They are handed to the BannerView once, so
   * initBanner refills this list in place instead of replacing it.
   */
  private List<BannerConfig.Banner> allBannerList = new ArrayList<>(5);
  /**
   * The rows the adapter shows. The adapter holds this exact instance, so initAdapter clears and
   * refills it rather than assigning a new list.
   */
  private List<Contact> allShowList = new ArrayList<>();
  /**
   * The full sorted contact set. Filtering and the empty-search reset both start from it.
   */
  private List<Contact> allContactList = new ArrayList<>();

  private BannerConfig bannerConfig;

  private int bannerHeight;
  private HeadBar headBar;
  private ViewGroup bannerContainer;
  private BannerConfig.BannerView bannerView;
  private View vSearch;
  private LinearLayoutManager layoutManager;
  private RecyclerView recycler;
  private BaseAdapter<Contact> adapter;
  private SideBar sideBar;
  private TextView toastView;
  private Handler handler = new Handler(Looper.getMainLooper());
  private CallBack<Contact> contactCallBack;
  private ImageView ivCover;
  private EditText etSearch;
  private ContactObserver mContactObserver;
  /**
   * Size above which letter() searches allShowList on a pool thread instead of the main thread.
   */
  private int maxSize = 50;

  /**
   * The title argument is ignored.
   */
  public static ContactBookFragment newInstance(String title) {
    return new ContactBookFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must be a MainActivity, or this cast throws ClassCastException.
    activity = (MainActivity) context;
  }

  @Override
  public int getFragmentLayoutId() {
    return R.layout.fragment_contact_book;
  }

  @Override
  public void initView(View parentView) {
    headBar = parentView.findViewById(R.id.headBar);
    headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
    headBar.setTitle("通讯录").setRightIcon(R.drawable.ic_add_white_24dp, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, ContactCreateActivity.class);
        startActivity(intent);
      }
    });
    // The banner is half as tall as the screen is wide, for example 540 px on a 1080 px screen.
    bannerHeight = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.5f);

    bannerConfig = new BannerConfig(ImageView.ScaleType.FIT_XY);

    bannerContainer = parentView.findViewById(R.id.bannerContainer);
    ivCover = parentView.findViewById(R.id.ivCover);
    vSearch = parentView.findViewById(R.id.vSearch);
    etSearch = parentView.findViewById(R.id.etSearch);
    etSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty key restores the search placeholder and the full list. Any other text hides the
        // placeholder and filters.
        if (isEmpty(s.toString())) {
          vSearch.setVisibility(View.VISIBLE);
          initAdapter(allContactList);
        } else {
          vSearch.setVisibility(View.GONE);
          filter(s.toString());
        }
      }
    });

    recycler = parentView.findViewById(R.id.recycler);
    recycler.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Touching the list hides the keyboard. Returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        hideSoftInput();
        return false;
      }
    });
    sideBar = parentView.findViewById(R.id.sideBar);
    toastView = parentView.findViewById(R.id.toastView);
    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    recycler.setLayoutManager(layoutManager);
    // The side bar shows the touched letter in toastView, and letter() scrolls the list to it.
    sideBar.setTextView(toastView);
    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
      @Override
      public void onTouchingLetterChanged(String letter) {
        letter(letter);
      }
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // contactCallBack is built before the first load and kept in a field, because ContactObserver
    // reuses it for every reload.
    loadBannerData();
    registerContactsObserver(true);
    contactCallBack = new CallBack<Contact>() {
      @Override
      public synchronized void result(List<Contact> showList) {
        synchronized (allContactList) {
          allContactList.clear();
          if (showList != null) {
            allContactList.addAll(showList);
            // The sort puts contacts with a null or empty initial first. Two contacts that both
            // lack an initial compare as equal.
            Collections.sort(allContactList, new PinyinComparator());
          }
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            initAdapter(allContactList);
          }
        });
      }
    };
    PhoneHelper.getInstance().loadContactV2(getContext(), contactCallBack);
  }

  private void registerContactsObserver(final boolean showSetting) {
    PermissionUtils.permission("CONTACTS").callback(new PermissionUtils.SingleCallback() {
      @Override
      public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
        // When permission is granted, the null check keeps the observer from being registered
        // twice. That matters because onActivityResult requests the permission again.
        if (isAllGranted) {
          if (mContactObserver == null) {
            mContactObserver = new ContactObserver(new Handler());
            // With notifyForDescendants false, only notifications on the Contacts URI itself call
            // onChange.
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, mContactObserver);
          }
        } else {
          // On denial, the settings dialog opens only on the first request. It uses request code
          // 99, and onActivityResult answers that code by retrying with showSetting false, so a
          // second denial shows no dialog.
          if (showSetting) {
            SpannableStringBuilder spannableStringBuilder = SpanUtils.with(null).append("样例应用").setForegroundColor(Color.parseColor("#5194EB"))
                    .append("需要打开读取联系人权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333")).create();
            showPermissionDialog(99, spannableStringBuilder);
          }
        }
      }
    }).request();
  }

  private void unRegisterContactsObserver() {
    // Unregisters only while the permission is still granted and an observer exists, then drops it
    // so a later registration starts fresh.
    if (PermissionUtils.isGranted("CONTACTS")) {
      if (mContactObserver != null) {
        context.getContentResolver().unregisterContentObserver(mContactObserver);
        mContactObserver = null;
      }
    }
  }

  private class ContactObserver extends ContentObserver {
    public ContactObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      showLog("onReceive     ContactObserver  " + selfChange);
      // Each change to the contacts reloads the whole list. The result arrives through the same
      // callback as the first load.
      PhoneHelper.getInstance().loadContactV2(getContext(), contactCallBack);
    }
  }

  @Override
  public void onDestroy() {
    unRegisterContactsObserver();
    super.onDestroy();
  }

  /**
   * Collects the matches into a new list while holding the allContactList lock and skips null
   * entries. The matches are then posted to the main thread for initAdapter, so allShowList is
   * only rebuilt on the main handler.
   */
  private void filter(final String key) {
    ThreadManager.getNormalPool().execute(new Runnable() {
      @Override
      public void run() {
        List<Contact> tempList = new ArrayList<>();
        synchronized (allContactList) {
          for (Contact contact : allContactList) {
            if (contact == null) continue;
            if (contact.contain(key)) {
              tempList.add(contact);
            }
          }
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            initAdapter(tempList);
          }
        });
      }
    });
  }

  /**
   * Searches a snapshot copy of allShowList, so the search can run off the main thread while the
   * live list changes. It finds the first contact whose initial equals the letter. For example, if
   * the first "B" contact sits at index 3, it scrolls to adapter position 4. With no match,
   * nothing scrolls.
   */
  private void letter(final String letter) {
    final List<Contact> showList = new ArrayList<>(allShowList);
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        int position = -1;
        for (int i = 0; i < showList.size(); i++) {
          Contact contact = showList.get(i);
          if (TextUtils.equals(letter, contact.namePinYinFirst)) {
            position = i;
            break;
          }
        }
        // The hotline header is at adapter position 0, so the contact's row is its list index plus
        // one.
        if (position != -1) {
          int finalPosition = position + 1;
          handler.post(new Runnable() {
            @Override
            public void run() {
              layoutManager.scrollToPosition(finalPosition);
            }
          });
        }
      }
    };
    // Large lists are searched off the main thread
    if (allShowList.size() > maxSize) {
      // For example, 60 rows run on the pool, while 50 rows run on the main handler.
      ThreadManager.getNormalPool().execute(runnable);
    } else {
      handler.post(runnable);
    }

  }

  private void loadBannerData() {
    Map<String, Object> params = new HashMap<>();
    // The request asks for banners of this type. initBanner runs whether or not the call
    // succeeded, so a failed or empty response falls back to the static cover image.
    params.put("type", "zhuye_banner_1080");
    Api.getContactBannerList(params, new EntityOb<List<ContactBanner>>(context, bindToLifecycle()) {
      @Override
      public void onDataDeal(boolean success, int code, List<ContactBanner> data, String message) {
        initBanner(data);
      }
    });
  }

  /**
   * Builds the adapter only on the first call, bound to allShowList. Later calls just refill that
   * list and notify. Callers pass a list other than allShowList, because clearing allShowList
   * first would empty the source.
   */
  private synchronized void initAdapter(List<Contact> tempList) {
    allShowList.clear();
    if (tempList != null) {
      allShowList.addAll(tempList);
    }
    if (adapter == null) {
      adapter = new BaseAdapter<Contact>(new BaseAdapter.ViewInter() {
        @Override
        public View createView(ViewGroup parent, int viewType) {
          LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
          // View type -1 is the hotline header, built from the contact row layout. Type 1 is a
          // centred footer TextView 60 dp tall. Type 0 is a contact row.
          if (viewType == -1) {
            return layoutInflater.inflate(R.layout.item_fragment_contact, parent, false);
          } else if (viewType == 1) {
            TextView tvFooter = new TextView(context);
            tvFooter.setGravity(Gravity.CENTER);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(60));
            tvFooter.setLayoutParams(layoutParams);
            return tvFooter;
          }
          return layoutInflater.inflate(R.layout.item_fragment_contact, parent, false);
        }
      }, allShowList) {

        // Position 0 is the hotline header, the last position is the contact count footer
        @Override
        public int getItemViewType(int position) {
          if (position == 0) return -1;
          if (position == allShowList.size() + 1) return 1;
          return 0;
        }

        @Override
        public int getItemCount() {
          // Two extra rows hold the header and the footer. For example, 5 contacts give 7 items,
          // with the footer at position 6.
          return allShowList == null ? 0 : allShowList.size() + 2;
        }

        @Override
        protected void convert(View itemView, int position, int viewType) {
          // The header reuses the contact row but hides the call button, the letter heading and
          // the divider, and shows a fixed icon and name.
          if (viewType == -1) {
            TextView tvIndex = itemView.findViewById(R.id.tvIndex);
            View vLine = itemView.findViewById(R.id.vLine);
            TextView tvHead = itemView.findViewById(R.id.tvHead);
            TextView tvName = itemView.findViewById(R.id.tvName);
            View ivCall = itemView.findViewById(R.id.ivCall);
            ivCall.setVisibility(View.GONE);
            tvIndex.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            tvHead.setBackgroundResource(R.drawable.gdhotline);
            tvName.setText("示例热线");
          } else if (viewType == 1) {
            // The footer shows how many rows allShowList currently holds, so it drops to the match
            // count while a search is active.
            if (itemView instanceof TextView) {
              ((TextView) itemView).setText(allShowList.size() + "位联系人");
            }
          } else {
            // Contact rows are offset by the header, so adapter position 1 is list index 0.
            int index = position - 1;
            Contact item = allShowList.get(index);
            TextView tvIndex = itemView.findViewById(R.id.tvIndex);
            View vLine = itemView.findViewById(R.id.vLine);
            TextView tvHead = itemView.findViewById(R.id.tvHead);
            TextView tvName = itemView.findViewById(R.id.tvName);
            TextView tvNumber = itemView.findViewById(R.id.tvNumber);
            View ivCall = itemView.findViewById(R.id.ivCall);
            // A null entry gets a placeholder row with no call button. Returning early skips
            // heading and divider handling.
            if (item == null) {
              tvHead.setBackgroundResource(getColor());
              tvName.setText("未");
              tvNumber.setText("");
              tvNumber.setVisibility(View.VISIBLE);
              ivCall.setVisibility(View.GONE);
              return;
            }
            // The letter heading appears on the first contact and wherever the initial differs
            // from the previous row's initial. A row that shares its initial shows a divider
            // instead.
            if (index == 0) {
              tvIndex.setVisibility(View.VISIBLE);
              vLine.setVisibility(View.GONE);
            } else {
              Contact contact = allShowList.get(index - 1);
              if (contact != null) {
                boolean same = isSame(contact.namePinYinFirst, item.namePinYinFirst);
                if (same) {
                  tvIndex.setVisibility(View.GONE);
                  vLine.setVisibility(View.VISIBLE);
                } else {
                  tvIndex.setVisibility(View.VISIBLE);
                  vLine.setVisibility(View.GONE);
                }
              }
            }

            ivCall.setVisibility(View.VISIBLE);
            // The listener captures this row's item and is replaced on each bind, so a recycled
            // view always calls its current contact.
            ivCall.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                JumpIntent.openWithCall(context, item.name, item.number, activity);
              }
            });
            tvIndex.setText(item.namePinYinFirst);
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(item.name)) {
              stringBuilder.append(item.name);
              String name = item.name;
              // The avatar shows the last character of the name, for example "n" for "Ann". With
              // no name, the number stands in as the name.
              tvHead.setText(name.substring(name.length() - 1));
            } else {
              stringBuilder.append(item.number);
              tvHead.setText("未");
            }
            tvHead.setBackgroundResource(getColor());
            tvName.setText(stringBuilder);
            tvNumber.setText(item.number);
            tvNumber.setVisibility(View.VISIBLE);
          }
        }
      };
      adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position, int type) {
          // Only the header row reacts to a tap. It asks for confirmation and then dials the fixed
          // number.
          if (type == -1) {
            NoticeDialog noticeDialog = new NoticeDialog(context);
            noticeDialog.setTitle("客服电话");
            noticeDialog.setMessage("是否拨打 010-00000000 ？");
            noticeDialog.setEnterClickListener(new NoticeDialog.ClickListener() {
              @Override
              public void click(BaseDialog dialog) {
                JumpIntent.openWithPhoneCall(context, "010-00000000");
              }
            });
            noticeDialog.show();
          }
        }
      });
      adapter.setOnItemLongClickListener(new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position, int type) {
          // A long press acts only on contact rows, whose list index is position minus one.
          if (type == 0) {
            Contact item = allShowList.get(position - 1);
            CallLogOptDialog callLogOptDialog = new CallLogOptDialog(context, "删除该联系人");
            callLogOptDialog.setListener(new CallLogOptDialog.ClickListener() {
              @Override
              public void click(final BaseDialog dialog, int position) {
                dialog.dismiss();
                // Option 0 removes the contact from both lists and refreshes the list at once. The
                // contact is then deleted from the device on a pool thread, so the list changes
                // before the deletion finishes.
                if (position == 0) {
                  synchronized (allContactList) {
                    allContactList.remove(item);
                  }
                  allShowList.remove(item);
                  adapter.notifyDataSetChanged();
                  ThreadManager.getNormalPool().execute(new Runnable() {
                    @Override
                    public void run() {
                      PhoneHelper.getInstance().deleteContact(context, String.valueOf(item.contactId));
                    }
                  });
                }
              }
            });
            callLogOptDialog.setTitle(item.name);
            callLogOptDialog.show();
          }
        }
      });
      recycler.setAdapter(adapter);
    }

    adapter.notifyDataSetChanged();
  }

  private void initBanner(List<ContactBanner> bannerList) {

    // Copies the response into allBannerList, which the existing BannerView already shows. With no
    // items, it shows the static cover and stops and removes the banner view. The field is kept,
    // so a later non-empty response adds the same view back.
    allBannerList.clear();
    if (bannerList != null) {
      allBannerList.addAll(bannerList);
    }

    if (allBannerList == null || allBannerList.isEmpty()) {
      ImageLoader.getInstance().load(context, R.drawable.card_banner_person, ivCover);
      if (bannerView != null) {
        bannerView.pausePlay();
        bannerContainer.removeAllViews();
      }
    } else {
      if (bannerView == null) {
        bannerView = bannerConfig.new BannerView(getContext(), allBannerList);
        bannerView.setOnItemClickListener(new BannerConfig.OnItemClickListener() {
          @Override
          public void onItemClick(final int position, BannerConfig.Banner banner) {
            JumpIntent.openWithBrowse(context, banner.htmlUrl());
          }
        });
      }
      // The view is detached from any parent first. If that parent is bannerContainer itself, the
      // scan below finds no BannerView and the view is added again with the banner height.
      ViewParent parent = bannerView.getParent();
      if (parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(bannerView);
      }
      int childCount = bannerContainer.getChildCount();
      boolean bannerAdded = false;
      for (int i = 0; i < childCount; i++) {
        View childAt = bannerContainer.getChildAt(i);
        if (childAt instanceof BannerConfig.BannerView) {
          bannerAdded = true;
          break;
        }
      }
      if (!bannerAdded) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        bannerContainer.addView(bannerView, layoutParams);
      }
      bannerView.notifyDataSetChanged();
      bannerView.autoPlay();
      bannerContainer.setVisibility(View.VISIBLE);
    }
  }

  private int getColor() {
    Random random = new Random();
    // nextInt(10) gives 0 through 9, one index per entry in colors.
    return colors[random.nextInt(10)];
  }

  public static class PinyinComparator implements Comparator<Contact> {
    @Override
    public int compare(Contact o1, Contact o2) {
      if ((o1 == null || TextUtils.isEmpty(o1.namePinYinFirst)) && (o2 == null || TextUtils.isEmpty(o2.namePinYinFirst))) return 0;
      if (o1 == null || TextUtils.isEmpty(o1.namePinYinFirst)) return -1;
      if (o2 == null || TextUtils.isEmpty(o2.namePinYinFirst)) return 1;
      // Otherwise initials follow String.compareTo, which compares UTF-16 code units. For example,
      // "A" sorts before "B", and any lowercase initial sorts after every uppercase one.
      return o1.namePinYinFirst.compareTo(o2.namePinYinFirst);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Code 99 is the return from the permission settings screen. It requests the permission
      // again without the dialog, and registers the observer if the permission is now granted.
      case 99:
        registerContactsObserver(false);
        break;
    }
  }
}
