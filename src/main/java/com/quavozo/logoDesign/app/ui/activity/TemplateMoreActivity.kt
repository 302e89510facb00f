/*
 * Shows template categories as a horizontal tab row above a vertical list of the selected
 * category's templates, both fed by TemplateViewModel. When typeList arrives, the tab adapter is
 * filled and selectedIndex is set from the "position" intent extra. The selectedIndex observer
 * then marks that tab checked and copies that type's mould_list into mouldList. The mouldList
 * observer registered in initView fills the content list or shows an empty layout.
 */
package com.quavozo.logoDesign.app.ui.activity

import adapter.ContentAdapter
import adapter.TitleAdapter
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callback.ContentItemClickListener
import callback.TitleItemClickListener
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.viewmodel.TemplateViewModel
import com.qmuiteam.qmui.widget.QMUITopBar

class TemplateMoreActivity: LogoBaseActivity<TemplateViewModel, ViewDataBinding>() {

    private val titleAdapter = lazy { TitleAdapter() }

    private val contentAdapter = lazy { ContentAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_template_more
    }

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val recycleViewTitle: RecyclerView = findViewById(R.id.recycleViewTitle)
        recycleViewTitle.layoutManager = LinearLayoutManager(
            recycleViewTitle.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recycleViewTitle.adapter = titleAdapter.value
        titleAdapter.value.h = TitleItemClickListener(this)
        val recycleViewContent: RecyclerView = findViewById(R.id.recyclerViewContent)
        recycleViewContent.layoutManager = LinearLayoutManager(
            recycleViewContent.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        recycleViewContent.adapter = contentAdapter.value
        contentAdapter.value.h = ContentItemClickListener(this)
        val titleBar: QMUITopBar = findViewById(R.id.titleBar)
        setToolBarMarginTop(titleBar)
        // Pull-to-refresh is switched off because the screen sets up no refresh handling.
        findViewById<SwipeRefreshLayout>(R.id.swip).isEnabled = false
        mViewModel.mouldList.observe(this) { list ->
            if (list.isNullOrEmpty()) {
                // A null or empty list swaps in the empty layout and returns early, so the filter
                // below never runs on it.
                contentAdapter.value.a(R.layout.layout_mould_empty, findViewById<RecyclerView>(R.id.recyclerViewContent))
                return@observe
            }
            // Only entries with is_icon == 0 are shown; for example, 5 moulds of which 2 have
            // is_icon == 1 give 3 rows.
            contentAdapter.value.a(list.filter { it.is_icon == 0 })
        }
        initToolBar("设置")
    }

    override fun initObservers() {
        mViewModel.selectedIndex.observe(this) {
            // The index comes straight from selectedIndex, so it must lie within the tab adapter's
            // items; the typeList observer sets it only after filling that adapter.
            titleAdapter.value.u[it].isCheck = true
            titleAdapter.value.notifyDataSetChanged()
            // This yields null when typeList has no value, and the mouldList observer treats null
            // like an empty list.
            mViewModel.mouldList.value = mViewModel.typeList.value?.get(it)?.mould_list
        }
        mViewModel.typeList.observe(this) {
            // With no "position" extra, the first category is selected.
            val position = intent.getIntExtra("position", 0)
            if (!it.isNullOrEmpty()) {
                titleAdapter.value.a(it)
                mViewModel.selectedIndex.value  = position
            }
        }
    }
}
