/*
 * Wraps a single mutable uri string that starts out empty.
 */
package com.sylemex.shadow.core.models

data class GapUrl(
    var uri: String = ""
)
