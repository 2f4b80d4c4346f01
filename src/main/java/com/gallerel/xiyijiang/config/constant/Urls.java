/*
 * Collects the request addresses for the app's backend calls as public static final strings, plus
 * a relative download path and two plain strings named sign and sign_print_key. Most addresses
 * append an endpoint name to a base. SERVER serves the app API, NEW_SERVER is followed by a full
 * service path, and MESSAGE_SERVER, OPEN_API_SERVER, CLOTHESTIDY_SERVER and EMERGENCY_URL are
 * spelled-out bases. A large group instead rewrites the appApi segment of SERVER with
 * String.replace to reach sibling modules such as order, card, newpay or member. Entries built
 * only from literals and + are compile-time constants copied into callers, while replace-based
 * ones are computed when Urls is initialized, so edits to the two kinds reach callers differently.
 */
package com.gallerel.xiyijiang.config.constant;

/**
 * URL 地址
 */
public class Urls {
    /**
     * The only constructor is private, so no code outside this class can create an instance; every
     * member is static and is read as Urls.NAME.
     */
    private Urls() {
    }

    //新的服务器地址
    public static final String NEW_SERVER = "https://gw.shop-cloud.example/";
    /**
     * A path fragment with a slash at both ends, not a full address by itself.
     */
    public static final String NEW_SERVER_END = "/xyjacc/soa/";
    /**
     * Textually equal to NEW_SERVER followed by xyj-merchant and the NEW_SERVER_END path, but
     * written as a full literal, so changing NEW_SERVER does not change it; OPEN_API_SERVER and
     * CLOTHESTIDY_SERVER follow the same pattern with xyj-open-api and xyj-order, and must be
     * edited alongside NEW_SERVER to stay on the same host.
     */
    public static final String MESSAGE_SERVER = "https://gw.shop-cloud.example/xyj-merchant/xyjacc/soa/";    //消息提示url
    public static final String OPEN_API_SERVER = "https://gw.shop-cloud.example/xyj-open-api/xyjacc/soa/";
    /**
     * A different host from the other bases; in this class only the four Emegency_ constants below
     * build on it, each appending the full xyj-sapi service path.
     */
    public static final String EMERGENCY_URL = "https://sapi.shop-cloud.example/";
    public static final String CLOTHESTIDY_SERVER = "https://gw.shop-cloud.example/xyj-order/xyjacc/soa/";
    /**
     * Its appApi segment is the anchor that the many replace-based constants below rewrite.
     * String.replace returns the string unchanged when the target is absent, so if appApi is
     * renamed or dropped here, those constants silently keep SERVER's own path instead of reaching
     * their module.
     */
    public static final String SERVER = "https://api.shop-cloud.example/xyjacc/soa/appApi/";//线上
    public static final String ImgSERVER = "https://img.shop-cloud.example/";
    /**
     * A relative path with no scheme or host, so it is not a complete request address on its own
     * and needs a base joined in front of it.
     */
    public static final String URL_APP_BAIDU_INPUT = "apk/baiduinput_AndroidPhone_1000e.apk";

