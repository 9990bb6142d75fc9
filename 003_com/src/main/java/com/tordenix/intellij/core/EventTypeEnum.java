/*
 * Kinds of telemetry event, passed to the REvent builder's eventType and to
 * PluginUtils.generateTraceId, as the application component does with NEWUSER and STARTUP. The
 * enum has no fields, so the domain headings in its comments only group the source; an event's
 * domain is set separately on the builder. Constants mix upper case and mixed case, and each
 * spelling is a distinct value.
 */
package com.tordenix.intellij.core;

/**
 * Declaration order fixes ordinal() and compareTo, so inserting a value anywhere but at the end
 * shifts the ordinal of every later value; appending keeps existing ordinals stable.
 */
public enum EventTypeEnum {
    /**
     * 阿里云插件基线类事件
     ==========================阿里云插件基础事件(可以区分region)==========================
     **/
    STARTUP,//插件启动
    EXCEPTION,//未捕获异常

    /**
     * DEPLOY and the later Deploy_Maven, Deploy_Gradle, Deploy_Upload and Deploy_Unknow are
     * different constants; valueOf matches names exactly, so "DEPLOY" never resolves to the
     * mixed-case ones.
     */
    DEPLOY,//部署官网文档
    /**
     * Queued at most once per stored device id, ahead of that run's STARTUP event; a lost or
     * changed id leads to another NEWUSER.
     */
    NEWUSER, //新用户

    /**
     * ========================= 微服务 域 ====================
     */
    CODE_ANALYZE, //代码分析
    /**
     * EDAS and the EDAS_ values that follow form one prefix family, kept apart from ACS_DEPLOY
     * further down even though the heading above ACS_DEPLOY uses the same word.
     */
    EDAS,//微服务部署入口
    EDAS_SERVERLESS,//Serverless应用部署
    EDAS_K8S,//K8S应用部署
    EDAS_SERVICE_CONNECT,//微服务联调（服务总览中开启）
    SAE_SERVICE_CONNECT,//微服务联调（SAE服务联调）
    MSE_SERVICE_CONNECT,//微服务联调（MSE服务联调）
    EDAS_LOCAL_REGISTRY,//导入本地和开启微服务
    EDAS_CNKIT_PROXY,//DT中创建和启动代理
    EDAS_REMOTE_DEBUG,//微服务应用远程调试
    EDAS_MICROSERVICE_CONFIGURATION_IMPORT,//导入配置
    EDAS_MICROSERVICE_CONFIGURATION_EXPORT,//导出配置
    EDAS_MICROSERVICE_POD_LIST,//微服务应用实例列表
    EDAS_MICROSERVICE_SERVICE_LIST, //微服务服务列表
    EDAS_MICROSERVICE_CONFIGURATION_LIST,//微服务配置列表
    EDAS_MICROSERVICE_TERMINAL, //微服务应用实例列表（终端）
    EDAS_MICROSERVICE_STDOUT,//微服务应用实例查看stdout日志
    EDAS_API_TEST_DUBBO,//微服务应用API测试（Dubbo）
    EDAS_API_TEST_HSF, //微服务应用API测试（HSF）
    EDAS_API_TEST_SPRING_CLOUD, //微服务应用API测试（SpringCloud）

