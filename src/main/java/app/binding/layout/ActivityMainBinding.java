/*
 * Base binding for the main activity layout: it hands its setup to ViewDataBinding and keeps the
 * single frameLayout view that the subclass supplies.
 */
package app.binding.layout;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityMainBinding extends ViewDataBinding {

    public ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount
          , FrameLayout frameLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayout = frameLayout;
    }

    public final FrameLayout frameLayout;

}
