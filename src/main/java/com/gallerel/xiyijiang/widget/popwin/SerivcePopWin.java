/*
 * A full-screen popup for choosing dry-cleaning services for one item. It splits the given price
 * list into base (type 1) and additional (type 2) entries and shows each group in its own
 * three-column grid. Chosen services appear as tags in a flow layout, and each tag is backed by
 * one DryCleanBean in the dryClean list. Tapping a fixed entry adds it at once through addSerivce;
 * other entries open a price dialog (volatilityHint or negotiableHint), which fills in tprice and
 * tName before calling addSerivce. Tapping a tag removes both its bean and its view.
 */
package com.gallerel.xiyijiang.widget.popwin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.DryCleanBean;
import com.gallerel.xiyijiang.bean.DryCleanPriceBean;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.widget.AutoGridView;
import com.gallerel.xiyijiang.widget.FlowLayout;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SerivcePopWin extends PopupWindow {

    private Context mContext;
    /**
     * Services chosen so far, one DryCleanBean per tag in fl_serivce. Beans are added only by the
     * constructor's preload loop and by addSerivce, and removed only by a tag's click listener, so
     * the list and the tags stay in step.
     */
    private List<DryCleanBean> dryClean;
    /**
     * Holds the chosen-service tags; each child is a flow_serivce_name view whose tv_name removes
     * that tag when clicked.
     */
    private FlowLayout fl_serivce;

    public SerivcePopWin(final Context mContext, String name, List<DryCleanPriceBean> mydryCleanPrice, List<DryCleanPriceBean> dryCleanPrice, final View.OnClickListener onClickListener) {
        this.mContext = mContext;
        final View view = LayoutInflater.from(mContext).inflate(R.layout.pop_serive, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView img_close = (ImageView) view.findViewById(R.id.eleOrderLight);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        LinearLayout ll_base = (LinearLayout) view.findViewById(R.id.ll_base);
        LinearLayout ll_additional = (LinearLayout) view.findViewById(R.id.ll_additional);
        final AutoGridView mAdditionalGdView = (AutoGridView) view.findViewById(R.id.gd_additional_view);
        final AutoGridView mGdView = (AutoGridView) view.findViewById(R.id.gd_view);
        fl_serivce = (FlowLayout) view.findViewById(R.id.fl_serivce);

        tv_name.setText(name);

        dryClean = new ArrayList<>();
        final ArrayList<DryCleanPriceBean> baseDryCleanPriceBean = new ArrayList<>();
        final ArrayList<DryCleanPriceBean> additionDryCleanPriceBean = new ArrayList<>();

        // Each incoming bean is unchecked in place before sorting, so a check flag left on a
        // shared bean does not show. Entries whose type is neither 1 nor 2 appear in neither grid.
        for (DryCleanPriceBean base : dryCleanPrice) {
            base.setCheck(false);
            if (base.getType() == 1) {
                baseDryCleanPriceBean.add(base);
            } else if (base.getType() == 2) {
                // An additional entry named "其它" is forced to price 0, which sends it down the
                // free-price branch both in convert and on click.
                if (base.getName().equals("其它")) {
                    base.setPrice(0);
                }
                additionDryCleanPriceBean.add(base);
            }
        }

        // A section with no entries is hidden entirely rather than shown as an empty grid.
        if (baseDryCleanPriceBean.size() == 0) {
            ll_base.setVisibility(View.GONE);
        } else {
            ll_base.setVisibility(View.VISIBLE);
        }

        if (additionDryCleanPriceBean.size() == 0) {
            ll_additional.setVisibility(View.GONE);
        } else {
            ll_additional.setVisibility(View.VISIBLE);
        }

        mGdView.setNumColumns(3);
        // Cell labels follow four cases. Fixed entries show the name plus "¥" and the amount, or
        // the name alone if the price is 0. Non-fixed entries at price 0 with a name other than
        // "其它" show the name followed by "面议". A non-fixed "其它" at 0 shows only the name. Any
        // other non-fixed entry shows name and price, with img_origin visible.
        final CommonAdapter baseCommonAdapter = new CommonAdapter<DryCleanPriceBean>(mContext, baseDryCleanPriceBean, R.layout.item_select_service) {
            @Override
            public void convert(ViewHolder helper, DryCleanPriceBean item) {
                try {
                    String name = item.getName();
                    if (item.isFix()) {
                        helper.setVisibility(R.id.img_origin, View.GONE);
                        helper.setText(R.id.tv_service_name, item.getName() + (item.getPrice() != 0 ? "¥" + AmountUtils.changeF2Y(item.getPrice()) : ""));
                    } else {
                        if (item.getPrice() == 0 && !name.equals("其它")) {
                            helper.setVisibility(R.id.img_origin, View.GONE);
                            SpannableString label = new SpannableString(item.getName() + "面议");
                            // For a name "AB" the label has four characters: span 0..2 colours the
                            // name, and 2..4 covers the two-character suffix, which the next two
                            // spans shrink to half size and recolour.
                            label.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_title)),
                                    0, label.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            label.setSpan(new RelativeSizeSpan(0.5f), label.length() - 2, label.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            label.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text)),
                                    label.length() - 2, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.tv_service_name, label);
                        } else if (item.getPrice() == 0) {
                            helper.setVisibility(R.id.img_origin, View.GONE);
                            helper.setText(R.id.tv_service_name, item.getName());
                        } else {
                            helper.setVisibility(R.id.img_origin, View.VISIBLE);
                            helper.setText(R.id.tv_service_name, item.getName() + (item.getPrice() != 0 ? "¥" + AmountUtils.changeF2Y(item.getPrice()) : ""));
                        }

                    }
                } catch (Exception e) {
                }

                // The icon is set in both branches on every bind, outside the try, so it always
                // matches item.isCheck() even if building the label threw.
                ImageView imgCheck = (ImageView) helper.getView(R.id.img_select_service);
                if (item.isCheck()) {
                    imgCheck.setImageResource(R.mipmap.ic_select_quan);
                } else {
                    imgCheck.setImageResource(R.mipmap.ic_select_no);
                }
            }

        };
        mGdView.setAdapter(baseCommonAdapter);
        mGdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes baseDryCleanPriceBean directly, which lines up because the
                // adapter was built over that same list.
                DryCleanPriceBean dryCleanPriceBean = baseDryCleanPriceBean.get(position);
                // Fixed entries copy price and name into tprice and tName, the fields addSerivce
                // reads, and skip the dialog. They are not marked checked, so their grid icon does
                // not change.
                if (dryCleanPriceBean.isFix()) {
                    dryCleanPriceBean.setTprice(dryCleanPriceBean.getPrice());
                    dryCleanPriceBean.settName(dryCleanPriceBean.getName());
                    addSerivce(dryCleanPriceBean);
                } else {
                    // For a non-fixed base entry, price 0 with a name other than "其它" does
                    // nothing. "其它" at price 0 asks for a free price and label. A priced entry
                    // asks for an amount, and a confirmation appears if that amount is below the
                    // listed price.
                    if (dryCleanPriceBean.getPrice() == 0 && !dryCleanPriceBean.getName().equals("其它")) {
                        // 面议的基础服务点击无操作
                    } else if (dryCleanPriceBean.getPrice() == 0) {
                        negotiableHint(dryCleanPriceBean, baseCommonAdapter);
                    } else {
                        volatilityHint(dryCleanPriceBean, baseCommonAdapter);
                    }

                }


            }
        });

        // Same labelling rules as the base adapter; only the checked icon resource differs.
        final CommonAdapter additionalAadapter = new CommonAdapter<DryCleanPriceBean>(mContext, additionDryCleanPriceBean, R.layout.item_select_service) {
            @Override
            public void convert(ViewHolder helper, DryCleanPriceBean item) {
                try {
                    String name = item.getName();
                    if (item.isFix()) {
                        helper.setVisibility(R.id.img_origin, View.GONE);
                        helper.setText(R.id.tv_service_name, item.getName() + (item.getPrice() != 0 ? "¥" + AmountUtils.changeF2Y(item.getPrice()) : ""));
                    } else {
                        if (item.getPrice() == 0 && !name.equals("其它")) {
                            helper.setVisibility(R.id.img_origin, View.GONE);
                            SpannableString label = new SpannableString(item.getName() + "面议");
                            label.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_title)),
                                    0, label.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            label.setSpan(new RelativeSizeSpan(0.5f), label.length() - 2, label.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            label.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text)),
                                    label.length() - 2, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.tv_service_name, label);
                        } else if (item.getPrice() == 0) {
                            helper.setVisibility(R.id.img_origin, View.GONE);
                            helper.setText(R.id.tv_service_name, item.getName());
                        } else {
                            helper.setVisibility(R.id.img_origin, View.VISIBLE);
                            helper.setText(R.id.tv_service_name, item.getName() + (item.getPrice() != 0 ? "¥" + AmountUtils.changeF2Y(item.getPrice()) : ""));
                        }
                    }

                } catch (Exception e) {
                }


                ImageView imgCheck = (ImageView) helper.getView(R.id.img_select_service);
                if (item.isCheck()) {
                    imgCheck.setImageResource(R.mipmap.ic_select_true);
                } else {
                    imgCheck.setImageResource(R.mipmap.ic_select_no);
                }
            }

        };


        mAdditionalGdView.setNumColumns(3);
        mAdditionalGdView.setAdapter(additionalAadapter);
        mAdditionalGdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DryCleanPriceBean dryCleanPriceBean = additionDryCleanPriceBean.get(position);

                if (dryCleanPriceBean.isFix()) {
                    dryCleanPriceBean.setTprice(dryCleanPriceBean.getPrice());
                    dryCleanPriceBean.settName(dryCleanPriceBean.getName());
                    addSerivce(dryCleanPriceBean);
                } else {
                    // Unlike the base grid, a price-0 entry not named "其它" opens volatilityHint
                    // here. Its dialog then shows "面议" in place of a starting price, and the
                    // below-start check never fires because startPrice is 0.
                    if (dryCleanPriceBean.getPrice() == 0 && !dryCleanPriceBean.getName().equals("其它")) {
                        volatilityHint(dryCleanPriceBean, additionalAadapter);
                    } else if (dryCleanPriceBean.getPrice() == 0) {
                        negotiableHint(dryCleanPriceBean, additionalAadapter);
                    } else {
                        volatilityHint(dryCleanPriceBean, additionalAadapter);
                    }

                }
            }
        });


        // Preloaded selections become tags without the price suffix that addSerivce adds. Each
        // bean's id, tName and tprice are read as already set; a null list simply shows no tags.
        if (mydryCleanPrice != null) {
            for (DryCleanPriceBean data : mydryCleanPrice) {
                final DryCleanBean dryCleanBean = new DryCleanBean(data.getId().get$oid(), data.gettName(), data.getTprice(), data.getType());
                dryClean.add(dryCleanBean);
                final View v = View.inflate(mContext, R.layout.flow_serivce_name, null);
                final TextView tv_dname = (TextView) v.findViewById(R.id.tv_name);
                tv_dname.setText(dryCleanBean.getDcName());
                fl_serivce.addView(v);
                tv_dname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dryClean.remove(dryCleanBean);
                        fl_serivce.removeView(v);

                    }
                });
            }
        }

        setOutsideTouchable(true);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Taps on the dimmed area above pop_layout reach this root view. A release whose y is
        // above pop_layout's top edge closes the popup. Returning true consumes every touch that
        // reaches the root.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        //设置弹出窗体的View
        this.setContentView(view);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.pop_anim);
    }

    /**
     * 浮动价格输入
     *
     * @param bean
     */
    private void volatilityHint(final DryCleanPriceBean bean, final CommonAdapter additionalAadapter) {
        // Asks for an amount for a non-fixed entry. On acceptance it stores the amount as tprice,
        // marks the entry checked, adds a tag and refreshes the grid through the adapter passed
        // in.
        final View editView = View.inflate(mContext, R.layout.dialog_edit, null);
        TextView tvName = (TextView) editView.findViewById(R.id.tv_name);
        TextView tvUnit = (TextView) editView.findViewById(R.id.tv_unit);
        TextView tvSnote = (TextView) editView.findViewById(R.id.tv_snote);

        long price = bean.getPrice();

        try {
            // A positive listed price is shown as a starting price; 0 or less shows "面议" instead.
            if (price > 0) {
                tvName.setText("服务:" + bean.getName() + "（" + AmountUtils.changeF2Y(price) + "起）");
            } else {
                tvName.setText("服务:" + bean.getName() + "（面议）");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvUnit.setVisibility(View.VISIBLE);
        tvUnit.setText(bean.getUnit());

        String note = bean.getNote();
        if (note != null && note.length() > 0) {
            tvSnote.setVisibility(View.VISIBLE);
            tvSnote.setText("价格说明：" + bean.getNote());
        } else {
            tvSnote.setVisibility(View.GONE);
        }

        final EditText edit = (EditText) editView.findViewById(R.id.editText);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The positive button gets a null listener here and a real one after show(). A listener
        // set through getButton does not dismiss the dialog by itself, so a rejected amount leaves
        // it open.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(null).setView(editView).setPositiveButton("确定", null).setNegativeButton("取消", null);
        final AlertDialog dialog = builder.show();
        // Keeps the soft keyboard up as the dialog opens, so the amount can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //监听
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed text goes through AmountUtils.changeY2FLong, and a result of 0 is
                // rejected with a toast whatever the input was.
                final long price = AmountUtils.changeY2FLong(edit.getText().toString());
                if (price == 0) {
                    Toast.makeText(mContext, "请输入有效金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                long startPrice = bean.getPrice();
                // Example: with a listed price of 5000 and an entry converting to 3000, 5000 >
                // 3000, so a confirmation appears and only its 确定 action applies the amount. A
                // listed price of 0 never triggers it.
                if (startPrice != 0 && startPrice > price) {
                    LemonHelloInfo info = new LemonHelloInfo()
                            .setTitle("您输入的价格低于起价，确定按这个价格划价吗？")
                            .setContent("")
                            .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    helloView.hide(null);
                                }
                            }))
                            .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                @Override
                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                    // The selection is applied in the hide callback, after the
                                    // confirmation has finished hiding, and only then is the entry
                                    // dialog dismissed. 取消 just hides the confirmation and leaves
                                    // the entry dialog open for another amount.
                                    helloView.hide(new LemonHelloView.HideEndBack() {
                                        @Override
                                        public void back() {

                                            bean.setTprice(price);

                                            bean.setCheck(true);
                                            bean.settName(bean.getName());
                                            addSerivce(bean);
                                            additionalAadapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }));
                    info.show(mContext);
                } else {
                    // At or above the listed price, the amount is applied at once with the same
                    // steps as the confirmed path.
                    bean.setTprice(price);
                    bean.setCheck(true);
                    bean.settName(bean.getName());
                    addSerivce(bean);
                    additionalAadapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The bean is built from the entry's id, tName, tprice and type, so callers set tName and
     * tprice first. Adding the same entry twice gives two beans and two tags.
     */
    private void addSerivce(DryCleanPriceBean bean) {
        final DryCleanBean dryCleanBean = new DryCleanBean(bean.getId().get$oid(), bean.gettName(), bean.getTprice(), bean.getType());
        dryClean.add(dryCleanBean);
        final View v = View.inflate(mContext, R.layout.flow_serivce_name, null);
        final TextView tv_dname = (TextView) v.findViewById(R.id.tv_name);
        // The tag shows the stored price converted to yuan through AmountUtils right after "¥".
        try {
            tv_dname.setText(dryCleanBean.getDcName() + "  ¥" + AmountUtils.changeF2Y(dryCleanBean.getPrice()));
        } catch (Exception e) {
            // If the conversion throws, the tag is still added, with the name alone.
            tv_dname.setText(dryCleanBean.getDcName());
        }
        fl_serivce.addView(v);
        tv_dname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener holds the exact bean and view made with it, so tags can be removed
                // in any order and list and layout still match.
                dryClean.remove(dryCleanBean);
                fl_serivce.removeView(v);

            }
        });
    }

    /**
     * 面议价格输入
     *
     * @param bean
     */
    private void negotiableHint(final DryCleanPriceBean bean, final CommonAdapter additionalAadapter) {
        // Reuses the dialog layout with the description row shown, so the user can enter both an
        // amount and an optional label for a free-priced entry.
        final View editView = View.inflate(mContext, R.layout.dialog_edit, null);
        TextView tvName = (TextView) editView.findViewById(R.id.tv_name);
        TextView tvUnit = (TextView) editView.findViewById(R.id.tv_unit);
        TextView tvSnote = (TextView) editView.findViewById(R.id.tv_snote);
        LinearLayout ll_desc = (LinearLayout) editView.findViewById(R.id.ll_desc);

        tvName.setText("服务:" + bean.getName());
        tvUnit.setVisibility(View.VISIBLE);
        tvName.setText("服务:" + bean.getName());
        ll_desc.setVisibility(View.VISIBLE);
        tvUnit.setText(bean.getUnit());

        String note = bean.getNote();
        if (note != null && note.length() > 0) {
            tvSnote.setVisibility(View.VISIBLE);
            tvSnote.setText("价格说明：" + bean.getNote());
        } else {
            tvSnote.setVisibility(View.GONE);
        }
        final EditText editText_desc = (EditText) editView.findViewById(R.id.editText_desc);

        // The label is limited to four characters as it is typed.
        editText_desc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        final EditText edit = (EditText) editView.findViewById(R.id.editText);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(null).setView(editView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        long price = AmountUtils.changeY2FLong(edit.getText().toString());
                        String desc = editText_desc.getText().toString();
                        // A non-empty label becomes the tag's name; an empty one falls back to the
                        // entry's own name.
                        if (desc != null && desc.length() > 0) {
                            bean.settName(desc);
                        } else {
                            bean.settName(bean.getName());
                        }
                        bean.setTprice(price);
                        addSerivce(bean);
                    }
                }).setNegativeButton("取消", null);
        AlertDialog dialog = builder.show();
        // As in volatilityHint, the keyboard is shown as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
