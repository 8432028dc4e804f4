/*
 * Stand-in for the log server that the app's StorageService uploads its log files to
 * (logs.eu.cloud.example). A multipart POST to /upload whose file parts are all non-empty is
 * kept under a new code, which the answer carries as {"code": "..."}; any other request gets 400.
 */
package standin.server

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

object LogUploadStandIn {

    /** The uploaded files by code: file name to content. */
    val uploads = mutableMapOf<String, Map<String, String>>()

    fun register() {
        StandInServer.register(StandInService { request ->
            val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
            val files = mutableMapOf<String, String>()
            if (request.method == "POST" && request.path == "/upload" && boundary != null) {
                MultipartReader(Buffer().write(request.body.readByteArray()), boundary).use { reader ->
                    while (true) {
                        val part = reader.nextPart() ?: break
                        val name = Regex("filename=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                        if (name != null) files[name] = part.body.readUtf8()
                    }
                }
            }
            if (files.isEmpty() || files.values.any { it.isEmpty() }) {
                MockResponse().setResponseCode(400)
            } else synchronized(uploads) {
                val code = "LOG-%04d".format(uploads.size + 1)
                uploads[code] = files
                MockResponse().setBody("{\"code\": \"$code\"}")
            }
        }, "logs.eu.cloud.example")
        StandInServer.start()
    }
}
