/*
 * Holds the result of a terminal query as a tree of plain beans. The top is a list of TerminalBean
 * entries. Each entry can carry a GtIdBean (with SidBean and then HidBean below it), an IconIdBean
 * and an AreaIdBean (with IconIdBeanX and GatewayIdBeanX, which in turn holds a GatewayIdBean).
 * Every class only stores values and hands them back through getter and setter pairs, with no
 * checks, copying or derived values. Nothing is filled in by the classes themselves, so each level
 * stays null or zero until something sets it, and code walking the tree must check each nested
 * bean before going deeper.
 */
package com.dalleren.zhihuichao.model;

import java.util.List;

public class TeminalQueryBeen {

    /**
     * Top-level list of query results; it is null until setTerminal is called, so callers must
     * check it before iterating.
     */
    private List<TerminalBean> Terminal;

    /**
     * Hands back the same list object that was stored, so adding or removing entries through it
     * changes this bean's contents.
     */
    public List<TerminalBean> getTerminal() {
        return Terminal;
    }

    /**
     * Stores the given reference as it is; passing null clears the list, and a later getTerminal
     * then returns null.
     */
    public void setTerminal(List<TerminalBean> terminal) {
        Terminal = terminal;
    }

    /**
     * One terminal entry. Its int fields start at 0 and its String and nested-bean fields at null,
     * so an entry that was never filled looks like Id 0 with no name, model or links.
     */
    public static class TerminalBean {

        private int Id;
        private String Name;
        private String Model;
        private int DeviceType;
        /**
         * Separate from GtIdBean.Flag and GatewayIdBean.Flag; each level stores its own value and
         * none is copied from another.
         */
        private int Flag;
        /**
         * Link to the GtIdBean chain; holding it lets a caller reach SidBean and HidBean without
         * another lookup, but it may be null.
         */
        private GtIdBean GtId;
        private IconIdBean IconId;
        /**
         * Area link; its nested IconIdBeanX and GatewayIdBeanX are separate classes from
         * IconIdBean and GtIdBean and are not interchangeable with them.
         */
        private AreaIdBean AreaId;
        private String BrandCn;
        /**
         * Kept as a raw String; this class does no parsing or format check on it.
         */
        private String Rgb;
        private int No;
        /**
         * Stored as given; no range is enforced here, so negative or very large values pass
         * through unchanged.
         */
        private int Percent;
        private int State;
        private int Security;
        private int SecuState;
        private int Common;
        private int AllOrder;
        private int AreaOrder;
        /**
         * The only public field and the only one without accessors. It is a boxed Boolean starting
         * at false, so code may assign null to it, and using it directly in an if or with ! would
         * then throw NullPointerException on unboxing.
         */
        public Boolean isOpen = false;

        /**
         * Returns 0 when no id was set, because an int field cannot be null; 0 therefore cannot
         * tell a missing id from a stored 0.
         */
        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getModel() {
            return Model;
        }

        public void setModel(String model) {
            Model = model;
        }

        public int getDeviceType() {
            return DeviceType;
        }

        public void setDeviceType(int deviceType) {
            DeviceType = deviceType;
        }

        public int getFlag() {
            return Flag;
        }

        public void setFlag(int flag) {
            Flag = flag;
        }

        /**
         * May return null, so check the result before calling getSid or any deeper getter.
         */
        public GtIdBean getGtId() {
            return GtId;
        }

        public void setGtId(GtIdBean gtId) {
            GtId = gtId;
        }

        public IconIdBean getIconId() {
            return IconId;
        }

        public void setIconId(IconIdBean iconId) {
            IconId = iconId;
        }

        /**
         * May return null when no area was set; reaching getGatewayId().getGatewayId() from here
         * needs a null check at each of the three levels.
         */
        public AreaIdBean getAreaId() {
            return AreaId;
        }

        public void setAreaId(AreaIdBean areaId) {
            AreaId = areaId;
        }

        public String getBrandCn() {
            return BrandCn;
        }

        public void setBrandCn(String brandCn) {
            BrandCn = brandCn;
        }

        public String getRgb() {
            return Rgb;
        }

        public void setRgb(String rgb) {
            Rgb = rgb;
        }

        public int getNo() {
            return No;
        }

        public void setNo(int no) {
            No = no;
        }

        public int getPercent() {
            return Percent;
        }

        public void setPercent(int percent) {
            Percent = percent;
        }

        public int getState() {
            return State;
        }

        public void setState(int state) {
            State = state;
        }

        public int getSecurity() {
            return Security;
        }

        public void setSecurity(int security) {
            Security = security;
        }

