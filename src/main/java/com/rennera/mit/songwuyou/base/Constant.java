/*
 * Holds the key names for stored user state, sample document and page addresses, and the server
 * endpoints the app calls. Each endpoint is a literal path joined to one of a few base addresses.
 * Because all of them are static final String constant expressions, the compiler inlines their
 * values into calling classes, so a change here needs those classes rebuilt too.
 */
package com.rennera.mit.songwuyou.base;

/**
 * Only static final fields and no methods, so nothing here is computed at run time.
 */
public class Constant {

    //常用变量
    public static final String USER_ID = "user_id";
    /**
     * These key strings name saved values. Code that writes and reads under them finds earlier
     * data only if the strings stay exactly the same.
     */
    public static final String USER_NAME = "user_name";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_TYPE = "user_type";

    public static final String IS_LOGIN = "is_login";
    public static final String IS_PERFECT_INFORMATION = "is_perfect_information";
    public static final String EXAMINE_STATUS = "examine_status";
    public static final String IS_FIRST_INSTALL = "is_first_install";
    public static final String HEADER_IMG = "header_img";

    //示例地址
    public static final String url_attorney_letter = "http://www.lawcourier.example/example/de9778ff62e6c2e9677d71ad6712888.png";
    /**
     * Complete sample-file addresses, used as they are with no base address joined in.
     */
    public static final String url_download_attorney_letter = "http://www.lawcourier.example/example/de9778ff62e6c2e9677d71512463547.docx";
    public static final String url_identity_card = "http://www.lawcourier.example/example/ad70ba7ff88dd62500a06c484a9aae9.png";
    public static final String url_lawyer_card = "http://www.lawcourier.example/example/fe95c0445d0dfb00b78bcfa2fc7f5e8.png";


    //文档PDF
    public static final String doc_service = "http://www.lawcourier.example/8b3d30085bd83239c2ba9fad7c09cb9b_2_8.html";
    /**
     * Full page addresses that do not depend on SERVICE_ADDRESS, so moving the server does not
     * update them.
     */
    public static final String doc_help = "http://www.lawcourier.example/cU5ZBNIjCK1vxFeclFocuevOaON6qz5W_0_4.html";
    public static final String doc_law = "http://www.lawcourier.example/0636e354fa2f6efd2fe27f0202d6a55c_0_8.html";
    public static final String doc_privacy = "http://www.lawcourier.example/3d3816bfdde82d17248c060df3be0091_1_8.html";

    //需要用到的URL
    public static final String IMAGE_SERVICE_ADDRESS = "https://www.lawcourier.example";
    /**
     * Ends in a slash, so every path joined to it below starts without one. For example,
     * GET_MY_ORDER_DATA is this base followed directly by appDemand/list.
     */
    public static final String SERVICE_ADDRESS = "https://www.lawcourier.example/app/";
    /**
     * Has no trailing slash, which is why LOAD_MUTIL_FILE adds its path with a leading slash.
     */
    public static final String SERVICE_UPLOAD_FILES_ADDRESS = "https://www.lawcourier.example/uploadImages";
    /**
     * Same value as IMAGE_SERVICE_ADDRESS but kept as its own constant, so the two can change
     * apart. Paths joined to either one need a leading slash.
     */
    public static final String SERVICE_DOWNLOAD_FILES_ADDRESS = "https://www.lawcourier.example";

    /**
     * Register, login and password-change codes each use their own path, so a caller must pick the
     * constant that matches its flow.
     */
    public static final String GET_MESSAGE_CODE_FOR_REGISTER = SERVICE_ADDRESS + "reg/send";//获取注册的验证码
    public static final String GET_MESSAGE_CODE_FOR_LOGIN = SERVICE_ADDRESS + "regLogin/send";//获取登录的验证码
    public static final String GET_MESSAGE_CODE_FOR_PASSWORD = SERVICE_ADDRESS + "regPwd/send";//获取修改密码的验证码
    public static final String SUBMIT_REGISTER_DATA = SERVICE_ADDRESS + "tpUser/save";//提交注册的数据
    public static final String USER_LOGIN_BY_PASSWORD = SERVICE_ADDRESS + "userAccount/login";//通过用户名和密码登录
    public static final String USER_LOGIN_BY_CODE = SERVICE_ADDRESS + "userInfoPhone/login";//通过手机号和验证码登录
    public static final String RESTE_PASSWORD = SERVICE_ADDRESS + "tpUserForgetPassword/uli";//重置密码
    public static final String CHANGE_PASSWORD = SERVICE_ADDRESS + "tpUser/updatePwd";//修改密码
    public static final String CHANGE_AVATAR = SERVICE_ADDRESS + "ptUserByHeadImg/url";//修改用户头像
    public static final String GET_USER_CENTER_DATA = SERVICE_ADDRESS + "tpUser/info";//用户个人中心的数据
    public static final String SBUMIT_AUTHENTICATION_DATA = SERVICE_ADDRESS + "tpUserAndRestraint/upt";//提交认证的数据
    public static final String SUBMIT_LAWYER_AUTH_DATA = SERVICE_ADDRESS + "tpUserAndLawyer/upt";//提交律师认证的数据
    public static final String CANCEL_ORDER = SERVICE_ADDRESS + "alipay/alipayRefound";//取消订单支付的数据

