/*
 * Shows a horizontal list where each row carries up to two optional add-on services from a
 * SerivceClotheBean. Each service is drawn with a title, a price and two icons whose look follows
 * its check flag. onBindViewHolder sizes the row, then hands each present service to
 * bindViewServiceHolder, which picks the tap targets by whether the service is fixed, priced or
 * named "其它". Taps go to onClickBack or onFloatBack, which change the DryCleanPriceBean in place
 * (check flag, tprice, sometimes name), may first open a price dialog, and then report the id,
 * type and new check state through the registered OnBackKeyClickListener. The adapter never calls
 * notify itself, so new colours and icons appear only on the next bind.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.bean.SerivceClotheBean;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.widget.dialog.CustomDialog;
import com.gallerel.xiyijiang.widget.dialog.UrgentKeyboardDialog;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;

/**
 * 附加服务
 */

public class ServiceHorizontalAdapter extends RecyclerView.Adapter<ServiceHorizontalAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Pixel width given to every row's outer layout on each bind, taken from the constructor
     * argument as is.
     */
    private int width;
    /**
     * Kept by reference, so the click handlers change the caller's own beans.
     */
    private ArrayList<SerivceClotheBean> mList;
    /**
     * May stay null; each report checks for null first, so without a listener taps still change
     * the beans but nothing is reported.
     */
    private OnBackKeyClickListener onBackKeyClickListener;


    public ServiceHorizontalAdapter(Context context, ArrayList<SerivceClotheBean> mList, int with) {

        this.mContext = context;
        this.mList = mList;
        this.width = with;

    }


    /**
     * Replaces any earlier listener; only one listener receives onSubmit calls.
     */
    public void setOnBackKeyClickListener(OnBackKeyClickListener onBackKeyClickListener) {
        this.onBackKeyClickListener = onBackKeyClickListener;
    }


    /**
     * 自定义一个ViewHolder，用于加载item的布局文件，并且把布局样式通过它的构造方法传给RecyclerView
     */

    class
    ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_select_service1;
        private ImageView img_select_service2;
        private ImageView img_origin1;
        private ImageView img_origin2;
        private LinearLayout ll_select_service;
        private LinearLayout ll_select_service1;
        private LinearLayout ll_select_service2;
        private TextView prcie1;
        private TextView prcie2;
        private TextView title1;
        private TextView title2;

        ViewHolder(View itemView) {
            super(itemView);
            img_select_service1 = itemView.findViewById(R.id.img_select_service1);
            img_select_service2 = itemView.findViewById(R.id.img_select_service2);
            img_origin1 = itemView.findViewById(R.id.img_origin1);
            img_origin2 = itemView.findViewById(R.id.img_origin2);
            ll_select_service = itemView.findViewById(R.id.ll_select_service);
            ll_select_service1 = itemView.findViewById(R.id.ll_select_service1);
            ll_select_service2 = itemView.findViewById(R.id.ll_select_service2);
            prcie1 = itemView.findViewById(R.id.tv_service_price1);
            prcie2 = itemView.findViewById(R.id.tv_service_price2);
            title1 = itemView.findViewById(R.id.tv_service_name1);
            title2 = itemView.findViewById(R.id.tv_service_name2);

        }


    }


    /**
     * 创建ViewHolder
     */

    @Override

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with attachToRoot false so RecyclerView attaches the view itself; the row width
        // is applied later in onBindViewHolder.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_service_copy, viewGroup, false);

        return new ViewHolder(view);

    }


    /**
     * 设置ViewHolder
     */

    @Override

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //动态设置宽度
        ViewGroup.LayoutParams params = holder.ll_select_service.getLayoutParams();
        // Set on every bind rather than once at creation, so a recycled holder also gets the
        // width.
        params.width = width;
        holder.ll_select_service.setLayoutParams(params);

        SerivceClotheBean serivceClotheBean = mList.get(position);
        final DryCleanPriceBean dryCleanPriceBean1 = serivceClotheBean.getDryCleanPriceBean1();
        final DryCleanPriceBean dryCleanPriceBean2 = serivceClotheBean.getDryCleanPriceBean2();
        // The two slots are independent: a bean with only getDryCleanPriceBean2 shows an empty
        // first slot followed by the second.
        if (dryCleanPriceBean1 != null) {
            bindViewServiceHolder(holder.ll_select_service1, holder.img_select_service1, dryCleanPriceBean1, holder.title1, holder.prcie1, holder.img_origin1);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space so the other slot stays in
            // place; bindViewServiceHolder sets VISIBLE again when a recycled holder later gets a
            // service here.
            holder.ll_select_service1.setVisibility(View.INVISIBLE);
        }

        if (dryCleanPriceBean2 != null) {
            bindViewServiceHolder(holder.ll_select_service2, holder.img_select_service2, dryCleanPriceBean2, holder.title2, holder.prcie2, holder.img_origin2);
        } else {
            holder.ll_select_service2.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        // Counts rows, not services; a row may hold zero, one or two services.
        return mList.size();
    }


    /**
     * img_origin1 is the second, separately clickable icon.
     */
    private void bindViewServiceHolder(LinearLayout ll_select_service, ImageView img_select_service, final DryCleanPriceBean item, TextView titleView, TextView priceView, ImageView img_origin1) {

        // Recycled holders keep the listeners and clickable state of their last bind, so these
        // views are cleared first and the branches below attach only the handlers this service
        // needs.
        ll_select_service.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(null);
        titleView.setClickable(false);
        priceView.setOnClickListener(null);
        priceView.setClickable(false);
        img_select_service.setOnClickListener(null);
        img_select_service.setClickable(false);
        img_origin1.setOnClickListener(null);
        img_origin1.setClickable(false);
        // Stays empty when getPrice is 0, so an unpriced service shows a blank price until it is
        // checked.
        String prcie = "";
        try {
            String tname = item.getName();
            if (item.getPrice() != 0) {
                prcie = AmountUtils.changeF2Y(item.getPrice());
            }

            // Fixed service: the whole slot is one tap target that toggles it through onClickBack,
            // and the second icon is hidden.
            if (item.isFix()) {
                img_origin1.setVisibility(View.INVISIBLE);
                titleView.setText(tname);
                priceView.setText(prcie);
                ll_select_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickBack(item);
                    }
                });

            } else {
                // Unpriced, non-fixed service: a slot tap goes to onClickBack, which for an
                // unchecked item opens a price dialog (CustomDialog when the name is "其它",
                // UrgentKeyboardDialog otherwise) before checking it.
                if (item.getPrice() == 0 && !tname.equals("其它")) {
                    img_origin1.setVisibility(View.VISIBLE);
                    titleView.setText(tname);
                    priceView.setText(prcie);
                    ll_select_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickBack(item);
                        }
                    });
                } else if (item.getPrice() == 0) {
                    titleView.setText(tname);
                    priceView.setText(prcie);
                    img_origin1.setVisibility(View.VISIBLE);
                    ll_select_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickBack(item);
                        }
                    });

                } else {
                    // Priced, non-fixed service: the slot itself gets no handler; title and select
                    // icon go to onFloatBack, which toggles at the list price without a dialog,
                    // while the price text and second icon go to onClickBack, which asks for a
                    // price by dialog when the item is unchecked.
                    titleView.setText(tname);
                    priceView.setText(prcie);
                    img_origin1.setVisibility(View.VISIBLE);
                    ll_select_service.setOnClickListener(null);

                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onFloatBack(item);

                        }
                    });
                    img_select_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onFloatBack(item);
                        }
                    });
                    priceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickBack(item);
                        }
                    });
                    img_origin1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickBack(item);
                        }
                    });

                }


                // A checked non-fixed service shows its chosen tprice instead of the list price;
                // fixed services skip this and keep showing getPrice.
                if (item.isCheck()) {
                    priceView.setText(AmountUtils.changeF2Y(item.getTprice()));
                }
            }


        } catch (Exception e) {
            // A failure while setting text or listeners is only logged; the colour and icon step
            // below still runs, so the slot is drawn from the check flag even if text or handlers
            // were left partly set.
            OkLogger.i("Exception:" + e.toString());

        }
        // The check flag alone picks both colours and both icons, for every kind of service.
        if (item.isCheck()) {
            titleView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            priceView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            img_select_service.setImageResource(R.mipmap.ic_selectbase);
            img_origin1.setImageResource(R.mipmap.ic_serivce_baseselect);

        } else {
            priceView.setTextColor(mContext.getResources().getColor(R.color.color_title));
            titleView.setTextColor(mContext.getResources().getColor(R.color.color_title));

            img_origin1.setImageResource(R.mipmap.ic_serivce_unselect);
            img_select_service.setImageResource(R.mipmap.ic_noselectserivce);

        }
    }

    /**
     * Toggles without a dialog: checking copies the list price into tprice, unchecking leaves
     * tprice as it was. Example: price 500, unchecked, becomes checked with tprice 500, then
     * onSubmit(id, type, true).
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
     * Branches on isFix: fixed services toggle at list price like onFloatBack; non-fixed ones are
     * unchecked at once but checked only after a dialog returns a price.
     */
    private void onClickBack(DryCleanPriceBean item) {
        if (item.isFix()) {
            //走固定费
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

            // Unchecking reports at once and keeps the old tprice and name.
            if (item.isCheck()) {
                item.setCheck(false);
                if (onBackKeyClickListener != null) {
                    onBackKeyClickListener.onSubmit(item.getId().get$oid(), item.getType(), item.isCheck());
                }
            } else {
                final String name = item.getName();
                // This dialog returns both text and price, and the text replaces the item's name;
                // once renamed, the name no longer equals "其它", so a later tap on the unchecked
                // item opens UrgentKeyboardDialog instead.
                if ("其它".equals(name)) {
                    CustomDialog customDialog = new CustomDialog(mContext);
                    customDialog.setOnClickListener(new CustomDialog.OnClickListener() {
                        @Override
                        public void backCredLint(String eContent, String price) {
                            // changeY2FLong turns the entered text into the stored tprice; the
                            // item is checked only inside this callback, so until it runs the item
                            // stays unchecked.
                            item.setTprice(AmountUtils.changeY2FLong(price));
                            item.setCheck(true);
                            item.setName(eContent);
                            if (onBackKeyClickListener != null) {
                                onBackKeyClickListener.onSubmit(item.getId().get$oid(), item.getType(), item.isCheck());
                            }
                        }
                    });
                    customDialog.show();
                } else {

                    // The dialog gets the service name and 0L; as with CustomDialog, the item is
                    // checked only when its onSubmit runs.
                    UrgentKeyboardDialog urgentKeyboardDialog = new UrgentKeyboardDialog(mContext, R.style.myDialogTheme, item.getName(), 0L);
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


    /**
     * Receives the id taken through getId().get$oid(), the getType value and the check state after
     * the change.
     */
    public interface OnBackKeyClickListener {
        void onSubmit(String serviceid, int disType, boolean isCheck);
    }


}
