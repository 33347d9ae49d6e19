package host;

import app.net.ServerOrigin;
import app.stubserver.StubServer;

import org.junit.rules.ExternalResource;

/** The local server (StubServer) runs through each test, and the app's URLs point at it. */
public class LocalServer extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        // Set before the test body runs, so the app's URLs are built with the origin
        // StubServer.start() returns.
        System.setProperty(ServerOrigin.PROPERTY, StubServer.start());
    }

    @Override
    protected void after() {
        StubServer.stop();
        // Cleared after the stop, so nothing afterwards reaches the stopped server through the old
        // origin.
        System.clearProperty(ServerOrigin.PROPERTY);
    }
}
