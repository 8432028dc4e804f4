/*
 * Enumerates eight components, each with a one-letter prefix char returned by getPrefix. For
 * example, NETWORK gives 'N'.
 */
package com.sylemex.shadow.core.utils;

public enum Component {
    AUTH('A'),
    GAP('G'),
    LAUNCHER('L'),
    RENDERER('R'),
    UPDATER('U'),
    MOBILE('M'),
    VMPROXY('V'),
    NETWORK('N')
    ;

    private final char prefix;

    private Component(char prefix) {
        this.prefix = prefix;
    }

    public final char getPrefix() {
        return this.prefix;
    }
}
