package app.net;

import f.a.g_2;

import h.Call;
import app.annotations.a;
import app.annotations.l;
import app.annotations.q;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public interface ApiService {
    @l("/properties/getInvitationActivityRemark")
    g_2<Map<String, Object>> getInvitationActivityRemark();

    @l("/customerBehavior/pageView")
    g_2<Map<String, Object>> recordPageView(
            @q("mobile") String mobile,
            @q("type") int type
    );

    @l("/customer/registry")
    g_2<Map<String, Object>> register(
            @q("mobile") String mobile,
            @q("code") String code,
            @q("pwd") String pwd
    );


    // 登录
    @l("/customer/login")
    g_2<Map<String, Object>> login(
            @q("mobile") String mobile,
            @q("pwd") String pwd
    );

    @l("/v1/integral/getExchangeRecord")
    g_2<Map<String, Object>> getExchangeRecord(
            @q("type") int type
    );

    @l("/customer/sendCodeByForgotPwd")
    g_2<Map<String, Object>> sendForgotPasswordCode(
            @q("token") String token,
            @q("mobile") String mobile
    );

    @l("/upload/img")
    g_2<Map<String, Object>> uploadImage(
            @a RequestBody body
    );

    @l("/customer/count")
    g_2<Map<String, Object>> getCustomerCount();

    @l("/upload/exception")
    Call<Map<String, Object>> uploadException(
            @q("type") int type,
            @q("happenTime") String happenTime,
            @q("remark") String remark
    );

    @l("/customer/checkCode")
    g_2<Map<String, Object>> checkCode(
            @q("mobile") String mobile,
            @q("code") String code
    );

    @l("/refund/can")
    g_2<Map<String, Object>> canRefund();

    @l("/car/check")
    g_2<Map<String, Object>> checkCar(@q("carCode") String carCode);


    @l("/customer/updateInfo")
    g_2<Map<String, Object>> updateInfo(
            @q("type") int type,
            @q("param") String param
    );

    @l("/customer/updatePwd")
    g_2<Map<String, Object>> updatePassword(
            @q("oldPwd") String oldPwd,
            @q("newPwd") String newPwd
    );


    @l("/park/cityList")
    g_2<Map<String, Object>> getCityList();

    @l("/carType/makerList")
    g_2<Map<String, Object>> getCarMakerList();

    // 更新车辆信息
    @l("/car/updateCar")
    g_2<Map<String, Object>> updateCar(
            @q("uuid") String uuid,
            @q("carCode") String carCode,
            @q("carTypeUuid") String carTypeUuid,
            @q("commonType") int commonType
    );

    // 查询充电卡详情
    @l("/charge/cardOne")
    g_2<Map<String, Object>> getChargeCard(@q("uuid") String uuid);


    @l("/charge/incrementRecord")
    g_2<Map<String, Object>> getIncrementRecords(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );


    @l("/record/couponExplain")
    g_2<Map<String, Object>> getCouponExplain(@q("couponUuid") String couponUuid);


    // 查询优惠券详情
    @l("/v1/integral/getCouponOne")
    g_2<Map<String, Object>> getCouponOne(
            @q("uuid") String uuid
    );

    @l("/appmanage/queryQuickLink")
    g_2<Map<String, Object>> getQuickLinks();

    // 车辆删除
    @l("/car/delCar")
    g_2<Map<String, Object>> deleteCar(@q("uuid") String uuid);

    // 兑换优惠券
    @l("/v1/integral/exchangeCoupon")
    g_2<Map<String, Object>> exchangeCoupon(
            @q("uuid") String uuid
    );


    @l("/customer/sendCodeByRegistry")
    g_2<Map<String, Object>> sendRegistrationCode(
            @q("token") String token,
            @q("mobile") String mobile
    );


    @l("/record/chargeOrderOne")
    g_2<Map<String, Object>> getChargeOrderOne(@q("uuid") String uuid);


    @l("/car/addCar")
    g_2<Map<String, Object>> addCar(
            @q("carCode") String carCode,
            @q("carTypeUuid") String carTypeUuid,
            @q("commonType") int commonType
    );


    @l("/properties/getInvoiceRemark")
    g_2<Map<String, Object>> getInvoiceRemark();


    @l("/v1/integral/getCouponList")
    g_2<Map<String, Object>> getCouponList(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );

    // 查询充电记录列表
    @l("/v2/record/charge")
    g_2<Map<String, Object>> getChargeRecords(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum,
            @q("status") Integer status
    );


    @l("/charge/record")
    g_2<Map<String, Object>> getChargeRecord(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );


    @l("/v1/customerAddr/updateDefault")
    g_2<Map<String, Object>> setDefaultAddress(
            @q("uuid") String addressId
    );


    @l("/customer/collectParkList")
    g_2<Map<String, Object>> getCollectParkList();


    @l("/v1/integral/couponExchangeLimit")
    g_2<Map<String, Object>> getCouponExchangeLimit(
            @q("uuid") String couponUuid
    );

    @l("/properties/getAllProperties")
    g_2<Map<String, Object>> getAllProperties();


    // 收藏网点
    @l("/customer/collectPark")
    g_2<Map<String, Object>> collectPark(
            @q("uuid") String uuid,
            @q("type") int type
    );


    @l("/v1/integral/getEntityList")
    g_2<Map<String, Object>> getEntityList(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );


    // 查询退款详情
    @l("/refund/one")
    g_2<Map<String, Object>> getRefundOne(@q("uuid") String chargeOrderUuid);


    // 查询积分总数
    @l("/v1/integral/getTotal")
    g_2<Map<String, Object>> getIntegralTotal();

    @l("/customer/sendCodeBefore")
    g_2<Map<String, Object>> sendCodeBefore();


    @l("/record/totalChange")
    g_2<Map<String, Object>> getTotalChange();


    // 退款记录列表
    @l("/refund/list")
    g_2<Map<String, Object>> getRefundList(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );

    @l("/v1/integral/getListTop")
    g_2<Map<String, Object>> getIntegralTopList(
            @q("month") String month
    );


    // 添加用户反馈
    @l("/customer/addSuggestion")
    g_2<Map<String, Object>> addSuggestion(
            @q("type") String type,
            @q("content") String content,
            @q("imageStr") String imageStr
    );

    @l("/v4/park/collectList")
    g_2<Map<String, Object>> getCollectedParks(
            @q("longitude") Double longitude,
            @q("latitude") Double latitude
    );


    @l("/refund/cancel")
    g_2<Map<String, Object>> cancelRefund(@q("uuid") String chargeOrderUuid);


    @l("/v21/refund/personal")
    g_2<Map<String, Object>> submitPersonalRefund(
            @q("idCardImgUrl") String idCardImgUrl,
            @q("name") String name,
            @q("bankNum") String bankNum,
            @q("bankName") String bankName,
            @q("aliAccount") String aliAccount,
            @q("wxAccount") String wxAccount,
            @q("artisticReason") String artisticReason,
            @q("chargeCard") String chargeCard
    );

    // 余额记录列表（分页）
    @l("/record/balance")
    g_2<Map<String, Object>> getBalanceRecords(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );


    @l("/v1/integral/getEntityOne")
    g_2<Map<String, Object>> getEntityOne(@q("uuid") String uuid);


    @l("/redPacketRain/checkHasPacket")
    g_2<Map<String, Object>> checkHasRedPacket(@a Map<String, String> requestData);


    @l("/v1/integral/getList")
    g_2<Map<String, Object>> getIntegralList(
            @q("month") String month,
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );


    // 查询充电记录详情
    @l("/v2/record/chargeRecordDetail")
    g_2<Map<String, Object>> getChargeRecordDetail(@q("uuid") String chargeOrderUuid);

    // 微信充值
    @l("/charge/createOrderByWx")
    g_2<Map<String, Object>> createWxOrder(@q("money") int totalFee);


    // 微信订单状态查询
    @l("/charge/wxQuery")
    g_2<Map<String, Object>> queryWxPayment(@q("orderNum") String chargeOrderUuid);


    @l("/car/carList")
    g_2<Map<String, Object>> getCarList();

    @l("/customer/getOneSuggestion")
    g_2<Map<String, Object>> getSuggestion(
            @q("uuid") String uuid
    );

    @l("/record/coupon")
    g_2<Map<String, Object>> getCouponRecords(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum,
            @q("status") int status
    );


    @l("/redPacketRain/getFloatList")
    g_2<Map<String, Object>> getFloatRedPackets();

    @l("/appmanage/pageArticle")
    g_2<Map<String, Object>> getArticlePage(@q("name") String name, @q("positionId") String positionId);


    // 图标信息查询
    @l("/properties/getIconInfo")
    g_2<Map<String, Object>> getIconInfo(
            @q("type") int type
    );


    @l("/v2/park/pile")
    g_2<Map<String, Object>> getParkPiles(
            @q("uuid") String postId,
            @q("type") int type,
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );


    // 删除消息
    @l("/v1/message/deleteList")
    g_2<Map<String, Object>> deleteMessages(
            @a List<String> uuids
    );

    // 查询充电状态
    @l("/charge/charging")
    g_2<Map<String, Object>> getChargingStatus(@q("uuid") String chargeCode);


    @l("/v4/park/list")
    g_2<Map<String, Object>> getParkList(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum,
            @q("city") String city,
            @q("longitude") double longitude,
            @q("latitude") double latitude,
            @q("type") Integer type,
            @q("param") Object xValue
    );


    @l("/charge/rechargeByGiftBagCode")
    g_2<Map<String, Object>> rechargeByGiftBagCode(@a Map<String, String> requestData);


    // 消息未读查询
    @l("/v1/message/unReadCount")
    g_2<Map<String, Object>> getUnreadMessageCount();


    // 图标信息查询
    @l("/properties/getCancelAccountIconVersionXiaomi")
    g_2<Map<String, Object>> getCancelAccountIconXiaomi();


    @l("/properties/getAndroidMapType")
    g_2<Map<String, Object>> getAndroidMapType();

    @l("/upload/business")
    g_2<Map<String, Object>> uploadBusinessInfo(
            @q("companyName") String companyNameOrIntention,
            @q("contactName") String contactName,
            @q("contactMobile") String contactMobile,
            @q("intention") String intention
    );

    @l("/v1/integral/entityExchangeOne")
    g_2<Map<String, Object>> getEntityExchangeOne(
            @q("uuid") String uuid
    );


    @l("/v1/integral/entityExchangeLimit")
    g_2<Map<String, Object>> getEntityExchangeLimit(
            @q("uuid") String uuid
    );


    @l("/appmanage/queryAdvertisement")
    g_2<Map<String, Object>> getAdvertisements();


    @l("/redPacketRain/getOne")
    g_2<Map<String, Object>> getRedPacket();


    @l("/charge/rechargeByCardNew")
    g_2<Map<String, Object>> rechargeByCard(@a Map<String, String> requestData);


    @l("/v1/customerAddr/addOne")
    g_2<Map<String, Object>> addAddress(
            @q("name") String name,
            @q("mobile") String mobile,
            @q("provinceName") String provinceName,
            @q("cityName") String cityName,
            @q("districtName") String districtName,
            @q("detail") String detail,
            @q("isDefault") boolean isDefault
    );


    // 扫码充电
    @l("/v2/charge/beginCharge")
    g_2<Map<String, Object>> beginCharge(@q("orCode") String orCode);

    // 地区列表查询
    @l("/park/districtList")
    g_2<Map<String, Object>> getDistrictList(@q("city") String cityName);

    // 兑换实体商品
    @l("/v1/integral/exchangeEntity")
    g_2<Map<String, Object>> exchangeEntity(
            @q("uuid") String uuid,
            @q("addressUuid") String addressUuid
    );

    // 删除地址
    @l("/v1/customerAddr/deleteOne")
    g_2<Map<String, Object>> deleteAddress(
            @q("uuid") String addressId
    );

    @l("/charge/cardRecord")
    g_2<Map<String, Object>> getChargeCardRecord(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );


    // 检测更新
    @l("/customer/checkUpdate")
    g_2<Map<String, Object>> checkUpdate(
            @q("source") int source,
            @q("type") int type,
            @q("version") String versionCode
    );

    @l("/activity/getRechargeOne")
    g_2<Map<String, Object>> getRechargeActivity();


    @l("/v3/charge/chargePolling")
    g_2<Map<String, Object>> pollChargeStatus(
            @q("orderNum") String orderNum,
            @q("status") int status
    );

    @l("/v1/message/getList")
    g_2<Map<String, Object>> getMessageList();


    @l("/v1/customerAddr/updateOne")
    g_2<Map<String, Object>> updateAddress(
            @q("uuid") String addressId,
            @q("name") String name,
            @q("mobile") String mobile,
            @q("provinceName") String provinceName,
            @q("cityName") String cityName,
            @q("districtName") String districtName,
            @q("detail") String detail,
            @q("isDefault") boolean isDefault
    );


    @l("/charge/balance")
    g_2<Map<String, Object>> getChargeBalance();


    @l("/v1/message/readAll")
    g_2<Map<String, Object>> readAllMessages();


    // 查询地址列表
    @l("/v1/customerAddr/getAll")
    g_2<Map<String, Object>> getAllAddresses();

    // 查询邀请活动
    @l("/activity/getInvitationOne")
    g_2<Map<String, Object>> getInvitationActivity();

    @l("/v1/customerAddr/getDefault")
    g_2<Map<String, Object>> getDefaultAddress();


    @l("/activity/getInvitationCount")
    g_2<Map<String, Object>> getInvitationCount(@q("activityUuid") String activityUuid);


    // 查询活动详情
    @l("/activity/getInvitationOneDetail")
    g_2<Map<String, Object>> getInvitationDetail();


    // 图标信息查询
    @l("/properties/getCancelAccountIconVersionHuawei")
    g_2<Map<String, Object>> getCancelAccountIconHuawei();

    // 图标信息查询
    @l("/properties/getCancelAccountIconVersionOppo")
    g_2<Map<String, Object>> getCancelAccountIconOppo();


    @l("/charge/aliQuery")
    g_2<Map<String, Object>> queryAliPayment(@q("orderNum") String chargeOrderUuid);


    @l("/v2/charge/charge")
    g_2<Map<String, Object>> startCharge(
            @q("gunId") String gunId,
            @q("operatorId") String operatorId,
            @q("carCode") String carCode
    );


    @l("/redPacketRain/receive")
    g_2<Map<String, Object>> receiveRedPacket(@a Map<String, String> submitData);

    @l("/v3/refund/do")
    g_2<Map<String, Object>> doRefund();

    @l("/v3/refund/doMany")
    g_2<Map<String, Object>> doRefundMany(
            @a List<Map<String, Object>> refundManys
    );


    @l("/charge/createOrderByAli")
    g_2<Map<String, Object>> createAliOrder(@q("money") int money);

    @l("/appmanage/articleOne")
    g_2<Map<String, Object>> getArticle(@q("uuid") String uuid);


    // 查询开票记录单条信息
    @l("/app/v1/invoiceRecord/queryOneInvoiceRecord")
    g_2<Map<String, Object>> getInvoiceRecord(@q("uuid") String uuid);

    @l("/customer/getInfo")
    g_2<Map<String, Object>> getCustomerInfo();


    @l("/charge/one")
    g_2<Map<String, Object>> getChargeOne(@q("uuid") String uuid);

    // 查询开票列表
    @l("/app/v1/invoiceRecord/queryChargeOrderPage")
    g_2<Map<String, Object>> getInvoiceChargeOrderPage(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );

    // 查询开票记录分页信息
    @l("/app/v1/invoiceRecord/queryInvoiceRecordPage")
    g_2<Map<String, Object>> getInvoiceRecordPage(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );

    @l("/app/v1/invoiceRecord/invoiceApply")
    g_2<Map<String, Object>> applyInvoice(
            @a Map<String, Object> invoiceData
    );

    @l("/properties/getCancelAccountIconVersionVivo")
    g_2<Map<String, Object>> getCancelAccountIconVivo();


    // 查询开票记录分页展示的单条信息
    @l("/app/v1/invoiceRecord/pageInvoiceChargeRecordRlt")
    g_2<Map<String, Object>> getInvoiceChargeRecordPage(
            @q("uuid") String uuid,
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );

    @l("/v5/park/parkOne")
    g_2<Map<String, Object>> getParkOne(
            @q("longitude") double longitude,
            @q("latitude") double latitude,
            @q("uuid") String uuid
    );

    @l("/properties/getHomeColor")
    g_2<Map<String, Object>> getHomeColor();

    @l("/redPacketRain/recordList")
    g_2<Map<String, Object>> getRedPacketRecordList(@q("activityUuid") String activityUuid);

    @l("/v1/message/getOne")
    g_2<Map<String, Object>> getMessage(
            @q("uuid") String uuid,
            @q("type") int type
    );

    @l("/v2/record/chargeOne")
    g_2<Map<String, Object>> getChargeRecordOne(@q("uuid") String uuid);

    @l("/customer/getListSuggestion")
    g_2<Map<String, Object>> getSuggestionList(
            @q("pageSize") int pageSize,
            @q("pageNum") int pageNum
    );

    @l("/customer/registry")
    g_2<Map<String, Object>> registerWithCar(
            @q("mobile") String mobile,
            @q("code") String code,
            @q("carCode") String carCode,
            @q("pwd") String pwd,
            @q("carTypeUuid") String carTypeUuid
    );

    @l("/v2/charge/endCharge")
    g_2<Map<String, Object>> endCharge(@q("orderNum") String orderNum);

    @l("/customer/findPwd")
    g_2<Map<String, Object>> findPassword(
            @q("mobile") String mobile,
            @q("code") String code,
            @q("pwd") String pwd
    );

    @l("/activity/getInvitationRecord")
    g_2<Map<String, Object>> getInvitationRecord(@q("activityUuid") String activityUuid);

    @l("/v1/message/read")
    g_2<Map<String, Object>> readMessage(@q("uuid") String uuid);
}