    //    验证优惠券是否可以使用
    public static final String URL_verificationCoupon = SERVER + "verification/coupon";
    /**
     * The four Emegency_ names are used as they stand; each concatenates the base with a full
     * service path, so the xyj-sapi/xyjacc/soa prefix appears four times and must be changed in
     * each.
     */
    public static final String Emegency_OrderDetail = EMERGENCY_URL + "xyj-sapi/xyjacc/soa/api/open/urgent/order/detail";
    public static final String Emegency_OrderList = EMERGENCY_URL + "xyj-sapi/xyjacc/soa/api/open/urgent/order/list";
    /**
     * Ends in the same api/open/getUrgentMode path as getUrgentMode near the end of the class, but
     * reached through EMERGENCY_URL's xyj-sapi service rather than OPEN_API_SERVER, so the two
     * constants are different addresses.
     */
    public static final String Emegency_getUrgentMode = EMERGENCY_URL + "xyj-sapi/xyjacc/soa/api/open/getUrgentMode";
    public static final String Emegency_operation = EMERGENCY_URL + "xyj-sapi/xyjacc/soa/api/open/urgent/operation";
    /**
     * SERVER plus a literal is a compile-time constant expression, so javac copies the finished
     * string into every class that reads it. A change to SERVER or to this name reaches those
     * classes only after they are recompiled, and reading such a field does not trigger
     * initialization of Urls.
     */
    public static final String URL_Login = SERVER + "login";
    public static final String getServiceStatus = SERVER + "getServiceStatus";
    /**
     * Built from NEW_SERVER with the xyj-merchant/xyjacc/soa path written out, which yields the
     * same prefix as MESSAGE_SERVER; NEW_SERVER-based and MESSAGE_SERVER-based entries share that
     * prefix but are maintained separately.
     */
    public static final String getState = NEW_SERVER + "xyj-merchant/xyjacc/soa/api/open/customerService/getState";
    public static final String URL_getPermissions = SERVER + "getPermissions";
    /**
     * Shares the prefix of OPEN_API_SERVER but is composed from NEW_SERVER, as is sendPush below.
     */
    public static final String ackPush = NEW_SERVER + "xyj-open-api/xyjacc/soa/api/open/push/ackPush";
    public static final String URL_listUser = SERVER + "listUser";
    public static final String sendPush = NEW_SERVER + "xyj-open-api/xyjacc/soa/api/open/push/sendPush";
    public static final String URL_getBakOrderByList = SERVER + "getBakOrderByList";
    public static final String URL_getMerchantMsgInfo = SERVER + "getMerchantMsgInfo";
    public static final String URL_getOrderListByStatus = SERVER + "getOrderListByStatus";
    public static final String URL_getOrderListByHangerCode = SERVER + "getOrderListByHangerCode";
    public static final String URL_createOrder = SERVER + "createOrder";
    public static final String URL_getOrderHasClothesList = SERVER + "getOrderHasClothesList";
    public static final String URL_updateWashingMark = SERVER + "updateWashingMark";
    public static final String URL_updateOrderInfo = SERVER + "updateOrderInfo";
    public static final String URL_getOrderByWashCode = SERVER + "getOrderByWashCode";
    public static final String URL_getMemberList = SERVER + "getMemberList";
    public static final String URL_getLastMemberList = SERVER + "getLastMemberList";
    public static final String URL_getAllMemberList = SERVER + "getAllMemberList";
    public static final String URL_createMember = SERVER + "createMember";
    public static final String URL_logout = SERVER + "logout";
    public static final String URL_forceLogoutWithMutiMode = SERVER + "forceLogoutWithMutiMode";
    public static final String URL_getOrderSmsLogs = SERVER + "getOrderSmsLogs";
    public static final String URL_getCouponById = SERVER + "getCouponById";
    public static final String URL_getDistrictByCity = SERVER + "getDistrictByCity";
    public static final String URL_updateUserInfo = SERVER + "updateUserInfoNew";
    public static final String URL_delOrderCancel = SERVER + "delOrderCancel";
    public static final String URL_cancelOrder = SERVER + "cancelOrder";
    public static final String URL_updatePointOrderStatus = SERVER + "updatePointOrderStatus";
    public static final String URL_updateUserPhoto = SERVER + "updateUserPhoto";
    public static final String URL_getOverTimeOrderList = SERVER + "getOverTimeOrderList";
    public static final String URL_sendOverTimeOrderMsg = SERVER + "sendOverTimeOrderMsgNew";
    public static final String URL_getMerchantOrderList = SERVER + "getMerchantOrderList";
    /**
     * The first of several NEW_SERVER entries under the xyj-merchant service; unlike SERVER
     * entries these carry their whole service path in the appended literal.
     */
    public static final String URL_getToken = NEW_SERVER + "xyj-merchant/xyjacc/soa/employee/get/token";
    /**
     * Together with the next two constants, this points at the cdk path of the merchant service:
     * send a verification code, activate, and query.
     */
    public static final String URL_Send_VERIFY_CODE = NEW_SERVER + "xyj-merchant/xyjacc/soa/cdk/sendVerifyCode";
    public static final String URL_Finish_Activation = NEW_SERVER + "xyj-merchant/xyjacc/soa/cdk/activate";
    public static final String URL_Query_ActivationCode = NEW_SERVER + "xyj-merchant/xyjacc/soa/cdk/query";
    public static final String URL_getMerchantOrderCancelList = SERVER + "getMerchantOrderCancelList";
    public static final String URL_getMerchantOrderFileList = SERVER + "getMerchantOrderFileList";  //归档订单
    public static final String URL_getMerchantOrderCount = SERVER + "getMerchantOrderCount";
    public static final String URL_getCouponListByUserId = SERVER + "getCouponListByUserId";
    public static final String URL_getClotheStatusLogList = SERVER + "getClotheStatusLogList";
    public static final String URL_getOrderStatusLogList = SERVER + "getOrderStatusLogList";
    public static final String URL_updateOrderStatus = SERVER + "updateOrderStatus";
    public static final String URL_getOrderById = SERVER + "getOrderById";
    public static final String URL_getOrderByHangerCode = SERVER + "getOrderByHangerCode";
    public static final String URL_setChannelId = SERVER + "setChannelId";
    public static final String URL_getTidingsQr = SERVER + "getTidingsQr";
    public static final String URL_updateFixImg = SERVER + "updateFixImg";
    public static final String URL_uploadAudio = SERVER + "uploadAudio";
    public static final String URLuploadAudioNew = SERVER + "uploadAudioNew";
    public static final String URL_sendOverTimeMsgList = SERVER + "sendOverTimeMsgListNew";
    public static final String URL_uploadImage = SERVER + "uploadImage";
    public static final String URL_uploadRar = SERVER + "uploadRar";
    public static final String URL_uploadAppImgNew = SERVER + "uploadAppImgNew";
    public static final String URL_sendSvipXZ = SERVER + "sendSvipXZ";
    public static final String URL_getMerchantInfoById = SERVER + "getMerchantInfoById";
    public static final String URL_getOrderCountByStatusNew = SERVER + "getOrderCountByStatusNew";
    public static final String URL_getOrderListByStatusNew = SERVER + "getOrderListByStatusNew";
    public static final String URL_getCouponListForPay = SERVER + "getCouponListForPay";
    public static final String URL_billing = SERVER + "billing";
    public static final String URL_recharge = SERVER + "recharge";
    public static final String URL_sub = SERVER + "sub";
    public static final String URL_getMerchantOrderBakCount = SERVER + "getMerchantOrderBakCount";
    public static final String URL_getMerchantOrderBakList = SERVER + "getMerchantOrderBakList";
    public static final String URL_getApkInfo = SERVER + "getApkInfo";
    public static final String URL_isMemberNameExists = SERVER + "isMemberNameExists";

