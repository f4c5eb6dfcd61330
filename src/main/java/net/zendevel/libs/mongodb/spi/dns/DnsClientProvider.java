package net.zendevel.libs.mongodb.spi.dns;

/**
 * A provider of instances of {@link DnsClient}.
 *
 */
public interface DnsClientProvider {
    /**
     * Create a client instance.
     *
     * @return a client instance.
     */
    DnsClient create();
}
