/*
 * Holds one scene timer as public fields plus a list of TimeList entries, each of which points at
 * a WK record; all three classes are Serializable and have their own toString. TimeList and WK are
 * non-static inner classes, so each instance of them is created through an enclosing SceneTimer.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 场景定时模型
 */

public class SceneTimer implements Serializable {

    @Override
    public String toString() {
        return "SceneTimer{" +
                "Id='" + Id + '\'' +
                ", Genre=" + Genre +
                ", TimerName='" + TimerName + '\'' +
                ", Repeat=" + Repeat +
                ", IsRum=" + IsRum +
                ", BeginTime='" + BeginTime + '\'' +
                ", State=" + State +
                ", Isflag=" + Isflag +
                ", TimeList=" + TimeList +
                ", weekId='" + weekId + '\'' +
                '}';
    }

    public String Id;
    public int Genre;
    public String TimerName;
    public int Repeat;
    public int IsRum;
    public String BeginTime;
    public int State;
    public int Isflag;
    /**
     * The field shares its name with the inner class TimeList; Java reads the name as the type in
     * this declaration and as this field inside toString.
     */
    public List<TimeList> TimeList;
    /**
     * A separate String beside the TimeList entries; nothing in this class keeps the two in step.
     */
    public String weekId;

    public class TimeList implements Serializable{
        @Override
        public String toString() {
            return "TimeList{" +
                    "Id='" + Id + '\'' +
                    ", IsRun=" + IsRun +
                    ", Wk=" + Wk +
                    '}';
        }

        public String Id;
        public int IsRun;
        public WK Wk;
    }


    /**
     * Each WK carries one numeric Id and three name strings, as in the sample below, and is
     * reached from a TimeList entry through its Wk field.
     */
    public class WK  implements Serializable{

        @Override
        public String toString() {
            return "WK{" +
                    "Id=" + Id +
                    ", Cname='" + Cname + '\'' +
                    ", Aename='" + Aename + '\'' +
                    ", Ename='" + Ename + '\'' +
                    '}';
        }

        public int Id;
        public String Cname;
        public String Aename;
        public String Ename;
        /**
         * Id : 2
         * Cname : 周一
         * Aename : Mon
         * Ename : Monday
         */


    }

}
