/*
 * Reads a gamepad layout asset as UTF-8 JSON text and parses it with Gson into a LayoutGamepad. A
 * read failure is printed and turned into null, which loadLayout passes on instead of parsing.
 */
package layout

import android.content.res.AssetManager
import com.sylemex.shadow.gamepad.layout.model.LayoutGamepad
import com.google.gson.Gson
import java.io.IOException

class LayoutLoader {
    /**
     * Created on first use, so the parser is only built once a layout is actually parsed.
     */
    private val gson by lazy {
        Gson()
    }

    private fun readAsset(assetManager: AssetManager, asset: String): String? {
        try {
            val input = assetManager.open(asset)
            // The buffer is sized from available() and filled by a single read call.
            val buffer = ByteArray(input.available())
            input.read(buffer)
            input.close()
            return String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return null
    }

    fun parseLayout(layout: String): LayoutGamepad {
        return gson.fromJson(layout, LayoutGamepad::class.java)
    }

    fun loadLayout(assetManager: AssetManager, asset: String): LayoutGamepad? {
        val layout = readAsset(assetManager, asset)
        // Null text from a failed read skips parsing and yields null.
        return layout?.let { parseLayout(it) }
    }
}
