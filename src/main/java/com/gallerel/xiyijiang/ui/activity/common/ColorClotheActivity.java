/*
 * Lets the user pick a color for one garment of an order, saves it to the server and returns the
 * chosen color to the calling screen. initData reads orderId, clothesId and position from the
 * launching Intent. It fills a fixed grid of preset colors and a second grid of merchant-defined
 * colors loaded over HTTP, then wires their clicks. Tapping any color calls upDataColorClothe; on
 * success it sets an OK result carrying position and color and finishes the activity. The custom
 * grid ends with an edit entry that opens a dialog to create a color, and long-pressing any other
 * custom entry offers to delete it. A create reloads the list from the server, while a delete
 * edits the local list.
 */
package com.gallerel.xiyijiang.ui.activity.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseActivity;
import com.gallerel.xiyijiang.bean.ColorBean;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 颜色修改
 */

public class ColorClotheActivity extends BaseActivity {

    /**
     * Order and garment ids taken from the launching Intent and sent unchanged with every update
     * request.
     */
    private String orderId;
    private String clothesId;
    /**
     * Index supplied by the caller (extra "position", default 0) and echoed back in the result
     * Intent; the click listeners' own position parameters shadow it and are never what gets
     * returned.
     */
    private int position;
    private GridView grid_list;
    private GridView custom_grid_list;
    /**
     * Swatch drawables matched to imgNames by index: convertPosition uses imgs[position] for the
     * name at that position, so both arrays must keep the same order.
     */
    private int[] imgs = new int[]{
            R.drawable.yellow_point_pre,
            R.drawable.croci_point_pre,
            R.drawable.red_point_pre,
            R.drawable.kermesinus_point_pre,
            R.drawable.zise_point_pre,
            R.drawable.lanluse_point_pre,
            R.drawable.wathet_blue_point_pre,
            R.drawable.qinglu_point_pre,
            R.drawable.luse_point_pre,
            R.drawable.huanluse_point_pre,
            R.drawable.zongse_point_pre,
            R.drawable.fenhong_point_pre,
            R.drawable.circle_white_point_pre,
            R.drawable.black_point_pre,
            R.drawable.grey_point_pre,
            R.drawable.circle_white_point_pre
    };
    /**
     * Preset names (yellow, orange, red, purple-red, purple, blue-violet, blue, cyan-green, green,
     * yellow-green, tan, pink, white, black, grey); the tapped name itself is the color value sent
     * to the server.
     */
    private String[] imgNames = new String[]{
            "黄色",
            "橙色",
            "红色",
            "紫红色",
            "紫色",
            "蓝紫色",
            "蓝色",
            "青绿色",
            "绿色",
            "黄绿色",
            "棕黄色",
            "粉红色",
            "白色",
            "黑色",
            "灰色"
    };

    /**
     * Backing list of the custom grid; after setup and after each reload its last element is the
     * "自定义编辑" (custom edit) placeholder, which the click handlers recognise by its index size() -
     * 1.
     */
    private List<ColorBean.Color> customColorList = new ArrayList<>();
    /**
     * Kept as a field so the network callbacks can call notifyDataSetChanged after they change
     * customColorList.
     */
    private CommonAdapter customCommonAdapter;

