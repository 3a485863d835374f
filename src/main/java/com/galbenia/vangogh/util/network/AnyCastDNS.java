package com.galbenia.vangogh.util.network;

import dns.DnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Resolves hostnames through a fixed override map first and falls back to the system resolver. A
 * null map means there are no overrides.
 */
public class AnyCastDNS implements DnsResolver {

    Map<String, String> anyCastDNS;

    @Override
    public List<InetAddress> lookup(String hostname) {
        try {
            // A mapped hostname yields exactly one address, resolved from the mapped value rather
            // than from the hostname itself.
            if (this.anyCastDNS != null && this.anyCastDNS.containsKey(hostname)) {
                return Collections.singletonList(InetAddress.getByName(this.anyCastDNS.get(hostname)));
            }

            if (hostname == null) throw new UnknownHostException("hostname == null");
            try {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException =
                    new UnknownHostException(
                        "Broken system behaviour for dns lookup of "
                        + hostname);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public AnyCastDNS(final Map<String, String> anyCastDNS) {
        this.anyCastDNS = anyCastDNS;
    }

    // Passes checked exceptions on without declaring them, as lookup declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
