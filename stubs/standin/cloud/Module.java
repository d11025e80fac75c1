/*
 * Part of the stand-in cloud server (see CloudServer): one area's endpoints, registered at start.
 */
package standin.cloud;

public interface Module {
    void register(CloudServer server);
}
