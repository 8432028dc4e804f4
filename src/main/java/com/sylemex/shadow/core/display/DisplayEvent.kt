package com.sylemex.shadow.core.display

/**
 * Events emitted when display topology changes
 */
sealed class DisplayEvent(open val displayId: Int) {
    /**
     * Display was added
     */
    data class DisplayAdded(override val displayId: Int) : DisplayEvent(displayId)
    
    /**
     * Display was removed
     */
    data class DisplayRemoved(override val displayId: Int) : DisplayEvent(displayId)
    
    /**
     * Display state changed
     */
    data class DisplayChanged(override val displayId: Int) : DisplayEvent(displayId)
}
