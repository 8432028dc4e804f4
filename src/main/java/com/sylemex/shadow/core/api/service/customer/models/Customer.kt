package com.sylemex.shadow.core.api.service.customer.models

data class Customer(
    val firstName: String?,
    val email: String?,
    val uuid: String?,
    val coupon: String? = null,
    val isTerminated: Boolean = false,
    val isNewcomer: Boolean = false,
    val isWaitingForActivation: Boolean = false,
) {
    /** True when the domain part of the e-mail address is exactly one of the internal domains. */
    fun isInternal(): Boolean {
        // A null email or one without '@' gives null; "a@b@c" gives "b".
        val emailDomain = email?.split('@')?.getOrNull(1)
        // Case-sensitive, so "Shadow.tech" is not internal.
        return listOf("blade-group.com", "shadow.tech").any { domain ->
            emailDomain.equals(domain, ignoreCase = false)
        }
    }
}
