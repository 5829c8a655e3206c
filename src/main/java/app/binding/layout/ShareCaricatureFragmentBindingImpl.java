/*
 * Concrete binding for share_caricature_fragment. The one-argument constructor maps the view tree
 * into fourteen slots using sViewsWithIds. The second constructor passes those views to the base
 * class, clears the root tag, attaches the binding to the root and requests a rebind. With no
 * variables or observed fields, executeBindings only resets the dirty flags.
 */
package app.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;

import app.binding.R;

public class ShareCaricatureFragmentBindingImpl extends ShareCaricatureFragmentBinding {

    /**
     * No included sub-layouts are mapped.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 holds the root, so the thirteen registered ids occupy slots 1 to 13.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * All bits are set at construction, so hasPendingBindings() reports true until executeBindings() runs.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout constraintLayout;

    static {
        sViewsWithIds.put(R.id.guidelineTop, 1);
        sViewsWithIds.put(R.id.guidelineTopLine, 2);
        sViewsWithIds.put(R.id.guidelineRight, 3);
        sViewsWithIds.put(R.id.guidelineLeft, 4);
        sViewsWithIds.put(R.id.btnShareSave, 5);
        sViewsWithIds.put(R.id.guidelineLeftLine, 6);
        sViewsWithIds.put(R.id.guidelineRightLine, 7);
        sViewsWithIds.put(R.id.linearLayoutEnd, 8);
        sViewsWithIds.put(R.id.linearLayoutStart, 9);
        sViewsWithIds.put(R.id.Image, 10);
        sViewsWithIds.put(R.id.shareCaricatureText, 11);
        sViewsWithIds.put(R.id.shareCaricatureTextTwo, 12);
        sViewsWithIds.put(R.id.checkImage, 13);
    }

    public ShareCaricatureFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public ShareCaricatureFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order. linearLayoutStart is registered
        // at slot 9 and comes first, and linearLayoutEnd at slot 8 comes second. The ImageIcon
        // parameter receives bindings[13], the view with id checkImage.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[8]
            , (Guideline) bindings[4]
            , (Guideline) bindings[6]
            , (Guideline) bindings[3]
            , (Guideline) bindings[7]
            , (Guideline) bindings[1]
            , (Guideline) bindings[2]
            , (ImageView) bindings[10]
            , (ImageView) bindings[13]
            , (Button) bindings[5]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            );
        this.constraintLayout = (ConstraintLayout) bindings[0];
        // The mapper has already matched this tag before construction, so it is removed from the
        // root.
        this.constraintLayout.setTag(null);
        setRootTag(root);
        // Comes after all fields are assigned, so the requested rebind works on a fully built
        // binding.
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

    /**
     * Sets flag 1 under the lock, then calls requestRebind() outside it.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
