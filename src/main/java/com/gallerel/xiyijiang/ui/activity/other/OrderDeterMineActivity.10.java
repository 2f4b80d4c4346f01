package com.gallerel.xiyijiang.ui.activity.other;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.AddressInfo;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PrintBean;
import com.gallerel.xiyijiang.bean.PrintContent;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.ui.activity.EditAddressActivity2;
import com.gallerel.xiyijiang.ui.activity.LogisticsPickupActivity;
import com.gallerel.xiyijiang.ui.activity.common.CameraXOrderActivity;
import com.gallerel.xiyijiang.ui.activity.other.pay.CancelOrderActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.permission.EasyPermissions;
import com.gallerel.xiyijiang.utils.print.XiaoPiaoPrinter;
import com.gallerel.xiyijiang.widget.dialog.OnlyOneChoiceDialog;
import com.gallerel.xiyijiang.widget.dialog.SingleChoiceDialog;
import com.gallerel.xiyijiang.widget.imagelook.DialogOrderPitView;
import com.gallerel.xiyijiang.widget.imagelook.DialogSignView;
import com.gallerel.xiyijiang.widget.popwin.OrderDetailPopwin;
import com.lzy.okgo.utils.OkLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Order detail screen. Its overflow menu builds the action list from the order's status, status
 * log, pickup and delivery flags, and printer state.
 */
public class OrderDeterMineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks {
    private boolean isSignForAll = false;
    private DialogOrderPitView mDialogOrderPitView;
    private DialogSignView mDialogSignView;

    private OrderDetailPopwin mOrderDetailPopwin;
    private OrdersBean ordersBean;
    private TextView foot_tv_status;
    private LinearLayout ll_canvass;
    private boolean isShowButton = true;
    private String orderId;
    private boolean isPrint;
    private int usedClothesPay;
    long bossTime;
    long userTime;

