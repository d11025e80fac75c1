/*
 * Lets the user pick an infrared device brand and model for a node, then hands the choice to the
 * child-device editor and passes its result back to the caller. onCreate reads the device type and
 * node from the intent, builds a pinyin-indexed brand list with a hot-brand header, and posts a
 * brand query; each request posts with mHandler and a code that selects the handleMessage case
 * which parses the reply. Choosing a brand, from the list or the search fragment, queries its
 * models and opens a filterable model dialog. A match flow, offered only for type 10, asks the
 * gateway to learn a remote's power key, waits for a push event, then queries matching models,
 * with a 15-second timeout that ends in a dialog that closes the screen.
 */
package com.dalleren.zhihuichao.infrared;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.pinyinhelper.PinyinMapDict;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalleren.zhihuichao.EditChildDeviceActivity;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.base.BaseActivity;
import com.dalleren.zhihuichao.common.BaseDialog;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.constant.URLSet;
import com.dalleren.zhihuichao.event.PushEvent;
import com.dalleren.zhihuichao.manager.OkHttpManager;
import com.dalleren.zhihuichao.model.GatewayModel;
import com.dalleren.zhihuichao.model.NodeModel;
import com.dalleren.zhihuichao.model.TerminalModel;
import com.dalleren.zhihuichao.util.JsonUtil;
import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.EntityWrapper;
import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.PinyinUtil;
import me.yokeyword.indexablerv.SimpleHeaderAdapter;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择品牌型号界面(商标分类)
 */
