package app.network

/**
 * Settings shared by the app's network calls. requestTimeOut is in milliseconds.
 */
class NetworkClient {
    var requestTimeOut: Int = 0
}
