/*
 * Gives typed access to the toolbar, tab row and view pager of the configuration info screen. The
 * binding is built either by inflating the layout or by binding a view that is already inflated.
 * Every inflate overload ends in DataBindingUtil.inflate with the activity_configuration_info id,
 * and the bind overloads end in the inherited bind lookup by the same id. Overloads that take no
 * component use the default one. A subclass supplies the three views through the protected
 * constructor.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortevex.chiptuning.R;

/**
 * Holds the activity_configuration_info layout: a toolbar, tabs and a view pager. No variables are
 * declared, so the activity wires these views from code.
 */
public abstract class ActivityConfigurationInfoBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewpager;

  /**
   * The local field count tells the parent how many observable fields to watch; the views
   * themselves are not observed.
   */
  protected ActivityConfigurationInfoBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TabLayout tabs, Toolbar toolbar, ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @NonNull
  public static ActivityConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new view is added to root; with false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivityConfigurationInfoBinding>inflate(inflater, R.layout.activity_configuration_info, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // With no parent, the root view's layout attributes from the XML are not applied until the
    // view is added somewhere.
    return DataBindingUtil.<ActivityConfigurationInfoBinding>inflate(inflater, R.layout.activity_configuration_info, null, false, bindingComponent);
  }

  public static ActivityConfigurationInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects the root view of an activity_configuration_info layout.
   */
  public static ActivityConfigurationInfoBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (ActivityConfigurationInfoBinding)bind(bindingComponent, view, R.layout.activity_configuration_info);
  }
}
