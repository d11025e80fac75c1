/*
 * Part of the stand-in cloud server (see CloudServer): thrown by a handler to refuse a request;
 * the app gets status 1 with the message in error.msg.
 */
package standin.cloud;

public class Refused extends RuntimeException {
    public Refused(String message) {
        super(message);
    }
}
