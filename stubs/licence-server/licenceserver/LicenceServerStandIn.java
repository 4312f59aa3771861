// Stand-in for the licence server (https://localhost:47443 in assets/licence/trust.json): refuses every request.
package licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS on localhost with its own self-signed certificate (made with keytool at the first start, kept in
 * java.io.tmpdir/licence-server-PORT): 403 {"error":{"code":"NO_LICENCE"}} to every POST, 404 to GET /v1/eos and
 * anything else. start() also points this JVM at the truststore holding the certificate (javax.net.ssl.trustStore*
 * and the default SSL context).
 */
public final class LicenceServerStandIn {
    public static final int PORT = 47443;
    public static final String PASSWORD = "changeit";
    public static File trustStore;
    private static HttpsServer server;

    public static synchronized File start(int port) throws Exception {
        if (server != null) {
            return trustStore;
        }
        // One certificate per port for every JVM on this machine, so a stand-in already serving the port (another
        // test sandbox or process) is trusted too and is used as it is.
        File dir = new File(System.getProperty("java.io.tmpdir"), "licence-server-" + port);
        if (!new File(dir, "trust.p12").exists()) {
            File tmp = Files.createTempDirectory("licence-server").toFile();
            File keyStore = new File(tmp, "server.p12");
            File cert = new File(tmp, "server.cer");
            keytool("-genkeypair", "-alias", "licence", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=localhost",
                    "-ext", "san=dns:localhost", "-validity", "3650", "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool("-exportcert", "-alias", "licence", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "licence", "-file", cert.getPath(), "-keystore", new File(tmp, "trust.p12").getPath(),
                    "-storetype", "PKCS12", "-storepass", PASSWORD);
            try {
                Files.move(tmp.toPath(), dir.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (java.io.IOException madeByAnother) {
            }
        }
        trustStore = new File(dir, "trust.p12");

        // Unlike a remote licence server, start also changes this JVM's client side: the
        // trust-store properties, the default SSLContext and the HttpsURLConnection socket factory
        // all use a trust manager built only from this store, so later default TLS connections in
        // the JVM accept this self-signed localhost certificate and reject certificates that chain
        // only to the usual public authorities.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(trustStore));
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(new File(dir, "server.p12")), PASSWORD.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        } catch (BindException alreadyServed) {
            return trustStore;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", LicenceServerStandIn::handle);
        server.start();
        return trustStore;
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        String method = exchange.getRequestMethod();
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        if (method.equals("POST")) {
            byte[] body = "{\"error\":{\"code\":\"NO_LICENCE\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("content-type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
    }
}
