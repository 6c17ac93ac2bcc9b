/*
 * Declares the inactive ultimate-connect layout's view handles and the static factories for them.
 * inflate creates the tree from the layout resource, and bind attaches to a tree that already
 * exists. Each path ends in DataBindingUtil, which builds the subclass that maps the views and
 * sets these final fields once through the protected constructor. Overloads without a component
 * fall back to the default one.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevex.chiptuning.R;

/**
 * Holds the fragment_ultimate_connect_inactive layout. Its root is main_lay, so mainLay is the root
 * view. No variables are declared.
 */
public abstract class FragmentUltimateConnectInactiveBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout mainLay;

  /**
   * The same id has a field in the countdown and active bindings, but each binding holds the view
   * from its own layout tree.
   */
  @NonNull
  public final TextView ucCountdownSimulationBenden;

  @NonNull
  public final TextView ucInactiveSmall;

  @NonNull
  public final TextView ucInactiveStatus;

  @NonNull
  public final TextView ucInactiveTitle;

  /**
   * Only the subclass calls this, passing the views from their mapped slots in this parameter
   * order.
   */
  protected FragmentUltimateConnectInactiveBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout mainLay, TextView ucCountdownSimulationBenden,
      TextView ucInactiveSmall, TextView ucInactiveStatus, TextView ucInactiveTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainLay = mainLay;
    this.ucCountdownSimulationBenden = ucCountdownSimulationBenden;
    this.ucInactiveSmall = ucInactiveSmall;
    this.ucInactiveStatus = ucInactiveStatus;
    this.ucInactiveTitle = ucInactiveTitle;
  }

  @NonNull
  public static FragmentUltimateConnectInactiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component and defers to the full overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUltimateConnectInactiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // The tree is given layout parameters from root and is added to root only when attachToRoot is
    // true.
    return DataBindingUtil.<FragmentUltimateConnectInactiveBinding>inflate(inflater, R.layout.fragment_ultimate_connect_inactive, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentUltimateConnectInactiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Defers with the default component to the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentUltimateConnectInactiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Builds the tree with no parent and leaves it detached.
    return DataBindingUtil.<FragmentUltimateConnectInactiveBinding>inflate(inflater, R.layout.fragment_ultimate_connect_inactive, null, false, bindingComponent);
  }

  public static FragmentUltimateConnectInactiveBinding bind(@NonNull View view) {
    // For a view that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects the root view of a fragment_ultimate_connect_inactive layout.
   */
  public static FragmentUltimateConnectInactiveBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The layout id picks the binding for the view, and the cast narrows the base-type result.
    return (FragmentUltimateConnectInactiveBinding)bind(bindingComponent, view, R.layout.fragment_ultimate_connect_inactive);
  }
}
