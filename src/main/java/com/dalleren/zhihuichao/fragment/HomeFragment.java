/*
 * Drives the home screen: a spinner that switches the current application, a paged grid of scenes
 * (four per page), tabbed device pages (one per place) and an all-on/all-off checkbox for the
 * selected place. onResume fills the spinner from MainApplication.nameMap, and picking another
 * entry posts a switch request whose reply (handler case 0) reorders
 * MainApplication.applicationUsers and posts LocalEvent code 16. updateView and setSceneModels are
 * called from outside to rebuild the device tabs and scene pages from MainApplication data. Scene
 * and place commands go over HTTP when MainApplication.onlineControl is set; otherwise they are
 * broadcast as JSON ControlData to this app's package. The floating button flips that mode.
 */
package com.dalleren.zhihuichao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.adapter.DeviceFragmentPagerAdapter;
import com.dalleren.zhihuichao.base.BaseFragment;
import com.dalleren.zhihuichao.config.AppConfig;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.LocalEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.ApplicationUser;
import com.dalleren.zhihuichao.model.ControlData;
import com.dalleren.zhihuichao.model.PlaceModel;
import com.dalleren.zhihuichao.model.SceneModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.NoFastClickUtil;
import com.dalleren.zhihuichao.util.ScreenUtil;
import com.dalleren.zhihuichao.util.ToastUtil;
import com.dalleren.zhihuichao.widget.CommonViewHolder;
import com.dalleren.zhihuichao.widget.MySwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps its state in MainApplication's shared fields as well as its own, so other screens see the
 * switched application and the online/offline mode.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Scene pager; each page is one GridView from viewList.
     */
    private ViewPager viewPager;//场景
    /**
     * One GridView per page of up to four scenes, rebuilt by setSceneModels.
     */
    private List<GridView> viewList;
    /**
     * Device pager; one DeviceFragment per place, kept in step with tabLayout.
     */
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    /** 设备分页列表 **/
    private List<Fragment> fragmentList;

    /** 设备分页标题列表 **/
    private List<String> titles;

    private DeviceFragmentPagerAdapter fragmentPagerAdapter;

    /**
     * Place Id to the last all-on/all-off state chosen for it; a place with no entry is treated as
     * off when its tab is selected.
     */
    private Map<String,Boolean> onoffMap;
    private MySwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext;
    private FragmentActivity mActivity;
    /**
     * Index into MainApplication.applicationUsers of the application being switched to; -1 until
     * the spinner picks one, and read by the handler's case 0 when the reply arrives.
     */
    private int mPosition = -1;
    private CheckBox checkBox;
    /**
     * Set while code moves the checkbox to match a tab, so the checked listener only relabels and
     * sends no command.
     */
    private boolean syncingCheckBox;
    private AppCompatSpinner spinner;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * Spinner labels in nameMap value order; their positions must line up with nameMap key order
     * for onItemSelected.
     */
    private List<String> appNames;

    public HomeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Hosts must be FragmentActivity; any other host throws ClassCastException here.
        mActivity = (FragmentActivity)context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_home_new, null);
        appNames = new ArrayList<>();
        spinner = view.findViewById(R.id.app_spinner);
        // The adapter keeps this first list as its backing data; setApplications later only feeds
        // it through clear and addAll.
        arrayAdapter = new ArrayAdapter<String>(mContext,R.layout.simple_list_item,appNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);

        // 下拉框的高度
        try {
            // Reads the platform Spinner's private mPopup field to cap the dropdown height; if the
            // field is missing, isn't a ListPopupWindow or can't be read, the error is logged and
            // the default height stays.
            Field popup_field = Spinner.class.getDeclaredField("mPopup");
            popup_field.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) popup_field.get(spinner);
            popup.setHeight(mContext.getResources().getDimensionPixelSize(R.dimen.x800));
        } catch (NoClassDefFoundError |ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            LogUtil.i("HomeFragment/onItemSelected-->" + e.getMessage());
            e.printStackTrace();
        }

        // Refresh is ended by updateView or by any mHandler message, including the delayed -2
        // scheduled by the listener.
        mSwipeRefreshLayout = view.findViewById(R.id.srl_device);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.c17BE9A);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        viewList = new ArrayList<>();
        viewPager = view.findViewById(R.id.scene_vp);
        viewPager.setAdapter(pagerAdapter);

        CirclePageIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // Device pages; its adapter gets the current titles and fragmentList, and fragmentList
        // stays null until updateView builds it.
        mViewPager = view.findViewById(R.id.recyclerview_vp);
        tabLayout = (TabLayout)view.findViewById(R.id.tab_layout);

        /** 配置设备ViewPager **/
        titles = new ArrayList<>();
        fragmentPagerAdapter = new DeviceFragmentPagerAdapter(mActivity.getSupportFragmentManager(), titles, fragmentList);
        mViewPager.setAdapter(fragmentPagerAdapter);
        // titles is still empty at this point, so this loop adds no tab.
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Links tabs to pages so swiping and tab taps stay in step.
        tabLayout.setupWithViewPager(mViewPager);

        onoffMap = new HashMap<>();
        // Posted so the tab views exist and have been laid out before their widths are read.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first child of TabLayout is the strip holding one view per tab.
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        // mTextView is a private field of the tab view, so it is read
                        // reflectively; if it is missing or unreadable, the loop stops at that tab
                        // and the rest keep their default size.
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Padding is cleared so the tab can shrink to exactly its text width.
                        tabView.setPadding(0, 0, 0, 0);

                        //字多宽线就多宽，所以测量mTextView的宽度
                        int width = 0;
                        // If the text hasn't been laid out yet its width is 0, so it is measured
                        // with unspecified specs to get its natural width.
                        width = mTextView.getWidth();
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab宽度和左右间距8dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes as wide as its text, with an 8dp margin on each side.
                        params.width = width;
                        params.leftMargin = ScreenUtil.dip2px(mContext,8f);
                        params.rightMargin = ScreenUtil.dip2px(mContext,8f);
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        // Selecting a tab pushes that place's filtered terminals into its DeviceFragment and moves
        // the checkbox to that place's saved on/off state.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position and fragmentList index match because updateView adds one fragment
                // per place in placeModels order.
                DeviceFragment deviceFragment = (DeviceFragment) fragmentList.get(tab.getPosition());
                LogUtil.i("HomeFragment/onTabSelected-->"+deviceFragment);
                if(deviceFragment != null){
                    // Works on a copy, so the filtering below leaves the place's own Terminal list
                    // unchanged.
                    List<TerminalModel> terminalModels = new ArrayList<>();
                    try {
                        // A missing place or null list (for example an index past placeModels) is
                        // caught, and the fragment gets an empty list.
                        List<TerminalModel> tempList = MainApplication.getInstance().placeModels.get(tab.getPosition()).Terminal;
                        if(tempList != null && tempList.size() > 0){
                            terminalModels.addAll(tempList);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Walks backwards so a removal doesn't shift entries not yet visited.
                    for (int k = terminalModels.size()-1; k >= 0; k--) {
                        TerminalModel terminalModel = terminalModels.get(k);
                        // 000 is an octal literal equal to 0; terminals with any of these four Sid
                        // values are left out of the device page.
                        if(terminalModel.Sid == 000
                                || terminalModel.Sid == 0xC
                                || terminalModel.Sid == 0x14
                                || terminalModel.Sid == 0x15){
                            LogUtil.i("HomeFragment/onTabSelected-->"+terminalModel.TerminalName);
                            terminalModels.remove(terminalModel);//过滤掉这些类型的模块
                        }
                    }
                    deviceFragment.setTerminalModels(terminalModels);
                }
                try {
                    // setChecked fires the checkbox listener when the state changes; while the
                    // flag is set that listener only updates the label.
                    if(checkBox != null && checkBox.getVisibility() == View.VISIBLE){
                        // Set before setChecked so the listener it may fire only relabels and
                        // sends no command.
                        syncingCheckBox = true;
                        // If onoffMap has no entry for this place, unboxing the null Boolean
                        // throws NullPointerException, and the catch below records false for that
                        // place.
                        checkBox.setChecked(onoffMap.get(MainApplication.getInstance().placeModels.get(tab.getPosition()).Id));
                    }
                }catch (Exception e){
                    onoffMap.put(MainApplication.getInstance().placeModels.get(tab.getPosition()).Id,false);
                    e.printStackTrace();
                }finally {
                    // Cleared in finally so a failure in the try cannot leave the listener stuck
                    // in relabel-only mode.
                    syncingCheckBox = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Picking an application asks the server to make it current; the reply is handled in
        // mHandler case 0.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("HomeFragment/onItemSelected-->"+position);
                ((TextView)view).setTextColor(ContextCompat.getColor(mContext,R.color.c17BE9A));
                // Offline, nothing is sent and the selection is left as shown.
                if(!MainApplication.getInstance().isAvailable){
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"请检查网络连接");
                    return;
                }
                // Key and value views of one unchanged map iterate in the same order, so position
                // p here names the same application as label p built from values() in
                // setApplications.
                Set<String> strings = MainApplication.getInstance().nameMap.keySet();
                String[] appIds = strings.toArray(new String[strings.size()]);
                String appId = appIds[position];
                // Ends here when setApplications re-selects the already current application, so
                // its programmatic setSelection sends no request.
                if(appId.equals(MainApplication.getInstance().currentAppId)){
                    return;
                }
                // k becomes the index of appId in applicationUsers; for example with users [X, Y,
                // Z] and appId Z, k is 2.
                int k = 0;
                for (ApplicationUser applicationUser : MainApplication.getInstance().applicationUsers) {
                    if(appId.equals(applicationUser.ApplicationId.Id)){
                        break;
                    }
                    k++;
                }

                LogUtil.i("HomeFragment/onItemSelected-->"+position);
                LogUtil.i("HomeFragment/onItemSelected-->"+k);

                // Saved so the reply handler knows which user entry to mark current.
                mPosition = k;
                currentApplication(MainApplication.getInstance().applicationUsers.get(mPosition).ApplicationId.Id,MainApplication.getInstance().getUserInfo().uid);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        checkBox = (CheckBox) view.findViewById(R.id.onoff_cb);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Programmatic sync from a tab change: only the label follows the new state.
                if (syncingCheckBox) {
                    checkBox.setText(isChecked ? "全开" : "全关");
                    return;
                }

                // A too-fast tap shows a toast and sends nothing; the box stays as the user left
                // it, but its label and onoffMap entry are not updated.
                if (NoFastClickUtil.isFastClick()) {
                    ToastUtil.showCenterToast(mContext,"亲！您的操作太快了，慢点...");
                }else {
                    try {
                        checkBox.setText(isChecked ? "全开" : "全关");
                        // Records the choice before sending, so switching tabs and back shows the
                        // same state again.
                        onoffMap.put(MainApplication.getInstance().placeModels.get(tabLayout.getSelectedTabPosition()).Id, isChecked);
                        // Targets the place of the selected tab; 1 turns everything on, 0 turns
                        // everything off.
                        appPlaceControl(MainApplication.getInstance().placeModels.get(tabLayout.getSelectedTabPosition()).Id, isChecked ? 1 : 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.offline_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is global, so scene and place commands sent from here read it at send
                // time.
                MainApplication.getInstance().onlineControl = !MainApplication.getInstance().onlineControl;
                fab.setImageResource(MainApplication.getInstance().onlineControl?R.mipmap.ic_launcher:R.mipmap.ic_launcher_round);
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext,MainApplication.getInstance().onlineControl?"在线控制":"离线控制");
            }
        });

        return view;
    }

    /**
     * Pull-to-refresh asks for fresh data through EventBus and schedules a delayed -2 message,
     * which stops the spinner if no update has done so yet.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LogUtil.i("HomeFragment/onRefresh-->");
            if (!MainApplication.getInstance().isAvailable) {
                ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"请检查网络连接");
                // Offline, the -2 message ends the refresh after 200 ms with no request made.
                mHandler.sendEmptyMessageDelayed(-2,200);
                return;
            }

            // Code 17 is posted for a subscriber elsewhere to reload; that reload is expected to
            // end in updateView, which stops the spinner.
            LocalEvent localEvent = new LocalEvent();
            localEvent.code = 17;
            EventBus.getDefault().post(localEvent);
            // Fallback stop after 7 seconds in case no update arrives.
            mHandler.sendEmptyMessageDelayed(-2,7000);
        }
    };

    /**
     * Posts the chosen application and user id; the reply comes back to mHandler as what 0.
     */
    private void currentApplication(String appId,String uid) {
        LogUtil.i("HomeFragment/currentApplication-->" + appId);
        FormBody formBody = new FormBody.Builder()
                .add("AppId", appId)
                .add("Uid",uid)
                .build();
        // The last argument is the message code the reply is delivered under.
        OkHttpManager.getInstance().post(formBody, URLSet.url_application_CurrentApplication, mHandler, 0);
    }

    private void appSceneControl(String appSceneId) {
        LogUtil.i("HomeFragment/appSceneControl-->" + appSceneId);

        // Online sends the scene id over HTTP with the reply as what 1; offline sends a broadcast
        // that handler case 1 does not see.
        if(MainApplication.getInstance().onlineControl){
            FormBody formBody = new FormBody.Builder()
                    .add("AppsceneId", appSceneId)
                    .build();
            OkHttpManager.getInstance().post(formBody, URLSet.url_appscene_AppSceneControl, mHandler, 1);
        }else {
            // Only mode, cmdType and sceneId carry data; the other fields are set to empty
            // strings.
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = "";
            controlData.node = "";
            controlData.cmdType = "93";
            controlData.cmd = "";
            controlData.sn = "";
            controlData.percent = "";
            controlData.rgb = "";
            controlData.sceneId = appSceneId;
            Intent intent = new Intent();
            // Broadcast limited by setPackage to this app's own package; the receiver reads the
            // ControlData JSON from the "data" extra.
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data",MainApplication.getInstance().getGson().toJson(controlData));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Sends an all-on (1) or all-off (0) command for one place of the current application, online
     * over HTTP or offline by broadcast.
     */
    public void appPlaceControl(String appPlaceId, int openORclose){
        String currentAppId = MainApplication.getInstance().currentAppId;
        // Without a current application there is nothing to address, so the command is dropped
        // silently.
        if(TextUtils.isEmpty(currentAppId)){
            return;
        }
        LogUtil.i("HomeFragment/appPlaceControl-->" + currentAppId);
        LogUtil.i("HomeFragment/appPlaceControl-->" + appPlaceId);
        LogUtil.i("HomeFragment/appPlaceControl-->" + openORclose);

        if(MainApplication.getInstance().onlineControl){
            FormBody formBody = new FormBody.Builder()
                    .add("AppId",currentAppId)
                    .add("AppPlaceId",appPlaceId)
                    .add("Open",String.valueOf(openORclose))
                    .build();
            // Posted without a message code, unlike the scene and switch requests.
            OkHttpManager.getInstance().post(formBody, URLSet.url_appplace_AppPlaceControl, mHandler);
        }else {
            ControlData controlData = new ControlData();
            controlData.mode = 0;
            controlData.gateway = "";
            controlData.node = "";
            // Offline the on/off value travels as the string "1" or "0" in cmd, with the place in
            // placeId.
            controlData.cmdType = "94";
            controlData.cmd = String.valueOf(openORclose);
            controlData.sn = "";
            controlData.percent = "";
            controlData.rgb = "";
            controlData.placeId = appPlaceId;
            Intent intent = new Intent();
            intent.setAction("com.dalleren.zhihuichao.socket.SEND_DATA");
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("data",MainApplication.getInstance().getGson().toJson(controlData));
            mContext.sendBroadcast(intent);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the spinner each time the screen returns, so application changes made elsewhere
        // show up.
        setApplications();
    }

    /**
     * Rebuilds spinner labels from nameMap and selects the application whose Current flag is 1.
     */
    public void setApplications(){

        // Replaces only the field; the adapter's own list is refilled below through clear and
        // addAll.
        appNames = new ArrayList<>(MainApplication.getInstance().nameMap.values());
        String currentAppId = "";
        // If no user has Current == 1, currentAppId stays "" and the position loop below runs past
        // every key.
        for (ApplicationUser applicationUser : MainApplication.getInstance().applicationUsers) {
            if(applicationUser.Current == 1){
                currentAppId = applicationUser.ApplicationId.Id;
                break;
            }
        }

        // Position of the current id in nameMap key order; with keys [A, B, C] and current B it is
        // 1, matching label 1 from values().
        int position = 0;
        for (String appId : MainApplication.getInstance().nameMap.keySet()) {
            if(appId.equals(currentAppId)){
                break;
            }
            position++;
        }
        LogUtil.i("HomeFragment/setApplications-->"+position);
        // With no names the spinner keeps its old entries and selection.
        if(appNames.size() > 0){
            arrayAdapter.clear();
            arrayAdapter.addAll(appNames);
            // May fire onItemSelected, which returns early when this id is already
            // MainApplication.currentAppId.
            spinner.setSelection(position);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    public void updateDeviceState(String base64DeviceId, String cmdCode,int level1,int level2,int level3) {
        // The change is applied to the page of the selected tab only.
        fragmentPagerAdapter.updateDeviceState(tabLayout.getSelectedTabPosition(), base64DeviceId, cmdCode,level1,level2,level3);
    }

    /**
     * Rebuilds one device page and tab title per place from MainApplication.placeModels, then
     * moves to a page after a short delay.
     */
    public void updateView(){
        LogUtil.i("HomeFragment/updateView-->");
        // Also ends a pull-to-refresh started by the listener, before its 7-second fallback.
        if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // titles is the list handed to the pager adapter in onCreateView, so it is cleared and
        // refilled rather than replaced.
        titles.clear();

        // A fresh list each time; the old fragments are dropped and setFragments receives the new
        // list.
        fragmentList = new ArrayList<>();
        int i = 0;

        // Iterates a copy, so a change to the shared list during the loop cannot disturb it.
        List<PlaceModel> placeModels = new ArrayList<>();
        placeModels.addAll(MainApplication.getInstance().placeModels);
        for (PlaceModel placeModel : placeModels) {
            titles.add(placeModel.PlaceName);

            // The index i ties this fragment to the tab at the same position, as onTabSelected
            // assumes.
            DeviceFragment fragment = DeviceFragment.newInstance(i, String.valueOf(i));
            fragmentList.add(fragment);
            i++;
        }
        fragmentPagerAdapter.setFragments(fragmentList);

        if(titles.size() > 0){
            // Delayed 500 ms so the tabs and pages exist before an item is selected.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Right after an application switch (switchApp set) the first place is shown;
                    // otherwise the page of the selected tab.
                    mViewPager.setCurrentItem(MainApplication.getInstance().switchApp?0:tabLayout.getSelectedTabPosition(),true);
                    // Cleared so later rebuilds keep the user's tab instead of jumping back to the
                    // first place.
                    MainApplication.getInstance().switchApp = false;
                }
            },500);
        }
    }

    /**
     * 更新场景列表.
     *
     * @param sceneModelList the scene model list
     */
    public void setSceneModels(List<SceneModel> sceneModelList) {
        // Old pages are discarded; the adapter's POSITION_NONE makes the pager rebuild every page
        // on the notify below.
        viewList.clear();

        int sceneCount = sceneModelList.size();
        int viewCount;
        // Ceiling of count/4: 8 scenes give 2 pages, 9 give 2 + 1 = 3 pages (4, 4, 1), and 0 give
        // no pages.
        if (sceneCount % 4 == 0) {
            viewCount = sceneCount / 4;
        } else {
            viewCount = sceneCount / 4 + 1;
        }
        LogUtil.i("HomeFragment/setSceneModels-->" + sceneCount + "/" + viewCount);
        for (int i = 0; i < viewCount; i++) {
            GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.scene_item_gridview, null);
            // Each page's adapter copies its own slice of four scenes, so a later change to
            // sceneModelList does not reach existing pages.
            GridViewAdapter adapter = new GridViewAdapter(sceneModelList, i);
            gridView.setAdapter(adapter);

            viewList.add(gridView);
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Receives HTTP replies and the delayed -2 refresh stop; created in a field initializer, so it
     * is bound to the thread that constructed the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any message ends a running pull-to-refresh, which is how the delayed -2 works.
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
            String result = null;

            switch (msg.what) {
                // Reply to currentApplication; a status other than 1 takes the switch path, and
                // status 1 shows the message parsed from the reply.
                case 0:// 切换当前应用
                    result = (String) msg.obj;
                    LogUtil.i("HomeFragment/handleMessage1-->" + result);
                    if (JsonUtil.parseJsonInt(result) != 1) {

                        // Rebuilds the order with the chosen user first and marked current and the
                        // others after it in their old order, e.g. [X, Y, Z] with mPosition 2
                        // becomes [Z, X, Y].
                        List<ApplicationUser> applicationUsers = new ArrayList<>();

                        for (int i = 0; i < MainApplication.getInstance().applicationUsers.size(); i++) {
                            if (i == mPosition) {
                                MainApplication.getInstance().currentAppId = MainApplication.getInstance().applicationUsers.get(i).ApplicationId.Id;
                                MainApplication.getInstance().applicationUsers.get(i).Current = 1;
                                applicationUsers.add(0, MainApplication.getInstance().applicationUsers.get(i));
                            } else {
                                MainApplication.getInstance().applicationUsers.get(i).Current = 0;
                                applicationUsers.add(MainApplication.getInstance().applicationUsers.get(i));
                            }
                        }
                        // Refills the shared list in place instead of replacing it, so code
                        // holding the same list reference sees the new order.
                        MainApplication.getInstance().applicationUsers.clear();
                        MainApplication.getInstance().applicationUsers.addAll(applicationUsers);
                        // Code 16 announces the application switch so listeners can reload data
                        // for it.
                        LocalEvent localEvent = new LocalEvent();
                        localEvent.code = 16;
                        EventBus.getDefault().post(localEvent);
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                    }
                    break;
                // Reply to an online scene command: status 0 means success, anything else shows
                // the parsed message.
                case 1:// 场景控制
                    result = (String) msg.obj;
                    LogUtil.i("HomeFragment/handleMessage2-->" + result);
                    if (JsonUtil.parseJsonInt(result) != 0) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(result));
                    } else {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, "情景执行成功");
                    }
                    break;
                // Failure message shown for code -1 only.
                case -1:
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, MainApplication.getInstance().mContext.getString(R.string.data_acquisition_failed));
                    break;
                // -2 is the delayed refresh stop; it has no work beyond the stop at the top of
                // this method.
                case -2:
                default:
                    break;
            }
        }
    };

    /**
     * Shows the GridView pages from viewList in the scene pager.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewList.size();
        }

        // 初始化Item布局
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt page to the container and returns the same view as its key, so
            // isViewFromObject can compare by identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // 销毁Item
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, needed
            // because setSceneModels replaces all the GridViews.
            return POSITION_NONE;
        }
    };

    /**
     * Backs one scene page: holds at most four scenes and turns a tap on a cell into a scene
     * command.
     */
    private class GridViewAdapter extends BaseAdapter {

        private List<SceneModel> sceneModelList;

        public GridViewAdapter(List<SceneModel> sceneModelList, int viewPosition) {
            this.sceneModelList = new ArrayList<>();

            // Page n takes items n*4 up to n*4+3; for 9 scenes, page 2 gets only item 8 because
            // the size check stops the loop.
            int start = viewPosition * 4;
            int end = start + 4;
            for (int i = start; i < sceneModelList.size() && i < end; i++) {
                this.sceneModelList.add(sceneModelList.get(i));
            }
        }

        @Override
        public int getCount() {
            return (null == sceneModelList ? 0 : sceneModelList.size());
        }

        @Override
        public Object getItem(int position) {
            return sceneModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; only a null convertView is inflated.
            View view = convertView;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_scene_item_cl, parent, false);
            }

            ImageView iconImageView = (ImageView) CommonViewHolder.get(view, R.id.icon_iv);
            TextView nameTextView = (TextView) CommonViewHolder.get(view, R.id.name_tv);

            SceneModel sceneModel = sceneModelList.get(position);
            // PicNameOne is parsed as an int index into AppConfig.sceneIcons; a non-numeric value
            // throws NumberFormatException and one outside the array throws
            // ArrayIndexOutOfBoundsException.
            iconImageView.setImageResource(AppConfig.sceneIcons[Integer.valueOf(sceneModel.PicNameOne)]);
            nameTextView.setText(sceneModel.SceneName);

            // The listener is set again on each bind, so a recycled cell runs the scene it now
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the tapped scene through appSceneControl, online or offline depending
                    // on the mode at tap time.
                    appSceneControl(sceneModelList.get(position).Id);
                }
            });
            return view;
        }

    }
}
