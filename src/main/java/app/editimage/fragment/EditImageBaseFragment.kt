package app.editimage.fragment

import androidx.fragment.app.Fragment
import com.xinlan.imageeditlibrary.editimage.EditImageActivity

/**
 * Base of the page editor's panels: each is hosted by EditImageActivity.
 */
open class EditImageBaseFragment : Fragment() {
    /**
     * This fails when the fragment is detached or hosted by any other activity.
     */
    val editActivity: EditImageActivity
        get() = activity as EditImageActivity

    fun editImageActivity(): EditImageActivity = editActivity
}