    /**
     * ========================= EDAS域 ====================
     **/
    ACS_DEPLOY,//执行部署操作
    DEPLOY_HOST,//执行主机部署操作
    /**
     * ========================= 主机域 ====================
     **/
    TERMINAL,
    /**
     * ========================= 账号域 ====================
     **/
    ALIYUN_REGISTER, //注册阿里云账号
    /**
     * ========================= 云资源域 ====================
     **/
    CREATE_ECS, // 新建ECS
    CREATE_RDS,//新建RDS
    /**
     * ========================= 数据域 ====================
     **/
    SQL_EXECUTE,// 执行SQL
    /**
     * ========================= 文件管理域 ====================
     **/
    UPLOAD,//生产文件/上传文件
    /**
     *  ========================= 部署目标域 ====================
     **/
    ADD_HOST,//新增主机
    /**
     *  ========================= 搜索域 ====================
     **/
    SEARCH_VIEW,//搜索视图
    SEARCH_DEPLOY,//搜索部署
    /**
     *  ========================= 诊断域 ====================
     **/
    DIAGNOSTIC,//诊断
    ARTHAS_INSTALL,//安装arthas
    /**
     *  ========================= 关于我们域 ====================
     **/
    CLICK_ABOUT,//关于
    CLICK_WECHAT_DINGDING_GROUP,//钉钉微信群
    /**
     * ========================= 实时日志域 ====================
     */
    REALTIME_LOG, //实时日志
    REALTIME_LOG_A,//实时日志 A 组概念
    /**
     * 用户指引
     */
    USER_GUIDE,
    /**
     * 代码部署WEBIDE独有的事件
     */
    // 采集Maven项目部署事件
    Deploy_Maven,
    // 采集Gradle项目代码部署
    Deploy_Gradle,
    // 采集对应的术语部署
    Deploy_Upload,
    // 采集未知项目类型代码部署
    Deploy_Unknow,

    /**
     * 官网独有
     */
    Dubbo_Project_Create, //Dubbo项目创建

    MiniP_View_Action, //查看或刷新右边的KEY

    Deploy_to_MiniP, //手动部署到小程序

    /**
     * SLS IDE事件采集 SLS Log Search
     *
     **/
    // 展示日志列表内容
    SLS_Tab_Open,
    // 选中logstore项目
    SLS_List_Logstore,
    // 创建项目
    SLS_Log_Create,
    // 关键词查询
    SLS_Log_Search,
    // 关键词查询
    SLS_Log_Search_Tail,
    // sql分析
    SLS_Log_Analyse,
    // wrap自动换行
    SLS_Log_Wrap,
    // Log Tail查看实时日志
    SLS_Log_Tail,
    // 查询近1分钟
    SLS_Log_Search_One_Minute,
    // 查询近5分钟
    SLS_Log_Search_Five_Minute,
    // 查询近15分钟
    SLS_Log_Search_Fifteen_Minute,
    // 查询近1小时
    SLS_Log_Search_One_Hour,
    // 查询近4小时
    SLS_Log_Search_Four_Hour,
    // 查询附近10s
    SLS_Log_Around_Ten_Second,
    // 查询附近1分钟
    SLS_Log_Around_One_Minute,
    // 查询附近5分钟
    SLS_Log_Around_Five_Minute,
    // 查询附近10分钟
    SLS_Log_Around_Ten_Minute,
    // 函数计算 新建函数
    FC_Create_Function,
    // 函数计算 部署函数到云端
    FC_Deploy_To_Cloud,
    // 函数计算 在本地调试
    FC_Local_Invoke,
    // 函数计算 在本地debug调试
    FC_Local_Invoke_Debug,
    // 函数计算 在云端调试
    FC_Remote_Invoke,
    // 函数计算 导入到本地
    FC_Import_To_Local,
    //创建ROS Stack
    ROS_Stack_Create,
    //删除ROS Stack
    ROS_Stack_Delete,
    //查看ROS Stack
    ROS_Stack_Outputs,
    //编辑或查看ROS Properties
    ROS_Stack_Properties,
    //创建ROS模板
    ROS_Templates_Create,
    //删除ROS模板
    ROS_Templates_Delete,
    //上传ROS模板
    ROS_Templates_Upload,
    //下载ROS模板
    ROS_Templates_DownLoad,
    //查看编辑ROS模板Properties
    ROS_Templates_Properties,
    //更新ROS模板
    ROS_Templates_Update,

    // 堡垒机
    Fortress_Machine,

    //执行命令
    Command_Execute,

    //打开广告
    AD_View,

    //编码规范
    Coding_Guidelines_Check,

    /**
     * 部署到acr
     */
    Deploy_ACR,

    /**
     * Microservice_Diagnostic and Microservice_Test use mixed case, while the earlier microservice
     * values use EDAS_ names, so the two sets share no prefix.
     */
    Microservice_Diagnostic,

    Microservice_Test,

