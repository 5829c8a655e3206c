/*
 * Hosts the app's navigation graph and shows a title bar only while the share-caricature screen is
 * on top. On that screen it pads the content by the status-bar height, because configureNavigation
 * makes the status bar translucent. A result from the image editor with request code 880 and a
 * true "image_is_edit" extra opens the share screen. While that screen is showing, back presses
 * are passed to it and do not pop the stack. onCreate must find the nav controller before
 * configureNavigation and before any listener or back call uses the lateinit field, and onDestroy
 * detaches the listener.
 */
package com.dorratro.caricature

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import app.network.callback.BasicCallback
import app.binding.layout.ActivityMainBinding
import com.dorratro.caricature.pages.share_caricature.ShareCaricatureFragment

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var navController: NavController

    /**
     * Public so ShareCaricatureFragment can attach its back handler. It holds whatever
     * View.inflate returns in onCreate and stays null until then, so every use goes through a safe
     * call.
     */
    var actionBarView: View? = null

    private inner class NavDestinationListener : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(
            controller: NavController,
            destination: NavDestination,
            arguments: Bundle?
        ) {
            // The platform's status_bar_height dimen is looked up by name. If the lookup returns 0
            // (not found), no padding is applied.
            var statusBarHeight = 0
            val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }

            // Every destination other than the share screen clears the padding, so leaving that
            // screen undoes it. For example, a 63 px status bar gives the frame a top padding of
            // 63 px only on the share screen.
            if (destination.id != R.id.shareCaricatureFragment) {
                binding.frameLayout.setPadding(0, 0, 0, 0)
                actionBarView?.visibility = View.GONE
            } else {
                binding.frameLayout.setPadding(0, statusBarHeight, 0, 0)
                actionBarView?.visibility = View.VISIBLE
                val title = actionBarView?.findViewById<TextView>(R.id.textView)
                // The title shown is the destination's label from the navigation graph.
                title?.text = destination.label
            }
        }
    }

    private val destinationListener = NavDestinationListener()

    fun configureNavigation(navController: NavController) {
        // The translucent status bar lets content draw underneath it, which is why the listener
        // adds top padding.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        navController.addOnDestinationChangedListener(destinationListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 880 is the request code HomeFragment and ShareCaricatureFragment pass to
        // EditImageActivity.start.
        if (resultCode == Activity.RESULT_OK && requestCode == 880) {
            // The extra defaults to false, so a result without it does not navigate.
            val saveSuccess = data!!.getBooleanExtra("image_is_edit", false)
            if (saveSuccess) {
                navController.navigate(R.id.shareCaricatureFragment)
            }
        }
    }

    override fun onBackPressed() {
        // On the share screen, back reopens the editor through the fragment instead of simply
        // leaving the screen.
        if (navController.currentDestination?.id == R.id.shareCaricatureFragment) {
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.fragment)
            // The nav host's primary navigation fragment is the current destination. The cast
            // relies on the destination check above.
            val currentFragment = navHostFragment?.childFragmentManager?.primaryNavigationFragment
            (currentFragment as ShareCaricatureFragment).onBackClick()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_main
        )
        // The layout is inflated into frameLayout, the same container the listener pads.
        actionBarView = View.inflate(this, R.layout.action_bar, binding.frameLayout)

        navController = Navigation.findNavController(this, R.id.fragment)
        configureNavigation(navController)

        BasicCallback.setLifecycle(navController)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The controller keeps a reference to the listener, so it is removed when the activity is
        // destroyed.
        navController.removeOnDestinationChangedListener(destinationListener)
    }
}
