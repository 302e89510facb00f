package com.quavozo.logoDesign.app.event

/**
 * Carries only the pay type as a plain Int; no range is checked here.
 */
class PayFinishEvent(val payType:Int) {
}
