// Stand-in for Android-AdvancedWebView (im.delight.android.webview), which no registry serves: only the
// Listener callbacks that WebviewActivity implements.
package im.delight.android.webview

import android.graphics.Bitmap

class AdvancedWebView private constructor() {
    interface Listener {
        fun onPageStarted(url: String?, favicon: Bitmap?)
        fun onPageFinished(url: String)
        fun onPageError(errorCode: Int, description: String?, failingUrl: String?)
        fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?)
        fun onExternalPageRequest(url: String?)
    }
}
