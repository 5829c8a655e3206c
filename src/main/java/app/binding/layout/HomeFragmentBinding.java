/*
 * Abstract binding for the home_fragment layout. The static inflate methods inflate that layout
 * through ViewDataBinding.inflateInternal and cast the result to this type. The concrete subclass
 * passes the mapped views to the constructor and implements setViewModel.
 */
package app.binding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.binding.R;
import app.home.permission.HomeViewModel;

import androidx.databinding.DataBindingUtil;

public abstract class HomeFragmentBinding extends ViewDataBinding {

    /**
     * Takes sixteen views in a fixed order that the subclass's call must follow. Only imageView is
     * stored as a field; the guidelines and the other image views are not kept here.
     */
    public HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
          , ImageView imageView
          , Guideline guideline1
          , Guideline guideline2
          , Guideline guideline3
          , Guideline guideline4
          , Guideline guideline5
          , Guideline guideline6
          , Guideline guideline7
          , Guideline guideline8
          , Guideline guideline9
          , Guideline guideline10
          , Guideline guideline11
          , Guideline guideline12
          , ImageView checkImage
          , ImageView recommendAdvertisement
          , ImageView recommendMine
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
    }

    public final ImageView imageView;

    /**
     * Inflates with the default component from DataBindingUtil.getDefaultComponent().
     */
    @NonNull
    public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static HomeFragmentBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attach set to false leaves the returned root unattached, so the
        // caller must add it to a container. The cast depends on the mapper returning this binding
        // type for home_fragment.
        return (HomeFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.home_fragment, null, false, component);
    }

    public abstract void setViewModel(@Nullable HomeViewModel viewModel);

}
