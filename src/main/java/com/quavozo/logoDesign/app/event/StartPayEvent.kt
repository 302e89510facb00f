/*
 * Wraps one WebviewActivity.StartPayData value as a read-only property.
 */
package com.quavozo.logoDesign.app.event

import com.quavozo.logoDesign.app.ui.webview.WebviewActivity

class StartPayEvent(val data: WebviewActivity.StartPayData) {
}
