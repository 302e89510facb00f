package com.quavozo.logoDesign.app.event

/**
 * Posted by PrivateWebviewActivity when the user leaves the feedback page.
 */
class IFeedbackEvent(val type: Int)
