/*
 * Holds a list of camera records plus three loose strings, with plain getters and setters and no
 * logic tying them together. Each CameraBean carries an account, id, name, password, uuid and
 * channel, plus a nested GidBean, and can be sent through an Android Parcel. Neither the outer
 * holder nor GidBean is Parcelable. Parcel support covers only the six scalar fields of
 * CameraBean, which are written and read back in one fixed order.
 */
package com.dalleren.zhihuichao.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CamerInfoaBeen {

    /**
     * Null until setCamera is called. getCamera returns this same list object, so changes a caller
     * makes to it show up here.
     */
    private List<CameraBean> Camera;
    /**
     * pw, uid and cameraName are public and have no accessors. Nothing in this class sets them or
     * links them to the list entries.
     */
    public String pw;
    public String uid;
    public String cameraName;

    public List<CameraBean> getCamera() {
        return Camera;
    }

    public void setCamera(List<CameraBean> Camera) {
        this.Camera = Camera;
    }

    public static class CameraBean implements Parcelable {

        private String Account;
        /**
         * Gid is not written to the parcel, so a CameraBean rebuilt through CREATOR always has a
         * null Gid, and its group data does not survive a Parcel round trip.
         */
        private GidBean Gid;
        private int Id;
        private String Name;
        private String Pwd;
        private String Uuid;
        private String Channel;

        public String getAccount() {
            return Account;
        }

        public void setAccount(String Account) {
            this.Account = Account;
        }

        public GidBean getGid() {
            return Gid;
        }

        public void setGid(GidBean Gid) {
            this.Gid = Gid;
        }

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getPwd() {
            return Pwd;
        }

        public void setPwd(String Pwd) {
            this.Pwd = Pwd;
        }

        public String getUuid() {
            return Uuid;
        }

        public void setUuid(String Uuid) {
            this.Uuid = Uuid;
        }

        public String getChannel() {
            return Channel;
        }

        public void setChannel(String Channel) {
            this.Channel = Channel;
        }

        public static class GidBean {

            private int Id;
            private String UniqId;
            private String Gname;
            /**
             * Area, Terminal, GatewayId and ChildGeteway are typed Object, so they accept any
             * value, including null, and callers must cast what they read.
             */
            private Object Area;
            /**
             * IsPrimary, OnLine and Child stay 0 when they are never set.
             */
            private int IsPrimary;
            private Object Terminal;
            private Object GatewayId;
            private Object ChildGeteway;
            private int OnLine;
            private int Child;

            public int getId() {
                return Id;
            }

            public void setId(int Id) {
                this.Id = Id;
            }

            public String getUniqId() {
                return UniqId;
            }

            public void setUniqId(String UniqId) {
                this.UniqId = UniqId;
            }

            public String getGname() {
                return Gname;
            }

            public void setGname(String Gname) {
                this.Gname = Gname;
            }

            public Object getArea() {
                return Area;
            }

            public void setArea(Object Area) {
                this.Area = Area;
            }

            public int getIsPrimary() {
                return IsPrimary;
            }

            public void setIsPrimary(int IsPrimary) {
                this.IsPrimary = IsPrimary;
            }

            public Object getTerminal() {
                return Terminal;
            }

            public void setTerminal(Object Terminal) {
                this.Terminal = Terminal;
            }

            public Object getGatewayId() {
                return GatewayId;
            }

            public void setGatewayId(Object GatewayId) {
                this.GatewayId = GatewayId;
            }

            public Object getChildGeteway() {
                return ChildGeteway;
            }

            public void setChildGeteway(Object ChildGeteway) {
                this.ChildGeteway = ChildGeteway;
            }

            public int getOnLine() {
                return OnLine;
            }

            public void setOnLine(int OnLine) {
                this.OnLine = OnLine;
            }

            public int getChild() {
                return Child;
            }

            public void setChild(int Child) {
                this.Child = Child;
            }
        }
        /**
         * Reads the fields in exactly the order writeToParcel writes them: Id, then Account, Uuid,
         * Name, Pwd and Channel. Reordering either side without the other would put strings into
         * the wrong fields or misread the int. A null string comes back as null.
         */
        protected CameraBean(Parcel in) {
            Id = in.readInt();
            Account = in.readString();
            Uuid = in.readString();
            Name = in.readString();
            Pwd = in.readString();
            Channel = in.readString();
        }

        /**
         * Lets Android rebuild CameraBean instances, one at a time or as arrays, from a Parcel.
         * The framework finds it only if it stays a public static final field named CREATOR.
         */
        public static final Creator<CameraBean> CREATOR = new Creator<CameraBean>() {
            @Override
            public CameraBean createFromParcel(Parcel in) {
                return new CameraBean(in);
            }

            @Override
            public CameraBean[] newArray(int size) {
                return new CameraBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(Id);
            dest.writeString(Account);
            dest.writeString(Uuid);
            dest.writeString(Name);
            dest.writeString(Pwd);
            dest.writeString(Channel);
        }

    }
}
