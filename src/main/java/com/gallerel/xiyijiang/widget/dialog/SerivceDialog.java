/*
 * Shows a bottom-anchored dialog where the user picks dry-clean services from a price list, split
 * into a base grid (type 1) and an additional grid (type 2). Entries found in the preselected list
 * start checked and appear as chips in a flow layout. The dialog keeps a parallel list of
 * DryCleanBean records that is handed to the listener on submit. Choosing a base service through
 * selectBaseDryClean replaces the previous one, while additional services accumulate. Entries
 * without a fixed price open a secondary input dialog for a price, and for "其它" also a name,
 * before they are added. Tapping a chip removes that selection.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SerivceDialog extends Dialog {

    /**
     * Holds one chip view per selected service; each chip is tagged with its id string so
     * removeView can find it again.
     */
    private FlowLayout fl_serivce;
    private CommonAdapter baseCommonAdapter;
    private CommonAdapter additionalAadapter;
    /**
     * Selected services returned through onBack; addSerivce and removeView keep it in step with
     * the chips in fl_serivce.
     */
    private List<DryCleanBean> dryClean;
    private Context mContext;
    /**
     * Backing lists of the two grids, so the click position in each grid indexes straight into the
     * matching list.
     */
    private ArrayList<DryCleanPriceBean> baseDryCleanPriceBean;
    private ArrayList<DryCleanPriceBean> additionDryCleanPriceBean;
    /**
     * The current base selection. It is set for preselected type-1 entries and by
     * selectBaseDryClean, and cleared when its chip is tapped.
     */
    private DryCleanPriceBean baseDryClean;


    /**
     * dryCleanPrice is iterated, so it must be non-null, while mydryCleanPrice may be null to mean
     * no preselection. The listener is called on submit with this dialog and the live selection
     * list.
     */
    public SerivceDialog(Context context, int theme, String name, List<DryCleanPriceBean> mydryCleanPrice, List<DryCleanPriceBean> dryCleanPrice, OnDismissClickListener onDismissClickListener) {
        super(context, theme);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_serive, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView img_close = (ImageView) view.findViewById(R.id.eleOrderLight);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        LinearLayout ll_base = (LinearLayout) view.findViewById(R.id.ll_base);
        LinearLayout ll_additional = (LinearLayout) view.findViewById(R.id.ll_additional);
        AutoGridView mAdditionalGdView = (AutoGridView) view.findViewById(R.id.gd_additional_view);
        AutoGridView mGdView = (AutoGridView) view.findViewById(R.id.gd_view);
        fl_serivce = (FlowLayout) view.findViewById(R.id.fl_serivce);

        tv_name.setText(name);
        dryClean = new ArrayList<>();

        //基础服务和附加服务
        baseDryCleanPriceBean = new ArrayList<>();
        additionDryCleanPriceBean = new ArrayList<>();

        // Every entry is first reset to unchecked, so check state left over from an earlier dialog
        // on the same beans does not carry over.
        for (DryCleanPriceBean dryCleanPriceBean : dryCleanPrice) {
            dryCleanPriceBean.setCheck(false);
            if (mydryCleanPrice != null) {
                for (DryCleanPriceBean dry : mydryCleanPrice) {
                    // A preselected match copies its own dcName and price into tName and tprice,
                    // so the chip shows the previously chosen name and price rather than the list
                    // defaults. addSerivce runs here before the adapters exist; its chip listener
                    // only touches them when tapped later.
                    if (dry.equals(dryCleanPriceBean)) {
                        if (dryCleanPriceBean.getType() == 1) {
                            baseDryClean = dryCleanPriceBean;
                        }
                        dryCleanPriceBean.setCheck(true);
                        dryCleanPriceBean.settName(dry.getDcName());
                        dryCleanPriceBean.setTprice(dry.getPrice());
                        addSerivce(dryCleanPriceBean);
                        break;
                    }
                }
            }
            // Entries whose type is neither 1 nor 2 go into neither grid, but if preselected they
            // already received a chip above.
            if (dryCleanPriceBean.getType() == 1) {
                baseDryCleanPriceBean.add(dryCleanPriceBean);
            } else if (dryCleanPriceBean.getType() == 2) {
                // The additional "其它" entry is forced to price 0 so its clicks take the
                // negotiableHint path, where the user names and prices it. The entry's name must
                // be non-null here.
                if (dryCleanPriceBean.getName().equals("其它")) {
                    dryCleanPriceBean.setPrice(0L);
                }
                additionDryCleanPriceBean.add(dryCleanPriceBean);
            }
        }
        // Each section is hidden when it has no entries.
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
        // Labels are chosen per item. A fixed price shows the name plus ¥ and the
        // changeF2Y-formatted price when the price is nonzero. A non-fixed price of 0 (other than
        // "其它") shows the name with a trailing "面议". "其它" at 0 shows the bare name. Any other
        // price shows the name, the price and the img_origin icon.
        baseCommonAdapter = new CommonAdapter<DryCleanPriceBean>(context, baseDryCleanPriceBean, R.layout.item_select_service) {
            @Override
            public void convert(ViewHolder helper, DryCleanPriceBean item) {
                try {
                    String name = item.getName();
                    if (item.isFix()) {
                        helper.setVisibility(R.id.img_origin, View.GONE);
                        helper.setText(R.id.tv_service_name, item.getName()
                                + (item.getPrice() != 0 ? ("¥" + AmountUtils.changeF2Y(item.getPrice())) : ""));
                    } else {
                        if (item.getPrice() == 0 && !name.equals("其它")) {
                            helper.setVisibility(R.id.img_origin, View.GONE);
                            SpannableString label = new SpannableString(item.getName() + "面议");
                            // The suffix "面议" is two characters, so length()-2 splits the name
                            // part from the suffix. For example, a four-character name gives a
                            // six-character label: indices 0–4 take color_title, and 4–6 take half
                            // size with color_text.
                            label.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_title)), 0, label.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            label.setSpan(new RelativeSizeSpan(0.5f), label.length() - 2, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            label.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text)), label.length() - 2, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.tv_service_name, label);
                        } else if (item.getPrice() == 0) {
                            helper.setVisibility(R.id.img_origin, View.GONE);
                            helper.setText(R.id.tv_service_name, item.getName());
                        } else {
                            helper.setVisibility(R.id.img_origin, View.VISIBLE);
                            helper.setText(R.id.tv_service_name, item.getName()
                                    + (item.getPrice() != 0 ? ("¥" + AmountUtils.changeF2Y(item.getPrice())) : ""));
                        }
                    }
                } catch (Exception e) {

                }
                // Base items use ic_select_quan as their checked icon, while the additional grid
                // uses ic_select_true.
                ImageView imgCheck = (ImageView) helper.getView(R.id.img_select_service);
                if (item.isCheck()) {
                    imgCheck.setImageResource(R.mipmap.ic_select_quan);
                } else {
                    imgCheck.setImageResource(R.mipmap.ic_select_no);
                }
            }
        };
        mGdView.setAdapter(baseCommonAdapter);
        // A checked item is unchecked and routed through selectBaseDryClean, which removes it. A
        // fixed-price item is checked at its list price. A zero price opens a price prompt headed
        // "面议", or the name-and-price prompt for "其它". Any other price opens the prompt showing it
        // as the starting price.
        mGdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DryCleanPriceBean dryCleanPriceBean = baseDryCleanPriceBean.get(position);
                if (dryCleanPriceBean.isCheck()) {
                    dryCleanPriceBean.setCheck(false);
                    selectBaseDryClean(dryCleanPriceBean);
                } else if (dryCleanPriceBean.isFix()) {
                    dryCleanPriceBean.setTprice(dryCleanPriceBean.getPrice());
                    dryCleanPriceBean.settName(dryCleanPriceBean.getName());
                    dryCleanPriceBean.setCheck(true);
                    selectBaseDryClean(dryCleanPriceBean);
                } else if (dryCleanPriceBean.getPrice() == 0 && !dryCleanPriceBean.getName().equals("其它")) {
                    volatilityHint(true, dryCleanPriceBean, baseCommonAdapter);
                } else if (dryCleanPriceBean.getPrice() == 0) {
                    negotiableHint(true, dryCleanPriceBean, baseCommonAdapter);
                } else {
                    volatilityHint(true, dryCleanPriceBean, baseCommonAdapter);
                }
            }
        });

        // Renders the additional services with the same label rules as the base grid.
        additionalAadapter = new CommonAdapter<DryCleanPriceBean>(context, additionDryCleanPriceBean, R.layout.item_select_service) {
            @Override
            public void convert(ViewHolder helper, DryCleanPriceBean item) {
                try {
                    String name = item.getName();
                    if (item.isFix()) {
                        helper.setVisibility(R.id.img_origin, View.GONE);
                        helper.setText(R.id.tv_service_name, item.getName()
                                + (item.getPrice() != 0 ? ("¥" + AmountUtils.changeF2Y(item.getPrice())) : ""));
                    } else {
                        if (item.getPrice() == 0 && !name.equals("其它")) {
                            helper.setVisibility(R.id.img_origin, View.GONE);
                            SpannableString label = new SpannableString(item.getName() + "面议");
                            label.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_title)), 0, label.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            label.setSpan(new RelativeSizeSpan(0.5f), label.length() - 2, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            label.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text)), label.length() - 2, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.tv_service_name, label);
                        } else if (item.getPrice() == 0) {
                            helper.setVisibility(R.id.img_origin, View.GONE);
                            helper.setText(R.id.tv_service_name, item.getName());
                        } else {
                            helper.setVisibility(R.id.img_origin, View.VISIBLE);
                            helper.setText(R.id.tv_service_name, item.getName()
                                    + (item.getPrice() != 0 ? ("¥" + AmountUtils.changeF2Y(item.getPrice())) : ""));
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
        // Same decision order as the base grid, except that selections go through
        // selectAddDryClean, so several additional services can be checked at once.
        mAdditionalGdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DryCleanPriceBean dryCleanPriceBean = additionDryCleanPriceBean.get(position);
                if (dryCleanPriceBean.isCheck()) {
                    dryCleanPriceBean.setCheck(false);
                    selectAddDryClean(dryCleanPriceBean);
                } else if (dryCleanPriceBean.isFix()) {
                    dryCleanPriceBean.setTprice(dryCleanPriceBean.getPrice());
                    dryCleanPriceBean.settName(dryCleanPriceBean.getName());
                    dryCleanPriceBean.setCheck(true);
                    selectAddDryClean(dryCleanPriceBean);
                } else if (dryCleanPriceBean.getPrice() == 0 && !dryCleanPriceBean.getName().equals("其它")) {
                    volatilityHint(false, dryCleanPriceBean, additionalAadapter);
                } else if (dryCleanPriceBean.getPrice() == 0) {
                    negotiableHint(false, dryCleanPriceBean, additionalAadapter);
                } else {
                    volatilityHint(false, dryCleanPriceBean, additionalAadapter);
                }
            }
        });

        // Closing only dismisses; the listener is not called and the dryClean changes made so far
        // stay in the list.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The dialog does not dismiss itself on submit. The listener receives the dialog and the
        // live dryClean list and decides what to do.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissClickListener.onBack(SerivceDialog.this, dryClean);
            }
        });
        // A touch released above the top of pop_layout (the area outside the sheet) dismisses the
        // dialog. Returning true consumes every touch that reaches the root view.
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
        // The window attributes are set after setContentView: full width, wrapped height and
        // bottom gravity, so the dialog sits as a sheet along the bottom edge.
        setContentView(view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    //可议价的
    private void volatilityHint(final boolean isBase, final DryCleanPriceBean bean, CommonAdapter additionalAadapter) {
        // Prompts for a price for a non-fixed service. The header shows the starting price, or
        // "面议" when the price is 0, along with the unit and any price note. Only the captured bean
        // and isBase are used to apply the result.
        View editView = View.inflate(mContext, R.layout.dialog_edit, null);
        final TextView tvName = (TextView) editView.findViewById(R.id.tv_name);
        final TextView tvUnit = (TextView) editView.findViewById(R.id.tv_unit);
        final TextView tvSnote = (TextView) editView.findViewById(R.id.tv_snote);
        long price = bean.getPrice();
        try {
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
        // The numeric input type with the decimal flag allows amounts with a fractional part,
        // which changeY2FLong then parses.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(null).setView(editView)
                .setPositiveButton("确定", null).setNegativeButton("取消", null);

        // The positive listener is attached through getButton after show, because the buttons
        // exist only once the dialog is shown. A listener set this way also keeps the dialog open
        // until the code calls dismiss explicitly.
        final AlertDialog dialog = builder.show();

        // Keeps the soft keyboard up so the amount can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A parsed value of 0 is rejected with a toast, and the prompt stays open for
                // another try.
                long price = AmountUtils.changeY2FLong(edit.getText().toString());
                if (price == 0) {
                    Toast.makeText(mContext, "请输入有效金额", Toast.LENGTH_SHORT).show();
                } else {
                    long startPrice = bean.getPrice();
                    // Only a nonzero starting price above the entry triggers a confirmation. For
                    // example, with a start of 5000 and an entry parsing to 3000, the user is
                    // asked first; with a start of 0, any nonzero entry is applied directly.
                    if (startPrice != 0 && startPrice > price) {
                        final LemonHelloInfo info = new LemonHelloInfo()
                                .setTitle("您输入的价格低于起价，确定按这个价格划价吗？")
                                .setContent("")
                                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                        // Cancelling the confirmation only hides it, so the price
                                        // prompt stays open with the entered value.
                                        helloView.hide(null);
                                    }
                                }))
                                .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                        // The selection is applied inside the hide callback, so
                                        // the bean is updated and the price prompt dismissed only
                                        // after the confirmation view finishes hiding.
                                        helloView.hide(new LemonHelloView.HideEndBack() {
                                            @Override
                                            public void back() {
                                                bean.setTprice(price);
                                                bean.setCheck(true);
                                                bean.settName(bean.getName());
                                                if (isBase) {
                                                    selectBaseDryClean(bean);
                                                } else {
                                                    selectAddDryClean(bean);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }));
                        info.show(mContext);
                    } else {
                        // Applies the entered price. tprice and tName must be set before routing,
                        // because addSerivce copies them into the new record at creation time.
                        bean.setTprice(price);
                        bean.setCheck(true);
                        bean.settName(bean.getName());
                        if (isBase) {
                            selectBaseDryClean(bean);
                        } else {
                            selectAddDryClean(bean);
                        }
                        dialog.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Creates a record from the bean's id, tName, tprice and type, appends it to dryClean, and
     * adds a chip showing the name and price. The chip tag is the record's getDcpId(), which
     * removeView compares with the id string it receives.
     */
    private void addSerivce(final DryCleanPriceBean bean) {
        final DryCleanBean dryCleanBean = new DryCleanBean(bean.getId().get$oid(), bean.gettName(), bean.getTprice(), bean.getType());
        dryClean.add(dryCleanBean);
        final View v = View.inflate(mContext, R.layout.flow_serivce_name, null);

        final TextView tv_dname = (TextView) v.findViewById(R.id.tv_name);
        try {
            // If formatting the price throws, the chip keeps the layout's default text but is
            // still added and tagged.
            tv_dname.setText(dryCleanBean.getDcName() + "  ¥" + AmountUtils.changeF2Y(dryCleanBean.getPrice()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        v.setTag(dryCleanBean.getDcpId());
        fl_serivce.addView(v);
        // Tapping a chip undoes this selection directly, without going through selectBaseDryClean
        // or selectAddDryClean.
        v.findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing baseDryClean for a type-1 chip stops the next base selection from
                // trying to remove a chip that is already gone.
                if (bean.getType() == 1) {
                    baseDryClean = null;
                }
                bean.setCheck(false);
                dryClean.remove(dryCleanBean);
                fl_serivce.removeView(v);
                // Both adapters are refreshed because this handler does not know which grid the
                // bean belongs to.
                baseCommonAdapter.notifyDataSetChanged();
                additionalAadapter.notifyDataSetChanged();
            }
        });
    }

    //“其它”服务，可填写名称和价格
    private void negotiableHint(final boolean isBase, final DryCleanPriceBean bean, CommonAdapter additionalAadapter) {
        // Handles the free-form "其它" service. The user enters a description in ll_desc and a
        // price. Unlike volatilityHint, it uses the standard button listener, so the dialog closes
        // on any tap of the confirm button, and no check is made on the parsed price.
        View editView = View.inflate(mContext, R.layout.dialog_edit, null);
        final TextView tvName = (TextView) editView.findViewById(R.id.tv_name);
        final TextView tvUnit = (TextView) editView.findViewById(R.id.tv_unit);
        final TextView tvSnote = (TextView) editView.findViewById(R.id.tv_snote);
        final LinearLayout ll_desc = (LinearLayout) editView.findViewById(R.id.ll_desc);
        tvName.setText("服务:" + bean.getName());
        tvUnit.setVisibility(View.VISIBLE);
        // Both setText calls write the same header text.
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
        // Limits the custom service name to 4 characters.
        editText_desc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4),});
        final EditText edit = (EditText) editView.findViewById(R.id.editText);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(null).setView(editView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long price = AmountUtils.changeY2FLong(edit.getText().toString());
                        String desc = editText_desc.getText().toString();
                        // An empty description falls back to the list name. For example, typing
                        // "改衣" produces a chip labelled "改衣  ¥" followed by the formatted price.
                        if (desc != null && desc.length() > 0) {
                            bean.settName(desc);
                        } else {
                            bean.settName(bean.getName());
                        }

                        bean.setTprice(price);
                        bean.setCheck(true);
                        if (isBase) {
                            selectBaseDryClean(bean);
                        } else {
                            selectAddDryClean(bean);
                        }
                    }
                }).setNegativeButton("取消", null).show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * A checked bean gets a new chip and record. An unchecked bean is removed by id. Several
     * additional services can coexist, so nothing else is cleared.
     */
    private void selectAddDryClean(DryCleanPriceBean bean) {
        if (bean.isCheck()) {
            addSerivce(bean);
        } else {
            String id = bean.getId().get$oid();
            removeView(id);
        }
        additionalAadapter.notifyDataSetChanged();
    }

    /**
     * Enforces a single base selection. Any current base selection is first unchecked and removed,
     * then the bean is added if checked. For example, with A selected, tapping fixed-price B
     * removes A and adds B. Tapping A again (already unchecked on click) removes A, which is
     * baseDryClean, and adds nothing.
     */
    private void selectBaseDryClean(DryCleanPriceBean bean) {
        if (baseDryClean != null) {
            baseDryClean.setCheck(false);
            removeView(baseDryClean.getId().get$oid());
            baseDryClean = null;
        }
        if (bean.isCheck()) {
            addSerivce(bean);
            baseDryClean = bean;
        }
        baseCommonAdapter.notifyDataSetChanged();
    }

    /**
     * Removes both the record and the chip for one service id.
     */
    private void removeView(String id) {
        DryCleanBean dryCleanBean = new DryCleanBean(id);
        // The removal from dryClean depends on how DryCleanBean.equals compares this id-only
        // instance with the stored records.
        dryClean.remove(dryCleanBean);
        int childCount = fl_serivce.getChildCount();
        // Only the first chip whose tag equals id is removed. The break also stops the loop from
        // reading past the end, because childCount is not updated after a removal.
        for (int i = 0; i < childCount; i++) {
            View view = fl_serivce.getChildAt(i);
            String dcpId = (String) view.getTag();
            if (dcpId.equals(id)) {
                fl_serivce.removeView(view);
                break;
            }
        }
    }

    /**
     * Called when the user submits, with this dialog and the current selection list.
     */
    public interface OnDismissClickListener {
        public void onBack(Dialog dialog, List<DryCleanBean> dryCleanList);
    }

}