    /**
     * Spring Cloud项目创建
     */
    Spring_Cloud_Project_Create,

    /**
     * 上传部署日志
     */
    Upload_Deploy_Log,

    /**
     * 远程文件操作
     */
    Remote_Files,
    /**
     * 项目数量统计2
     */
    Project_Num_2,

    /**
     * CREATE_TALA_TOOL_WINDOW and CREATE_AONE_TOOL_WINDOW do not start with the prefixes of their
     * families; the TALA_TASK_ and AONE_ values come further down.
     */
    CREATE_TALA_TOOL_WINDOW,

    CREATE_AONE_TOOL_WINDOW,

    LOGIN,

    /**
     * ISSUE_ values record single-issue actions first, then list navigation, refresh and export,
     * with each export format as its own constant.
     */
    ISSUE_EDIT,

    ISSUE_DELETE,

    ISSUE_CREATE,

    ISSUE_CLOSE,

    ISSUE_OPEN_HISTORY_CODE,

    /**
     * Paging is split into NEXT, PREVIOUS, FIRST, LAST and CURRENT page constants, so each move
     * counts as its own event type.
     */
    ISSUE_LIST_NEXT_PAGE,

    ISSUE_LIST_PREVIOUS_PAGE,

    ISSUE_LIST_REFRESH,

    ISSUE_LOCATE,

    ISSUE_OPEN_CODE_IN_BROWSER,

    ISSUE_CHANGE_STATUS,

    ISSUE_LIST_FIRST_PAGE,

    ISSUE_LIST_LAST_PAGE,

    ISSUE_LIST_CURRENT_PAGE,

    ISSUE_LIST_EXPORT_AS_CSV_FILE,

    ISSUE_LIST_EXPORT_AS_JSON_FILE,

    PLUGIN_UPDATE,

    HELP,

    FEEDBACK,

    GROUP_ADD,

    GROUP_CREATE,

    /**
     * TALA_TASK_ values name task actions, including creation from commits and creation from
     * branches as events distinct from plain creation.
     */
    TALA_TASK_CREATE,
    TALA_TASK_COMPLETE,
    TALA_TASK_LOCATE_ISSUES,
    TALA_TASK_REFRESH_LIST,
    TALA_TASK_CREATE_WITH_COMMITS,
    TALA_TASK_CREATE_WITH_BRANCHES,
    TALA_TASK_APPEND_REVISIONS,
    TALA_TASK_EDIT,
    TALA_TASK_PUSH,
    TALA_TASK_SHOW_CURRENT_APP_RELATED,
    TALA_TASK_SHOW_DETAIL,
    TALA_TASK_SHOW_RELATED_ISSUES,

    /**
     * AONE_REVIEW_ values follow a review from CREATE through APPROVE and MERGE to CLOSE and
     * REOPEN, plus view toggles such as SELECT_ALL and SELECT_NONE.
     */
    AONE_REVIEW_CREATE,
    AONE_REVIEW_EDIT,
    AONE_REVIEW_APPROVE,
    AONE_REVIEW_REFRESH_LIST,
    AONE_REVIEW_SHOW_DETAIL,
    AONE_REVIEW_SELECT_ALL,
    AONE_REVIEW_SELECT_NONE,
    AONE_REVIEW_SHOW_INFO,
    AONE_REVIEW_TOGGLE_COMMENTS,
    AONE_REVIEW_OPEN_WEB_LINK,
    AONE_REVIEW_SHOW_REVIEWERS,
    AONE_REVIEW_MERGE,
    AONE_REVIEW_CLOSE,
    AONE_REVIEW_REOPEN,

    AONE_COMMENT_REFRESH_LIST,
    AONE_COMMENT_LOCATE,
    AONE_COMMENT_RESOLVE,
    AONE_COMMENT_CREATE,
    AONE_COMMENT_JUMP_TO_SOURCE,

