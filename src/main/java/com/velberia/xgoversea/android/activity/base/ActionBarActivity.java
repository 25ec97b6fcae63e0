/*
 * Base activity that gives each subclass a shared action bar. initPage sets the layout, stores the
 * title, then calls initViews and bindListeners, which subclasses override and extend. The left
 * image closes only the current screen, and the right image closes every activity held in
 * ActivityStack. Each instance pushes itself onto that stack in onCreate and removes itself in
 * onDestroy.
 */
package com.velberia.xgoversea.android.activity.base;

import app.account.presenter.AccountPresenter;
import app.sdk.util.ActivityStack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velberia.oversea.android.R;

public class ActionBarActivity extends Activity implements View.OnClickListener {

  public String logTag = this.getClass().getName();

  public ImageView leftImage;

  public TextView titleView;

  public ImageView rightImage;

  private String title;

  public void initViews() {
    titleView = findViewById(R.id.ks_actionbar_title);
    if (this.title != null) {
      titleView.setText(this.title);
    }
    leftImage = findViewById(R.id.ks_actionbar_left_img);
    leftImage.setVisibility(View.VISIBLE);
    rightImage = findViewById(R.id.actionbar_right);
  }

  public void bindListeners() {
    leftImage.setOnClickListener(this);
    rightImage.setOnClickListener(this);
  }

  /**
   * The order matters: findViewById works only after setContentView, the title must be stored
   * before initViews reads it, and bindListeners needs the images that initViews has found.
   */
  public void initPage(int layoutId, String title) {
    setContentView(layoutId);
    this.title = title;
    initViews();
    bindListeners();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();

    if (id == leftImage.getId()) {
      finish();
    } else if (id == rightImage.getId()) {
      ActivityStack.finishAll();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);

    ActivityStack.push(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Runs for every destroyed screen, not only the last one on the stack.
    AccountPresenter.getInstance().clearDisposables();

    ActivityStack.remove(this);
  }
}
