/*
 * Finds the code that called Timber. It takes the outermost stack frame whose class name contains
 * currentClass's name, then the first later frame outside Timber. It returns SimpleName$method,
 * for example MainActivity$onCreate, or null if no frame matches.
 */
package com.sylemex.shadow.core.logger

import timber.log.Timber

fun Timber.Tree.getCallerTag(currentClass: Class<*>): String? {
    val stackTrace = Thread.currentThread().stackTrace
    val lastTraceIndex =  currentClass.canonicalName?.let { className ->
        stackTrace.indices.reversed().firstOrNull { stackTrace[it].className.contains(className) }
    } ?: -1
    val matchingStackTraceElement = Timber::class.java.canonicalName?.let { timberClassName ->
        stackTrace.slice((lastTraceIndex + 1)  until stackTrace.size).firstOrNull {
                traceElement -> !traceElement.className.contains(timberClassName)
        }
    }
    return matchingStackTraceElement?.let {
        it.className.split(".").last() + "$" + it.methodName
    }
}
