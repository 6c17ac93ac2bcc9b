/*
 * Gives typed access to the resizing text view and the image of the view_configuration_info
 * layout, with no bound variables. Every factory resolves to that one layout: the inflate variants
 * create the views and the binding together, while bind wraps a view that is already inflated.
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

import com.tortevex.app.view.AutoResizeTextView;
import com.tortevex.chiptuning.R;

public abstract class ViewConfigurationInfoBinding extends ViewDataBinding {
  @NonNull
  public final AutoResizeTextView content;

  /**
   * content and image are final and set once by the constructor, so they stay tied to the views
   * found when the binding was created.
   */
  @NonNull
  public final ImageView image;

  protected ViewConfigurationInfoBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AutoResizeTextView content, ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.image = image;
  }

  @NonNull
  public static ViewConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // attachToRoot decides whether the new view is added to root; when root is given it still
    // supplies layout parameters.
    return DataBindingUtil.<ViewConfigurationInfoBinding>inflate(inflater, R.layout.view_configuration_info, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ViewConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewConfigurationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // No parent and no attaching: the caller adds the returned view itself.
    return DataBindingUtil.<ViewConfigurationInfoBinding>inflate(inflater, R.layout.view_configuration_info, null, false, bindingComponent);
  }

  public static ViewConfigurationInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ViewConfigurationInfoBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the binding found for this layout id has this type.
    return (ViewConfigurationInfoBinding)bind(bindingComponent, view, R.layout.view_configuration_info);
  }
}
