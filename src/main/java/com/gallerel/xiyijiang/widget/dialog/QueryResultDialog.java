/*
 * Shows the result of a clothes query as two collapsible sections, one for items not yet signed
 * for and one for signed items. onCreate inflates the layout and wires the close button, and
 * setQueryResult then fills each section from its own list. Each section gets its own adapter, an
 * item click that opens OrderDeterMineActivity for that item's order, and a header click that
 * shows or hides its list. The stored Activity is used to build the adapters, start that activity
 * and load the arrow icons.
 */
package com.gallerel.xiyijiang.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.widget.adapter.QueryResultAdapter;

import java.util.List;

public class QueryResultDialog extends Dialog {

    /**
     * Set only by the two-argument constructor; setQueryResult uses it for adapters, intents and
     * drawables, so callers that fill the lists need that constructor.
     */
    private Activity activity;
    private OnResultOkClickListener onResultOkClickListener;

    public QueryResultDialog(Context context) {
        super(context);
    }

    public QueryResultDialog(Activity context, int theme) {
        super(context, theme);
        activity = context;
    }

    public void setOnResultOkClickListener(OnResultOkClickListener onClickListener) {
        onResultOkClickListener = onClickListener;
    }

    /**
     * Must run after the dialog has been shown, because it looks up views that onCreate inflates.
     * A null or empty list hides its whole section; otherwise the header shows the count, e.g.
     * three unsigned items give 未签收衣物（3）. showType goes to both adapters and decides, on item
     * click, whether washMark is sent.
     */
    public void setQueryResult(List<ClothesBean> notSignList,List<ClothesBean> signedList,int showType) {
        LinearLayout notSignLayout = findViewById(R.id.notSignLayout);
        if(notSignList!=null&&notSignList.size()>0){
            TextView notSignText = (TextView) findViewById(R.id.notSignText);
            notSignText.setText("未签收衣物（" + notSignList.size() + "）");
            RecyclerView notSignRecyclerView = findViewById(R.id.not_sign_list);
            QueryResultAdapter notSignQueryResultAdapter = new QueryResultAdapter(activity, notSignList,showType);
            LinearLayoutManager notSignLinearLayoutManager = new LinearLayoutManager(activity);
            notSignLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            notSignRecyclerView.setLayoutManager(notSignLinearLayoutManager);
            notSignRecyclerView.setAdapter(notSignQueryResultAdapter);
            notSignQueryResultAdapter.notifyDataSetChanged();
            // The position indexes notSignList directly, so the adapter must present that list in
            // the same order. The intent always carries showShopValue and the order's $oid;
            // washMark is added only when showType is 0.
            notSignQueryResultAdapter.setOnItemClickListener(new QueryResultAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(View view,int position) {
                    ClothesBean clothesBean = notSignList.get(position);
                    Intent intent = new Intent(activity, OrderDeterMineActivity.class);
                    intent.putExtra("showShopValue",true);
                    intent.putExtra("orderId", clothesBean.getOrderId().get$oid());//orderid
                    if(showType == 0)
                        intent.putExtra("washMark",clothesBean.getWashingMark());//washmark
                    activity.startActivity(intent);
                }
            });
            ImageView noSignImage = findViewById(R.id.notSignImage);
            // A header click flips the list between VISIBLE and GONE and swaps the arrow: a shown
            // list is hidden with arrow_down, and a hidden one is shown with arrow_up. Any state
            // other than VISIBLE, such as INVISIBLE, counts as hidden, so the next click shows the
            // list.
            notSignLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(notSignRecyclerView.getVisibility()==View.VISIBLE){
                        notSignRecyclerView.setVisibility(View.GONE);
                        noSignImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.arrow_down));
                    }else{
                        notSignRecyclerView.setVisibility(View.VISIBLE);
                        noSignImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.arrow_up));
                    }
                }
            });
        }else{
            notSignLayout.setVisibility(View.GONE);
        }

        // The signed section repeats the same steps with signedList and its own views, so a change
        // to one section usually needs a matching change here.
        LinearLayout signedLayout = findViewById(R.id.signedLayout);
        if(signedList!=null&&signedList.size()>0){
            TextView signedText = (TextView) findViewById(R.id.signedText);
            signedText.setText("已签收衣物（" + signedList.size() + "）");
            RecyclerView signedRecycleView = findViewById(R.id.signed_list);
            QueryResultAdapter signedQueryResultAdapter = new QueryResultAdapter(activity, signedList,showType);
            LinearLayoutManager signedLinearLayoutManager = new LinearLayoutManager(activity);
            signedLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            signedRecycleView.setLayoutManager(signedLinearLayoutManager);
            signedRecycleView.setAdapter(signedQueryResultAdapter);
            signedQueryResultAdapter.notifyDataSetChanged();
            signedQueryResultAdapter.setOnItemClickListener(new QueryResultAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(View view,int position) {
                    ClothesBean clothesBean = signedList.get(position);
                    Intent intent = new Intent(activity, OrderDeterMineActivity.class);
                    intent.putExtra("showShopValue",true);
                    intent.putExtra("orderId", clothesBean.getOrderId().get$oid());//orderid
                    if(showType == 0)
                        intent.putExtra("washMark",clothesBean.getWashingMark());//washmark
                    activity.startActivity(intent);
                }
            });
            ImageView signedImage = findViewById(R.id.signedImage);
            signedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(signedRecycleView.getVisibility()==View.VISIBLE){
                        signedRecycleView.setVisibility(View.GONE);
                        signedImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.arrow_down));
                    }else{
                        signedRecycleView.setVisibility(View.VISIBLE);
                        signedImage.setImageDrawable(activity.getResources().getDrawable(R.mipmap.arrow_up));
                    }
                }
            });
        }else{
            signedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Full width and content height are written into the window attributes after setContentView.
     * With cancelling by back or by an outside touch turned off, closeBtn is the user's only way
     * to close the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_query_result);
        Window mWindow = getWindow();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        init();
    }

    /**
     * closeBtn dismisses the dialog without notifying any listener.
     */
    private void init() {
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public interface OnResultOkClickListener {
        void sureButton();
    }
}
