/*
 * Holds one learned infrared code record as public Serializable fields: gateway and node uniqids,
 * the owning terminal as a nested TerminalModel, brand and model, key and key name, command type,
 * command and state.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

public class InfraredStudyCode implements Serializable{

    /**
     * Id : ID
     * GatewayUniqid :
     * TerminalId : {}
     * NodeUniqid :
     * Num : 0
     * Brand :
     * Model :
     * Key : 0
     * KeyName :
     * CmdType : 0
     * Cmd : 0
     * State : 0
     */

    public String Id;
    public String GatewayUniqid;
    public TerminalModel TerminalId;
    public String NodeUniqid;
    public int Num;
    public String Brand;
    public String Model;
    public String Key;
    public String KeyName;
    /**
     * CmdType and State are ints while Key and Cmd are strings, even though all four are 0 in the
     * sample, so a comparison must use each field's own type.
     */
    public int CmdType;
    public String Cmd;
    public int State;

    @Override
    public String toString() {
        return "InfraredStudyCode{" +
                "Id='" + Id + '\'' +
                ", GatewayUniqid='" + GatewayUniqid + '\'' +
                ", TerminalId=" + TerminalId +
                ", NodeUniqid='" + NodeUniqid + '\'' +
                ", Num='" + Num + '\'' +
                ", Brand='" + Brand + '\'' +
                ", Model='" + Model + '\'' +
                ", Key='" + Key + '\'' +
                ", KeyName='" + KeyName + '\'' +
                ", CmdType=" + CmdType +
                ", Cmd='" + Cmd + '\'' +
                ", State=" + State +
                '}';
    }


}
