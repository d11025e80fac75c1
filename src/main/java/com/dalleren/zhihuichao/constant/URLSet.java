/*
 * Holds every server endpoint the app calls as a public static string, each built by appending a
 * fixed path to URL_BASE. Three hosts and three matching bases are declared first; URL_BASE starts
 * from HOST, and all endpoint fields are computed once when the class loads, in declaration order.
 * String concatenation copies its operands' current text, so later changes to HOST or URL_BASE
 * leave the endpoints untouched until init() runs and reassigns each field from the current
 * URL_BASE. The required order is: give URL_BASE its final value, for example URL_BASE_FORMAL or
 * URL_BASE_TEST, then call init(), then issue requests.
 */
package com.dalleren.zhihuichao.constant;

/*数据接口的路径集合
    修改URL_BASE后调用init()重新生成所有接口地址
*/
public class URLSet {
    /**
     * HOST is read only by the URL_BASE initializer below, which runs once at class load.
     * Assigning HOST afterwards changes nothing: no field reads it again, and init() reads
     * URL_BASE, not HOST. HOST holds the same literal as HOST_FORMAL, so at load URL_BASE equals
     * URL_BASE_FORMAL and every endpoint starts out on the formal server. HOST_FORMAL and
     * HOST_TEST are likewise read only by the one base built from each of them.
     */
    public static String HOST = "api.smarthome.example";
    // 正式数据
    public static String HOST_FORMAL = "api.smarthome.example";
    // 测试数据
    public static String HOST_TEST = "203.0.113.59";

    /**
     * Static initializers run top to bottom, so the host fields are already set when these bases
     * are built; a base moved above its host would see null and contain the text "null" as its
     * host. Each base ends in "api/" and no endpoint path starts with a slash, so any value later
     * assigned to URL_BASE must also end with a slash. Without it, url_login after init() would
     * end in "apiuser/login". URL_BASE_FORMAL and URL_BASE_TEST are snapshots too: changing
     * HOST_TEST after load leaves URL_BASE_TEST on the old host.
     */
    public static String URL_BASE = "http://"+HOST+":8781/api/";
    // 正式数据(正式版)
    public static String URL_BASE_FORMAL = "http://"+HOST_FORMAL+":8781/api/";
    // 开发数据(测试版)
    public static String URL_BASE_TEST = "http://"+HOST_TEST+":8781/api/";


    /**用户信息*/
    //比对UUID
    public static String url_profile_CompareUuid = URL_BASE + "profile/CompareUuid";
    //获取用户信息
    public static String url_profile = URL_BASE + "profile/";
    //修改资料头像
    public static String url_profile_setavatar = URL_BASE + "profile/setavatar/";
    //修改用户性别
    public static String url_profile_updateGender = URL_BASE + "profile/updateGender/";
    //修改用户昵称
    public static String url_profile_updateNickName = URL_BASE + "profile/updateNickName/";
    //修改用户密码
    public static String url_profile_updatepwd = URL_BASE + "profile/updatepwd/";
    //获取用户信息
    public static String url_profile_userinfo = URL_BASE + "profile/userinfo/";


    /**登陆注册*/
    //使用帐号密码登录
    public static String url_login = URL_BASE + "user/login";
    //使用第三方登录
    public static String url_otherLogin = URL_BASE + "user/otherlogin";
    //登出
    public static String url_user_logout = URL_BASE + "user/logout/";
    //判断用户是否存在
    public static String url_user_hasuser = URL_BASE + "user/hasuser/";
    //判断昵称是否存在
    public static String url_user_hasnickname = URL_BASE + "user/hasnickname/";
    //获取验证码
    public static String url_user_verify_code = URL_BASE + "user/verify_code/";
    //注册
    public static String url_user_regist = URL_BASE + "user/regist/";
    //找回密码
    public static String url_user_retrievepassword = URL_BASE + "user/retrievepassword/";
    //重置密码
    public static String url_user_resetpwd = URL_BASE + "user/resetpwd/";
    //注册初始化
    public static String url_user_registerInialize = URL_BASE + "user/registerInialize/";


    /**应用信息*/
    //应用添加
    public static String url_application_add = URL_BASE + "application/ApplicationAdd";
    //应用信息查询
    public static String url_application_query = URL_BASE + "application/ApplicationQuery";
    //应用信息编辑
    public static String url_application_edit = URL_BASE + "application/ApplicationEdit";
    //应用删除
    public static String url_application_delete = URL_BASE + "application/Application";
    //应用解散或取消共享
    public static String url_application_ApplicationDeleteShare = URL_BASE + "application/ApplicationDeleteShare";
    //应用场所查询
    public static String url_application_ApplicationPlaceQuery = URL_BASE + "application/ApplicationPlaceQuery";
    //应用场所节点编辑
    public static String url_application_ApplicationNodeEdit = URL_BASE + "application/ApplicationNodeEdit";
    //智能终端信息修改
    public static String url_application_ApplicationTerminalEdit = URL_BASE + "application/ApplicationTerminalEdit";
    //获取当前网关信息与场所信息
    public static String url_application_CurrentApplication = URL_BASE + "application/CurrentApplication";
    //网关设备信息查询
    public static String url_application_ApplicationGatewayQuery = URL_BASE + "application/ApplicationGatewayQuery";
    //智能终端信息添加
    public static String url_application_ApplicationTerminalAdd = URL_BASE + "application/ApplicationTerminalAdd";
    //查询场所选择集合
    public static String url_application_AppPlaceQuery = URL_BASE + "application/AppPlaceQuery";
    //场所节点信息搜索
    public static String url_application_ApplicationNodeQuery = URL_BASE + "application/ApplicationNodeQuery";
    //智能终端删除
    public static String url_application_ApplicationTerminalDel = URL_BASE + "application/ApplicationTerminal";
    //应用场所添加
    public static String url_application_ApplicationPlaceAdd = URL_BASE + "application/ApplicationPlaceAdd";
    //应用场所编辑
    public static String url_application_ApplicationPlaceEdit = URL_BASE + "application/ApplicationPlaceEdit";
    //应用场所删除
    public static String url_application_ApplicationPlaceDel = URL_BASE + "application/ApplicationPlace";
    //智能终端或联动终端转移
    public static String url_application_AppTerminalPlaceUpdate = URL_BASE + "application/AppTerminalPlaceUpdate";
    //智能终端、联动终端查询
    public static String url_application_ApplicationTerminalQuery = URL_BASE + "application/ApplicationTerminalQuery";
    //关联终端绑定
    public static String url_application_ApplicationTerminalLinkageBind = URL_BASE + "application/ApplicationTerminalLinkageBind";
    //场所节点信息删除
    public static String url_application_ApplicationNodeDel = URL_BASE + "application/ApplicationNode";
    //关联终端集合查询
    public static String url_application_AppSceneLinkageTerminalQuery = URL_BASE + "application/AppSceneLinkageTerminalQuery";


