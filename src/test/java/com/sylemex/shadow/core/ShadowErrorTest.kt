/*
 * Checks ShadowError lookups in both directions. A renderer error's full code is R- plus its
 * number. The same error is found from that string, or from its number with its component. An
 * unknown code, or a number under the wrong component, gives null.
 */
package com.sylemex.shadow.core

import com.sylemex.shadow.core.utils.Component
import com.sylemex.shadow.core.utils.ShadowError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ShadowErrorTest {

    @Test
    fun errorCodesMapBothWays() {
        val error = ShadowError.VMPROXY_SOCKET_READ_ERROR
        assertEquals("R-109", error.fullCode)
        assertEquals(error, ShadowError.fromCode("R-109"))
        assertEquals(error, ShadowError.fromCodeAndComponent(109, Component.RENDERER))
        // The same lookup works from a ShadowClientComponent, here number 101 under UPDATER.
        assertEquals(ShadowError.UPDATER_GET_VERSION_TIMEOUT, ShadowError.fromCodeAndShadowClientComponent(101, ShadowClientComponent.UPDATER))
        assertNull(ShadowError.fromCode("R-99999"))
        // Number 109 alone is not enough: under NETWORK it finds nothing.
        assertNull(ShadowError.fromCodeAndComponent(109, Component.NETWORK))
    }
}
