/*
 * Four modes in fixed order; fromOrdinal throws for any ordinal outside 0..3.
 */
package com.sylemex.shadow.client.renderer

enum class DisplayMode {

    DEFAULT,

    EXTRA_WINDOW,

    REMOTE_SCREEN,

    REMOTE_CONTROL;

    companion object {
        fun fromOrdinal(ordinal: Int) = values()[ordinal]
    }
}
