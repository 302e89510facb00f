/*
 * Holds template types, templates, a selected index and a countdown. Construction requests the
 * template types and stores the service result directly in typeList, then starts a RxTimerUtil
 * interval of 1000 whose callback value is written to countdown. mouldList and selectedIndex are
 * only set by callers.
 */
package com.quavozo.logoDesign.app.viewmodel

import com.aleyn.mvvm.base.BaseViewModel
import com.quavozo.logoDesign.app.data.Mould
import com.quavozo.logoDesign.app.data.TypeData
import com.quavozo.logoDesign.app.utils.RxTimerUtil
import livedata.LiveValue
import repository.ApiRepository

class TemplateViewModel : BaseViewModel() {

    //模板类型列表
    val typeList = LiveValue<List<TypeData>?>()

    //模板列表
    val mouldList = LiveValue<List<Mould>?>()

    //选中模板列表索引
    val selectedIndex = LiveValue<Int?>()

    //倒计时时间
    var countdown = LiveValue<Long?>()

    //进度条进度
    var progress = 0f

    init {
        //获取模板类型
        a({
            typeList.value = ApiRepository.getInstance().getService().getTemplateTypes()
        })
        progress = 0f
        RxTimerUtil.interval(1000,
                {
                    RxTimerUtil.cancel()
                    countdown.value = it
                }
        )
    }

    override fun b() {
    }
}