    /**
     * A separate endpoint from URL_updateUserInfo above, which targets updateUserInfoNew.
     */
    public static final String URL_setUserInfo = SERVER + "setUserInfo";
    public static final String getDefaultRegion = SERVER + "getDefaultRegion";
    public static final String URL_getAQrCode = SERVER + "getAQrCode";
    public static final String URL_switchMerchant = SERVER + "switchMerchant";
    /**
     * The loose/code paths on the next two lines share this merchant app prefix only in part, so
     * each string carries its own full path.
     */
    public static final String URL_updateOrderMark = NEW_SERVER + "xyj-merchant/xyjacc/soa/merchant/app/updateOrderMark";
    public static final String URL_codeFetch = NEW_SERVER + "xyj-merchant/xyjacc/soa/merchant/loose/code/fetch";
    public static final String URL_fetchMember = NEW_SERVER + "xyj-merchant/xyjacc/soa/merchant/loose/code/fetch/member";
    public static final String URL_getUserFlawList = NEW_SERVER + "xyj-merchant/xyjacc/soa/flaw/list";
    public static final String URL_updateClothesDryClean = SERVER + "updateClothesDryClean";
    /**
     * Targets updateClothesDryCleans, the plural form, and so differs from
     * URL_updateClothesDryClean on the line above; the doubled u is part of the constant name
     * only.
     */
    public static final String URL_uupdateClothesDryCleans = SERVER + "updateClothesDryCleans";
    public static final String URL_updateClothesWashEffect = SERVER + "updateClothesWashEffect";
    public static final String URL_updateClothesOnShelves = SERVER + "updateClothesOnShelves";
    public static final String URL_clothesImgCapacity = SERVER + "clothesImgCapacity";
    public static final String URL_getCompensateOrderList = SERVER + "getCompensateOrderList";
    public static final String URL_compensateOrder = SERVER + "compensateOrder";
    /**
     * Sits under xyj-order via NEW_SERVER, the same prefix as CLOTHESTIDY_SERVER, but is spelled
     * out separately.
     */
    public static final String URL_setClothePrice = NEW_SERVER + "xyj-order/xyjacc/soa/clothes/setClothePrice";
    public static final String URL_fetchOrderListByWashingMark = SERVER + "fetchOrderListByWashingMark";
    public static final String URL_updateClothesNote = SERVER + "updateClothesNote";
    public static final String getMerchantServiceVersion = SERVER + "getMerchantServiceVersion";
    public static final String URL_supperLogin = SERVER + "supperLogin";
    public static final String URL_getSendWashClothes = SERVER + "getSendWashClothes";
    public static final String URL_getAnnualCardAccount = NEW_SERVER + "xyj-merchant/xyjacc/soa/annualCardAccount/normal";
    public static final String URL_merchantBizCapacity = SERVER + "merchantBizCapacity";
    public static final String URL_updateClothesStatus = SERVER + "updateClothesStatus";
    public static final String URL_addClothesByOrderId = SERVER + "addClothesByOrderId";
    /**
     * SERVER ends in soa/appApi/, and replacing /appApi with /order turns that into soa/order/, to
     * which getUnionOrderByWashMark is appended. The method call makes this a runtime value, so it
     * is computed once when Urls is initialized, callers read the field rather than a copied
     * string, and the first such read triggers that initialization.
     */
    public static final String URL_getUnionOrderByWashMark = SERVER.replace("/appApi", "/order") + "getUnionOrderByWashMark";
    public static final String URL_findUserByParam = SERVER + "findUserByParam";
    public static final String URL_findUserBalance = SERVER + "findUserBalance";
    public static final String URL_mvUserToGroup = SERVER + "mvUserToGroup";
    public static final String URL_queryMemberGroup = SERVER + "queryMemberGroup";
    public static final String URL_newMemberGroup = SERVER + "newMemberGroup";
    public static final String URL_modifyMemberGroup = SERVER + "modifyMemberGroup";
    public static final String URL_delMemberGroup = SERVER + "delMemberGroup";
    /**
     * The PMCard constants use two path families, app/svip here and on the next line, and
     * mina/svip for the plan, rule, pay, renewal and reChange entries that follow.
     */
    public static final String URL_getMemberVipCardById = NEW_SERVER + "xyj-merchant/xyjacc/soa/PMCard/app/svip/userInfo";
    public static final String URL_svipRecharge = NEW_SERVER + "xyj-merchant/xyjacc/soa/PMCard/app/svip/give";
    public static final String ValidateCardPlan = NEW_SERVER + "xyj-merchant/xyjacc/soa/PMCard/mina/svip/validateCardPlan";
    public static final String URL_ruleInfo = NEW_SERVER + "xyj-merchant/xyjacc/soa/PMCard/mina/svip/ruleInfo";
    public static final String SvipPay = NEW_SERVER + "xyj-merchant/xyjacc/soa/PMCard/mina/svip/pay";
    public static final String SvipRenewal = NEW_SERVER + "xyj-merchant/xyjacc/soa/PMCard/mina/svip/renewal";
    public static final String URL_reChange = NEW_SERVER + "xyj-merchant/xyjacc/soa/PMCard/mina/svip/reChange";
    public static final String URL_createColor = SERVER + "createColor";
    public static final String URL_getColorList = SERVER + "getColorList";
    public static final String URL_delColor = SERVER + "delColor";
    public static final String URL_delClothesById = SERVER + "delClothesById";
    public static final String URL_removeAllClothesByOrderId = SERVER + "removeAllClothesByOrderId";
    public static final String URL_getCommandFlawList = NEW_SERVER + "xyj-merchant/xyjacc/soa/flaw/basics";

