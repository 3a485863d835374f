package dns;

import java.net.InetAddress;
import java.util.List;

/** Resolves a host name to its addresses. */
public interface DnsResolver {
    List<InetAddress> lookup(String hostname);
}
