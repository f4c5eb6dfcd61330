package net.zendevel.libs.mongodb.spi.dns;

/**
 * A provider of instances of {@link InetAddressResolver}.
 *
 */
public interface InetAddressResolverProvider {
    /**
     * Create a resolver instance.
     *
     * @return a resolver instance.
     */
    InetAddressResolver create();
}
