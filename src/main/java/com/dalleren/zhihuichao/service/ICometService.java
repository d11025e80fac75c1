/*
 * Keeps the app connected to its home gateway in one of two ways, depending on whether the cloud
 * host answers a ping. One way is a comet stream through a shared client singleton. The other is a
 * direct TCP socket to a gateway found by UDP broadcast on the local Wi-Fi. onStartCommand builds
 * the channel name and either signs in at once or first posts a UUID check whose reply leads to
 * the same sign step. The sign reply carries the token, which triggers a channel clear and then
 * the comet connection. Pushed messages reach the main-thread handler, which turns protocol codes
 * into EventBus PushEvents or alarm sounds, while raw socket data becomes LocalEvents with code
 * 22. A task scheduled every five seconds picks between cloud, discovery, socket connect and
 * heartbeat, sharing hostName and asyncSocket with the discovery thread and the socket callbacks.
 */
package com.dalleren.zhihuichao.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.SplashActivity;
import com.dalleren.zhihuichao.aidl.IAidlInterface;
import com.dalleren.zhihuichao.comet.Channel;
import com.dalleren.zhihuichao.comet.ChannelAllocator;
import com.dalleren.zhihuichao.comet.ICometCallback;
import com.dalleren.zhihuichao.comet.ICometClient;
import com.dalleren.zhihuichao.comet.ICometConf;
import com.dalleren.zhihuichao.comet.IConnCallback;
import com.dalleren.zhihuichao.comet.message.Message.Content;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NetworkUtil;
import com.dalleren.zhihuichao.util.SharedUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.util.XKUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ICometService extends Service {

    /**
     * Static, so every service instance and the static stopService share this one client; SubTask
     * prepares and connects it and onDestroy stops it.
     */
    private static ICometClient mClient = ICometClient.getInstance();
    private MyBinder mBinder;
    /**
     * Used as the `what` of the UUID-check post in profileCompareUuid, so that reply lands in
     * handleMessage and moves on to requestTaken.
     */
    public static final int LOGIN_SERVICE = 12;
    private static final int WHAT_MESSAGE = 0;
    private static final int WHAT_CONNCTED = 1;
    private static final int WHAT_DISCONNECTED = 2;
    private static final int WHAT_DATAERROR = 3;
    private static final int WHAT_CLEAR = 4;
    /**
     * Posted with a delay after an alarm sound starts (3 s for the beep, 5 s for a matched
     * ringtone); when handled it stops and releases mMediaPlayer if it is still playing.
     */
    private static final int MSG_STOP_DOORVOICE = 41;
    /**
     * Player for the current alarm sound; set by sendVovice and cleared only by
     * MSG_STOP_DOORVOICE.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Holds the last ringtone looked at during the title search in sendVovice.
     */
    Ringtone ringtone = null;
    /**
     * One thread runs the self-check, so two checks never run at the same time; onDestroy shuts it
     * down.
     */
    private ScheduledExecutorService scheduledThreadPool;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, the main
     * thread for a Service, so every case below runs one at a time there: HTTP replies, comet data
     * from MyCometCallback, heartbeats and sound stops.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages sent empty (the -3 heartbeat, MSG_STOP_DOORVOICE) carry no obj, hence the
            // null guard before logging.
            if (msg.obj != null)
                LogUtil.d("msg==" + msg.obj.toString());
            switch (msg.what) {
                case LOGIN_SERVICE:
                    //注册设备
                    requestTaken();
                    break;
                case WHAT_MESSAGE: {
                    // The protocol string picks the branch, for example "53" gives an event with
                    // code 53 and this content attached.
                    Content content = (Content) msg.obj;
                    String cmdType = content.protocol;
                    PushEvent event = new PushEvent();
                    // A non-numeric protocol only leaves the code unset; the string comparisons
                    // below still run on it.
                    try {
                        event.setCode(Integer.valueOf(cmdType));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    event.setMessage("");
                    // Most codes post the event with the content attached. 83 and 69 post it
                    // without content, 93 and 71 go to sendVovice instead of EventBus, and 63, 64,
                    // 65, 11, 12 and 76 are dropped.
                    if (cmdType.equals("53")) {
                        //宏定义通知
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    }
                    else if (cmdType.equals("10")) {
                        //场景扫描设备结束
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("63")) {
                        //场景添加设备
                    } else if (cmdType.equals("64")) {
                        //场景删除设备
                    } else if (cmdType.equals("65")) {
                        // 从网关处查询设备列表
                    } else if (cmdType.equals("78")) {
                        //执行宏定义
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("11") ||
                            cmdType.equals("12")) {
                        // 从网关处查询设备列表  扫描 状态回复
                    } else if (cmdType.equals("80")) {
                        //宏定义的添加
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("81")) {
                        //操作宏定义，确定宏定义的删除
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("82")) {
                        //宏定义属性修改
                        event.setContent(content);
                        EventBus.getDefault().post(event);

                    } else if (cmdType.equals("83")) {
                        //宏定义页面图标切换
                        EventBus.getDefault().post(event);

                    } else if (cmdType.equals("93")) {
                        //报警的推动
                        sendVovice(93, content);
                    } else if (cmdType.equals("71")) {
                        //移动报警
                        sendVovice(71, content);
                    } else if (cmdType.equals("60") || cmdType.equals("61")) {
                        //扫描设备的回复
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("74")) {
                        //场景信息修改成功
                        event.setContent(content);
                        EventBus.getDefault().post(event);

                    } else if (cmdType.equals("92")) {
                        //门铃修改
                        event.setContent(content);
                        EventBus.getDefault().post(event);

                    } else if (cmdType.equals("91")) {
                        //kt6705转向控制 开始和停止返回
                        event.setContent(content);
                        EventBus.getDefault().post(event);

                    } else if (cmdType.equals("86")) {
                        //红外学习 ir_add_linkCfg 开始和停止返回
                        event.setContent(content);
                        EventBus.getDefault().post(event);

                    } else if (cmdType.equals("69")) {
                        // 误删除添加的0设备
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("70")) {
                        //防区定义
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("72")) {
                        //报警上报
                        event.setContent(content);
                        EventBus.getDefault().post(event);

                    } else if (cmdType.equals("99")) {
                        //删除添加设备成功
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("62")) {
                        /*添加搜索返回*/
                        LogUtil.d("-----" + msg.obj);
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("256")) {
                        /*修改网关名称*/
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("68")) {
                        event.setContent(content);
                        EventBus.getDefault().post(event);
                    } else if (cmdType.equals("76")) {
                        // 不做处理
                    } else {
                        // Any code not listed above is only logged and posts nothing.
                        LogUtil.i("ICometService/handleMessage-->");
                    }
                    break;
                }
                // Reply to the sign request sent by requestTaken.
                case WHAT_CONNCTED: {
                    String data = (String) msg.obj;
                    LogUtil.i("ICometService/handleMessage2-->" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The token must be stored before startPush, because MyChannelAllocator
                        // reads mToken when the comet channel is built; a reply without a token
                        // key gives "" through optString.
                        mToken = jsonObject.optString("token");
                        // startPush runs right after the clear request is sent, without waiting
                        // for its WHAT_CLEAR reply.
                        clearChannelMsg();
                        startPush();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case WHAT_CLEAR:
                    String data = (String) msg.obj;
                    LogUtil.i("ICometService/handleMessage3-->" + data);
                    break;
                case WHAT_DISCONNECTED:
                    break;
                case WHAT_DATAERROR:
                    break;
                // -3 is the heartbeat posted by the self-check whenever a local socket is open; it
                // writes a cmdType 95 JSON frame.
                case -3:
                    // The socket can close between the post and this point, because the closed
                    // callback nulls it, so it is checked again here.
                    if (asyncSocket != null) {
                        Util.writeAll(asyncSocket, "{\"cmdType\":\"95\"}".getBytes(),
                                new CompletedCallback() {
                                    @Override
                                    public void onCompleted(Exception e) {
                                        if (e != null) {
                                            LogUtil.i("ICometService/onCompleted1-->" + e.getMessage());
                                            return;
                                        }
                                        LogUtil.i("ICometService/onCompleted1-->[Client] Successfully wrote heartbeat");
                                    }
                                });
                    }
                    break;
                // A player that is no longer playing is left as it is.
                case MSG_STOP_DOORVOICE:
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
            }
        }
    };
    /**
     * Empty until the first WHAT_CONNCTED reply; passed to the comet channel.
     */
    private String mToken = "";

    /**
     * Fixed prefix plus the user's uid, set in onStartCommand; it names the channel for the sign
     * and clear URLs and for MyChannelAllocator.
     */
    private String uname;

    /**
     * When the bound RemoteService drops, this starts and binds it again with this same
     * connection, so the watch continues after each loss.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The remote name is only logged; the call checks that the remote binder answers.
            IAidlInterface aidlInterface = IAidlInterface.Stub.asInterface(service);
            try {
                LogUtil.i(aidlInterface.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("链接断开，重新启动");
            startService(new Intent(ICometService.this, RemoteService.class));
            bindService(new Intent(ICometService.this, RemoteService.class), connection, Context.BIND_IMPORTANT);
        }
    };


    /**
     * Static, so it can stop the shared comet client without a service instance; the socket, the
     * scheduler and the service itself keep running.
     */
    public static void stopService() {
        mClient.stopComet();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on each bind; all it exposes is this class's name.
        mBinder = new MyBinder();

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("ICometService/onCreate-->");

        // Starts 15 s after creation, then runs every 5 s. A working ping marks cloud control.
        // Without a hostName it starts discovery; with an open socket it sends a heartbeat;
        // otherwise it connects to the found host.
        scheduledThreadPool = Executors.newScheduledThreadPool(1);
        scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                //启动自检 先获取本地配置
                //判断本地配置链接能否通 能通就直接使用，否则进行网关搜索，查找网关身份信息
                if (NetworkUtil.isAvailableByPing(URLSet.HOST)) {
                    MainApplication.getInstance().onlineControl = true;
                } else {
                    //能否从网关搜索
                    if (TextUtils.isEmpty(hostName)) {
                        // Returns at once while an earlier discovery thread is still listening,
                        // because getGatewayHostName checks searchingGateway.
                        getGatewayHostName();
                    } else {
                        if (asyncSocket != null) {
                            // The heartbeat goes through mHandler, so the write is issued from the
                            // main thread rather than from this pool thread.
                            mHandler.sendEmptyMessageDelayed(-3, 30);
                        } else {
                            // A failed connect stores no socket and keeps hostName, so the next
                            // tick tries again.
                            connectGatewayService();
                        }
                    }
                }
            }
        }, 15, 5, TimeUnit.SECONDS);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CONNECT_GATEWAY);
        intentFilter.addAction(ACTION_SEND_DATA);
        // The permission argument means only senders holding PERMISSION_SOCKET get their
        // broadcasts delivered here; onDestroy unregisters it.
        registerReceiver(socketReceiver, intentFilter, PERMISSION_SOCKET, null);
    }

    public static final String ACTION_CONNECT_GATEWAY = "com.dalleren.zhihuichao.socket.CONNECT_GATEWAY";
    public static final String ACTION_SEND_DATA = "com.dalleren.zhihuichao.socket.SEND_DATA";
    public static final String PERMISSION_SOCKET = "com.dalleren.zhihuichao.permission.SOCKET";
    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("ICometService/onReceive-->" + intent.getAction());
            // Only ACTION_SEND_DATA is acted on; ACTION_CONNECT_GATEWAY is registered but this
            // receiver does nothing with it.
            if (intent.getAction().equals(ACTION_SEND_DATA)) {
                String data = intent.getStringExtra("data");
                LogUtil.i("ICometService/onReceive-->" + data);
                // Without an open socket the data is dropped without notice.
                if (asyncSocket != null) {
                    Util.writeAll(asyncSocket, data.getBytes(),
                            new CompletedCallback() {
                                @Override
                                public void onCompleted(Exception e) {
                                    if (e != null) {
                                        LogUtil.i("ICometService/onCompleted-->" + e.getMessage());
                                        return;
                                    }
                                    LogUtil.i("ICometService/onCompleted-->[Client] Successfully wrote message");
                                }
                            });
                }
            }
        }
    };

    /**
     * Listens on UDP port 11111 on its own thread until a datagram names a known gateway on the
     * phone's subnet. A datagram is a semicolon-separated list; its third field must equal the
     * UniqId of one of the app's gatewayModels. The first field that contains the phone's first
     * three IPv4 octets becomes hostName, which the next self-check uses to connect.
     */
    private void getGatewayHostName() {
        if (searchingGateway) {
            return;
        }
        searchingGateway = true;
        new Thread() {
            @Override
            public void run() {
                DatagramSocket datagramSocket = null;
                try {
                    final int port = 11111;
                    // Made unbound so that setReuseAddress takes effect before bind, since the
                    // option must be set before the port is bound.
                    datagramSocket = new DatagramSocket(null);
                    datagramSocket.setReuseAddress(true);
                    datagramSocket.setBroadcast(true);
                    datagramSocket.bind(new InetSocketAddress(port));
                    // 128-byte buffer; a longer datagram is cut to this size on receive.
                    byte[] message = new byte[128];
                    DatagramPacket packet = new DatagramPacket(message, message.length);

                    // The loop ends when hostName is set or a datagram names an unknown gateway;
                    // an exception also ends it through the catch below.
                    while (TextUtils.isEmpty(hostName)) {
                        Thread.sleep(1000);
                        datagramSocket.receive(packet);
                        String content = new String(packet.getData(), 0, packet.getLength());

                        LogUtil.i("ICometService/run-->接收到的数据为：" + content);
                        // A datagram with fewer than three fields makes gateways[2] throw, which
                        // ends this search through the catch.
                        String[] gateways = content.split(";");

                        if (TextUtils.isEmpty(content)) {
                            continue;
                        }

                        boolean isGetway = false;
                        for (GatewayModel item : MainApplication.getInstance().gatewayModels) {
                            if (item.UniqId.equals(gateways[2])) {
                                isGetway = true;
                                break;
                            }
                        }
                        // The break leaves the whole search, not just this datagram; because
                        // finally resets searchingGateway, a later tick can start a new one.
                        if (!isGetway) {
                            LogUtil.i("ICometService/run-->此网关不在当前应用下");
                            break;
                        }

                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        int wifiAddress = wifiManager.getConnectionInfo().getIpAddress();
                        // The Wi-Fi int stores the lowest octet first, for example 0x0A01A8C0
                        // gives 0xC0, 0xA8, 0x01, 0x0A, that is 192.168.1.10.
                        String currIp = String.format("%d.%d.%d.%d", (wifiAddress & 0xff), (wifiAddress >> 8 & 0xff), (wifiAddress >> 16 & 0xff), (wifiAddress >> 24 & 0xff));
                        LogUtil.i("ICometService/run-->" + currIp);
                        currIp = currIp.substring(0, currIp.lastIndexOf("."));
                        LogUtil.i("ICometService/run-->" + currIp);
                        if (TextUtils.isEmpty(currIp)) {
                            continue;
                        }
                        for (String host : gateways) {
                            if (host.contains(currIp)) {
                                hostName = host;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.i("ICometService/run1-->" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    LogUtil.i("ICometService/run2-->");
                    // Reset in finally so that any exit, normal or not, lets the scheduler start
                    // another search.
                    searchingGateway = false;
                    if (datagramSocket != null) {
                        datagramSocket.disconnect();
                        datagramSocket.close();
                    }
                }
            }
        }.start();
    }

    //初始化async socket
    private AsyncSocket asyncSocket = null;
    /**
     * Empty means the next tick starts discovery; the discovery thread sets it and the socket's
     * closed callback clears it.
     */
    private String hostName = "";
    /**
     * Volatile because the scheduler thread reads it while the discovery thread writes it.
     */
    private volatile boolean searchingGateway = false;

    private void connectGatewayService() {
        // Connects to TCP port 11112 on the discovered host; the result comes back on the
        // AsyncServer thread through handleConnectCompleted.
        AsyncServer.getDefault().connectSocket(new InetSocketAddress(hostName, 11112),
                new ConnectCallback() {
                    @Override
                    public void onConnectCompleted(Exception e, AsyncSocket socket) {
                        handleConnectCompleted(e, socket);
                    }
                });
    }

    /**
     * On failure nothing is stored, so the self-check retries. On success the socket is kept,
     * local control is marked (onlineControl false), and data, close, end and writable callbacks
     * are attached.
     */
    private void handleConnectCompleted(Exception e, AsyncSocket socket) {
        if (e != null) {
            LogUtil.i("ICometService/handleConnectCompleted-->" + e.getMessage());
            e.printStackTrace();
            return;
        }
        asyncSocket = socket;
        MainApplication.getInstance().onlineControl = false;
        LogUtil.i("ICometService/handleConnectCompleted-->" + socket);
        socket.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {
                // Bytes are decoded with the platform default charset, and each chunk the socket
                // delivers becomes its own event, so a frame split across reads arrives in pieces.
                String data = new String(byteBufferList.getAllByteArray());
                LogUtil.i("ICometService/onDataAvailable-->" + data);
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // "status=0" is swallowed; any other non-empty text is passed on.
                if (data.equals("status=0")) {
                    return;
                }
                LocalEvent event = new LocalEvent();
                // Code 22 marks data that came from the local gateway socket rather than from the
                // comet push.
                event.code = 22;
                event.message = data;
                EventBus.getDefault().post(event);
            }
        });
        socket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(final Exception e) {
                // Closed cleanly or by an error, the socket is gone: the gateway is looked for again.
                hostName = "";
                asyncSocket = null;
                if (e != null) {
                    LogUtil.i("ICometService/onCompleted2-->" + e.getMessage());
                    e.printStackTrace();
                    return;
                }
                LogUtil.i("ICometService/onCompleted2-->[Client] Successfully closed connection");
            }
        });
        // Only logs; clearing hostName and asyncSocket is left to the closed callback.
        socket.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception e) {
                if (e != null) {
                    LogUtil.i("ICometService/onCompleted3-->" + e.getMessage());
                    e.printStackTrace();
                    return;
                }
                LogUtil.i("ICometService/onCompleted3-->[Client] Successfully end connection");
            }
        });
        socket.setWriteableCallback(new WritableCallback() {
            @Override
            public void onWriteable() {
                LogUtil.i("ICometService/onWriteable-->");
            }
        });
    }

    /**
     * Nulls the field after close so the self-check and the heartbeat stop using this socket.
     */
    private void closeSocket() {
        if (asyncSocket != null) {
            asyncSocket.close();
            asyncSocket = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("ICometService/onDestroy-->");

        // Drops pending heartbeats and sound stops so none run after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        closeSocket();
        // Stops the process-wide default AsyncServer, which also serves any other code using
        // getDefault().
        AsyncServer.getDefault().stop();
        if (mClient != null) {
            mClient.stopComet();
            mClient.stopConnect();
        }
        if (scheduledThreadPool != null) {
            // shutdownNow also interrupts a check that is running at this moment.
            scheduledThreadPool.shutdownNow();
            scheduledThreadPool = null;
        }
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(socketReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearChannelMsg() {
        LogUtil.i("ICometService/clearChannelMsg-->" + uname + "/" + mToken);
        // The clear reply is only logged, under WHAT_CLEAR.
        String url = "http://" + URLSet.HOST + ":8000/clear?cname=" + uname;
        OkHttpManager.getInstance().get(url, mHandler, WHAT_CLEAR);
    }

    /**
     * profile compare uuid
     *
     * @param uid
     */
    private void profileCompareUuid(final String uid) {
        LogUtil.i("MainActivity/profileCompareUuid-->" + uid);
        LogUtil.i("MainActivity/profileCompareUuid-->" + MainApplication.getInstance().uniqueId);
        // A missing uid or a missing app uniqueId returns here before the post, so the sign step,
        // the token and the comet push never start on this path.
        if (TextUtils.isEmpty(uid)) {
            LogUtil.d("uid is  null");
            return;
        }

        if (TextUtils.isEmpty(MainApplication.getInstance().uniqueId)) {

            LogUtil.d("uniqueid  is  null");
            return;
        }
        FormBody requestBody = new FormBody.Builder()
                .add("UserId", uid)
                .add("Uuid", MainApplication.getInstance().uniqueId)
                .add("DeviceType", "android")
                .build();
        // The LOGIN_SERVICE handler calls requestTaken whatever the reply says.
        OkHttpManager.getInstance().post(requestBody,
                URLSet.url_profile_CompareUuid, mHandler, LOGIN_SERVICE);
    }

    /**
     * 权限验证
     */
    private void requestTaken() {
        LogUtil.i("ICometService/requestTaken-->" + uname + "/" + mToken);
        // The sign reply arrives as WHAT_CONNCTED, where the token is read and the push is
        // started.
        String url = "http://" + URLSet.HOST + ":8000/sign?cname=" + uname;
        OkHttpManager.getInstance().get(url, mHandler, WHAT_CONNCTED);
    }

    private void startPush() {
        LogUtil.i("ICometService/startPush-->" + uname + "/" + mToken);
        // A new comet connection is built only when the client status is 0, 5 or 6; any other
        // status leaves the current client as it is.
        if (mClient.currStatus() == 0 ||
                mClient.currStatus() == 6 ||
                mClient.currStatus() == 5) {
            ICometConf config = new ICometConf();
            config.host = URLSet.HOST;
            config.port = "8100";
            config.url = "stream";
            config.iConnCallback = new MyConnCallback();
            config.iCometCallback = new MyCometCallback();
            config.channelAllocator = new MyChannelAllocator();

            // prepare and connect run on an AsyncTask thread, off the main thread.
            new SubTask(config).execute();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("ICometService/onStartCommand-->" + intent);
        // A null intent, as the platform passes when it restarts a sticky service, falls back to
        // the stored user's uid.
        if (intent != null) {
            String uid = intent.getStringExtra("uid");
            if (uid == null) {
                uid = MainApplication.getInstance().getUserInfo().uid;
            }
            uname = "zhihuichao_" + uid;
        } else {
            uname = "zhihuichao_" + MainApplication.getInstance().getUserInfo().uid;
        }
        LogUtil.d("usenmae==" + uname);
        // With no user info, or a login already done in the main activity, the UUID check is
        // skipped and the service signs at once.
        if (MainApplication.getInstance().getUserInfo() == null || MainApplication.getInstance().isMainActivityLogin) {
            requestTaken();
        } else {
            profileCompareUuid(MainApplication.getInstance().getUserInfo().uid);
        }

        // Keeps the companion RemoteService running alongside this one.
        startService(new Intent(this, RemoteService.class));
        // On Android 8.0 and newer the service goes to the foreground with a persistent
        // notification; on older versions it stays a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = createForegroundNotification();
            startForeground(foregroundNotificationId, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Same id on every onStartCommand, so repeated starts reuse one foreground notification.
     */
    int foregroundNotificationId = 11;

    /**
     * 创建通知
     */
    private Notification createForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 唯一的通知通道的id.
        String notificationChannelId = "notification_channel_id_01";
        // Android8.0以上的系统，新建消息通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //用户可见的通道名称
            String channelName = "Foreground Service Notification";
            //通道的重要程度
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel id is fixed, so each call refers to the same channel.
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, importance);
            notificationChannel.setDescription("Channel description");
            //LED灯
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.RED);
            //震动
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            // Lights and vibration are both turned off, so the colour and pattern set above do not
            // show.
            notificationChannel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle("智慧巢");
        builder.setContentText("智慧巢正在运行...");
        builder.setWhen(System.currentTimeMillis());
        Intent pendingIntent = new Intent(this, SplashActivity.class);
        // Request code 1 with FLAG_UPDATE_CURRENT; tapping the notification opens SplashActivity.
        PendingIntent intent = PendingIntent.getActivity(this, 1, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        return builder.build();
    }


    /**
     * Posts a high-importance notification with a full-screen intent to SplashActivity. On 8.0 and
     * newer it first creates a channel whose id is `name` and whose label is `title`. `index` is
     * the notification id, so a second call with the same index replaces the first.
     */
    public void sendNoticationMsg(int index, String name, String title, String text, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        //创建通知
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(name, title, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationBuilder.setChannelId(name);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed to start the activity from a non-activity context;
        // RESET_TASK_IF_NEEDED brings the existing task forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;

        notification = notificationBuilder
                .setTicker("Nature")    //在系统顶部（状态栏）一晃出现的文本
                .setSmallIcon(R.mipmap.ic_launcher)// 小图标  不设置显示不出来 状态栏和通知栏
                .setContentTitle("智慧巢")
                .setContentIntent(pendingIntent)
                .setContentText(text).setFullScreenIntent(pendingIntent, true)
                .build();
        //发送通知
        notificationManager.notify(index, notification);
    }


    //ICometCallback
    class MyCometCallback implements ICometCallback {

        /**
         * Only onDataMsgArrived forwards anything; the other callbacks just log.
         */
        @Override
        public void onMsgArrived(com.dalleren.zhihuichao.comet.message.Message msg) {
            LogUtil.i("ICometService/onMsgArrived-->" + msg.toString());
        }

        @Override
        public void onErrorMsgArrived(com.dalleren.zhihuichao.comet.message.Message msg) {
            LogUtil.i("ICometService/onErrorMsgArrived-->" + msg.toString());
        }

        @Override
        public void onDataMsgArrived(Content msg) {
            // Hands the content to mHandler, so the protocol dispatch runs on the main thread and
            // not on the comet client's thread.
            Message message = mHandler.obtainMessage();
            message.what = WHAT_MESSAGE;
            message.obj = msg;
            mHandler.sendMessage(message);
        }

        @Override
        public void onMsgFormatError() {
            LogUtil.i("ICometService/onMsgFormatError-->");
        }
    }

    //IConnCallback
    class MyConnCallback implements IConnCallback {

        /**
         * comet() is called again both on first success and on reconnect success.
         */
        @Override
        public void onSuccess() {
            LogUtil.i("ICometService/onSuccess-->");
            /**
             * 长连接已建立，这时就可以发起comet请求了
             */
            mClient.comet();
        }

        @Override
        public void onFail(String errmsg) {
            LogUtil.i("ICometService/onFail-->" + errmsg);
        }

        @Override
        public void onStop() {
            LogUtil.i("ICometService/onStop-->");
        }

        @Override
        public boolean onReconnect(int sequence) {
            LogUtil.i("ICometService/onReconnect-->" + sequence);
            return false;
        }

        @Override
        public void onReconnectSuccess(int sequence) {
            LogUtil.i("ICometService/onReconnectSuccess-->" + sequence);
            mClient.comet();
        }

        @Override
        public void onDisconnect() {
            LogUtil.i("ICometService/onDisconnect-->");
            // The toast is shown with this service as context.
            ToastUtil.showCenterToast(ICometService.this, "智慧巢：连接中断");
        }
    }

    //ChannelAllocator
    class MyChannelAllocator implements ChannelAllocator {

        @Override
        public Channel allocate() {
            // Each call builds a new channel from the current uname and mToken with seq 1, so a
            // channel made after a new sign carries the newer token.
            Channel channel = new Channel();
            channel.cname = uname;
            channel.seq = 1;
            channel.token = mToken;
            return channel;
        }
    }

    class SubTask extends AsyncTask<Void, Void, Void> {

        ICometConf conf;

        public SubTask(ICometConf conf) {
            this.conf = conf;
        }

        @Override
        protected Void doInBackground(Void... params) {
            /**
             * 单例
             * prepare 做配置
             *
             */
            if (mClient != null) {
                // prepare must come before connect so that the client holds the host, port,
                // callbacks and allocator when connecting.
                mClient.prepare(conf);
                mClient.connect();
            } else {
                mClient = ICometClient.getInstance();
            }

            return null;
        }
    }

    /**
     * Remote interface whose only call returns this class's name; used by RemoteService's
     * connection to check the binder answers.
     */
    private class MyBinder extends IAidlInterface.Stub {
        @Override
        public String getName() {
            return ICometService.class.getName();
        }
    }
    //语音提示


    private void sendVovice(int type, Content content) {
        // Alarm code 93 sounds only for states "3" and "4": the notification goes out first, then
        // a sound chosen by the saved door-voice name. When that name is set, the system ringtones
        // are searched by title, the first match plays through XKUtil and is stopped after 5 s;
        // with no match nothing plays.
        if (type == 93) {
            if (content.state.equals("3") || content.state.equals("4")) {
                String name = SharedUtil.getDoorVoice(this);
                XKUtil.sendNoticationMsg(type, content.text, this);
                if (name == "") {
                    LogUtil.d("name  is null");

                    mMediaPlayer = MediaPlayer.create(this, R.raw.beep);
                    mMediaPlayer.start();
                    // The beep is stopped after 3 s through MSG_STOP_DOORVOICE.
                    mHandler.sendEmptyMessageDelayed(MSG_STOP_DOORVOICE, 3000);
                } else {
                    LogUtil.d("name  is " + name);
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    RingtoneManager ringtoneManager = new RingtoneManager(this);
                    Cursor cursor = ringtoneManager.getCursor();
                    // The loop walks every ringtone position in the RingtoneManager cursor and
                    // compares titles exactly.
                    int n = cursor.getCount();

                    for (int i = 0; i < n; i++) {
                        ringtone = ringtoneManager.getRingtone(i);
                        if (ringtone.getTitle(this).equals(name)) {
                            try {
                                mMediaPlayer = new MediaPlayer();
                                XKUtil.PlayRingtoneUri(ringtoneManager.getRingtoneUri(i), mMediaPlayer, this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The stop is scheduled only for a matched ringtone, even if starting
                            // it threw.
                            mHandler.sendEmptyMessageDelayed(MSG_STOP_DOORVOICE, 5000);
                            break;
                        }
                    }
                }
            }
        }
        // Code 71 always notifies and plays the beep, with no stop scheduled, so the sound plays
        // to its end.
        if (type == 71) {
            XKUtil.sendNoticationMsg(type, content.text, this);
            LogUtil.d("name  is null");
            mMediaPlayer = MediaPlayer.create(this, R.raw.beep);
            mMediaPlayer.start();
        }


    }
}
