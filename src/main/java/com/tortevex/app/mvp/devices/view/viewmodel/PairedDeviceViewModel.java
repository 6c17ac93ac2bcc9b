/*
 * An observable view model for one paired device: a serial number, an optional name, a Type and a
 * checked flag. setName and toggle notify data binding so that bound views refresh. Equality and
 * hashing use serial number, name and type but not the checked flag. Toggling therefore keeps list
 * lookups working, while renaming changes which entries are equal.
 */
package com.tortevex.app.mvp.devices.view.viewmodel;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tortevex.chiptuning.BR;

public class PairedDeviceViewModel extends BaseObservable {

    @NonNull
    private String serialNumber;

    @Nullable
    private String name;

    /**
     * Starts false and changes only through toggle.
     */
    private boolean isChecked;

    @NonNull
    private Type type;

    public PairedDeviceViewModel(@NonNull final String serialNumber, @Nullable final String name, @NonNull final Type type) {
        this.serialNumber = serialNumber;
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PairedDeviceViewModel)) return false;

        PairedDeviceViewModel that = (PairedDeviceViewModel) o;

        if (!serialNumber.equals(that.serialNumber)) return false;
        // Two null names count as equal; a null and a non-null name do not.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result = serialNumber.hashCode();
        // A null name contributes 0. Checked state is left out so the hash matches equals.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + type.hashCode();
        return result;
    }

    @NonNull
    public String getSerialNumber() {
        return serialNumber;
    }

    @Bindable
    @Nullable
    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;

        // data binding id of the "name" property
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public boolean isChecked() {
        return isChecked;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    public void toggle() {
        // Flips the flag. Example: false becomes true, and the bound "checked" views refresh.
        this.isChecked = !isChecked;

        // data binding id of the "checked" property
        notifyPropertyChanged(BR.checked);
    }

    public enum Type {
        ULTIMATE_CONNECT,
        RESPONSE_CONTROL
    }
}
