/*
 * Shows industry and style choices in two three-column grids filled from the view model's
 * logoTypes. The generate button gathers the checked style indices and industryId into a
 * query-style string. That string goes to GenerateInputActivity as the "param" extra. The tap
 * listeners are given this activity instance.
 */
package com.quavozo.logoDesign.app.ui.activity

import adapter.GenerateAdapter
import android.content.Intent
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavozo.logoDesign.R
import com.quavozo.logoDesign.app.base.LogoBaseActivity
import com.quavozo.logoDesign.app.data.LogoTypeListData
import com.quavozo.logoDesign.app.utils.KeyboardUtils
import com.quavozo.logoDesign.app.utils.umeng.UmengHelper
import com.quavozo.logoDesign.app.viewmodel.GenerateViewModel
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import ext.singleClick
import listener.CompanyItemClickListener
import listener.StyleItemClickListener

class GenerateActivity : LogoBaseActivity<GenerateViewModel, ViewDataBinding>() {
    override val layId: Int
        get() = R.layout.activity_generate
    /**
     * Built with argument 1 for the industry grid, while styleAdapter uses 0; both are created on
     * first access, in init.
     */
    val companyAdapter by lazy { GenerateAdapter(1) }
    val styleAdapter by lazy { GenerateAdapter(0) }
    /**
     * Sent as the industry value; nothing in this class assigns it, so it stays 0 unless set from
     * elsewhere.
     */
    var industryId = 0
    var stylePositions = arrayListOf<Int>()
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        KeyboardUtils.assistActivity(this)
        findViewById<RecyclerView>(R.id.ryCompany).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.ryCompany).adapter = companyAdapter
        companyAdapter.onItemClickListener = CompanyItemClickListener(this)
        findViewById<RecyclerView>(R.id.ryStyle).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.ryStyle).adapter = styleAdapter
        styleAdapter.onItemClickListener = StyleItemClickListener(this)
        setToolBarMarginTop(findViewById(R.id.titleBar))
        setTitleText("在线生成LOGO")

    }

    override fun initData() {
        // Each non-null emission replaces the data in both grids.
        mViewModel.logoTypes.observe(this, Observer<LogoTypeListData> {
            it?.let {
//                默认选中第一个行业
                it.industry_cate_list?.get(0)?.check = true
                companyAdapter.setNewData(it.industry_cate_list)
                styleAdapter.setNewData(it.style_type_list)
            }
        })
    }

    override fun firstLoad() {
        findViewById<QMUIRoundButton>(R.id.btnGenerate).singleClick {
            UmengHelper.toGenerateInput(this)
            // Cleared on every tap so indices from earlier taps do not pile up.
            stylePositions.clear()
            styleAdapter.data.forEachIndexed { index, generateData ->
                if (generateData.check == true) {
                    stylePositions.add(index)
                }
            }

            // 选中的风格下标，以逗号分隔
            val buffer: StringBuilder = StringBuilder("")
            stylePositions.forEach {
                buffer.append(it).append(",")
            }
            // Drops the trailing comma, so [0, 2] becomes "0,2," and then "0,2". With nothing
            // checked the buffer has no comma and is returned as an empty string.
            val active = buffer.toString().substringBeforeLast(",")
            // With industryId 0 the extra reads "&industry=0&styleActive=0,2". The leading & lets
            // the next screen append more pairs.
            startActivity(
                Intent(this, GenerateInputActivity::class.java)
                    .putExtra("param", "&industry=$industryId&styleActive=" + active)
            )
        }
    }
}