    /**
     * Looks up both grids and gives each four columns; initData uses grid_list and
     * custom_grid_list, so this must run before it.
     */
    @Override
    public void initUI() {
        setToolBarTitle("颜色管理");
        grid_list = (GridView) findViewById(R.id.grid_list);
        custom_grid_list = (GridView) findViewById(R.id.custom_grid_list);
        grid_list.setNumColumns(4);
        custom_grid_list.setNumColumns(4);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        clothesId = intent.getStringExtra("clothesId");
        // A missing position extra falls back to 0.
        position = intent.getIntExtra("position", 0);

        // Arrays.asList wraps imgNames as a fixed-size list, so the preset grid never changes at
        // runtime.
        List<String> mlist = Arrays.asList(imgNames);
        CommonAdapter<String> commonAdapter = new CommonAdapter<String>(this, mlist, R.layout.item_color_clothe) {
            @Override
            public void convertPosition(ViewHolder helper, String item, int position) {
                helper.setBackground(R.id.al_background, imgs[position]);
                // Indices 0 to 3 and 12 (yellow, orange, red, purple-red and white) get black
                // label text; every other swatch gets white text.
                if (position == 12 || position == 0 || position == 1 || position == 2 || position == 3) {
                    helper.setTextColor(R.id.tv_name, getResources().getColor(R.color.black));
                } else {
                    helper.setTextColor(R.id.tv_name, getResources().getColor(R.color.white));
                }
                helper.setText(R.id.tv_name, item);
            }
        };
        grid_list.setAdapter(commonAdapter);
        grid_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The preset's Chinese name, looked up by grid index, is what upDataColorClothe
                // sends.
                upDataColorClothe(imgNames[position]);
            }
        });
        grid_list.setAdapter(commonAdapter);
        grid_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                upDataColorClothe(imgNames[position]);
            }
        });

        // Seeds the placeholder so the custom grid shows the edit entry before getCustomColorNames
        // answers.
        customColorList.add(new ColorBean.Color("自定义编辑"));
        customCommonAdapter = new CommonAdapter<ColorBean.Color>(this, customColorList, R.layout.item_color_clothe) {
            @Override
            public void convertPosition(ViewHolder helper, ColorBean.Color item, int position) {
                helper.setBackground(R.id.al_background, R.drawable.circle_white_point_pre);
                helper.setTextColor(R.id.tv_name, getResources().getColor(R.color.black));
                helper.setText(R.id.tv_name, item.getColor());
            }
        };
        custom_grid_list.setAdapter(customCommonAdapter);
        custom_grid_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last position always holds the placeholder, so tapping it opens the create
                // dialog instead of sending the placeholder text as a color.
                if (position == customColorList.size() - 1) {
                    showColorEdit();
                } else {
                    upDataColorClothe(customColorList.get(position).getColor());
                }
            }
        });
        custom_grid_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The placeholder cannot be deleted; returning true for every position consumes
                // the long press, so the normal click listener does not also fire.
                if (position != customColorList.size() - 1) {
                    DialogUtils.showMessageDialog(ColorClotheActivity.this, R.mipmap.img_error,
                            "您确定要删除当前自定义颜色值吗？", "", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    // The dialog closes first; if isFastClick reports true, the
                                    // method returns and no delete request is sent.
                                    if (BaseActivity.isFastClick()) return;
                                    // The final position from the long press selects which entry
                                    // is deleted when the user confirms.
                                    delColorNames(customColorList.get(position));
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
                return true;
            }
        });
        // Runs after customCommonAdapter is created, because its onSuccess calls
        // notifyDataSetChanged on that adapter.
        getCustomColorNames();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_color_clothe;
    }

    /**
     * Shows an input dialog, forces the soft keyboard open, and hides the keyboard again from
     * whichever button is pressed.
     */
    private void showColorEdit() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.edit_dialog_color, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(inflate)
                .show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        final EditText edt_dialog = (EditText) inflate.findViewById(R.id.edt_dialog);
        Button dialog_cancel = (Button) inflate.findViewById(R.id.dialog_cancel);
        Button dialog_ok = (Button) inflate.findViewById(R.id.dialog_ok);
        //开启软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both showSoftInput and toggleSoftInput with SHOW_FORCED are called to raise the keyboard
        // for edt_dialog.
        imm.showSoftInput(edt_dialog, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_dialog.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_dialog.getWindowToken(), 0);
                String color = edt_dialog.getText().toString().trim();
                // The input is trimmed, so whitespace-only text counts as empty; in that case a
                // toast is shown and the dialog stays open for correction.
                if (!TextUtils.isEmpty(color)) {
                    //新增颜色值
                    createColorNames(color);
                    // The dialog closes as soon as the request starts; success or failure is
                    // reported later by the request callbacks.
                    dialog.dismiss();
                } else {
                    Toast.makeText(ColorClotheActivity.this, "颜色不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the chosen color for this order's garment, with updateFlag sent as 3. The tag attaches
     * this activity to the request so OkGo can cancel requests by that tag.
     */
    private void upDataColorClothe(final String color) {
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/updateClothesWashEffect")
                .tag(this)
                .params("orderId", orderId)
                .params("clothesId", clothesId)
                .params("color", color)

                .params("updateFlag", 3)
                .execute(new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // The result is set and the activity finished only inside alreadyHide,
                        // after the success bubble has hidden itself.
                        LemonBubble.showRightAutoHide(ColorClotheActivity.this, "更新成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {
                                Intent resultIntent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                bundle.putString("color", color);
                                resultIntent.putExtras(bundle);
                                // The position sent back is the field read from the launching
                                // Intent, not a grid index, so the caller can match the result to
                                // its own item.
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        // On failure no result is set and the activity stays open, so the user can
                        // pick another color.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ColorClotheActivity.this, "更新失败", httpErrorException);
                    }
                });
    }

    //获取自定义颜色值
    private void getCustomColorNames() {
        // Fetches the merchant's custom colors, using merchantId and pMid read through SPUtils
        // with an empty-string default.
        OkGo.<LzyResponse<ColorBean>>get("https://api.laundry.example/acc/soa/appApi/getColorList")
                .params("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""))
                .params("pMid", (String) SPUtils.get(getApplicationContext(), "pMid", ""))
                .execute(new DialogCallback<LzyResponse<ColorBean>>(this, "获取自定义颜色...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<ColorBean>> response) {
                        // Rebuilds the list from scratch: clear, copy the server colors, then
                        // append the placeholder last, which restores the size() - 1 rule.
                        customColorList.clear();
                        ColorBean colorBean = response.body().getData();
                        // A null colorList leaves only the placeholder in the grid.
                        if (colorBean.getColorList() != null) {
                            List<ColorBean.Color> colorList = colorBean.getColorList();
                            for (ColorBean.Color color : colorList) {
                                customColorList.add(color);
                            }
                        }
                        customColorList.add(new ColorBean.Color("自定义编辑"));
                        customCommonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<ColorBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ColorClotheActivity.this, "获取自定义颜色失败", httpErrorException);
                    }
                });
    }

    //新增颜色值
    private void createColorNames(final String color) {
        // Creates the color on the server. On success the whole list is fetched again rather than
        // appended locally, so the new entry appears in server order before the placeholder.
        OkGo.<LzyResponse<Void>>post("https://api.laundry.example/acc/soa/appApi/createColor")
                .params("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""))
                .params("pMid", (String) SPUtils.get(getApplicationContext(), "pMid", ""))
                .params("color", color)

                .execute(new DialogCallback<LzyResponse<Void>>(this, "创建自定义颜色...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(ColorClotheActivity.this, "成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {

                            }
                        });
                        getCustomColorNames();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ColorClotheActivity.this, "创建自定义颜色失败", httpErrorException);
                    }
                });
    }

    //删除自定义颜色
    private void delColorNames(final ColorBean.Color color) {
        // Deletes by the server id taken from color.get_id().get$oid(), with the same merchantId
        // and pMid parameters as the other custom-color calls.
        OkGo.<LzyResponse<Void>>get("https://api.laundry.example/acc/soa/appApi/delColor")
                .params("merchantId", (String) SPUtils.get(getApplicationContext(), "merchantId", ""))
                .params("pMid", (String) SPUtils.get(getApplicationContext(), "pMid", ""))
                .params("_id", color.get_id().get$oid())

                .execute(new DialogCallback<LzyResponse<Void>>(this, "删除自定义颜色...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        LemonBubble.showRightAutoHide(ColorClotheActivity.this, "成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView bubbleView, LemonBubbleInfo bubbleInfo) {

                            }
                        });
                        // Only the local list changes here: remove drops the first element equal
                        // to color, which came from this list, so the placeholder stays at the
                        // end.
                        customColorList.remove(color);
                        customCommonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        ToolsUtils.httpOnErrorPublicMethod(ColorClotheActivity.this, "删除自定义颜色失败", httpErrorException);
                    }
                });
    }
}