        public int getSecuState() {
            return SecuState;
        }

        public void setSecuState(int secuState) {
            SecuState = secuState;
        }

        public int getCommon() {
            return Common;
        }

        public void setCommon(int common) {
            Common = common;
        }

        public int getAllOrder() {
            return AllOrder;
        }

        public void setAllOrder(int allOrder) {
            AllOrder = allOrder;
        }

        public int getAreaOrder() {
            return AreaOrder;
        }

        public void setAreaOrder(int areaOrder) {
            AreaOrder = areaOrder;
        }

        /**
         * Sits under TerminalBean and leads to SidBean and then HidBean. It has its own Id, Flag
         * and MaxNum, distinct from the fields of the same names in TerminalBean and SidBean.
         */
        public static class GtIdBean {

            private int Id;
            private String Tname;
            private String UniqId;
            private int Flag;
            private SidBean Sid;
            /**
             * AreaId and ChildTerminal are typed Object, so whatever value is set is kept without
             * conversion, and readers must test its runtime type before casting.
             */
            private Object AreaId;
            private Object ChildTerminal;
            /**
             * Separate from SidBean.MaxNum; no code here keeps the two in step.
             */
            private int MaxNum;

            public int getId() {
                return Id;
            }

            public void setId(int id) {
                Id = id;
            }

            public String getTname() {
                return Tname;
            }

            public void setTname(String tname) {
                Tname = tname;
            }

            public String getUniqId() {
                return UniqId;
            }

            public void setUniqId(String uniqId) {
                UniqId = uniqId;
            }

            public int getFlag() {
                return Flag;
            }

            public void setFlag(int flag) {
                Flag = flag;
            }

            public SidBean getSid() {
                return Sid;
            }

            public void setSid(SidBean sid) {
                Sid = sid;
            }

            /**
             * Returns the stored Object unchanged; a cast to the wrong type fails at the caller
             * with ClassCastException, not here.
             */
            public Object getAreaId() {
                return AreaId;
            }

            public void setAreaId(Object areaId) {
                AreaId = areaId;
            }

            public Object getChildTerminal() {
                return ChildTerminal;
            }

            public void setChildTerminal(Object childTerminal) {
                ChildTerminal = childTerminal;
            }

            public int getMaxNum() {
                return MaxNum;
            }

            public void setMaxNum(int maxNum) {
                MaxNum = maxNum;
            }

            /**
             * Middle level of the GtIdBean chain; Hid is null until set, so the chain may stop
             * here.
             */
            public static class SidBean {

                private int Id;
                private String Sname;
                private int Snum;
                private String Scode;
                private int MaxNum;
                private HidBean Hid;

                public int getId() {
                    return Id;
                }

                public void setId(int id) {
                    Id = id;
                }

                public String getSname() {
                    return Sname;
                }

                public void setSname(String sname) {
                    Sname = sname;
                }

                public int getSnum() {
                    return Snum;
                }

                public void setSnum(int snum) {
                    Snum = snum;
                }

                public String getScode() {
                    return Scode;
                }

                public void setScode(String scode) {
                    Scode = scode;
                }

                public int getMaxNum() {
                    return MaxNum;
                }

                public void setMaxNum(int maxNum) {
                    MaxNum = maxNum;
                }

                public HidBean getHid() {
                    return Hid;
                }

                public void setHid(HidBean hid) {
                    Hid = hid;
                }

                /**
                 * Bottom of the GtIdBean chain, holding only an int id and three Strings.
                 */
                public static class HidBean {

                    private int Id;
                    private String HCode;
                    private String HName;
                    private String Remark;

                    public int getId() {
                        return Id;
                    }

                    public void setId(int id) {
                        Id = id;
                    }

                    public String getHCode() {
                        return HCode;
                    }

                    /**
                     * The parameter shares the field's name, so this. is required; without it the
                     * parameter would be assigned to itself and the field would stay null.
                     */
                    public void setHCode(String HCode) {
                        this.HCode = HCode;
                    }

                    public String getHName() {
                        return HName;
                    }

                    /**
                     * Same shadowing as in setHCode: this. makes the assignment reach the field.
                     */
                    public void setHName(String HName) {
                        this.HName = HName;
                    }

                    public String getRemark() {
                        return Remark;
                    }

                    public void setRemark(String remark) {
                        Remark = remark;
                    }
                }
            }
        }

        /**
         * Icon record attached to a terminal. Created is a String, so whatever text arrives there
         * is kept as given and never parsed here.
         */
        public static class IconIdBean {

