/*
 * Selects the primary servers of a cluster by handing the cluster description to the shared
 * helper. The selector holds no state, and toString gives a fixed name that is used when it is
 * printed.
 */
package net.zendevel.libs.mongodb.internal.selector;

import java.util.List;

import net.zendevel.libs.mongodb.connection.ClusterDescription;
import net.zendevel.libs.mongodb.connection.ServerDescription;
import net.zendevel.libs.mongodb.internal.connection.ClusterDescriptionHelper;
import net.zendevel.libs.mongodb.selector.ServerSelector;

/**
 * A selector of the replica-set primary. 
 */
public final class PrimaryServerSelector implements ServerSelector {
    @Override
    public List<ServerDescription> select(final ClusterDescription clusterDescription) {
        return ClusterDescriptionHelper.getPrimaries(clusterDescription);
    }

    @Override
    public String toString() {
        return "PrimaryServerSelector";
    }
}
