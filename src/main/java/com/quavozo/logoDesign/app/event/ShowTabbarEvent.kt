/*
 * Holds a single read-only flag, isShow, fixed when the event is constructed.
 */
package com.quavozo.logoDesign.app.event

class ShowTabbarEvent(val isShow: Boolean) {
}
