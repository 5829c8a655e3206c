/*
 * Abstract binding for the share_caricature_fragment layout. The static inflate methods inflate
 * that layout through ViewDataBinding.inflateInternal and cast the result to this type. The
 * concrete subclass builds it by passing the mapped views in constructor order.
 */
package app.binding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.binding.R;

import androidx.databinding.DataBindingUtil;

public abstract class ShareCaricatureFragmentBinding extends ViewDataBinding {

    /**
     * Takes thirteen views in a fixed order that the subclass must follow. Only the two linear
     * layouts and the save button are stored; the guidelines, images and text views are not kept.
     */
    public ShareCaricatureFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
          , LinearLayout linearLayoutStart
          , LinearLayout linearLayoutEnd
          , Guideline guidelineLeft
          , Guideline guidelineLeftLine
          , Guideline guidelineRight
          , Guideline guidelineRightLine
          , Guideline guidelineTop
          , Guideline guidelineTopLine
          , ImageView Image
          , ImageView ImageIcon
          , Button btnShareSave
          , TextView shareCaricatureText
          , TextView shareCaricatureTextTwo
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.linearLayoutStart = linearLayoutStart;
        this.linearLayoutEnd = linearLayoutEnd;
        this.btnShareSave = btnShareSave;
    }

    public final LinearLayout linearLayoutStart;

    public final LinearLayout linearLayoutEnd;

    public final Button btnShareSave;

    @NonNull
    public static ShareCaricatureFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with the default component from DataBindingUtil.getDefaultComponent().
        return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ShareCaricatureFragmentBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attach set to false leaves the returned root unattached, so the
        // caller adds it to a container itself. The cast relies on this layout mapping to this
        // binding type.
        return (ShareCaricatureFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.share_caricature_fragment, null, false, component);
    }
}
