/*
 * Holds app-wide constants: a test device UID, a timeout value and a mutable debug flag.
 */
package com.velrevia.system;

public class HiSystemValue {


    public static final String  testuid="AAAA-000477-ZTLUH";  //UID "AAAA-000477-ZTLUH"


    public static final int TIME_OUT = 15000;

    /** 是否是调试模式*/
    public static boolean DEBUG_MODE = true;

}
