/*
 * Maps the inactive layout into five slots, root first, and passes the typed views to the parent
 * in its parameter order. No variable is declared, so a binding pass only consumes the dirty flag.
 * invalidateAll sets the flag, hasPendingBindings reads it and executeBindings clears it, all
 * under the object's lock.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.tortevex.chiptuning.R;

public class FragmentUltimateConnectInactiveBindingImpl extends FragmentUltimateConnectInactiveBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The root main_lay is slot 0 (found by its layout tag), so it is not listed here.
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 4 hold, in order, the title, the status, the small text and the
        // countdown-simulation text.
        sViewsWithIds.put(R.id.uc_inactive_title, 1);
        sViewsWithIds.put(R.id.uc_inactive_status, 2);
        sViewsWithIds.put(R.id.uc_inactive_small, 3);
        sViewsWithIds.put(R.id.uc_countdown_simulation_benden, 4);
    }
    private long mDirtyFlags = -1L;

    public FragmentUltimateConnectInactiveBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentUltimateConnectInactiveBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent takes the views in reverse slot order: slot 4 comes first after the root and
        // slot 1 comes last.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // The root is mainLay, so its mapping tag is cleared through that field.
        this.mainLay.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit this binding uses; it overwrites the -1 start value.
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock, so a request made during the pass is kept for the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
