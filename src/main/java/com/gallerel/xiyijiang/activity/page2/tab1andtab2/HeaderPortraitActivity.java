/*
 * Shows one member avatar: initView finds the image view and builds the placeholder and error
 * drawables, then initData loads the URL from the "imgUrl" intent extra into that view with
 * Picasso. initData relies on initView having run first, because it uses the view and both
 * drawables.
 */
package com.gallerel.xiyijiang.activity.page2.tab1andtab2;

import android.graphics.drawable.Drawable;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.widget.drawable.DrawableUtils;
import com.gallerel.xiyijiang.widget.imagelook.TouchImageView;
import com.squareup.picasso.Picasso;

/**
 * 会员头像查看
 */

public class HeaderPortraitActivity extends BaseActivity {


    TouchImageView portraitView;
    /**
     * 头像
     */
    private Drawable placeholderDrawable,errorDrawable;

    @Override
    public void initView() {

        portraitView = (TouchImageView)findViewById(R.id.touchImge);
        // The placeholder and the error drawable are built the same way, as the head icon tinted
        // with bg_color, so a pending load and a failed one look alike.
        placeholderDrawable = DrawableUtils.tint(JAnalyticsInterface.mContext.getResources().getDrawable(R.mipmap.ic_img_head),
                JAnalyticsInterface.mContext.getResources().getColor(R.color.bg_color));
        errorDrawable = DrawableUtils.tint(JAnalyticsInterface.mContext.getResources().getDrawable(R.mipmap.ic_img_head),
                JAnalyticsInterface.mContext.getResources().getColor(R.color.bg_color));

    }

    @Override
    public void initData() {

        setTitleText("");
        String imgUrl = getIntent().getStringExtra("imgUrl");
        // fit() waits until the view is measured and then resizes the image to its bounds.
        Picasso.with(this)
                .load(imgUrl)
                .tag("imgUrl")
                .placeholder(placeholderDrawable)
                .error(errorDrawable)
                .fit()
                .into(portraitView);

    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_header_portrait;
    }
}
