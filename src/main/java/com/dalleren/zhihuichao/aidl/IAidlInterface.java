/*
 * A Binder interface with a single call, getName, that returns a String across processes. Stub is
 * the receiving side: onTransact checks the interface token and writes getName's result into the
 * reply. asInterface returns the Stub itself when the binder lives in the same process, and
 * otherwise wraps it in Proxy, which sends the call through transact.
 */
package com.dalleren.zhihuichao.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ICometService与RemoteService互相绑定用的跨进程接口
 */
public interface IAidlInterface extends IInterface {

    String getName() throws RemoteException;

    abstract class Stub extends Binder implements IAidlInterface {

        private static final String DESCRIPTOR = "com.dalleren.zhihuichao.aidl.IAidlInterface";

        /**
         * The only transaction code; any other code is passed to Binder's own onTransact.
         */
        static final int TRANSACTION_getName = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object for callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAidlInterface) {
                return (IAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getName) {
                // Rejects parcels whose interface token does not match DESCRIPTOR, which Proxy
                // writes first.
                data.enforceInterface(DESCRIPTOR);
                String result = getName();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getName, data, reply, 0);
                    // readException rethrows an exception reported by the other side before the
                    // string is read; both parcels are recycled even when it throws.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
