package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.MemberBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import com.gallerel.xiyijiang.ui.activity.home.MainActivity;
import com.gallerel.xiyijiang.ui.activity.page2.tab1andtab2.ReceiveClothesActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.OrderUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.widget.dialog.OnlyOneChoiceDialog;
import com.gallerel.xiyijiang.widget.dialog.SingleChoiceDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Order detail screen. orderStatusRoute picks the footer actions from the order status, the
 * point-order state, and the pay and settlement flags.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private Button btn_backhome;
    private TextView foot_tv10;
    private TextView foot_tv8;
    private TextView foot_tv_10;
    private TextView foot_tv_8;
    private LinearLayout ll_canvass;
    private LinearLayout ll_pay;
    private List<ClothesBean> mClothes;
    private LinearLayout mLiCollect;
    private LinearLayout mLiSign;
    private MemberBean memberBean;
    private OrdersBean ordersBean;
    private int payShow;
    private RelativeLayout rl_hint;
    private Button tv_tab_sign_1;
    private Button tv_tab_truepaybalance_1;
    private int usedClothesPay;
    /**
     * Replaced by the list the sign dialog returns, and read again after a partial sign or its
     * signature result.
     */
    private List<ClothesBean> selectClothesList = new ArrayList<>();
    /**
     * When true, it routes the order into the signing branch regardless of status.
     */
    private boolean factory30Flag = false;

    /**
     * Shows and wires the footer buttons for the current ordersBean status. It reads mClothes,
     * payShow, usedClothesPay and factory30Flag, so all of them must be set before it is called.
     */
    private void orderStatusRoute(boolean isNeedHint) {
        // Hidden first so that every branch starts from the same state. The block after the
        // branches sets the final value.
        findViewById(R.id.ll_cancle).setVisibility(View.GONE);
        ShopBean shopBeanTemp = AppUtils.getShopBean(this);
        int status=ordersBean.getStatus();
        Button btn_sgin_only = findViewById(R.id.btn_sgin_only);//部分签收
        Button btn_sgin_1 = findViewById(R.id.btn_sgin_1);//全部签收
        // Status 14 leaves every footer button as it is.
        if (status == 14) {
            // 状态14时不处理按钮
        } else if (status==1||status==2 ||(ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1&&ordersBean.getStatus()==3)) {
            ll_canvass.setVisibility(View.VISIBLE);
            mLiCollect.setVisibility(View.GONE);
            Button btn_canvass = findViewById(R.id.btn_canvass);
            btn_canvass.setVisibility(View.VISIBLE);
            btn_canvass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For pathFlag 3, 4 or 7 without third_config, only a disabled-feature message
                    // is shown and no pickup is started.
                    if ((ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4 || ordersBean.getPathFlag() == 7) && !ordersBean.getThird_config()) {
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "温馨提示","您的"+OrderUtils.getOrderPathFlag(ordersBean.getPathFlag())+"功能已禁用，请付费开通或者联系营销老师。", "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // pathFlag 3 offers only the courier option, which always calls
                        // orderCheck(false).
                        if (ordersBean.getPathFlag() == 3){
                            OnlyOneChoiceDialog.BuildDialog(OrderDeterMineActivity.this)
                                    .setTitle("选择揽收方式")
                                    .setContent2("京东物流取件")
                                    .setRightTextOrOnClick(new OnlyOneChoiceDialog.OnDialogClickConfirm() {
                                        @Override
                                        public void onConfirmClick() {
                                            orderCheck(false);
                                        }
                                    }).show();
                        }else {
                            SingleChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("选择揽收方式")
                                    .setContent1("门店上门取件")
                                    .setContent2("京东物流取件")
                                    .setRightTextOrOnClick(new SingleChoiceDialog.OnDialogClickConfirm() {
                                        @Override
                                        public void onConfirmClick(int i) {
                                            // Option 0 (store pickup) moves the order to status 2.
                                            // A point order with pointStatus 1 and status 3 uses
                                            // the point-order endpoint instead of the plain one.
                                            if (i == 0) {
                                                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1&&ordersBean.getStatus()==3) {
                                                    updateOrderStatus(2, "揽件标记", "https://api.laundry.example/acc/soa/appApi/updatePointOrderStatus");
                                                } else {
                                                    updateOrderStatus(2, "揽件标记", "https://api.laundry.example/acc/soa/appApi/updateOrderStatus");
                                                }
                                            } else if (i == 1) {
                                                // Option 1 (courier) passes true only for the same
                                                // point-order case.
                                                if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1&&ordersBean.getStatus()==3) {
                                                    orderCheck(true);
                                                } else {
                                                    orderCheck(false);
                                                }
                                            }
                                        }
                                    }).show();
                        }

                    }
                }
            });
            // If the status log contains 2, the collection row replaces the pickup row, except for
            // point orders with pointStatus 1, where both rows stay hidden.
            for (Integer i : ordersBean.getStatusLog()) {
                if (2 == i) {
                    ll_canvass.setVisibility(View.GONE);
                    btn_canvass.setVisibility(View.GONE);
                    if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1) {
                        mLiCollect.setVisibility(View.GONE);
                    } else {
                        mLiCollect.setVisibility(View.VISIBLE);
                    }
                }
            }
            rl_hint.setVisibility(View.GONE);
            String desc = ordersBean.getDesc();
            if (desc != null && desc.length() > 0) {
                foot_tv8.setVisibility(View.VISIBLE);
                foot_tv_8.setVisibility(View.VISIBLE);
                foot_tv_8.setText(desc);
            } else {
                foot_tv8.setVisibility(View.GONE);
                foot_tv_8.setVisibility(View.GONE);
            }

            String aboutClothesNum = ordersBean.getAboutClothesNum();
            // Shown only when the value is non-empty and pathFlag is not 8. pathFlag 3 or 4
            // relabels it and uses the 份 unit, other paths use 件 and keep the layout's label.
            if (!TextUtils.isEmpty(aboutClothesNum) && ordersBean.getPathFlag() != 8) {
                foot_tv_10.setVisibility(View.VISIBLE);
                foot_tv10.setVisibility(View.VISIBLE);
                if(ordersBean.getPathFlag() == 3 || ordersBean.getPathFlag() == 4){
                    foot_tv10.setText("预约份数：");
                    foot_tv_10.setText(aboutClothesNum + "份");
                }else {
                    foot_tv_10.setText(aboutClothesNum + "件");

                }
            }
            // When the clothes list is null, this returns before the start-collection listener is
            // attached, so that button keeps whatever listener it already had.
            if (null == ordersBean.getClothes()){
                return;
            }
            if (!(ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1)) {
                List<ClothesBean> clothes = ordersBean.getClothes();
                if (clothes != null) {
                    // Empties the order's own clothes list in place for every order except a point
                    // order with pointStatus 1, so any later reader of ordersBean.getClothes()
                    // sees an empty list.
                    clothes.clear();
                }
            }
            Button startClothes = (Button) mLiCollect.findViewById(R.id.btn_startclothes);
            startClothes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For status 2 with pickupWay 0, collection starts without the confirmation
                    // dialog. pickupWay is unboxed here, so it must not be null.
                    if (ordersBean.getStatus() == 2 && ordersBean.getPickupWay().intValue() == 0) {
                        startCollectClothes();
                        return;
                    }
                    DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "确定已经收到衣物了吗？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            startCollectClothes();
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else if (status == 16) {
            // isNeedHint is read only in this branch. When it is false, the footer offers
            // settlement alone.
            tv_tab_truepaybalance_1.setText("立即结算");
            ll_pay.setVisibility(View.VISIBLE);
            if (!isNeedHint) {
                tv_tab_sign_1.setVisibility(View.GONE);
                tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        washOutPay();
                    }
                });
            } else if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1) {
                tv_tab_sign_1.setVisibility(View.VISIBLE);
                tv_tab_sign_1.setEnabled(true);
                tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                tv_tab_sign_1.setText("流转到本店");
                tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pontOperate(2);
                    }
                });
                tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
                tv_tab_truepaybalance_1.setEnabled(true);
                tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                tv_tab_truepaybalance_1.setText("拒收此单");
                tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "请确认已和顾客协商一致，拒收后退款将原路返回至顾客账户，且需要将衣物送回至代收点，是否确认拒收？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                orderCancel();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                // Any other order gets reopen-an-order, which copies the member fields into
                // ReceiveClothesActivity. wxname is added only when wxInfo is present.
                tv_tab_truepaybalance_1.setVisibility(View.GONE);
                tv_tab_sign_1.setVisibility(View.VISIBLE);
                tv_tab_sign_1.setEnabled(true);
                tv_tab_sign_1.setTextColor(Color.WHITE);
                tv_tab_sign_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                tv_tab_sign_1.setText("再开一单");
                tv_tab_sign_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(OrderDeterMineActivity.this, ReceiveClothesActivity.class);
                        intent.putExtra("userId", memberBean.getUserId().get$oid());
                        intent.putExtra("merchantId", memberBean.getMerchantId().get$oid());
                        intent.putExtra("name", memberBean.getName());
                        intent.putExtra("phone", memberBean.getPhone());
                        WxInfoBean wxInfo = memberBean.getWxInfo();
                        if (wxInfo != null) {
                            intent.putExtra("wxname", wxInfo.getNickName());
                        }
                        startActivity(intent);
                        // Closes this screen so going back does not land on the finished order.
                        finish();
                    }
                });
            }
        } else if (status==3 || status==4 || status==10 || status==11 || status==30
                || status==31 || factory30Flag) {
            ordersBean.getPayFlag();
            int settlingMethod=ordersBean.getSettlingMethod();
            ll_sign_and_send.setVisibility(View.VISIBLE);
            btn_sgin_1.setText("全部签收");
            isSignForAll = true;
            final Button tv_tab_truepaybalance_pay1 = (Button) findViewById(R.id.tv_tab_truepaybalance_pay1);
            btn_sgin_1.setVisibility(View.GONE);
            btn_sgin_only.setVisibility(View.GONE);
            btn_backhome.setVisibility(View.GONE);
            tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
            btn_sgin_only.setText("部分签收");
            // Both sign buttons start visible only when payShow is neither 1 nor 2. payShow 1
            // shows back-home instead, except at status 3.
            if (payShow != 2 && payShow != 1) {
                btn_sgin_1.setVisibility(View.VISIBLE);
                isSignForAll = true;
                btn_sgin_only.setVisibility(View.VISIBLE);
            }
            if (payShow == 1 && status != 3) {
                btn_backhome.setVisibility(View.VISIBLE);
            }
            //判断是否显示部分签收和全部签收
            boolean isSgin = true;
            boolean isOnlySgin = false;
            // One item still at status 3 is enough to disable sign-all.
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 3) {
                    isSgin = false;
                    break;
                }
            }
            // The partial-sign button is enabled only if some item is at status 4, 10, 11 or 31.
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 4 || clothesBean.getStatus() == 10 ||
                        clothesBean.getStatus() == 11 ||  clothesBean.getStatus() == 31) {
                    isOnlySgin = true;
                    break;
                }
            }
            // With no items, sign-all is enabled and partial-sign is disabled.
            if (ordersBean.getClothes().size() == 0) {
                isSgin = true;
                isOnlySgin = false;
            }
            if (usedClothesPay == 1) {
                //全部签收的按钮
                boolean isAllPay = true;
                for (int i = 0; i < mClothes.size(); i++) {
                    // This condition reduces to payFlag != 1 and onAccountFee <= 0. For example,
                    // payFlag 0 with fee 0 counts as unpaid, while payFlag 0 with fee 5, or
                    // payFlag 1, counts as paid. A single unpaid item hides sign-all and shows the
                    // settle button instead.
                    if ((mClothes.get(i).getPayFlag() == 1 || mClothes.get(i).getOnAccountFee() <= 0) && mClothes.get(i).getPayFlag() != 1) {
                        isAllPay = false;
                    }
                }
                if (!isAllPay) {
                    btn_sgin_1.setVisibility(View.GONE);
                    tv_tab_truepaybalance_pay1.setVisibility(View.VISIBLE);
                    if (usedClothesPay == 1) {
                        tv_tab_truepaybalance_pay1.setText("继续结算");
                    } else {
                        tv_tab_truepaybalance_pay1.setText("立即结算");
                    }
                } else {
                    btn_sgin_1.setVisibility(View.VISIBLE);
                    isSignForAll = true;
                    tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                    btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zhuGeTrack("订单详情-【全部签收】按钮点击量");
                            hintSign();
                        }
                    });
                }
                tv_tab_truepaybalance_pay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        washOutPay();
                    }
                });
            }
            // Enabled state is set separately from visibility, so a hidden button still gets the
            // right state for later branches that show it.
            if (!isSgin) {
                btn_sgin_1.setEnabled(false);
                btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                btn_sgin_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
            } else {
                btn_sgin_1.setEnabled(true);
                btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                btn_sgin_1.setTextColor(getResources().getColor(R.color.white));
            }
            final List<ClothesBean> guaPaiBeanList = new ArrayList<>();
            if (usedClothesPay == 1) {
                for (int i = 0; i < mClothes.size(); i++) {
                    // For settlingMethod 2, an item qualifies only if payFlag is 1 or onAccountFee
                    // > 0. Any other settlingMethod lets every item through whose status is 4, 10,
                    // 11, 12 or 31. For example, with settlingMethod 2, payFlag 0 and fee 0, the
                    // item is left out.
                    if ((mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 ||
                            mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12
                            ||  mClothes.get(i).getStatus() == 31)
                            && (settlingMethod == 2 && mClothes.get(i).getPayFlag() == 1 || settlingMethod != 2
                            || mClothes.get(i).getPayFlag() != 1 && mClothes.get(i).getOnAccountFee() > 0)) {
                        guaPaiBeanList.add(mClothes.get(i));
                    }
                }
            } else {
                for (int i = 0; i < mClothes.size(); i++) {
                    if (mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 ||
                            mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12
                            ||  mClothes.get(i).getStatus() == 31) {
                        guaPaiBeanList.add(mClothes.get(i));
                    }
                }
            }
            // An empty candidate list disables partial-sign even when the status scan found a
            // signable item.
            if (guaPaiBeanList.size() == 0) {
                isOnlySgin = false;
            }
            if (!isOnlySgin) {
                btn_sgin_only.setEnabled(false);
                btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                btn_sgin_only.setTextColor(getResources().getColor(R.color.btn_code_gray));
            } else {
                btn_sgin_only.setEnabled(true);
                btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
            }
            btn_backhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(OrderDeterMineActivity.this, MainActivity.class));
                    finish();
                }
            });
            // This replaces any sign-all listener set in the usedClothesPay block above, so a
            // click always runs tracking and then hintSign.
            btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zhuGeTrack("订单详情-【全部签收】按钮点击量");
                    hintSign();
                }
            });
            //部分签收
            btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops a rapid second tap so two sign dialogs cannot open.
                    if (BaseActivity.isFastClick()) return;
                    Comparator<ClothesBean> comparator = new Comparator<ClothesBean>() {
                        @Override
                        public int compare(ClothesBean s1, ClothesBean s2) {
                            // s2 minus s1 puts higher statuses first, e.g. 31, then 12, then 4.
                            // Status codes are small, so the subtraction cannot overflow.
                            return s2.getStatus() - s1.getStatus();
                        }
                    };
                    // Sorts the captured candidate list in place on every click, so the dialog
                    // always receives it in descending status order.
                    Collections.sort(guaPaiBeanList, comparator);
                    DialogUtils.showSiginListDialog(OrderDeterMineActivity.this, ordersBean.getGetCode(), "" + ordersBean.getClothes().size(), guaPaiBeanList, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date(), new DialogUtils.MyDialogSinGinInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void determine(Dialog dialog, List<ClothesBean> datas) {
                            dialog.dismiss();
                            count = 0;
                            selectClothesList = datas;
                            // Resets count before signing the first selected item. datas must hold
                            // at least one entry or get(0) throws.
                            signGuaPaiClothes(selectClothesList.get(0));
                        }

                        @Override
                        public void sinGindetermine(Dialog dialog, List<ClothesBean> datas) {
                            dialog.dismiss();
                            selectClothesList = datas;
                            Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                            intent.putExtra("isGuaiPai", true);
                            // Request code 25 with isGuaiPai set marks the signature result as
                            // belonging to a partial sign. selectClothesList already holds the
                            // chosen items by then.
                            startActivityForResult(intent, 25);
                        }
                    });
                }
            });
            // This runs after the enable logic above, so for point orders with a pointStatus other
            // than 1 it overrides it. 5 hides both sign buttons. 6 turns the partial button into
            // deliver-to-pickup-point (pontOperate(7)) unless pathFlag is 6. Any other value also
            // hides the pickup row.
            if (ordersBean.isPointOrder() && ordersBean.getPointStatus() != 1) {
                if (ordersBean.getPointStatus() == 5) {
                    btn_sgin_only.setVisibility(View.GONE);
                    btn_sgin_1.setVisibility(View.GONE);
                } else if (ordersBean.getPointStatus() == 6) {
                    if (ordersBean.getPathFlag() != 6) {
                        btn_sgin_only.setVisibility(View.VISIBLE);
                        btn_sgin_only.setText("送件到代收点");
                        btn_sgin_only.setEnabled(true);
                        btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                        btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
                        btn_sgin_1.setVisibility(View.GONE);
                        tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                        btn_backhome.setVisibility(View.GONE);
                        btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pontOperate(7);
                            }
                        });
                    }
                } else {
                    btn_sgin_only.setVisibility(View.GONE);
                    btn_sgin_1.setVisibility(View.GONE);
                    ll_canvass.setVisibility(View.GONE);
                }
            }

            // This is placed after the point-order overrides so it wins over them. With a related
            // factory and status 30, one item not at status 31 is enough to show sign-all
            // disabled.
            if (status==30 && shopBeanTemp.getRelationFactory()) {
                for (ClothesBean clothesBean : ordersBean.getClothes()) {
                    if (clothesBean.getStatus() != 31 ) {
                        btn_sgin_1.setVisibility(View.VISIBLE);
                        btn_sgin_1.setEnabled(false);
                        btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                        btn_sgin_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
                        break;
                    }
                }
            }else if (status==31 && shopBeanTemp.getRelationFactory()) {
                btn_sgin_only.setVisibility(View.VISIBLE);
                btn_sgin_1.setVisibility(View.VISIBLE);
            }

        } else if (status==12) {
            // The sign row stays visible only if no item is still at status 3.
            mLiSign.setVisibility(View.VISIBLE);
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 3) {
                    mLiSign.setVisibility(View.GONE);
                    break;
                }
            }
            Button btn_sign = findViewById(R.id.btn_sign);
            Button btn_refuse = findViewById(R.id.btn_refuse);
            // A pending point order gets transfer-to-shop and reject in place of sign-all.
            if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 1) {
                btn_sign.setVisibility(View.VISIBLE);
                btn_sign.setText("流转到本店");
                btn_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pontOperate(2);
                    }
                });
                btn_refuse.setVisibility(View.VISIBLE);
                btn_refuse.setText("拒收此单");
                btn_refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "请确认已和顾客协商一致，拒收后退款将原路返回至顾客账户，且需要将衣物送回至代收点，是否确认拒收？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                orderCancel();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } else {
                btn_sign.setText("全部签收");
                //判断是否显示全部签收按钮
                if (factory30Flag && shopBeanTemp.getRelationFactory()) {
                    btn_sign.setEnabled(false);
                    btn_sign.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                    btn_sign.setTextColor(getResources().getColor(R.color.btn_code_gray));
                }
                isSignForAll = true;
                btn_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        zhuGeTrack("订单详情-【全部签收】按钮点击量");
                        hintSign();
                    }
                });
            }
        } else if (status==13) {
            ordersBean.getPayFlag();
            int settlingMethod=ordersBean.getSettlingMethod();
            ll_sign_and_send.setVisibility(View.VISIBLE);
            btn_sgin_1.setText("全部签收");
            isSignForAll = true;
            final Button tv_tab_truepaybalance_pay1 = (Button) findViewById(R.id.tv_tab_truepaybalance_pay1);
            btn_sgin_1.setVisibility(View.GONE);
            btn_sgin_only.setVisibility(View.GONE);
            btn_backhome.setVisibility(View.GONE);
            tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
            btn_sgin_only.setText("部分签收");
            if (payShow != 2 && payShow != 1) {
                btn_sgin_1.setVisibility(View.VISIBLE);
                isSignForAll = true;
                btn_sgin_only.setVisibility(View.VISIBLE);
            }
            if (payShow == 1 && status != 3) {
                btn_backhome.setVisibility(View.VISIBLE);
            }
            //判断是否显示部分签收和全部签收
            boolean isSgin = true;
            boolean isOnlySgin = false;
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 3) {
                    isSgin = false;
                    break;
                }
            }
            for (ClothesBean clothesBean : ordersBean.getClothes()) {
                if (clothesBean.getStatus() == 4 || clothesBean.getStatus() == 10 ||
                        clothesBean.getStatus() == 11 ||  clothesBean.getStatus() == 31) {
                    isOnlySgin = true;
                    break;
                }
            }
            if (ordersBean.getClothes().size() == 0) {
                isSgin = true;
                isOnlySgin = false;
            }
            if (usedClothesPay == 1) {
                //全部签收的按钮
                boolean isAllPay = true;
                for (int i = 0; i < mClothes.size(); i++) {
                    if ((mClothes.get(i).getPayFlag() == 1 || mClothes.get(i).getOnAccountFee() <= 0) && mClothes.get(i).getPayFlag() != 1) {
                        isAllPay = false;
                    }
                }
                if (!isAllPay) {
                    btn_sgin_1.setVisibility(View.GONE);
                    tv_tab_truepaybalance_pay1.setVisibility(View.VISIBLE);
                    if (usedClothesPay == 1) {
                        tv_tab_truepaybalance_pay1.setText("继续结算");
                    } else {
                        tv_tab_truepaybalance_pay1.setText("立即结算");
                    }
                } else {
                    btn_sgin_1.setVisibility(View.VISIBLE);
                    isSignForAll = true;
                    tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                    btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zhuGeTrack("订单详情-【全部签收】按钮点击量");
                            hintSign();
                        }
                    });
                }
                tv_tab_truepaybalance_pay1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        washOutPay();
                    }
                });
            }
            if (!isSgin) {
                btn_sgin_1.setEnabled(false);
                btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                btn_sgin_1.setTextColor(getResources().getColor(R.color.btn_code_gray));
            } else {
                btn_sgin_1.setEnabled(true);
                btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                btn_sgin_1.setTextColor(getResources().getColor(R.color.white));
            }
            final List<ClothesBean> guaPaiBeanList = new ArrayList<>();
            if (usedClothesPay == 1) {
                for (int i = 0; i < mClothes.size(); i++) {
                    if ((mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 ||
                            mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12
                            || mClothes.get(i).getStatus() == 31)
                            && (settlingMethod == 2 && mClothes.get(i).getPayFlag() == 1 || settlingMethod != 2
                            || mClothes.get(i).getPayFlag() != 1 && mClothes.get(i).getOnAccountFee() > 0)) {
                        guaPaiBeanList.add(mClothes.get(i));
                    }
                }
            } else {
                for (int i = 0; i < mClothes.size(); i++) {
                    if (mClothes.get(i).getStatus() == 4 || mClothes.get(i).getStatus() == 10 ||
                            mClothes.get(i).getStatus() == 11 || mClothes.get(i).getStatus() == 12
                            || mClothes.get(i).getStatus() == 31) {
                        guaPaiBeanList.add(mClothes.get(i));
                    }
                }
            }
            if (guaPaiBeanList.size() == 0) {
                isOnlySgin = false;
            }
            if (!isOnlySgin) {
                btn_sgin_only.setEnabled(false);
                btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed_gray));
                btn_sgin_only.setTextColor(getResources().getColor(R.color.btn_code_gray));
            } else {
                btn_sgin_only.setEnabled(true);
                btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
            }
            btn_backhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(OrderDeterMineActivity.this, MainActivity.class));
                    finish();
                }
            });
            btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zhuGeTrack("订单详情-【全部签收】按钮点击量");
                    hintSign();
                }
            });
            //部分签收
            btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseActivity.isFastClick()) return;
                    Comparator<ClothesBean> comparator = new Comparator<ClothesBean>() {
                        @Override
                        public int compare(ClothesBean s1, ClothesBean s2) {
                            return s2.getStatus() - s1.getStatus();
                        }
                    };
                    Collections.sort(guaPaiBeanList, comparator);
                    DialogUtils.showSiginListDialog(OrderDeterMineActivity.this, ordersBean.getGetCode(), "" + ordersBean.getClothes().size(), guaPaiBeanList, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date(), new DialogUtils.MyDialogSinGinInterface() {
                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void determine(Dialog dialog, List<ClothesBean> datas) {
                            dialog.dismiss();
                            count = 0;
                            selectClothesList = datas;
                            signGuaPaiClothes(selectClothesList.get(0));
                        }

                        @Override
                        public void sinGindetermine(Dialog dialog, List<ClothesBean> datas) {
                            dialog.dismiss();
                            selectClothesList = datas;
                            Intent intent = new Intent(OrderDeterMineActivity.this, SignaturesActivity.class);
                            intent.putExtra("isGuaiPai", true);
                            startActivityForResult(intent, 25);
                        }
                    });
                }
            });
            // Unlike the status 3 branch, status 13 handles pointStatus 1 itself. The partial
            // button becomes transfer-to-shop (pontOperate(2)) and sign-all becomes reject, with
            // the reject listener replacing hintSign.
            if (ordersBean.isPointOrder()) {
                if (ordersBean.getPointStatus() == 1) {
                    btn_sgin_only.setVisibility(View.VISIBLE);
                    btn_sgin_only.setText("流转到本店");
                    btn_sgin_only.setEnabled(true);
                    btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
                    btn_sgin_1.setVisibility(View.GONE);
                    tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                    btn_backhome.setVisibility(View.GONE);
                    btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pontOperate(2);
                        }
                    });
                    btn_sgin_1.setVisibility(View.VISIBLE);
                    isSignForAll = true;
                    btn_sgin_1.setText("拒收此单");
                    btn_sgin_1.setEnabled(true);
                    btn_sgin_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                    btn_sgin_1.setTextColor(getResources().getColor(R.color.white));
                    btn_sgin_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.showTitlContentMessageDialog(OrderDeterMineActivity.this, "提示", "请确认已和顾客协商一致，拒收后退款将原路返回至顾客账户，且需要将衣物送回至代收点，是否确认拒收？", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    orderCancel();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } else if (ordersBean.getPointStatus() == 5) {
                    btn_sgin_only.setVisibility(View.GONE);
                    btn_sgin_1.setVisibility(View.GONE);
                } else if (ordersBean.getPointStatus() == 6) {
                    if (ordersBean.getPathFlag() != 6) {
                        btn_sgin_only.setVisibility(View.VISIBLE);
                        btn_sgin_only.setText("送件到代收点");
                        btn_sgin_only.setEnabled(true);
                        btn_sgin_only.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                        btn_sgin_only.setTextColor(getResources().getColor(R.color.white));
                        btn_sgin_1.setVisibility(View.GONE);
                        tv_tab_truepaybalance_pay1.setVisibility(View.GONE);
                        btn_backhome.setVisibility(View.GONE);
                        btn_sgin_only.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pontOperate(7);
                            }
                        });
                    }
                } else {
                    btn_sgin_only.setVisibility(View.GONE);
                    btn_sgin_1.setVisibility(View.GONE);
                }
            }
        } else if (status==24) {
            // Status 24 offers reopening only for non-point orders and always disables batch
            // coding. Point orders with pointStatus 5 end with the reopen button hidden.
            findViewById(R.id.ll_cancle).setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.VISIBLE);
            if (!ordersBean.isPointOrder()) {
                tv_tab_truepaybalance_1.setVisibility(View.VISIBLE);
                tv_tab_truepaybalance_1.setEnabled(true);
                tv_tab_truepaybalance_1.setBackground(getResources().getDrawable(R.drawable.shape_getcode_btn_pressed));
                tv_tab_truepaybalance_1.setText("重新开单");
            } else {
                tv_tab_truepaybalance_1.setVisibility(View.GONE);
            }
            btnBatchDingMa.setEnabled(false);
            btnBatchDingMa.setBackground(getResources().getDrawable(R.drawable.shape_bg_code_gray));
            tv_tab_truepaybalance_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderReOrder();
                }
            });
            if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5) {
                tv_tab_truepaybalance_1.setVisibility(View.GONE);
            }
        }
        // Decides the final visibility of ll_cancle after the branches, overriding both the reset
        // at the top and the status 24 branch. A point order with pointStatus 5 also gets its
        // status texts replaced.
        if (ordersBean.isPointOrder() && ordersBean.getPointStatus() == 5) {
            findViewById(R.id.iv_desc).setVisibility(View.GONE);
            findViewById(R.id.ll_cancle).setVisibility(View.VISIBLE);
            TextView tv_desc = findViewById(R.id.tv_desc);
            TextView tv_desc11 = findViewById(R.id.tv_desc11);
            tv_desc.setText("门店待送件");
            tv_desc11.setText("订单已拒收");
        } else if (status==24) {
            findViewById(R.id.ll_cancle).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_cancle).setVisibility(View.GONE);
        }

    }

    /**
     * Set back to 0 each time a partial sign starts.
     */
    int count = 0;
    /**
     * This method only ever sets it to true, in the branches that offer sign-all.
     */
    private boolean isSignForAll=false;
    private TextView btnBatchDingMa;

    private LinearLayout ll_sign_and_send;

}
