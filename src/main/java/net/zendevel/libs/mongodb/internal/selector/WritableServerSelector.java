/*
 * Picks the servers a write may go to, choosing by the cluster's connection mode. In single or
 * load-balanced mode any server qualifies; in every other mode only the primaries do. Both
 * branches hand the work of building the list to the cluster description helper.
 */
package net.zendevel.libs.mongodb.internal.selector;

import java.util.List;

import net.zendevel.libs.mongodb.connection.ClusterConnectionMode;
import net.zendevel.libs.mongodb.connection.ClusterDescription;
import net.zendevel.libs.mongodb.connection.ServerDescription;
import net.zendevel.libs.mongodb.internal.connection.ClusterDescriptionHelper;
import net.zendevel.libs.mongodb.selector.ServerSelector;

/**
 * A server selector that selects writable servers: any server in single or load-balanced mode, otherwise the primaries.
 */
public final class WritableServerSelector implements ServerSelector {

    @Override
    public List<ServerDescription> select(final ClusterDescription clusterDescription) {
        // Only these two modes take the any-server path; every other connection mode falls through
        // to the primary lookup below.
        if (clusterDescription.getConnectionMode() == ClusterConnectionMode.SINGLE
                || clusterDescription.getConnectionMode() == ClusterConnectionMode.LOAD_BALANCED) {
            return ClusterDescriptionHelper.getAny(clusterDescription);
        } else {
            return ClusterDescriptionHelper.getPrimaries(clusterDescription);
        }
    }

    @Override
    public String toString() {
        return "WritableServerSelector";
    }
}
