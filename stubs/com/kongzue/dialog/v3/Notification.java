/*
 * Stand-in for the kongzue DialogV3 notification bar (not served by any registry): only the
 * display mode that the app sets.
 */
package com.kongzue.dialog.v3;

public class Notification {

    public enum Mode {TOAST, FLOATING_WINDOW}

    public static Mode mode = Mode.TOAST;
}
