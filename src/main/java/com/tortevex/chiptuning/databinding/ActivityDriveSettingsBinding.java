/*
 * Gives typed access to the view pager and page indicator of the drive settings screen. It is
 * created by inflating activity_drive_settings or by binding an already inflated view of that
 * layout. The inflate overloads funnel into the two that call DataBindingUtil.inflate, and the
 * plain bind overload forwards to the one that passes a component; a missing component becomes the
 * default one. The fields are final and set once by the protected constructor from a subclass.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortevex.app.view.PageIndicatorView;
import com.tortevex.chiptuning.R;

/**
 * Holds the activity_drive_settings layout: the chip pager and its page indicator. No variables are
 * declared.
 */
public abstract class ActivityDriveSettingsBinding extends ViewDataBinding {
  @NonNull
  public final PageIndicatorView pageIndicator;

  @NonNull
  public final ViewPager viewPager;

  /**
   * The parameters list the indicator before the pager, so a subclass must pass them in that order
   * whatever the slots of its mapped array.
   */
  protected ActivityDriveSettingsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, PageIndicatorView pageIndicator, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pageIndicator = pageIndicator;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityDriveSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true makes root the parent of the inflated view; false keeps root only
    // as the source of layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityDriveSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivityDriveSettingsBinding>inflate(inflater, R.layout.activity_drive_settings, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityDriveSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityDriveSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivityDriveSettingsBinding>inflate(inflater, R.layout.activity_drive_settings, null, false, bindingComponent);
  }

  public static ActivityDriveSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects the root view of an activity_drive_settings layout.
   */
  public static ActivityDriveSettingsBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (ActivityDriveSettingsBinding)bind(bindingComponent, view, R.layout.activity_drive_settings);
  }
}
