/*
 * Hosts a DynamicListFragment in the shared card container, and closes the activity when the
 * fragment's back button is pressed.
 */
package com.sollavio.apple.card.activity;

import android.os.Bundle;

import com.sollavio.apple.R;
import com.sollavio.apple.card.fragment.DynamicListFragment;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.card.utils.BackClickListener;
import com.sollavio.base.ui.activity.BaseActivity;

public class DynamicListActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card_main);

    // Created fresh on each onCreate, with no arguments passed in.
    DynamicListFragment fragment = new DynamicListFragment();
    fragment.setOnBackClickListener(new BackClickListener() {
      @Override
      public void backClick(ViewType backKey) {
        // The fragment's back click finishes the activity directly rather than going through
        // onBackPressed.
        finish();
      }
    });
    addFragment(R.id.container, fragment);
    showFragment(fragment);
  }
}
