/*
 * Shows one shop item, a coupon when the "type" extra is 0 or a physical product otherwise,
 * identified by the "uuid" extra. onCreate sets up the views and both dialogs first, then loads
 * the matching detail; the coupon load also writes the point cost into the confirm dialog. For a
 * coupon, the exchange button runs a limit check, then the confirm dialog, then the exchange
 * request, then the success dialog, which leads to the record screen. For a product, a limit check
 * is followed by sending the loaded detail map as JSON to the address screen. Detail loads are
 * kept in detailDisposable and exchange-flow calls in requestDisposable, so that one does not
 * cancel the other.
 */
package com.braviria.ryc.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.ui.member.shop_address.Shop01Activity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import com.bumptech.glide.Glide;

public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener {
    //数据
    private int exchangeType;
    /**
     * Passed as the item id to every request on this screen.
     */
    private String goodsId;
    /**
     * Set only when the product detail arrives; goToAddress forwards it to the next screen.
     */
    private Map<String, Object> detailData;
    // The detail load is tracked apart from requestDisposable so an exchange request does not cancel it.
    private Disposable detailDisposable;
    //ui
    private ImageView productImage;
    private TextView priceIntText;
    private TextView priceDecimalText;
    private TextView nameText;
    private TextView stockText;
    private TextView priceText;
    private TextView descText;

    /**
     * The type chosen in onCreate decides whether the background view or the product image is
     * visible, and which title is used.
     */
    private void initViews() {
        View bgView = findViewById(R.id.bg_view);
        productImage = findViewById(R.id.productImage);
        TextView pageTitleText = findViewById(R.id.pageTitle);
        if (this.exchangeType == 0) { //优惠券
            initTitleToolbar("优惠券详情", findViewById(R.id.toolbar));
            bgView.setVisibility(View.VISIBLE);
            productImage.setVisibility(View.INVISIBLE);
            pageTitleText.setText("优惠券详情");
        } else { //实体商品
            initTitleToolbar("商品详情", findViewById(R.id.toolbar));
            bgView.setVisibility(View.INVISIBLE);
            productImage.setVisibility(View.VISIBLE);
            pageTitleText.setText("商品详情");
        }
        priceIntText = findViewById(R.id.priceIntText);
        priceDecimalText = findViewById(R.id.priceDecimalText);
        nameText = findViewById(R.id.nameText);
        stockText = findViewById(R.id.stockText);
        priceText = findViewById(R.id.priceText);
        descText = findViewById(R.id.descText);
        findViewById(R.id.exchangeBtn).setOnClickListener(this);
    }

    /**
     * Only the coupon path calls this. The confirm dialog is shown only when the server allows the
     * exchange; otherwise the server's "msg" is shown as a toast.
     */
    private void checkExchangeLimit() {
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://api.example")
                .getCouponExchangeLimit(goodsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<>());
                        boolean canExchangeLimit = ConvertUtil.toBoolean(result.get("canExchangeLimit"));
                        if (canExchangeLimit) {
                            exchangeDialog.show();
                        } else {
                            String msg = ConvertUtil.toStringSafe(result.get("msg"));
                            ShopDetailsActivity.this.showToast(msg, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    //------------------------ 兑换确认弹窗 ------------------------
    private CenterDialog exchangeDialog;
    /**
     * Kept as a field so loadCouponDetail can put the real point cost into the message once it is
     * known.
     */
    private TextView dialogMessage;
    private void initExchangeDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_basic, null);
        dialogMessage = dialogView.findViewById(R.id.messageText);
        TextView submitBtn = dialogView.findViewById(R.id.submitBtn);
        TextView cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        // Placeholder cost text, replaced by loadCouponDetail on success; for products this dialog
        // is never shown.
        dialogMessage.setText("本次兑换将消耗0积分，提交后不可取消！");
        submitBtn.setText("确定");
        cancelBtn.setText("取消");
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts, so it cannot be submitted
                // twice while the request runs.
                exchangeDialog.dismiss();
                exchangeCoupon();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchangeDialog.dismiss();
            }
        });
        exchangeDialog = new CenterDialog(this, dialogView, true, true);
    }

    /**
     * Takes the place of the limit-check subscription in requestDisposable, which has completed by
     * the time the user confirms.
     */
    private void exchangeCoupon() {
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://api.example")
                .exchangeCoupon(goodsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        Integer code = ConvertUtil.toInteger(map.get("code"));
                        // A "code" of 1 means accepted; a "result" of 1 selects the
                        // immediate-issue text, and any other result selects the pending-review
                        // text, in the same dialog.
                        if (1 == code) {
                            Integer result = ConvertUtil.toInteger(map.get("result"));
                            if (1 == result) {
                                successTitle.setText("领取成功");
                                successMessage.setText("优惠券兑换成功，请及时使用！可在“我的-优惠券”中查看。");
                            } else {
                                successTitle.setText("提交成功");
                                successMessage.setText("您的兑换申请已成功提交，审核通过后将直接发放至账号。");
                            }
                            successDialog.show();
                        } else {
                            String msg = ConvertUtil.toStringSafe(map.get("msg"));
                            ShopDetailsActivity.this.showToast(msg, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    //------------------------ 成功弹窗 ------------------------
    private CenterDialog successDialog;
    /**
     * Kept as fields so exchangeCoupon can change the title and message before showing the dialog.
     */
    private TextView successTitle;
    private TextView successMessage;
    private void initSuccessDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_basic_one_btn, null);
        successTitle = dialogView.findViewById(R.id.titleText);
        successMessage = dialogView.findViewById(R.id.messageText);
        TextView submitBtn = dialogView.findViewById(R.id.submitBtn);
        successTitle.setText("温馨提示");
        successMessage.setText("优惠券兑换成功，请及时使用！可在“我的-优惠券”中查看。");
        submitBtn.setText("知道了");
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the success dialog opens the record screen and finishes this one, so
                // going back does not return to a detail page that has already been exchanged.
                successDialog.dismiss();
                Intent intent = new Intent(ShopDetailsActivity.this, MemberRecordActivity.class);
                startActivity(intent);
                finish();
            }
        });
        successDialog = new CenterDialog(this, dialogView, true, true);
    }

    //------------------------ 优惠券详情 ------------------------
    private void loadCouponDetail() {
        // The result is stored in detailDisposable, not requestDisposable, so a later
        // disposeRequest from the exchange flow leaves this load running.
        disposeRequest();
        detailDisposable = ApiClient
                .createAuthApi("https://api.example")
                .getCouponOne(goodsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<>());
                        // The reduction is divided by 100 and formatted with 2 decimals, then
                        // split at the dot: 1250 becomes 12.5, shown as "12" in the integer view
                        // and ".50" in the decimal view.
                        String reduction = ConvertUtil.formatDecimal(ConvertUtil.toDouble(result.get("reduction")) / 100.0, 2);
                        priceIntText.setText(reduction.split("\\.")[0]);
                        reduction = "." + reduction.split("\\.")[1];
                        priceDecimalText.setText(reduction);
                        nameText.setText(ConvertUtil.toStringSafe(result.get("name")));
                        String stock = "剩余：" + ConvertUtil.formatDecimal(result.get("stock"), 0) + "张";
                        stockText.setText(stock);
                        String price = ConvertUtil.formatDecimal(result.get("price"), 0);
                        priceText.setText(price);
                        String desc = "使用说明：\n" + ConvertUtil.toStringSafe(result.get("useExplain")) +
                                "\n\n官方说明：\n" + ConvertUtil.toStringSafe(result.get("officialExplain")) +
                                "\n\n商品说明：\n" + ConvertUtil.toStringSafe(result.get("comment")) + "\n";
                        descText.setText(desc);
                        // Once the cost is known, the confirm dialog states it, for example 300
                        // points when "price" is 300.
                        String msg = "本次兑换将消耗" + price + "积分，提交后不可取消！";
                        dialogMessage.setText(msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    //------------------------ 商品详情 ------------------------
    private void loadGoodsDetail() {
        disposeRequest();
        detailDisposable = ApiClient
                .createAuthApi("https://api.example")
                .getEntityOne(goodsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // Stored in a field rather than a local, because goToAddress later
                        // serializes this same map for the address screen.
                        detailData = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<>());
                        Glide.with(ShopDetailsActivity.this)
                                .load(ConvertUtil.toStringSafe(detailData.get("imageUrl")))
                                .into(productImage);
                        nameText.setText(ConvertUtil.toStringSafe(detailData.get("name")));
                        String stock = "剩余：" + ConvertUtil.formatDecimal(detailData.get("stock"), 0) + "个";
                        stockText.setText(stock);
                        String price = ConvertUtil.formatDecimal(detailData.get("price"), 0);
                        priceText.setText(price);
                        String desc = "商品说明：\n" + ConvertUtil.toStringSafe(detailData.get("comment")) + "\n";
                        descText.setText(desc);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * The product counterpart of checkExchangeLimit: on approval, it opens the address screen and
     * finishes this one; on refusal, it shows the server's "msg" as a toast.
     */
    private void goToAddress() {
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://api.example")
                .getEntityExchangeLimit(goodsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<>());
                        boolean canExchangeLimit = ConvertUtil.toBoolean(result.get("canExchangeLimit"));
                        if (canExchangeLimit) {
                            Intent intent = new Intent(ShopDetailsActivity.this, Shop01Activity.class);
                            Gson gson = new Gson();
                            // The whole detail map travels as a JSON string in the "result" extra,
                            // so the address screen gets the name, price and image without another
                            // request.
                            String resultStr = gson.toJson(detailData);
                            intent.putExtra("result", resultStr);
                            startActivity(intent);
                            finish();
                        } else {
                            String msg = ConvertUtil.toStringSafe(result.get("msg"));
                            ShopDetailsActivity.this.showToast(msg, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchangeBtn: {
                if (this.exchangeType == 0) { //优惠券
                    checkExchangeLimit();
                } else { //实体商品
                    goToAddress();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" extra defaults to 0, which is the coupon path.
        this.exchangeType = getIntent().getIntExtra("type", 0);
        this.goodsId = getIntent().getStringExtra("uuid");
        //设置页面
        setContentView(R.layout.activity_shop_details);
        initViews();
        // Both dialogs are built before any load starts, so the detail callback and the click
        // handlers always find their views set.
        initExchangeDialog();
        initSuccessDialog();
        if (this.exchangeType == 0) { //优惠券
            loadCouponDetail();
        } else { //实体商品
            loadGoodsDetail();
        }
    }

    @Override
    protected void onDestroy() {
        // disposeRequest only covers requestDisposable, so the detail load is disposed here on its
        // own when the screen is destroyed.
        if (detailDisposable != null && !detailDisposable.isDisposed()) {
            detailDisposable.dispose();
        }
        super.onDestroy();
    }
}
