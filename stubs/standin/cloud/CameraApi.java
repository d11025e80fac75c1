/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of IP cameras and the security log.
 */
package standin.cloud;

class CameraApi implements Module {

    @Override
    public void register(CloudServer server) {
    }
}
