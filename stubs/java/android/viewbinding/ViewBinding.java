// Stand-in for the androidx viewbinding interface android.viewbinding.ViewBinding. The data-binding
// 9.5.0 library's ViewDataBinding implements it, and no served artifact provides it for this setup
// (support libraries 28.0.0, no androidx), so this file declares its one member.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
