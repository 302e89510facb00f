package com.quavozo.logoDesign.app.event

/**
 * Carries only WeChat's errCode for the pay as a plain Int (0 is success); no range is checked here.
 */
class PayFinishEvent(val errCode:Int) {
}