public class SelectBrandActivity extends BaseActivity implements
        SearchFragment.OnFragmentInteractionListener {
    /**
     * Overlay that shows brands matching the search text; it starts hidden and is shown or hidden
     * by the search view and the back handling.
     */
    private SearchFragment mSearchFragment;
    private SearchView mSearchView;
    private SimpleHeaderAdapter mHotCityAdapter;
    private BrandAdapter brandAdapter;
    /**
     * Brand list built from the brand query reply; the same list object backs both the indexed
     * adapter and the search fragment.
     */
    private List<BrandEntity> brandEntities;

    /**
     * Created lazily on the first successful match request and reused afterwards; it is shown
     * while the gateway waits for the remote's key press.
     */
    private KProgressHUD loadingDialog;

    /**
     * Device type from the "args1" extra; it picks the hot-brand array and is sent as "Num" in the
     * brand and model queries.
     */
    private int type;
    /**
     * Brand of the current selection; set from a list or search tap and overwritten by the first
     * word of a model entry that contains a space.
     */
    private String brand;
    private NodeModel nodeModel;

    /**
     * These three views belong to the match dialog and are reassigned each time showMatchDialog
     * inflates it.
     */
    private RelativeLayout switchRel;
    private ImageView switchIV;
    private TextView matchTipTV;
    private AlertDialog matchDialog; //匹配遥控器开关按钮对话框

    /**
     * Rebuilt for each model dialog and filled with entries containing the typed text.
     */
    private List<String> findList;

    /**
     * Created on the main thread, so every network reply is handled on the UI thread; msg.what is
     * the code the request was posted with, and msg.obj is the JSON reply string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:             //红外品牌商标类接口
                    String brandJson = (String) msg.obj;
                    LogUtil.i("SelectBrandActivity/handleMessage1-->" + brandJson);
                    // A status of 1 is treated as failure: the reply's message is shown and the
                    // case stops without touching the list.
                    if (JsonUtil.parseJsonInt(brandJson) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext,
                                JsonUtil.parseJsonString(brandJson));
                        return;
                    }
                    List<String> brandList = JsonUtil.parseDataObject(
                            brandJson, "Brand",
                            new TypeToken<List<String>>() {
                            });
                    if (brandList != null) {
                        // Each brand gets its pinyin so the indexed layout can sort it and place
                        // it under a letter.
                        for (String brandStr : brandList) {
                            BrandEntity brandEntity = new BrandEntity();
                            brandEntity.setName(brandStr);
                            brandEntity.setPinyin(PinyinUtil.getPingYin(brandStr));
                            brandEntities.add(brandEntity);
                        }
                        // The search fragment gets the list only after the adapter finishes
                        // indexing, so search results and the index use the same data.
                        brandAdapter.setDatas(brandEntities, new IndexableAdapter.IndexCallback<BrandEntity>() {
                            @Override
                            public void onFinished(List<EntityWrapper<BrandEntity>> datas) {
                                LogUtil.i("SelectBrandActivity/onFinished-->" + datas.size());
                                mSearchFragment.bindDatas(brandEntities);
                            }
                        });
                    }
                    break;
                case 1:             //型号通用类接口
                    String modelJsonObject = (String) msg.obj;
                    LogUtil.i("SelectBrandActivity/handleMessage2-->" + modelJsonObject);
                    if (JsonUtil.parseJsonInt(modelJsonObject) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(modelJsonObject));
                        return;
                    }
                    List<String> modelList = JsonUtil.parseDataObject(modelJsonObject, "Model", new TypeToken<List<String>>() {
                    });
                    // A missing "Model" array becomes an empty list, so the dialog still opens and
                    // simply shows no models.
                    if (modelList == null) {
                        modelList = new ArrayList<>();
                    }
                    showSelectModelDialog(modelList);
                    break;
                case 2:
                    // Only reports a failure message; a successful reply here leads to no further
                    // action.
                    String appKeyMatch = (String) msg.obj;
                    LogUtil.i("SelectBrandActivity/handleMessage3-->" + appKeyMatch);
                    if (JsonUtil.parseJsonInt(appKeyMatch) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(appKeyMatch));
                        return;
                    }
                    break;
                // Reply to appKeyMatch: the gateway is now waiting for the remote, so a waiting
                // dialog is shown and the match dialog is closed.
                case 3:
                    String appKeyMatchResponse = (String) msg.obj;
                    LogUtil.i("SelectBrandActivity/handleMessage4-->" + appKeyMatchResponse);
                    if (JsonUtil.parseJsonInt(appKeyMatchResponse) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(appKeyMatchResponse));
                        return;
                    }
                    if (loadingDialog == null)
                        loadingDialog = LoadingDialog.showDialog(SelectBrandActivity.this, "设备需要时间来响应您的操作\n请您操作后耐心等待...");
                    // The timeout is scheduled only when the dialog was not already showing, so a
                    // repeated reply does not queue a second -2 message.
                    if (!loadingDialog.isShowing()) {                       //设备需要时间来匹配
                        loadingDialog.show();
                        mHandler.sendEmptyMessageDelayed(-2, 15000);      //15秒超时
                    }
                    if (matchDialog != null && matchDialog.isShowing()) {
                        matchDialog.dismiss();
                    }
                    break;
                // Reply to appIrOneBondMatching; the waiting dialog and the pending -2 timeout are
                // cleared first, so a late timeout cannot show the failure dialog after a result
                // arrived.
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    mHandler.removeMessages(-2);

                    String appIrOneBondMatching = (String) msg.obj;
                    LogUtil.i("SelectBrandActivity/handleMessage5-->" + appIrOneBondMatching);
                    if (JsonUtil.parseJsonInt(appIrOneBondMatching) == 1) {
                        ToastUtil.showCenterToast(MainApplication.getInstance().mContext, JsonUtil.parseJsonString(appIrOneBondMatching));
                        return;
                    }
                    modelList = JsonUtil.parseDataObject(
                            appIrOneBondMatching, "Model",
                            new TypeToken<List<String>>() {
                            });
                    // Any model found opens the selection dialog; an empty or missing list means
                    // no match, and the user is sent to the failure dialog.
                    if (modelList != null && modelList.size() > 0) {
                        showSelectModelDialog(modelList);
                    } else {
                        showCustomDialog();
                    }
                    break;
                case 6:                         //通用链路请求超时
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext,"网络连接超时");
                    break;
                case -1:                        //数据获取失败
                    ToastUtil.showCenterToast(MainApplication.getInstance().mContext, getString(R.string.data_acquisition_failed));
                    break;
                // Fires 15000 ms after a successful match request if no match result has removed
                // it.
                case -2:                        //匹配超时
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // The failure dialog finishes this screen when confirmed.
                    showCustomDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_brand);

        changeStatusBarTextColor(false);

        Intent intent = getIntent();
        // Both extras default quietly: type becomes 0 and the node may be null if the caller left
        // them out.
        type = intent.getIntExtra("args1", 0);
        nodeModel = (NodeModel) intent.getSerializableExtra("args2");
        LogUtil.i("SelectBrandActivity/onCreate-->" + type);
        LogUtil.i("SelectBrandActivity/onCreate-->" + nodeModel);

        TextView matchTV = findViewById(R.id.match_tv);
        // The match button is hidden by default and made visible only for type 10 and a node whose
        // series id is not 35.
        if (type == 10 && nodeModel != null && nodeModel.SeriesId.Id != 35)
            matchTV.setVisibility(View.VISIBLE);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the search overlay is showing, the back arrow clears the query and hides
                // the overlay instead of closing the screen.
                if (!mSearchFragment.isHidden()) {
                    mSearchView.setQuery(null, false);
                    getSupportFragmentManager().beginTransaction().hide(mSearchFragment).commit();
                } else
                    finish();
            }
        });
        matchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("SelectBrandActivity/onClick-->" + type);
                LogUtil.i("SelectBrandActivity/onClick-->" + nodeModel);
                showMatchDialog();
            }
        });

        mSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);

        IndexableLayout indexableLayout = findViewById(R.id.indexableLayout);
        mSearchView = findViewById(R.id.brand_sv);

        indexableLayout.setLayoutManager(new LinearLayoutManager(this));

        //设置搜索框的名字映射
        HashMap<String, String[]> mMapping = new HashMap<>();
        // Fixed pinyin readings for these two names, so their first character is indexed under
        // CHANG rather than another reading of it.
        mMapping.put("长虹", new String[]{"CHANG", "HONG"});
        mMapping.put("长岭", new String[]{"CHANG", "LING"});
        // Pinyin is configured before any brand pinyin is computed, which happens later in the
        // brand reply and the header data.
        Pinyin.init(Pinyin.newConfig().with(new PinyinMapDict() {
            @Override
            public Map<String, String[]> mapping() {
                return mMapping;
            }
        }));

        indexableLayout.setCompareMode(0);

        // 商标
        brandAdapter = new BrandAdapter(this);
        indexableLayout.setAdapter(brandAdapter);
        brandEntities = new ArrayList<>();

        indexableLayout.setOverlayStyle_MaterialDesign(Color.rgb(0x17, 0xBE, 0x9A));
        // Tapping a brand stores its name and queries its models; the reply opens the model
        // dialog.
        brandAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<BrandEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, BrandEntity entity) {
                brand = entity.getName();
                modelQuery();
            }
        });

        // Header section indexed under "热" that lists the hot brands for this device type.
        mHotCityAdapter = new SimpleHeaderAdapter<>(brandAdapter, "热", "热门品牌", initHotBrand(type));
        indexableLayout.addHeaderAdapter(mHotCityAdapter);

        initSearch();
        // The list starts empty and is filled when the brand query reply reaches handleMessage
        // case 0.
        brandQuery();

        // Registration here is paired with unregister in onDestroy; the push with code 86 drives
        // the match flow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("SelectBrandActivity/onActivityResult-->" + requestCode);
        // 0x1000 is the request code used for both paths into EditChildDeviceActivity.
        if (resultCode == RESULT_OK && requestCode == 0x1000) {
            int args1 = data.getIntExtra("args1", 1);
            TerminalModel terminalModel = (TerminalModel) data.getSerializableExtra("args2");
            LogUtil.i("SelectBrandActivity/onActivityResult-->" + args1);
            LogUtil.i("SelectBrandActivity/onActivityResult-->" + terminalModel);

            // The caller always receives "args1" as 1 with the terminal model, whatever "args1"
            // the editor returned.
            Intent intent = new Intent();
            intent.putExtra("args1", 1);
            intent.putExtra("args2", terminalModel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same back rule as the back arrow: a visible search overlay is closed first, and a second
        // back leaves.
        if (!mSearchFragment.isHidden()) {
            mSearchView.setQuery(null, false);
            getSupportFragmentManager().beginTransaction().hide(mSearchFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除所有的消息
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushEvent message) {
        LogUtil.i("SelectBrandActivity/onEventMainThread-->" + message);
        // Code 86 carries the key learned from the remote; the match dialog is closed and the key
        // is sent on to look up matching models.
        if (message.getCode() == 86) {                           //App请求匹配物联网红外研习转发请求下发匹配数据
            if (matchDialog != null)
                matchDialog.dismiss();
            com.dalleren.zhihuichao.comet.message.Message.Content content = message.getContent();
            if(content != null)
                appIrOneBondMatching(content.key);
        }
    }

    private void initSearch() {
        // Hidden at start so the indexed brand list is visible until the user types.
        getSupportFragmentManager().beginTransaction().hide(mSearchFragment).commit();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Whitespace-only text counts as empty and hides the overlay; the raw text is
                // still forwarded to the fragment.
                if (newText.trim().length() > 0) {
                    if (mSearchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(mSearchFragment).commit();
                    }
                } else {
                    if (!mSearchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(mSearchFragment).commit();
                    }
                }
                LogUtil.i("SelectBrandActivity/onQueryTextChange-->" + newText);
                mSearchFragment.bindQueryText(newText);
                return false;
            }
        });
    }

    @Override
    public void onFragmentInteraction(String brand) {
        LogUtil.i("SelectBrandActivity/onFragmentInteraction-->" + brand);
        this.brand = brand;

        modelQuery();
    }


    /**
     * Maps the device type to a string-array resource of hot brands, for example type 10 gives the
     * air_conditioner array; types 1, 5 and 6 share the iptv_box array.
     */
    private List<BrandEntity> initHotBrand(int type) {
        String[] brandArr = null;
        if (type == 1 || type == 5) {
            brandArr = getResources().getStringArray(R.array.iptv_box);
        } else if (type == 2) {
            brandArr = getResources().getStringArray(R.array.air_cleaner);
        } else if (type == 3) {
            brandArr = getResources().getStringArray(R.array.projector_brand);
        } else if (type == 4) {
            brandArr = getResources().getStringArray(R.array.fan_brand);
        } else if (type == 6) {
            brandArr = getResources().getStringArray(R.array.iptv_box);
        } else if (type == 7) {
            brandArr = getResources().getStringArray(R.array.dvd_brand);
        } else if (type == 8) {
            brandArr = getResources().getStringArray(R.array.water_heater);
        } else if (type == 9) {
            brandArr = getResources().getStringArray(R.array.dslr_heater);
        } else if (type == 10) {
            brandArr = getResources().getStringArray(R.array.air_conditioner);
        }
        List<BrandEntity> list = new ArrayList<>();

        // Each name becomes a BrandEntity in array order, so the header keeps the resource's
        // order.
        for (int i = 0; i < brandArr.length; i++) {
            list.add(new BrandEntity(brandArr[i]));
        }
        return list;
    }

    private void showSelectModelDialog(final List<String> modelList) {
        // A reply can arrive after the activity starts finishing; showing a dialog then would
        // attach it to a closing window.
        if(isFinishing()) return;
        List<String> list = new ArrayList<>();
        for(String model : modelList)
        {
            LogUtil.i("SelectBrandActivity/showSelectModelDialog-->" + model);
            // Entries equal to "no_model" are dropped, so a reply holding only that entry gives an
            // empty dialog.
            if(model.equals("no_model"))
                continue;
            list.add(model);
        }
        View view = View.inflate(this, R.layout.search_model_dialog_rel, null);
        SearchView modelSV = view.findViewById(R.id.searchEdit);
        ListView modelListView = view.findViewById(R.id.model_listview);
        // The adapter holds a copy of the filtered names, so the filter below works on that array
        // rather than on modelList.
        final ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, list.toArray(new String[0]));
        modelListView.setAdapter(arrayAdapter);

        // ListView 开启过滤（android:textFilterEnabled="true"）
        modelListView.setTextFilterEnabled(true);

        findList = new ArrayList<>();

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.show();

        modelSV.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // 使用Filter 过滤，速度相对手动遍历快些（这里会在Filter中开启子线程）
                arrayAdapter.getFilter().filter(newText);
                if (!TextUtils.isEmpty(newText)) {
                    // findList is cleared only for non-empty text, so clearing the search leaves
                    // the last matches in it.
                    findList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        String model = list.get(i);
                        if (model.contains(newText)) {
                            findList.add(model);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // getItemAtPosition reads from the filtered adapter, so the position maps to the
                // entry the user actually sees.
                String model = (String) parent.getItemAtPosition(position);
                LogUtil.i("SelectBrandActivity/onItemClick-->" + model);
                if (!TextUtils.isEmpty(model)) {
                    dialog.dismiss();
                    // The new device's name index is one past the node's current child count, for
                    // example 3 children give 4, and 1 when there are none.
                    int nameIndex = 1;
                    if (nodeModel.ChildTerminal != null)
                        nameIndex = nodeModel.ChildTerminal.size() + 1;

                    // An entry such as "AAA X1" is split on spaces: "AAA" replaces the chosen
                    // brand and "X1" becomes the model; entries without a space keep the selected
                    // brand.
                    if (model.contains(" ")) {
                        brand = model.split(" ")[0];
                        model = model.split(" ")[1];
                    }

                    LogUtil.i("SelectBrandActivity/onItemClick-->" + brand + "/" + model);
                    Intent intent = new Intent(SelectBrandActivity.this, EditChildDeviceActivity.class);
                    // "args6" packs brand and model as "brand&model", for example "AAA&X1"; the
                    // editor's result comes back through onActivityResult with 0x1000.
                    intent.putExtra("args1", 4);
                    intent.putExtra("args2", nodeModel);
                    intent.putExtra("args3", nameIndex);
                    intent.putExtra("args4", (Serializable) null);
                    intent.putExtra("args5", type);
                    intent.putExtra("args6", brand + "&" + model);
                    startActivityForResult(intent, 0x1000);
                }
            }
        });
    }

    /**
     * Shown when no model can be matched; it cannot be cancelled, and its only button closes both
     * the dialog and this screen.
     */
    private void showCustomDialog() {
        final BaseDialog dialog = new BaseDialog(SelectBrandActivity.this);
        dialog.setCancelable(false);
        dialog.config(R.layout.common_dialog_center, false).show();

        final TextView messageTV = dialog.findViewById(R.id.message_tv);
        final TextView cancelTV = dialog.findViewById(R.id.cancel_tv);
        final TextView confirmTV = dialog.findViewById(R.id.confirm_tv);
        final View separateView = dialog.findViewById(R.id.separate_view);

        // The HTML text colours the word for "custom" so the user sees which option to choose on
        // the previous screen.
        messageTV.setText(Html.fromHtml("抱歉，系统未匹配到品牌与型号！您可以返回到上一个界面选择\"<font color='#10a7dc'>自定义</font>\"添加设备"));
        cancelTV.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);
        confirmTV.setText("我知道了");
        confirmTV.setTextColor(ContextCompat.getColor(SelectBrandActivity.this, R.color.c17BE9A));

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Lets the user type a brand and model by hand and opens the child-device editor with the same
     * extras as the model dialog.
     */
    private void showManualInputDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.manual_input_dialog_cv, null);
        final EditText brandET = view.findViewById(R.id.brand_et);
        final EditText modeET = view.findViewById(R.id.mode_et);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        dialog.setCancelable(true);

        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String brand = brandET.getText().toString().trim();
                String mode = modeET.getText().toString().trim();

                // Both fields must be non-empty after trimming; otherwise the tap does nothing and
                // the dialog stays open.
                if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(mode)) {
                    dialog.dismiss();

                    int nameIndex = 1;
                    if (nodeModel.ChildTerminal != null)
                        nameIndex = nodeModel.ChildTerminal.size() + 1;

                    Intent intent = new Intent(SelectBrandActivity.this, EditChildDeviceActivity.class);
                    intent.putExtra("args1", 4);
                    intent.putExtra("args2", nodeModel);
                    intent.putExtra("args3", nameIndex);
                    intent.putExtra("args4", (Serializable) null);
                    intent.putExtra("args5", type);
                    intent.putExtra("args6", brand + "&" + mode);
                    startActivityForResult(intent, 0x1000);
                }
            }
        });
    }

    /**
     * Starts the match flow: the dialog cannot be cancelled, and its cancel button closes this
     * whole screen rather than only the dialog.
     */
    private void showMatchDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.match_air_conditioner_dialog_cv, null);
        switchRel = view.findViewById(R.id.switch_rel);
        switchIV = view.findViewById(R.id.switch_iv);
        matchTipTV = view.findViewById(R.id.tip_tv);
        final TextView cancelTV = view.findViewById(R.id.cancel_tv);

        matchTipTV.setText("请您点击\"开关\"按钮");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        matchDialog = builder.show();
        matchDialog.setCancelable(false);

        switchRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the gateway this node belongs to; if none matches, the tap does nothing
                // and the switch stays enabled.
                for (GatewayModel gatewayModel : MainApplication.getInstance().gatewayModels) {
                    if (gatewayModel.Id.equals(nodeModel.ApplicationGatewayId)) {
                        // The switch is disabled and its icon greyed by a zero-saturation colour
                        // filter, so the match request is sent only once per dialog.
                        switchRel.setEnabled(false);
                        ColorMatrix ma = new ColorMatrix();
                        ma.setSaturation(0);
                        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(ma);
                        switchIV.setColorFilter(cf);

                        matchTipTV.setText("请您将遥控器对准红外转码器设备，\n按下遥控器上的\"开关\"键。");

                        // Sends the gateway's and node's unique ids; the reply is handled in case
                        // 3 and the learned key arrives later as push code 86.
                        appKeyMatch(gatewayModel.UniqId, nodeModel.UniqId);
                        break;
                    }
                }
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Fetches the brand names for the current type; the reply fills the list in handleMessage case
     * 0.
     */
    private void brandQuery() {
        LogUtil.i("SelectBrandActivity/brandQuery-->" + type);
        FormBody formBody = new FormBody.Builder()
                .add("Num", String.valueOf(type))
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_ir_BrandQuery, mHandler, 0);
    }

    /**
     * 通用链路请求型号
     */
    private void modelQuery() {
        // Uses the brand stored by the last list tap or search selection; the reply is handled in
        // case 1.
        LogUtil.i("SelectBrandActivity/modelQuery-->" + type + "/" + brand);
        FormBody formBody = new FormBody.Builder()
                .add("Num", String.valueOf(type))
                .add("BrandCn", brand)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_ir_ModelQuery, mHandler, 1);
    }

    /**
     * APP请求匹配物联网红外研习转发请求下发匹配数据
     */
    private void appKeyMatch(String appGatewayUniqId, String nodeUniqId) {
        // Gateway and node unique ids go out as the "QrCode" and "NodeQrCode" form fields.
        LogUtil.i("SelectBrandActivity/AppKeyMatch-->" + appGatewayUniqId + "/" + nodeUniqId);
        FormBody formBody = new FormBody.Builder()
                .add("QrCode", appGatewayUniqId)
                .add("NodeQrCode", nodeUniqId)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_irstudy_AppKeyMatch, mHandler, 3);
    }

    private void appIrOneBondMatching(String qrCode) {
        // Sends the key carried by push code 86 as "Code"; the reply, handled in case 4, lists the
        // models that match it.
        LogUtil.i("SelectBrandActivity/AppIrOneBondMatching-->" + qrCode);
        FormBody formBody = new FormBody.Builder()
                .add("Code", qrCode)
                .build();
        OkHttpManager.getInstance().post(formBody, URLSet.url_ir_AppIrOneBondMatching, mHandler, 4);
    }
}
