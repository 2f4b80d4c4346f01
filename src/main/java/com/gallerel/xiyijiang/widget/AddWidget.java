/*
 * A plus/minus counter for one ClothesInfo item. Each tap changes the item's count in place, shows
 * the new number and then notifies the optional OnAddClick listener. setClothesInfo must be called
 * before either button is tapped, because both click handlers read clothesInfo.
 */
package com.gallerel.xiyijiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.bean.request.ClothesInfo;

public class AddWidget extends FrameLayout {

    private View add;
    private View sub;
    private TextView tv_count;
    private ClothesInfo clothesInfo;
    private OnAddClick onAddClick;

    public void setOnAddClick(OnAddClick onAddClick) {
        this.onAddClick = onAddClick;
    }

    /**
     * onRmove fires only when a minus tap brings the count to exactly 0, and it fires before
     * onCount. onCount fires after every tap of either button.
     */
    public interface OnAddClick {
        public void onCount();
        public void onRmove();
    }

    public void setClothesInfo(ClothesInfo clothesInfo) {
        this.clothesInfo = clothesInfo;
        tv_count.setText(clothesInfo.getCount()+"");

    }

    public AddWidget(Context context) {
        this(context, null);
    }

    public AddWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_addwidget, this);
        add = findViewById(R.id.iv_add);
        sub = findViewById(R.id.iv_sub);
        tv_count = (TextView) findViewById(R.id.tv_count);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = clothesInfo.getCount()+1;
                clothesInfo.setCount(count);

                tv_count.setText(count+"");
                if (onAddClick!=null){
                     onAddClick.onCount();
                }
            }
        });
        sub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // From a count of 1 this stores 0, so onRmove and then onCount run. From 0 it
                // stores -1, and only onCount runs because the count is not 0.
                int count = clothesInfo.getCount()-1;
                clothesInfo.setCount(count);
                tv_count.setText(count+"");
                if (onAddClick !=null && count ==0){
                    onAddClick.onRmove();
                }
                if (onAddClick!=null){
                    onAddClick.onCount();
                }
            }
        });
    }
}
