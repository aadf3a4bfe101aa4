/*
 * Base class for fragments that own a view binding. The binding is kept for the fragment's whole
 * life, so a fragment that comes back from the back stack shows the same root again. The hooks run
 * in onViewCreated each time a view is created, and the back callback lives only as long as that
 * view.
 */
package com.dev.timesup.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.dev.timesup.utils.hideKeyboard

abstract class BaseFragment<B : ViewBinding> : Fragment() {

    lateinit var binding: B

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // On a later onCreateView the existing binding is reused, and initObj, click and
        // setUpObserver run again against that same binding.
        if(!::binding.isInitialized) {
            binding = getViewBinding()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObj()
        click()
        setUpObserver()
        binding.root.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                requireActivity().hideKeyboard()
            }
            // Returning false leaves the touch unconsumed for the root's own handling.
            false
        }

        // The owner is the fragment's view, so a recreated view replaces its callback. The newest
        // enabled callback is served first, so this one takes back presses ahead of the activity's.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBaseBackPressed()
            }
        })
    }

    abstract fun onBaseBackPressed()
    abstract fun getViewBinding(): B
    abstract fun initObj()
    abstract fun click()
    abstract fun setUpObserver()

    override fun onDestroy() {
        super.onDestroy()
        Runtime.getRuntime().gc()
        // Uses the host activity's configuration-change state, so view models are kept across
        // rotation and cleared otherwise.
        if (!requireActivity().isChangingConfigurations) viewModelStore.clear()

    }


}
