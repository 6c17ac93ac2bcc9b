/*
 * Holds the views of the response-control fragment layout for a binding that declares no
 * variables, so no binding pass ever writes to these views. The public constructor maps the
 * inflated tree into ten slots using the id table below. The private constructor then hands the
 * typed views to the parent and keeps the root for itself. invalidateAll, hasPendingBindings and
 * executeBindings share mDirtyFlags under the object's lock: it is set to 0x1 to ask for a pass,
 * is non-zero while a pass is pending, and is zeroed when the pass runs.
 */
package com.tortevex.chiptuning.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.tortevex.chiptuning.R;

public class FragmentResponseControlBindingImpl extends FragmentResponseControlBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id maps to its slot in the bindings array; slot 0 is the root, found by its tag, so
        // the ids take slots 1 to 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_response_control_turn_onoff, 1);
        sViewsWithIds.put(R.id.view_response_control_modes, 2);
        sViewsWithIds.put(R.id.text_response_control_title, 3);
        sViewsWithIds.put(R.id.text_response_control_active_firstline, 4);
        sViewsWithIds.put(R.id.text_response_control_active_secondline, 5);
        sViewsWithIds.put(R.id.text_response_control_inactive_firstline, 6);
        sViewsWithIds.put(R.id.text_response_control_inactive_secondline, 7);
        sViewsWithIds.put(R.id.text_response_control_inactive_description, 8);
        sViewsWithIds.put(R.id.progress_response_control, 9);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    private long mDirtyFlags = -1L;

    public FragmentResponseControlBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root plus the nine ids in the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentResponseControlBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the parent's parameter order, not slot order; for example slot
        // 9, the progress image, is the second argument. The zero means no observable fields are
        // tracked.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (com.tortevex.app.view.ResponseControlModesView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root's tag was needed only to find it while mapping, so it is cleared once the view
        // is stored.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first pass is scheduled as soon as the object is built.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces whatever was pending, including the -1 start value, with the single bit
                // this binding uses.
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
        // The flags are copied and zeroed in one locked step, so an invalidateAll that arrives
        // during the pass sets them again and schedules another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
