/*
 * Implements OkHttp's SocketAdapter with Android's SSLSockets API, which needs API 29 or newer.
 * buildIfSupported returns an adapter or null for that platform check. For a socket it accepts,
 * the adapter turns on session tickets, sets ALPN protocol names, and later reads back the
 * negotiated protocol.
 */
package app.tls

import android.net.ssl.SSLSockets
import android.os.Build
import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.SocketAdapter
import java.io.IOException
import javax.net.ssl.SSLSocket

class AndroidSocketAdapter : SocketAdapter {

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return SSLSockets.isSupportedSocket(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val alpnResult = sslSocket.applicationProtocol
        // Null and an empty string both mean no protocol was negotiated, so both map to null.
        return if (alpnResult == null || alpnResult == "") {
            null
        } else {
            alpnResult
        }
    }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        try {
            // Enable session tickets
            SSLSockets.setUseSessionTickets(sslSocket, true)

            // Enable ALPN
            val sslParameters = sslSocket.sslParameters
            // getSSLParameters returns a copy, so the edited parameters take effect only after
            // being assigned back to the socket.
            val applicationProtocols = Platform.alpnProtocolNames(protocols).toTypedArray()
            sslParameters.applicationProtocols = applicationProtocols
            sslSocket.sslParameters = sslParameters

        } catch (e: IllegalArgumentException) {
            // Rethrown as IOException so the platform's argument error reaches callers as an I/O
            // failure.
            throw IOException("Android internal error", e)
        }
    }

    override fun isSupported(): Boolean = isSupportedPlatform()

    companion object {
        fun isSupportedPlatform(): Boolean {
            // Both checks must hold: OkHttp must detect Android, and the SDK level must be 29 or
            // higher.
            return if (Platform.isAndroid && Build.VERSION.SDK_INT >= 29) {
                true
            } else {
                false
            }
        }

        fun buildIfSupported(): SocketAdapter? {
            return if (isSupportedPlatform()) {
                AndroidSocketAdapter()
            } else {
                null
            }
        }
    }
}