    /**首页信息*/
    //常用场景查询
    public static String url_homepage_CommonSceneQuery = URL_BASE + "homepage/CommonSceneQuery";
    //常用设备查询
    public static String url_homepage_CommonEquipmentQuery = URL_BASE + "homepage/CommonEquipmentQuery";
    //常用场景设置
    public static String url_homepage_CommonSceneSet = URL_BASE + "homepage/CommonSceneSet";
    //常用设备设置
    public static String url_homepage_CommonEquipmentSet = URL_BASE + "homepage/CommonEquipmentSet";


    /**场景*/
    //新增场景
    public static String url_appscene_AppSceneAdd = URL_BASE + "appscene/AppSceneAdd";
    //场景编辑
    public static String url_appscene_AppSceneEdit = URL_BASE + "appscene/AppSceneEdit";
    //场景删除
    public static String url_appscene_AppSceneDel = URL_BASE + "appscene/AppScene";
    //场景执行(动作开关)
    public static String url_appscene_AppSceneControl = URL_BASE + "appscene/AppSceneControl";
    //修改选中的场景面板
    public static String url_appscene_AppBindScenePanel = URL_BASE + "appscene/AppBindScenePanel";
    //场景执行灯(动作开关)
    public static String url_appscene_AppSceneLampControl = URL_BASE + "appscene/AppSceneLampControl1";
    //场景执行红外点控
    public static String url_appscene_AppSceneIrControl = URL_BASE + "appscene/AppSceneIrControl";
    //场景执行自定义红外点控(动作开关)
    public static String url_appscene_AppSceneInfraredStudyControl = URL_BASE + "appscene/AppSceneInfraredStudyControl";
    //场景执行Socket(插座)(动作开关)
    public static String url_appscene_AppSceneSocketControl = URL_BASE + "appscene/AppSceneSocketControl";
    //场景执行空调
    public static String url_appscene_AppSceneArcControl = URL_BASE + "appscene/AppSceneArcControl";
    //场景执行智能红外点控(动作开关)
    public static String url_appscene_AppSceneIrStudyControl = URL_BASE + "appscene/AppSceneIrStudyControl";
    //场景添加智能终端
    public static String url_appscene_AppSceneTerminalAdd = URL_BASE + "appscene/AppSceneTerminalAdd";
    //智能终端动作编辑
    public static String url_appscene_AppSceneTerminalEdit = URL_BASE + "appscene/AppSceneTerminalEdit";
    //场景智能终端集合
    public static String url_appscene_AppSceneTerminalQuery = URL_BASE + "appscene/AppSceneTerminalQuery";
    //场景删除智能终端
    public static String url_appscene_AppSceneTerminalDel = URL_BASE + "appscene/AppSceneTerminal";
    //场景添加定时任务
    public static String url_appscene_AppSceneTimerAdd = URL_BASE + "appscene/AppSceneTimerAdd";
    //场景编辑定时任务
    public static String url_appscene_AppSceneTimerEdit = URL_BASE + "appscene/AppSceneTimerEdit";
    //场景添加定时规则
    public static String url_appscene_AppTimerListAdd = URL_BASE + "appscene/AppTimerListAdd";
    //场景定时任务集合
    public static String url_appscene_AppSceneTimerQuery = URL_BASE + "appscene/AppSceneTimerQuery";
    //场景删除定时任务
    public static String url_appscene_AppSceneTimerDel = URL_BASE + "appscene/AppSceneTimer";
    //场景删除定时规则
    public static String url_appscene_AppTimerListDelete = URL_BASE + "appscene/AppTimerListDelete1";
    //场景执行SongMu控制
    public static String url_appscene_SceneSongMuControl = URL_BASE + "appscene/SceneSongMuControl";
    //场景执行智能窗帘(动作开关)
    public static String url_appscene_AppSceneCurtainControl = URL_BASE + "appscene/AppSceneCurtainControl";
    //场景执行无线报警模块
    public static String url_appscene_AppRfAlarmControl = URL_BASE + "appscene/AppRfAlarmControl";


    /**场所*/
    //场所控制
    public static String url_appplace_AppPlaceControl = URL_BASE + "appplace/AppPlaceControl";


