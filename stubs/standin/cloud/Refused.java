/*
 * Part of the stand-in cloud server (see CloudServer): thrown by a handler to refuse a request;
 * the app gets status 1 (or the status given) with the message in error.msg.
 */
package standin.cloud;

public class Refused extends RuntimeException {

    /** The reply's status: 1, or another that the app tells apart (2: signed out). */
    public final int status;

    public Refused(String message) {
        this(1, message);
    }

    public Refused(int status, String message) {
        super(message);
        this.status = status;
    }
}
