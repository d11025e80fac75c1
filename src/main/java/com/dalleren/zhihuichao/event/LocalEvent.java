/*
 * Event carrying an int code and a text message; the class constants are the named code values,
 * numbered consecutively from 16 to 23.
 */
package com.dalleren.zhihuichao.event;

public class LocalEvent {

    public static final int event_switch_application = 16;

    public static final int event_refresh_device_list = 17;

    public static final int event_refresh_scene_list = 18;

    public static final int event_refresh_linkage_list = 19;

    public static final int event_refresh_common_device_list = 20;

    public static final int event_again_request_data = 21;

    public static final int event_receive_data = 22;

    public static final int event_init_complete = 23;

    /**
     * Nothing here checks that code matches one of the constants above, and it defaults to 0 when
     * unset.
     */
    public int code;

    public String message;

    @Override
    public String toString() {
        return "LocalEvent{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
