/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of rooms, gateways, per-room device controls, Wi-Fi and zigbee device adding.
 */
package standin.cloud;

class PlaceApi implements Module {

    @Override
    public void register(CloudServer server) {
    }
}
