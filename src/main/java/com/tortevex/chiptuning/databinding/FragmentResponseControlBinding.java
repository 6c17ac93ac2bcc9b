/*
 * Gives typed access to the nine views of the response control fragment: an on/off image, a
 * progress image, six text views and a modes view. The binding is created by inflating
 * fragment_response_control or by binding an existing view of that layout. Every inflate overload
 * ends in DataBindingUtil.inflate with that layout id, and every bind overload ends in the
 * inherited lookup by the same id. The default component is used when none is given. The fields
 * are final and set once in the protected constructor.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.tortevex.app.view.ResponseControlModesView;
import com.tortevex.chiptuning.R;

/**
 * Holds the fragment_response_control layout. No variables are declared; the fragment sets texts,
 * images and listeners through these fields.
 */
public abstract class FragmentResponseControlBinding extends ViewDataBinding {
  @NonNull
  public final ImageView buttonResponseControlTurnOnoff;

  @NonNull
  public final ImageView progressResponseControl;

  @NonNull
  public final TextView textResponseControlActiveFirstline;

  @NonNull
  public final TextView textResponseControlActiveSecondline;

  @NonNull
  public final TextView textResponseControlInactiveDescription;

  @NonNull
  public final TextView textResponseControlInactiveFirstline;

  @NonNull
  public final TextView textResponseControlInactiveSecondline;

  @NonNull
  public final TextView textResponseControlTitle;

  @NonNull
  public final ResponseControlModesView viewResponseControlModes;

  /**
   * Parameters follow the alphabetical order of the field names, not the layout order, so a
   * subclass must match views to parameters by name. Among the six TextView parameters, a swapped
   * argument still compiles, so only the order guards against mixing them up.
   */
  protected FragmentResponseControlBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, ImageView buttonResponseControlTurnOnoff,
      ImageView progressResponseControl, TextView textResponseControlActiveFirstline,
      TextView textResponseControlActiveSecondline,
      TextView textResponseControlInactiveDescription,
      TextView textResponseControlInactiveFirstline,
      TextView textResponseControlInactiveSecondline, TextView textResponseControlTitle,
      ResponseControlModesView viewResponseControlModes) {
    // The local field count is the number of observable fields the parent watches for changes.
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonResponseControlTurnOnoff = buttonResponseControlTurnOnoff;
    this.progressResponseControl = progressResponseControl;
    this.textResponseControlActiveFirstline = textResponseControlActiveFirstline;
    this.textResponseControlActiveSecondline = textResponseControlActiveSecondline;
    this.textResponseControlInactiveDescription = textResponseControlInactiveDescription;
    this.textResponseControlInactiveFirstline = textResponseControlInactiveFirstline;
    this.textResponseControlInactiveSecondline = textResponseControlInactiveSecondline;
    this.textResponseControlTitle = textResponseControlTitle;
    this.viewResponseControlModes = viewResponseControlModes;
  }

  @NonNull
  public static FragmentResponseControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated view to root; false uses root only for layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentResponseControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentResponseControlBinding>inflate(inflater, R.layout.fragment_response_control, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentResponseControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentResponseControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // No parent is given, so layout attributes on the root element are not applied until the view
    // is added to one.
    return DataBindingUtil.<FragmentResponseControlBinding>inflate(inflater, R.layout.fragment_response_control, null, false, bindingComponent);
  }

  public static FragmentResponseControlBinding bind(@NonNull View view) {
    // Uses the default component, the one set through DataBindingUtil.setDefaultComponent, or null
    // if none was set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Expects the root view of a fragment_response_control layout.
   */
  public static FragmentResponseControlBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    return (FragmentResponseControlBinding)bind(bindingComponent, view, R.layout.fragment_response_control);
  }
}
