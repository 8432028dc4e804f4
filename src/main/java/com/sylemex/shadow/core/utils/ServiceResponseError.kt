package com.sylemex.shadow.core.utils

/**
 * Status codes returned by the service; those from 466 up have service-specific meanings.
 */
enum class ServiceResponseError(val code: Int) {
    BAD_REQUEST(400),

    /**
     * The session has expired.
     */
    SESSION_EXPIRED(401),

    /**
     * The account not in the list of the paying users.
     */
    ACCOUNT_UNPAID(402),

    UNKNOWN_CREDENTIALS(403),

    BAD_TOKEN(404),

    /**
     * User email not validated.
     */
    VALIDATION_REQUIRED(412),

    /**
     * User has been banned temporarily
     */
    USER_TEMPORARILY_BANNED(423),

    /**
     * User has made too many requests
     */
    TOO_MANY_REQUESTS(429),

    /**
     * Account Terminated.
     */
    ACCOUNT_TERMINATED(432),

    /**
     * The feature needs insiders mode enabled
     */
    INSIDERS_ONLY(466),

    NOT_ACTIVATED(467),

    // Status returned when the server is under maintenance
    MAINTENANCE(468),

    DEPLOYMENT(469),

    // Status returned when the vm doesn't exist yet, we must retry
    VM_NOT_STARTED_YET(470),

    // Status returned when the request must be retried
    SHOULD_RETRY(471),

    // Status returned when the user does not have a slot associated to it
    VM_HAS_NOT_SLOT(472),

    // Status returned when the user has been queued to a slot
    WAITING_IN_QUEUE(473),

    // Status returned when no more slots are available
    NO_MORE_SLOTS(488),

    /**
     * Something is wrong with the server.
     */
    SERVICE_ERROR(500),

    // Timeout error when executing requests
    SERVER_DOWN(504),

    // Network error when executing requests
    NETWORK_ERROR(599),

    UNKNOWN(0);

    companion object {
        /**
         * Takes an Int, so it overloads rather than replaces the generated valueOf(String); any
         * unlisted code, 0 included, gives UNKNOWN.
         */
        fun valueOf(code: Int): ServiceResponseError {
            return values().firstOrNull { it.code == code }
                ?: UNKNOWN
        }
    }
}