    /**联动*/
    //联动添加
    public static String url_applinkage_AppLinkageAdd = URL_BASE + "applinkage/AppLinkageAdd";
    //联动集合查询
    public static String url_applinkage_AppLinkageQuery = URL_BASE + "applinkage/AppLinkageQuery";
    //联动编辑
    public static String url_applinkage_AppLinkageEdit = URL_BASE + "applinkage/AppLinkageEdit";
    //联动删除
    public static String url_applinkage_AppLinkageDel = URL_BASE + "applinkage/AppLinkage";
    //开启或关闭联动
    public static String url_applinkage_AppLinkageControl = URL_BASE + "applinkage/AppLinkageControl";
    //联动添加智能终端
    public static String url_applinkage_AppLinkageTerminalAdd = URL_BASE + "applinkage/AppLinkageTerminalAdd";
    //联动智能终端编辑
    public static String url_applinkage_AppLinkageTerminalEdit = URL_BASE + "applinkage/AppLinkageTerminalEdit";
    //联动智能终端集合
    public static String url_applinkage_AppLinkageTerminalQuery = URL_BASE + "applinkage/AppLinkageTerminalQuery";
    //联动终端删除
    public static String url_applinkage_AppLinkageTerminalDel = URL_BASE + "applinkage/AppLinkageTerminal";



    /**绑定配网*/
    //网关一键绑定
    public static String url_bindnet_AppGatewayBind = URL_BASE + "bindnet/AppGatewayBind";
    //扫描智能设备
    public static String url_bindnet_AppIntelligentScan = URL_BASE + "bindnet/AppIntelligentScan";
    //获取扫描结果
    public static String url_bindnet_AppIntelligentQuery = URL_BASE + "bindnet/AppIntelligentQuery";
    //选中智联网设备绑定
    public static String url_bindnet_AppGatewayTerminalInform = URL_BASE + "bindnet/AppGatewayTerminalInform";
    //新增节点
    public static String url_application_ApplicationNodeAdd = URL_BASE + "application/ApplicationNodeAdd";
    //无线一键绑定
    public static String url_bindnet_AppSearchRF = URL_BASE + "bindnet/AppSearchRF";
    //获取搜索结果
    public static String url_bindnet_AppQueryRFSerach = URL_BASE + "bindnet/AppQueryRFSerach";
    //无线设备绑定到网关
    public static String url_bindnet_AppRFTerminalInform = URL_BASE + "bindnet/AppRFTerminalInform";
    //无线设备在APP上手动添加
    public static String url_bindnet_AppRFTerminalAdd = URL_BASE + "bindnet/AppRFTerminalAdd";
    //APP刷新网关的状态
    public static String url_bindnet_AppGatewayUpadte = URL_BASE + "bindnet/AppGatewayUpadte";
    //网关解绑通知
    public static String url_bindnet_AppGatewayUnbindInform = URL_BASE + "bindnet/AppGatewayUnbindInform";


    /**APP直接控制(灯、插座开关等)*/
    //APP直接控制灯
    public static String url_smartcontrol_AppLampControl = URL_BASE + "smartcontrol/AppLampControl";
    //APP直接控制Socket(插座开关)
    public static String url_smartcontrol_AppSocketControl = URL_BASE + "smartcontrol/AppSocketControl";
    //APP直接控制智能窗帘(开、关窗帘)
    public static String url_smartcontrol_AppCurtainControl = URL_BASE + "smartcontrol/AppCurtainControl";


    /**语音*/
    //语音模式切换
    public static String url_voice_AppModeSwitch = URL_BASE + "voice/AppModeSwitch";


    /**门禁*/
    //门禁用户添加
    public static String url_door_DoorUserAdd = URL_BASE + "door/DoorUserAdd";
    //门禁信息清除
    public static String url_door_DoorUserClear = URL_BASE + "door/DoorUserClear";
    //门禁用户删除
    public static String url_door_DoorUserDel = URL_BASE + "door/DoorUserDel";
    //门禁开门
    public static String url_door_DoorUserOpen = URL_BASE + "door/DoorUserOpen";
    //门禁ioc控制
    public static String url_door_SongMuControl = URL_BASE + "door/SongMuControl";
    //查询电池电量
    public static String url_door_SongElectricQuantity = URL_BASE + "door/SongElectricQuantity";


    /**智能锁*/
    //获取门锁列表
    public static String url_intelligencelock_GetAppLock = URL_BASE + "intelligencelock/GetAppLock";
    //获取锁内用户
    public static String url_intelligencelock_GetLocalUsers = URL_BASE + "intelligencelock/GetLocalUsers";
    //获取锁的APP用户
    public static String url_intelligencelock_GetAppusers = URL_BASE + "intelligencelock/GetAppusers";
    //门锁添加APP用户
    public static String url_intelligencelock_AddAppusers = URL_BASE + "intelligencelock/AddAppusers";
    //智能锁开锁记录
    public static String url_intelligencelock_LockOpenRecord = URL_BASE + "intelligencelock/LockOpenRecord";
    //锁告警设置
    public static String url_intelligencelock_LockAlarmSet = URL_BASE + "intelligencelock/LockAlarmSet";
    //智能锁app用户删除
    public static String url_intelligencelock_LockAppUserDel = URL_BASE + "intelligencelock/LockAppUser";
    //智能锁临时密码设置
    public static String url_intelligencelock_LockTempPassword = URL_BASE + "intelligencelock/LockTempPassword";
    //智能锁时间设置
    public static String url_intelligencelock_LockTimeSet = URL_BASE + "intelligencelock/LockTimeSet";
    //门锁场景添加
    public static String url_intelligencelock_LockSceneAdd = URL_BASE + "intelligencelock/LockSceneAdd";
    //门锁场景删除
    public static String url_intelligencelock_LockSceneDel = URL_BASE + "intelligencelock/LockScene";
    //门锁场景查询
    public static String url_intelligencelock_LockSceneQuery = URL_BASE + "intelligencelock/LockSceneQuery";
    //锁报警查询
    public static String url_intelligencelock_LockAlarmQuery = URL_BASE + "intelligencelock/LockAlarmQuery";
    //锁告警用户删除
    public static String url_intelligencelock_LockAlarmUserDelete = URL_BASE + "intelligencelock/LockAlarmUserDelete";
    //APP查询网关告警集合
    public static String url_intelligencelock_QueryAlarmList = URL_BASE + "intelligencelock/QueryAlarmList";
    //告警清除
    public static String url_intelligencelock_DelAlarmList = URL_BASE + "intelligencelock/DelAlarmList";

