// Stand-in for a MongoDB server: mongo-java-server's memory backend on 127.0.0.1, port given as the argument.
package standin.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoHost {
    public static void main(String[] args) {
        // Nothing persists once it stops, unlike a MongoDB server.
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        System.out.println("MongoDB stand-in (memory) listening on 127.0.0.1:" + args[0]);
    }
}
