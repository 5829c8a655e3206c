/*
 * Lets a rationale prompt resume the storage request, re-asking with code 0; proceed does nothing
 * once the fragment has been garbage-collected.
 */
package app.home.permission

import com.dorratro.caricature.pages.home.HomeFragment
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

class PermissionRetryCallback(target: HomeFragment) : PermissionRequest {
    private val weakTarget: WeakReference<HomeFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(getPermissions,0)
    }

    override fun cancel() {
    }
}
