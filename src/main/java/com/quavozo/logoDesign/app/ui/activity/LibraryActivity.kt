/*
 * Shows the user's library items in a vertical list and keeps that list in step with the view
 * model's libraryList LiveData. initView sets up the list, the title bar buttons and a scroll
 * listener. initData then observes libraryList and either fills the adapter or shows an empty
 * layout. When the activity is left by its back button or the system back key, it first posts
 * UpdateUserInfoEvent(0) so that subscribers can reload user data.
 */
package com.quavozo.logoDesign.app.ui.activity

import adapter.LibraryAdapter
import android.content.Intent
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.base.MyApplication
import com.quavozo.logoDesign.app.viewmodel.LibraryViewModel
import event.GoHomeEvent
import event.UpdateUserInfoEvent
import ext.clickNoRepeat
import kotlinx.android.synthetic.main.activity_library.*
import kotlinx.android.synthetic.main.activity_library.view.*
import listener.LibraryItemClickListener
import org.greenrobot.eventbus.EventBus

class LibraryActivity : LogoBaseActivity<LibraryViewModel, ViewDataBinding?>() {
    /**
     * Created lazily on first use in initView; the observer in initData later reuses this same
     * instance.
     */
    private val adapter by lazy{ LibraryAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_library
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        recyclerViewContent.layoutManager = LinearLayoutManager(this)
        recyclerViewContent.adapter = adapter
        adapter.itemClickListener = LibraryItemClickListener(this)
        setToolBarMarginTop(include.titleBar)
        // swip is enabled only when the list cannot scroll further up (at the top) and scrolling
        // has stopped. For example, dragging at the top gives a non-idle state and keeps it
        // disabled. The value changes only on scroll state changes.
        recyclerViewContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                swip.isEnabled =
                    !recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE
            }
        })
        include.titleBar?.apply {
            setTitle("文件库")
            // The event is posted before exiting, so MainActivity's updateUserInfoEvent handler
            // (type 0) reloads the me tab's view model data.
            addLeftBackImageButton().clickNoRepeat {
                EventBus.getDefault().post(UpdateUserInfoEvent(0))
                exitActivity()
            }
            // Finishes this screen and asks MainActivity, via GoHomeEvent, to show the bottom bar
            // and switch to the home tab.
            addRightImageButton(R.drawable.ic_bg_add, R.id.add).apply {
                setOnClickListener {
                    finish()
                    EventBus.getDefault().post(GoHomeEvent())
                }
            }
        }

    }

    override fun initListener() {
    }

    override fun initData() {
        viewModel.libraryList.observe(this, Observer {
            // A null or empty list clears the old items and shows the empty layout.
            if (it.isNullOrEmpty()) {
                adapter.setNewData(null)
                adapter.setEmptyView(
                    R.layout.empty_layout,
                    recyclerViewContent
                )
            } else {
                adapter.setNewData(it)
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 triggers a reload; other request codes are ignored. The reload is
        // also skipped whenever MyApplication.skipReload() returns true.
        when (requestCode) {
            0 -> {
                if (!MyApplication.skipReload()) {
                    viewModel.loadLibrary()
                }
            }
        }
    }

    override fun onBackPressed() {
        EventBus.getDefault().post(UpdateUserInfoEvent(0))
        // Result code 0 makes MainActivity.onActivityResult reload the me tab, unless the request
        // code was 201.
        setResult(0)
        finish()
    }
}
