/*
 * Binds the upselling layout. Mapping puts the root in slot 0, the three texts tagged binding_1 to
 * binding_3 in slots 1 to 3, and the buttons in slots 4 and 5. setViewmodel and invalidateAll each
 * set a dirty bit and request a rebind. When executeBindings later runs, it takes the bits under
 * the lock. If either bit is set, it reads the title, description title and description from the
 * model using the root's context and writes them to the three texts. setVariable lets generic code
 * set the model by its BR id.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.tortevex.chiptuning.BR;
import com.tortevex.chiptuning.R;

/**
 * Binds an UpsellingViewModel to the three tagged texts. The dirty bits are 0x1 viewmodel and 0x2
 * full rebind.
 */
public class FragmentUpsellingBindingImpl extends FragmentUpsellingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The texts are found by their tags binding_1 to binding_3; the buttons by id in slots 4
        // and 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.add, 4);
        sViewsWithIds.put(R.id.shop, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    private long mDirtyFlags = -1L;

    public FragmentUpsellingBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, the three tagged texts and the two buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentUpsellingBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The view model is a plain object, not observed, so there are no local fields.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each tag was needed only to find its view during mapping, so it is cleared as soon as
        // the view is stored.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-rebind bit. Because executeBindings tests both bits with the
                // mask 0x3, this reloads the texts just as a new model does.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewmodel id is accepted; any other id returns false and changes nothing. A
        // value of the wrong type makes the cast throw ClassCastException.
        if (BR.viewmodel == variableId) {
            setViewmodel((com.tortevex.app.viewmodel.UpsellingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.tortevex.app.viewmodel.UpsellingViewModel Viewmodel) {
        // The field is written before the flag, so the pass that the flag triggers reads this
        // model.
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // OR keeps any pending full-rebind bit; for example, a set after invalidateAll turns
            // 0x2 into 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its viewmodel property changed.
        notifyPropertyChanged(BR.viewmodel);
        // Asks for a pass; the texts change only when executeBindings runs.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Example: after setViewmodel the flags are 0x1, 0x1 & 0x3 is non-zero, so all three texts
        // are reloaded, and the flags are left at zero.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence viewmodelGetTitleGetRootContext = null;
        java.lang.CharSequence viewmodelGetDescriptionTitleGetRootContext = null;
        java.lang.CharSequence viewmodelGetDescriptionGetRootContext = null;
        // The field is read once, so all three texts come from the same model even if another
        // model is set during the pass.
        com.tortevex.app.viewmodel.UpsellingViewModel viewmodel = mViewmodel;

        // Both bits share this branch, so the texts are read whether a new model arrived or
        // everything was invalidated.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null view model all three texts are cleared.
                if (viewmodel != null) {
                    // read viewmodel.getTitle(getRoot().getContext())
                    viewmodelGetTitleGetRootContext = viewmodel.getTitle(getRoot().getContext());
                    // read viewmodel.getDescriptionTitle(getRoot().getContext())
                    viewmodelGetDescriptionTitleGetRootContext = viewmodel.getDescriptionTitle(getRoot().getContext());
                    // read viewmodel.getDescription(getRoot().getContext())
                    viewmodelGetDescriptionGetRootContext = viewmodel.getDescription(getRoot().getContext());
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Each text view gets its own value; when the model is null the views are given null
            // text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewmodelGetTitleGetRootContext);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewmodelGetDescriptionTitleGetRootContext);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewmodelGetDescriptionGetRootContext);
        }
    }
}
