package a1;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/* The app's small Function1 lambdas in one class; kind picks the body:
   27 = LicenseHttpClient's connection factory (url -> connection), 28 = HttpServer's socket factory
   (address -> server socket on a free port), 29 = the AFR logger (message -> log line). */
public final class e_2 implements Function1, app.logging.Logger {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            switch (kind) {
                case 27:
                    return new URL((String) value).openConnection();
                case 28:
                    return new ServerSocket(0, 50, (InetAddress) value);
                default:
                    log((String) value);
                    return Unit.INSTANCE;
            }
        } catch (IOException e) {
            throw sneaky(e);
        }
    }

    @Override
    public final void log(String message) {
        Log.i("PTAfr", message);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
