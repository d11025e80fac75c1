/*
 * Mirrors a response made of a status code and a data object, nested as QrcodeBeen, DataBean,
 * IntelligentHardBean, SidBean and HidBean, each keeping private fields behind plain getters and
 * setters. Every nested type here is static, so each can be created on its own without an outer
 * instance, unlike the inner classes of the other models. None of these classes implements
 * Serializable or overrides toString, so they print in Object's default form.
 */
package com.dalleren.zhihuichao.model;

import java.util.List;

public class QrcodeBeen {

    private DataBean data;
    /**
     * Starts at 0 until set; the getter returns whatever was last stored, with no check of its
     * value.
     */
    private int status;

    public DataBean getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Wraps only the IntelligentHard list; the getter returns the stored list itself rather than a
     * copy, so changes made through it show in this bean, and it is null until setIntelligentHard
     * is called.
     */
    public static class DataBean {
        private List<IntelligentHardBean> IntelligentHard;

        public List<IntelligentHardBean> getIntelligentHard() {
            return IntelligentHard;
        }

        public void setIntelligentHard(List<IntelligentHardBean> IntelligentHard) {
            this.IntelligentHard = IntelligentHard;
        }

        /**
         * One hardware entry per list element: UniqId and QrCode strings, version strings, several
         * date fields, and the Id and Sid declared further down the class.
         */
        public static class IntelligentHardBean {

            private String UniqId;
            private String QrCode;
            private int Flag;
            private String HardwareVer;
            private String SoftwareVer;
            /**
             * ProduceDate, EndDate and LeavesFactoryDate are kept as Strings, so this bean does no
             * date parsing or format check, while BindTiem is an int that stays 0 when unset.
             */
            private int BindTiem;
            private String ProduceDate;
            private String EndDate;
            private String Batch;
            private String LeavesFactoryDate;
            private int SupplierId;

            public String getBatch() {
                return Batch;
            }

            public int getBindTiem() {
                return BindTiem;
            }

            public String getEndDate() {
                return EndDate;
            }

            public int getFlag() {
                return Flag;
            }

            public String getHardwareVer() {
                return HardwareVer;
            }

            /**
             * Reads Id, which is declared after the accessors; Java lets any member use a field
             * declared anywhere in the class body, so this order does not matter.
             */
            public int getId() {
                return Id;
            }

            public String getLeavesFactoryDate() {
                return LeavesFactoryDate;
            }

            public String getProduceDate() {
                return ProduceDate;
            }

            public String getQrCode() {
                return QrCode;
            }

            public SidBean getSid() {
                return Sid;
            }

            public String getSoftwareVer() {
                return SoftwareVer;
            }

            public int getSupplierId() {
                return SupplierId;
            }

            public String getUniqId() {
                return UniqId;
            }

            public void setBatch(String Batch) {
                this.Batch = Batch;
            }

            public void setBindTiem(int BindTiem) {
                this.BindTiem = BindTiem;
            }

            public void setEndDate(String EndDate) {
                this.EndDate = EndDate;
            }

            public void setFlag(int Flag) {
                this.Flag = Flag;
            }

            public void setHardwareVer(String HardwareVer) {
                this.HardwareVer = HardwareVer;
            }

            public void setId(int Id) {
                this.Id = Id;
            }

            public void setLeavesFactoryDate(String LeavesFactoryDate) {
                this.LeavesFactoryDate = LeavesFactoryDate;
            }

            public void setProduceDate(String ProduceDate) {
                this.ProduceDate = ProduceDate;
            }

            public void setQrCode(String QrCode) {
                this.QrCode = QrCode;
            }

            public void setSid(SidBean Sid) {
                this.Sid = Sid;
            }

            public void setSoftwareVer(String SoftwareVer) {
                this.SoftwareVer = SoftwareVer;
            }

            public void setSupplierId(int SupplierId) {
                this.SupplierId = SupplierId;
            }

            public void setUniqId(String UniqId) {
                this.UniqId = UniqId;
            }

            /**
             * Declared after every accessor that uses them; moving them up would not change
             * behaviour.
             */
            private int Id;
            private SidBean Sid;

            /**
             * Holds the fields shown in the sample below plus its own HidBean; the sample's zero
             * ints and null strings are also what a fresh instance holds before any setter runs.
             */
            public static class SidBean {

                /**
                 * Id : 0
                 * Scode : null
                 * Sname : null
                 * MaxNum : 0
                 * Snum : 0
                 * Hid : {"Id":0,"HCode":null,"HName":null,"Remark":null}
                 */

                private int Id;
                /**
                 * Scode, Sname and Hid stay null until set, so a caller reading
                 * getHid().getHCode() must handle a null Hid first.
                 */
                private String Scode;
                private String Sname;
                /**
                 * MaxNum and Snum are plain ints with no link enforced between them; the setters
                 * store any value, negatives included.
                 */
                private int MaxNum;
                private int Snum;
                private HidBean Hid;

                public HidBean getHid() {
                    return Hid;
                }

                public int getId() {
                    return Id;
                }

                public int getMaxNum() {
                    return MaxNum;
                }

                public String getScode() {
                    return Scode;
                }

                public String getSname() {
                    return Sname;
                }

                public int getSnum() {
                    return Snum;
                }

                public void setHid(HidBean Hid) {
                    this.Hid = Hid;
                }

                public void setId(int Id) {
                    this.Id = Id;
                }

                public void setMaxNum(int MaxNum) {
                    this.MaxNum = MaxNum;
                }

                public void setScode(String Scode) {
                    this.Scode = Scode;
                }

                public void setSname(String Sname) {
                    this.Sname = Sname;
                }

                public void setSnum(int Snum) {
                    this.Snum = Snum;
                }

                /**
                 * Innermost type of the chain; its four fields change only through setters, and a
                 * new instance holds Id 0 and null strings, as in the sample below.
                 */
                public static class HidBean {
                    /**
                     * Id : 0
                     * HCode : null
                     * HName : null
                     * Remark : null
                     */

                    private int Id;
                    private String HCode;
                    private String HName;
                    private String Remark;

                    public String getHCode() {
                        return HCode;
                    }

                    public String getHName() {
                        return HName;
                    }

                    public int getId() {
                        return Id;
                    }

                    public String getRemark() {
                        return Remark;
                    }

                    public void setHCode(String HCode) {
                        this.HCode = HCode;
                    }

                    public void setHName(String HName) {
                        this.HName = HName;
                    }

                    public void setId(int Id) {
                        this.Id = Id;
                    }

                    public void setRemark(String Remark) {
                        this.Remark = Remark;
                    }
                }
            }
        }
    }
}
