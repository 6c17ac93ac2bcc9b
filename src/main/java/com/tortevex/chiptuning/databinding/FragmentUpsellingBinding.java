/*
 * Declares the upselling layout's two button handles, the viewmodel variable and the static
 * factories. inflate and bind hand off to DataBindingUtil with the upselling layout id, which
 * returns the subclass. That subclass maps the views and implements setViewmodel, which stores the
 * model and asks for a rebind. The getter returns whatever was stored last.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tortevex.app.viewmodel.UpsellingViewModel;
import com.tortevex.chiptuning.R;

/**
 * Holds the fragment_upselling layout. The three texts come from the viewmodel variable; the two
 * buttons get their click listeners from code.
 */
public abstract class FragmentUpsellingBinding extends ViewDataBinding {
  @NonNull
  public final Button add;

  @NonNull
  public final Button shop;

  /**
   * Written only by the subclass setter, and null until a model is set.
   */
  @Bindable
  protected UpsellingViewModel mViewmodel;

  protected FragmentUpsellingBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button add, Button shop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.add = add;
    this.shop = shop;
  }

  /**
   * Stores the model and schedules a pass; null is accepted.
   */
  public abstract void setViewmodel(@Nullable UpsellingViewModel viewmodel);

  /**
   * Returns the last model set, or null if none has been set.
   */
  @Nullable
  public UpsellingViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static FragmentUpsellingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUpsellingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // root supplies the layout parameters; the tree joins root only when attachToRoot is true.
    return DataBindingUtil.<FragmentUpsellingBinding>inflate(inflater, R.layout.fragment_upselling, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentUpsellingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUpsellingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Detached tree with no parent.
    return DataBindingUtil.<FragmentUpsellingBinding>inflate(inflater, R.layout.fragment_upselling, null, false, bindingComponent);
  }

  public static FragmentUpsellingBinding bind(@NonNull View view) {
    // For an already inflated tree, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects the root view of a fragment_upselling layout.
   */
  public static FragmentUpsellingBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The layout id selects the binding for the view, and the cast narrows the result.
    return (FragmentUpsellingBinding)bind(bindingComponent, view, R.layout.fragment_upselling);
  }
}
