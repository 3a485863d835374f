package ssl;

import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

/** The pinned socket factories, one per host. */
public final class SslSocketFactoryCache {
    public static final ConcurrentHashMap<String, SSLSocketFactory> factories = new ConcurrentHashMap<>();

    private SslSocketFactoryCache() {
    }
}
