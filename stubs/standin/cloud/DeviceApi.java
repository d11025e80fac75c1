/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of nodes and terminals, multi-control, lock settings, IR brands and models, RF pairing, voice panels.
 */
package standin.cloud;

class DeviceApi implements Module {

    @Override
    public void register(CloudServer server) {
    }
}
