/*
 * Concrete binding for home_fragment. The one-argument constructor maps the view tree into an
 * array indexed by the ids in sViewsWithIds and passes those views to the base constructor. It
 * then marks the binding dirty and requests a rebind. There are no variables or observed fields,
 * so executeBindings only clears the dirty flags.
 */
package app.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.home.permission.HomeViewModel;

import androidx.databinding.DataBindingComponent;

import app.binding.R;

public class HomeFragmentBindingImpl extends HomeFragmentBinding {

    /**
     * Null means the layout has no included sub-layouts to map.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 holds the root, so the sixteen
     * ids fill slots 1 to 16.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts as all ones, so the binding counts as dirty until the first executeBindings() call.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final FrameLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.guideline1, 1);
        sViewsWithIds.put(R.id.guideline8, 2);
        sViewsWithIds.put(R.id.guideline5, 3);
        sViewsWithIds.put(R.id.guideline9, 4);
        sViewsWithIds.put(R.id.guideline4, 5);
        sViewsWithIds.put(R.id.guideline2, 6);
        sViewsWithIds.put(R.id.guideline10, 7);
        sViewsWithIds.put(R.id.guideline12, 8);
        sViewsWithIds.put(R.id.guideline11, 9);
        sViewsWithIds.put(R.id.guideline6, 10);
        sViewsWithIds.put(R.id.guideline7, 11);
        sViewsWithIds.put(R.id.guideline3, 12);
        sViewsWithIds.put(R.id.imageView, 13);
        sViewsWithIds.put(R.id.checkImage, 14);
        sViewsWithIds.put(R.id.recommendMine, 15);
        sViewsWithIds.put(R.id.recommendAdvertisement, 16);
    }

    public HomeFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 17 is the root plus the sixteen registered ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public HomeFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not the slot order. For
        // example, guideline2 is registered at slot 6 and is the third argument, bindings[6],
        // while imageView at slot 13 comes first.
        super(bindingComponent, root, 0
            , (ImageView) bindings[13]
            , (Guideline) bindings[1]
            , (Guideline) bindings[6]
            , (Guideline) bindings[12]
            , (Guideline) bindings[5]
            , (Guideline) bindings[3]
            , (Guideline) bindings[10]
            , (Guideline) bindings[11]
            , (Guideline) bindings[2]
            , (Guideline) bindings[4]
            , (Guideline) bindings[7]
            , (Guideline) bindings[9]
            , (Guideline) bindings[8]
            , (ImageView) bindings[14]
            , (ImageView) bindings[16]
            , (ImageView) bindings[15]
            );
        this.rootLayout = (FrameLayout) bindings[0];
        // The tag has already been matched in DataBinderMapper.getDataBinder before this
        // constructor runs, so it is cleared from the root here.
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view, so it can be found again from that view.
        setRootTag(root);
        // Runs last, so every field above is assigned before a rebind is requested.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0L;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
            // Uses flag value 2, where the other bindings use 1. hasPendingBindings() only tests for nonzero, so
            // both count as dirty.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }




    @Override
    public void setViewModel(@Nullable HomeViewModel viewModel) {
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
