/*
 * A class with no fields, so an instance carries only its type.
 */
package com.quavozo.logoDesign.app.event

class GoHomeEvent
