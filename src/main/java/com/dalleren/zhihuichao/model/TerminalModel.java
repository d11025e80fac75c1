/*
 * Holds one terminal's data in public fields and gives it two behaviours: a toString that lists
 * every field, and a natural ordering by No so that lists of terminals can be sorted. Most fields
 * start at null, 0 or false; Sid, No and DeviceType are set to 0 explicitly, which is the same as
 * their default.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;

/**
 * The ordering looks only at No, so compareTo returns 0 for two different terminals with equal No,
 * while equals is still the identity check inherited from Object.
 */
public class TerminalModel implements  Serializable,Comparable<TerminalModel>{
    public String Id;
    public String ApplicationNodeId;
    public String ApplicationId;
    public String ApplicationGatewayId;
    public String Qrode; //节点绑定的QR码
    public String NodeQrode; //终端绑定的QR码
    public int Sid = 0;
    public int No = 0;
    public String TerminalName;
    public String OnPicture;
    public String OffPicture;
    public String ApplicationPlaceId;
    public String PlaceId;
    public int State;
    public int Percent;
    public String Rgb;

    public String BrandCn; //品牌

    public String Model;

    public int DeviceType = 0;
    public int IsFlag;
    public int IsStudy;

    public int Security; //主动安防状态
    public int SecuState;//安防值
    public String Info;
    public int AllOrder;

    public int Preferred;//优先级
    public int PlaceOrder;//房间内排序

    public int Common; //是否首页

    public boolean selected; //是否选中

    public boolean delState;//删除状态

    public String BindId;//映射所需Id

    public int RelationScene; //触发场景号

    public int VoiceType; //语音名称类型

    public String LinkageTid;//联动传感器ID

    public boolean triggerSource;

    @Override
    public String toString() {
        // Builds the text by plain concatenation, so null Strings appear as the word null, and
        // every field is printed in declaration order.
        return "TerminalModel{" +
                "Id='" + Id + '\'' +
                ", ApplicationNodeId='" + ApplicationNodeId + '\'' +
                ", ApplicationId='" + ApplicationId + '\'' +
                ", ApplicationGatewayId='" + ApplicationGatewayId + '\'' +
                ", Qrode='" + Qrode + '\'' +
                ", NodeQrode='" + NodeQrode + '\'' +
                ", Sid=" + Sid +
                ", No=" + No +
                ", TerminalName='" + TerminalName + '\'' +
                ", OnPicture='" + OnPicture + '\'' +
                ", OffPicture='" + OffPicture + '\'' +
                ", ApplicationPlaceId='" + ApplicationPlaceId + '\'' +
                ", PlaceId='" + PlaceId + '\'' +
                ", State=" + State +
                ", Percent=" + Percent +
                ", Rgb='" + Rgb + '\'' +
                ", BrandCn='" + BrandCn + '\'' +
                ", Model='" + Model + '\'' +
                ", DeviceType=" + DeviceType +
                ", IsFlag=" + IsFlag +
                ", IsStudy=" + IsStudy +
                ", Security=" + Security +
                ", SecuState=" + SecuState +
                ", Info='" + Info + '\'' +
                ", AllOrder=" + AllOrder +
                ", Preferred=" + Preferred +
                ", PlaceOrder=" + PlaceOrder +
                ", Common=" + Common +
                ", selected=" + selected +
                ", delState=" + delState +
                ", BindId='" + BindId + '\'' +
                ", RelationScene=" + RelationScene +
                ", VoiceType=" + VoiceType +
                ", LinkageTid='" + LinkageTid + '\'' +
                ", triggerSource='" + triggerSource + '\'' +
                '}';
    }

    /**
     * Compares with < and > instead of subtracting, so extreme values such as Integer.MIN_VALUE
     * against 1 cannot overflow into the wrong sign. For example, No 3 against No 5 gives -1, 5
     * against 3 gives 1, and 4 against 4 gives 0. Collections.sort therefore puts terminals in
     * ascending No and, being stable, keeps equal ones in their prior order.
     */
    @Override
    public int compareTo(TerminalModel another) {
        if (this.No < another.No)
            return -1;
        else {
            if (this.No > another.No)
                return 1;
            else {
                return 0;
            }
        }

    }
}
