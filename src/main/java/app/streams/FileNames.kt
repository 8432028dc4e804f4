/*
 * File.baseName drops the last dot and what follows it, so "a.tar.gz" gives "a.tar"; a name with
 * no dot stays whole.
 */
package app.streams

import java.io.File

internal abstract class FileNames {
    companion object {
        @JvmStatic
        val File.baseName: String
            get() {
                return name.substringBeforeLast(".")
            }
    }
}