            private int Id;
            private String PictureName;
            /**
             * Both URL strings are kept side by side; nothing here picks between Url1 and Url2,
             * which is left to the caller.
             */
            private String Url1;
            private String Url2;
            /**
             * Height and Width are plain ints with no unit or bound enforced; 0 is both their
             * default and a value that can be stored.
             */
            private int Height;
            private int Width;
            private int Ext;
            private String DeviceName;
            private int Common;
            private String Created;
            private int Security;
            private int State;

            public int getId() {
                return Id;
            }

            public void setId(int id) {
                Id = id;
            }

            public String getPictureName() {
                return PictureName;
            }

            public void setPictureName(String pictureName) {
                PictureName = pictureName;
            }

            public String getUrl1() {
                return Url1;
            }

            public void setUrl1(String url1) {
                Url1 = url1;
            }

            public String getUrl2() {
                return Url2;
            }

            public void setUrl2(String url2) {
                Url2 = url2;
            }

            public int getHeight() {
                return Height;
            }

            public void setHeight(int height) {
                Height = height;
            }

            public int getWidth() {
                return Width;
            }

            public void setWidth(int width) {
                Width = width;
            }

            public int getExt() {
                return Ext;
            }

            public void setExt(int ext) {
                Ext = ext;
            }

            public String getDeviceName() {
                return DeviceName;
            }

            public void setDeviceName(String deviceName) {
                DeviceName = deviceName;
            }

            public int getCommon() {
                return Common;
            }

            public void setCommon(int common) {
                Common = common;
            }

            public String getCreated() {
                return Created;
            }

            public void setCreated(String created) {
                Created = created;
            }

            public int getSecurity() {
                return Security;
            }

            public void setSecurity(int security) {
                Security = security;
            }

            public int getState() {
                return State;
            }

            public void setState(int state) {
                State = state;
            }
        }

        /**
         * Area attached to a terminal, holding its own icon bean and gateway bean.
         */
        public static class AreaIdBean {

            private int Id;
            private String AreaName;
            /**
             * Typed IconIdBeanX, not IconIdBean: the X class has no DeviceName, Common, Created,
             * Security or State, and it adds AreaName.
             */
            private IconIdBeanX IconId;
            private GatewayIdBeanX GatewayId;

            public int getId() {
                return Id;
            }

            public void setId(int id) {
                Id = id;
            }

            public String getAreaName() {
                return AreaName;
            }

            public void setAreaName(String areaName) {
                AreaName = areaName;
            }

            public IconIdBeanX getIconId() {
                return IconId;
            }

            public void setIconId(IconIdBeanX iconId) {
                IconId = iconId;
            }

            public GatewayIdBeanX getGatewayId() {
                return GatewayId;
            }

            public void setGatewayId(GatewayIdBeanX gatewayId) {
                GatewayId = gatewayId;
            }

            /**
             * Carries an AreaName of its own, so a name can be stored both here and in the
             * enclosing AreaIdBean; nothing keeps the two equal.
             */
            public static class IconIdBeanX {

                private int Id;
                private String PictureName;
                private String Url1;
                private String Url2;
                private int Height;
                private int Width;
                private int Ext;
                private String AreaName;

                public int getId() {
                    return Id;
                }

                public void setId(int id) {
                    Id = id;
                }

                public String getPictureName() {
                    return PictureName;
                }

                public void setPictureName(String pictureName) {
                    PictureName = pictureName;
                }

                public String getUrl1() {
                    return Url1;
                }

                public void setUrl1(String url1) {
                    Url1 = url1;
                }

                public String getUrl2() {
                    return Url2;
                }

                public void setUrl2(String url2) {
                    Url2 = url2;
                }

                public int getHeight() {
                    return Height;
                }

                public void setHeight(int height) {
                    Height = height;
                }

                public int getWidth() {
                    return Width;
                }

                public void setWidth(int width) {
                    Width = width;
                }

                public int getExt() {
                    return Ext;
                }

                public void setExt(int ext) {
                    Ext = ext;
                }

                public String getAreaName() {
                    return AreaName;
                }

                public void setAreaName(String areaName) {
                    AreaName = areaName;
                }
            }

            /**
             * Gateway linked to an area. Its GatewayId field is of the inner GatewayIdBean class,
             * a type unrelated to GtIdBean.
             */
            public static class GatewayIdBeanX {

