/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of infrared remote keys, learned keys, the air conditioner.
 */
package standin.cloud;

class IrApi implements Module {

    @Override
    public void register(CloudServer server) {
    }
}
