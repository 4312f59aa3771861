// Start runner (stands in for the Android host and the page): MainActivity under Robolectric, page messages on stdin, events on stdout.
package start;

import licenceserver.LicenceServerStandIn;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The licence server stand-in; it points this JVM's default trust at its own certificate.
        LicenceServerStandIn.start(LicenceServerStandIn.PORT);
        Result r = new JUnitCore().run(Request.method(StartRun.class, "run"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.flush();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
