/*
 * Binds each dry-cleaning price item into a grid cell and turns taps into selection changes stored
 * on the bean itself. Fixed items toggle on a tap anywhere in the cell. Items with no price open a
 * dialog that supplies the price and select only after it answers. Priced items toggle from the
 * title or check icon, while the price text or detail icon opens a dialog to enter another price.
 * Each change sets check and Tprice on the bean and reports id, type and new state to
 * OnBackKeyClickListener; cells are not redrawn here.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.widget.dialog.CustomDialog;
import com.gallerel.xiyijiang.widget.dialog.UrgentKeyboardDialog;
import com.lzy.okgo.utils.OkLogger;

import java.util.List;

public class ServiceGridAdapter  extends CommonAdapter<DryCleanPriceBean> {

    /**
     * May stay null, in which case changes are kept only on the beans.
     */
    private OnBackKeyClickListener onBackKeyClickListener;

    public ServiceGridAdapter(Context context, List<DryCleanPriceBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }


    public void setOnBackKeyClickListener(OnBackKeyClickListener onBackKeyClickListener) {
        this.onBackKeyClickListener = onBackKeyClickListener;
    }

    /**
     * 服务选择的点击事件
     */
    private void bindViewServiceHolder(LinearLayout ll_select_service, final ImageView img_select_service, final DryCleanPriceBean item, final TextView title1, TextView price1, final ImageView img_origin) {
        try {
            String name = item.getName();
            String price = "";
            // A price of 0 leaves the price text empty instead of showing a formatted zero.
            if (item.getPrice() != 0) {
                price = AmountUtils.changeF2Y(item.getPrice());
            }

            price1.setText(price);
            // All child listeners and clickability are cleared first, because a recycled cell may
            // still carry those from its previous item; the branches below set only what this item
            // needs.
            title1.setOnClickListener(null);
            title1.setClickable(false);
            price1.setOnClickListener(null);
            price1.setClickable(false);
            img_select_service.setOnClickListener(null);
            img_select_service.setClickable(false);
            img_origin.setOnClickListener(null);
            img_origin.setClickable(false);
            if (item.isFix()) {//选择就好了
                img_origin.setVisibility(View.INVISIBLE);//小编辑查看详情图片不显示
                title1.setText(name);
                price1.setText(price);
                ll_select_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickBack(item);
                    }
                });
            } else {
                // Both zero-price branches send a whole-cell tap to onClickBack, which picks the
                // dialog from the name.
                if (item.getPrice() == 0 && !name.equals("其它")) {//没有价格的话就有编辑
                    img_origin.setVisibility(View.VISIBLE);
                    title1.setText(name);
                    //点击整个layout
                    ll_select_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickBack(item);
                        }
                    });
                } else if (item.getPrice() == 0) {
                    title1.setText(name);
                    img_origin.setVisibility(View.VISIBLE);
                    ll_select_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickBack(item);
                        }
                    });
                } else {   //浮动的价格
                    // The cell listener is cleared: title and check icon toggle at the list price
                    // through onFloatBack, while price and detail icon go through onClickBack to
                    // enter another price or to deselect.
                    title1.setText(name);
                    price1.setText(price);
                    img_origin.setVisibility(View.VISIBLE);
                    ll_select_service.setOnClickListener(null);
                    title1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFloatBack(item);
                        }
                    });
                    img_select_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFloatBack(item);
                        }
                    });
                    price1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickBack(item);
                        }
                    });
                    img_origin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickBack(item);
                        }
                    });
                }
                // A selected non-fixed item shows its entered Tprice in place of the list price.
                if (item.isCheck()) {
                    price1.setText(AmountUtils.changeF2Y(item.getTprice()));
                }
            }

        } catch (Exception e) {
            // An exception here, such as from a null name, is only logged, and the colouring below
            // still runs.
            OkLogger.i("Exception:" + e.toString());
        }

        // Colours and icons are set outside the try, so every bind resets them from isCheck even
        // if the block above failed.
        if (item.isCheck()) {
            title1.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            price1.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            img_select_service.setImageResource(R.mipmap.ic_selectbase);
            img_origin.setImageResource(R.mipmap.ic_serivce_baseselect);
        } else {
            price1.setTextColor(mContext.getResources().getColor(R.color.color_title));
            title1.setTextColor(mContext.getResources().getColor(R.color.color_title));
            img_origin.setImageResource(R.mipmap.ic_serivce_unselect);
            img_select_service.setImageResource(R.mipmap.ic_noselectserivce);

        }


    }
    /**
     * Selecting copies the list price into Tprice; deselecting leaves Tprice unchanged.
     */
    private void onFloatBack(DryCleanPriceBean item) {
        if (item.isCheck()) {
            item.setCheck(false);
        } else {
            item.setCheck(true);
            item.setTprice(item.getPrice());
        }
        if (onBackKeyClickListener != null) {
            onBackKeyClickListener.onSubmit(item.getId().get$oid(), item.getType(), item.isCheck());
        }
    }
    /**
     * Non-fixed items deselect at once when already selected. When unselected, a dialog opens and
     * the item is selected only from the dialog's callback, so if that callback never runs the
     * item stays unselected and no event is sent.
     */
    private void onClickBack(final DryCleanPriceBean item) {
        if (item.isFix()) {
            if (item.isCheck()) {
                item.setCheck(false);
            } else {
                item.setCheck(true);
                item.setTprice(item.getPrice());
            }
            if (onBackKeyClickListener != null) {
                onBackKeyClickListener.onSubmit(item.getId().get$oid(), item.getType(), item.isCheck());
            }


        } else {
            if (item.isCheck()) {//已经选中现在变成不选
                item.setCheck(false);
                if (onBackKeyClickListener != null) {
                    onBackKeyClickListener.onSubmit(item.getId().get$oid(), item.getType(), item.isCheck());
                }
            } else {
                String name = item.getName();
                if ("其它".equals(name)) {
                    final CustomDialog customDialog = new CustomDialog(mContext);
                    customDialog.setOnClickListener(new CustomDialog.OnClickListener() {
                        @Override
                        public void backCredLint(String eContent, String price) {
                            // The description replaces the item name, so once deselected, a later
                            // tap no longer matches "其它" and opens the keypad dialog instead.
                            item.setTprice(AmountUtils.changeY2FLong(price));
                            item.setCheck(true);
                            item.setName(eContent);
                            if (onBackKeyClickListener != null) {
                                onBackKeyClickListener.onSubmit(item.getId().get$oid(), item.getType(), item.isCheck());
                            }
                        }
                    });
                    customDialog.show();
                } else { //单价的就弹出输入框
                    // The keypad dialog receives the item name and 0L. Only its onSubmit selects
                    // the item, with the typed amount converted into Tprice.
                    UrgentKeyboardDialog urgentKeyboardDialog = new UrgentKeyboardDialog(mContext,
                            R.style.myDialogTheme,item.getName(),0L);
                    urgentKeyboardDialog.show();
                    urgentKeyboardDialog.setOnBackKeyClickListener(new UrgentKeyboardDialog.OnBackKeyClickListener() {
                        @Override
                        public void onSubmit(String data) {
                            item.setTprice(AmountUtils.changeY2FLong(data));
                            item.setCheck(true);
                            if (onBackKeyClickListener != null) {
                                onBackKeyClickListener.onSubmit(item.getId().get$oid(), item.getType(), item.isCheck());
                            }
                        }
                    });
                }
            }
        }

    }

    @Override
    public void convertPosition(ViewHolder helper, final DryCleanPriceBean item, final int position) {
        super.convertPosition(helper, item, position);
        LinearLayout ll_select_service1 = (LinearLayout) helper.getView(R.id.ll_select_service1);
        ImageView img_select_service1 = (ImageView) helper.getView(R.id.img_select_service1);
        TextView title1 = (TextView) helper.getView(R.id.tv_service_name1);
        TextView tv_service_price1 = (TextView) helper.getView(R.id.tv_service_price1);
        ImageView img_origin1 = (ImageView) helper.getView(R.id.img_origin1);
        bindViewServiceHolder(ll_select_service1, img_select_service1, item, title1, tv_service_price1, img_origin1);

    }

    /**
     * id comes from get$oid, and isSelect is the check state after the change.
     */
    public interface OnBackKeyClickListener {
        void onSubmit(String id, int type, boolean isSelect);
    }


}