    /**
     * Built on the upload base rather than SERVICE_ADDRESS, so it follows
     * SERVICE_UPLOAD_FILES_ADDRESS if that moves.
     */
    public static final String LOAD_MUTIL_FILE = SERVICE_UPLOAD_FILES_ADDRESS + "/goswfs";//上传多个文件

    public static final String GET_MY_ORDER_DATA = SERVICE_ADDRESS + "appDemand/list";//获取我的订单数据

    public static final String GET_EXPRESS_DATA = SERVICE_ADDRESS + "appPtLogistics/list";//获取快递公司列表数据
    public static final String GET_FEE_DATA = SERVICE_ADDRESS + "calculation/mon";//根据距离计算费用
    public static final String FILL_ORDER_EXPRESS = SERVICE_ADDRESS + "userDemandImproving/orders";//填写快递单号
    public static final String GET_EXPRESS_DETAIL_DATA = SERVICE_ADDRESS + "logisticsInquiry/info";//获取快递的详情数据
    public static final String CONFIRM_RECEIVE_GOODS = SERVICE_ADDRESS + "userExpressDelivery/balance";//确认收货
    public static final String COMMENT = SERVICE_ADDRESS + "appPtEvaluateRef/insertAll";//用户评论

    /**
     * Alipay and WeChat Pay orders go to separate paths. The refund in CANCEL_ORDER shares the
     * alipay prefix with SUBMIT_ALIPAY_DATA.
     */
    public static final String SUBMIT_ALIPAY_DATA = SERVICE_ADDRESS + "alipay/goAlipay";//提交支付宝支付的数据
    public static final String SUBMIT_WXPAY_DATA = SERVICE_ADDRESS + "weixin/weixinPay";//提交微信支付数据

    public static final String GET_BANK_DATA = SERVICE_ADDRESS + "ptBankCard/list";//获取银行列表数据
    public static final String SUBMIT_BANK_INFORMATION = SERVICE_ADDRESS + "verificationBankCard/info";//提交银行卡信息
    public static final String GET_BANK_CARD_DATA = SERVICE_ADDRESS + "ptBankCardUser/byRefId";//获取银行卡列表数据
    public static final String SUBMIT_PRESENTATION_DATA = SERVICE_ADDRESS + "LawyersWithdrawal/save";//提交提现申请

    public static final String GET_LAWYER_SERVICE = SERVICE_ADDRESS + "lawyerStateService/list";//律师服务列表
    public static final String GET_LAWYER_DATA = SERVICE_ADDRESS + "ptUserByRefCityId/count";//获取城市的律师数量

    public static final String GET_DEMAND_DATA = SERVICE_ADDRESS + "lawyerBuDemand/list";//获取需求列表数据
    public static final String SUBMIT_RECEIVE_DEMAND_DATA = SERVICE_ADDRESS + "lawyerDemandOrder/ById";//提交接受需求的数据
    public static final String GET_DEMAND_DETAIL_DATA = SERVICE_ADDRESS + "appDemand/info";//获取需求详情
    public static final String SUBMIT_FINISH_DEMAND = SERVICE_ADDRESS + "lawyerDemandOrder/End";//提交结束需求的申请
    public static final String GET_LAWYER_INFOR = SERVICE_ADDRESS + "checkDemandByEvaluate/lawyer";//获取律师的身份信息
    public static final String GET_BALANCE_DETAIL_DATA = SERVICE_ADDRESS + "appPtLawyerFlow/list";//获取余额明细数据

    public static final String SUBMIT_COLLECTIONDEMAND_DATA = SERVICE_ADDRESS + "demandCollectionByLawyer/del";//提交取消关注的数据

    public static final String GET_LAWYER_COMMENT_DATA = SERVICE_ADDRESS + "appPtEvaluateRef/lawyerUserId";//获取律师的评论数据

    public static final String SUBMIT_PRESENTATION_LOG_DATA = SERVICE_ADDRESS + "discountRecord/list";//提交提现申请记录

    /**
     * Both lookups share the same trailing comment but use different paths, one named for city and
     * name and one not, so choose by the path.
     */
    public static final String GET_DETENTIONCENTER_DATA = SERVICE_ADDRESS + "appPtPoliceByCityAndName/ref";//获取看点的数据数据
    public static final String GET_DETENTIONCENTER_DATA_BY_CITY = SERVICE_ADDRESS + "appPtPoliceBy/ref";//获取看点的数据数据

    /**
     * Has no trailing note. Like the rest, it is SERVICE_ADDRESS plus a literal path.
     */
    public static final String SUBMIT_DEMAND_DETAIL_DATA = SERVICE_ADDRESS + "demandByIdLawyerStore/store";

    public static final String GET_UNFINISHED_DATA = SERVICE_ADDRESS + "LogisticsImprovement/alert";//获取需要做的事项
    public static final String SUBMIT_DEMAND_DATA = SERVICE_ADDRESS + "appDemand/saveOrder";//提交需求数据保存

    /**
     * The path itself selects the Android platform, and no version value is part of the address.
     */
    public static final String GET_VERSION_UPDATE_DATA = SERVICE_ADDRESS + "appPtVersion/android";//获取版本更新数据

    public static final String GET_MY_INVITE = SERVICE_ADDRESS + "byUserOtherRecommendCode/info";//获取我的邀请人

}