    public static final String URL_getBaseOrderById = SERVER + "getBaseOrderById";
    public static final String URL_getBakOrderById = SERVER + "getBakOrderById";

    public static final String getOrderDetailsById = SERVER + "getOrderDetailsById";
    public static final String URL_refreshMerchantUserActivate = SERVER + "refreshMerchantUserActivate";
    /**
     * Produces exactly the same string as URL_order_updateOrderDesc further down, since both
     * replace /appApi with /order and append updateOrderDesc; the two must be changed together to
     * keep pointing at one address.
     */
    public static final String URL_updateOrderDesc = SERVER.replace("/appApi", "/order") + "updateOrderDesc";
    public static final String URL_delPMerchantFlaw = NEW_SERVER + "xyj-merchant/xyjacc/soa/flaw/delPMerchantFlaw";

    public static final String URL_savePMerchantFlaw = NEW_SERVER + "xyj-merchant/xyjacc/soa/flaw/savePMerchantFlaw";
    /**
     * The three printer addresses are full literals on their own host, not derived from any base,
     * so changes to SERVER or NEW_SERVER leave them untouched.
     */
    public static final String URL_printer_postTask = "https://m.shop-cloud.example/xyj-printer/soa/printer/postTask";
    public static final String URL_printer_syncPrint = "https://m.shop-cloud.example/xyj-printer/soa/printer/syncPrint";
    public static final String URL_printer_isPrinterAvailable = "https://m.shop-cloud.example/xyj-printer/soa/printer/isPrinterAvailable";
    /**
     * Here the target is appApi without the slash, so soa/appApi/ becomes soa/printerApis/ before
     * batchWashingMark is appended. String.replace changes every occurrence, and SERVER holds
     * appApi once, so only that final segment changes.
     */
    public static final String URL_batchWashingMark = SERVER.replace("appApi", "printerApis") + "batchWashingMark";
    public static final String URL_changePrinterStatus = SERVER.replace("appApi", "printerApis") + "changePrinterStatus";
    public static final String URL_printerInfo = SERVER.replace("appApi", "printerApis") + "printerInfo";
    public static final String URL_printerLog = SERVER.replace("appApi", "printerApis") + "printerLog";
    /**
     * Replacing /appApi with nothing leaves soa/, and the appended text supplies the module
     * itself, giving soa/washEffectApi/getMerchantWashEffect.
     */
    public static final String URL_getWashEffect = SERVER.replace("/appApi", "") + "washEffectApi/getMerchantWashEffect";
    /**
     * Ends in recharge like URL_recharge, but under the qrPay module instead of appApi, so the two
     * are distinct addresses.
     */
    public static final String URL_recharge_qrPay = SERVER.replace("/appApi", "/qrPay") + "recharge";
    public static final String URL_getUserDebtList = SERVER.replace("/appApi", "/order") + "getUserDebtList";
    public static final String URL_order_computeOrderRealFee = SERVER.replace("/appApi", "/order") + "computeOrderRealFee";
    /**
     * Replaces into the wxApi module; the inline note marks it as the WeChat coupon list.
     */
    public static final String URL_getCouponList = SERVER.replace("/appApi", "/wxApi") + "getCouponList"; //微信优惠券列表
    public static final String URL_sendMerchantActivityCoupon = SERVER.replace("/appApi", "/coupon") + "sendMerchantActivityCoupon";
    public static final String URL_getCardRuleList = SERVER.replace("/appApi", "/card") + "getCardRuleList";
    public static final String URL_getCardsByMid = SERVER.replace("/appApi", "/card") + "getCardsByMid";
    public static final String URL_getMemberCardForWriteOffDebt = SERVER.replace("/appApi", "/card") + "getMemberCardForWriteOffDebt";
    //获取商家充值的卡列表
    public static final String URL_merchantCardList = SERVER.replace("/appApi", "/ACTCard") + "merchantCardList";
    public static final String URL_getOrderByWashMark = SERVER.replace("/appApi", "/order") + "getOrderByWashMark";
    public static final String URL_getMemberCards = SERVER.replace("/appApi", "/card") + "getMemberCards";
    public static final String URL_getMemberCardsForPay = SERVER.replace("/appApi", "/card") + "getMemberCardsForPay";
    public static final String URL_getMemberRefundCards = SERVER.replace("/appApi", "/card") + "getMemberRefundCards";
    /**
     * The next three constants share the msgApi module: two send a code and checkCode verifies
     * one.
     */
    public static final String URL_sendCommCheckCode = SERVER.replace("/appApi", "/msgApi") + "sendCommCheckCode";
    public static final String URL_sendCheckCode = SERVER.replace("/appApi", "/msgApi") + "sendCheckCode";
    public static final String URL_checkCode = SERVER.replace("/appApi", "/msgApi") + "checkCode";
    //获取会员卡详情
    public static final String URL_getMemberCardById = SERVER.replace("/appApi", "/card") + "getMemberCardById";
    public static final String URL_getClearCardAndCoupon = SERVER.replace("/appApi", "/order") + "clearCardAndCoupon";
    public static final String URL_upgradeMemberCard = SERVER.replace("/appApi", "/card") + "upgradeMemberCard";
    //修改订单用户实际付款金额
    public static final String URL_getModifyOrderRealFee = SERVER.replace("/appApi", "/order") + "modifyOrderRealFee";
    //获取商家服务详情
    public static final String URL_getMerchantServiceById = SERVER.replace("/appApi", "/mService") + "getMerchantServiceById";
    public static final String URL_getCardsByMidAndType = SERVER.replace("/appApi", "/card") + "getCardsByMidAndType";
    //获取会员信息分析数据
    public static final String URL_getMemberStatisticsInfo = SERVER.replace("/appApi", "/member") + "getMemberStatisticsInfo";
    //获取商家故障列表
    public static final String URL_getMerchantFlawList = SERVER.replace("/appApi", "/flaw") + "getMerchantFlawList";
    public static final String URL_updateMerchantFlaw = SERVER.replace("/appApi", "/flaw") + "updateMerchantFlaw";
    public static final String URL_isPhoneExist = SERVER.replace("/appApi", "/member") + "isPhoneExist";
    public static final String URL_getOrderStatisticsInfo = SERVER.replace("/appApi", "/member") + "getOrderStatisticsInfo";
    public static final String URL_getMerchantRegionList = SERVER.replace("/appApi", "/region") + "getMerchantRegionList";
    public static final String URL_setClothesBakInfo = SERVER.replace("/appApi", "/order") + "setClothesBakInfo";
    public static final String URL_updateMerchantRegion = SERVER.replace("/appApi", "/region") + "updateMerchantRegion";
    public static final String URL_delMerchantRegion = SERVER.replace("/appApi", "/region") + "delMerchantRegion";
    public static final String URL_getCommUseService = SERVER.replace("/appApi", "/mService") + "getCommUseService";
    /**
     * The constant name ends in Hangere but the appended endpoint is getMerchantHanger.
     */
    public static final String URL_getMerchantHangere = SERVER.replace("/appApi", "/hanger") + "getMerchantHanger";
    public static final String URL_updateMerchantHanger = SERVER.replace("/appApi", "/hanger") + "updateMerchantHanger";
    public static final String URL_setOnVisitFee = SERVER.replace("/appApi", "/order") + "setOnVisitFee";
    public static final String URL_setSubCode = SERVER.replace("/appApi", "/order") + "setSubCode";
    //获取所有衣架编号列表
    public static final String URL_getAllHangerCode = SERVER.replace("/appApi", "/hanger") + "getAllHangerCode";
    public static final String URL_getTransactionRecord = SERVER.replace("/appApi", "/card") + "getTransactionRecord";
    public static final String URL_countOrderByStatus = SERVER.replace("/appApi", "/order") + "countOrderByStatus";
    public static final String URL_getMerchantZdyService = SERVER.replace("/appApi", "/mService") + "getMerchantZdyService";
    public static final String URL_getDeliverOrderCount = SERVER.replace("/appApi", "/mReport") + "getDeliverOrderCount";
    public static final String URL_getAllOrderCountByStatus = SERVER.replace("/appApi", "/mReport") + "getAllOrderCountByStatus";
    public static final String URL_countNoPayAfterReceivedOrder = SERVER.replace("/appApi", "/mReport") + "countNoPayAfterReceivedOrder";
    public static final String URL_refundMemberCard = SERVER.replace("/appApi", "/card") + "refundMemberCard";
    /**
     * The same final name writeOffOnAccountOrder appears on the next line under qrPay, so the
     * module segment is the only difference.
     */
    public static final String URL_writeOffOnAccountOrder = SERVER.replace("/appApi", "/order") + "writeOffOnAccountOrder";
    public static final String URL_qrPay_writeOffOnAccountOrder = SERVER.replace("/appApi", "/qrPay") + "writeOffOnAccountOrder";
    public static final String URL_setAutograph = SERVER.replace("/appApi", "/order") + "setAutograph";
    public static final String URL_countUrgentOrder = SERVER.replace("/appApi", "/mReport") + "countUrgentOrder";
    public static final String URL_setOrderUrgent = SERVER.replace("/appApi", "/order") + "setOrderUrgent";
    public static final String URL_clearOrderUrgentInfo = SERVER.replace("/appApi", "/order") + "clearOrderUrgentInfo";
    public static final String URL_setOrderInvalid = SERVER.replace("/appApi", "/order") + "setOrderInvalid";
    public static final String URL_checkOldPwd = SERVER.replace("/appApi", "/employee") + "checkOldPwd";
    public static final String URL_updatePwd = SERVER.replace("/appApi", "/employee") + "updatePwd";
    public static final String updatePwdById = SERVER.replace("/appApi", "/employee") + "updatePwdById";
    public static final String URL_getEmployeeByPhone = SERVER.replace("/appApi", "/employee") + "getEmployeeByPhone";
    public static final String URL_card_hasMemberCard = SERVER.replace("/appApi", "/card") + "hasMemberCard";
    /**
     * Identical in value to URL_updateOrderDesc; both exist as separate fields.
     */
    public static final String URL_order_updateOrderDesc = SERVER.replace("/appApi", "/order") + "updateOrderDesc";
    //删除商家新增微信优惠券
    public static final String URL_coupon_delCoupon = SERVER.replace("/appApi", "/coupon") + "delCoupon";
    //删除用户
    public static final String URL_member_delMember = SERVER.replace("/appApi", "/member") + "delMember";
    //设置或取消去二维码支付标识
    public static final String URL_order_updateInQrPay = SERVER.replace("/appApi", "/order") + "updateInQrPay";
    //获取会员卡详情
    public static final String URL_card_getMerchantCardsDetail = SERVER.replace("/appApi", "/card") + "getMerchantCardsDetail";
    //获取商家优惠券详情
    public static final String URL_coupon_getMerchantCouponById = SERVER.replace("/appApi", "/coupon") + "getMerchantCouponById";
    /**
     * The next constants reach the order and photoTask modules the same way, by rewriting /appApi
     * and appending the endpoint name.
     */
    public static final String URL_order_setAllClothesBakInfoZero = SERVER.replace("/appApi", "/order") + "setAllClothesBakInfoZero";
    public static final String URL_order_clearCoupon = SERVER.replace("/appApi", "/order") + "clearCoupon";
    public static final String URL_photoTask_getPhotoOrderList = SERVER.replace("/appApi", "/photoTask") + "getPhotoOrderList";
    public static final String URL_photoTask_countToBePhotoOrder = SERVER.replace("/appApi", "/photoTask") + "countToBePhotoOrder";
    public static final String URL_photoTask_updateOrderPhoto = SERVER.replace("/appApi", "/photoTask") + "updateOrderPhoto";
    public static final String URL_photoTask_changeOrderPhoto = SERVER.replace("/appApi", "/photoTask") + "changeOrderPhoto";
    //会员卡预支付销账
    public static final String URL_pnewpay_memberPrePayWriteOff = SERVER.replace("/appApi", "/newpay") + "memberPrePayWriteOff";
    /**
     * The constant name says memberPayWriteOff but the appended endpoint is partMemberPayWriteOff.
     */
    public static final String URL_pnewpay_memberPayWriteOff = SERVER.replace("/appApi", "/newpay") + "partMemberPayWriteOff";
    public static final String URL_memberPayWriteOffSupplement = SERVER.replace("/appApi", "/newpay") + "memberPayWriteOffSupplement";
    public static final String URL_newpay_getPayChannelForApp = SERVER.replace("/appApi", "/newpay") + "getPayChannelForApp";
    public static final String URL_newpay_cashPayWash = SERVER.replace("/appApi", "/newpay") + "cashPayWash";
    public static final String URL_newpay_memberPrePay = SERVER.replace("/appApi", "/newpay") + "memberPrePay";
    public static final String URL_newpay_memberPay = SERVER.replace("/appApi", "/newpay") + "memberPay";
    public static final String URL_newpay_onAccountPayWash = SERVER.replace("/appApi", "/newpay") + "onAccountPayWash";
    /**
     * Lacks the newpay_ infix in its name but is built from the newpay module like its neighbours.
     */
    public static final String URL_qrPayWash = SERVER.replace("/appApi", "/newpay") + "qrPayWash";
    //获取门店当前异常订单
    public static final String URL_getExceptionOrderList = SERVER.replace("/appApi", "/newpay") + "getExceptionOrderList";
    /**
     * The remaining newpay constants cover debt write-off, trade closing and querying, card
     * purchase and recharge, each differing only in the appended endpoint name.
     */
    public static final String URL_newpay_qrPayDebt = SERVER.replace("/appApi", "/newpay") + "qrPayDebt";
    public static final String URL_newpay_cashWriteOffDebt = SERVER.replace("/appApi", "/newpay") + "cashWriteOffDebt";
    public static final String URL_newpay_partCashWriteOffDebt = SERVER.replace("/appApi", "/newpay") + "partCashWriteOffDebt";
    public static final String URL_newpay_closeTrade = SERVER.replace("/appApi", "/newpay") + "closeTrade";
    public static final String URL_newpay_memberCancel = SERVER.replace("/appApi", "/newpay") + "memberCancel";
    public static final String URL_newpay_qrPayGetCard = SERVER.replace("/appApi", "/newpay") + "qrPayGetCard";
    public static final String URL_newpay_cashPayGetCard = SERVER.replace("/appApi", "/newpay") + "cashPayGetCard";
    public static final String URL_newpay_resumeCard = SERVER.replace("/appApi", "/newpay") + "resumeCard";
    public static final String URL_newpay_svipReplacePlan = SERVER.replace("/appApi", "/newpay") + "svipReplacePlan";
    public static final String URL_newpay_cashPayRecharge = SERVER.replace("/appApi", "/newpay") + "cashPayRecharge";
    public static final String URL_newpay_qrPayRecharge = SERVER.replace("/appApi", "/newpay") + "qrPayRecharge";
    public static final String URL_newpay_queryTrade = SERVER.replace("/appApi", "/newpay") + "queryTrade";
    public static final String URL_newpay_getExceptionOrderByType = SERVER.replace("/appApi", "/newpay") + "getExceptionOrderByType";
    public static final String URL_newpay_countExceptionOrder = SERVER.replace("/appApi", "/newpay") + "countExceptionOrder";
    /**
     * The hanger and region description lists use the same replace pattern as the other module
     * entries.
     */
    public static final String URL_hanger_getHangerDescList = SERVER.replace("/appApi", "/hanger") + "getHangerDescList";
    public static final String URL_region_getRegionDescList = SERVER.replace("/appApi", "/region") + "getRegionDescList";
    public static final String URL_unbindMemrberWxInfo = SERVER.replace("/appApi", "/member") + "unbindMemrberWxInfo";
    public static final String URL_getMemberWxQr = SERVER.replace("/appApi", "/member") + "getMemberWxQr";
    public static final String URL_unbindWxMsgUser = SERVER.replace("/appApi", "/member") + "unbindWxMsgUser";
    public static final String URL_getClothesByWashMark = SERVER.replace("/appApi", "/order") + "getClothesByWashMark";
    /**
     * Appends two segments, so the result ends in pushMsgApis/unread/total.
     */
    public static final String URL_getMsgTotal = SERVER.replace("/appApi", "/pushMsgApis") + "unread/total";
    public static final String URL_getMsgList = SERVER.replace("/appApi", "/pushMsgApis") + "list";
    //获取消息详情
    public static final String URL_getMsgDetail = SERVER.replace("/appApi", "/pushMsgApis") + "detail";
    /**
     * Removes soa/appApi/ entirely, leaving the base ending at xyjacc/, so the result is
     * xyjacc/api/v1/systemCall/addOrder with no soa segment.
     */
    public static final String URL_addZhiJiangNetOrder = SERVER.replace("soa/appApi/", "") + "api/v1/systemCall/addOrder";
    /**
     * Removing appApi/ leaves soa/, and appending order/getOrderFileByWashMark gives the same
     * shape as the /order replacements above, reached by a different replace target.
     */
    public static final String URL_getOrderFileByWashMark = SERVER.replace("appApi/", "") + "order/getOrderFileByWashMark";
    /**
     * The open-api counterpart of Emegency_getUrgentMode; the same trailing path on a different
     * base.
     */
    public static final String getUrgentMode = OPEN_API_SERVER + "api/open/getUrgentMode";
    /**
     * The MESSAGE_SERVER entries append module paths such as admin, express, pushMsg, lab,
     * merchant and employee directly, because that base already ends in the soa/ segment.
     */
    public static final String MerchantPointListUsingGET = MESSAGE_SERVER + "admin/merchantPoint/MerchantPointList";//点信息接口
    public static final String URL_IsAuth = MESSAGE_SERVER + "admin/merchant/config/detail";
    public static final String addressBookInsert = MESSAGE_SERVER + "express/merchant/addressBook/insert";
    public static final String addressBookSetDefault = MESSAGE_SERVER + "express/merchant/addressBook/setDefault";
    public static final String addressBookRemove = MESSAGE_SERVER + "express/merchant/addressBook/remove";
    public static final String sign = "YOUR_SIGN_KEY";
    public static final String addressBookList = MESSAGE_SERVER + "express/merchant/addressBook/list";
    public static final String sign_print_key = "YOUR_PRINT_SIGN_KEY";
    /**
     * Uses express/user in its path, while the insert, setDefault, remove and list address-book
     * entries use express/merchant; addressBookItem below also uses express/user.
     */
    public static final String addressBookUpdate = MESSAGE_SERVER + "express/user/addressBook/update";
    public static final String unBindWx = SERVER + "unBindWx";
    /**
     * The CLOTHESTIDY_SERVER entries append clothesTidy paths, while pointRecommend, logs and
     * pontOperate below append clothes and order/point paths on the same base.
     */
    public static final String updateLog = CLOTHESTIDY_SERVER + "clothesTidy/updateLog";
    public static final String addressBookItem = MESSAGE_SERVER + "express/user/addressBook/item";
    public static final String bindWx = SERVER + "bindWx";
    public static final String getBindWXCode = SERVER + "getBindWXCode";
    public static final String orderCheck = MESSAGE_SERVER + "express/app/order/check";
    public static final String merchantThirdDetail = MESSAGE_SERVER + "merchant/third/detail";
    /**
     * Appends the xyj-sw service path to NEW_SERVER; no other base in this class covers that
     * service.
     */
    public static final String getRecommendInfo = NEW_SERVER + "xyj-sw/xyjacc/soa/invitation/getRecommendInfo";
    public static final String invitationAppJoin = NEW_SERVER + "xyj-sw/xyjacc/soa/invitation/invitationAppJoin";
    public static final String getIndex = SERVER + "index";
    /**
     * Shares the merchantSmartMachine module with startupOrShutdown further down.
     */
    public static final String wifiList = MESSAGE_SERVER + "merchantSmartMachine/list";
    public static final String pushMsgList = MESSAGE_SERVER + "pushMsg/list";
    public static final String pushMsg = MESSAGE_SERVER + "pushMsg/reply";
    public static final String URL_clearAllUnread = MESSAGE_SERVER + "pushMsg/clearAllUnread";
    public static final String getLabList = MESSAGE_SERVER + "lab/getLabList";
    public static final String removeLog = CLOTHESTIDY_SERVER + "clothesTidy/removeLog";
    public static final String findMerchantSale = MESSAGE_SERVER + "merchant/findMerchantSale";
    public static final String filter = CLOTHESTIDY_SERVER + "clothesTidy/filter";
    public static final String employeeSelect = MESSAGE_SERVER + "employee/select";
    public static final String addressInfo = MESSAGE_SERVER + "express/app/addressInfo";
    public static final String orderCancel = MESSAGE_SERVER + "express/app/order/cancel";
    public static final String waybillInfo = MESSAGE_SERVER + "express/app/order/waybillInfo";
    public static final String download = MESSAGE_SERVER + "lab/go/download";
    /**
     * Order cancellation on the xyj-order service through NEW_SERVER, a different address from
     * URL_cancelOrder, which is built on SERVER.
     */
    public static final String URL_cancel = NEW_SERVER + "xyj-order/xyjacc/soa/order/cancel";
    public static final String URL_cancelDetail = NEW_SERVER + "xyj-order/xyjacc/soa/order/cancelDetail";
    public static final String returnTheCard = NEW_SERVER + "xyj-merchant/xyjacc/soa/PMCard/svip/returnTheCard";
    public static final String URL_reOrder = NEW_SERVER + "xyj-order/xyjacc/soa/order/reOrder";