    /**安防*/
    //APP摄像机信息添加
    public static String url_security_AppCameraAdd = URL_BASE + "security/AppCameraAdd";
    //APP摄像机删除信息
    public static String url_security_AppCameraDelete = URL_BASE + "security/AppCameraDelete";
    //APP摄像机编辑信息
    public static String url_security_AppCameraEdit = URL_BASE + "security/AppCameraEdit";
    //APP摄像机查询
    public static String url_security_AppCameraQuery = URL_BASE + "security/AppCameraQuery";
    //APP安防添加信息
    public static String url_security_AppSecurityAdd = URL_BASE + "security/AppSecurityAdd";
    //APP安防编辑信息
    public static String url_security_AppSecurityUpdate = URL_BASE + "security/AppSecurityUpdate";
    //APP查询安防设备集合
    public static String url_security_AppSecurityQuery = URL_BASE + "security/AppSecurityQuery";
    //APP安防设备添加信息
    public static String url_security_AppSecurityTerminalAdd = URL_BASE + "security/AppSecurityTerminalAdd";
    //安防子集合设备添加
    public static String url_security_AppSecurityTerminalAdd1 = URL_BASE + "security/AppSecurityTerminalAdd1";
    //安防默认终端更新
    public static String url_security_AppSecurityDefaultUpdate = URL_BASE + "security/AppSecurityDefaultUpdate";
    //安防设备开启或关闭
    public static String url_security_AppSecurityOnOrOff = URL_BASE + "security/AppSecurityOnOrOff";
    //安防子集合设备开启或关闭
    public static String url_security_AppSecurityTerminalOnOrOff = URL_BASE + "security/AppSecurityTerminalOnOrOff";
    //APP查询安防子集合设备
    public static String url_security_QueryAppSecurityTerminal = URL_BASE + "security/QueryAppSecurityTerminal";
    //APP安防设备删除信息
    public static String url_security_AppSecurityDelete = URL_BASE + "security/AppSecurityDelete";
    //APP安防子集合设备删除信息
    public static String url_security_AppSecurityTerminalDelete = URL_BASE + "security/AppSecurityTerminalDelete";
    //APP查询安防日志
    public static String url_security_AppQuerySecurityLog = URL_BASE + "security/AppQuerySecurityLog";
    //APP安防日志删除
    public static String url_security_AppLogDelete = URL_BASE + "security/AppLogDelete";



    /**红外*/
    //红外品牌查询
    public static String url_ir_BrandQuery = URL_BASE + "ir/BrandQuery";
    //红外型号查询
    public static String url_ir_ModelQuery = URL_BASE + "ir/ModelQuery";
    //红外设备添加
    public static String url_ir_AppIrDeviceAdd = URL_BASE + "ir/AppIrDeviceAdd";
    //APP空调控制初始化
    public static String url_ir_AppArcControlInit = URL_BASE + "ir/AppArcControlInit";
    //APP空调控制
    public static String url_ir_AppArcControl = URL_BASE + "ir/AppArcControl";
    //红外控制
    public static String url_ir_IrControl = URL_BASE + "ir/IrControl";
    //红外设备删除
    public static String url_ir_AppIrDeviceDel = URL_BASE + "ir/AppIrDevice";
    //学习指令控制
    public static String url_ir_IrStudyControl = URL_BASE + "ir/IrStudyControl";
    //一键匹配
    public static String url_ir_AppIrOneBondMatching = URL_BASE + "ir/AppIrOneBondMatching";


    /**红外学习*/
    //空调学习添加
    public static String url_irstudy_AppIrArcStudy = URL_BASE + "irstudy/AppIrArcStudy";
    //空调学习查询
    public static String url_irstudy_AppIrArcStudyQuery = URL_BASE + "irstudy/AppIrArcStudyQuery";
    //空调学习更新
    public static String url_irstudy_AppIrArcStudyUpdate1 = URL_BASE + "irstudy/AppIrArcStudyUpdate1";
    //空调学习删除
    public static String url_irstudy_AppIrArcStudyDel = URL_BASE + "irstudy/AppIrArcStudy";
    //空调学习更新
    public static String url_irstudy_AppIrArcStudyUpdate = URL_BASE + "irstudy/AppIrArcStudyUpdate";


    //普通学习添加
    public static String url_irstudy_IrCommonStudy = URL_BASE + "irstudy/IrCommonStudy";
    //普通学习查询
    public static String url_irstudy_IrCommonStudyQuery = URL_BASE + "irstudy/IrCommonStudyQuery";
    //普通学习更新
    public static String url_irstudy_IrCommonStudyUpdate = URL_BASE + "irstudy/IrCommonStudyUpdate";
    //普通学习更新
    public static String url_irstudy_IrCommonStudyUpdate1 = URL_BASE + "irstudy/IrCommonStudyUpdate1";
    //普通学习删除
    public static String url_irstudy_IrCommonStudyDel = URL_BASE + "irstudy/IrCommonStudy";
    //按键匹配
    public static String url_irstudy_AppKeyMatch = URL_BASE + "irstudy/AppKeyMatch";


