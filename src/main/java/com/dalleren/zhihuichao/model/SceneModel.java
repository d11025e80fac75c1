/*
 * Holds one scene record as public fields, with its list of TerminalModel entries, and is
 * Serializable so it can be passed whole; toString dumps every field on one line, nested list
 * included.
 */
package com.dalleren.zhihuichao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 场景模型
 */
public class SceneModel implements Serializable {

    @Override
    public String toString() {
        return "SceneModel{" +
                "Id='" + Id + '\'' +
                ", SceneName='" + SceneName + '\'' +
                ", PicNameOne='" + PicNameOne + '\'' +
                ", PicNameTwo='" + PicNameTwo + '\'' +
                ", Default=" + Default +
                ", Sequence=" + Sequence +
                ", OnOff=" + OnOff +
                ", ChildTerminal=" + ChildTerminal +
                ", ChildTimer=" + ChildTimer +
                ", Common=" + Common +
                ", execute=" + execute +
                ", selected=" + selected +
                ", SceneId='" + SceneId + '\'' +
                ", SceneMac='" + SceneMac + '\'' +
                ", SceneNum=" + SceneNum +
                '}';
    }

    public String Id;
    public String SceneName;
    public String PicNameOne;
    public String PicNameTwo;
    public int Default;
    public int Sequence;//排序
    public int OnOff;
    public List<TerminalModel> ChildTerminal;//场景终端列表
    public int ChildTimer;//是否有定时任务
    public int Common;
    /**
     * A fresh instance starts at -1 rather than the int default 0, since 0 already has its own
     * meaning among the states listed alongside; being a plain int, it accepts any other number
     * too.
     */
    public int execute = -1;//-1-未执行,0-执行中,1,执行完成
    /**
     * Starts false on each new instance and is printed by toString along with the data fields.
     */
    public boolean selected = false;
    public String SceneId;
    public String SceneMac;
    public int SceneNum;//执行次数



}
