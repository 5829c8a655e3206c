/*
 * Start screen: tapping the image goes through startWithPermissionCheck, a permission-checking
 * extension from app.home.permission. The system's permission results are forwarded to
 * onStoragePermissionResult. openEditImage opens the editor with an empty source path, a newly
 * created caricature file as output, and request code 880, which MainActivity.onActivityResult
 * checks. proceedPermissionRequest lets a pending permission request continue.
 */
package com.dorratro.caricature.pages.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.binding.layout.HomeFragmentBinding
import app.home.permission.HomeViewModel
import app.home.permission.onStoragePermissionResult
import app.home.permission.startWithPermissionCheck
import app.media.FileUtils
import com.xinlan.imageeditlibrary.editimage.EditImageActivity
import permissions.dispatcher.PermissionRequest

class HomeFragment : Fragment() {

    private lateinit var viewModel: HomeViewModel
    private lateinit var binding: HomeFragmentBinding

    fun openEditImage() {
        // activity!! throws if the fragment is not attached when this runs.
        EditImageActivity.start(activity!!, "", FileUtils.createCaricatureFile().absolutePath, 880)
    }

    fun emptyHook() {
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // If results are not forwarded here, the extension's permission flow never completes.
        onStoragePermissionResult(requestCode, grantResults)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HomeFragmentBinding.inflate(inflater)

        return binding.root;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        binding.setViewModel(viewModel)
        // With a lifecycle owner set, observable fields in the layout update while this fragment
        // is active.
        binding.lifecycleOwner = this

        binding.imageView.setOnClickListener { startWithPermissionCheck() }
    }

    fun proceedPermissionRequest(permissionRequest: PermissionRequest) {
        permissionRequest.proceed()
    }
}
