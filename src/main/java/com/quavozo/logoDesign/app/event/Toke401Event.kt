/*
 * A class with no fields; TokenInterceptor posts it to EventBus on HTTP 500 or on body code 11004
 * or 10001.
 */
package com.quavozo.logoDesign.app.event

class Toke401Event {

}
