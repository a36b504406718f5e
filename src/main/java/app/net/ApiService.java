/*
 * Declares the backend endpoints as a Retrofit interface. Every method is a POST whose path starts
 * with "/", so Retrofit resolves it against the host root of the base URL ApiClient used. Most
 * arguments travel as URL query parameters, while @Body parameters become JSON through the Gson
 * converter. All methods but uploadException return an RxJava2 Observable of the parsed JSON as an
 * untyped map, read by key as ResponseObserver does with code, msg and result. Whether a call
 * carries authToken depends on which ApiClient factory built the instance.
 */
package app.net;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public interface ApiService {
    @POST("/properties/getInvitationActivityRemark")
    Observable<Map<String, Object>> getInvitationActivityRemark();

    /**
     * Both values are appended to the URL query. type is written as its decimal text, and
     * PageViewTracker passes 4.
     */
    @POST("/customerBehavior/pageView")
    Observable<Map<String, Object>> recordPageView(
            @Query("mobile") String mobile,
            @Query("type") int type
    );

    /**
     * registerWithCar posts to this same path with two extra car fields. Because Retrofit leaves
     * out null query values, calling it with null car fields sends this method's parameters in
     * another order.
     */
    @POST("/customer/registry")
    Observable<Map<String, Object>> register(
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("pwd") String pwd
    );


    // 登录
    @POST("/customer/login")
    Observable<Map<String, Object>> login(
            @Query("mobile") String mobile,
            @Query("pwd") String pwd
    );

    /**
     * Unlike most paged lists here, this one sends pageNum without a pageSize.
     */
    @POST("/v1/integral/getExchangeRecord")
    Observable<Map<String, Object>> getExchangeRecord(
            @Query("type") int type,
            @Query("pageNum") int pageNum
    );

    /**
     * The token query parameter is separate from the authToken header, which only tagged instances
     * from ApiClient.createAuthApi receive.
     */
    @POST("/customer/sendCodeByForgotPwd")
    Observable<Map<String, Object>> sendForgotPasswordCode(
            @Query("token") String token,
            @Query("mobile") String mobile
    );

    /**
     * A RequestBody argument bypasses the Gson converter, so the caller's body, including its
     * content type, is sent as built.
     */
    @POST("/upload/img")
    Observable<Map<String, Object>> uploadImage(
            @Body RequestBody body
    );

    /**
     * Gson's default mapping into Map<String, Object> turns every JSON number into Double. Values
     * such as this count need converting before integer use, as ResponseObserver does for code.
     */
    @POST("/customer/count")
    Observable<Map<String, Object>> getCustomerCount();

    /**
     * This is the only method returning a Call instead of an Observable. Nothing is sent until the
     * caller runs execute or enqueue, and happenTime goes out exactly as the caller formatted it.
     */
    @POST("/upload/exception")
    Call<Map<String, Object>> uploadException(
            @Query("type") int type,
            @Query("happenTime") String happenTime,
            @Query("remark") String remark
    );

    @POST("/customer/checkCode")
    Observable<Map<String, Object>> checkCode(
            @Query("mobile") String mobile,
            @Query("code") String code
    );

    @POST("/refund/can")
    Observable<Map<String, Object>> canRefund();

    @POST("/car/check")
    Observable<Map<String, Object>> checkCar(@Query("carCode") String carCode);


    /**
     * The selector and its value both travel in the query string, and Retrofit URL-encodes param.
     */
    @POST("/customer/updateInfo")
    Observable<Map<String, Object>> updateInfo(
            @Query("type") int type,
            @Query("param") String param
    );

    /**
     * Old and new passwords are both query parameters in the request URL; ApiClient's log writes
     * only the encoded path.
     */
    @POST("/customer/updatePwd")
    Observable<Map<String, Object>> updatePassword(
            @Query("oldPwd") String oldPwd,
            @Query("newPwd") String newPwd
    );


    @POST("/park/cityList")
    Observable<Map<String, Object>> getCityList();

    @POST("/carType/makerList")
    Observable<Map<String, Object>> getCarMakerList();

    // 更新车辆信息
    @POST("/car/updateCar")
    Observable<Map<String, Object>> updateCar(
            @Query("uuid") String uuid,
            @Query("carCode") String carCode,
            @Query("carTypeUuid") String carTypeUuid,
            @Query("commonType") int commonType
    );

    // 查询充电卡详情
    @POST("/charge/cardOne")
    Observable<Map<String, Object>> getChargeCard(@Query("uuid") String uuid);


    /**
     * pageSize and pageNum are primitive ints, so both are always sent, even when zero.
     */
    @POST("/charge/incrementRecord")
    Observable<Map<String, Object>> getIncrementRecords(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );


    @POST("/record/couponExplain")
    Observable<Map<String, Object>> getCouponExplain(@Query("couponUuid") String couponUuid);


    // 查询优惠券详情
    @POST("/v1/integral/getCouponOne")
    Observable<Map<String, Object>> getCouponOne(
            @Query("uuid") String uuid
    );

    @POST("/appmanage/queryQuickLink")
    Observable<Map<String, Object>> getQuickLinks();

    // 车辆删除
    @POST("/car/delCar")
    Observable<Map<String, Object>> deleteCar(@Query("uuid") String uuid);

    // 兑换优惠券
    @POST("/v1/integral/exchangeCoupon")
    Observable<Map<String, Object>> exchangeCoupon(
            @Query("uuid") String uuid
    );


    /**
     * Sends the same token and mobile query pair as sendForgotPasswordCode, to the registration
     * path.
     */
    @POST("/customer/sendCodeByRegistry")
    Observable<Map<String, Object>> sendRegistrationCode(
            @Query("token") String token,
            @Query("mobile") String mobile
    );


    @POST("/record/chargeOrderOne")
    Observable<Map<String, Object>> getChargeOrderOne(@Query("uuid") String uuid);


    /**
     * Takes the same three car fields as updateCar, which adds only the uuid of the car being
     * changed.
     */
    @POST("/car/addCar")
    Observable<Map<String, Object>> addCar(
            @Query("carCode") String carCode,
            @Query("carTypeUuid") String carTypeUuid,
            @Query("commonType") int commonType
    );


    @POST("/properties/getInvoiceRemark")
    Observable<Map<String, Object>> getInvoiceRemark();


    @POST("/v1/integral/getCouponList")
    Observable<Map<String, Object>> getCouponList(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );

    // 查询充电记录列表
    @POST("/v2/record/charge")
    Observable<Map<String, Object>> getChargeRecords(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum,
            @Query("status") Integer status
    );


    /**
     * Takes the same paging as getChargeRecords but posts to the unversioned path and has no
     * status filter.
     */
    @POST("/charge/record")
    Observable<Map<String, Object>> getChargeRecord(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );


    /**
     * The Java name addressId is only local; on the wire the value goes under the query name uuid.
     */
    @POST("/v1/customerAddr/updateDefault")
    Observable<Map<String, Object>> setDefaultAddress(
            @Query("uuid") String addressId
    );


    /**
     * Takes no coordinates, unlike getCollectedParks on the v4 path.
     */
    @POST("/customer/collectParkList")
    Observable<Map<String, Object>> getCollectParkList();


    /**
     * As in setDefaultAddress, the coupon's id goes out under the query name uuid.
     */
    @POST("/v1/integral/couponExchangeLimit")
    Observable<Map<String, Object>> getCouponExchangeLimit(
            @Query("uuid") String couponUuid
    );

    @POST("/properties/getAllProperties")
    Observable<Map<String, Object>> getAllProperties();


    // 收藏网点
    @POST("/customer/collectPark")
    Observable<Map<String, Object>> collectPark(
            @Query("uuid") String uuid,
            @Query("type") int type
    );


    @POST("/v1/integral/getEntityList")
    Observable<Map<String, Object>> getEntityList(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );


    // 查询退款详情
    @POST("/refund/one")
    Observable<Map<String, Object>> getRefundOne(@Query("uuid") String chargeOrderUuid);


    // 查询积分总数
    @POST("/v1/integral/getTotal")
    Observable<Map<String, Object>> getIntegralTotal();

    @POST("/customer/sendCodeBefore")
    Observable<Map<String, Object>> sendCodeBefore();


    @POST("/record/totalChange")
    Observable<Map<String, Object>> getTotalChange();


    // 退款记录列表
    @POST("/refund/list")
    Observable<Map<String, Object>> getRefundList(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );

    /**
     * month is passed through as an unchecked string, so its format is fixed by the caller.
     */
    @POST("/v1/integral/getListTop")
    Observable<Map<String, Object>> getIntegralTopList(
            @Query("month") String month
    );


    // 添加用户反馈
    @POST("/customer/addSuggestion")
    Observable<Map<String, Object>> addSuggestion(
            @Query("type") String type,
            @Query("content") String content,
            @Query("imageStr") String imageStr
    );

    /**
     * Boxed Double lets a caller leave out a coordinate with null. Non-null values are written
     * with Double.toString, which switches to exponent form such as 1.0E-4 below 0.001.
     */
    @POST("/v4/park/collectList")
    Observable<Map<String, Object>> getCollectedParks(
            @Query("longitude") Double longitude,
            @Query("latitude") Double latitude
    );


    /**
     * The argument is sent under the query name uuid despite its Java name, as in getRefundOne.
     */
    @POST("/refund/cancel")
    Observable<Map<String, Object>> cancelRefund(@Query("uuid") String chargeOrderUuid);


    /**
     * Eight query parameters. Any passed as null is left out of the URL, so a caller can send only
     * the fields it has.
     */
    @POST("/v21/refund/personal")
    Observable<Map<String, Object>> submitPersonalRefund(
            @Query("idCardImgUrl") String idCardImgUrl,
            @Query("name") String name,
            @Query("bankNum") String bankNum,
            @Query("bankName") String bankName,
            @Query("aliAccount") String aliAccount,
            @Query("wxAccount") String wxAccount,
            @Query("artisticReason") String artisticReason,
            @Query("chargeCard") String chargeCard
    );

    // 余额记录列表（分页）
    @POST("/record/balance")
    Observable<Map<String, Object>> getBalanceRecords(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );


    @POST("/v1/integral/getEntityOne")
    Observable<Map<String, Object>> getEntityOne(@Query("uuid") String uuid);


    /**
     * Gson serializes the map into a JSON object body with an application/json content type,
     * unlike the query-parameter methods.
     */
    @POST("/redPacketRain/checkHasPacket")
    Observable<Map<String, Object>> checkHasRedPacket(@Body Map<String, String> requestData);


    /**
     * The only paged list here that also takes a month filter, sent before the paging values.
     */
    @POST("/v1/integral/getList")
    Observable<Map<String, Object>> getIntegralList(
            @Query("month") String month,
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );


    // 查询充电记录详情
    @POST("/v2/record/chargeRecordDetail")
    Observable<Map<String, Object>> getChargeRecordDetail(@Query("uuid") String chargeOrderUuid);

    // 微信充值
    @POST("/charge/createOrderByWx")
    Observable<Map<String, Object>> createWxOrder(@Query("money") int totalFee);


    // 微信订单状态查询
    @POST("/charge/wxQuery")
    Observable<Map<String, Object>> queryWxPayment(@Query("orderNum") String chargeOrderUuid);


    @POST("/car/carList")
    Observable<Map<String, Object>> getCarList();

    @POST("/customer/getOneSuggestion")
    Observable<Map<String, Object>> getSuggestion(
            @Query("uuid") String uuid
    );

    /**
     * Here status is a primitive int and always sent, whereas getChargeRecords takes an Integer
     * that null leaves out.
     */
    @POST("/record/coupon")
    Observable<Map<String, Object>> getCouponRecords(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum,
            @Query("status") int status
    );


    @POST("/redPacketRain/getFloatList")
    Observable<Map<String, Object>> getFloatRedPackets();

    /**
     * Two string filters; a null name or positionId is dropped from the query.
     */
    @POST("/appmanage/pageArticle")
    Observable<Map<String, Object>> getArticlePage(@Query("name") String name, @Query("positionId") String positionId);


    // 图标信息查询
    @POST("/properties/getIconInfo")
    Observable<Map<String, Object>> getIconInfo(
            @Query("type") int type
    );


    /**
     * The argument named postId is sent as uuid; type and both paging values are always included.
     */
    @POST("/v2/park/pile")
    Observable<Map<String, Object>> getParkPiles(
            @Query("uuid") String postId,
            @Query("type") int type,
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );


    // 删除消息
    @POST("/v1/message/deleteList")
    Observable<Map<String, Object>> deleteMessages(
            @Body List<String> uuids
    );

    // 查询充电状态
    @POST("/charge/charging")
    Observable<Map<String, Object>> getChargingStatus(@Query("uuid") String chargeCode);


    /**
     * The double coordinates are always sent. Integer type is dropped when null. The Object under
     * param is written with its toString, or left out when null.
     */
    @POST("/v4/park/list")
    Observable<Map<String, Object>> getParkList(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum,
            @Query("city") String city,
            @Query("longitude") double longitude,
            @Query("latitude") double latitude,
            @Query("type") Integer type,
            @Query("param") Object xValue
    );


    /**
     * Like the other Map<String, String> body methods, this sends keys and values as a flat JSON
     * object of strings.
     */
    @POST("/charge/rechargeByGiftBagCode")
    Observable<Map<String, Object>> rechargeByGiftBagCode(@Body Map<String, String> requestData);


    // 消息未读查询
    @POST("/v1/message/unReadCount")
    Observable<Map<String, Object>> getUnreadMessageCount();


    // 图标信息查询
    @POST("/properties/getCancelAccountIconVersionXiaomi")
    Observable<Map<String, Object>> getCancelAccountIconXiaomi();


    @POST("/properties/getAndroidMapType")
    Observable<Map<String, Object>> getAndroidMapType();

    /**
     * The first argument is named companyNameOrIntention but is always sent as companyName;
     * intention has its own parameter.
     */
    @POST("/upload/business")
    Observable<Map<String, Object>> uploadBusinessInfo(
            @Query("companyName") String companyNameOrIntention,
            @Query("contactName") String contactName,
            @Query("contactMobile") String contactMobile,
            @Query("intention") String intention
    );

    @POST("/v1/integral/entityExchangeOne")
    Observable<Map<String, Object>> getEntityExchangeOne(
            @Query("uuid") String uuid
    );


    @POST("/v1/integral/entityExchangeLimit")
    Observable<Map<String, Object>> getEntityExchangeLimit(
            @Query("uuid") String uuid
    );


    @POST("/appmanage/queryAdvertisement")
    Observable<Map<String, Object>> getAdvertisements();


    @POST("/redPacketRain/getOne")
    Observable<Map<String, Object>> getRedPacket();


    @POST("/charge/rechargeByCardNew")
    Observable<Map<String, Object>> rechargeByCard(@Body Map<String, String> requestData);


    /**
     * isDefault is a primitive boolean, written into the query as true or false.
     */
    @POST("/v1/customerAddr/addOne")
    Observable<Map<String, Object>> addAddress(
            @Query("name") String name,
            @Query("mobile") String mobile,
            @Query("provinceName") String provinceName,
            @Query("cityName") String cityName,
            @Query("districtName") String districtName,
            @Query("detail") String detail,
            @Query("isDefault") boolean isDefault
    );


    // 扫码充电
    @POST("/v2/charge/beginCharge")
    Observable<Map<String, Object>> beginCharge(@Query("orCode") String orCode);

    // 地区列表查询
    @POST("/park/districtList")
    Observable<Map<String, Object>> getDistrictList(@Query("city") String cityName);

    // 兑换实体商品
    @POST("/v1/integral/exchangeEntity")
    Observable<Map<String, Object>> exchangeEntity(
            @Query("uuid") String uuid,
            @Query("addressUuid") String addressUuid
    );

    // 删除地址
    @POST("/v1/customerAddr/deleteOne")
    Observable<Map<String, Object>> deleteAddress(
            @Query("uuid") String addressId
    );

    @POST("/charge/cardRecord")
    Observable<Map<String, Object>> getChargeCardRecord(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );


    // 检测更新
    @POST("/customer/checkUpdate")
    Observable<Map<String, Object>> checkUpdate(
            @Query("source") int source,
            @Query("type") int type,
            @Query("version") String versionCode
    );

    @POST("/activity/getRechargeOne")
    Observable<Map<String, Object>> getRechargeActivity();


    /**
     * The primitive int status is included with the order number on every poll.
     */
    @POST("/v3/charge/chargePolling")
    Observable<Map<String, Object>> pollChargeStatus(
            @Query("orderNum") String orderNum,
            @Query("status") int status
    );

    /**
     * Unlike getSuggestionList or getRefundList, the message list takes no paging values.
     */
    @POST("/v1/message/getList")
    Observable<Map<String, Object>> getMessageList();


    /**
     * Same fields and order as addAddress, with the address id first under the query name uuid.
     */
    @POST("/v1/customerAddr/updateOne")
    Observable<Map<String, Object>> updateAddress(
            @Query("uuid") String addressId,
            @Query("name") String name,
            @Query("mobile") String mobile,
            @Query("provinceName") String provinceName,
            @Query("cityName") String cityName,
            @Query("districtName") String districtName,
            @Query("detail") String detail,
            @Query("isDefault") boolean isDefault
    );


    @POST("/charge/balance")
    Observable<Map<String, Object>> getChargeBalance();


    @POST("/v1/message/readAll")
    Observable<Map<String, Object>> readAllMessages();


    // 查询地址列表
    @POST("/v1/customerAddr/getAll")
    Observable<Map<String, Object>> getAllAddresses();

    // 查询邀请活动
    @POST("/activity/getInvitationOne")
    Observable<Map<String, Object>> getInvitationActivity();

    @POST("/v1/customerAddr/getDefault")
    Observable<Map<String, Object>> getDefaultAddress();


    /**
     * The id goes under activityUuid here, not under uuid as in most id-taking methods.
     */
    @POST("/activity/getInvitationCount")
    Observable<Map<String, Object>> getInvitationCount(@Query("activityUuid") String activityUuid);


    // 查询活动详情
    @POST("/activity/getInvitationOneDetail")
    Observable<Map<String, Object>> getInvitationDetail();


    // 图标信息查询
    @POST("/properties/getCancelAccountIconVersionHuawei")
    Observable<Map<String, Object>> getCancelAccountIconHuawei();

    // 图标信息查询
    @POST("/properties/getCancelAccountIconVersionOppo")
    Observable<Map<String, Object>> getCancelAccountIconOppo();


    /**
     * The argument named chargeOrderUuid is sent as orderNum, the query name queryWxPayment also
     * uses.
     */
    @POST("/charge/aliQuery")
    Observable<Map<String, Object>> queryAliPayment(@Query("orderNum") String chargeOrderUuid);


    /**
     * Three string query values; a null carCode is left out rather than sent empty.
     */
    @POST("/v2/charge/charge")
    Observable<Map<String, Object>> startCharge(
            @Query("gunId") String gunId,
            @Query("operatorId") String operatorId,
            @Query("carCode") String carCode
    );


    @POST("/redPacketRain/receive")
    Observable<Map<String, Object>> receiveRedPacket(@Body Map<String, String> submitData);

    /**
     * Takes no arguments, while doRefundMany sends a JSON array that Gson builds from the given
     * list of maps.
     */
    @POST("/v3/refund/do")
    Observable<Map<String, Object>> doRefund();

    @POST("/v3/refund/doMany")
    Observable<Map<String, Object>> doRefundMany(
            @Body List<Map<String, Object>> refundManys
    );


    /**
     * money is an int sent as decimal text under the same query name createWxOrder uses.
     */
    @POST("/charge/createOrderByAli")
    Observable<Map<String, Object>> createAliOrder(@Query("money") int money);

    @POST("/appmanage/articleOne")
    Observable<Map<String, Object>> getArticle(@Query("uuid") String uuid);


    // 查询开票记录单条信息
    @POST("/app/v1/invoiceRecord/queryOneInvoiceRecord")
    Observable<Map<String, Object>> getInvoiceRecord(@Query("uuid") String uuid);

    @POST("/customer/getInfo")
    Observable<Map<String, Object>> getCustomerInfo();


    @POST("/charge/one")
    Observable<Map<String, Object>> getChargeOne(@Query("uuid") String uuid);

    // 查询开票列表
    @POST("/app/v1/invoiceRecord/queryChargeOrderPage")
    Observable<Map<String, Object>> getInvoiceChargeOrderPage(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );

    // 查询开票记录分页信息
    @POST("/app/v1/invoiceRecord/queryInvoiceRecordPage")
    Observable<Map<String, Object>> getInvoiceRecordPage(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );

    /**
     * Gson serializes the map's values by their runtime types, so nested maps and lists in
     * invoiceData become nested JSON.
     */
    @POST("/app/v1/invoiceRecord/invoiceApply")
    Observable<Map<String, Object>> applyInvoice(
            @Body Map<String, Object> invoiceData
    );

    @POST("/properties/getCancelAccountIconVersionVivo")
    Observable<Map<String, Object>> getCancelAccountIconVivo();


    // 查询开票记录分页展示的单条信息
    @POST("/app/v1/invoiceRecord/pageInvoiceChargeRecordRlt")
    Observable<Map<String, Object>> getInvoiceChargeRecordPage(
            @Query("uuid") String uuid,
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );

    /**
     * Both coordinates are primitive doubles and are always sent with the park uuid.
     */
    @POST("/v5/park/parkOne")
    Observable<Map<String, Object>> getParkOne(
            @Query("longitude") double longitude,
            @Query("latitude") double latitude,
            @Query("uuid") String uuid
    );

    @POST("/properties/getHomeColor")
    Observable<Map<String, Object>> getHomeColor();

    @POST("/redPacketRain/recordList")
    Observable<Map<String, Object>> getRedPacketRecordList(@Query("activityUuid") String activityUuid);

    @POST("/v1/message/getOne")
    Observable<Map<String, Object>> getMessage(
            @Query("uuid") String uuid,
            @Query("type") int type
    );

    @POST("/v2/record/chargeOne")
    Observable<Map<String, Object>> getChargeRecordOne(@Query("uuid") String uuid);

    @POST("/customer/getListSuggestion")
    Observable<Map<String, Object>> getSuggestionList(
            @Query("pageSize") int pageSize,
            @Query("pageNum") int pageNum
    );

    /**
     * Same path as register. Retrofit keeps the declared order, so the query reads mobile, code,
     * carCode, pwd, carTypeUuid.
     */
    @POST("/customer/registry")
    Observable<Map<String, Object>> registerWithCar(
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("carCode") String carCode,
            @Query("pwd") String pwd,
            @Query("carTypeUuid") String carTypeUuid
    );

    /**
     * Takes the order number under the query name orderNum, as pollChargeStatus does.
     */
    @POST("/v2/charge/endCharge")
    Observable<Map<String, Object>> endCharge(@Query("orderNum") String orderNum);

    /**
     * Sends the same three query names as register, to a different path.
     */
    @POST("/customer/findPwd")
    Observable<Map<String, Object>> findPassword(
            @Query("mobile") String mobile,
            @Query("code") String code,
            @Query("pwd") String pwd
    );

    @POST("/activity/getInvitationRecord")
    Observable<Map<String, Object>> getInvitationRecord(@Query("activityUuid") String activityUuid);

    @POST("/v1/message/read")
    Observable<Map<String, Object>> readMessage(@Query("uuid") String uuid);
}