    public static final String orderCreate = MESSAGE_SERVER + "express/app/order/create";
    public static final String imgList = MESSAGE_SERVER + "express/app/imgList";
    /**
     * logisticsOrderList on the next line holds the same string, so both names lead to one
     * endpoint.
     */
    public static final String orderList = MESSAGE_SERVER + "express/app/order/list";
    public static final String logisticsOrderList = MESSAGE_SERVER + "express/app/order/list";
    public static final String pushuserMsgList = MESSAGE_SERVER + "pushMsg/userMsgList";
    public static final String pushMsgdetail = MESSAGE_SERVER + "pushMsg/detail";
    public static final String timeRange = MESSAGE_SERVER + "express/app/timeRange";
    /**
     * The path segment is spelled pont, as written.
     */
    public static final String getCirculationList = NEW_SERVER + "xyj-order/xyjacc/soa/order/app/pont/list";
    /**
     * These two entries are absolute literals using plain http, not built from any base here, so
     * they are unaffected by changes to the server bases.
     */
    public static final String wfconfig = "http://192.168.4.1/wfconfig";
    public static final String reason = "http://192.168.4.1/reason";
    public static final String startupOrShutdown = MESSAGE_SERVER + "merchantSmartMachine/startupOrShutdown";
    public static final String addRemark = CLOTHESTIDY_SERVER + "clothesTidy/addRemark";
    public static final String getclothesTidyList = CLOTHESTIDY_SERVER + "clothesTidy/list";
    public static final String getclothesTidyDayList = CLOTHESTIDY_SERVER + "clothesTidy/dayList";
    /**
     * Like every replace-based entry, this reads only SERVER, a constant variable, so its position
     * late in the class does not affect its value.
     */
    public static final String getServiceWithTypes = SERVER.replace("/appApi", "/mService") + "getServiceWithTypes";

    /**
     * The appended path carries a V2 suffix that the constant name does not.
     */
    public static final String pointRecommend = CLOTHESTIDY_SERVER + "clothes/pointRecommendV2";
    public static final String logs = CLOTHESTIDY_SERVER + "order/point/logs";

    /**
     * The name uses pont while the path is order/point/operate.
     */
    public static final String pontOperate = CLOTHESTIDY_SERVER + "order/point/operate";
    public static final String getLoginCode = SERVER + "getLoginCode";
    /**
     * Another SERVER entry, so a compile-time constant copied into the classes that read it.
     */
    public static final String URL_mergeAccountForApp = SERVER + "mergeAccountForApp";
}
