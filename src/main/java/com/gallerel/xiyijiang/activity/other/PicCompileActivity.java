/*
 * Lets the user draw over a screenshot and keep a list of flaw notes, then hands both back to the
 * calling screen. onCreate builds the views, the pen and the colour popup, then waits for the
 * first layout pass so the drawing view knows its size before the image named by the "fileName"
 * extra is loaded into it. The flaw list arrives as the "note" extra, can be edited in
 * FlawActivity and is redrawn by refreshFlawList whenever it changes. Both save and back return
 * the file name and the current flaw list, with RESULT_SAVED or RESULT_BACK respectively.
 */
package com.gallerel.xiyijiang.activity.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.widget.DrawingView;
import com.gallerel.xiyijiang.widget.FlowLayout;

import java.io.Serializable;
import java.util.List;

public class PicCompileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Result codes passed to setResult. Here the back key sends RESULT_BACK and a finished save
     * sends RESULT_SAVED, so the caller can tell how the editor was left.
     */
    public static int RESULT_PREVIEW = 10;
    public static int RESULT_EDIT = 11;
    public static int RESULT_BACK = 12;
    public static int RESULT_SAVED = 13;

    private DrawingView drawingView;
    private ImageView colorPanel;
    private LinearLayout undoLayout, saveLayout, paintBar, flawLayout;
    private LinearLayout colorPanelLayout;
    private PopupWindow popupWindow;
    /**
     * Offsets for showing the colour popup below the paint bar, worked out once in initPopupWindow
     * from the popup's measured size.
     */
    private int popupX, popupY;
    /**
     * The three arrays are parallel: index i gives a swatch drawable, its _pre variant and the
     * colour resource for the i-th radio button in the popup. All three must keep the same order
     * as the buttons in the layout. Index 5 is the default colour that initPen sets.
     */
    private int[] pointDrawables = new int[]{R.drawable.croci_point, R.drawable.yellow_point, R.drawable.green_point, R.drawable.wathet_blue_point,
            R.drawable.mazarine_point, R.drawable.kermesinus_point, R.drawable.light_red_point, R.drawable.white_point};
    private int[] pointPreDrawables = new int[]{R.drawable.croci_point_pre, R.drawable.yellow_point_pre, R.drawable.green_point_pre, R.drawable.wathet_blue_point_pre
            , R.drawable.mazarine_point_pre, R.drawable.kermesinus_point_pre, R.drawable.light_red_point_pre, R.drawable.white_point_pre};
    private int[] colorValues = new int[]{R.color.croci, R.color.yellow, R.color.green, R.color.wathet_blue, R.color.mazarine,
            R.color.kermesinus, R.color.light_red, R.color.white};
    private String fileName;
    private Bitmap screenshotBitmap;
    private FlowLayout flowLayout;
    /**
     * Flaw notes shared with FlawActivity and with the caller through the "note" extra. This is
     * null when the extra is absent, and refreshFlawList treats that as an empty list.
     */
    private List<String> flaws;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_compile);
        initViews();
        initPen();
        // The view has no size yet during onCreate, so sizing and loading wait for the first
        // global layout. The listener then removes itself so that later layout passes do not
        // reload the image.
        drawingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawingView.setHeight(drawingView.getHeight());
                drawingView.setWidth(drawingView.getWidth());
                loadScreenshot();
                drawingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    private void initViews() {
        drawingView = (DrawingView) findViewById(R.id.img_screenshot);
        colorPanel = (ImageView) findViewById(R.id.color_panel);
        undoLayout = (LinearLayout) findViewById(R.id.undo);
        saveLayout = (LinearLayout) findViewById(R.id.save);
        paintBar = (LinearLayout) findViewById(R.id.paint_bar);
        flawLayout = (LinearLayout) findViewById(R.id.flaw);
        colorPanelLayout = (LinearLayout) findViewById(R.id.ll_color_panel);
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        flaws = (List<String>) getIntent().getSerializableExtra("note");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        drawingView.setDensity( dm.density);

        colorPanelLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        flawLayout.setOnClickListener(this);
        initPopupWindow();
        initPen();
        refreshFlawList();
    }

    private void initPen() {
        drawingView.a();
        drawingView.setPenSize(10);
        drawingView.setPenColor(getResources().getColor(R.color.kermesinus));
        colorPanel.setImageResource(R.drawable.kermesinus_point_pre);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.undo:
                drawingView.b();
                break;
            case R.id.ll_color_panel:
                // Shown under the paint bar, shifted right by popupX to centre it on screen and
                // down by half of the popup's measured height.
                popupWindow.showAsDropDown(paintBar, popupX, popupY / 2);
                break;
            case R.id.save:
                // The dialog cannot be cancelled, so the user stays on this screen while the
                // background thread writes. The thread then returns the file name and the flaw
                // list to the caller and closes the editor.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("正在保存....");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        drawingView.a(fileName);
                        progressDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("note", (Serializable) flaws);
                        setResult(RESULT_SAVED, intent);
                        finish();
                    }
                }.start();
                break;
            case R.id.flaw:
                Intent intent2 = new Intent(this, FlawActivity.class);
                intent2.putExtra("note", (Serializable) flaws);
                // Request code 19 is the one onActivityResult checks when it takes back the edited
                // flaw list.
                startActivityForResult(intent2, 19);
                break;
        }
    }


    public void loadScreenshot() {
        // The file name is kept in a field because both save and back hand it back to the caller.
        // decodeFile returns null when the file cannot be decoded, and that null is passed on
        // unchanged.
        fileName = getIntent().getStringExtra("fileName");
        screenshotBitmap=BitmapFactory.decodeFile(fileName);
        drawingView.a(screenshotBitmap);
    }

    private void initPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window, null);
        final RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.rg);
        ((RadioButton) radioGroup.getChildAt(5)).setChecked(true);
        radioGroup.getChildAt(5).setBackground(getResources().getDrawable(pointDrawables[5]));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches no case leaves index at 0, the first colour. Example:
                // checking the yellow button gives index 1, so the pen takes colorValues[1], child
                // 1 shows its plain swatch and every other child shows its _pre swatch.
                int index = 0;
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_croci:
                        index = 0;
                        break;
                    case R.id.rb_yellow:
                        index = 1;
                        break;
                    case R.id.rb_green:
                        index = 2;
                        break;
                    case R.id.rb_wathet_blue:
                        index = 3;
                        break;
                    case R.id.rb_mazarine:
                        index = 4;
                        break;
                    case R.id.rb_kermesinus:
                        index = 5;
                        break;
                    case R.id.rb_light_red:
                        index = 6;
                        break;
                    case R.id.rb_white:
                        index = 7;
                        break;
                }
                // The loop walks every child and reads the arrays at the same index, so the group
                // must not hold more children than the arrays have entries.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    if (index == i) {
                        radioGroup.getChildAt(i).setClickable(true);
                        radioGroup.getChildAt(i).setBackground(getResources().getDrawable(pointDrawables[i]));
                        colorPanel.setImageResource(pointPreDrawables[i]);
                        drawingView.setPenColor(getResources().getColor(colorValues[i]));
                    } else {
                        radioGroup.getChildAt(i).setBackground(getResources().getDrawable(pointPreDrawables[i]));
                    }
                }
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Measuring with unspecified specs (0, 0) gives the content's natural size before the
        // popup is ever shown. The offset maths at the end of this method needs that size.
        popupWindow.getContentView().measure(0, 0);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch reach the radio buttons instead of being
                // consumed here.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwidow_bg));
        int popupWidth = popupWindow.getContentView().getMeasuredWidth();
        popupY = popupWindow.getContentView().getMeasuredHeight();
        // Integer division runs before the 0.5 additions. Example: a 1080 px wide display and a
        // 400 px wide popup give 540 + 0.5 - 200 + 0.5 = 341, the left offset that centres the
        // popup.
        popupX = (int) (getWindowManager().getDefaultDisplay().getWidth() / 2 + 0.5 - popupWidth / 2 + 0.5);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("fileName", fileName);
        // Back still returns the current flaw list, so the caller keeps edits made in FlawActivity
        // even when the drawing is not saved.
        intent.putExtra("note", (Serializable) flaws);
        setResult(RESULT_BACK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19) {
            // The list from FlawActivity replaces the local one outright, and the chips are
            // rebuilt from it.
            flaws = (List<String>) data.getSerializableExtra("note");
            refreshFlawList();
        }
    }


    @Override
    protected void onDestroy() {
        // Recycling frees the decoded screenshot's pixel memory. Nulling the fields stops the
        // later checks from acting a second time.
        if (drawingView != null) {
            drawingView.c();
            drawingView = null;
        }
        if (screenshotBitmap!=null){
            screenshotBitmap.recycle();
            screenshotBitmap = null;
        }
        super.onDestroy();
        if (drawingView != null) {
            drawingView.c();
            drawingView = null;
        }
        if (screenshotBitmap!=null){
            screenshotBitmap.recycle();
            screenshotBitmap = null;
        }
    }

    private void refreshFlawList() {
        // Every chip is rebuilt from scratch on each call, so the views always match the list
        // order. A null or empty list hides the layout entirely.
        flowLayout.removeAllViews();
        if (flaws == null || flaws.size() == 0) {
            flowLayout.setVisibility(View.GONE);
            return;
        }else{
            flowLayout.setVisibility(View.VISIBLE);
        }
        for (int index = 0; index < flaws.size(); index++) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_flaw, null);
            TextView tv_flaw = (TextView) item.findViewById(R.id.tv_flaw);
            ImageView iv_flaw = (ImageView) item.findViewById(R.id.iv_flaw);
            tv_flaw.setText(flaws.get(index));
            // The captured position is only valid for this build of the list. After a removal the
            // whole list is rebuilt, so the remaining chips get fresh positions. Example: with
            // notes A, B, C, deleting B removes index 1 and leaves A, C, and the rebuild gives C
            // position 1.
            final int position = index;
            iv_flaw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flaws.remove(position);
                    flowLayout.removeView(flowLayout.getChildAt(position));
                    refreshFlawList();
                }
            });
            flowLayout.addView(item);
        }
    }
}
