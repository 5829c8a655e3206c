package app.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;

import app.binding.R;

/**
 * Binding for activity_main. The root ConstraintLayout is at index 0, and the FrameLayout id maps
 * to index 1.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1 so that every bit reads as dirty until the first executeBindings() clears it.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout constraintLayout;

    static {
        // The value 1 is the slot in the bindings array. It must match the index cast in the
        // constructor below.
        sViewsWithIds.put(R.id.frameLayout, 1);
    }

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Allocates 2 slots: root at 0 and the one id-mapped view at 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            );
        this.constraintLayout = (ConstraintLayout) bindings[0];
        // The root's tag is cleared after binding, so the mapper's tag check only holds for a
        // freshly inflated view.
        this.constraintLayout.setTag(null);
        setRootTag(root);
        // Runs last, once every field is assigned.
        invalidateAll();
    }

    /**
     * Clears all pending flags under the instance lock, so concurrent hasPendingBindings() calls see a consistent
     * value.
     */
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

    /**
     * Sets a single flag and then calls requestRebind(). The flag is set before requestRebind() so that it sees pending
     * work.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
