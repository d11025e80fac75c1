/*
 * Holds one device record as public fields that callers read and write directly, with toString
 * giving a one-line dump of every field. The record nests a SeriesId object and a list of
 * TerminalModel entries, and implements Serializable so a whole record can be passed along in one
 * piece.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 设备模型
 */
public class NodeModel implements Serializable {

    @Override
    public String toString() {
        // Builds the dump by string concatenation, so SeriesId and each ChildTerminal entry print
        // through their own toString, and a null one prints as null.
        return "NodeModel{" +
                "Id='" + Id + '\'' +
                ", UniqId='" + UniqId + '\'' +
                ", ApplicationId='" + ApplicationId + '\'' +
                ", ApplicationGatewayId='" + ApplicationGatewayId + '\'' +
                ", SeriesId=" + SeriesId +
                ", MaxNum=" + MaxNum +
                ", NodeName='" + NodeName + '\'' +
                ", ChildTerminal=" + ChildTerminal +
                ", IsFlag=" + IsFlag +
                ", IsNet=" + IsNet +
                ", ApplicationPlaceId='" + ApplicationPlaceId + '\'' +
                ", Picture='" + Picture + '\'' +
                ", DevNum=" + DevNum +
                ", Mode='" + Mode + '\'' +
                '}';
    }

    public String Id;
    public String UniqId;
    public String ApplicationId;
    public String ApplicationGatewayId;
    public SeriesId SeriesId;
    public int MaxNum;
    public String NodeName;
    public List<TerminalModel> ChildTerminal;
    public int IsFlag;
    public int IsNet;
    public String ApplicationPlaceId;
    public String Picture;
    public int DevNum;

    /**
     * Starts as "light" on every new instance, unlike the other fields, which begin as null or 0
     * until assigned.
     */
    public String Mode = "light";

    /**
     * Non-static inner class, so each SeriesId instance is tied to an enclosing NodeModel; it is
     * Serializable so that a NodeModel holding one can still be serialized.
     */
    public class SeriesId implements Serializable {
        public int Id;
        public String Scode;
        public String Sname;

        @Override
        public String toString() {
            return "SeriesId{" +
                    "Id=" + Id +
                    ", Scode='" + Scode + '\'' +
                    ", Sname='" + Sname + '\'' +
                    '}';
        }
    }
}
