package nav.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * Extension form of NavHostFragment.findNavController, so fragments can call findNavController()
 * directly.
 */
fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
