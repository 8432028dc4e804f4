/*
 * Empty abstract base type: subclasses inherit no fields or methods from it.
 */
package com.sylemex.shadow.core.utils;

public abstract class UtilityBase {

}
