/*
 * Gates the image editor behind the storage permissions. It opens the editor at once if they are
 * held, otherwise it shows a rationale or asks the system. The result handler opens the editor
 * only if every permission was granted.
 */
package app.home.permission

import android.Manifest
import com.dorratro.caricature.pages.home.HomeFragment
import permissions.dispatcher.PermissionUtils

val getPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)


fun HomeFragment.startWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *getPermissions)) {
        openEditImage()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *getPermissions)) {
            proceedPermissionRequest(PermissionRetryCallback(this))
        } else {
            // Request code 0 is the only code onStoragePermissionResult acts on; other codes are
            // ignored.
            requestPermissions(getPermissions,0)
        }
    }
}

fun HomeFragment.onStoragePermissionResult(requestCode: Int, grantResults: IntArray) {

    when (requestCode) {
        0 -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openEditImage()
            } else {
               emptyHook()
            }
        }
    }
}