                private int Id;
                private String Gname;
                private String UniqId;
                /**
                 * IsPrimary, Child and OnLine are ints rather than booleans, so any integer can be
                 * stored; how to read them is left to callers.
                 */
                private int IsPrimary;
                private int Child;
                private int OnLine;
                /**
                 * ChildGeteway, Terminal and Area are typed Object. In particular, this Terminal
                 * is unrelated to the List<TerminalBean> at the top level and holds whatever value
                 * was set.
                 */
                private Object ChildGeteway;
                private Object Terminal;
                private Object Area;
                private GatewayIdBean GatewayId;

                public int getId() {
                    return Id;
                }

                public void setId(int id) {
                    Id = id;
                }

                public String getGname() {
                    return Gname;
                }

                public void setGname(String gname) {
                    Gname = gname;
                }

                public String getUniqId() {
                    return UniqId;
                }

                public void setUniqId(String uniqId) {
                    UniqId = uniqId;
                }

                public int getIsPrimary() {
                    return IsPrimary;
                }

                public void setIsPrimary(int isPrimary) {
                    IsPrimary = isPrimary;
                }

                public int getChild() {
                    return Child;
                }

                public void setChild(int child) {
                    Child = child;
                }

                public int getOnLine() {
                    return OnLine;
                }

                public void setOnLine(int onLine) {
                    OnLine = onLine;
                }

                public Object getChildGeteway() {
                    return ChildGeteway;
                }

                public void setChildGeteway(Object childGeteway) {
                    ChildGeteway = childGeteway;
                }

                public Object getTerminal() {
                    return Terminal;
                }

                public void setTerminal(Object terminal) {
                    Terminal = terminal;
                }

                public Object getArea() {
                    return Area;
                }

                public void setArea(Object area) {
                    Area = area;
                }

                public GatewayIdBean getGatewayId() {
                    return GatewayId;
                }

                public void setGatewayId(GatewayIdBean gatewayId) {
                    GatewayId = gatewayId;
                }

                /**
                 * Deepest bean on the area path; its dates, versions and codes are Strings stored
                 * without parsing or validation.
                 */
                public static class GatewayIdBean {

                    private int Id;
                    private String Batch;
                    private String ProduceDate;
                    private String LeavesFactoryDate;
                    private String HardwareVer;
                    private String SoftwareVer;
                    private int SupplierId;
                    private String QrCode;
                    private String UniqId;
                    /**
                     * Sid is Object here, unlike GtIdBean.Sid, which is typed SidBean, so reading
                     * it as a SidBean needs a runtime type check and a cast.
                     */
                    private Object Sid;
                    private String EndDate;
                    private int Flag;
                    /**
                     * Stored as a plain int; this class applies no unit or conversion to it.
                     */
                    private int BindTiem;

                    public int getId() {
                        return Id;
                    }

                    public void setId(int id) {
                        Id = id;
                    }

                    public String getBatch() {
                        return Batch;
                    }

                    public void setBatch(String batch) {
                        Batch = batch;
                    }

                    public String getProduceDate() {
                        return ProduceDate;
                    }

                    public void setProduceDate(String produceDate) {
                        ProduceDate = produceDate;
                    }

                    public String getLeavesFactoryDate() {
                        return LeavesFactoryDate;
                    }

                    public void setLeavesFactoryDate(String leavesFactoryDate) {
                        LeavesFactoryDate = leavesFactoryDate;
                    }

                    public String getHardwareVer() {
                        return HardwareVer;
                    }

                    public void setHardwareVer(String hardwareVer) {
                        HardwareVer = hardwareVer;
                    }

                    public String getSoftwareVer() {
                        return SoftwareVer;
                    }

                    public void setSoftwareVer(String softwareVer) {
                        SoftwareVer = softwareVer;
                    }

                    public int getSupplierId() {
                        return SupplierId;
                    }

                    public void setSupplierId(int supplierId) {
                        SupplierId = supplierId;
                    }

                    public String getQrCode() {
                        return QrCode;
                    }

                    public void setQrCode(String qrCode) {
                        QrCode = qrCode;
                    }

                    public String getUniqId() {
                        return UniqId;
                    }

                    public void setUniqId(String uniqId) {
                        UniqId = uniqId;
                    }

                    public Object getSid() {
                        return Sid;
                    }

                    public void setSid(Object sid) {
                        Sid = sid;
                    }

                    public String getEndDate() {
                        return EndDate;
                    }

                    public void setEndDate(String endDate) {
                        EndDate = endDate;
                    }

                    public int getFlag() {
                        return Flag;
                    }

                    public void setFlag(int flag) {
                        Flag = flag;
                    }

                    public int getBindTiem() {
                        return BindTiem;
                    }

                    public void setBindTiem(int bindTiem) {
                        BindTiem = bindTiem;
                    }
                }
            }
        }
    }
}
