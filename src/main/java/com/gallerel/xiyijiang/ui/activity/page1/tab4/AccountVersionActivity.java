/*
 * Shows the merchant's software version and whether each of three features (unlimitedPhoto,
 * clothConsolidation, wxMarketing) is open, plus the remaining photo capacity. initData reads the
 * "isUniversal" value from SPUtils and the merchant config from AppUtils. A value of 0 goes to
 * showProfessional, which marks every feature open. Any other value goes to showOther, which
 * follows each feature's flag and may fetch the capacity from the server. The open button sets
 * needUpdateData and calls openWx. The next onResume then runs getIndex, which stores fresh server
 * values and runs initData again. initData depends on the views that initUI binds.
 */
package com.gallerel.xiyijiang.ui.activity.page1.tab4;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesImgCapacity;
import com.gallerel.xiyijiang.bean.ClothesImgCapacityBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.request.IndexBean;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class AccountVersionActivity extends BaseActivity {
    /**
     * The State/Time views form one pair per feature; takePhotoNumText, maxClothesImgCount and
     * deadlineDateText show the photo capacity inside remainingLayout.
     */
    private TextView merchantVersionText,unlimitedPhotoState,
            clothConsolidationState,wxMarketingState,takePhotoNumText,
            unlimitedPhotoTime,clothConsolidationTime,wxMarketingTime,maxClothesImgCount,tvTip,deadlineDateText;
    private Button btnOpen;
    private LinearLayout updateProfessionLayout, remainingLayout;

    /**
     * Replaced from AppUtils in initData, showOther and showProfessional, and from the server
     * response in getIndex.
     */
    private IndexBean.MerchantConfig merchantConfig;
    /**
     * 0 selects the professional layout; any other value is passed to ToolsUtils.getUniversalName
     * for the version label. It is persisted under "isUniversal".
     */
    private int universal;
    //点击开通后才变true，回到页面时重刷数据
    private boolean needUpdateData=false;
    @Override
    public int getLayoutId() {
        return R.layout.activity_account_version;
    }

    @Override
    public void initUI() {
        setToolBarTitle("软件版本");
        btnOpen = findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(v -> {
            //跳转小程序，回显示再请求数据
            needUpdateData=true;
            // Both ids come from SPUtils with an empty default, so a missing value still yields a
            // parameter such as "mId=" with nothing after it.
            openWx("pages/modules/buy/index?type=blemish&mId="+ SPUtils.get(GApp.getgApp(),"merchantId","")+"&pMid="+SPUtils.get(GApp.getgApp(),"pMid",""));
        });
        takePhotoNumText = findViewById(R.id.takePhotoNumText);
        maxClothesImgCount = findViewById(R.id.maxClothesImgCount);
        deadlineDateText = findViewById(R.id.deadlineDateText);
        remainingLayout =findViewById(R.id.remainingLayout);
        merchantVersionText =findViewById(R.id.merchantVersionText);
        unlimitedPhotoState =findViewById(R.id.unlimitedPhotoState);
        unlimitedPhotoTime = findViewById(R.id.unlimitedPhotoTime);
        clothConsolidationState =findViewById(R.id.clothConsolidationState);
        clothConsolidationTime = findViewById(R.id.clothConsolidationTime);
        wxMarketingState =findViewById(R.id.wxMarketingState);
        wxMarketingTime = findViewById(R.id.wxMarketingTime);
        tvTip = findViewById(R.id.tvTip);
    }

    @Override
    public void initData() {
        // The stored value must be an Integer for this cast; when nothing has been stored, the
        // default 0 leads to the professional layout.
        universal = (int) SPUtils.get(this, "isUniversal", 0);
        merchantConfig = AppUtils.getMerchantConfig(this);
        if (universal != 0) {
            showOther();
            // With the photo feature open, the capacity block is hidden and "unlimited" is shown;
            // otherwise getClothesImgCapacity fills it in asynchronously.
            if(merchantConfig.getClothesPhoto().getFlag()){
                remainingLayout.setVisibility(View.GONE);
                takePhotoNumText.setText("拍照无限次数");
                takePhotoNumText.setTextColor(getResources().getColor(R.color.color_A26618));
            }else{
                //另取次数
                getClothesImgCapacity();
            }
        } else {
            showProfessional();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh runs only after the open button was tapped; the first resume and ordinary
        // returns skip the network call.
        if (needUpdateData) {
            getIndex();
        }
    }

    /**
     * GET request keyed by merchantId; on success it shows the remaining count and limit, and on
     * error it shows a dialog.
     */
    private void getClothesImgCapacity() {
        OkGo.<LzyResponse<ClothesImgCapacityBean>>get("https://api.laundry.example/acc/soa/appApi/clothesImgCapacity")
                .params("merchantId", (String) SPUtils.get(this, "merchantId", ""))
                .execute(new JsonCallback<LzyResponse<ClothesImgCapacityBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<ClothesImgCapacityBean>> response) {
                        ClothesImgCapacityBean clothesImgCapacityBean=response.body().data;

                        remainingLayout.setVisibility(View.VISIBLE);
                        // The remaining count is the maximum minus the count used; for example, a
                        // maximum of 500 with 120 used displays "剩余380张".
                        takePhotoNumText.setText("剩余"+(clothesImgCapacityBean.getMaxClothesImgCount()-clothesImgCapacityBean.getClothesImgCount())+"张");
                        takePhotoNumText.setTextColor(getResources().getColor(R.color.color_blue));
                        // The limit is shown per natural year, and the end time is shown as the
                        // server returns it.
                        maxClothesImgCount.setText(clothesImgCapacityBean.getMaxClothesImgCount()+"张/自然年");
                        deadlineDateText.setText("截至"+clothesImgCapacityBean.getEndTime());

                    }

                    @Override
                    public void onError(Response<LzyResponse<ClothesImgCapacityBean>> response) {
                        // The error details are taken from the response to fill the dialog
                        // message.
                        HttpErrorException httpErrorException= HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(AccountVersionActivity.this, R.mipmap.img_error,"查询瑕疵照容量失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                // Closing through the confirm button also finishes the activity,
                                // so the page is not left showing without capacity data.
                                dialog.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                // Cancel only dismisses the dialog and keeps the page open.
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Every feature is marked open here without checking its flag; only the open date differs per
     * feature.
     */
    private void showProfessional() {
        btnOpen.setVisibility(View.GONE);
        tvTip.setVisibility(View.VISIBLE);
        merchantVersionText.setText("专业版");
        merchantVersionText.setBackground(getResources().getDrawable(R.drawable.profession_bg));

        remainingLayout.setVisibility(View.GONE);
        takePhotoNumText.setText("拍照无限次数");
        takePhotoNumText.setTextColor(getResources().getColor(R.color.color_A26618));

        // Re-reads the config so this method does not depend on initData's earlier read.
        merchantConfig = AppUtils.getMerchantConfig(this);
        unlimitedPhotoState.setText("已开通");
        unlimitedPhotoState.setTextColor(getResources().getColor(R.color.green_wallet));
        // When a feature has no create time, the merchant's account-open time from SPUtils is used
        // instead (a long, default 0L).
        if (merchantConfig.getClothesPhoto().getCreateTime() != null) {
            unlimitedPhotoTime.setText("开通于" + ToolsUtils.getDataBiasYMD(merchantConfig.getClothesPhoto().getCreateTime().get$date()));
        } else {
            unlimitedPhotoTime.setText("开通于" + ToolsUtils.getDataBiasYMD((long) SPUtils.get(this, "merchantOpenAccountTime", 0L)));
        }
        unlimitedPhotoTime.setVisibility(View.VISIBLE);
        clothConsolidationState.setText("已开通");
        clothConsolidationState.setTextColor(getResources().getColor(R.color.green_wallet));
        // This fallback works the same way as the photo feature's.
        if (merchantConfig.getClothesTidy().getCreateTime() != null) {
            clothConsolidationTime.setText("开通于" + ToolsUtils.getDataBiasYMD(merchantConfig.getClothesTidy().getCreateTime().get$date()));
        } else {
            clothConsolidationTime.setText("开通于" + ToolsUtils.getDataBiasYMD((long) SPUtils.get(this, "merchantOpenAccountTime", 0L)));

        }

        clothConsolidationTime.setVisibility(View.VISIBLE);
        wxMarketingState.setText("已开通");
        wxMarketingState.setTextColor(getResources().getColor(R.color.green_wallet));
        // This fallback works the same way as the photo feature's.
        if (merchantConfig.getWechatOnline().getCreateTime() != null) {
            wxMarketingTime.setText("开通于" + ToolsUtils.getDataBiasYMD(merchantConfig.getWechatOnline().getCreateTime().get$date()));
        } else {
            wxMarketingTime.setText("开通于" + ToolsUtils.getDataBiasYMD((long) SPUtils.get(this, "merchantOpenAccountTime", 0L)));
        }
        wxMarketingTime.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the open button, hides the tip, and labels the version by the universal value; each
     * feature then gets green "opened" with a date or red "not opened" with its time view hidden.
     */
    private void showOther() {
        btnOpen.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.GONE);
        merchantVersionText.setText(ToolsUtils.getUniversalName(universal));
        merchantVersionText.setBackground(getResources().getDrawable(R.drawable.normal_bg));
        merchantConfig = AppUtils.getMerchantConfig(this);
        if (merchantConfig.getClothesPhoto().getFlag()) {
            unlimitedPhotoState.setText("已开通");
            unlimitedPhotoState.setTextColor(getResources().getColor(R.color.green_wallet));
            // In this branch the create time is read directly, with no fallback to the
            // account-open time.
            unlimitedPhotoTime.setText("开通于" + ToolsUtils.getDataBiasYMD(merchantConfig.getClothesPhoto().getCreateTime().get$date()));
            unlimitedPhotoTime.setVisibility(View.VISIBLE);
        } else {
            unlimitedPhotoState.setText("未开通");
            unlimitedPhotoState.setTextColor(getResources().getColor(R.color.red));
            unlimitedPhotoTime.setVisibility(View.GONE);
        }
        if (merchantConfig.getClothesTidy().getFlag()) {
            clothConsolidationState.setText("已开通");
            clothConsolidationState.setTextColor(getResources().getColor(R.color.green_wallet));
            clothConsolidationTime.setText("开通于" + ToolsUtils.getDataBiasYMD(merchantConfig.getClothesTidy().getCreateTime().get$date()));
            clothConsolidationTime.setVisibility(View.VISIBLE);
        } else {
            clothConsolidationState.setText("未开通");
            clothConsolidationState.setTextColor(getResources().getColor(R.color.red));
            clothConsolidationTime.setVisibility(View.GONE);
        }

        if (merchantConfig.getWechatOnline().getFlag()) {
            wxMarketingState.setText("已开通");
            wxMarketingState.setTextColor(getResources().getColor(R.color.green_wallet));
            wxMarketingTime.setText("开通于" + ToolsUtils.getDataBiasYMD(merchantConfig.getWechatOnline().getCreateTime().get$date()));
            wxMarketingTime.setVisibility(View.VISIBLE);
        } else {
            wxMarketingState.setText("未开通");
            wxMarketingState.setTextColor(getResources().getColor(R.color.red));
            wxMarketingTime.setVisibility(View.GONE);
        }

    }




    /**
     * POSTs with status 3, the stored role (default 0) and allOrderStatus "1,2"; tagging with this
     * activity lets OkGo cancel the request by tag.
     */
    private void getIndex() {
        int role = (int) SPUtils.get(this, "role", 0);
        //接着调用index接口
        OkGo.<LzyResponse<IndexBean>>post("https://api.laundry.example/acc/soa/appApi/index")
                .tag(this)
                .params("status", 3)
                .params("role", role)
                .params("allOrderStatus", "1,2")
                .execute(new JsonCallback<LzyResponse<IndexBean>>() {
                    @Override
                    public void onSuccess(Response<LzyResponse<IndexBean>> response) {
                        IndexBean indexBean = response.body().getData();
                        // The server config and universal replace the cached fields before they
                        // are persisted below.
                        merchantConfig = indexBean.getMerchantConfig();
                        universal = indexBean.getUniversal();
                        Gson gson = new Gson();
                        String json = gson.toJson(merchantConfig);
                        // The config is saved as JSON under "modelSwitch"; universal is saved
                        // under "isUniversal", which initData reads back.
                        SPUtils.put(AccountVersionActivity.this, "modelSwitch", json);
                        SPUtils.put(AccountVersionActivity.this, "isUniversal", universal);
                        //瑕疵照次数
                        ClothesImgCapacity clothesImgCapacity= indexBean.getClothesImgCapacity();
                        // When the response has no capacity, GApp.clothesImgCapacityFlag keeps its
                        // previous value.
                        if (clothesImgCapacity != null) {
                            GApp.clothesImgCapacityFlag = clothesImgCapacity.getStatus();
                        }
                        // The flag is reset before re-rendering so later resumes don't refetch.
                        needUpdateData=false;
                        // This must run after the SPUtils writes because initData reads universal
                        // from SPUtils, not from the field.
                        initData();


                    }
                });

    }





}
