package lormelor

import com.sylemex.shadow.core.utils.Component
import com.sylemex.shadow.core.utils.ShadowError

object SmartActionMapper {
    /**
     * The smart action that tells of [error] on Home: the cloud PC's start for GAP and launcher
     * errors, the session for the others. Account refusals get none: their own screens tell of
     * them.
     */
    fun map(error: ShadowError): SmartAction? = when (error.component) {
        Component.AUTH -> null
        Component.GAP, Component.LAUNCHER -> SmartAction.CLOUD_PC_ERROR
        else -> SmartAction.SESSION_ERROR
    }
}
