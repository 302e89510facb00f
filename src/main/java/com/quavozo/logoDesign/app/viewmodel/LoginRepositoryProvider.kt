/*
 * Lazy initializer that returns the shared LogoRepository instance, typed as Any.
 */
package com.quavozo.logoDesign.app.viewmodel

import repository.LogoRepository

object LoginRepositoryProvider : () -> Any {
    override fun invoke(): Any {
        return LogoRepository.getInstance()
    }

}
