package net.zendevel.libs.mongodb.selector;

import java.util.List;

import net.zendevel.libs.mongodb.annotations.ThreadSafe;
import net.zendevel.libs.mongodb.connection.ClusterDescription;
import net.zendevel.libs.mongodb.connection.ServerDescription;

/**
 * A selector of servers in a cluster.
 *
 */
@ThreadSafe
public interface ServerSelector {
    /**
     * Select servers from the given `ClusterDescription`.
     *
     * @param clusterDescription the cluster description from which to select servers.
     * @return a new list of servers selected from the given description.
     */
    List<ServerDescription> select(ClusterDescription clusterDescription);
}