    @Override
    public void addMenu(Menu menu) {
        OkLogger.i("------>addMenu");
        // Icon-only item with an empty title. All actions live in the popup it opens.
        MenuItem item = menu.add("").setIcon(R.mipmap.ic_tab_more);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setVisible(true);
        // The listener is attached only once ordersBean is loaded. Otherwise the item is hidden.
        if (ordersBean != null) {
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // When isShowButton is false, only an error dialog is shown and no popup is
                    // built.
                    if (!isShowButton) {
                        DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "该用户或被物理删除，无法操作", "", "关闭", new DialogUtils.MyDialogInterface() {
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
                        // When getIsFile() is 1 the tap does nothing. Returning false leaves the
                        // event unconsumed, as on the normal path.
                        if (ordersBean.getIsFile() == 1) {
                            return false;
                        }
                        List<String> list = new ArrayList<>();
                        // Entries are matched by their label text. The click handler below
                        // switches on these same strings, so a label renamed here must be renamed
                        // in its case as well. Labels and icons go to the popup as two separate
                        // lists.
                        List<Drawable> icons = new ArrayList<>();
                        if (mOrderDetailPopwin == null) {
                            mOrderDetailPopwin = new OrderDetailPopwin(OrderDeterMineActivity.this);
                        }
                        List<FlawImgBwan> autograph = ordersBean.getAutograph();
                        List<FlawImgBwan> clothesImg = ordersBean.getClothesImg();
                        int status = ordersBean.getStatus();
                        // Drawable does not override equals, so icons.remove and icons.contains
                        // only match the same object. Each icon is kept in a local and removed
                        // through that reference. A second getDrawable call for the same resource
                        // returns a different object.
                        Drawable look_signatur = getResources().getDrawable(R.mipmap.order_qm);
                        Drawable lookpit = getResources().getDrawable(R.mipmap.order_ck);
                        Drawable ic_photograph = getResources().getDrawable(R.mipmap.order_pz);
                        Drawable xgljfs_order = getResources().getDrawable(R.mipmap.order_xgljfs);
                        Drawable verify_order = getResources().getDrawable(R.mipmap.order_bz);
                        Drawable complete_address = getResources().getDrawable(R.mipmap.order_dz);
                        Drawable order_qx = getResources().getDrawable(R.mipmap.order_qx);
                        Drawable order_zx = getResources().getDrawable(R.mipmap.order_sc);
                        Drawable order_wlgz = getResources().getDrawable(R.mipmap.wlgz);
                        Drawable order_wlsj = getResources().getDrawable(R.mipmap.wlsj);

                        if (ordersBean.getBtn() != null) {
                            if (ordersBean.getBtn().isShow_express_waybill_query()) {
                                list.add("物流跟踪");
                                icons.add(order_wlgz);
                            }
                        }

                        // Offered only when isSignForAll is set and the status is 10 or 11. It may
                        // still be removed further down.
                        if (isSignForAll && (status == 10 || status == 11)) {
                            list.add("物流送件");
                            icons.add(order_wlsj);
                        }


                        // Statuses 1 and 2 get cancel, address and pickup-change entries. All
                        // other statuses take the else branch.
                        if (status == 1 || status == 2) {
                            list.add("取消订单");
                            list.add("完善地址");
                            list.add("修改揽收方式");
                            icons.add(order_qx);
                            icons.add(complete_address);
                            icons.add(xgljfs_order);
                            // If status 2 appears anywhere in the status log, the address entry is
                            // removed and ll_canvass is hidden as a side effect of opening the
                            // menu. The pickup-change entry survives only while the current status
                            // is 2 and getPickupWay() is 0. A null status log throws here.
                            for (Integer integer : ordersBean.getStatusLog()) {
                                if (2 == integer) {
                                    if ((ordersBean.getStatus() != 2) || (ordersBean.getPickupWay() != 0)) {
                                        list.remove("修改揽收方式");
                                        icons.remove(xgljfs_order);
                                    }
                                    ll_canvass.setVisibility(View.GONE);
                                    list.remove("完善地址");
                                    icons.remove(complete_address);
                                }
                            }
                        } else {
                            // Status must be above 10 and not 16, with either delivery type 1 or
                            // send status 1. Status 13 gets the address entry but not "确认可送件".
                            if (status > 10 && (ordersBean.getDeliverType() == 1 || ordersBean.getSendStatus() == 1) && status != 16) {
                                list.add("完善地址");
                                if (status != 13) {
                                    list.add("确认可送件");
                                    icons.add(verify_order);
                                }
                                icons.add(complete_address);
                                // Once status 12 appears in the log, both the address and
                                // confirm-delivery entries are withdrawn. Removing a label that
                                // was never added leaves the list unchanged.
                                for (Integer integer : ordersBean.getStatusLog()) {
                                    if (12 == integer) {
                                        list.remove("完善地址");
                                        list.remove("确认可送件");
                                        icons.remove(complete_address);
                                        icons.remove(verify_order);
                                    }
                                }
                            }
                            // This can add "确认可送件" for status 10 or 11 even when the branch above
                            // did not. The contains checks stop it from being added twice.
                            if (ordersBean.getSendInfo() != null) {
                                if (ordersBean.getStatus() == 10 || ordersBean.getStatus() == 11) {
                                    if (!list.contains("确认可送件")) {
                                        list.add("确认可送件");
                                    }
                                    if (!icons.contains(verify_order)) {
                                        icons.add(verify_order);
                                    }
                                }
                            }

                            ordersBean.getOnAccountFee();
                            Drawable ic_chargoffs = getResources().getDrawable(R.mipmap.order_bz);
                            if (list.contains("销账")) {
                                list.remove("销账");
                            }
                            if (icons.contains(ic_chargoffs)) {
                                icons.remove(ic_chargoffs);
                            }

                            // Signature, image and photo entries exist only outside statuses 1 and
                            // 2. The first two are removed just below when there is nothing to
                            // show.
                            list.add("查看签名");
                            icons.add(look_signatur);
                            list.add("查看图片");
                            icons.add(lookpit);
                            list.add("拍照");
                            icons.add(ic_photograph);
                        }


                        // A null or empty list counts as nothing to show.
                        if (autograph == null || autograph.size() == 0) {
                            if (list.contains("查看签名")) {
                                list.remove("查看签名");
                            }
                            if (icons.contains(look_signatur)) {
                                icons.remove(look_signatur);
                            }
                        }
                        if (clothesImg == null || clothesImg.size() == 0) {
                            if (list.contains("查看图片")) {
                                list.remove("查看图片");
                            }
                            if (icons.contains(lookpit)) {
                                icons.remove(lookpit);
                            }
                        }
                        // When both delivery entries are present, only "确认可送件" is kept.
                        if (list.contains("确认可送件") && list.contains("物流送件")) {
                            list.remove("物流送件");
                            icons.remove(order_wlsj);
                        }
                        // Remarks and both print entries are always added. The printer and status
                        // rules below may remove the print entries again.
                        Drawable comment = getResources().getDrawable(R.mipmap.order_bz);
                        icons.add(comment);
                        list.add("订单备注");
                        Drawable ic_print_s = getResources().getDrawable(R.mipmap.order_sh);
                        icons.add(ic_print_s);
                        list.add("商户联打印");
                        Drawable ic_print_u = getResources().getDrawable(R.mipmap.order_gk);
                        icons.add(ic_print_u);
                        list.add("顾客联打印");
                        // isPrint is only ever set to true here, never cleared. Once a port
                        // manager has been seen, the print entries keep showing after the printer
                        // goes away. Tapping them then takes the postTask branch.
                        if (xiaoPiaoPrinter.getPortManager() != null) {
                            isPrint = true;
                        }
                        // The print entries are dropped when no printer has been seen and the
                        // status is not 1, 2 or 14. They are always dropped for status 21.
                        // Example: status 2 with no printer keeps both entries; status 5 with no
                        // printer loses them.
                        if ((!(isPrint) && (ordersBean.getStatus() != 2) && (ordersBean.getStatus() != 1) && (ordersBean.getStatus() != 14)) || ((ordersBean.getStatus() == 21))) {
                            if (list.contains("商户联打印")) {
                                list.remove("商户联打印");
                            }
                            if (list.contains("顾客联打印")) {
                                list.remove("顾客联打印");
                            }
                            if (icons.contains(ic_print_s)) {
                                icons.remove(ic_print_s);
                            }
                            if (icons.contains(ic_print_u)) {
                                icons.remove(ic_print_u);
                            }
                        }
                        int orderStatus = ordersBean.getStatus();
                        // Statuses 13, 16, 14 and -1 skip this block, so they never get the
                        // refund-details entry or the cancel entry re-added here.
                        if (!((orderStatus == 13)
                                || (orderStatus == 16)
                                || (orderStatus == 14) || (orderStatus == -1))) {
                            // For status 24, photo, address, confirm-delivery and both print
                            // entries are removed, whatever was added above.
                            if (orderStatus == 24) {
                                list.add("退单详情");
                                Drawable ic_print_td = getResources().getDrawable(R.mipmap.order_td);
                                icons.add(ic_print_td);
                                if (list.contains("拍照")) {
                                    list.remove("拍照");
                                }
                                if (icons.contains(ic_photograph)) {
                                    icons.remove(ic_photograph);
                                }
                                if (list.contains("完善地址")) {
                                    list.remove("完善地址");
                                }
                                if (icons.contains(complete_address)) {
                                    icons.remove(complete_address);
                                }
                                if (list.contains("确认可送件")) {
                                    list.remove("确认可送件");
                                }
                                if (icons.contains(verify_order)) {
                                    icons.remove(verify_order);
                                }
                                if (list.contains("商户联打印")) {
                                    list.remove("商户联打印");
                                }
                                if (list.contains("顾客联打印")) {
                                    list.remove("顾客联打印");
                                }
                                if (icons.contains(ic_print_s)) {
                                    icons.remove(ic_print_s);
                                }
                                if (icons.contains(ic_print_u)) {
                                    icons.remove(ic_print_u);
                                }
                            } else {
                                boolean isbufenqianshou = false;
                                List<ClothesBean> clothesBeans = ordersBean.getClothes();
                                for (int i = 0; i < clothesBeans.size(); i++) {
                                    if (clothesBeans.get(i).getStatus() == 13) {
                                        isbufenqianshou = true;
                                        break;
                                    }
                                }


                                // The cancel entry is added again only when no garment has status
                                // 13, the order status is not 1 or 2, and usedClothesPay is not 1.
                                // A null clothes list throws here.
                                if(!isbufenqianshou&&(status != 1 && status != 2 && usedClothesPay != 1)){
                                    if (!list.contains("取消订单")) {
                                        list.add("取消订单");
                                        icons.add(order_qx);
                                    }
                                }
                            }
                        }


                        // This depends on the footer text set elsewhere. If the label wording
                        // changes, the payment-link entry silently disappears.
                        if (ordersBean.isShowPayUrl() && foot_tv_status.getText().equals("已挂账")) {
                            Drawable year_send = getResources().getDrawable(R.mipmap.lainjie);
                            icons.add(year_send);
                            list.add("发送付款链接");
                        }

                        //点单流转计录
                        if (ordersBean.isPointOrder()) {
                            Drawable dingdanliuzhuan = getResources().getDrawable(R.mipmap.dingdanliuzhuan);
                            list.add("流转记录");
                            icons.add(dingdanliuzhuan);
                            if (list.contains("取消订单")) {
                                list.remove("取消订单");
                            }
                            if (icons.contains(order_qx)) {
                                icons.remove(order_qx);
                            }
                        }

                        if (ordersBean.getPickupWay() == 1) {
                            if (list.contains("取消订单")) {
                                list.remove("取消订单");
                            }
                            if (icons.contains(order_qx)) {
                                icons.remove(order_qx);
                            }
                        }

                        // The listener is replaced every time the menu is opened. It captures the
                        // autograph and clothesImg lists read at that moment, so the viewers show
                        // the state from the last time the menu was opened, not newer data.
                        mOrderDetailPopwin.setOnClickListener(new OrderDetailPopwin.OnClickListener() {
                            @Override
                            public void onClick(String name) {
                                long nowTime = System.currentTimeMillis();
                                switch (name) {
                                    case "商户联打印":
                                        // Taps on this entry within 6000 ms of the previous
                                        // accepted tap are ignored. For example, taps at 0 s and 5
                                        // s print once, and a tap at 6 s prints again. The
                                        // merchant and customer copies keep separate timestamps,
                                        // so one of each can be printed back to back. The
                                        // timestamp is updated before the printer check, so the
                                        // postTask path is throttled too.
                                        if (nowTime - bossTime < 6000) {
                                            return;
                                        }
                                        bossTime = nowTime;
                                        if (xiaoPiaoPrinter.getPortManager() != null) {
                                            ShopBean shopBean = AppUtils.getShopBean(OrderDeterMineActivity.this);
                                            Vector<Byte> data = PrintContent.printBoss(new PrintBean(ordersBean, shopBean));
                                            btnPrintXml(data, 20232);
                                        } else {
                                            postTask(1);
                                        }

                                        break;
                                    case "顾客联打印":
                                        if (nowTime - userTime < 6000) {
                                            return;
                                        }
                                        userTime = nowTime;
                                        if (xiaoPiaoPrinter.getPortManager() != null) {
                                            ShopBean shopBean = AppUtils.getShopBean(OrderDeterMineActivity.this);
                                            // With both a card id and a user id, the customer copy
                                            // goes through loadCardAvailableService instead of
                                            // printing here. Either id being null falls back to
                                            // printing directly.
                                            if (ordersBean.getCardId() != null && ordersBean.getUserId() != null) {
                                                loadCardAvailableService(ordersBean.getCardId().get$oid(),
                                                        ordersBean.getUserId().get$oid(), shopBean);
                                            } else {
                                                Vector<Byte> data = PrintContent.printUser(new PrintBean(ordersBean, shopBean));
                                                btnPrintXml(data, 20232);
                                            }

                                        } else {
                                            postTask(2);
                                        }
                                        break;
                                    case "完善地址":
                                        Intent intent = new Intent(OrderDeterMineActivity.this, EditAddressActivity2.class);
                                        intent.putExtra("userId", ordersBean.getUserId().get$oid());
                                        intent.putExtra("orderId", ordersBean.get_id().get$oid());
                                        AddressInfo.UserAddrBean userAddrBean = new AddressInfo.UserAddrBean();
                                        userAddrBean.setName(ordersBean.getContact());
                                        userAddrBean.setTel(ordersBean.getPhone());
                                        userAddrBean.setAddress(ordersBean.getAddress());
                                        userAddrBean.setProvince(ordersBean.getProvince());
                                        userAddrBean.setCity(ordersBean.getCity());
                                        userAddrBean.setDistrict(ordersBean.getDistrict());
                                        intent.putExtra("UserAddrBean", userAddrBean);
                                        // Request code 13 identifies this result when the activity
                                        // returns. Each screen opened here uses its own code (9,
                                        // 36, 37), and these must stay distinct.
                                        startActivityForResult(intent, 13);
                                        break;
                                    case "查看签名":
                                        mDialogSignView.show(autograph);
                                        break;

                                    case "查看图片":
                                        mDialogOrderPitView.show(clothesImg, ordersBean.getOrderNo(), ordersBean.getCreateTime().get$date());
                                        break;
                                    case "拍照":
                                        Intent in = new Intent(OrderDeterMineActivity.this, CameraXOrderActivity.class);
                                        in.putExtra("orderId", orderId);
                                        in.putExtra("orderNo", ordersBean.getOrderNo());//订单编号
                                        in.putExtra("createTime", ordersBean.getCreateTime().get$date());//订单创建时间
                                        startActivityForResult(in, 9);
                                        break;
                                    case "销账":
                                        writeOffOnAccountOrder(ordersBean.getOnAccountFee());
                                        break;

                                    case "订单备注":
                                        showRemarksDialog();
                                        break;
                                    case "取消订单":
                                        // Status 1 or 2 is cancelled in place after confirmation.
                                        // Any other status opens CancelOrderActivity. The tracking
                                        // event below is logged on every tap, even when the dialog
                                        // is dismissed.
                                        if (ordersBean.getStatus() == 1 || ordersBean.getStatus() == 2) {
                                            DialogUtils.showMessageDialog(OrderDeterMineActivity.this, R.mipmap.img_error, "您确定要取消该订单吗？", "", "取消", "确定",true, new DialogUtils.MyDialogInterface() {
                                                @Override
                                                public void determine(Dialog dialog) {
                                                    dialog.dismiss();
                                                    cancelOrder();
                                                }

                                                @Override
                                                public void cancel(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        } else {
                                            Intent intent2 = new Intent(OrderDeterMineActivity.this, CancelOrderActivity.class);
                                            intent2.putExtra("orderId", orderId);
                                            startActivityForResult(intent2, 36);
                                        }
                                        zhuGeTrack("订单详情-【订单取消】按钮点击量");
                                        break;
                                    case "确认可送件":// 标记送件
                                        // With getPathFlag() == 3 only the logistics option is
                                        // offered. Otherwise position 0 marks delivery by updating
                                        // the status to 12, and position 1 goes through
                                        // orderCheck.
                                        if (ordersBean.getPathFlag() == 3) {//京东物流的
                                            OnlyOneChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("选择交付方式").setContent2("京东物流送件")
                                                    .setRightTextOrOnClick(new OnlyOneChoiceDialog.OnDialogClickConfirm() {
                                                        @Override
                                                        public void onConfirmClick() {
                                                            orderCheck(false, 1);
                                                        }
                                                    }).show();
                                        } else {
                                            SingleChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("选择交付方式").setContent1("门店上门送件").setContent2("京东物流送件")
                                                    .setRightTextOrOnClick(new SingleChoiceDialog.OnDialogClickConfirm() {
                                                        @Override
                                                        public void onConfirmClick(int pos) {
                                                            if (pos == 0) {
                                                                updateOrderStatus(12, "标记送件", "https://api.laundry-shop.example/xyjacc/soa/appApi/updateOrderStatus", 1);
                                                            } else if (pos == 1) {
                                                                orderCheck(false, 1);
                                                            }
                                                        }
                                                    }).show();
                                        }

                                        break;

                                    case "流转记录":
                                        getlogs();
                                        break;
                                    case "修改揽收方式":
                                        // Same pattern as the delivery choice. Position 0 sets
                                        // status 2 through updateOrderStatus without the trailing
                                        // argument, and position 1 calls orderCheck(false).
                                        if (ordersBean.getPathFlag() == 3) {//京东物流的
                                            OnlyOneChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("修改揽收方式").setContent2("京东物流取件")
                                                    .setRightTextOrOnClick(new OnlyOneChoiceDialog.OnDialogClickConfirm() {
                                                        @Override
                                                        public void onConfirmClick() {
                                                            orderCheck(false);
                                                        }
                                                    }).show();
                                        } else {
                                            SingleChoiceDialog.BuildDialog(OrderDeterMineActivity.this).setTitle("修改揽收方式").setContent1("门店上门取件").setContent2("京东物流取件")
                                                    .setRightTextOrOnClick(new SingleChoiceDialog.OnDialogClickConfirm() {
                                                        @Override
                                                        public void onConfirmClick(int pos) {
                                                            if (pos == 0) {
                                                                updateOrderStatus(2, "揽件标记", "https://api.laundry-shop.example/xyjacc/soa/appApi/updateOrderStatus");
                                                            } else if (pos == 1) {
                                                                orderCheck(false);
                                                            }
                                                        }
                                                    }).show();
                                        }
                                        break;
                                    case "发送付款链接":
                                        DialogUtils.showYearSendDialog(OrderDeterMineActivity.this, new DialogUtils.MyDialogInterface() {
                                            @Override
                                            public void cancel(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void determine(Dialog dialog) {
                                                dialog.dismiss();
                                                payYearOrder();
                                            }
                                        });
                                        break;
                                    case "物流跟踪":
                                        startLogisticsTrackingActivity();
                                        break;
                                    case "物流送件":
                                        Intent intentwuliu = new Intent(OrderDeterMineActivity.this, LogisticsPickupActivity.class);
                                        intentwuliu.putExtra("userId", ordersBean.getUserId().get$oid());
                                        intentwuliu.putExtra("orderId", ordersBean.get_id().get$oid());
                                        intentwuliu.putExtra("type", 1);
                                        startActivityForResult(intentwuliu, 37);
                                        break;
                                    case "退单详情":
                                        Intent intent2 = new Intent(OrderDeterMineActivity.this, ChargebackDetailsActivity.class);
                                        intent2.putExtra("orderId", orderId);
                                        startActivity(intent2);
                                        break;
                                    default:
                                }
                            }
                        });

                        mOrderDetailPopwin.setListAndIcons(list, icons);
                        showPopupWindow(mOrderDetailPopwin);
                    }
                    // Always false, so the menu click is never reported as consumed.
                    return false;
                }
            });
        } else {
            item.setVisible(false);
        }
    }

}
