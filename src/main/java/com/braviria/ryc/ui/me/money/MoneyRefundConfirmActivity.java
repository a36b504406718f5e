/*
 * Confirmation screen for a refund split across several earlier payments. initViews reads the
 * formatted total and the refunds list from the Intent extras, wraps each refund map in an
 * AdapterTypeBean for a non-scrolling list, and shows the count and the total. The commit button
 * calls submitRefund, which sends the same refunds list back to the server behind a non-cancelable
 * loading dialog. On code 1 it opens the success screen and closes itself; otherwise it shows the
 * server message as a toast.
 */
package com.braviria.ryc.ui.me.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.widget.NoScrollListView;

import app.crash.list.BaseListAdapter;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import lib.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoneyRefundConfirmActivity extends BaseActivity {
    /**
     * Set once in initViews from the Intent and reused unchanged as the request body and as the
     * count sent to the success screen.
     */
    private List<Map<String, Object>> refunds;
    /**
     * Arrives already formatted with two decimals by the sender and is shown and forwarded as is.
     */
    private String  money="0.00";
    private List<AdapterTypeBean> refundItems = new ArrayList<>();
    private BaseListAdapter refundAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_moneyrefundconfirm);
        initViews();
        afterInit();
    }
    private void afterInit(){

    }
    private void initViews(){

        Toolbar toolbar = findViewById(R.id.common_toolbar);
        initTitleToolbar("退款确认",toolbar);
        NoScrollListView listView=findViewById(R.id.amount_list);
        Intent intent = getIntent();
        money = intent.getStringExtra("money");
        // Falls back to "0.00" when the extra is missing or empty.
        if(money==null || TextUtils.isEmpty(money))money="0.00";
        // An empty ArrayList is the fallback argument when the refunds extra is absent.
        refunds=ConvertUtil.firstNonEmpty(intent.getSerializableExtra("refunds"),new ArrayList<>());

        refundItems.clear();
        for(int i=0;i< refunds.size();i++){
            AdapterTypeBean item = new AdapterTypeBean();
            // Every row gets type 1; bindView does not read it.
            item.setType(1);
            item.setData(refunds.get(i));
            refundItems.add(item);
        }
        TextView tips=findViewById(R.id.money_important_text);
        // The count is the number of refund entries, so three maps give 3 in the tip.
        tips.setText("确认退款后，将按最新"+refundItems.size()+"笔充值记录原路返回");

        TextView totalMoneyText=findViewById(R.id.differen_mony);
        totalMoneyText.setText("\u00a5"+money);


        refundAdapter = new BaseListAdapter<AdapterTypeBean>(refundItems, this, R.layout.activity_me_moneyreturnsuccess_item_layout) {
            @Override
            public void bindView(ViewHolder holder, AdapterTypeBean item) {
                Map<String, Object> refund = item.getData();
                ImageView icon=holder.findImageView(com.braviria.ryc.R.id.icon);
                TextView remark=holder.findTextView(R.id.text_name);
                TextView amount=holder.findTextView(R.id.text_number);
                Integer type = ConvertUtil.toInteger(refund.get("type"));
                // Type 0 gets the zhifubao icon and its label; any other value gets the wechat
                // icon and label.
                if(type==0){
                    icon.setImageResource(R.mipmap.zhifubao_icon);
                    remark.setText("支付宝支付");
                } else {
                    icon.setImageResource(R.mipmap.wechat_icon);
                    remark.setText("微信支付");
                }
                // refundMoney is in hundredths: 2550 shows as 25.50 followed by the unit
                // character.
                Double money = ConvertUtil.toDouble(refund.get("refundMoney")) / 100d;
                String monenyValue = ConvertUtil.formatDecimal(money, 2);
                amount.setText(monenyValue  + "元");

            }
        };
        listView.setAdapter(refundAdapter);
        TextView commitBtn=findViewById(R.id.money_refund_btn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交退款
                submitRefund();
            }
        });
    }
    private void submitRefund(){
        // A new non-cancelable loading dialog for each submission blocks further taps until the
        // response or the error handler dismisses it.
        loadingDialog = new LoadingDialog(MoneyRefundConfirmActivity.this);
        loadingDialog.setMessage("请求中...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Clears the earlier request held in the inherited requestDisposable before the new one is
        // stored there.
        disposeRequest();
        requestDisposable= ApiClient.createAuthApi("https://app.example").doRefundMany(refunds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {

                        loadingDialog.dismiss();
                        Integer code= ConvertUtil.toInteger(response.get("code"));
                        // On code 1 the success screen gets status 0, pageType 1 and the refund
                        // count, and finish() removes this screen so Back does not return to an
                        // already submitted confirmation.
                        if (1 == code) {

                            Intent intent = new Intent(MoneyRefundConfirmActivity.this, MoneyRefundSuccessActivity.class);
                            intent.putExtra("status", 0);
                            intent.putExtra("money",money);
                            intent.putExtra("pageType",1);
                            intent.putExtra("refundsCount",refunds.size());
                            startActivity(intent);
                            finish();

                        }else{
                            String msg = ConvertUtil.toStringSafe(response.get("msg"));
                            showToast(msg, Toast.LENGTH_SHORT);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The loading dialog is dismissed on the error path too, so the commit
                        // button can be tapped again after a failure.
                        loadingDialog.dismiss();
                        showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }
}
