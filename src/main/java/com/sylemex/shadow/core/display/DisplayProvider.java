/*
 * Empty abstract base for display providers; subclasses supply all behaviour.
 */
package com.sylemex.shadow.core.display;

public abstract class DisplayProvider {
}
