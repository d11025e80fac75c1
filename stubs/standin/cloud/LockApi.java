/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of smart door locks: lock info, users and keys, alarms, records.
 */
package standin.cloud;

class LockApi implements Module {

    @Override
    public void register(CloudServer server) {
    }
}
