/*
 * Keeps ICometService running by binding to it and restarting it whenever the binding is lost.
 * onStartCommand binds with the shared connection. When the bound process dies,
 * onServiceDisconnected starts and rebinds the service with that same connection. Clients that
 * bind to this service get a binder that only reports this class's name.
 */
package com.dalleren.zhihuichao.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalleren.zhihuichao.aidl.IAidlInterface;
import com.dalleren.zhihuichao.util.LogUtil;

/**
 * 守护服务：在另一个进程里绑定ICometService，推送服务被杀后重新启动它
 */
public class RemoteService extends Service {

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Only logs the peer's name once bound; the connection itself is what watches the
                // service.
                LogUtil.i(IAidlInterface.Stub.asInterface(service).getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("推送服务断开，重新启动");
            // Starting the service before binding keeps it alive after this binding ends, not only
            // while it is bound.
            startService(new Intent(RemoteService.this, ICometService.class));
            bindService(new Intent(RemoteService.this, ICometService.class), connection, Context.BIND_IMPORTANT);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new IAidlInterface.Stub() {
            @Override
            public String getName() {
                return RemoteService.class.getName();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindService(new Intent(this, ICometService.class), connection, Context.BIND_IMPORTANT);
        // START_STICKY asks the system to recreate this service after it is killed, which runs
        // onStartCommand again and rebinds.
        return START_STICKY;
    }
}