    /**权限*/
    //APP获取子用户列表
    public static String url_right_ApplicationUserQuery = URL_BASE + "right/ApplicationUserQuery";
    //APP用户集合查询
    public static String url_right_AppUserQuery = URL_BASE + "right/AppUserQuery";
    //添加共享用户
    public static String url_right_ApplicationUserAdd = URL_BASE + "right/ApplicationUserAdd";
    //子用户编辑
    public static String url_right_ApplicationUserEdit = URL_BASE + "right/ApplicationUserEdit";
    //APP删除子用户
    public static String url_right_ApplicationUserDel = URL_BASE + "right/ApplicationUser";
    //管理员转移
    public static String url_right_AdminTransfer = URL_BASE + "right/AdminTransfer";


    /**系统接口*/
    public static String url_system_GradeQuery = URL_BASE + "system/GradeQuery";
    /**
     * GradeQuery and WeekQuery are declared without descriptions. Like every endpoint, they are
     * fixed from URL_BASE at load and rebuilt under the same names near the end of init(), so they
     * follow a base switch in the same way.
     */
    public static String url_system_WeekQuery = URL_BASE + "system/WeekQuery";


    /**反馈信息*/
    //添加反馈
    public static String url_feedback_add = URL_BASE + "feedback/AddFeedback";


    /**智能硬件*/
    //智能硬件添加
    public static String url_smarthardware_IntelligentHardAdd = URL_BASE + "smarthardware/IntelligentHardAdd";
    //智能硬件查询
    public static String url_smarthardware_IntelligentHardQuery = URL_BASE + "smarthardware/IntelligentHardQuery";
    //智能硬件集成修改
    public static String url_smarthardware_IntelligentHardUpdate = URL_BASE + "smarthardware/IntelligentHardUpdate";


    /**APP版本更新*/
    //APP版本号更新
    public static String url_upversion_android = URL_BASE + "upversion/android";


