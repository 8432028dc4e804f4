/*
 * Supplies a base Gson builder that formats dates in the long date style, plus a private type
 * adapter that writes a Uri as its string form and reads it back by parsing. JSON null maps to a
 * null Uri in both directions.
 */
package com.sylemex.shadow.core.modules.base

import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.DateFormat

object BaseGsonModule {

    /**
     * A new builder is made on each access, so a caller that adds settings does not change what
     * the next caller receives.
     */
    val baseGsonBuilder: GsonBuilder
        get() {
            return GsonBuilder()
                .setDateFormat(DateFormat.LONG)
        }

    private class UriAdapter : TypeAdapter<Uri>() {
        override fun write(out: JsonWriter, value: Uri?) {
            if (value == null) {
                out.nullValue()
            } else {
                out.value(value.toString())
            }
        }

        override fun read(`in`: JsonReader): Uri? {
            // The null token has to be consumed with nextNull; otherwise the reader stays on it,
            // and nextString would throw.
            if (`in`.peek() == JsonToken.NULL) {
                `in`.nextNull()
                return null
            }
            return Uri.parse(`in`.nextString())
        }
    }
}
