/*
 * Service contract for fetching the record data strings of a DNS name and record type.
 */
package net.zendevel.libs.mongodb.spi.dns;

import java.util.List;

import net.zendevel.libs.mongodb.annotations.ThreadSafe;

@ThreadSafe
public interface DnsClient {

    List<String> getResourceRecordData(String name, String recordType) throws DnsException;
}
