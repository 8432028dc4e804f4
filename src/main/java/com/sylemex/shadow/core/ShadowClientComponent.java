/*
 * Client components: UPDATER, VM_PROXY and RENDERER.
 */
package com.sylemex.shadow.core;

public enum ShadowClientComponent {
    UPDATER,
    VM_PROXY,
    RENDERER,
    ;
}
