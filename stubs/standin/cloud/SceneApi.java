/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of scenes, scene devices, timers, linkages.
 */
package standin.cloud;

class SceneApi implements Module {

    @Override
    public void register(CloudServer server) {
    }
}