    //根据当前URL_BASE重新生成所有接口地址
    public static void init() {
        // Each assignment repeats its declaration's path exactly, and the two lists are kept in
        // step by hand with nothing tying them together. A field declared above but missing here
        // keeps the load-time base after a switch. A path that differs between the two places
        // makes the endpoint change depending on whether init() has run. A new endpoint therefore
        // needs the same string in both places.
        url_profile_CompareUuid = URL_BASE + "profile/CompareUuid";
        url_profile = URL_BASE + "profile/";
        url_profile_setavatar = URL_BASE + "profile/setavatar/";
        url_profile_updateGender = URL_BASE + "profile/updateGender/";
        url_profile_updateNickName = URL_BASE + "profile/updateNickName/";
        url_profile_updatepwd = URL_BASE + "profile/updatepwd/";
        url_profile_userinfo = URL_BASE + "profile/userinfo/";

        // The profile and user paths keep the trailing slash from their declarations, unlike most
        // groups below. Any text concatenated onto these fields lands after that slash as a new
        // path segment, so the slash must be kept here exactly as it is declared above.
        url_login = URL_BASE + "user/login";
        url_otherLogin = URL_BASE + "user/otherlogin";
        url_user_logout = URL_BASE + "user/logout/";
        url_user_hasuser = URL_BASE + "user/hasuser/";
        url_user_hasnickname = URL_BASE + "user/hasnickname/";
        url_user_verify_code = URL_BASE + "user/verify_code/";
        url_user_regist = URL_BASE + "user/regist/";
        url_user_retrievepassword = URL_BASE + "user/retrievepassword/";
        url_user_resetpwd = URL_BASE + "user/resetpwd/";
        url_user_registerInialize = URL_BASE + "user/registerInialize/";

        // init() reads URL_BASE afresh on every line rather than caching it once. If URL_BASE were
        // reassigned while init() runs, fields set before and after that moment would point at
        // different servers. The fields are also updated one at a time, so code reading them
        // mid-call can see a mix of old and new bases. Call it from one place, after the base is
        // final and before requests start. Calling it again with an unchanged base reassigns
        // identical strings and has no other effect.
        url_application_add = URL_BASE + "application/ApplicationAdd";
        url_application_query = URL_BASE + "application/ApplicationQuery";
        url_application_edit = URL_BASE + "application/ApplicationEdit";
        // Several delete fields map to the bare resource name without the delete word.
        // url_application_delete resolves to "application/Application", and the terminal, place
        // and node Del fields in this group resolve to "application/ApplicationTerminal",
        // "application/ApplicationPlace" and "application/ApplicationNode". To match a field to
        // its server route, search by the path string, not the field name.
        url_application_delete = URL_BASE + "application/Application";
        url_application_ApplicationDeleteShare = URL_BASE + "application/ApplicationDeleteShare";
        url_application_ApplicationPlaceQuery = URL_BASE + "application/ApplicationPlaceQuery";
        url_application_ApplicationNodeEdit = URL_BASE + "application/ApplicationNodeEdit";
        url_application_ApplicationTerminalEdit = URL_BASE + "application/ApplicationTerminalEdit";
        url_application_CurrentApplication = URL_BASE + "application/CurrentApplication";
        url_application_ApplicationGatewayQuery = URL_BASE + "application/ApplicationGatewayQuery";
        url_application_ApplicationTerminalAdd = URL_BASE + "application/ApplicationTerminalAdd";
        url_application_AppPlaceQuery = URL_BASE + "application/AppPlaceQuery";
        url_application_ApplicationNodeQuery = URL_BASE + "application/ApplicationNodeQuery";
        url_application_ApplicationTerminalDel = URL_BASE + "application/ApplicationTerminal";
        url_application_ApplicationPlaceAdd = URL_BASE + "application/ApplicationPlaceAdd";
        url_application_ApplicationPlaceEdit = URL_BASE + "application/ApplicationPlaceEdit";
        url_application_ApplicationPlaceDel = URL_BASE + "application/ApplicationPlace";
        url_application_AppTerminalPlaceUpdate = URL_BASE + "application/AppTerminalPlaceUpdate";
        url_application_ApplicationTerminalQuery = URL_BASE + "application/ApplicationTerminalQuery";
        url_application_ApplicationTerminalLinkageBind = URL_BASE + "application/ApplicationTerminalLinkageBind";
        url_application_ApplicationNodeDel = URL_BASE + "application/ApplicationNode";
        url_application_AppSceneLinkageTerminalQuery = URL_BASE + "application/AppSceneLinkageTerminalQuery";

        // init() does not check the base. A null URL_BASE becomes the text "null" through
        // concatenation, so this field would read "nullhomepage/CommonSceneQuery" and every other
        // field would be built the same way. URL_BASE must therefore hold a full base before the
        // call.
        url_homepage_CommonSceneQuery = URL_BASE + "homepage/CommonSceneQuery";
        url_homepage_CommonEquipmentQuery = URL_BASE + "homepage/CommonEquipmentQuery";
        url_homepage_CommonSceneSet = URL_BASE + "homepage/CommonSceneSet";
        url_homepage_CommonEquipmentSet = URL_BASE + "homepage/CommonEquipmentSet";

        // The scene block assigns twenty-four fields in the same order as their declarations.
        // Keeping the two orders identical block by block is what lets a missing or extra entry be
        // spotted by comparing the lists side by side.
        url_appscene_AppSceneAdd = URL_BASE + "appscene/AppSceneAdd";
        url_appscene_AppSceneEdit = URL_BASE + "appscene/AppSceneEdit";
        url_appscene_AppSceneDel = URL_BASE + "appscene/AppScene";
        url_appscene_AppSceneControl = URL_BASE + "appscene/AppSceneControl";
        url_appscene_AppBindScenePanel = URL_BASE + "appscene/AppBindScenePanel";
        // url_appscene_AppSceneLampControl resolves to a path ending in "AppSceneLampControl1",
        // with a trailing digit the field name lacks. url_appscene_AppTimerListDelete likewise
        // ends in "AppTimerListDelete1". The field names alone do not show these digits, so they
        // must be copied from the declarations when either line is edited.
        url_appscene_AppSceneLampControl = URL_BASE + "appscene/AppSceneLampControl1";
        url_appscene_AppSceneIrControl = URL_BASE + "appscene/AppSceneIrControl";
        url_appscene_AppSceneInfraredStudyControl = URL_BASE + "appscene/AppSceneInfraredStudyControl";
        url_appscene_AppSceneSocketControl = URL_BASE + "appscene/AppSceneSocketControl";
        url_appscene_AppSceneArcControl = URL_BASE + "appscene/AppSceneArcControl";
        url_appscene_AppSceneIrStudyControl = URL_BASE + "appscene/AppSceneIrStudyControl";
        url_appscene_AppSceneTerminalAdd = URL_BASE + "appscene/AppSceneTerminalAdd";
        url_appscene_AppSceneTerminalEdit = URL_BASE + "appscene/AppSceneTerminalEdit";
        url_appscene_AppSceneTerminalQuery = URL_BASE + "appscene/AppSceneTerminalQuery";
        url_appscene_AppSceneTerminalDel = URL_BASE + "appscene/AppSceneTerminal";
        url_appscene_AppSceneTimerAdd = URL_BASE + "appscene/AppSceneTimerAdd";
        url_appscene_AppSceneTimerEdit = URL_BASE + "appscene/AppSceneTimerEdit";
        url_appscene_AppTimerListAdd = URL_BASE + "appscene/AppTimerListAdd";
        url_appscene_AppSceneTimerQuery = URL_BASE + "appscene/AppSceneTimerQuery";
        url_appscene_AppSceneTimerDel = URL_BASE + "appscene/AppSceneTimer";
        url_appscene_AppTimerListDelete = URL_BASE + "appscene/AppTimerListDelete1";
        url_appscene_SceneSongMuControl = URL_BASE + "appscene/SceneSongMuControl";
        url_appscene_AppSceneCurtainControl = URL_BASE + "appscene/AppSceneCurtainControl";
        url_appscene_AppRfAlarmControl = URL_BASE + "appscene/AppRfAlarmControl";

        // A group with a single field still needs its own line here. If it were left out,
        // url_appplace_AppPlaceControl would keep pointing at the load-time server after a switch
        // while every other field moved to the new one.
        url_appplace_AppPlaceControl = URL_BASE + "appplace/AppPlaceControl";

        // With URL_BASE set to URL_BASE_TEST before the call, url_applinkage_AppLinkageQuery
        // becomes URL_BASE_TEST followed by "applinkage/AppLinkageQuery": the test host, the same
        // port and "api/" prefix, then the group and the action. The two linkage Del fields
        // resolve to "applinkage/AppLinkage" and "applinkage/AppLinkageTerminal".
        url_applinkage_AppLinkageAdd = URL_BASE + "applinkage/AppLinkageAdd";
        url_applinkage_AppLinkageQuery = URL_BASE + "applinkage/AppLinkageQuery";
        url_applinkage_AppLinkageEdit = URL_BASE + "applinkage/AppLinkageEdit";
        url_applinkage_AppLinkageDel = URL_BASE + "applinkage/AppLinkage";
        url_applinkage_AppLinkageControl = URL_BASE + "applinkage/AppLinkageControl";
        url_applinkage_AppLinkageTerminalAdd = URL_BASE + "applinkage/AppLinkageTerminalAdd";
        url_applinkage_AppLinkageTerminalEdit = URL_BASE + "applinkage/AppLinkageTerminalEdit";
        url_applinkage_AppLinkageTerminalQuery = URL_BASE + "applinkage/AppLinkageTerminalQuery";
        url_applinkage_AppLinkageTerminalDel = URL_BASE + "applinkage/AppLinkageTerminal";

        url_bindnet_AppGatewayBind = URL_BASE + "bindnet/AppGatewayBind";
        url_bindnet_AppIntelligentScan = URL_BASE + "bindnet/AppIntelligentScan";
        url_bindnet_AppIntelligentQuery = URL_BASE + "bindnet/AppIntelligentQuery";
        url_bindnet_AppGatewayTerminalInform = URL_BASE + "bindnet/AppGatewayTerminalInform";
        // url_application_ApplicationNodeAdd is declared and rebuilt inside the bindnet block, but
        // its path is under "application/", not "bindnet/". When checking that both lists match,
        // look for it here rather than among the other application fields.
        url_application_ApplicationNodeAdd = URL_BASE + "application/ApplicationNodeAdd";
        url_bindnet_AppSearchRF = URL_BASE + "bindnet/AppSearchRF";
        url_bindnet_AppQueryRFSerach = URL_BASE + "bindnet/AppQueryRFSerach";
        url_bindnet_AppRFTerminalInform = URL_BASE + "bindnet/AppRFTerminalInform";
        url_bindnet_AppRFTerminalAdd = URL_BASE + "bindnet/AppRFTerminalAdd";
        // The bindnet paths are literal copies of the declared strings; init() cannot derive them.
        // Any change to one of these paths has to be made in the declaration and here at the same
        // time, or the endpoint differs before and after init().
        url_bindnet_AppGatewayUpadte = URL_BASE + "bindnet/AppGatewayUpadte";
        url_bindnet_AppGatewayUnbindInform = URL_BASE + "bindnet/AppGatewayUnbindInform";

        url_smartcontrol_AppLampControl = URL_BASE + "smartcontrol/AppLampControl";
        url_smartcontrol_AppSocketControl = URL_BASE + "smartcontrol/AppSocketControl";
        url_smartcontrol_AppCurtainControl = URL_BASE + "smartcontrol/AppCurtainControl";

        url_voice_AppModeSwitch = URL_BASE + "voice/AppModeSwitch";

        // url_door_SongMuControl ("door/SongMuControl") and url_appscene_SceneSongMuControl
        // ("appscene/SceneSongMuControl") are separate strings in separate groups. Editing one
        // leaves the other unchanged.
        url_door_DoorUserAdd = URL_BASE + "door/DoorUserAdd";
        url_door_DoorUserClear = URL_BASE + "door/DoorUserClear";
        url_door_DoorUserDel = URL_BASE + "door/DoorUserDel";
        url_door_DoorUserOpen = URL_BASE + "door/DoorUserOpen";
        url_door_SongMuControl = URL_BASE + "door/SongMuControl";
        url_door_SongElectricQuantity = URL_BASE + "door/SongElectricQuantity";

        // The lock group follows the same pattern for some deletes. LockAppUserDel resolves to
        // "intelligencelock/LockAppUser" and LockSceneDel to "intelligencelock/LockScene".
        // LockAlarmUserDelete and DelAlarmList keep the delete word in their paths.
        url_intelligencelock_GetAppLock = URL_BASE + "intelligencelock/GetAppLock";
        url_intelligencelock_GetLocalUsers = URL_BASE + "intelligencelock/GetLocalUsers";
        url_intelligencelock_GetAppusers = URL_BASE + "intelligencelock/GetAppusers";
        url_intelligencelock_AddAppusers = URL_BASE + "intelligencelock/AddAppusers";
        url_intelligencelock_LockOpenRecord = URL_BASE + "intelligencelock/LockOpenRecord";
        url_intelligencelock_LockAlarmSet = URL_BASE + "intelligencelock/LockAlarmSet";
        url_intelligencelock_LockAppUserDel = URL_BASE + "intelligencelock/LockAppUser";
        url_intelligencelock_LockTempPassword = URL_BASE + "intelligencelock/LockTempPassword";
        url_intelligencelock_LockTimeSet = URL_BASE + "intelligencelock/LockTimeSet";
        url_intelligencelock_LockSceneAdd = URL_BASE + "intelligencelock/LockSceneAdd";
        url_intelligencelock_LockSceneDel = URL_BASE + "intelligencelock/LockScene";
        url_intelligencelock_LockSceneQuery = URL_BASE + "intelligencelock/LockSceneQuery";
        url_intelligencelock_LockAlarmQuery = URL_BASE + "intelligencelock/LockAlarmQuery";
        url_intelligencelock_LockAlarmUserDelete = URL_BASE + "intelligencelock/LockAlarmUserDelete";
        url_intelligencelock_QueryAlarmList = URL_BASE + "intelligencelock/QueryAlarmList";
        url_intelligencelock_DelAlarmList = URL_BASE + "intelligencelock/DelAlarmList";

        // Every security path keeps its full action name, including the Delete ones, unlike the
        // Del fields in other groups. url_security_AppSecurityTerminalAdd and
        // url_security_AppSecurityTerminalAdd1 are two distinct paths that differ only by the
        // trailing digit.
        url_security_AppCameraAdd = URL_BASE + "security/AppCameraAdd";
        url_security_AppCameraDelete = URL_BASE + "security/AppCameraDelete";
        url_security_AppCameraEdit = URL_BASE + "security/AppCameraEdit";
        url_security_AppCameraQuery = URL_BASE + "security/AppCameraQuery";
        url_security_AppSecurityAdd = URL_BASE + "security/AppSecurityAdd";
        url_security_AppSecurityUpdate = URL_BASE + "security/AppSecurityUpdate";
        url_security_AppSecurityQuery = URL_BASE + "security/AppSecurityQuery";
        url_security_AppSecurityTerminalAdd = URL_BASE + "security/AppSecurityTerminalAdd";
        url_security_AppSecurityTerminalAdd1 = URL_BASE + "security/AppSecurityTerminalAdd1";
        url_security_AppSecurityDefaultUpdate = URL_BASE + "security/AppSecurityDefaultUpdate";
        url_security_AppSecurityOnOrOff = URL_BASE + "security/AppSecurityOnOrOff";
        url_security_AppSecurityTerminalOnOrOff = URL_BASE + "security/AppSecurityTerminalOnOrOff";
        url_security_QueryAppSecurityTerminal = URL_BASE + "security/QueryAppSecurityTerminal";
        url_security_AppSecurityDelete = URL_BASE + "security/AppSecurityDelete";
        url_security_AppSecurityTerminalDelete = URL_BASE + "security/AppSecurityTerminalDelete";
        url_security_AppQuerySecurityLog = URL_BASE + "security/AppQuerySecurityLog";
        url_security_AppLogDelete = URL_BASE + "security/AppLogDelete";

        // url_ir_AppIrDeviceDel resolves to "ir/AppIrDevice", dropping the delete word like the
        // application and lock deletes. The other infrared paths repeat their field's final name
        // part.
        url_ir_BrandQuery = URL_BASE + "ir/BrandQuery";
        url_ir_ModelQuery = URL_BASE + "ir/ModelQuery";
        url_ir_AppIrDeviceAdd = URL_BASE + "ir/AppIrDeviceAdd";
        url_ir_AppArcControlInit = URL_BASE + "ir/AppArcControlInit";
        url_ir_AppArcControl = URL_BASE + "ir/AppArcControl";
        url_ir_IrControl = URL_BASE + "ir/IrControl";
        url_ir_AppIrDeviceDel = URL_BASE + "ir/AppIrDevice";
        url_ir_IrStudyControl = URL_BASE + "ir/IrStudyControl";
        url_ir_AppIrOneBondMatching = URL_BASE + "ir/AppIrOneBondMatching";

        // url_irstudy_AppIrArcStudy and url_irstudy_AppIrArcStudyDel are built from the same
        // literal, so both hold the string ending in "irstudy/AppIrArcStudy". The URL alone does
        // not tell the add and delete endpoints apart.
        url_irstudy_AppIrArcStudy = URL_BASE + "irstudy/AppIrArcStudy";
        url_irstudy_AppIrArcStudyQuery = URL_BASE + "irstudy/AppIrArcStudyQuery";
        // AppIrArcStudyUpdate1 and AppIrArcStudyUpdate are separate paths. The declarations list
        // the suffixed one first, and this block keeps that order.
        url_irstudy_AppIrArcStudyUpdate1 = URL_BASE + "irstudy/AppIrArcStudyUpdate1";
        url_irstudy_AppIrArcStudyDel = URL_BASE + "irstudy/AppIrArcStudy";
        url_irstudy_AppIrArcStudyUpdate = URL_BASE + "irstudy/AppIrArcStudyUpdate";
        // The common-study fields repeat the air-conditioner pattern. url_irstudy_IrCommonStudy
        // and url_irstudy_IrCommonStudyDel both end in "irstudy/IrCommonStudy".
        // IrCommonStudyUpdate and IrCommonStudyUpdate1 are two separate paths that differ only by
        // the digit.
        url_irstudy_IrCommonStudy = URL_BASE + "irstudy/IrCommonStudy";
        url_irstudy_IrCommonStudyQuery = URL_BASE + "irstudy/IrCommonStudyQuery";
        url_irstudy_IrCommonStudyUpdate = URL_BASE + "irstudy/IrCommonStudyUpdate";
        url_irstudy_IrCommonStudyUpdate1 = URL_BASE + "irstudy/IrCommonStudyUpdate1";
        url_irstudy_IrCommonStudyDel = URL_BASE + "irstudy/IrCommonStudy";
        url_irstudy_AppKeyMatch = URL_BASE + "irstudy/AppKeyMatch";

        // url_right_ApplicationUserDel resolves to "right/ApplicationUser", with no delete word.
        // The other rights paths repeat their field's final name part.
        url_right_ApplicationUserQuery = URL_BASE + "right/ApplicationUserQuery";
        url_right_AppUserQuery = URL_BASE + "right/AppUserQuery";
        url_right_ApplicationUserAdd = URL_BASE + "right/ApplicationUserAdd";
        url_right_ApplicationUserEdit = URL_BASE + "right/ApplicationUserEdit";
        url_right_ApplicationUserDel = URL_BASE + "right/ApplicationUser";
        url_right_AdminTransfer = URL_BASE + "right/AdminTransfer";

        // No assignment in init() reads another endpoint field, only URL_BASE and a literal. The
        // blocks could therefore run in any order with the same result; the order simply mirrors
        // the declarations.
        url_system_GradeQuery = URL_BASE + "system/GradeQuery";
        url_system_WeekQuery = URL_BASE + "system/WeekQuery";

        // url_feedback_add maps to "feedback/AddFeedback", so the field name and the path's action
        // word differ; match them by the path string.
        url_feedback_add = URL_BASE + "feedback/AddFeedback";

        // The hardware fields are rebuilt from the current base like the rest. Each path repeats
        // the field's final name part under "smarthardware/".
        url_smarthardware_IntelligentHardAdd = URL_BASE + "smarthardware/IntelligentHardAdd";
        url_smarthardware_IntelligentHardQuery = URL_BASE + "smarthardware/IntelligentHardQuery";
        url_smarthardware_IntelligentHardUpdate = URL_BASE + "smarthardware/IntelligentHardUpdate";

        // After this last assignment, every endpoint field reflects the new URL_BASE. init() never
        // touches URL_BASE_FORMAL, URL_BASE_TEST or the host fields, so they keep their load-time
        // values. Switching back is done the same way: assign one of those bases to URL_BASE and
        // call init() again.
        url_upversion_android = URL_BASE + "upversion/android";
    }

}
