/*
 * Describes one gateway as public fields named after JSON keys, including its unique id, name,
 * hardware and software version strings, and the space and place ids it belongs to. Here
 * ApplicationId is a plain string, not a nested object as in CameraModel.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * 网关Model
 */
public class GatewayModel implements Serializable{


    /**
     * Id : ID
     * UniqId : 111111
     * GatewayName : 124053024597832
     * IsPrimary : 1
     * Online : 1
     * Child : 1
     * ChildGeteway : 2
     * Node : 5
     * HardwareVer : 2016121803
     * SoftwareVer : 20170330
     * ApplicationId : ID
     * ApplicationPlaceId :
     */

    public String Id;
    public String UniqId;
    public String GatewayName;
    /**
     * IsPrimary, Online, Child, ChildGeteway and Node are ints; the sample holds 1, 1, 1, 2 and 5.
     */
    public int IsPrimary;
    public int Online;
    public int Child;
    public int ChildGeteway;
    public int Node;
    public String HardwareVer;
    public String SoftwareVer;
    public String ApplicationId;
    public String ApplicationPlaceId;

    @Override
    public String toString() {
        return "GatewayModel{" +
                "Id='" + Id + '\'' +
                ", UniqId='" + UniqId + '\'' +
                ", GatewayName='" + GatewayName + '\'' +
                ", IsPrimary=" + IsPrimary +
                ", Online=" + Online +
                ", Child=" + Child +
                ", ChildGeteway=" + ChildGeteway +
                ", Node=" + Node +
                ", HardwareVer='" + HardwareVer + '\'' +
                ", SoftwareVer='" + SoftwareVer + '\'' +
                ", ApplicationId='" + ApplicationId + '\'' +
                ", ApplicationPlaceId='" + ApplicationPlaceId + '\'' +
                '}';
    }
}
