/*
 * Catalogues client errors as entries that pair a component with a numeric code and, for some, a
 * cause, and looks them up by code. Numbers repeat across components, so lookups match either the
 * pair or fullCode, which joins the component prefix and the number with a hyphen. Client
 * component values are first translated to a Component before the pair lookup.
 */
package com.sylemex.shadow.core.utils

import com.sylemex.shadow.core.ShadowClientComponent

enum class ShadowError(
    val component: Component,
    val code: Int,
    val cause: Cause? = null,
) {

    // -------------------------------
    // Gap Auth
    // -------------------------------
    AUTH_NEWCOMER(Component.AUTH, 103, Cause.AUTH),
    /**
     * These numbers equal the ServiceResponseError codes of USER_TEMPORARILY_BANNED,
     * ACCOUNT_TERMINATED and NOT_ACTIVATED.
     */
    AUTH_BANNED(Component.AUTH, 423, Cause.AUTH),
    AUTH_TERMINATED(Component.AUTH, 432, Cause.AUTH),
    AUTH_NOT_ACTIVATED(Component.AUTH, 467, Cause.AUTH),

    // -------------------------------
    // Gap Launch
    // -------------------------------
    GAP_AUTH_ERROR(Component.GAP, 100, Cause.GAP),
    /**
     * 100 and 101 also appear under RENDERER and VMPROXY; only the component tells them apart.
     */
    GAP_NETWORK_ERROR(Component.GAP, 101, Cause.GAP),

    // -------------------------------
    // Shadow Client Renderer Error
    // -------------------------------
    CLIENT_UNKNOWN(Component.RENDERER, 1, Cause.CLIENT),

    /**
     * Shadow Client Renderer VmProxy Error
     */
    VMPROXY_VM_SHUTDOWN(Component.RENDERER, 100, Cause.VMPROXY),
    VMPROXY_GET_OUT(Component.RENDERER, 101, Cause.VMPROXY),
    VMPROXY_TOKEN_REJECTED(Component.RENDERER, 103, Cause.VMPROXY),
    VMPROXY_REBOOT(Component.RENDERER, 104, Cause.VMPROXY),
    VMPROXY_BSOD(Component.RENDERER, 105, Cause.VMPROXY),
    VMPROXY_EXTRA_SCREEN_TOKEN_REJECTED(Component.RENDERER, 106, Cause.VMPROXY),
    VMPROXY_EXTRA_SCREEN_GET_OUT(Component.RENDERER, 107, Cause.VMPROXY),

    // Connectivity issues
    VMPROXY_TCP_CONNECTION_FAILED(Component.RENDERER, 108, Cause.VMPROXY),
    VMPROXY_SOCKET_READ_ERROR(Component.RENDERER, 109, Cause.VMPROXY),
    VMPROXY_SSL_ERROR(Component.RENDERER, 110, Cause.VMPROXY),
    VMPROXY_REQUEST_STATUS_ERROR(Component.RENDERER, 112, Cause.VMPROXY),
    VMPROXY_VM_SHUTTING_DOWN_AT_STARTUP(Component.RENDERER, 113, Cause.VMPROXY),
    VMPROXY_VM_SHUTDOWN_AT_STARTUP(Component.RENDERER, 114, Cause.VMPROXY),
    VMPROXY_TCP_UNREACHABLE(Component.RENDERER, 115, Cause.VMPROXY),
    VMPROXY_TCP_TIMEOUT(Component.RENDERER, 116, Cause.VMPROXY),
    VMPROXY_TCP_CONNECTION_RESET(Component.RENDERER, 117, Cause.VMPROXY),
    VMPROXY_SOCKET_READ_HOST_UNREACHABLE(Component.RENDERER, 118, Cause.VMPROXY),
    VMPROXY_SOCKET_READ_TIMEOUT(Component.RENDERER, 119, Cause.VMPROXY),
    VMPROXY_SOCKET_READ_CONNECTION_RESET(Component.RENDERER, 120, Cause.VMPROXY),

    /**
     * Shadow Client Renderer Controlchan Error
     */
    CTRLCHAN_VERSION_TOO_OLD(Component.RENDERER, 200, Cause.STREAMER),
    CTRLCHAN_AUTH_FAILED(Component.RENDERER, 205, Cause.STREAMER),

    /**
     * Shadow Client Renderer Controlchanv2 Error
     */
    CTRLCHANV2_VIDEO_NOT_GRANTED(Component.RENDERER, 206, Cause.STREAMER),
    CTRLCHANV2_STREAM_STOPPED(Component.RENDERER, 207, Cause.STREAMER),
    CTRLCHANV2_VR_ABANDONED(Component.RENDERER, 208, Cause.STREAMER),

    /**
     * Shadow Client Renderer Video decoder Error
     */
    VIDEO_DECODER_FAILED_TO_CONFIGURE(Component.RENDERER, 300, Cause.VIDEO_DECODER),
    VIDEO_DECODER_FAILED_RESOLUTION_NOT_SUPPORTED(Component.RENDERER, 301, Cause.VIDEO_DECODER),
    VIDEO_DECODER_FAILED_TO_CONFIGURE_NEED_UPDATE(Component.RENDERER, 302, Cause.VIDEO_DECODER),

    // -------------------------------
    // Shadow Client component updater
    // -------------------------------
    UPDATER_GET_VERSION_TIMEOUT(Component.UPDATER, 101),
    /**
     * From the updater section to the end, no entry passes a cause, so cause is null for all of
     * them.
     */
    UPDATER_IS_UP_TO_DATE_OBLIVION_TIMEOUT(Component.UPDATER, 102),
    UPDATER_IS_UP_TO_DATE_TIMEOUT(Component.UPDATER, 103),

    /**
     * Safetynet (clean) errors
     */
    SAFETYNET_ERROR_CLEAN_UNKNOWN(Component.UPDATER, 200),

    /**
     * Clean errors occupy 200 to 207 and deploy errors 250 to 299 within UPDATER.
     */
    SAFETYNET_ERROR_CLEAN_SYNC(Component.UPDATER, 201),

    /**
     * Deletion of the ShadowManager component
     */
    SAFETYNET_ERROR_CLEAN_NUKE_SHADOWMANAGER(Component.UPDATER, 202),

    /**
     * Cleaning installation of the ShadowManager component
     */
    SAFETYNET_ERROR_CLEAN_INSTALL_SHADOWMANAGER(Component.UPDATER, 203),

    /**
     * Deletion of a Component binary file
     */
    SAFETYNET_ERROR_CLEAN_NUKE_COMPONENT(Component.UPDATER, 204),

    /**
     * Installer reinstallation error
     */
    SAFETYNET_ERROR_CLEAN_INSTALL_SHADOWINSTALLER(Component.UPDATER, 205),

    /**
     * Environment saving after the cleaning step
     */
    SAFETYNET_ERROR_CLEAN_SAVE_ENV(Component.UPDATER, 206),

    SAFETYNET_ERROR_CLEAN_REGISTRATION_TASK(Component.UPDATER, 207),

    /**
     * Safetynet (deploy) errors
     */
    SAFETYNET_ERROR_DEPLOY_UNKNOWN(Component.UPDATER, 250),

    /**
     * Lock-file allocation error
     */
    SAFETYNET_ERROR_DEPLOY_LOCK(Component.UPDATER, 251),

    /**
     * Component Install error
     */
    SAFETYNET_ERROR_DEPLOY_INSTALL_COMPONENT(Component.UPDATER, 252),

    /**
     * Environment saving after the deploying/installing step
     */
    SAFETYNET_ERROR_DEPLOY_SAVE_ENV(Component.UPDATER, 254),

    /**
     * Unhandled Safetynet error
     */
    SAFETYNET_ERROR_UNHANDLED(Component.UPDATER, 299),


    // -------------------------------
    // Shadow Launcher
    // -------------------------------
    LAUNCHER_CLIENT_TIMEOUT(Component.LAUNCHER, 104),
    LAUNCHER_GAP_START_VM_ERROR(Component.LAUNCHER, 200),
    LAUNCHER_MAX_CAPACITY_REACHED(Component.LAUNCHER, 201),
    LAUNCHER_NO_MORE_GPU_SLOTS(Component.LAUNCHER, 202),
    /**
     * Launcher entries 200 to 203 share numbers with updater entries 200 to 203 and differ only by
     * component.
     */
    LAUNCHER_IN_THE_QUEUE(Component.LAUNCHER, 203),

    // -------------------------------
    // Mobile
    // -------------------------------
    MOBILE_BACKGROUND_SOCKET_ERROR(Component.MOBILE, 109),

    // -------------------------------
    // VmProxy
    // -------------------------------
    VMPROXY_CONNECTIVITY_ERROR(Component.VMPROXY, 100),
    /**
     * These VMPROXY component codes share numbers 100 and 101 with the RENDERER entries whose
     * cause is VMPROXY; fromCodeAndShadowClientComponent with VM_PROXY reaches these, not those.
     */
    VMPROXY_TIMEOUT(Component.VMPROXY, 101),
    VMPROXY_PROXIMUS_V2_CONNECTED_ERROR(Component.VMPROXY, 409),

    // -------------------------------
    // Network
    // -------------------------------
    NETWORK_CONNECTIVITY_ERROR(Component.NETWORK, 100),

    /**
     * This semicolon closes the entry list, which Kotlin requires before the companion object and
     * property.
     */
    ;

    companion object {
        /**
         * Compares against fullCode, so the text needs the component prefix, a hyphen and the
         * number, as fullCode builds it; anything else, including a bare number, gives null.
         */
        fun fromCode(code: String): ShadowError? {
            return values().firstOrNull { it.fullCode == code }
        }

        /**
         * Returns the first entry matching both fields, or null. Codes are unique within each
         * component, so adding a duplicate pair would leave the later entry unreachable.
         */
        fun fromCodeAndComponent(code: Int, component: Component): ShadowError? {
            return values().firstOrNull { it.component == component && it.code == code }
        }

        /**
         * The when has no else, so a new ShadowClientComponent value stops compilation here until
         * it is mapped.
         */
        private fun mapShadowClientComponent(component: ShadowClientComponent): Component {
            return when (component) {
                ShadowClientComponent.RENDERER -> Component.RENDERER
                ShadowClientComponent.UPDATER -> Component.UPDATER
                ShadowClientComponent.VM_PROXY -> Component.VMPROXY
            }
        }

        /**
         * Only RENDERER, UPDATER and VMPROXY entries can be found this way; no client component
         * maps to AUTH, GAP, LAUNCHER, MOBILE or NETWORK.
         */
        fun fromCodeAndShadowClientComponent(
            code: Int,
            component: ShadowClientComponent
        ): ShadowError? {
            return fromCodeAndComponent(code, mapShadowClientComponent(component))
        }
    }

    /**
     * Computed on every read, not stored; for GAP_NETWORK_ERROR it is the GAP prefix followed by
     * -101, and Java sees it through getFullCode().
     */
    val fullCode: String
        @JvmName("getFullCode")
        get() = "${component.prefix}-$code"
}
