package com.talsania.core

/**
 * Outcome of the account-deletion confirm request. DELETED is the only success.
 */
enum class AuthAccountDeleteResult {
    /** The server deleted the account. */
    DELETED,

    /** Bad or missing code. */
    REJECTED,

    /** The deletion flow expired. */
    EXPIRED,

    /** The account has no deletion contact point. */
    NO_CONTACT,

    /** Remote session missing or expired. */
    UNAUTHORIZED,

    /**
     * No retry delay comes with this value.
     */
    RATE_LIMITED,

    /** Transport failure, timeout or unknown response. */
    UNAVAILABLE,
    /**
     * Required because the enum body declares a companion after the constants.
     */
    ;

    companion object
}
