/*
 * Stand-in for the directory service (status.service.example), for tests: names the GAP
 * datacenter that serves a customer, by the customer's e-mail address.
 */
package standin.server

import okhttp3.mockwebserver.MockResponse

object DirectoryStandIn {

    /** The datacenter's GAP, and its IPv4 address; GapStandIn serves both hosts. */
    const val GAP_URL = "https://gap.eu.cloud.example"
    const val GAP_URL_IPV4 = "https://ipv4.gap.eu.cloud.example"

    fun start() {
        StandInServer.register(StandInService { request ->
            val email = request.requestUrl?.queryParameter("email")
            when {
                request.requestUrl?.encodedPath != "/datacenter" -> MockResponse().setResponseCode(404)
                email == null || !email.contains('@') -> MockResponse().setResponseCode(400)
                else -> MockResponse().setBody(
                    """{"gapUrl":"$GAP_URL","gapUrlIPv4":"$GAP_URL_IPV4","name":"EU ${email.substringAfter('@')}","speedtestUrl":"${SpeedTestStandIn.URL}"}"""
                )
            }
        }, "status.service.example")
        StandInServer.start()
    }
}
