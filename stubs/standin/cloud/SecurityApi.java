/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of security profiles, arming, their devices.
 */
package standin.cloud;

class SecurityApi implements Module {

    @Override
    public void register(CloudServer server) {
    }
}
