/*
 * Pluggable host lookup contract that returns the addresses for a host name and fails with
 * UnknownHostException.
 */
package net.zendevel.libs.mongodb.spi.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import net.zendevel.libs.mongodb.annotations.ThreadSafe;

@ThreadSafe
public interface InetAddressResolver {

    List<InetAddress> lookupByName(String host) throws UnknownHostException;
}
