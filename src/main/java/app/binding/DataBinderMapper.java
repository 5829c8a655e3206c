/*
 * Maps layout resources to binding classes for three layouts. A layout id is first turned into a
 * small code through layoutCodes. The root view's tag must then match the expected tag string
 * before the matching binding is built. getLayoutId goes the other way, from tag to layout id, and
 * collectDependencies adds the base adapters mapper as one further mapper.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;

import app.binding.layout.ActivityMainBindingImpl;
import app.binding.layout.HomeFragmentBindingImpl;
import app.binding.layout.ShareCaricatureFragmentBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapper extends androidx.databinding.DataBinderMapper {

    // layout resource id -> internal binding code
    public static final SparseIntArray layoutCodes = new SparseIntArray(3);

    static {
        layoutCodes.put(R.layout.activity_main, 1);
        layoutCodes.put(R.layout.home_fragment, 2);
        layoutCodes.put(R.layout.share_caricature_fragment, 3);
    }

    @Override
    public List<androidx.databinding.DataBinderMapper> collectDependencies() {
        ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int code) {
        // For example, R.layout.home_fragment gives 2, so the tag must be exactly
        // "layout/home_fragment_0" or an IllegalArgumentException is thrown. An unmapped id gives
        // 0, skips the block and returns null.
        int codeObj = layoutCodes.get(code);
        if (codeObj > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (codeObj) {
                case 1: {
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case 2: {
                    if ("layout/home_fragment_0".equals(tag)) {
                        return new HomeFragmentBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for home_fragment is invalid. Received: " + tag);
                }
                case 3: {
                    if ("layout/share_caricature_fragment_0".equals(tag)) {
                        return new ShareCaricatureFragmentBindingImpl(dataBindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for share_caricature_fragment is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        // A null or empty array returns null before any lookup. For a mapped layout only the first
        // view's tag is checked, and a missing tag throws. Every path that does not throw returns
        // null.
        if (views == null || views.length == 0) {
            return null;
        }
        int code = layoutCodes.get(layoutId);
        if (code > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag becomes an empty string, because a switch on a null String throws
        // NullPointerException. Unknown tags, including that empty one, return 0.
        switch (tag == null ? "" : tag) {
            case "layout/activity_main_0": return R.layout.activity_main;
            case "layout/home_fragment_0": return R.layout.home_fragment;
            case "layout/share_caricature_fragment_0": return R.layout.share_caricature_fragment;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
