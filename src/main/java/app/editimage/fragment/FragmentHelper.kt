package app.editimage.fragment

/**
 * Called by the frame editor before it builds its pages; they need no preparation.
 */
object FragmentHelper {
    /**
     * This method is empty, so calling it any number of times has no effect.
     */
    fun prepare() {
    }
}
