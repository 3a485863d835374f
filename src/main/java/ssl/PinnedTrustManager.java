/*
 * Checks a peer's certificate chain against one pinned public key taken from a given certificate.
 * The constructor parses the certificate once and keeps only its key; each check walks the chain
 * from the leaf, verifying every link before comparing that certificate's key with the pin, so
 * trust stops at the first match.
 */
package ssl;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only through the given certificate (PEM, or its DER in Base64): the chain must
 * lead, each certificate signed by the next, from a currently valid leaf to one holding the
 * pinned certificate's public key.
 */
public final class PinnedTrustManager implements X509TrustManager {
    private final PublicKey pinned;

    public PinnedTrustManager(String certificate) throws CertificateException {
        // Text holding a PEM header is passed on as ASCII bytes; anything else is decoded from
        // Base64 to DER, which CertificateFactory also parses.
        byte[] bytes = certificate.contains("-----BEGIN")
                ? certificate.getBytes(StandardCharsets.US_ASCII)
                : Base64.decode(certificate, Base64.DEFAULT);
        pinned = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bytes)).getPublicKey();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("No server certificate");
        }
        chain[0].checkValidity();
        // With the chain leaf, intermediate, root and the intermediate pinned, i=1 verifies the
        // leaf's signature with the intermediate's key and then matches, so the root is never
        // examined.
        for (int i = 0; i < chain.length; i++) {
            if (i > 0) {
                try {
                    chain[i - 1].verify(chain[i].getPublicKey());
                } catch (Exception e) {
                    throw new CertificateException("Broken certificate chain", e);
                }
            }
            if (chain[i].getPublicKey().equals(pinned)) {
                return;
            }
        }
        throw new CertificateException("Server certificate does not match the pinned one");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