    /**
     * Filters and settings here mix CODEUP_, ACCOUNT_, AONE_, AFTER_ and OPEN_ prefixes, so no
     * single prefix picks them out.
     */
    CODEUP_ORGANIZATION_FILTER_EXPAND,
    ACCOUNT_SWITCH,
    AONE_SEARCH_FILTER,
    AONE_ORGANIZATION_FILTER,
    AONE_REVIEW_VIEW_FILTER,
    AONE_REPOSITORY_FILTER,
    AONE_REVIEW_STATUS_FILTER,
    AONE_REPO_NOT_MATCH,
    AONE_ADD_MEMBER_URL,
    AONE_ADD_REVIEWER,
    AONE_MERGE_TYPE_CONFIG,
    CODEUP_DOC,
    AFTER_VIEW_DIFF,
    OPEN_REVIEW_DETAIL,

    /**
     * For each of log, snapshot, counter and method duration, APP_OBSERVER_ has an
     * OPEN_ADD_..._DIALOG value, an ADD_ value and an ADD_..._SUCCESS value, followed later by
     * EDIT_ and DELETE_ values.
     */
    APP_OBSERVER_TAB_OPEN,
    APP_OBSERVER_HOST_START,
    APP_OBSERVER_CHOOSE_PROCESS,
    APP_OBSERVER_RESTART_APP,
    APP_OBSERVER_START,
    APP_OBSERVER_OPEN_ADD_LOG_DIALOG,
    APP_OBSERVER_ADD_LOG,
    APP_OBSERVER_ADD_LOG_SUCCESS,
    APP_OBSERVER_OPEN_ADD_SNAPSHOT_DIALOG,
    APP_OBSERVER_ADD_SNAPSHOT,
    APP_OBSERVER_ADD_SNAPSHOT_SUCCESS,
    APP_OBSERVER_OPEN_ADD_COUNTER_DIALOG,
    APP_OBSERVER_ADD_COUNTER,
    APP_OBSERVER_ADD_COUNTER_SUCCESS,
    APP_OBSERVER_OPEN_ADD_METHOD_DURATION_DIALOG,
    APP_OBSERVER_ADD_METHOD_DURATION,
    APP_OBSERVER_ADD_METHOD_DURATION_SUCCESS,
    APP_OBSERVER_EDIT_LOG,
    APP_OBSERVER_EDIT_SNAPSHOT,
    APP_OBSERVER_EDIT_COUNTER,
    APP_OBSERVER_EDIT_METHOD_DURATION,
    APP_OBSERVER_DELETE_LOG,
    APP_OBSERVER_DELETE_SNAPSHOT,
    APP_OBSERVER_DELETE_COUNTER,
    APP_OBSERVER_DELETE_METHOD_DURATION,
    APP_OBSERVER_MACHINE_TERMINAL,
    APP_OBSERVER_MACHINE_REMOVE,
    APP_OBSERVER_STOP,
    APP_OBSERVER_VIEW_RECORDS,
    APP_OBSERVER_VIEW_RECORDS_IN_CONTENT,
    APP_OBSERVER_VIEW_SNAPSHOT_IN_CONTENT,
    APP_OBSERVER_VIEW_OBSERVER_POINT,

    /**
     * The first four HOT_RELOAD_ values are actions; from SSH_CONNECT_ERROR on, each failure kind
     * is its own constant.
     */
    HOT_RELOAD_CONNECT,
    HOT_RELOAD_RELOAD,
    HOT_RELOAD_RESET,
    HOT_RELOAD_RESET_ALL,
    HOT_RELOAD_SSH_CONNECT_ERROR,
    HOT_RELOAD_PORTFORWARD_ERROR,
    HOT_RELOAD_HTTP_CONNECT_ERROR,
    HOT_RELOAD_RELOAD_ADDMETHOD_ERROR,
    HOT_RELOAD_RELOAD_ERROR,
    HOT_RELOAD_RELOAD_RULE_ERROR,
    HOT_RELOAD_RELOAD_UNKNOW_ERROR,
    HOT_RELOAD_GET_WINDOW_OBJECT_ERROR,
    HOT_RELOAD_UNZIP_ERROR,
    /**
     * Last constant, written without a trailing comma; appending a value after it needs a comma
     * added here.
     */
    HOT_RELOAD_ARTHAS_START_ERROR
}
