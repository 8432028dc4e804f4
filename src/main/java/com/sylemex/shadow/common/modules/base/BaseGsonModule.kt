/*
 * Configures a Gson builder's date style and version, and defines an adapter mapping JSON strings
 * to Uri values, nulls included.
 */
package com.sylemex.shadow.common.modules.base

import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.text.DateFormat

object BaseGsonModule {


  /**
   * Returns the builder, not a Gson, so further settings can be added before create is called.
   */
  fun createGson(): GsonBuilder {
    return GsonBuilder().apply {
      setDateFormat(DateFormat.LONG)
      setVersion(831.0)
    }
  }

  private class UriAdapter : TypeAdapter<Uri>() {

    override fun read(reader: JsonReader): Uri? {
      // A JSON null is consumed with nextNull, which moves the reader past that token.
      if (reader.peek() === JsonToken.NULL) {
        reader.nextNull()
        return null
      }
      return Uri.parse(reader.nextString())
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, uri: Uri?) {
      if (uri != null) {
        writer.value(uri.toString())
      } else {
        writer.nullValue()
      }
    }
  }
}
