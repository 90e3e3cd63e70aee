/*
 * Runs a local MockWebServer as the JVM's https proxy. A client sends CONNECT, the server answers
 * and switches the socket to TLS with a self-signed certificate for a fixed list of host names,
 * and the tunnelled requests then go to the dispatcher the test supplied. The key pair and
 * certificate are built once and kept in static fields. trustCertificate writes that certificate
 * to a temporary PKCS12 file and points the JVM trust-store properties at it. Tests call
 * startProxy before and stop after each test, and call trustCertificate and clearTrust around a
 * class whose TLS clients must accept the certificate.
 */
package com.obralix.videodownloader.ui.tab_tab;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Test helper: a MockWebServer on 127.0.0.1 that stands in for outside https hosts as the JVM's
 * https proxy: each connection is tunnelled with CONNECT and answered with a self-signed
 * certificate for those hosts, which {@link #trustCertificate} makes the JVM trust.
 */
final class LocalHosts {
    /**
     * The three properties set by trustCertificate, removed together by clearTrust.
     */
    private static final String[] TRUST_KEYS = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};
    /**
     * One password locks the in-memory key store, the private key inside it and the trust-store
     * file.
     */
    private static final String PASSWORD = "changeit";
    /**
     * Holds the private key and certificate chain the server presents; null until the first
     * keyStore() call.
     */
    private static KeyStore keyStore;
    /**
     * The certificate-only store on disk. It is set in that same first keyStore() call, which is
     * why trustCertificate calls keyStore() before reading it.
     */
    private static File trustFile;

    private LocalHosts() {
    }

    /** A self-signed certificate for the names, made once per JVM. */
    private static synchronized KeyStore keyStore() throws Exception {
        // Creation is lazy and synchronized, so concurrent first callers share one key pair and
        // the server's certificate matches the one in the trust file.
        if (keyStore == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Principal name = new X500Principal("CN=local test host");
            X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
            // Only one certificate is made per JVM, so a serial taken from the clock is not
            // repeated.
            certificate.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
            certificate.setIssuerDN(name);
            certificate.setSubjectDN(name);
            // Valid from one hour ago (3,600,000 ms) to one day ahead (86,400,000 ms), counted
            // from the moment of creation.
            certificate.setNotBefore(new Date(System.currentTimeMillis() - 3600_000L));
            certificate.setNotAfter(new Date(System.currentTimeMillis() + 86400_000L));
            certificate.setPublicKey(pair.getPublic());
            certificate.setSignatureAlgorithm("SHA256WithRSA");
            // Clients check the tunnelled host against these subject alternative names, so a host
            // missing from this list fails hostname verification.
            certificate.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                    new GeneralName(GeneralName.dNSName, "www.google.com"),
                    new GeneralName(GeneralName.dNSName, "www.saveitoffline.com"),
                    new GeneralName(GeneralName.dNSName, "player.vimeo.com"),
                    new GeneralName(GeneralName.dNSName, "www.dailymotion.com")}));
            X509Certificate cert = certificate.generate(pair.getPrivate());
            // The server's store keeps the private key and chain under the alias host; the trust
            // store below keeps only the certificate.
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry("host", pair.getPrivate(), PASSWORD.toCharArray(), new Certificate[]{cert});
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("host", cert);
            // The trust file is temporary and is removed when the JVM exits.
            trustFile = File.createTempFile("local-hosts", ".p12");
            trustFile.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, PASSWORD.toCharArray());
            }
        }
        return keyStore;
    }

    /** Makes TLS clients built from now on trust the local certificate (and only it). */
    static void trustCertificate() throws Exception {
        // Building the key store first guarantees trustFile is set. The properties affect only TLS
        // contexts created afterwards from the JVM defaults.
        keyStore();
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Starts the server as the JVM's proxy; answers come from the dispatcher (CONNECT is handled here). */
    static MockWebServer startProxy(final Dispatcher dispatcher) throws Exception {
        // The key manager presents the local certificate. Passing null trust managers and a null
        // random source to init selects the JDK defaults.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        // The second argument makes the server a tunnel proxy that expects CONNECT before TLS.
        server.useHttps(context.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // A CONNECT gets a plain reply, after which the socket is upgraded to TLS. Every
                // other request is answered by the test's dispatcher.
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                return dispatcher.dispatch(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        // Port 0 lets the system pick a free port, which is read back for the proxy property.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        String port = String.valueOf(server.getPort());
        // From here on, https connections that follow the JVM's default proxy settings go through
        // this server.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        return server;
    }

    static void clearTrust() {
        // Clearing the properties returns later TLS contexts to the JVM's default trust store.
        for (String key : TRUST_KEYS) {
            System.clearProperty(key);
        }
    }

    /** The next request that came through the tunnel (CONNECTs skipped), or null after a second. */
    static RecordedRequest next(MockWebServer server) throws InterruptedException {
        RecordedRequest request;
        do {
            // Each wait lasts up to one second, so a run of CONNECTs can take longer in total.
            // Null means nothing arrived within one second.
            request = server.takeRequest(1, TimeUnit.SECONDS);
        } while (request != null && "CONNECT".equals(request.getMethod()));
        return request;
    }

    /** Stops the server and clears the proxy settings. */
    static void stop(MockWebServer server) throws Exception {
        // Properties are cleared before shutdown, and a null server is accepted, so cleanup still
        // works when startProxy failed.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (server != null) {
            server.shutdown();
        }
    }
}
