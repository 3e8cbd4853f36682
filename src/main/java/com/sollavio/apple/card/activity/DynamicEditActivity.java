/*
 * Wraps a single DynamicEditFragment, handing it the "allList" list from the launching intent.
 * Every change the fragment reports becomes a RESULT_OK result carrying the updated list under the
 * same key, and a successful save also closes the screen.
 */
package com.sollavio.apple.card.activity;

import android.content.Intent;
import android.os.Bundle;

import com.sollavio.apple.R;
import com.sollavio.apple.card.fragment.DynamicEditFragment;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.card.utils.BackClickListener;
import com.sollavio.apple.card.utils.DataChangedListener;
import com.sollavio.base.ui.activity.BaseActivity;

import java.util.ArrayList;

public class DynamicEditActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_card_main);

    DynamicEditFragment fragment = new DynamicEditFragment();
    Bundle bundle = new Bundle();
    // The list is passed on under the same "allList" key, and it is null if the caller supplied
    // none.
    bundle.putParcelableArrayList("allList", getIntent().getParcelableArrayListExtra("allList"));
    fragment.setArguments(bundle);
    fragment.setOnBackClickListener(new BackClickListener() {
      @Override
      public void backClick(ViewType backKey) {
        // Unlike the card editor, the fragment's back button closes the screen with no
        // confirmation.
        finish();
      }
    });
    fragment.setOnDataChangedListener(new DataChangedListener<ArrayList<RichInfo>>() {
      @Override
      public void dataChanged(ArrayList<RichInfo> data, boolean savedSuccess) {
        Intent intent = new Intent();
        // The result is set on each change, so the last reported list is returned even when the
        // screen is closed without a successful save.
        intent.putParcelableArrayListExtra("allList", data);
        setResult(RESULT_OK, intent);
        if (savedSuccess) {
          finish();
        }
      }
    });
    addFragment(R.id.container, fragment);
    showFragment(fragment);
  }
}
