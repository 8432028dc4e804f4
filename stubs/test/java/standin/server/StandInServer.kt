/*
 * Stand-in for the remote servers the app talks to (sign-in, cloud PC, directory, account,
 * metrics, ...), for tests. One HTTPS server on this machine's port 443 (and on each other port a
 * service's URL names): the surefire argLine
 * maps every host of stubs/hosts to 127.0.0.1 and trusts the stand-in CA whose certificate
 * (stubs/make-certs.sh) the server presents. Each request goes to the service registered for its
 * host; each service answers from what the request holds.
 */
package standin.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.FileInputStream
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One remote service: answers a request sent to one of its hosts. */
fun interface StandInService {
    fun answer(request: RecordedRequest): MockResponse
}

object StandInServer {

    private val services = mutableMapOf<String, StandInService>()
    private val servers = mutableMapOf<Int, MockWebServer>()

    /** Every request the server received, oldest first. */
    val requests = mutableListOf<RecordedRequest>()

    /** Serves [service] for each of [hosts]; a later registration for a host replaces the earlier. */
    @Synchronized
    fun register(service: StandInService, vararg hosts: String) {
        hosts.forEach { services[it] = service }
    }

    /** Starts the server on [port] once; later calls for that port do nothing. */
    @Synchronized
    fun start(port: Int = 443) {
        if (port in servers) return
        val password = "standin".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(System.getProperty("standin.keystore")).use { load(it, password) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        val tls = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        servers[port] = MockWebServer().apply {
            useHttps(tls.socketFactory, false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    synchronized(requests) { requests += request }
                    val host = (request.getHeader("Host") ?: request.getHeader(":authority"))?.substringBefore(':')
                    val service = synchronized(this@StandInServer) { services[host] }
                    return service?.answer(request) ?: MockResponse().setResponseCode(404)
                }
            }
            start(InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")), port)
        }
    }
}
