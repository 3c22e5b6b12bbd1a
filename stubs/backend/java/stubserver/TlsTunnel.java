// HTTPS front of the backend replacement: a CONNECT tunnel that speaks TLS with the self-signed certificate in stubs/backend/resources/backend.p12.
package stubserver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** Answers each CONNECT, terminates TLS on that socket and pumps the plain bytes both ways to the backend's HttpServer. */
class TlsTunnel {
    private static final char[] PASSWORD = "stubserver".toCharArray();
    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final int target;

    /** Binds 127.0.0.1 on a free port, makes the JVM's HTTPS trust the certificate and points https.proxyHost/Port at the tunnel. */
    TlsTunnel(int target) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(TlsTunnel.class.getResourceAsStream("/backend.p12"), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(ks, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        tls = ctx.getSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls);
        this.target = target;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    void stop() {
        try { server.close(); } catch (IOException ignored) { }
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                daemon(() -> relay(s));
            }
        } catch (IOException closed) {
            // stop() closed the server socket
        }
    }

    /** Reads the CONNECT head up to its blank line, answers 200, then serves TLS on the same socket. */
    private void relay(Socket s) {
        try {
            InputStream in = s.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int c = in.read();
                if (c < 0) throw new EOFException("no CONNECT head");
                last = last << 8 | c;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket t = (SSLSocket) tls.createSocket(s, null, s.getPort(), true);
            t.setUseClientMode(false);
            Socket plain = new Socket(InetAddress.getByName("127.0.0.1"), target);
            daemon(() -> pump(plain, t));
            pump(t, plain);
        } catch (IOException e) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pump(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ended) {
            // the other side or the other pump closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-stub-tls");
        t.setDaemon(true);
        t.start();
    }
}
