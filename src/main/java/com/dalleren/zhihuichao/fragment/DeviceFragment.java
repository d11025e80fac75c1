/*
 * Shows the terminals of one place, taken from the application-wide placeModels list, in a
 * RecyclerView, and turns taps, long presses and the adapter's control buttons into device
 * commands. Rows with Sid 0, 12, 20 or 21 are hidden. Every handler rebuilds that same filtered
 * copy to turn an adapter position into a TerminalModel. A command is sent one of two ways: when
 * onlineControl is set it is posted as an OkHttp form, and otherwise it is broadcast as JSON with
 * the SEND_DATA action to the app's own package. Posted replies return through replyFor to
 * mHandler, which updates the tapped row using the shared fields brightness, curtainState,
 * rgbControl and airAction, set just before sending. updateDeviceState applies device reports to
 * terminals in every place, not only this fragment's.
 */
package com.dalleren.zhihuichao.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.dalleren.zhihuichao.EditChildDeviceActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.WiFiConfigureActivity;
import com.dalleren.zhihuichao.adapter.HomeDeviceAdapter;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.infrared.AirCleanerActivity;
import com.dalleren.zhihuichao.infrared.AirConditionerActivity;
import com.dalleren.zhihuichao.infrared.CustomStudyActivity;
import com.dalleren.zhihuichao.infrared.DVDActivity;
import com.dalleren.zhihuichao.infrared.FanActivity;
import com.dalleren.zhihuichao.infrared.NetboxActivity;
import com.dalleren.zhihuichao.infrared.ProjectorActivity;
import com.dalleren.zhihuichao.infrared.TVBoxActivity;
import com.dalleren.zhihuichao.infrared.TelevisionActivity;
import com.dalleren.zhihuichao.infrared.WaterHeaterActivity;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ArcCodeModel;
import com.dalleren.zhihuichao.model.ControlAirData;
import com.dalleren.zhihuichao.model.ControlData;
import com.dalleren.zhihuichao.model.ControlNonAirData;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.model.UserInfo;
import com.dalleren.zhihuichao.util.ColorUtil;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * 该Fragment用于显示RecycleView
 * 使用 {@link DeviceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeviceFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores the place index and the string argument, read
     * back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    private boolean onOff = true;
    /**
     * Chooses on_off,01 or on_off,00 for the next air-conditioner power press. It is one flag for
     * the whole fragment, not one per device, and nothing here reads ArcCodeModel.OnOff into it.
     * It starts true, so the first press sends on_off,01.
     */
    private boolean airOpen = true;

    /**
     * Index into MainApplication placeModels for the place this fragment shows. mHandler ignores
     * replies while it is -1.
     */
    private int mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Taken from the container in onCreateView, so it is null until the view exists. Dialogs,
     * intents and broadcasts all use it.
     */
    private Context mContext;
    /**
     * Created in onCreateView. setTerminalModels and updateDeviceState check it for null because
     * either can be called before the view is built.
     */
    private HomeDeviceAdapter deviceAdapter;

    /**
     * Filtered-list index of the row whose control was last used, or -1 before any. Each send
     * method passes it to replyFor at send time, so the reply is applied to that row.
     */
    private int mPosition = -1;

    public DeviceFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DeviceFragment.
     */
    public static DeviceFragment newInstance(int param1, String param2) {
        // Arguments go into the Bundle rather than fields, so the system can recreate the fragment
        // with the same place index.
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 keeps its default of 0, so the fragment shows the first place.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1, 0);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is no view to attach, and mContext stays null.
        if (container == null) return null;
        mContext = container.getContext();

        // The terminals are copied into a new list, so removing hidden rows never shrinks the
        // shared placeModels list. The TerminalModel objects themselves stay shared, so state
        // changes made elsewhere on them show here after a refresh.
        List<TerminalModel> terminalModels = new ArrayList<>();
        // If the place index is out of range or the place is null, the exception is printed and
        // the list stays empty, giving an empty screen instead of a crash.
        try {
            PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mParam1);
            List<TerminalModel> modelList = placeModel.Terminal;
            if (modelList != null && modelList.size() > 0) {
                terminalModels.addAll(modelList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The walk runs from the end, so a removal does not shift the indices still to be visited.
        for(int i=terminalModels.size()-1;i>=0;i--)
        {
            TerminalModel terminalModel = terminalModels.get(i);
            // This four-value Sid filter is repeated in every handler and in mHandler. Adapter
            // positions index this filtered order, so all copies must stay identical or taps will
            // resolve to the wrong terminal.
            if (terminalModel.Sid == 0 || terminalModel.Sid == 12 || terminalModel.Sid == 20 || terminalModel.Sid == 21) {
                LogUtil.i("DeviceFragment/onCreateView-->"+terminalModel.TerminalName);
                terminalModels.remove(terminalModel);
            }
        }

        deviceAdapter = new HomeDeviceAdapter(mContext, terminalModels);

        // Set the adapter
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home_recyclerview, container, false);
        recyclerView.setAdapter(deviceAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The vertical divider uses a drawable from resources in place of the default list
        // divider.
        DividerItemDecoration dividerItem = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(mContext, R.drawable.common_recycleview_divider_shape);
        dividerItem.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItem);

        //条目点击监听
        deviceAdapter.setOnItemListener(new OnItemListener() {
            @Override
            public void onItemClick(int position) {
                // When NoFastClickUtil reports a fast repeat, a toast is shown and nothing is
                // sent. The same guard opens each control handler below.
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(mContext, "亲！您的操作太快了，慢点...");
                    return;
                }
                try {
                    // The filtered list is rebuilt from current data at click time rather than
                    // reusing the adapter's list, so the position is looked up against placeModels
                    // as it is now.
                    List<TerminalModel> modelList = new ArrayList<>();
                    try {
                        PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mParam1);
                        List<TerminalModel> list = placeModel.Terminal;
                        if (list != null && list.size() > 0) {
                            modelList.addAll(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    for(int i=modelList.size()-1;i>=0;i--)
                    {
                        TerminalModel model = modelList.get(i);
                        if (model.Sid == 0 || model.Sid == 12 || model.Sid == 20 || model.Sid == 21) {
                            modelList.remove(model);
                        }
                    }
                    // A position past the end throws IndexOutOfBoundsException, which the outer
                    // catch prints, and the tap does nothing.
                    TerminalModel terminalModel = modelList.get(position);
                    LogUtil.i("DeviceFragment/onItemClick-->"+terminalModel);
                    //当Sid == 7时，说明是RGB灯，点击的时候，弹出颜色选择器
                    if (terminalModel.Sid == 7) {
                        // An empty Rgb is replaced with the default and written back into the
                        // model, so later taps and the lamp toggle see the same colour.
                        if (TextUtils.isEmpty(terminalModel.Rgb)) {
                            terminalModel.Rgb = "00FF7D";
                        }
                        // parseColor needs a "#" prefix. A malformed Rgb throws
                        // IllegalArgumentException, which the outer catch prints, and no dialog
                        // opens.
                        selectColor = Color.parseColor("#"+terminalModel.Rgb);
                        // The dialog's seek bar starts at the lamp's stored Percent.
                        brightness = terminalModel.Percent;
                        // The dialog's replies (what 21) update the row at mPosition.
                        mPosition = position;
                        showRGBControlDialog(terminalModel.Id, terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.No, terminalModel.Sid);
                    } else if (terminalModel.Sid == 15 || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                        //红外设备，按设备类型打开对应的控制页面
                        if (terminalModel.DeviceType == 1) {
                            Intent intent = new Intent(mContext, NetboxActivity.class);
                            // NEW_TASK lets the intent start from the context taken from the
                            // container.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        } else if (terminalModel.DeviceType == 2) {
                            Intent intent = new Intent(mContext, AirCleanerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        } else if (terminalModel.DeviceType == 3) {
                            Intent intent = new Intent(mContext, ProjectorActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        } else if (terminalModel.DeviceType == 4) {
                            Intent intent = new Intent(mContext, FanActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        }else if (terminalModel.DeviceType == 5) {
                            Intent intent = new Intent(mContext, TVBoxActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        }else if (terminalModel.DeviceType == 6) {
                            Intent intent = new Intent(mContext, TelevisionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        }else if (terminalModel.DeviceType == 7) {
                            Intent intent = new Intent(mContext, DVDActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        }else if (terminalModel.DeviceType == 8) {
                            Intent intent = new Intent(mContext, WaterHeaterActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        }else if (terminalModel.DeviceType == 10) {
                            Intent intent = new Intent(mContext, AirConditionerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        }else if (terminalModel.DeviceType == 11) {
                            Intent intent = new Intent(mContext, CustomStudyActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("args1", terminalModel);
                            startActivity(intent);
                        }
                    }else if(terminalModel.Sid == 19){
                        showGowildDialog(terminalModel.TerminalName);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //条目长按监听
            @Override
            public void onLongClick(int position) {
                // Unlike onItemClick, the long press has no fast-click guard. Its placeModels
                // lookup sits in the one outer try, so any failure simply ends the handler.
                try {
                    List<TerminalModel> modelList = new ArrayList<>();
                    PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mParam1);
                    List<TerminalModel> list = placeModel.Terminal;
                    if (list != null && list.size() > 0) {
                        modelList.addAll(list);
                    }
                    for(int i=modelList.size()-1;i>=0;i--)
                    {
                        TerminalModel model = modelList.get(i);
                        if (model.Sid == 0 || model.Sid == 12 || model.Sid == 20 || model.Sid == 21) {
                            modelList.remove(model);
                        }
                    }
                    TerminalModel terminalModel = modelList.get(position);
                    LogUtil.i("DeviceFragment/onLongClick-->"+terminalModel);

                    // The edit screen receives mode 3 in args1, the model in args2 and its No in
                    // args3, and is started for a result with request code 4098.
                    Intent intent = new Intent(mContext, EditChildDeviceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("args1", 3);
                    intent.putExtra("args2", terminalModel);
                    intent.putExtra("args3", terminalModel.No);
                    startActivityForResult(intent, 4098);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //设备控制的响应事件
        deviceAdapter.setOnItemControlListener(new HomeDeviceAdapter.OnItemControlListener() {
            @Override
            public void onCurtainHandler( int position, int state, int percent) {

                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(mContext, "亲！您的操作太快了，慢点...");
                    return;
                }
                // Setting mPosition and clearing rgbControl before sending makes the reply update
                // this row as a non-colour command.
                mPosition = position;
                rgbControl = false;

                try {
                    List<TerminalModel> modelList = new ArrayList<>();
                    try {
                        PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mParam1);
                        List<TerminalModel> list = placeModel.Terminal;
                        if (list != null && list.size() > 0) {
                            modelList.addAll(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for(int i=modelList.size()-1;i>=0;i--)
                    {
                        TerminalModel model = modelList.get(i);
                        if (model.Sid == 0 || model.Sid == 12 || model.Sid == 20 || model.Sid == 21) {
                            modelList.remove(model);
                        }
                    }
                    TerminalModel terminalModel = modelList.get(position);
                    LogUtil.i("DeviceFragment/onCurtainHandler-->"+terminalModel);

                    // mHandler reads brightness and curtainState when the reply arrives. Both are
                    // shared fields, so a second command sent before the first reply overwrites
                    // what the first reply will apply.
                    brightness = percent;
                    curtainState = state;
                    //Sid == 33 是双联双控窗帘
                    if (terminalModel.Sid == 33) {
                        // A Sid 33 row maps state to a two-digit cmd whose first digit is 1 for No
                        // 1 and 2 otherwise: state 1 gives x1, state 2 gives x0, and state 3 gives
                        // x2. For example, No 2 with state 2 sends "20". Other states are sent as
                        // they are.
                        if (state == 1) {
                            appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode,terminalModel.No == 1 ? "11" : "21", String.valueOf(percent), terminalModel.Id,String.valueOf(terminalModel.Sid));
                        } else if (state == 2) {
                            appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode,terminalModel.No == 1 ? "10" : "20", String.valueOf(percent), terminalModel.Id,String.valueOf(terminalModel.Sid));
                        } else if (state == 3) {
                            appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode,terminalModel.No == 1 ? "12" : "22", String.valueOf(percent), terminalModel.Id,String.valueOf(terminalModel.Sid));
                        } else {
                            appCurtainControl(terminalModel.Qrode, terminalModel.NodeQrode,String.valueOf(state), String.valueOf(percent), terminalModel.Id,String.valueOf(terminalModel.Sid));
                        }
                    } else {
                        // Sid 32 and 35 send QrCode "0" in place of the model's Qrode. Other Sids
                        // send their Qrode, and appCurtainControl turns an empty one into "0".
                        appCurtainControl(terminalModel.Sid == 32 || terminalModel.Sid == 35 ? "0" : terminalModel.Qrode, terminalModel.NodeQrode,String.valueOf(state), String.valueOf(percent), terminalModel.Id,String.valueOf(terminalModel.Sid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //红外控制
            @Override
            public void onInfraredHandler(int position, int action, String acId) {
                // Only DeviceType 10 uses action. Types 1, 4 and 5 send key "1" and type 6 sends
                // key "11", each with KeyFlag 1. Any other type sends nothing.
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(mContext, "亲！您的操作太快了，慢点...");
                    return;
                }
                mPosition = position;

                try {
                    List<TerminalModel> modelList = new ArrayList<>();
                    try {
                        PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mParam1);
                        List<TerminalModel> list = placeModel.Terminal;
                        if (list != null && list.size() > 0) {
                            modelList.addAll(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for(int i=modelList.size()-1;i>=0;i--)
                    {
                        TerminalModel model = modelList.get(i);
                        if (model.Sid == 0 || model.Sid == 12 || model.Sid == 20 || model.Sid == 21) {
                            modelList.remove(model);
                        }
                    }
                    TerminalModel terminalModel = modelList.get(position);
                    LogUtil.i("DeviceFragment/onInfraredHandler-->"+terminalModel);
                    //网络电视开关
                    if (terminalModel.DeviceType == 1) {
                        irControl(terminalModel.Id, terminalModel.DeviceType, terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.BrandCn, terminalModel.Model,"1", 1);
                    }
                  //风扇开关
                    else if (terminalModel.DeviceType == 4) {
                        irControl(terminalModel.Id, terminalModel.DeviceType, terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.BrandCn, terminalModel.Model,"1", 1);
                    } //电视盒开关
                    else if (terminalModel.DeviceType == 5) {
                        irControl(terminalModel.Id, terminalModel.DeviceType, terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.BrandCn, terminalModel.Model,"1", 1);
                    } //电视开关
                    else if (terminalModel.DeviceType == 6) {
                        irControl(terminalModel.Id, terminalModel.DeviceType, terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.BrandCn, terminalModel.Model,"11", 1);
                    }
                    //用于空调的ArcCode 的控制
                    else if(terminalModel.DeviceType == 10) {
                        // When the stored ArcCodeModel has a Temper, it seeds the temperature.
                        // Otherwise the field keeps whatever value it last held, which can come
                        // from another device. A non-numeric Temper throws NumberFormatException,
                        // the catch prints it, and nothing is sent.
                        ArcCodeModel arcCodeModel = MainApplication.getInstance().arcCodeModelMap.get(terminalModel.Id);
                        if (arcCodeModel != null && !TextUtils.isEmpty(arcCodeModel.Temper)) {
                            temperature = Integer.valueOf(arcCodeModel.Temper);
                        }
                        if (action == 1) {
                            // FiveB "01" goes with the power toggle. airOpen flips after sending,
                            // so presses alternate between on_off,01 and on_off,00 whatever the
                            // reply.
                            appArcControl(terminalModel.Id, terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.BrandCn, terminalModel.Model,"01", airOpen ? "on_off,01" : "on_off,00", false);
                            airOpen = !airOpen;
                        } else if(action == 2) {
                            // The temperature stays within 16..30 and starts from the device's
                            // own setting, or 25 while it has none. For example, one "+" from 25
                            // sends temper,26. At the limit a press sends nothing.
                            if (temperature < 30) {
                                // A temperature step clears airOpen, so the next power press sends
                                // on_off,00. FiveB is "06" for up and "07" for down.
                                airOpen = false;
                                temperature += 1;
                                appArcControl(terminalModel.Id, terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.BrandCn, terminalModel.Model,"06", "temper,"+temperature, false);
                            }
                        }else if(action == 3) {
                            if (temperature > 16) {
                                airOpen = false;
                                temperature -= 1;
                                appArcControl(terminalModel.Id, terminalModel.Qrode, terminalModel.NodeQrode, terminalModel.BrandCn, terminalModel.Model,"07", "temper,"+temperature, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //按钮点击的响应事件(灯光或插座的开和关)
            @Override
            public void onLightSocketHandler( int position) {
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(mContext, "亲！您的操作太快了，慢点...");
                    return;
                }
                // mPosition and a cleared rgbControl tell mHandler which row to toggle and that no
                // colour was sent.
                mPosition = position;
                rgbControl = false;
                LogUtil.d("position=="+mPosition);
                try {
                    List<TerminalModel> modelList = new ArrayList<>();
                    try {
                        PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mParam1);
                        List<TerminalModel> list = placeModel.Terminal;
                        if (list != null && list.size() > 0) {
                            modelList.addAll(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for(int i=modelList.size()-1;i>=0;i--)
                    {
                        TerminalModel model = modelList.get(i);
                        if (model.Sid == 0 || model.Sid == 12 || model.Sid == 20 || model.Sid == 21) {
                            modelList.remove(model);
                        }
                    }
                    TerminalModel terminalModel = modelList.get(position);
                    LogUtil.i("DeviceFragment/onLightSocketHandler-->"+terminalModel);

                    if (terminalModel.Sid == 7) {
                        // A lamp in state 2 is sent cmd "1" with percent 0, and any other state
                        // cmd "2" with its stored percent. Switches and sockets below use the same
                        // State == 2 rule for cmd. The reply keeps the lamp's percent.
                        brightness = terminalModel.Percent;
                        appLampControl(terminalModel.Qrode, terminalModel.NodeQrode,String.valueOf(terminalModel.No), terminalModel.State == 2 ? "1" : "2", terminalModel.State == 2 ? "0" : String.valueOf(terminalModel.Percent) ,
                                TextUtils.isEmpty(terminalModel.Rgb) ? "00FF7D" : terminalModel.Rgb, terminalModel.Id, terminalModel.Sid);
                    } else if (terminalModel.Sid == 8 || terminalModel.Sid == 9 || terminalModel.Sid == 10 || terminalModel.Sid == 11 || terminalModel.Sid == 29 || terminalModel.Sid == 30 || terminalModel.Sid == 31 || terminalModel.Sid == 37) {
                        // Sid 29, 30, 31 and 37 send QrCode "0", while Sid 8 to 11 send the
                        // model's Qrode. Both send percent "0" and an empty colour, and
                        // appLampControl derives Sn from the Sid.
                        if (terminalModel.Sid == 29 || terminalModel.Sid == 30 || terminalModel.Sid == 31 || terminalModel.Sid == 37) {
                            appLampControl("0", terminalModel.NodeQrode, String.valueOf(terminalModel.No), terminalModel.State == 2 ? "1" : "2", "0", "", terminalModel.Id,terminalModel.Sid);
                        } else {
                            appLampControl(terminalModel.Qrode, terminalModel.NodeQrode,String.valueOf(terminalModel.No), terminalModel.State == 2 ? "1" : "2", "0", "", terminalModel.Id,terminalModel.Sid);
                        }
                    }
                    else if(terminalModel.Sid == 13 || terminalModel.Sid == 14 || terminalModel.Sid == 28) {
                        // Sockets get cmd "1" when State is 2 and "2" otherwise. Sid 28 sends
                        // QrCode "0".
                        appSocketControl(terminalModel.Sid == 28 ? "0" : terminalModel.Qrode, terminalModel.NodeQrode,terminalModel.State == 2 ? "1" : "2", terminalModel.Id);
                    }else if(terminalModel.Sid == 17){
                        // A Sid 17 row always sends cmd "1", and only online, because
                        // songMuControl has no broadcast path.
                        songMuControl(terminalModel.Qrode, terminalModel.NodeQrode,"1", terminalModel.Id);
                    }
                    else if(terminalModel.Sid == 18){
                        // A Sid 18 row sends its NodeQrode as the Mac to the door-open request.
                        doorUserOpen(terminalModel.NodeQrode);
                    }
                    else if(terminalModel.Sid == 35 && terminalModel.DeviceType == 0){
                        // A Sid 35 row with DeviceType 0 is switched here only when VoiceType is
                        // 0. Any other VoiceType sends nothing from this handler.
                        if (terminalModel.VoiceType == 0) {
                            appLampControl("0", terminalModel.NodeQrode, String.valueOf(terminalModel.No), terminalModel.State == 2 ? "1" : "2", "0", "", terminalModel.Id, terminalModel.Sid);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return recyclerView;
    }

    /**
     * Forwards the uri to mListener when one is set, and does nothing otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach, so onButtonPressed becomes a no-op.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Does nothing before onCreateView, since the adapter is null. Handlers look positions up in
     * the filtered placeModels list, so a list passed here with Sid 0, 12, 20 or 21 entries makes
     * taps resolve to different rows.
     */
    public void setTerminalModels(List<TerminalModel> terminalModels){
        if (deviceAdapter == null) return;
        deviceAdapter.setTerminalModels(terminalModels);
    }

    //更新设备状态
    public void updateDeviceState(String qrCode, String nodeQrCode, int no, int percent, int state){
        String linkageTid = "";
        for(PlaceModel model : MainApplication.getInstance().placeModels){
            List<TerminalModel> modelList = model.Terminal;
            if (modelList == null) continue;
                for (TerminalModel terminalModel : modelList) {
                    //更新子设备的状态
                    if(!qrCode.equals("") && !qrCode.equals("0")){
                        //当Sid等于33时，表示是双联双控的窗帘开关，其lan的取值是1或2，当cmd的值大于等于20时，其lan的值实际上是2
                        if(terminalModel.Sid == 33 && state >= 20){
                            LogUtil.i("DeviceFragment/updateDeviceState-->333");
                            no = 2;
                        }
                        if (terminalModel.Qrode.equals(qrCode) && terminalModel.NodeQrode.equals(nodeQrCode) && terminalModel.No == no) {
                            terminalModel.State = state;
                            if (terminalModel.Sid == 6 || terminalModel.Sid == 7) {
                                terminalModel.Percent = brightness;
                            }else  if (terminalModel.Sid == 8 || terminalModel.Sid == 9 || terminalModel.Sid == 10 || terminalModel.Sid == 11) {
                                // A non-empty LinkageTid delays the adapter refresh to the linkage
                                // pass at the end of the method.
                                linkageTid = terminalModel.LinkageTid;
                            } else if (terminalModel.Sid == 15 || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)) {
                                if (terminalModel.DeviceType == 10) {
                                    ArcCodeModel arcCodeModel = MainApplication.getInstance().arcCodeModelMap.get(terminalModel.Id);
                                    //on_off,00表示关闭状态 on_off,01表示开启状态
                                    if (airAction.indexOf("on_off") != -1) {
                                        arcCodeModel.OnOff = airAction.split(",")[1];
                                    }
                                    //06表示温度+，07表示温度-，所以此处要解析temper
                                    if (airAction.indexOf("temper") != -1) {
                                        arcCodeModel.Temper = airAction.split(",")[1];
                                    }
                                }else{
                                    // State was just set to the reported value and is then toggled
                                    // between 0 and 2. A report of 0 ends as 2, and any other
                                    // value ends as 0.
                                    terminalModel.State = terminalModel.State == 0 ? 2 : 0;
                                }
                            }else if (terminalModel.Sid == 16 || terminalModel.Sid == 33 || terminalModel.Sid == 36) {
                                terminalModel.Percent = brightness;
                            }

                            // With no linkage to follow, the change is shown at once.
                            if (TextUtils.isEmpty(linkageTid)) {
                                if (deviceAdapter != null)
                                    deviceAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }else{
                        //更新场景中的设备
                        if(terminalModel.NodeQrode.equals(nodeQrCode) && terminalModel.No == no){
                            terminalModel.State = state;
                            terminalModel.Percent = percent;
                            LogUtil.i("DeviceFragment/updateDeviceState-->111");
                            // Only these Sids, and Sid 35 with DeviceType 0 and VoiceType 0, pass
                            // their LinkageTid on to the linkage pass.
                            if (terminalModel.Sid == 29 || terminalModel.Sid == 30 || terminalModel.Sid == 31 || terminalModel.Sid == 37 || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 0)) {
                                linkageTid = terminalModel.LinkageTid;
                            }
                            if (TextUtils.isEmpty(linkageTid)) {
                                if (deviceAdapter != null)
                                    deviceAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        // Linkage applies only when the LinkageTid contains ":". Then every terminal in every
        // place with an equal LinkageTid takes the reported state, followed by one refresh. A
        // non-empty value without ":" is not refreshed by anything in this method.
        if(!TextUtils.isEmpty(linkageTid)){
            //处理linkageTid字段的业务
            if(linkageTid.indexOf(":") != -1){
                for(PlaceModel model : MainApplication.getInstance().placeModels){
                    List<TerminalModel> modelList = model.Terminal;
                    if (modelList == null) continue;
                    for (TerminalModel terminalModel : modelList) {
                        if (linkageTid.equals(terminalModel.LinkageTid)) {
                            terminalModel.State = state;
                        }
                    }
                }
                if (deviceAdapter != null)
                    deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared by both listeners of the colour dialog and reset each time the dialog opens.
     * Whichever of the two fires first after opening is ignored.
     */
    private boolean firstFlag = false;
    //将设备添加到新网络的弹框
    private void showGowildDialog(final String name) {
        // The dialog cannot be dismissed by touching outside it. Confirm closes it and opens
        // WiFiConfigureActivity with args1 set to 3.
        final BaseDialog dialog = new BaseDialog(mContext);
        //点击屏幕除弹框外的区域，弹框不消失
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false)
                .show();
        TextView messageTv = dialog.findViewById(R.id.message_tv);
        TextView confirmTv = dialog.findViewById(R.id.confirm_tv);
        messageTv.setText("是否将\""+name+"\"添加到新的网络中？");
        confirmTv.setTextColor(ContextCompat.getColor(mContext,R.color.c17BE9A));
        dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, WiFiConfigureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("args1", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * The picked colour before brightness scaling. It is set from the model's Rgb on tap and from
     * the picker afterwards.
     */
    private int selectColor = 0;
    /**
     * Percentage used to scale RGB channels and stored as Percent by mHandler and
     * updateDeviceState. Lamps, the colour dialog and curtains all write it before sending.
     */
    private int brightness = 100;
    /**
     * Target temperature for air-conditioner steps. One value is shared across devices and seeded
     * from ArcCodeModel.Temper when that is present.
     */
    private int temperature = 25;
    /**
     * The curtain state last sent, read by mHandler to set the row's State once the reply arrives.
     */
    private int curtainState = 1;
    /**
     * True only after a send from the colour dialog. The curtain and lamp/socket handlers clear
     * it, and mHandler uses it to store State 2 for Sid 6 and 7.
     */
    private boolean rgbControl = false;
    /**
     * SevenB of the last online air-conditioner command. mHandler and updateDeviceState parse it
     * as "key,value" to update ArcCodeModel.
     */
    private String airAction = "";

    //RGB灯的颜色选择器
    private void showRGBControlDialog(final String tid, final String qrcode, final String node, final int lamp,final int sid) {

        CardView cardView = (CardView) LayoutInflater.from(mContext).inflate(R.layout.color_picker_dialog_cv, null);
        final View colorView = cardView.findViewById(R.id.color_view);
        final ColorPickerView colorPickerView = cardView.findViewById(R.id.colorPickerView);
        final AppCompatSeekBar brightnessSeekBar = cardView.findViewById(R.id.brightness_sb);

        firstFlag = false;
        colorView.setBackgroundColor(selectColor);
        brightnessSeekBar.setProgress(brightness);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(cardView);
        // builder.show() creates and shows the dialog in one step, and returns it so it can be
        // made cancelable.
        AlertDialog dialog = builder.show();
        dialog.setCancelable(true);
        colorPickerView.setColorListener(new ColorEnvelopeListener() {

            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                // Fast repeats are dropped silently here, without the toast the list handlers
                // show.
                if (NoFastClickUtil.isFastClick()) return;
                if (!firstFlag) {
                    firstFlag = true;
                    return;
                }
                LogUtil.i("DeviceFragment/onColorSelected-->"+envelope.getHexCode());
                selectColor = envelope.getColor();
                // The colour is scaled by the current seek-bar value, even if the bar was moved
                // without releasing it.
                brightness = brightnessSeekBar.getProgress();
                /* 根據亮度調整rgb(16进制)的值
                     * 十六进制与红绿蓝三原色的关系
                     * 0xRRGGBB  16进制
                     * R:红色，8bit（1字节），取值范围：00000000-11111111      0-255    0x00-0xff
                     * G:绿色，8bit（1字节），取值范围：00000000-11111111      0-255    0x00-0xff
                     * B:蓝色，8bit（1字节），取值范围：00000000-11111111      0-255    0x00-0xff
                     * R要乘以亮度/100 G要乘以亮度/100 B要乘以亮度/100
                     * */
                int red = Color.red(selectColor) * brightness / 100;
                int green = Color.green(selectColor) * brightness / 100;
                int blue = Color.blue(selectColor) * brightness / 100;

                //发送的颜色是RGB相加的6位的十六进制数
                String rgb = ColorUtil.int2Hex(Color.rgb(red, green, blue));

                // The swatch shows the unscaled colour, while the lamp receives the scaled one.
                colorView.setBackgroundColor(envelope.getColor());
                rgbControl = true;
                appLampControl(qrcode, node, String.valueOf(lamp), "2", String.valueOf(brightness), rgb.substring(1,rgb.length()), tid, sid);

            }
        });
        // Only the release of the seek bar sends a command, so dragging does not flood the device.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!firstFlag) {
                    firstFlag = true;
                    return;
                }
                // The stored selectColor is rescaled with the new brightness. For example, 00FF7D
                // at 60 gives 0, 153 and 75.
                brightness = seekBar.getProgress();
                /* 根據亮度調整rgb(16进制)的值
                 * 十六进制与红绿蓝三原色的关系
                 * 0xRRGGBB  16进制
                 * R:红色，8bit（1字节），取值范围：00000000-11111111      0-255    0x00-0xff
                 * G:绿色，8bit（1字节），取值范围：00000000-11111111      0-255    0x00-0xff
                 * B:蓝色，8bit（1字节），取值范围：00000000-11111111      0-255    0x00-0xff
                 * R要乘以亮度/100 G要乘以亮度/100 B要乘以亮度/100
                 * */
                int red = Color.red(selectColor) * brightness / 100;
                int green = Color.green(selectColor) * brightness / 100;
                int blue = Color.blue(selectColor) * brightness / 100;

                //发送的颜色是RGB相加的6位的十六进制数
                String rgb = ColorUtil.int2Hex(Color.rgb(red, green, blue));
                LogUtil.i("DeviceFragment/onStopTrackingTouch-->"+rgb);
                rgbControl = true;
                appLampControl(qrcode, node, String.valueOf(lamp), "2", String.valueOf(brightness), rgb.substring(1,rgb.length()), tid, sid);
            }
        });
    }

    //灯具控制
    private void appLampControl(String qrcode, String node,String no, String cmd, String bright, String color, final String tid, final int sid) {
        LogUtil.i("DeviceFragment/appLampControl-->"+qrcode);
        LogUtil.i("DeviceFragment/appLampControl-->"+node);
        LogUtil.i("DeviceFragment/appLampControl-->"+no);
        LogUtil.i("DeviceFragment/appLampControl-->"+cmd);
        LogUtil.i("DeviceFragment/appLampControl-->"+bright);
        LogUtil.i("DeviceFragment/appLampControl-->"+color);

        // Sn 1控制普通灯具 2 表示RGB、 3表示RGB+CCT
        String sn = no;
        if (sid == 8 || sid == 29) {
            sn = "2";
        }else if(sid == 9 || sid == 30){
            sn = "1";
            sn = no.equals("1") ? sn : "3";
        }else if(sid == 37){
            sn = "2";
        }else if (sid == 7 && TextUtils.isEmpty(color)) {
            color = "00FF7D";
        }
        // Online, the form goes to the lamp endpoint with CmdType 62 and a zero delay, and the
        // reply arrives as what 21 tagged with the row.
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder()
                    .add("QrCode", qrcode)
                    .add("NodeQrCode", node)
                    .add("Sn", sn)
                    .add("TerminalId", tid)
                    .add("CmdType", "62")
                    .add("Cmd", cmd)
                    .add("Delayed", "00:00:00")
                    .add("Percent", bright)
                    .add("Rgb", color)
                    .build();
            // replyFor takes mPosition now, so a later tap on another row does not change which
            // row this reply updates.
            OkHttpManager.getInstance().post(formBody, URLSet.url_smartcontrol_AppLampControl, replyFor(mPosition), 21);
        } else {
            ControlData controlData = new ControlData();
            // The broadcast payload uses mode 3 for Sid 7 and 1 for any other sid. setPackage
            // keeps the broadcast inside this app. The offline paths post nothing to mHandler, so
            // the row is not changed here.
            controlData.mode = sid == 7 ? 3 : 1;
            controlData.gateway = qrcode;
            controlData.node = node;
            controlData.cmdType = "62";
            controlData.cmd = cmd;
            controlData.sn = sn;
            controlData.percent = bright;
            controlData.rgb = color;
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            mContext.sendBroadcast(intent);
        }
    }

    //针对 红外的控制
    private void irControl(String termimalId, int deviceType, String qrcode, String node, String brand, String model, String iREnum, int flag) {
        // Online, the form carries deviceType as Num, along with brand, model and the key.
        // Offline, the cmdType 97 payload carries only tid, node, key and flag.
        LogUtil.i("DeviceFragment/irControl-->"+termimalId);
        LogUtil.i("DeviceFragment/irControl-->"+iREnum);
        LogUtil.i("DeviceFragment/irControl-->"+flag);
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder()
                    .add("Num", String.valueOf(deviceType))
                    .add("QrCode", qrcode)
                    .add("NodeQrCode", node)
                    .add("BrandCn", brand)
                    .add("Model", model)
                    .add("IREnum", iREnum)
                    .add("KeyFlag", String.valueOf(flag))
                    .add("TerminalId", termimalId)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_ir_IrControl, replyFor(mPosition), 21);
        } else {
            ControlNonAirData controlNonAirData = new ControlNonAirData();
            controlNonAirData.cmdType = "97";
            controlNonAirData.tid = termimalId;
            controlNonAirData.node = node;
            controlNonAirData.key = iREnum;
            controlNonAirData.flag = String.valueOf(flag);
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlNonAirData));
            mContext.sendBroadcast(intent);
        }
    }

    //针对ArcCode的控制
    private void appArcControl(String termimalId, String qrcode, String node, String brand, String model, String fiveB, String sevenB, boolean flag) {
        LogUtil.i("DeviceFragment/appArcControl-->"+termimalId);
        LogUtil.i("DeviceFragment/appArcControl-->"+qrcode);
        LogUtil.i("DeviceFragment/appArcControl-->"+node);
        LogUtil.i("DeviceFragment/appArcControl-->"+brand);
        LogUtil.i("DeviceFragment/appArcControl-->"+model);
        LogUtil.i("DeviceFragment/appArcControl-->"+fiveB);
        LogUtil.i("DeviceFragment/appArcControl-->"+sevenB);
        if (MainApplication.getInstance().onlineControl) {
            // airAction is recorded before posting, so mHandler knows which action its reply
            // confirms.
            airAction = sevenB;
            FormBody formBody = new FormBody.Builder()
                    .add("QrCode", qrcode)
                    .add("NodeQrCode", node)
                    .add("Atid", termimalId)
                    .add("BrandCn", brand)
                    .add("Model", model)
                    .add("FiveB", fiveB)
                    .add("SevenB", sevenB)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_ir_AppArcControl, replyFor(mPosition), 21);
        } else {
            ControlAirData controlAirData = new ControlAirData();
            controlAirData.cmdType = "96";
            controlAirData.tid = termimalId;
            controlAirData.node = node;
            controlAirData.fiveB = fiveB;
            // Offline, only the value after the comma is sent: "temper,26" sends "26" and
            // "on_off,01" sends "01".
            controlAirData.sevenB = sevenB.split(",")[1];
            // No reply comes back offline, so a temperature sent is taken as the device's own.
            ArcCodeModel arcCodeModel = MainApplication.getInstance().arcCodeModelMap.get(termimalId);
            if (arcCodeModel != null && sevenB.startsWith("temper")) {
                arcCodeModel.Temper = controlAirData.sevenB;
            }
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlAirData));
            mContext.sendBroadcast(intent);
        }
    }

    //插座控制
    private void appSocketControl(String qrCode, String node, String cmd, String terminalId) {
        LogUtil.i("DeviceFragment/appSocketControl-->"+cmd);
        // Online posts go to the socket endpoint. Offline, the payload uses cmdType 74, mode 0 and
        // Sn "1", with empty percent and colour.
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder()
                    .add("QrCode", qrCode)
                    .add("NodeQrCode", node)
                    .add("Cmd", cmd)
                    .add("TerminalId", terminalId)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_smartcontrol_AppSocketControl, replyFor(mPosition), 21);
        } else {
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = qrCode;
            controlData.node = node;
            controlData.cmdType = "74";
            controlData.cmd = cmd;
            controlData.sn = "1";
            controlData.percent = "";
            controlData.rgb = "";
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            mContext.sendBroadcast(intent);
        }
    }
    //窗帘控制
    private void appCurtainControl(String qrCode, String node, String cmd, String percent, String terminalId, String sid) {
        // An empty qrCode is sent as "0", the same as the Sids that pass "0" on purpose.
        if (TextUtils.isEmpty(qrCode)) qrCode = "0";
        LogUtil.i("DeviceFragment/appCurtainControl-->"+qrCode);
        LogUtil.i("DeviceFragment/appCurtainControl-->"+node);
        LogUtil.i("DeviceFragment/appCurtainControl-->"+cmd);
        LogUtil.i("DeviceFragment/appCurtainControl-->"+percent);
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder()
                    .add("QrCode", qrCode)
                    .add("NodeQrCode", node)
                    .add("Cmd", cmd)
                    .add("Percent", percent)
                    .add("TerminalId", terminalId)
                    .add("Sid", sid)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_smartcontrol_AppCurtainControl, replyFor(mPosition), 21);
        } else {
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = qrCode;
            controlData.node = node;
            controlData.cmdType = "77";
            controlData.cmd = cmd;
            // Sn follows cmd: below 20 gives "1" and 20 or more gives "2". For example, "21" gives
            // "2", while "11" and "1" give "1". A non-numeric cmd throws NumberFormatException,
            // which the callers' catch prints.
            controlData.sn = Integer.valueOf(cmd) < 20 ? "1" : "2";
            controlData.percent = percent;
            controlData.rgb = "";
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            mContext.sendBroadcast(intent);
        }
    }

    //SongMu设备控制
    private void songMuControl(String qrCode, String nodeQrCode, String cmd, String terminalId) {
        LogUtil.i("DeviceFragment/songMuControl-->"+qrCode);
        LogUtil.i("DeviceFragment/songMuControl-->"+nodeQrCode);
        LogUtil.i("DeviceFragment/songMuControl-->"+cmd);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", qrCode)
                .add("NodeQrCode", nodeQrCode)
                .add("TerminalId", terminalId)
                .add("Cmd", cmd)
                .build();
        // There is no broadcast path, so this posts whatever the onlineControl setting.
        OkHttpManager.getInstance().post(formBody, URLSet.url_door_SongMuControl, replyFor(mPosition), 21);
    }

    //执行场景时调用的请求
    private void appSceneControl(String scenarioID) {
        LogUtil.i("DeviceFragment/appSceneControl-->"+scenarioID);
        // Online, the scene id is posted to the scene endpoint with what 1. Offline, the payload
        // uses cmdType 93 with only sceneId filled and every other field empty.
        if (MainApplication.getInstance().onlineControl) {
            FormBody formBody = new FormBody.Builder()
                    .add("AppsceneId", scenarioID)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneControl, mHandler, 1);
        }else{
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = "";
            controlData.node = "";
            controlData.cmdType = "93";
            controlData.cmd = "";
            controlData.sn = "";
            controlData.percent = "";
            controlData.rgb = "";
            controlData.sceneId = scenarioID;
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data", MainApplication.getInstance().getGson().toJson(controlData));
            mContext.sendBroadcast(intent);
        }
    }

    //门锁开锁
    private void doorUserOpen(String mac) {
        // The Uid is read from the stored user info, and the Mac is the NodeQrode passed in by
        // onLightSocketHandler.
        UserInfo userInfo = MainApplication.getInstance().getUserInfo();
        LogUtil.i("DeviceFragment/doorUserOpen-->"+mac);
        LogUtil.i("DeviceFragment/doorUserOpen-->"+userInfo);
        FormBody formBody = new FormBody.Builder()
                .add("Mac", mac)
                .add("Uid", userInfo.uid)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_door_DoorUserOpen, mHandler);
    }

    /**
     * The reply handler of a control request: it hands the reply to mHandler with the row that
     * was tapped for this request as arg1, so each reply updates its own row.
     */
    private Handler replyFor(final int position) {
        // Each send gets its own Handler, so the position travels with that request. A no-argument
        // Handler binds to the Looper of the thread that creates it; the callers here run from UI
        // listeners.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                msg.arg1 = position;
                mHandler.handleMessage(msg);
            }
        };
    }

    /**
     * Built when the fragment is constructed and shared by all control replies through replyFor.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 21 is handled, and other messages are ignored.
            if (msg.what == 21) {
                String result = (String) msg.obj;
                LogUtil.i("DeviceFragment/handleMessage22-->" + result);
                // parseJsonInt and parseJsonString read the code and the message from the reply
                // JSON.
                int jsonCode = JsonUtil.parseJsonInt(result);
                // A code other than 0 (1 refused, -1 the request failed) shows the reply's message
                // and leaves local state unchanged. On 0 the tapped row's state is flipped here
                // without waiting for a device report.
                if (jsonCode != 0) {
                    String jsonMsg = JsonUtil.parseJsonString(result);
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, jsonMsg);
                    return;
                }

                // arg1 is the row that was tapped when this request was sent (see replyFor), and
                // the response is applied to that row.
                if (mParam1 == -1 || msg.arg1 == -1) {
                    return;
                }
                try {
                    PlaceModel placeModel = MainApplication.getInstance().placeModels.get(mParam1);
                    // A missing place or terminal list ends handling without a refresh.
                    if (placeModel == null || placeModel.Terminal == null) return;
                    List<TerminalModel> list = new ArrayList<>();
                    try {
                        List<TerminalModel> terminalModels = placeModel.Terminal;
                        if (terminalModels != null && terminalModels.size() > 0) {
                            list.addAll(terminalModels);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The same Sid 0, 12, 20 and 21 filter as the click handlers, so arg1 indexes
                    // the same order.
                    for(int i=list.size()-1;i>=0;i--)
                    {
                        TerminalModel terminalModel = list.get(i);
                        if (terminalModel.Sid == 0 || terminalModel.Sid == 12 || terminalModel.Sid == 20 || terminalModel.Sid == 21){
                            list.remove(terminalModel);
                        }
                    }
                    // The list is rebuilt from current data. If terminals were added or removed
                    // between request and response, the row can name a different device or lie
                    // past the end. The catch below swallows IndexOutOfBoundsException.
                    TerminalModel terminalModel = list.get(msg.arg1);
                    //更新设备的状态
                    if (terminalModel.Sid == 6 || terminalModel.Sid == 7) {
                        // Toggles 1 and 2. Any state other than 1 becomes 1. A colour change from the
                        // RGB dialog sends "on" and stores 2.
                        terminalModel.State = rgbControl ? 2 : (terminalModel.State == 1 ? 2 : 1);
                        // The Percent is whatever brightness held at send time: the lamp's own
                        // Percent for a toggle, or the seek-bar value from the colour dialog.
                        terminalModel.Percent = brightness;
                    }else if(terminalModel.Sid == 8 || terminalModel.Sid == 9 || terminalModel.Sid == 10 || terminalModel.Sid == 11 || terminalModel.Sid == 29 || terminalModel.Sid == 30 || terminalModel.Sid == 31 || terminalModel.Sid == 37 || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 0)) {
                        // Any state other than 1 becomes 1, and 1 becomes 2. For example, a State
                        // of 0 ends as 1.
                        terminalModel.State = terminalModel.State == 1 ? 2 : 1;
                    }else if(terminalModel.Sid == 13 || terminalModel.Sid == 14 || terminalModel.Sid == 28) {
                        terminalModel.State = terminalModel.State == 1 ? 2 : 1;
                    }
                    else if(terminalModel.Sid == 15 || (terminalModel.Sid == 35 && terminalModel.DeviceType != 0)){
                        // Air conditioners keep their State. Only ArcCodeModel's OnOff or Temper
                        // changes, parsed from airAction.
                        if (terminalModel.DeviceType == 10) {
                            ArcCodeModel arcCodeModel = MainApplication.getInstance().arcCodeModelMap.get(terminalModel.Id);
                            //on_off,00表示关闭状态 on_off,01表示开启状态
                            if (airAction.indexOf("on_off") != -1) {
                                arcCodeModel.OnOff = airAction.split(",")[1];
                            }
                            //06表示温度+，07表示温度-，所以此处要解析temper
                            if (airAction.indexOf("temper") != -1) {
                                arcCodeModel.Temper = airAction.split(",")[1];
                            }
                        }else {
                            // The other remote-control types flip between 0 and 2, and any value
                            // other than 0 becomes 0.
                            terminalModel.State = terminalModel.State == 0 ? 2 : 0;
                        }
                    }else if (terminalModel.Sid == 16 || terminalModel.Sid == 32 || terminalModel.Sid == 33 || (terminalModel.Sid == 35 && terminalModel.DeviceType == 0 && terminalModel.VoiceType == 1)) {
                        LogUtil.i("DeviceFragment/handleMessage2-->"+curtainState+"/"+terminalModel.Sid);
                        // For Sid 33, curtainState 1 gives 11 or 21 and curtainState 2 gives 10 or
                        // 20, by No. Any other value gives 12 or 22. For example, No 2 with
                        // curtainState 3 stores 22.
                        if(terminalModel.Sid == 33){
                            if(curtainState == 1){
                                terminalModel.State = terminalModel.No == 1 ? 11 : 21;
                            }else if(curtainState == 2){
                                terminalModel.State = terminalModel.No == 1 ? 10 : 20;
                            }else{
                                terminalModel.State = terminalModel.No == 1 ? 12 : 22;
                            }
                        }else{
                            // curtainState 4 stores State 3 when the percent sent was 0, and 1
                            // otherwise. For example, state 4 with percent 60 stores State 1 and
                            // Percent 60.
                            if(curtainState == 4){
                                terminalModel.State = brightness == 0 ? 3 : 1;
                            }else{
                                terminalModel.State = curtainState;
                            }
                        }
                        terminalModel.Percent = brightness;
                    }
                    else if (terminalModel.Sid == 17 || terminalModel.Sid == 18) {
                        // Sid 17 and 18 flip between 0 and 1, and any state other than 1 becomes
                        // 1.
                        terminalModel.State = terminalModel.State == 1 ? 0 : 1;
                    } else if (terminalModel.Sid == 36) {
                        // A Sid 36 reply always stores State 4, with the percent sent.
                        terminalModel.State = 4;
                        terminalModel.Percent = brightness;
                    }
                    // The row objects are shared with placeModels and the adapter's list, so one
                    // full refresh shows the change.
                    deviceAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
