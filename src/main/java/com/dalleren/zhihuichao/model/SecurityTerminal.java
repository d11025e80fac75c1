/*
 * Holds one security device record as public fields, wrapping a TerminalModel in At, and is
 * Serializable with a one-line toString.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/*
安防设备模型
 */
public class SecurityTerminal implements Serializable {

    @Override
    public String toString() {
        return "SecurityTerminal{" +
                "Id='" + Id + '\'' +
                ", Name='" + Name + '\'' +
                ", At='" + At + '\'' +
                ", IsCamera=" + IsCamera +
                ", State=" + State +
                ", SecuState=" + SecuState +
                ", Flag=" + Flag +
                '}';
    }

    public String Id;
    public String Name;
    /**
     * Holds a whole TerminalModel, printed through its own toString.
     */
    public TerminalModel At;
    public int IsCamera;
    public int State;
    public int SecuState;
    public int Flag;

    /**
     * Non-static inner class with Id and Sname; like ApplicationId below, each instance needs an
     * enclosing SecurityTerminal.
     */
    public class Asid implements Serializable{
        public String Id;
        public String Sname;

        @Override
        public String toString() {
            return "Asid{" +
                    "Id='" + Id + '\'' +
                    ", Sname='" + Sname + '\'' +
                    '}';
        }
    }

    /**
     * Carries only an Id, so it is a different type from SecurityModel.ApplicationId even though
     * the simple names match.
     */
    public class ApplicationId implements Serializable{
        public String Id;

        @Override
        public String toString() {
            return "ApplicationId{" +
                    "Id='" + Id + '\'' +
                    '}';
        }
    }
}
