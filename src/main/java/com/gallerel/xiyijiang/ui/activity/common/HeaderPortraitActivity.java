/*
 * Shows one image, given as a "filePath" string extra, in a zoomable TouchImageView loaded by
 * Picasso. initUI finds the view and builds the loading and error placeholders with
 * CorpDrawableBuilder on the background colour. initData uses those drawables, so initUI has to
 * run before it.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.widget.imagelook.TouchImageView;
import com.gallerel.xiyijiang.widget.placeholder.CorpDrawableBuilder;
import com.squareup.picasso.Picasso;

public class HeaderPortraitActivity extends BaseActivity {

    TouchImageView touchImge;
    private Drawable drawableImg;
    private Drawable drawable;

    @Override
    public void initUI() {

        touchImge = (TouchImageView) findViewById(R.id.touchImge);
        drawableImg = CorpDrawableBuilder.build(getResources().getDrawable(R.mipmap.ic_loading), getResources().getColor(R.color.bg_color));
        drawable = CorpDrawableBuilder.build(getResources().getDrawable(R.mipmap.ic_load_error), getResources().getColor(R.color.bg_color));
    }

    @Override
    public void initData() {
        setToolBarTitle("查看图片");
        String filePath = getIntent().getStringExtra("filePath");
        Uri uri = Uri.parse(filePath);
        // The file path doubles as the Picasso request tag, so requests for the same path share
        // one tag. The placeholder shows while the image loads, and the error drawable replaces it
        // if loading fails.
        Picasso.with(this).load(uri).tag(filePath).placeholder(drawableImg).error(drawable).into(touchImge);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_header_portrait;
    }
}
