/*
 * Part of the stand-in cloud server (see CloudServer): the endpoints of users, log in and registration, profile, homes and members, grades, feedback, versions, common scenes.
 */
package standin.cloud;

class UserApi implements Module {

    @Override
    public void register(CloudServer server) {
    }
}
