/*
 * Loads one member coupon from the server and renders its details, with actions to view its usable
 * services, view the cards it stacks with, and delete it. initData reads the intent extras and
 * calls getCouponById. On success that call stores mCouponBean and calls showCoupon, which fills
 * the views according to the coupon type. On failure it shows a dialog whose confirm button closes
 * the screen. mCouponBean and listMap are set only by the load's success callback, and the click
 * and delete handlers read them. A successful delete posts UpDataListEvent(8) on the EventBus and
 * then finishes.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab1.coupon;

import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AvailableService;
import com.gallerel.xiyijiang.bean.CouponsBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.ServiceItemDetailDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CouponActivity extends BaseActivity {
    /**
     * Stays null until getCouponById succeeds; the restrictions click and delCoupon check for null
     * before using it.
     */
    private CouponsBean mCouponBean;
    /**
     * tv_startuseFee (lower-case u) is the "满…元可用" line on the coupon face, which showCoupon sets
     * per type. tv_startUseFee (declared below) is the value inside the ll_startUseFee detail row.
     */
    private TextView tv_lname, tv_name, tv_desc, tv_date, tv_d_name, tv_d_desc, tv_qtype, tv_qdata, tv_maxname, tv_d_date, tv_startuseFee, tv_frequency;
    private LinearLayout ll_desc, ll_coupontab, ll_scope, ll_startUseFee, ll_frequency;
    private String couponId;
    private String name;
    private String phone;
    private String userId;
    private String originalMid;
    private TextView tv_startUseFee;
    private TextView mTvRestrictions;
    /**
     * Taken from the coupon's card name list and passed to the stacking dialog; when it is null or
     * empty, tapping the restrictions text does nothing.
     */
    private Map<String, List<String>> listMap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    public void initUI() {
        setToolBarTitle("优惠券详情");
        tv_lname = findViewById(R.id.tv_lname);
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);
        tv_date = findViewById(R.id.tv_date);
        tv_d_name = findViewById(R.id.tv_d_name);
        ll_desc = findViewById(R.id.ll_desc);
        tv_d_desc = findViewById(R.id.tv_d_desc);
        tv_qtype = findViewById(R.id.tv_qtype);
        tv_qdata = findViewById(R.id.tv_qdata);
        ll_coupontab = findViewById(R.id.ll_coupontab);
        tv_d_date = findViewById(R.id.tv_d_date);
        tv_startuseFee = findViewById(R.id.tv_startuseFee);
        tv_maxname = findViewById(R.id.tv_maxname);

        ll_startUseFee = findViewById(R.id.ll_startUseFee);
        tv_startUseFee = findViewById(R.id.tv_startUseFee);

        ll_frequency = findViewById(R.id.ll_frequency);
        tv_frequency = findViewById(R.id.tv_frequency);

        ll_scope = findViewById(R.id.ll_scope);
        ll_scope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mCouponBean directly, so the dialog can only be built after the load has
                // succeeded.
                ServiceItemDetailDialog serviceItemDetailDialog = new ServiceItemDetailDialog(CouponActivity.this,
                        R.style.myDialogTheme, mCouponBean.getAvailableService());
                serviceItemDetailDialog.show();
            }
        });

        mTvRestrictions = (TextView) findViewById(R.id.tv_restrictions);
        mTvRestrictions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCouponBean==null){
                    Toast.makeText(CouponActivity.this,"请选中券类型",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The bean can be present while the map is still empty, so both checks are needed
                // before opening the list dialog.
                if (listMap == null || listMap.size() == 0) return;
                //显示叠加列表
                DialogUtils.showDJQListDialog(CouponActivity.this,listMap, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    @Override
    public void initData() {
        //name phone userId
        name = getIntent().getStringExtra("name");
        // couponId, userId and originalMid become the request parameters in getCouponById; name
        // and phone are used only in the delete confirmation text.
        phone = getIntent().getStringExtra("phone");
        userId = getIntent().getStringExtra("userId");
        originalMid = getIntent().getStringExtra("originalMid");
        couponId = getIntent().getStringExtra("couponId");
        getCouponById();
    }

    @Override
    public void addMenu(Menu menu) {
        // The item has an empty title and is shown only by its icon, always in the toolbar.
        MenuItem deleteItem = menu.add("");
        deleteItem.setIcon(R.mipmap.ic_voice_delect);
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Without the "app_del_member_coupon" permission the user sees a toast and no
                // confirmation dialog opens.
                if (!ToolsUtils.getPermissions(CouponActivity.this, "app_del_member_coupon")) {
                    Toast.makeText(CouponActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("您正在永久删除会员");
                // A non-empty name is shown in preference to the phone; if both are empty, the
                // message has no bracketed part at all.
                if (name != null && name.length() > 0) {
                    stringBuffer.append("（" + name + "）");
                } else if (phone != null && phone.length() > 0) {
                    stringBuffer.append("（" + phone + "）");
                }
                stringBuffer.append("的优惠券，删除后不能恢复，请确认当前操作?");
                DialogUtils.showMessageDialog(CouponActivity.this, R.mipmap.img_error, stringBuffer.toString(), "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();
                        // Deletion runs only from the confirm button; cancel just closes the
                        // dialog.
                        delCoupon();
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                return false;
            }
        });
    }


    private void delCoupon() {
        // Guards against deleting before the coupon has loaded, because both parameters below need
        // its id.
        if (mCouponBean == null) return;
        // The sign is an MD5 digest of a fixed prefix followed by the coupon's $oid, and that same
        // $oid is sent as memberCouponId, so both parameters must come from one value.
        OkGo.<LzyResponse<Void>>post(Urls.URL_coupon_delCoupon)
                .tag(this)
                .params("sign", MD5Utils.encode("SIGN_SALT_PLACEHOLDER" + mCouponBean.get_id().get$oid()))
                .params("memberCouponId", mCouponBean.get_id().get$oid())
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(CouponActivity.this, "删除成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                // The list-refresh event and finish wait until the success bubble
                                // has hidden, so the user sees the confirmation before the screen
                                // closes.
                                EventBus.getDefault().post(new UpDataListEvent(8));
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        // On failure the screen stays open with the coupon still shown; both
                        // buttons only dismiss the dialog.
                        DialogUtils.showMessageDialog(CouponActivity.this, R.mipmap.img_error, "失败", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();

                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }


    /**
     * Sends couponId, userId and originalMid from the intent. The DialogCallback is tied to this
     * activity, and the request is tagged with it.
     */
    public void getCouponById() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("couponId", couponId);
        httpParams.put("userId", userId);
        httpParams.put("originalMid", originalMid);
        OkGo.<LzyResponse<CouponsBean>>post("https://api.laundry.example/acc/soa/appApi/getCouponById")
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback<LzyResponse<CouponsBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<CouponsBean>> response) {
                        mCouponBean = response.body().data;
                        // showCoupon dereferences the bean throughout, so it is called only after
                        // the field has been set here.
                        showCoupon();
                    }

                    @Override
                    public void onError(Response<LzyResponse<CouponsBean>> response) {
                        HttpErrorException exception = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(CouponActivity.this, R.mipmap.img_error, "优惠券详情", exception.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // Confirming the error closes the screen, since nothing can be
                                // shown without data; cancel leaves an unfilled page.
                                finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }


    /**
     * Fills every label from mCouponBean. Each AmountUtils.changeF2Y call sits in its own try
     * block, so one failed conversion leaves that label unchanged while the rest still render.
     */
    private void showCoupon() {

        //启用条件
        long startUseFee = mCouponBean.getStartUseFee();
        // A threshold of zero or less hides the detail row entirely.
        if (startUseFee > 0) {
            ll_startUseFee.setVisibility(View.VISIBLE);
            try {
                tv_startUseFee.setText(AmountUtils.changeF2Y(startUseFee));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ll_startUseFee.setVisibility(View.GONE);
        }
        // The face badge is hidden first; the type branches for 5, 1 and 3 show it again when the
        // threshold is above zero, while types 4 and 2 leave it hidden.
        tv_startuseFee.setVisibility(View.GONE);

        //每单限用次数
        if (mCouponBean.getLimitCount() > 0) {
            ll_frequency.setVisibility(View.VISIBLE);
            // The "" prefix turns the count into a String, so setText does not treat the int as a
            // resource id.
            tv_frequency.setText("" + mCouponBean.getLimitCount());
        } else {
            ll_frequency.setVisibility(View.GONE);
            tv_frequency.setVisibility(View.GONE);
        }

        //可用范围
        List<AvailableService> availableService = mCouponBean.getAvailableService();
        // The row is shown for any non-null list, even an empty one.
        if (availableService != null) {
            ll_scope.setVisibility(View.VISIBLE);
        } else {
            ll_scope.setVisibility(View.GONE);
        }

        //券类型
        tv_qtype.setText(mCouponBean.getName());

        //叠加券
        listMap = mCouponBean.getCardNameList();
        tv_name.setText(mCouponBean.getName());
        List<String> cardName = mCouponBean.getCardName();
        // The names are joined with commas, so a list of A and B gives "与A,B叠加使用"; a null or empty
        // list gives the no-combination text.
        if (cardName != null && cardName.size() > 0) {
            mTvRestrictions.setText("与" + ToolsUtils.listToString(cardName, ",") + "叠加使用");
        } else {
            mTvRestrictions.setText("不与会员卡组合使用");
        }


        //折扣券
        if (mCouponBean.getType() == 5) {
            tv_d_name.setText("折扣券");
            tv_lname.setText("折\n扣\n券");
            NumberFormat nf = NumberFormat.getInstance();
            ll_coupontab.setVisibility(View.VISIBLE);
            tv_qdata.setText(nf.format(mCouponBean.getDiscount() / 100));
            tv_maxname.setText(nf.format(mCouponBean.getDiscount() / 10) + "折");
            if (startUseFee > 0) {
                try {
                    tv_startuseFee.setVisibility(View.VISIBLE);
                    tv_startuseFee.setText("满" + AmountUtils.changeF2Y(startUseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // 现金券
        else if (mCouponBean.getType() == 1) {
            tv_d_name.setText("现金券");
            tv_lname.setText("现\n金\n券");
            ll_coupontab.setVisibility(View.VISIBLE);
            try {
                tv_qdata.setText(AmountUtils.changeF2Y(mCouponBean.getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SpannableString spannableString = new SpannableString(AmountUtils.changeF2Y(mCouponBean.getFee()) + "元");
                // The span covers only the last character, shrinking the trailing "元" to 60% of
                // the amount's size.
                spannableString.setSpan(new RelativeSizeSpan(0.6f), spannableString.length() - 1, spannableString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_maxname.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (startUseFee > 0) {
                try {
                    tv_startuseFee.setVisibility(View.VISIBLE);
                    tv_startuseFee.setText("满" + AmountUtils.changeF2Y(startUseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //免配送
        else if (mCouponBean.getType() == 4) {
            tv_maxname.setText("免费\n上门");
            tv_d_name.setText("免费上门券");
            tv_lname.setText("免\n配\n送");
            // Free-delivery and single-item coupons have no amount, so the amount block is hidden.
            ll_coupontab.setVisibility(View.GONE);
        }
        //单品免单
        else if (mCouponBean.getType() == 2) {
            tv_maxname.setText("单品\n免单");
            tv_d_name.setText("单品免单券");
            tv_lname.setText("单\n品\n免\n单\n券");
            ll_coupontab.setVisibility(View.GONE);
        }
        //特价券
        else if (mCouponBean.getType() == 3) {
            tv_maxname.setText("特价券");
            tv_d_name.setText("特价券");
            try {
                // Replaces the coupon name set above with the price, so a special-price coupon
                // shows its amount where the others show their name.
                tv_name.setText(AmountUtils.changeF2Y(mCouponBean.getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (startUseFee > 0) {
                try {
                    tv_startuseFee.setVisibility(View.VISIBLE);
                    tv_startuseFee.setText("满" + AmountUtils.changeF2Y(startUseFee) + "元可用");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tv_lname.setText("特\n价\n券");
            ll_coupontab.setVisibility(View.VISIBLE);
            tv_qtype.setText("券金额");
            try {
                tv_qdata.setText(AmountUtils.changeF2Y(mCouponBean.getFee()) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String desc = mCouponBean.getDesc();
        tv_desc.setText(mCouponBean.getDesc());
        // tv_desc is always set, but the detail row appears only for a non-empty description.
        if (desc != null && desc.length() > 0) {
            ll_desc.setVisibility(View.VISIBLE);
            tv_d_desc.setText(desc);
        } else {
            ll_desc.setVisibility(View.GONE);
        }

        try {
            // Both date labels show the same start-to-end range. Any exception here, for example a
            // null start or end time, replaces both labels with the parse-error text.
            tv_d_date.setText(ToolsUtils.getDataYMD(mCouponBean.getStartTime().get$date()) + "～" + ToolsUtils.getDataYMD(mCouponBean.getEndTime().get$date()));
            tv_date.setText(ToolsUtils.getDataYMD(mCouponBean.getStartTime().get$date()) + "～" + ToolsUtils.getDataYMD(mCouponBean.getEndTime().get$date()));
        } catch (Exception e) {
            tv_d_date.setText("数据解析异常");
            tv_date.setText("数据解析异常");
        }

    }
}
