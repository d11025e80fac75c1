/*
 * Holds one security record as public fields, with a nested ApplicationId object and a list of
 * SecurityTerminal entries, and is Serializable; toString prints everything, nested objects
 * through their own toString.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 安防模型
 */
public class SecurityModel implements Serializable {
    @Override
    public String toString() {
        return "SecurityModel{" +
                "Id='" + Id + '\'' +
                ", ApplicationId=" + ApplicationId +
                ", Sname='" + Sname + '\'' +
                ", ChildTerminal=" + ChildTerminal +
                ", State=" + State +
                ", IsUse=" + IsUse +
                '}';
    }

    public String Id;
    public ApplicationId ApplicationId;
    public String Sname;
    public List<SecurityTerminal> ChildTerminal;
    public int State;
    public int IsUse;//是否在使用中

    /**
     * Non-static inner class, so each instance needs an enclosing SecurityModel; it is a separate
     * type from SecurityTerminal.ApplicationId, which has no AppName.
     */
    public class ApplicationId implements Serializable {
        public String Id;
        public String AppName;

        @Override
        public String toString() {
            return "ApplicationId{" +
                    "Id='" + Id + '\'' +
                    ", AppName='" + AppName + '\'' +
                    '}';
        }
    }
}
