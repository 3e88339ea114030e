package tv.floatleft.flicore.ui

import stubserver.StubServer

/** The stand-in server on its port; a server of an earlier test may still hold it for a moment. */
fun startServer(): StubServer {
    repeat(300) {
        try {
            return StubServer(StubServer.DEFAULT_PORT).start()
        } catch (e: java.net.BindException) {
            Thread.sleep(200)
        }
    }
    throw IllegalStateException("port ${StubServer.DEFAULT_PORT} stays busy")
}
