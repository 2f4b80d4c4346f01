/*
 * Lets staff give one garment of an order, found by the washing mark in the intent, a hanger code
 * and shelve it under one of the shop's configured hanger modes. initData fetches the order, then
 * the modes, which become tabs whose index matches hangBeanList. Tab switches, reuse of another
 * garment's code and NFC card reads all go through onChangeShow, which rebuilds the panel and
 * installs a mode-specific keyboard. updateClothesStatus posts the result, may print a label and
 * hands it back to the caller. The regions list is shared with MyAdapter, and region, mRegion and
 * isFuyong carry the chosen region between asynchronous callbacks.
 */
package com.gallerel.xiyijiang.ui.activity.other.hangsign;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.photopicker.imageloader.BGAImage;
import cn.bingoogolapple.photopicker.imageloader.BGAImageLoader;

import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseNfcActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.PointRecommedBean;
import com.gallerel.xiyijiang.bean.PrintContent;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.event.UpDataListEvent;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.EditAreaActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.AutoKeyboardUtil;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.EncryptUtil;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.MoreRequestDialogUtil;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToastUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.utils.print.BaiPaiPrinter;
import com.gallerel.xiyijiang.widget.DivisionEditText;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.dialog.SigleCheckDialog;
import com.gallerel.xiyijiang.widget.placeholder.RoundTransform;
import com.gallerel.xiyijiang.widget.popwin.EditPopWin;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseNfcActivity, which supplies the members used here but not declared in this class:
 * getMifareClassic, useBlock, keyA and ByteArrayToHexString for card reads,
 * connectBluetoothPrinter and btnPrintXml for the label printer, and setToolBarTitle. The layout,
 * view binding and data loading come in through the getLayoutId, initUI, initData and addMenu
 * overrides below.
 */
public class AllotSignActivity extends BaseNfcActivity {
    /**
     * One-based position of the current garment in the order's clothes list, set by
     * loadOhterClothes. Case 3 of onChangeShow appends it to the white-label code, so it must be
     * set before that tab is shown.
     */
    private int cIndex;
    /**
     * Index into hangBeanList, and so into the tabs, of the mode with type 4, or -1 when the shop
     * has none. loadConfiguration recomputes it after reordering. readCard switches to this tab
     * after a valid card read, or shows a toast when it is -1. With several type-4 modes the last
     * one wins.
     */
    private int typeHange = -1;
    /**
     * Row position supplied by the caller, only echoed back under the key position in the result
     * bundle.
     */
    private int position;
    /**
     * Mode label that picks the print branch in updateClothesStatus and the preview branch in
     * startOnetTab. onChangeShow sets it to the literal 白牌 for type 3, 挂点 for type 2 and an empty
     * string for types 1 and 4. loadConfiguration sets it first to the configured name of the
     * first mode.
     */
    private String selectName;
    /**
     * Created fresh in each successful submission and filled with position, result (the hanger
     * code) and type. It is attached with setResult either at once or after the label image
     * download finishes.
     */
    private Intent resultIntent;
    private Bundle bundle;
    private SigleCheckDialog sigleCheckDialog;
    private TextView title_name;
    private ListView mlvClothes;
    private LinearLayout mLlOtherClothes;
    private TextView mTvOtherclothes;
    private LinearLayout mLlHangcode1;
    private LinearLayout mLlHangcode2;
    private LinearLayout mLlHangcode3;
    private LinearLayout mLlHangcode4;
    private DivisionEditText mEditHangerCode;
    private DivisionEditText mEditHangerCode2;
    private TextView mTvDhangcode;
    private TextView btn_next;
    private TextView tv_clothes_name, tv_handercode4, tv_uname;
    private ImageView shop_logo;
    private TextView tv_shopname, sxm;
    private TextView tv_hangcode1, tv_hangcode_1, tv_hangcode2, tv_hangcode3;
    private ImageView iv_xian;
    private TextView name, phone, adrress, workPhone;
    private TextView number;
    private TextView clothName;
    private ImageView iv_imgclothe;
    private LinearLayout ll_baipai, ll_detail;
    private TextView arrow_down;
    private LinearLayout ll_no_baipai;
    private TextView fengQuText;
    private LinearLayout fengQuLayout;

    private TextView tv_washcode1, tv_washcode2, tv_washcode3;
    private String clothesId;
    /**
     * Washing mark of the garment being shelved, taken from the intent. loadOhterClothes calls
     * equals on it for each garment, so it must not be null. It is also sent with the status
     * update and printed on labels.
     */
    private volatile String washingMark;
    private String orderId;
    /**
     * Id of the shop's hanger-mode configuration, taken from loadConfiguration. It is passed to
     * EditAllotSignActivity and stays null if the response carried no id.
     */
    private String id;
    private String clothesName;
    /**
     * Configured hanger modes, with the default moved to index 0. Tab i always shows
     * hangBeanList.get(i), so every lookup through getCurrentTab relies on that ordering and on
     * the list being loaded.
     */
    private List<HangBeanList.HangBean> hangBeanList;
    private SegmentTabLayout tabLayout;
    private String deviceString;
    /**
     * Custom numeric keyboard. onChangeShow replaces it with a new instance for types 1, 2 and 4,
     * so its length rules and submit action match the current mode. Type 3 keeps the previous
     * instance and only hides it.
     */
    private AutoKeyboardUtil autoKeyboardUtil;
    private ScrollView scrollview;
    private RelativeLayout rl_sign;
    private OrdersBean ordersBean;
    //白牌其他字段
    private String hangWhiteCode;
    private TextView orderState;
    /**
     * Region object the garment is shelved in. Type 2 uses its getPointCount as the upper bound
     * for the hang point number, and the recommendation buttons look regions up by its id.
     */
    private AreaBean.ListBean region;
    /**
     * Region list shared with MyAdapter and the picker dialog. getMerchantRegionList clears and
     * refills it in place, so the adapter's item count and positions follow its latest content.
     */
    private List<AreaBean.ListBean> regions;
    /**
     * Region text sent as the region parameter of the status update and shown on the label
     * preview. Null or empty means no region. Tab switches reset it to null before any restore.
     */
    private volatile String mRegion;
    private EditPopWin editAllotSignPopWin;
    /**
     * Region and mode from the garment's previous assignment. oldhangerType is zeroed after first
     * use, so the previous region is restored only once, on the first tab of the same type.
     */
    private String oldregion;
    private int oldhangerType;
    MyAdapter rvAdapter;
    LinearLayout ll_hint;
    TextView tv_tips;
    LinearLayout ll_one;
    LinearLayout ll_two;
    RecyclerView rv_conveyorLine;
    LinearLayout ll_conveyorLine;
    TextView tv_one_name;
    private TextView mTvHint;
    private TextView mTvHint2;
    private ImageView iv_hangcode3_two;
    private LinearLayout llRootLayout;
    /**
     * Set when the user taps the region hint. Only then does getMerchantRegionList show the
     * no-regions prompt for modes other than hang point, and it clears the flag after showing it.
     */
    boolean isHintDj = false;

    private MifareClassic mfc;

    @Override
    public int getLayoutId() {
        return R.layout.activity_allot_sign;
    }

    private ImageView img_up;
    private TextView tv_up;
    private LinearLayout ll_tuijianLayout, ll_tuijian_noData;
    private LinearLayout lL_tuijian_visible;
    private LinearLayout ll_tuijian_one, ll_tuijian_two, ll_tuijian_three;
    private TextView tv_desc_one, tv_desc_two, tv_desc_three;
    private TextView tv_point_one, tv_point_two, tv_point_three;
    private TextView tv_sy_one, tv_sy_two, tv_sy_three;
    /**
     * Latest hang point recommendations. It stays null until the first pointRecommend response,
     * which the expand toggle relies on to fetch only once.
     */
    private List<PointRecommedBean.PointsBean> points;
    private MoreRequestDialogUtil mMoreRequestDialogUtil;

    /**
     * Binds the views and the static listeners. Nothing here touches order or mode data; those
     * arrive later through initData's requests. Registering with EventBus here is matched by the
     * unregister in onDestroy.
     */
    @Override
    public void initUI() {
        // Reconnects the label printer only when a device was saved earlier and BaiPaiPrinter has
        // no port manager yet. Every print and preview path later checks getPortManager for null
        // and skips printing without a connection.
        deviceString = (String) SPUtils.get(this, "baiPaiBleDevice", "");
        if (!TextUtils.isEmpty(deviceString) && BaiPaiPrinter.getPortManager() == null)
            connectBluetoothPrinter(20231, false);
        setToolBarTitle("贴牌上架");
        EventBus.getDefault().register(this);
        mMoreRequestDialogUtil = MoreRequestDialogUtil.getInstance(this);
        clothName = findViewById(R.id.clothName);
        tv_up = findViewById(R.id.tv_up);
        img_up = findViewById(R.id.img_up);
        ll_tuijianLayout = findViewById(R.id.ll_tuijianLayout);
        lL_tuijian_visible = findViewById(R.id.lL_tuijian_visible);
        ll_tuijian_one = findViewById(R.id.ll_tuijian_one);
        ll_tuijian_two = findViewById(R.id.ll_tuijian_two);
        ll_tuijian_three = findViewById(R.id.ll_tuijian_three);
        tv_desc_one = findViewById(R.id.tv_desc_one);
        tv_desc_two = findViewById(R.id.tv_desc_two);
        tv_desc_three = findViewById(R.id.tv_desc_three);
        tv_point_one = findViewById(R.id.tv_point_one);
        tv_point_two = findViewById(R.id.tv_point_two);
        tv_point_three = findViewById(R.id.tv_point_three);
        tv_shopname = findViewById(R.id.tv_shopname);
        tv_sy_one = findViewById(R.id.tv_sy_one);
        tv_sy_two = findViewById(R.id.tv_sy_two);
        tv_sy_three = findViewById(R.id.tv_sy_three);
        sxm = findViewById(R.id.sxm);
        orderState = findViewById(R.id.orderState);
        fengQuText = findViewById(R.id.fengQuText);
        fengQuLayout = findViewById(R.id.fengQuLayout);
        workPhone = findViewById(R.id.workPhone);
        iv_xian = findViewById(R.id.iv_xian);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        adrress = findViewById(R.id.adrress);
        iv_imgclothe = findViewById(R.id.iv_imgclothe);
        iv_imgclothe = findViewById(R.id.iv_imgclothe);
        iv_imgclothe = findViewById(R.id.iv_imgclothe);
        ll_baipai = findViewById(R.id.ll_baipai);
        arrow_down = findViewById(R.id.arr_down);
        ll_detail = findViewById(R.id.ll_detail);
        shop_logo = findViewById(R.id.shop_logo);
        title_name = findViewById(R.id.title_name);
        ll_no_baipai = findViewById(R.id.ll_no_baipai);
        number = findViewById(R.id.number);
        tv_uname = findViewById(R.id.tv_uname);
        tv_clothes_name = findViewById(R.id.tv_clothes_name);
        tv_washcode1 = findViewById(R.id.tv_washcode1);
        tv_washcode2 = findViewById(R.id.tv_washcode2);
        tv_washcode3 = findViewById(R.id.tv_washcode3);
        scrollview = findViewById(R.id.scrollview);
        rl_sign = findViewById(R.id.rl_sign);
        tabLayout = findViewById(R.id.tl_sign);
        mlvClothes = findViewById(R.id.lv_clothes);
        // The header view goes into the ListView here, before loadOhterClothes sets its adapter
        // once the order arrives.
        View view = View.inflate(this, R.layout.view_allotsign, null);
        mlvClothes.addHeaderView(view);
        mLlOtherClothes = findViewById(R.id.ll_otherClothes);
        mTvOtherclothes = findViewById(R.id.tv_otherclothes);
        tv_hangcode1 = findViewById(R.id.tv_hangcode1);
        tv_hangcode_1 = findViewById(R.id.tv_hangcode_1);
        tv_hangcode2 = findViewById(R.id.tv_hangcode2);
        tv_hangcode3 = findViewById(R.id.tv_hangcode3);
        tv_handercode4 = findViewById(R.id.tv_handercode4);
        mLlHangcode1 = findViewById(R.id.ll_hangcode1);
        mLlHangcode2 = findViewById(R.id.ll_hangcode2);
        mLlHangcode3 = findViewById(R.id.ll_hangcode3);
        iv_hangcode3_two = findViewById(R.id.iv_hangcode3_two);
        mLlHangcode4 = findViewById(R.id.ll_hangcode4);
        mTvDhangcode = findViewById(R.id.tv_dhangcode);
        mEditHangerCode = findViewById(R.id.edit_hanger_code);
        mTvHint = findViewById(R.id.tv_hint);
        mTvHint2 = findViewById(R.id.tv_hint2);
        btn_next = findViewById(R.id.btn_next);
        ll_one = findViewById(R.id.ll_one);
        tv_one_name = findViewById(R.id.tv_one_name);
        ll_two = findViewById(R.id.ll_two);
        rv_conveyorLine = findViewById(R.id.rv_conveyorLine);
        ll_conveyorLine = findViewById(R.id.ll_conveyorLine);
        mEditHangerCode2 = findViewById(R.id.edit_hanger_code2);
        ll_hint = findViewById(R.id.ll_hint);
        tv_tips = findViewById(R.id.tv_tips);
        ll_tuijian_noData = findViewById(R.id.ll_tuijian_noData);
        // Toggles the extra label details. The button text and the visibility of ll_detail always
        // change together.
        arrow_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_detail.getVisibility() == View.GONE) {
                    arrow_down.setText("收起");
                    ll_detail.setVisibility(View.VISIBLE);
                } else {
                    arrow_down.setText("展开");
                    ll_detail.setVisibility(View.GONE);
                }
            }
        });
        // Keeps the label preview number in step with the hang point input. This covers typing and
        // also code that sets the text, such as the recommendation buttons and tabSelect.
        mEditHangerCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = mEditHangerCode2.getText().toString().trim();
                number.setText(code);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The recommendation panel starts collapsed. Its state is read back from tv_up's text, so
        // the text and the visibility must change together.
        lL_tuijian_visible.setVisibility(View.GONE);
        tv_up.setText("展开");
        img_up.setImageResource(R.mipmap.gray_up);
        tv_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_up.getText().equals("收起")) {
                    tv_up.setText("展开");
                    lL_tuijian_visible.setVisibility(View.GONE);
                    img_up.setImageResource(R.mipmap.gray_up);
                } else {
                    tv_up.setText("收起");
                    lL_tuijian_visible.setVisibility(View.VISIBLE);
                    img_up.setImageResource(R.mipmap.gray_down);
                    // Fetches recommendations only on the first expand, for the first region. This
                    // needs regions to hold at least one entry, which getMerchantRegionList fills
                    // for the hang point mode.
                    if (points == null)
                        pointRecommend(regions.get(0).get_id()
                                .get$oid());
                }

            }
        });
        llRootLayout = findViewById(R.id.ll_root);
        //输送线视图 adapter
        initRecyclerView();
    }

    /**
     * Regions appear as a horizontal row of chips, and MyAdapter tracks which one is selected.
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL,false);

        rv_conveyorLine.setLayoutManager(manager);
        rvAdapter = new MyAdapter(this);
        rv_conveyorLine.setAdapter(rvAdapter);
    }

    /**
     * Reads the caller's extras, builds the settings popup and starts the request chain. The
     * listeners attached afterwards run only on user events, and they read hangBeanList at that
     * time.
     */
    @Override
    public void initData() {
        regions = new ArrayList<>();
        orderId = getIntent().getStringExtra("orderId");
        washingMark = getIntent().getStringExtra("washingMark");
        position = getIntent().getIntExtra("position", 0);
        oldregion = getIntent().getStringExtra("region");
        oldhangerType = getIntent().getIntExtra("hangerType", 0);
        // Popup action 1 opens region settings. Any other action opens hanger-mode settings for
        // request code 23, and onActivityResult answers that by reloading the modes. Each path is
        // gated by its own permission key.
        editAllotSignPopWin = new EditPopWin(this, "配置本店上架分区", "配置本店挂牌方式", new EditPopWin.OnMyClickListener() {
            @Override
            public void onClick(int type) {
                editAllotSignPopWin.dismiss();
                if (type == 1) {
                    if (!ToolsUtils.getPermissions(AllotSignActivity.this, "app_config_region_mode")) {
                        Toast.makeText(AllotSignActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(AllotSignActivity.this, EditAreaActivity.class);
                    startActivity(intent);
                } else {
                    if (!ToolsUtils.getPermissions(AllotSignActivity.this, "app_config_hanger_code_mode")) {
                        Toast.makeText(AllotSignActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(AllotSignActivity.this, EditAllotSignActivity.class);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 23);
                }

            }
        });
        //初始化订单详情
        loadOrderDetails();
        //初始化键盘控制
        initKeyboard();
        //tabLayout 点击事件
        initTabLayout();
        //下一步按钮 事件
        initNext();
    }

    /**
     * The next button checks the typed code against the current tab's type and then submits it.
     * The custom keyboard's onSuccess makes the same submission automatically once its isNext rule
     * is met.
     */
    private void initNext() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = hangBeanList.get(tabLayout.getCurrentTab()).getType();
                // Both inputs are read through replaceBlank, so the length checks below count the
                // text as returned there, not as displayed.
                String handCode = mEditHangerCode.replaceBlank(mEditHangerCode.getText().toString());
                String handCode2 = mEditHangerCode2.replaceBlank(mEditHangerCode2.getText().toString());
                switch (type) {
                    case 1:
                        // Type 1 needs exactly four characters, so 123 and 12345 are both rejected
                        // with a toast.
                        if (handCode.length() != 4) {
                            Toast.makeText(AllotSignActivity.this, "必须4位数字", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        updateClothesStatus(1, handCode);
                        break;
                    case 2:
                        if (handCode2.length() < 1) {
                            Toast.makeText(AllotSignActivity.this, "必须大于1位数字", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The point count check runs only when a region object is chosen. With
                        // getPointCount 120, 121 is rejected and 120 passes. Integer.parseInt
                        // throws on text that is not a decimal integer.
                        if (region != null && Integer.parseInt(handCode2) > region.getPointCount()) {
                            Toast.makeText(AllotSignActivity.this, "挂点数值不能大于" + region.getPointCount(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        updateClothesStatus(2, handCode2);
                        break;
                    case 3:
                        // The white-label code was computed when the tab was shown, so nothing is
                        // typed or checked here.
                        updateClothesStatus(3, hangWhiteCode);//不提示
                        break;
                    case 4:
                        // Type 4 needs exactly three characters, the same length readCard takes
                        // from a card.
                        if (handCode.length() != 3) {
                            Toast.makeText(AllotSignActivity.this, "必须3位数字", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        updateClothesStatus(4, handCode);
                        break;
                }
            }
        });
    }

    /**
     * Touching either code field goes through editTextSoftInput, so the custom keyboard appears
     * instead of the system one. Returning false lets the field still handle the touch and place
     * the cursor.
     */
    private void initKeyboard() {
        mEditHangerCode2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editTextSoftInput(mEditHangerCode2);
                return false;
            }
        });
        mEditHangerCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editTextSoftInput(mEditHangerCode);
                return false;
            }
        });
    }

    /**
     * Focuses the field and shows the custom keyboard while the system soft input stays hidden.
     * The input type is TYPE_NULL only while the custom keyboard opens and is then restored, so
     * the field keeps its original type. The cursor then moves to the end so key presses append.
     */
    private void editTextSoftInput(DivisionEditText editText) {
        editText.setFocusable(true);// 设置输入框可聚集
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        int inputType = editText.getInputType();
        // 设置输入类型为null--->用于屏蔽系统输入法（界面跳转结束之后可还原）
        editText.setInputType(InputType.TYPE_NULL);
        if (autoKeyboardUtil != null) {
            autoKeyboardUtil.showKeyboard();
        }
        editText.setInputType(inputType);
        editText.setSelection(editText.getText().toString().length());
        if (autoKeyboardUtil != null) {
            // onKeyDown hides this keyboard view by setting it to GONE, so it is made visible
            // again here.
            if (autoKeyboardUtil.getmKeyboardView().getVisibility() == View.GONE)
                autoKeyboardUtil.getmKeyboardView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tab switch rebuilds the panel with onChangeShow(type, true), which also reloads regions
     * for types 2 and 3. It then clears the region before deciding whether to restore the previous
     * one.
     */
    private void initTabLayout() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                int type = hangBeanList.get(position).getType();
                onChangeShow(type, true);
                mRegion = null;
                mTvHint.setText("请选择上架区域 ＞");
                // The previous region is restored only when the tab's type matches the caller's
                // previous mode and a region was given. Zeroing oldhangerType makes this a
                // one-time restore, so a later switch back to the same tab starts empty.
                if (type == oldhangerType && !TextUtils.isEmpty(oldregion)) {
                    oldhangerType = 0;
                    mRegion = oldregion;
                    mTvHint.setText(mRegion + " ＞");
                    if (type == 2) {
                        // The conveyor line list, loaded above, then selects the previous line.
                        isFuyong = true;
                        fuyongRegionString = oldregion;
                    }
                }
                OkLogger.i("-typetypetype--->" + type);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Rebuilds the code panel for a hanger type. Every panel is hidden and every displayed code
     * cleared first, then the case for the type shows its own views and installs its keyboard and
     * display listener. Type 3 always reloads regions; type 2 does so only when flag is true,
     * because startOnetTab passes false and makes that request itself after setting the reuse
     * flag. Types outside 1 to 4 leave only the plain panel visible.
     */
    private void onChangeShow(int type, boolean flag) {
        if (type == 3)
            getMerchantRegionList(3, false);
        else {
            if (flag && type == 2)
                getMerchantRegionList(2, false);
        }
        mLlHangcode1.setVisibility(View.GONE);
        mLlHangcode2.setVisibility(View.GONE);
        mLlHangcode3.setVisibility(View.GONE);
        iv_hangcode3_two.setVisibility(View.GONE);
        mLlHangcode4.setVisibility(View.GONE);
        ll_tuijianLayout.setVisibility(View.GONE);
        ll_baipai.setVisibility(View.GONE);
        ll_one.setVisibility(View.GONE);
        ll_two.setVisibility(View.GONE);
        ll_no_baipai.setVisibility(View.VISIBLE);
        mEditHangerCode.setText("");
        tv_hangcode1.setText("");
        tv_hangcode_1.setText("");
        tv_hangcode2.setText("");
        tv_hangcode3.setText("");
        tv_handercode4.setText("");
        if (autoKeyboardUtil != null) {
            autoKeyboardUtil.setFlagNext(false);
        }
        // A tap on the hint reloads regions with the picker dialog enabled, for whatever tab is
        // current at tap time. Setting isHintDj first lets the no-regions prompt appear for modes
        // other than hang point.
        mTvHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isHintDj = true;
                getMerchantRegionList(hangBeanList.get(tabLayout.getCurrentTab()).getType(), true);
            }
        });

        switch (type) {
            case 1:
                btn_next.setText("确  定");
                ll_hint.setVisibility(View.GONE);
                ll_one.setVisibility(View.GONE);
                ll_two.setVisibility(View.GONE);
                ll_no_baipai.setVisibility(View.VISIBLE);
                mTvHint.setVisibility(View.VISIBLE);
                mTvHint2.setVisibility(View.GONE);
                iv_hangcode3_two.setVisibility(View.GONE);
                selectName = "";
                ll_baipai.setVisibility(View.GONE);
                mTvDhangcode.setVisibility(View.GONE);
                mEditHangerCode.setVisibility(View.VISIBLE);
                mLlHangcode1.setVisibility(View.VISIBLE);
                // Type 1 keyboard: input is accepted while the length is four or less. It submits
                // as soon as the length reaches exactly four, through the same updateClothesStatus
                // call the next button makes.
                autoKeyboardUtil = new AutoKeyboardUtil(AllotSignActivity.this, mEditHangerCode, true) {
                    @Override
                    public boolean isContiune(int length) {
                        OkLogger.i("length--->" + length);
                        return length <= 4;
                    }

                    @Override
                    public boolean isNext(int length) {
                        return length == 4;
                    }

                    @Override
                    public void onSuccess(String data) {
                        updateClothesStatus(type, data);
                    }


                };
                // Shows the first character apart from the rest: 1234 becomes 1 and 234, and a
                // single 5 gives 5 and an empty second part.
                mEditHangerCode.setOnChangeFinshText(new DivisionEditText.OnChangeFinshText() {
                    @Override
                    public void back(String text) {
                        if (text.length() >= 1)
                            tv_hangcode1.setText(text.substring(0, 1));
                        else
                            tv_hangcode1.setText("");
                        if (text.length() >= 2)
                            tv_hangcode_1.setText(text.substring(1, text.length()));
                        else
                            tv_hangcode_1.setText("");
                    }
                });
                break;
            case 2:
                btn_next.setText("确  定");
                selectName = "挂点";
                ll_hint.setVisibility(View.VISIBLE);
                tv_tips.setText("您选择使用传送线，将衣服悬挂于某个挂点");
                ll_one.setVisibility(View.VISIBLE);
                tv_one_name.setText("请选择输送线");
                ll_two.setVisibility(View.VISIBLE);
                ll_no_baipai.setVisibility(View.GONE);
                iv_hangcode3_two.setVisibility(View.GONE);
                mTvDhangcode.setVisibility(View.GONE);
                mEditHangerCode.setVisibility(View.VISIBLE);
                mLlHangcode2.setVisibility(View.VISIBLE);
                // Type 2 keyboard on the second field accepts up to four characters and can submit
                // from one. Submission is dropped silently when region is null, and rejected with
                // a toast when the number exceeds that region's point count.
                autoKeyboardUtil = new AutoKeyboardUtil(AllotSignActivity.this, mEditHangerCode2, true) {
                    @Override
                    public boolean isContiune(int length) {
                        return length <= 4;
                    }

                    @Override
                    public boolean isNext(int length)  {
                        return length>=1;
                    }

                    @Override
                    public void onSuccess(String data) {
                        if(region == null)
                            return;
                        if (Integer.parseInt(data) > region.getPointCount()) {
                            Toast.makeText(AllotSignActivity.this, "挂点数值不能大于" + region.getPointCount(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        updateClothesStatus(type, data);
                    }
                };
                mEditHangerCode.setOnChangeFinshText(new DivisionEditText.OnChangeFinshText() {
                    @Override
                    public void back(String text) {
                        tv_hangcode2.setText(text);
                    }
                });

                ll_baipai.setVisibility(View.GONE);
                // With a printer connected, the label preview is filled for a hang point label. It
                // shows the garment name, washing mark, pay status from ordersBean and the shop
                // phone and name. The customer's address and name show placeholders when missing
                // or blank. The region row stays hidden on this label, and ordersBean must already
                // be loaded.
                if (BaiPaiPrinter.getPortManager() != null) {
                    title_name.setText("挂点：");
                    ll_baipai.setVisibility(View.VISIBLE);
                    iv_xian.setImageResource(R.mipmap.three);
                    clothName.setText(clothesName);
                    sxm.setText(washingMark);

                    orderState.setText(OrderType.getPayStatus(ordersBean.getPayFlag(), ordersBean.getPayType(), ordersBean.getSubCashType(), ordersBean.getOnAccountFee()));
                    fengQuLayout.setVisibility(View.GONE);
                    ShopBean shopBean = AppUtils.getShopBean(this);
                    String shopPhone = shopBean.getShopPhone();
                    workPhone.setText(shopPhone);
                    phone.setText(ordersBean.getPhone());
                    String shortName = shopBean.getShortName();
                    String shopName = shortName + "提示您：请及时拆除包装，以免返潮";
                    tv_shopname.setText(shopName);
                    if (ordersBean.getAddress() != null) {
                        if (!TextUtils.isEmpty(ordersBean.getAddress().trim()))
                            adrress.setText(ordersBean.getAddress());
                        else
                            adrress.setText("暂无地址");
                    } else
                        adrress.setText("暂无地址");
                    if (ordersBean.getContact() != null) {
                        if (!TextUtils.isEmpty(ordersBean.getContact().trim()))
                            name.setText(ordersBean.getContact());
                        else
                            name.setText("暂无姓名");
                    } else {
                        name.setText("暂无姓名");
                    }

                }
                if (!TextUtils.isEmpty(mEditHangerCode2.getText().toString().trim())) {
                    number.setText(mEditHangerCode2.getText().toString().trim());
                } else {
                    number.setText("");
                }
                break;
            // Type 3 needs no typing. The code is the order's pickup code followed by the clothes
            // count and this garment's one-based index. With pickup code 8021, three clothes and
            // cIndex 2, hangWhiteCode is 802132, and the display reads 8021 3-2 with 3-2 at half
            // size.
            case 3:
                selectName = "白牌";
                ll_hint.setVisibility(View.VISIBLE);
                tv_tips.setText("您选择使用不干贴，抄写数字后贴于衣服外包装");
                tv_one_name.setText("请选择上架区域");
                ll_two.setVisibility(View.GONE);
                ll_one.setVisibility(View.VISIBLE);
                mTvHint.setVisibility(View.GONE);
                mTvHint2.setVisibility(View.VISIBLE);
                iv_hangcode3_two.setVisibility(View.VISIBLE);
                mLlHangcode3.setVisibility(View.VISIBLE);
                mEditHangerCode.setVisibility(View.GONE);
                mTvDhangcode.setVisibility(View.VISIBLE);
                btn_next.setText("已完成抄写");
                String getCode = ordersBean.getGetCode();
                int szie = ordersBean.getClothes().size();
                hangWhiteCode = getCode + szie + cIndex;
                String lastNumber = szie + "-" + cIndex;
                SpannableString code = new SpannableString(getCode + " " + lastNumber);
                code.setSpan(new RelativeSizeSpan(0.5f), code.length() - lastNumber.length(), code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvDhangcode.setText(code);
                // The code cannot be typed here, so the custom keyboard is hidden.
                if (autoKeyboardUtil != null)
                    autoKeyboardUtil.hideKeyboard();
                tv_hangcode3.setText(code);
                if (BaiPaiPrinter.getPortManager() != null) {
                    title_name.setText("白牌：");
                    iv_xian.setImageResource(R.mipmap.icon_two);
                    clothName.setText(clothesName);
                    sxm.setText(washingMark);
                    // 付清 欠款
                    orderState.setText(OrderType.getPayStatus(ordersBean.getPayFlag(), ordersBean.getPayType(), ordersBean.getSubCashType(), ordersBean.getOnAccountFee()));
                    //分区 是否显示
                    if (TextUtils.isEmpty(mRegion)) {
                        fengQuLayout.setVisibility(View.GONE);
                    } else {
                        fengQuLayout.setVisibility(View.VISIBLE);
                        fengQuText.setText(mRegion);
                    }
                    ShopBean shopBean = AppUtils.getShopBean(this);
                    String shopPhone = shopBean.getShopPhone();
                    workPhone.setText(shopPhone);
                    phone.setText(ordersBean.getPhone());
                    String shortName = shopBean.getShortName();
                    String shopName = shortName + "提示您：请及时拆除包装，以免返潮";
                    tv_shopname.setText(shopName);
                    if (ordersBean.getAddress() != null) {
                        if (!TextUtils.isEmpty(ordersBean.getAddress().trim()))
                            adrress.setText(ordersBean.getAddress());
                        else
                            adrress.setText("暂无地址");
                    } else
                        adrress.setText("暂无地址");
                    if (ordersBean.getContact() != null) {
                        if (!TextUtils.isEmpty(ordersBean.getContact().trim()))
                            name.setText(ordersBean.getContact());
                        else
                            name.setText("暂无姓名");
                    } else {
                        name.setText("暂无姓名");
                    }

                    // The white-label preview replaces the plain panel only when the printer is
                    // connected; otherwise the plain panel stays.
                    ll_baipai.setVisibility(View.VISIBLE);
                    ll_no_baipai.setVisibility(View.GONE);
                } else {
                    ll_baipai.setVisibility(View.GONE);
                    ll_no_baipai.setVisibility(View.VISIBLE);
                }
                // The preview number shows the formatted text, for example 8021 3-2, not the raw
                // hangWhiteCode.
                if (!TextUtils.isEmpty(tv_hangcode3.getText().toString().trim())) {
                    number.setText(tv_hangcode3.getText().toString().trim());
                } else {
                    number.setText("");
                }
                break;
            case 4:
                btn_next.setText("确  定");
                selectName = "";
                ll_hint.setVisibility(View.GONE);
                ll_one.setVisibility(View.GONE);
                ll_two.setVisibility(View.GONE);
                ll_no_baipai.setVisibility(View.VISIBLE);
                mTvHint.setVisibility(View.VISIBLE);
                mTvHint2.setVisibility(View.GONE);
                iv_hangcode3_two.setVisibility(View.GONE);
                mTvDhangcode.setVisibility(View.GONE);
                ll_baipai.setVisibility(View.GONE);
                mEditHangerCode.setVisibility(View.VISIBLE);
                mLlHangcode4.setVisibility(View.VISIBLE);
                // Type 4 keyboard accepts at most three characters and submits at exactly three.
                // readCard fills this field with the card's three-character code after switching
                // here.
                autoKeyboardUtil = new AutoKeyboardUtil(AllotSignActivity.this, mEditHangerCode, true) {
                    @Override
                    public boolean isContiune(int length) {
                        return length <= 3;
                    }

                    @Override
                    public boolean isNext(int length) {
                        return length == 3;
                    }

                    @Override
                    public void onSuccess(String data) {
                        updateClothesStatus(type, data);
                    }


                };
                mEditHangerCode.setOnChangeFinshText(new DivisionEditText.OnChangeFinshText() {
                    @Override
                    public void back(String text) {
                        tv_handercode4.setText(text);
                    }
                });
                break;
        }
    }

    /**
     * Fetches the order. On success it stores the order and runs loadOhterClothes before
     * loadConfiguration, because the first panel, built from the configuration response, reads
     * cIndex, clothesName and ordersBean. On failure, confirming the dialog closes the activity.
     */
    private void loadOrderDetails() {
        PostRequest request =
                OkGo.post("https://api.laundry.example/xyjacc/soa/appApi/getBaseOrderById")
                        .tag(this)
                        .params("orderId", orderId);
        request.execute(
                new DialogCallback<LzyResponse<OrdersBean>>(this, "订单详情获取中...") {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {
                        ordersBean = response.body().getData();
                        loadOhterClothes();
                        loadConfiguration();
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(AllotSignActivity.this, R.mipmap.img_error, "订单详情获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Walks the order's clothes once. The garment whose washing mark matches fills the header
     * (index, id, name, customer, picture, split washing mark), and every other garment goes into
     * the list below. If no garment matches, cIndex stays 0 and clothesId stays null.
     */
    private void loadOhterClothes() {
        List<ClothesBean> clothes = ordersBean.getClothes();
        List<ClothesBean> otherClothes = new ArrayList<>();
        for (int i = 0, size = clothes.size(); i < size; i++) {
            ClothesBean bean = clothes.get(i);
            if (washingMark.equals(bean.getWashingMark())) {
                cIndex = i + 1;
                clothesId = bean.getId().get$oid();
                clothesName = bean.getName();
                String contact = ordersBean.getContact();
                StringBuilder sbuilder = new StringBuilder();
                if (contact != null) {
                    // Names longer than six characters are cut to five plus an ellipsis, so
                    // ABCDEFGH shows as ABCDE..., while a six-character name is kept whole. A null
                    // contact leaves only a space and the phone.
                    if (contact.length() > 6)
                        sbuilder.append(contact.substring(0, 5) + "...");
                    else
                        sbuilder.append(contact);
                }
                sbuilder.append(" " + ordersBean.getPhone());
                tv_uname.setText(sbuilder.toString());
                List<FlawImgBwan> frontImg = bean.getFrontImg();
                // The colour from the first front picture, if there is one, is appended after a
                // dash.
                StringBuffer nNameColor = new StringBuffer(bean.getName());
                if (frontImg != null && frontImg.size() > 0) {
                    String color = frontImg.get(0).getC();
                    if (color != null && color.length() > 0) {
                        nNameColor.append("-" + color);
                    }
                }
                tv_clothes_name.setText(nNameColor);
                // The picture URL is the storage base plus the first name picture. Without
                // pictures the bare base is requested, and the error drawable shows if that load
                // fails. The URL also serves as the Picasso tag.
                StringBuffer mImgurl = new StringBuffer("https://oss.laundry.example/");
                List<FlawImgBwan> imgListName = bean.getNameAllImg();
                if (imgListName != null && imgListName.size() > 0) {
                    mImgurl.append(imgListName.get(0).getImg());
                }
                Picasso.with(this).load(mImgurl.toString()).resize(DisplayUtils.dip2px(this, 64), DisplayUtils.dip2px(this, 64))
                        .placeholder(R.mipmap.ic_loading).transform(new RoundTransform(10)) // 这里可以自定义每个imageView的的圆角大小
                        .error(R.mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(mImgurl.toString())
                        .into(iv_imgclothe);
                //洗标
                if (washingMark.length() == 9) {
                    // A nine-character mark is shown in groups of five, one and three: 123456789
                    // becomes 12345, 6 and 789. Other lengths leave these three fields as the
                    // layout set them.
                    tv_washcode1.setText(washingMark.substring(0, 5));
                    tv_washcode2.setText(washingMark.substring(5, 6));
                    tv_washcode3.setText(washingMark.substring(6, 9));
                }
                // continue keeps the matched garment out of the other-clothes list.
                continue;
            }
            otherClothes.add(bean);
        }
        if (otherClothes.size() > 0) {
            mLlOtherClothes.setVisibility(View.VISIBLE);
            mTvOtherclothes.setText("订单其他衣服" + otherClothes.size() + "件信息");
        } else {
            // INVISIBLE rather than GONE keeps the header's space when there are no other clothes.
            mLlOtherClothes.setVisibility(View.INVISIBLE);
        }
        // Each row shows another garment with its picture, name, colour in parentheses, region and
        // a label for its hanger type. Rows of types 1, 2 and 4 also offer a reuse button.
        mlvClothes.setAdapter(new CommonAdapter<ClothesBean>(this, otherClothes, R.layout.item_allotsign) {

            @Override
            public void convertPosition(ViewHolder helper, ClothesBean item, int position) {
                ImageView iv_img = (ImageView) helper.getView(R.id.iv_img);
                StringBuffer mImgurl = new StringBuffer("https://oss.laundry.example/");
                List<FlawImgBwan> imgListName = item.getNameAllImg();
                if (imgListName != null && imgListName.size() > 0) {
                    mImgurl.append(imgListName.get(0).getImg());
                }
                Picasso.with(AllotSignActivity.this).load(mImgurl.toString())
                        .resize(DisplayUtils.dip2px(AllotSignActivity.this, 64),
                                DisplayUtils.dip2px(AllotSignActivity.this, 64))
                        .placeholder(R.mipmap.ic_loading).transform(new RoundTransform(10)) // 这里可以自定义每个imageView的的圆角大小
                        .error(R.mipmap.ic_load_error).config(Bitmap.Config.RGB_565).tag(mImgurl.toString())
                        .into(iv_img);
                helper.setText(R.id.tv_uname, "" + item.getName());
                List<FlawImgBwan> frontImg = item.getFrontImg();
                StringBuffer nNameColor = new StringBuffer(item.getName());
                if (frontImg != null && frontImg.size() > 0) {
                    String color = frontImg.get(0).getC();
                    if (color != null && color.length() > 0) {
                        nNameColor.append("(" + color + ")");
                    }
                }
                helper.setText(R.id.tv_clothes_name, nNameColor);
                int hangerType = item.getHangerType();
                String regionString = item.getRegion();
                if (!TextUtils.isEmpty(regionString))
                    helper.setText(R.id.tv_clothes_eara, regionString);
                else
                    helper.setText(R.id.tv_clothes_eara, "");
                String hangerCode = item.getHangerCode();
                if (hangerType == 1) {
                    helper.setText(R.id.tv_clothes_code, "贴牌：" + hangerCode);
                } else if (hangerType == 2) {
                    helper.setText(R.id.tv_clothes_code, "挂点：" + hangerCode);
                } else if (hangerType == 3) {
                    // Reformats a stored white-label code against the current order, where
                    // diffLength is what follows the pickup code. With pickup code 8021, 802132
                    // has diffLength 2 and shows 8021  3-2. With twelve clothes, 8021127 has
                    // diffLength 3 and groupLength 6 and shows 8021  12-7. A code shorter than the
                    // pickup code plus two characters leaves only the prefix.
                    StringBuilder stringBuilder = new StringBuilder();
                    String getCode = ordersBean.getGetCode();
                    String size = ordersBean.getClothes().size() + "";
                    int groupLength = getCode.length() + size.length();
                    int diffLength = hangerCode.length() - getCode.length();
                    if (diffLength == 2) {//代表只有1衣服
                        stringBuilder.append(hangerCode.substring(0, getCode.length()));
                        stringBuilder.append("  ");
                        stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
                        stringBuilder.append("-");
                        stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
                    } else if (diffLength > 2) {
                        stringBuilder.append(hangerCode.substring(0, getCode.length()));
                        stringBuilder.append("  ");
                        stringBuilder.append(hangerCode.substring(getCode.length(), groupLength));
                        stringBuilder.append("-");
                        stringBuilder.append(hangerCode.substring(groupLength));
                    }
                    helper.setText(R.id.tv_clothes_code, "白牌：" + stringBuilder.toString());
                } else if (hangerType == 4) {
                    helper.setText(R.id.tv_clothes_code, "挂牌：" + hangerCode);
                } else {
                    // Garments without a hanger type show whether a washing mark is bound.
                    String washingMark = item.getWashingMark();
                    if (washingMark != null && washingMark.length() > 0) {
                        helper.setText(R.id.tv_clothes_code, "已钉码");
                    } else {
                        helper.setText(R.id.tv_clothes_code, "未钉码");
                    }
                }
                // Garments with no type or with a white label hide the reuse button; types 1, 2
                // and 4 show it.
                if (hangerType == 0 || hangerType == 3) helper.setVisibility(R.id.btn_next, View.GONE);
                else helper.setVisibility(R.id.btn_next, View.VISIBLE);//复用请配置标签

                helper.setOnClickListener(R.id.btn_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The reuse flag is set before tabSelect, so the region request it
                        // triggers can select the reused region by name.
                        isFuyong = true;
                        tabSelect(regionString, hangerType, hangerCode);
                    }
                });
            }
        });
    }

    /**
     * Switches to the first mode whose type equals the reused garment's type, rebuilds that panel,
     * carries over the region text and puts the code in both inputs, then scrolls to the top. When
     * no such mode exists, only a toast appears and isFuyong stays set, so the next region list
     * load still looks for fuyongRegionString.
     */
    private void tabSelect(String regionString, int hangerType, String hangerCode) {
        fuyongRegionString = regionString;
        int potiosn = -1;
        for (int i = 0; i < hangBeanList.size(); i++) {
            HangBeanList.HangBean hangBean = hangBeanList.get(i);
            if (hangBean.getType() == hangerType) {
                potiosn = i;
                break;
            }
        }
        if (potiosn == -1) {
            Toast.makeText(this, "复用该牌号，请配置该类型", Toast.LENGTH_SHORT).show();
        } else {
            tabLayout.setCurrentTab(potiosn);
            onChangeShow(hangerType, true);
            if (!TextUtils.isEmpty(regionString)) {
                mTvHint.setText(regionString + " ＞");
                mRegion = regionString;
            } else {
                mTvHint.setText("请选择上架区域 ＞");
            }
            // Both fields get the code because types 1 and 4 read the first field and type 2 reads
            // the second.
            mEditHangerCode.setText(hangerCode);
            mEditHangerCode2.setText(hangerCode);
            scrollview.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Loads the hanger modes, reorders them and builds the tabs. The mode flagged default moves to
     * index 0 and the others keep their order: a default at index 2 of A, B, C, D gives C, A, B,
     * D. If several modes are flagged, the last one wins. onActivityResult calls this again after
     * the mode settings screen returns.
     */
    private void loadConfiguration() {
        PostRequest request =
                OkGo.post(Urls.URL_getMerchantHangere).tag(this);
        request.execute(
                new DialogCallback<LzyResponse<HangBeanList>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<HangBeanList>> response) {
                        IdBean idBean = response.body().getData().getId();
                        if (idBean != null) {
                            id = idBean.get$oid();
                        }
                        hangBeanList = response.body().getData().getHangerMode();
                        // An empty configuration shows the setup prompt and leaves the tabs
                        // unchanged.
                        if (hangBeanList.size() == 0) {
                            hintConfiguration();
                            return;
                        }
                        int index = 0;
                        for (int i = 0; i < hangBeanList.size(); i++) {
                            HangBeanList.HangBean hangBean = hangBeanList.get(i);
                            if (hangBean.isDef()) {
                                index = i;
                            }
                        }
                        if (index != 0) {
                            HangBeanList.HangBean hangBean = hangBeanList.get(index);
                            hangBeanList.remove(index);
                            hangBeanList.add(0, hangBean);
                        }
                        List<String> mTitle = new ArrayList<>();
                        // typeHange is computed after reordering, so it is a valid tab index.
                        typeHange = -1;
                        for (int i = 0; i < hangBeanList.size(); i++) {
                            HangBeanList.HangBean hangBean = hangBeanList.get(i);
                            mTitle.add(hangBean.getName());
                            if (hangBean.getType() == 4)
                                typeHange = i;
                        }
                        // onChangeShow, called from startOnetTab, overwrites this for types 1 to 4
                        // before startOnetTab compares the name.
                        selectName = hangBeanList.get(0).getName();
                        String[] mTitles = mTitle.toArray(new String[mTitle.size()]);
                        tabLayout.setTabData(mTitles);
                        if (mTitles.length > 0)
                            tabLayout.setCurrentTab(0);
                        // With a single mode, the tab bar and its container are hidden.
                        if (mTitles.length == 1) {
                            //只有一条数据的时候要隐藏这个LinearLayout
                            tabLayout.setVisibility(View.GONE);
                            rl_sign.setVisibility(View.GONE);
                        } else {
                            tabLayout.setVisibility(View.VISIBLE);
                            rl_sign.setVisibility(View.VISIBLE);
                        }
                        // Called last, once the tabs, typeHange and selectName are in place, to
                        // show tab 0 without waiting for a tap.
                        startOnetTab();
                    }

                    @Override
                    public void onError(Response<LzyResponse<HangBeanList>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(AllotSignActivity.this, R.mipmap.img_error, "获取挂牌配置失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                finish();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Does for tab 0 what onTabSelect does for a tapped tab. Then, when the printer is connected,
     * it loads the shop QR image and fills the label preview for the white-label or hang point
     * mode. The mode part runs only when tabs exist.
     */
    private void startOnetTab() {
        OkLogger.i("-startOnetTab-==============");
        if (tabLayout.getTabCount() > 0) {
            int type = hangBeanList.get(0).getType();
            onChangeShow(type, false);
            mRegion = null;
            mTvHint.setText("请选择上架区域 ＞");
            if (type == oldhangerType && !TextUtils.isEmpty(oldregion)) {
                oldhangerType = 0;
                mRegion = oldregion;
                mTvHint.setText(mRegion + " ＞");
                if (type == 2) {
                    // The conveyor line list, loaded below, then selects the previous line.
                    isFuyong = true;
                    fuyongRegionString = oldregion;
                }
            }
            // This request is made after the reuse flag is set, so initCustomOptionPicker can
            // select the previous region by name.
            if (type == 2)
                getMerchantRegionList(2, false);
            OkLogger.i("-typetypetype--->" + type);
        }
        OkLogger.i("-deviceString=================" + deviceString);
        if (BaiPaiPrinter.getPortManager() != null) {
            String merchantId = (String) SPUtils.get(GApp.getgApp(), "merchantId", "");
            String path = "https://api.laundry.example/xyjacc/soa/appApi/getAQrCode?merchantId=" + merchantId + "&scene=103&id=" + merchantId + "&width=1280&v=1&decorate=false";
            // NO_CACHE skips Picasso's memory cache, so the QR image is fetched again on every
            // call.
            Picasso.with(this).load(path).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.mipmap.ic_load_error).into(shop_logo);

            // selectName here is the value onChangeShow just set for tab 0.
            if (selectName.equals("白牌")) {
                if (!TextUtils.isEmpty(tv_hangcode3.getText().toString().trim()))
                    number.setText(tv_hangcode3.getText().toString().trim());
                ll_baipai.setVisibility(View.VISIBLE);
                ll_no_baipai.setVisibility(View.GONE);
                clothName.setText(clothesName);
                sxm.setText(washingMark);
                orderState.setText(OrderType.getPayStatus(ordersBean.getPayFlag(), ordersBean.getPayType(), ordersBean.getSubCashType(), ordersBean.getOnAccountFee()));
                // The region row is shown only when a region was restored, because a fresh tab has
                // mRegion set to null.
                if (TextUtils.isEmpty(mRegion)) {
                    fengQuLayout.setVisibility(View.GONE);
                } else {
                    fengQuLayout.setVisibility(View.VISIBLE);
                    fengQuText.setText(mRegion);
                }
                ShopBean shopBean = AppUtils.getShopBean(this);
                String shopPhone = shopBean.getShopPhone();
                workPhone.setText(shopPhone);
                phone.setText(ordersBean.getPhone());
                String shortName = shopBean.getShortName();
                String shopName = shortName + "提示您：请及时拆除包装，以免返潮";
                tv_shopname.setText(shopName);
                if (ordersBean.getAddress() != null) {
                    if (!TextUtils.isEmpty(ordersBean.getAddress().trim()))
                        adrress.setText(ordersBean.getAddress());
                    else
                        adrress.setText("暂无地址");
                } else
                    adrress.setText("暂无地址");
                if (ordersBean.getContact() != null) {
                    if (!TextUtils.isEmpty(ordersBean.getContact().trim()))
                        name.setText(ordersBean.getContact());
                    else
                        name.setText("暂无姓名");
                } else {
                    name.setText("暂无姓名");
                }
            } else if (selectName.equals("挂点")) {
                if (!TextUtils.isEmpty(mEditHangerCode2.getText().toString().trim()))
                    number.setText(mEditHangerCode2.getText().toString().trim());
                sxm.setText(washingMark);
                ll_baipai.setVisibility(View.VISIBLE);
                ll_no_baipai.setVisibility(View.GONE);
                clothName.setText(clothesName);
                orderState.setText(OrderType.getPayStatus(ordersBean.getPayFlag(), ordersBean.getPayType(), ordersBean.getSubCashType(), ordersBean.getOnAccountFee()));
                fengQuLayout.setVisibility(View.GONE);
                ShopBean shopBean = AppUtils.getShopBean(this);
                String shopPhone = shopBean.getShopPhone();
                String shortName = shopBean.getShortName();
                String shopName = shortName + "提示您：请及时拆除包装，以免返潮";
                tv_shopname.setText(shopName);
                workPhone.setText(shopPhone);
                phone.setText(ordersBean.getPhone());
                if (ordersBean.getAddress() != null) {
                    if (!TextUtils.isEmpty(ordersBean.getAddress().trim()))
                        adrress.setText(ordersBean.getAddress());
                    else
                        adrress.setText("暂无地址");
                } else
                    adrress.setText("暂无地址");
                if (ordersBean.getContact() != null) {
                    if (!TextUtils.isEmpty(ordersBean.getContact().trim()))
                        name.setText(ordersBean.getContact());
                    else
                        name.setText("暂无姓名");
                } else {
                    name.setText("暂无姓名");
                }
            } else {
                ll_no_baipai.setVisibility(View.VISIBLE);
                ll_baipai.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks the server for recommended hang points for this order in the given region and fills one
     * slot per point, up to three. Each slot's use button puts the point number in the hang point
     * input, selects the point's region in the chip row and requests recommendations again for
     * that region. A list longer than three only hides the no-data view.
     */
    private void pointRecommend(String regionId) {
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("merchantId", merchantId);
            jsonObject.put("regionId", regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest request =
                OkGo.post("https://gw.laundry.example/xyj-order/xyjacc/soa/clothes/pointRecommendV2")
                        .upJson(jsonObject)
                        .tag(this);
        request.execute(
                new DialogCallback<LzyResponse<PointRecommedBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<PointRecommedBean>> response) {
                        PointRecommedBean recommedBean = response.body().getData();
                        points = recommedBean.getPoints();
                        // An empty list shows the no-data view and leaves the previous slots as
                        // they were.
                        if (points.size() == 0) {
                            ll_tuijian_noData.setVisibility(View.VISIBLE);
                        } else {
                            ll_tuijian_noData.setVisibility(View.GONE);
                            if (points.size() == 1) {
                                PointRecommedBean.PointsBean pointsBean = points.get(0);
                                ll_tuijianLayout.setVisibility(View.VISIBLE);
                                ll_tuijian_one.setVisibility(View.VISIBLE);
                                ll_tuijian_two.setVisibility(View.GONE);
                                ll_tuijian_three.setVisibility(View.GONE);
                                tv_desc_one.setText(pointsBean.getType());
                                tv_point_one.setText("挂点号：" + pointsBean.getPoint() + "   " + pointsBean.getRegionName());
                                tv_sy_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Setting the text fires the TextWatcher from initUI, so
                                        // the label preview number follows. The region is matched
                                        // by id; if none matches, only the number changes.
                                        mEditHangerCode2.setText(pointsBean.getPoint());
                                        for (int i = 0; i < regions.size(); i++) {
                                            if (regions.get(i).get_id()
                                                    .get$oid().equals(pointsBean.getRegionId())) {
                                                region = regions.get(i);
                                                mRegion = region.getPickerViewText();
                                                rvAdapter.setSelectPos(i);
                                                rvAdapter.notifyDataSetChanged();
                                                // Recommendations are refreshed for the newly
                                                // selected region, and that response replaces these
                                                // slot listeners.
                                                pointRecommend(region.get_id()
                                                        .get$oid());
                                                break;
                                            }
                                        }

                                    }
                                });
                            } else if (points.size() == 2) {
                                ll_tuijianLayout.setVisibility(View.VISIBLE);
                                ll_tuijian_one.setVisibility(View.VISIBLE);
                                ll_tuijian_two.setVisibility(View.VISIBLE);
                                ll_tuijian_three.setVisibility(View.GONE);
                                PointRecommedBean.PointsBean pointsBean = points.get(0);
                                tv_desc_one.setText(pointsBean.getType() + "");
                                tv_point_one.setText("挂点号：" + pointsBean.getPoint() + "   " + pointsBean.getRegionName());
                                tv_sy_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mEditHangerCode2.setText(pointsBean.getPoint());
                                        for (int i = 0; i < regions.size(); i++) {
                                            if (regions.get(i).get_id()
                                                    .get$oid().equals(pointsBean.getRegionId())) {
                                                region = regions.get(i);
                                                mRegion = region.getPickerViewText();
                                                rvAdapter.setSelectPos(i);
                                                rvAdapter.notifyDataSetChanged();
                                                pointRecommend(region.get_id()
                                                        .get$oid());
                                                break;
                                            }
                                        }

                                    }
                                });
                                PointRecommedBean.PointsBean pointsBean1 = points.get(1);
                                tv_desc_two.setText(pointsBean1.getType() + "");
                                tv_point_two.setText("挂点号：" + pointsBean1.getPoint() + "   " + pointsBean1.getRegionName());
                                tv_sy_two.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mEditHangerCode2.setText(pointsBean1.getPoint());

                                        for (int i = 0; i < regions.size(); i++) {
                                            if (regions.get(i).get_id()
                                                    .get$oid().equals(pointsBean1.getRegionId())) {
                                                region = regions.get(i);
                                                mRegion = region.getPickerViewText();
                                                rvAdapter.setSelectPos(i);
                                                rvAdapter.notifyDataSetChanged();
                                                pointRecommend(region.get_id()
                                                        .get$oid());
                                                break;
                                            }
                                        }
                                    }
                                });
                            } else if (points.size() == 3) {
                                ll_tuijianLayout.setVisibility(View.VISIBLE);
                                ll_tuijian_one.setVisibility(View.VISIBLE);
                                ll_tuijian_two.setVisibility(View.VISIBLE);
                                ll_tuijian_three.setVisibility(View.VISIBLE);
                                PointRecommedBean.PointsBean pointsBean = points.get(0);
                                tv_desc_one.setText(pointsBean.getType() + "");
                                tv_point_one.setText("挂点号：" + pointsBean.getPoint() + "   " + pointsBean.getRegionName());
                                tv_sy_one.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mEditHangerCode2.setText(pointsBean.getPoint());
                                        for (int i = 0; i < regions.size(); i++) {
                                            if (regions.get(i).get_id()
                                                    .get$oid().equals(pointsBean.getRegionId())) {
                                                region = regions.get(i);
                                                mRegion = region.getPickerViewText();
                                                rvAdapter.setSelectPos(i);
                                                rvAdapter.notifyDataSetChanged();
                                                pointRecommend(region.get_id()
                                                        .get$oid());
                                                break;
                                            }
                                        }
                                    }
                                });
                                PointRecommedBean.PointsBean pointsBean1 = points.get(1);
                                tv_desc_two.setText(pointsBean1.getType() + "");
                                tv_point_two.setText("挂点号：" + pointsBean1.getPoint() + "   " + pointsBean1.getRegionName());
                                tv_sy_two.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mEditHangerCode2.setText(pointsBean1.getPoint());
                                        for (int i = 0; i < regions.size(); i++) {
                                            if (regions.get(i).get_id()
                                                    .get$oid().equals(pointsBean1.getRegionId())) {
                                                region = regions.get(i);
                                                mRegion = region.getPickerViewText();
                                                rvAdapter.setSelectPos(i);
                                                rvAdapter.notifyDataSetChanged();
                                                pointRecommend(region.get_id()
                                                        .get$oid());
                                                break;
                                            }
                                        }
                                    }
                                });
                                PointRecommedBean.PointsBean pointsBean2 = points.get(2);
                                tv_desc_three.setText(pointsBean2.getType() + "");
                                tv_point_three.setText("挂点号：" + pointsBean2.getPoint() + "   " + pointsBean2.getRegionName());
                                tv_sy_three.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mEditHangerCode2.setText(pointsBean2.getPoint());
                                        for (int i = 0; i < regions.size(); i++) {
                                            if (regions.get(i).get_id()
                                                    .get$oid().equals(pointsBean2.getRegionId())) {
                                                region = regions.get(i);
                                                mRegion = region.getPickerViewText();
                                                rvAdapter.setSelectPos(i);
                                                rvAdapter.notifyDataSetChanged();
                                                pointRecommend(region.get_id()
                                                        .get$oid());
                                                break;
                                            }
                                        }
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<PointRecommedBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(AllotSignActivity.this, R.mipmap.img_error, "错误信息", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Loads all regions, splits them by isForHangPoint and refills regions: hang point regions for
     * type 2, the others for every other type. Lists for types other than 2 and 3 get an extra
     * 取消分区 entry. isShow decides whether initCustomOptionPicker opens the picker dialog after the
     * list is updated.
     */
    private void getMerchantRegionList(final int hangerType, final boolean isShow) {
        GetRequest mRequest = OkGo.get(Urls.URL_getMerchantRegionList).tag(this);
        mRequest.execute(new DialogCallback<LzyResponse<AreaBean>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<AreaBean>> response) {
                // The list is cleared in place first because MyAdapter reads this same list.
                regions.clear();
                List<AreaBean.ListBean> listBean = response.body().getData().getList();
                List<AreaBean.ListBean> hangPointRegions = new ArrayList<>();
                List<AreaBean.ListBean> otherRegions = new ArrayList<>();
                for (AreaBean.ListBean item : listBean) {
                    if (item.isForHangPoint())
                        hangPointRegions.add(item);
                    else
                        otherRegions.add(item);
                }

                if (hangerType == 2) {
                    regions.addAll(hangPointRegions);
                    // The first hang point region becomes the default only when no region is set,
                    // so a restored or reused mRegion survives the reload. The recommendation
                    // panel is then shown.
                    if (regions.size() > 0 && mRegion == null) {
                        region = regions.get(0);
                        mRegion = region.getPickerViewText();
                        mTvHint.setText(mRegion + " ＞");
                        ll_tuijianLayout.setVisibility(View.VISIBLE);
                    }
                    // A type 2 tab without hang point regions prompts for configuration each time
                    // the list loads.
                    if (regions.size() == 0) {
                        LemonHelloInfo info = new LemonHelloInfo()
                                .setTitle("提示：使用挂点需要配置挂点专用分区，请配置挂点专用分区")
                                .setContent("")
                                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                        helloView.hide(null);
                                    }
                                }))
                                .addAction(new LemonHelloAction("去配置", getResources().getColor(R.color.colorAccent), new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                        helloView.hide(new LemonHelloView.HideEndBack() {
                                            @Override
                                            public void back() {
                                                //先判断权限
                                                if (!ToolsUtils.getPermissions(AllotSignActivity.this, "app_config_region_mode")) {
                                                    Toast.makeText(AllotSignActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                Intent intent = new Intent(AllotSignActivity.this, EditAreaActivity.class);
                                                startActivity(intent);
                                            }
                                        });

                                    }
                                }));
                        info.show(AllotSignActivity.this);
                    }

                } else {
                    // The no-regions prompt appears only after a tap on the hint. Loads from tab
                    // switches or onResume that find no regions fall through to the else branch:
                    // types 1 and 4 then list only the 取消分区 entry, and type 3 lists nothing.
                    if (otherRegions.size() == 0 && isHintDj) {
                        isHintDj = false;
                        LemonHelloInfo info = new LemonHelloInfo()
                                .setTitle("店铺还未配置分区")
                                .setContent("")
                                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                        helloView.hide(null);
                                    }
                                }))
                                .addAction(new LemonHelloAction("去配置", getResources().getColor(R.color.colorAccent), new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                        helloView.hide(new LemonHelloView.HideEndBack() {
                                            @Override
                                            public void back() {
                                                //先判断权限
                                                if (!ToolsUtils.getPermissions(AllotSignActivity.this, "app_config_region_mode")) {
                                                    Toast.makeText(AllotSignActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                Intent intent = new Intent(AllotSignActivity.this, EditAreaActivity.class);
                                                startActivity(intent);
                                            }
                                        });

                                    }
                                }));
                        info.show(AllotSignActivity.this);
                    } else {
                        if (hangerType != 3) {
                            // This entry has only a name. The picker compares getPickerViewText
                            // with the same text and clears the region when it matches.
                            AreaBean.ListBean bean = new AreaBean.ListBean();
                            bean.setName("取消分区");
                            otherRegions.add(bean);
                        }
                        regions.addAll(otherRegions);
                    }

                }
                initCustomOptionPicker(isShow);
            }

            @Override
            public void onError(Response<LzyResponse<AreaBean>> response) {
                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                DialogUtils.showMessageDialog(AllotSignActivity.this, R.mipmap.img_error, "商家挂点查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                    @Override
                    public void determine(Dialog dialog) {
                        dialog.dismiss();

                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Syncs the chip row with the refreshed list and, if asked, opens the picker. An empty list
     * swaps the row for its placeholder. White labels start with nothing selected. Otherwise a
     * pending reuse selects the region whose name equals fuyongRegionString, and without a pending
     * reuse the first chip is selected.
     */
    private void initCustomOptionPicker(boolean isShow) {
        if (regions.size() == 0) {
            rv_conveyorLine.setVisibility(View.GONE);
            ll_conveyorLine.setVisibility(View.VISIBLE);
            return;
        }
        if (hangBeanList.get(tabLayout.getCurrentTab()).getType() == 3) {
            rvAdapter.setSelectPos(-1);
        } else {
            if (isFuyong) {
                isFuyong = false;
                // The reuse flag is cleared before searching. If no name matches, selectPos and
                // region keep their earlier values.
                for (int i = 0; i < regions.size(); i++) {
                    if (regions.get(i).getName().equals(fuyongRegionString)) {
                        rvAdapter.setSelectPos(i);
                        region = regions.get(i);
                        break;
                    }
                }
            } else
                rvAdapter.setSelectPos(0);
        }
        rv_conveyorLine.setVisibility(View.VISIBLE);
        ll_conveyorLine.setVisibility(View.GONE);
        rvAdapter.notifyDataSetChanged();
        // The dialog opens only when the user tapped the hint; background reloads only refresh the
        // chip row.
        if (isShow) {
            DialogUtils.showDataBeanListDialog(this, regions, "选择区域", new DialogUtils.MyDialogIdInterface() {
                @Override
                public void cancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void determine(Dialog dialog, int id) {
                    dialog.dismiss();
                    // id is the picked index into regions. Picking the 取消分区 entry clears mRegion
                    // and resets the hint, and any other entry becomes the current region.
                    region = regions.get(id);
                    String reg = region.getPickerViewText();
                    if (reg.equals("取消分区")) {
                        mTvHint.setText("请选择上架区域 ＞");
                        mRegion = null;
                    } else {
                        mTvHint.setText(reg + " ＞");
                        mRegion = reg;
                    }
                }
            });
        }
    }

    /**
     * Card taps arrive as new intents, and only ACTION_TAG_DISCOVERED is handled. Tags that
     * getMifareClassic does not return as MIFARE Classic get a toast.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            mfc = getMifareClassic(intent);
            if (mfc != null) {
                readCard(mfc);
            } else {
                Toast.makeText(AllotSignActivity.this, "非挂牌,请重新尝试!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Reads a hanger card and, if its check passes, puts its code in the type-4 panel. The card is
     * authenticated for sector useBlock with keyA, and the sector's first block is read as text. A
     * check value is derived from the tag id in hex plus that text, passed through MD5Utils.encode
     * and EncryptUtil.encrypt. The first 16 bytes of that value must equal the next block. The
     * connection is closed in finally on every path.
     */
    private void readCard(MifareClassic mfc) {
        try {
            if (!mfc.isConnected()) {
                mfc.connect();
            }
            // useBlock goes where MifareClassic expects a sector index, both here and in
            // sectorToBlock. getBlockCountInSector is only logged.
            boolean auth = mfc.authenticateSectorWithKeyA(useBlock, keyA);
            int bCount = mfc.getBlockCountInSector(useBlock);
            Log.d("zzc", "bCount:" + bCount);
            if (auth) {

                Log.d("zzc", "验证：" + useBlock + " 通过");
                int bIndex = mfc.sectorToBlock(useBlock);
                Log.d("zzc", "下标：" + bIndex);
                byte[] data = mfc.readBlock(bIndex);
                // The copy fixes the block at 16 bytes before the bytes become text in the
                // platform charset.
                data = Arrays.copyOfRange(data, 0, 16);
                OkLogger.i("数据：长度" + data.length);
                String contenData = new String(data);

                OkLogger.i("数据：" + bIndex + ":" + contenData);
                byte[] id = mfc.getTag().getId();
                String cardId = ByteArrayToHexString(id);
                OkLogger.i("cardId:" + cardId);
                String md5 = MD5Utils.encode(cardId + contenData);
                OkLogger.i("md5" + md5);
                String encrypt = EncryptUtil.encrypt(md5, "12345678");//加密
                OkLogger.i("encrypt" + encrypt);
                // The block after the data block holds the expected check value. It is compared as
                // text with the first 16 bytes of the encrypted string.
                byte[] decryptData = mfc.readBlock(bIndex + 1);
                decryptData = Arrays.copyOfRange(decryptData, 0, 16);
                OkLogger.i("卡内校验值" + new String(decryptData));
                OkLogger.i("加密后的数据" + new String(Arrays.copyOfRange(encrypt.getBytes(), 0, 16)));
                //验证数据
                if (new String(Arrays.copyOfRange(encrypt.getBytes(), 0, 16)).equals(new String(decryptData))) {
                    OkLogger.i("-->校验通过");
                    // The character at index 3 is parsed as a number and only logged; a non-digit
                    // there throws and ends in the generic retry toast. Characters 0 to 2 form the
                    // code, so text starting with 1234 gives code 123.
                    int legth = Integer.valueOf(contenData.substring(3, 4));//长度
                    OkLogger.i("-->legth" + legth);
                    String handCode = contenData.substring(0, 3);
                    OkLogger.i("-->挂牌号" + handCode);
                    if (typeHange != -1) {
                        int type = hangBeanList.get(typeHange).getType();
                        // onChangeShow clears the input and installs the type-4 keyboard and
                        // listener, so the code must be set after it. The tab switch comes last.
                        onChangeShow(type, true);
                        mEditHangerCode.setText(handCode);
                        if (autoKeyboardUtil != null) {
                            autoKeyboardUtil.showKeyboard();
                            autoKeyboardUtil.setFlagNext(true);
                        }
                        tabLayout.setCurrentTab(typeHange);
                    } else {
                        Toast.makeText(this, "无NFC模式挂牌，请配置该类型", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "内部校验失败,非本系统卡", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "校验KeyA失败,非本系统卡", Toast.LENGTH_SHORT).show();
                OkLogger.i("验证：" + useBlock + " 失败");
            }
        } catch (Exception e) {
            // Any failure, including lost contact with the card during reading, ends in the same
            // retry toast.
            Toast.makeText(this, "读取异常，请重新尝试!", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                mfc.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Subscribed for UpDataListEvent posts while registered, between initUI and onDestroy.
     */
    @Subscribe
    public void onEvent(UpDataListEvent upDataListEvent) {
        upDataListEvent.getType();
    }

    /**
     * Submits the code with status 10, together with the order, garment, worker id, washing mark,
     * type and mRegion. On success it plays the code through VoiceService and prepares a RESULT_OK
     * bundle. White-label and hang point modes with a connected printer then download the shop QR
     * image and print, setting the result in the download callback. Every other case sets the
     * result and finishes at once.
     */
    private void updateClothesStatus(final int hangerType, final String hangerCode) {
        PostRequest request =
                OkGo.post("https://api.laundry.example/xyjacc/soa/appApi/updateClothesStatus")
                        .tag(this)
                        .params("orderId", orderId)
                        .params("clothesId", clothesId)
                        .params("workerId", (String) SPUtils.get(this, "employeeId", ""))
                        .params("washingMark", washingMark)
                        .params("hangerCode", hangerCode)
                        .params("hangerType", hangerType)
                        .params("region", mRegion)
                        .params("status", 10);
        request.execute(
                new DialogCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        //播放语音
                        Intent intentVoiceService = new Intent(AllotSignActivity.this, VoiceService.class);
                        intentVoiceService.putExtra("voice", hangerCode);
                        startService(intentVoiceService);
                        resultIntent = new Intent();
                        bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putString("result", hangerCode);
                        bundle.putInt("type", hangerType);
                        OkLogger.e("======selectName======" + selectName);
                        // The literal comparison with selectName decides printing, so only the
                        // modes that onChangeShow labels 白牌 or 挂点 print.
                        if ("白牌".equals(selectName)) {
                            if (BaiPaiPrinter.getPortManager() != null) {
                                OkLogger.e("======白牌 打印流程======");
                                // For printing, the white code is split as in the list rows, but
                                // the longer form gets a single space. With twelve clothes,
                                // 8021127 prints 8021 12-7, while 802132 prints 8021  3-2.
                                StringBuilder stringBuilder = new StringBuilder();
                                String getCode = ordersBean.getGetCode();
                                String size = ordersBean.getClothes().size() + "";
                                int groupLength = getCode.length() + size.length();
                                int diffLength = hangerCode.length() - getCode.length();
                                if (diffLength == 2) {//代表只有1衣服
                                    stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                    stringBuilder.append("  ");
                                    stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
                                    stringBuilder.append("-");
                                    stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
                                } else if (diffLength > 2) {
                                    stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                    stringBuilder.append(" ");
                                    stringBuilder.append(hangerCode.substring(getCode.length(), groupLength));
                                    stringBuilder.append("-");
                                    stringBuilder.append(hangerCode.substring(groupLength));
                                }
                                String merchantId = (String) SPUtils.get(GApp.getgApp(), "merchantId", "");
                                String path = "https://api.laundry.example/xyjacc/soa/appApi/getAQrCode?merchantId=" + merchantId + "&scene=103&id=" + merchantId + "&width=1280&v=1&decorate=false";
                                BGAImage.download(path, new BGAImageLoader.DownloadDelegate() {
                                    @Override
                                    public void onSuccess(String url, Bitmap bitmap) {
                                        ShopBean shopBean = AppUtils.getShopBean(AllotSignActivity.this);
                                        Bitmap xbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.xiaodu);
                                        Vector<Byte> bytes = PrintContent.printBaiPai(true, xbitmap, bitmap, stringBuilder.toString(), washingMark, clothesName, mRegion, ordersBean, shopBean);
                                        // After a successful print the result is set but the
                                        // activity is not finished, so the screen stays open; only
                                        // a failed download finishes it.
                                        btnPrintXml(bytes, 20231);
                                        resultIntent.putExtras(bundle);
                                        setResult(RESULT_OK, resultIntent);
                                    }

                                    @Override
                                    public void onFailed(String url) {
                                        ToastUtils.showLong("图片下载失败");
                                        resultIntent.putExtras(bundle);
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                    }
                                });
                                // return skips the common ending, whose setResult and finish would
                                // otherwise run before the download completes.
                                return;
                            }
                        } else if ("挂点".equals(selectName)) {
                            if (BaiPaiPrinter.getPortManager() != null) {
                                OkLogger.e("======挂点 打印流程======");
                                String merchantId = (String) SPUtils.get(GApp.getgApp(), "merchantId", "");
                                String path = "https://api.laundry.example/xyjacc/soa/appApi/getAQrCode?merchantId=" + merchantId + "&scene=103&id=" + merchantId + "&width=1280&v=1&decorate=false";
                                BGAImage.download(path, new BGAImageLoader.DownloadDelegate() {
                                    @Override
                                    public void onSuccess(String url, Bitmap bitmap) {
                                        ShopBean shopBean = AppUtils.getShopBean(AllotSignActivity.this);
                                        Bitmap xbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.xiaodu);
                                        // Hang point labels print the raw code with the first flag
                                        // set to false.
                                        Vector<Byte> bytes = PrintContent.printBaiPai(false, xbitmap, bitmap, hangerCode, washingMark, clothesName, mRegion, ordersBean, shopBean);
                                        btnPrintXml(bytes, 20231);
                                        resultIntent.putExtras(bundle);
                                        setResult(RESULT_OK, resultIntent);
                                    }

                                    @Override
                                    public void onFailed(String url) {
                                        ToastUtils.showLong("图片下载失败");
                                        resultIntent.putExtras(bundle);
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                    }
                                });
                                return;
                            }
                        }
                        OkLogger.e("进入不打印白牌流程==========");
                        resultIntent.putExtras(bundle);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        String content = "分配挂牌失败";
                        String butText = "关闭";
                        // A missing-region error from the server offers the region settings screen
                        // instead of the plain error dialog.
                        if ("缺少参数region".equals(httpErrorException.getInfo())) {
                            content = "分配挂牌失败，使用挂点需要配置挂点专用分区！";
                            DialogUtils.showMessageDialog(AllotSignActivity.this, R.mipmap.img_error, content, httpErrorException.getInfo(), "取消", "去配置", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(AllotSignActivity.this, EditAreaActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });

                        } else {
                            // A duplicate code in the white-label mode with a connected printer
                            // offers to print the same label again instead of showing the error
                            // dialog. The code is reformatted and the QR image downloaded the same
                            // way as on the success path, but the result is not set.
                            if ("挂牌号已存在".equals(httpErrorException.getInfo())) {
                                if (!TextUtils.isEmpty(selectName) && selectName.equals("白牌") && BaiPaiPrinter.getPortManager() != null) {
                                    DialogUtils.showTitlContentMessageDialog(AllotSignActivity.this, "挂牌号已存在", "是否重新打印白牌。", "取消", "确定", true, new DialogUtils.MyDialogInterface() {
                                        @Override
                                        public void determine(final Dialog dialog) {
                                            dialog.dismiss();
                                            StringBuilder stringBuilder = new StringBuilder();
                                            String getCode = ordersBean.getGetCode();
                                            String size = ordersBean.getClothes().size() + "";
                                            int groupLength = getCode.length() + size.length();
                                            int diffLength = hangerCode.length() - getCode.length();
                                            if (diffLength == 2) {//代表只有1衣服
                                                stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                                stringBuilder.append("  ");
                                                stringBuilder.append(hangerCode.substring(getCode.length(), hangerCode.length() - 1));
                                                stringBuilder.append("-");
                                                stringBuilder.append(hangerCode.substring(hangerCode.length() - 1));
                                            } else if (diffLength > 2) {
                                                stringBuilder.append(hangerCode.substring(0, getCode.length()));
                                                stringBuilder.append(" ");
                                                stringBuilder.append(hangerCode.substring(getCode.length(), groupLength));
                                                stringBuilder.append("-");
                                                stringBuilder.append(hangerCode.substring(groupLength));
                                            }
                                            String merchantId = (String) SPUtils.get(GApp.getgApp(), "merchantId", "");
                                            String path = "https://api.laundry.example/xyjacc/soa/appApi/getAQrCode?merchantId=" + merchantId + "&scene=103&id=" + merchantId + "&width=1280&v=1&decorate=false";
                                            BGAImage.download(path, new BGAImageLoader.DownloadDelegate() {
                                                @Override
                                                public void onSuccess(String url, Bitmap bitmap) {
                                                    ShopBean shopBean = AppUtils.getShopBean(AllotSignActivity.this);
                                                    Bitmap xbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.xiaodu);
                                                    Vector<Byte> bytes = PrintContent.printBaiPai(true, xbitmap, bitmap, stringBuilder.toString(), washingMark, clothesName, mRegion, ordersBean, shopBean);
                                                    btnPrintXml(bytes, 20231);
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onFailed(String url) {
                                                    ToastUtils.showLong("图片下载失败");
                                                }
                                            });
                                        }

                                        @Override
                                        public void cancel(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    return;
                                }
                            }

                            DialogUtils.showMessageDialog(AllotSignActivity.this, R.mipmap.img_error, content, httpErrorException.getInfo(), butText, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();

                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Adds one always-visible icon that opens the settings popup, anchored at the bottom of the
     * root layout.
     */
    @Override
    public void addMenu(Menu menu) {
        MenuItem complete = menu.add("");
        complete.setIcon(R.mipmap.ic_tab_more);
        complete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        complete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                editAllotSignPopWin.showAtLocation(llRootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return false;
            }
        });
    }

    /**
     * Prompt for a shop with no hanger modes. Cancel closes the activity. Configure opens the mode
     * settings for request code 23 after a permission check.
     */
    private void hintConfiguration() {
        LemonHelloInfo info = new LemonHelloInfo()
                .setTitle("暂无挂牌方式，请进行配置。")
                .setContent("")
                .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.color_text), new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide(new LemonHelloView.HideEndBack() {
                            @Override
                            public void back() {
                                finish();
                            }
                        });
                    }
                }))
                .addAction(new LemonHelloAction("去配置", getResources().getColor(R.color.colorAccent), new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide(new LemonHelloView.HideEndBack() {
                            @Override
                            public void back() {
                                //先判断权限
                                if (!ToolsUtils.getPermissions(AllotSignActivity.this, "app_config_hanger_code_mode")) {
                                    Toast.makeText(AllotSignActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intent = new Intent(AllotSignActivity.this, EditAllotSignActivity.class);
                                intent.putExtra("id", id);
                                startActivityForResult(intent, 23);
                            }
                        });

                    }
                }));
        info.show(this);
    }

    /**
     * Any return from request 23 reloads the modes, whatever its result code, so edits made there
     * show up as tabs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23) {
            loadConfiguration();
        }
    }

    /**
     * Back first hides a visible custom keyboard and consumes the key. Only a second press reaches
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (autoKeyboardUtil != null) {
                if (autoKeyboardUtil.getmKeyboardView().getVisibility() == View.VISIBLE) {
                    autoKeyboardUtil.getmKeyboardView().setVisibility(View.GONE);
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads regions for hang point and white-label tabs whenever the screen resumes, such as
     * after returning from the region settings screen. It is skipped until the modes have loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hangBeanList != null && hangBeanList.size() > 0) {
            int type = hangBeanList.get(tabLayout.getCurrentTab()).getType();
            if (type == 2 || type == 3)
                getMerchantRegionList(type, false);
        }
    }

    /**
     * Chip row over the outer regions list. Taps change region and mRegion directly, and on type 2
     * tabs they also fetch recommendations.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        private Context mContext;
        /**
         * Highlighted position, -1 for none. It starts at 0, so the first chip is highlighted
         * until a list load or a tap changes it.
         */
        private int selectPos = 0;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setSelectPos(int selectPos) {
            this.selectPos = selectPos;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated with a null parent, so its root layout parameters from XML are
            // not applied.
            MyHolder holder = new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_allot_sign, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            holder.tv_title.setText(regions.get(position).getName());
            holder.tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = hangBeanList.get(tabLayout.getCurrentTab()).getType();
                    // Tapping the selected chip on a white-label tab deselects it and leaves
                    // mRegion empty, so the garment is shelved without a region.
                    if (selectPos == position && type == 3) {
                        mRegion = "";
                        selectPos = -1;
                        notifyDataSetChanged();
                        holder.tv_title.setBackgroundResource(R.drawable.shape_bg_r3_blue);
                        holder.tv_title.setTextColor(getResources().getColor(R.color.white));
                        holder.iv_dui.setVisibility(View.VISIBLE);
                    } else {
                        region = regions.get(position);
                        mRegion = region.getPickerViewText();
                        selectPos = position;
                        // Selecting a chip on a hang point tab also refreshes the recommendations
                        // for that region.
                        notifyDataSetChanged();
                        if (type == 2)
                            pointRecommend(region.get_id()
                                    .get$oid());
                    }

                }
            });
            // On a hang point tab, each bind while selectPos is 0 resets region and mRegion to the
            // first region, keeping them in line with the default highlight.
            if (hangBeanList.get(tabLayout.getCurrentTab()).getType() == 2) {
                if (selectPos == 0) {
                    region = regions.get(0);
                    mRegion = region.getPickerViewText();
                }
            }
            // During a reuse, the row whose name equals fuyongRegionString is highlighted whatever
            // selectPos is. The flag is cleared when the last row binds without a match.
            if (isFuyong) {
                if (regions.get(position).getName().equals(fuyongRegionString)) {
                    holder.tv_title.setBackgroundResource(R.drawable.shape_bg_r3_blue);
                    holder.tv_title.setTextColor(getResources().getColor(R.color.white));
                    holder.iv_dui.setVisibility(View.VISIBLE);
                    return;
                } else if (position == regions.size() - 1) {
                    isFuyong = false;
                }
            }

            if (selectPos == position) {
                holder.tv_title.setBackgroundResource(R.drawable.shape_bg_r3_blue);
                holder.tv_title.setTextColor(getResources().getColor(R.color.white));
                holder.iv_dui.setVisibility(View.VISIBLE);
            } else {
                holder.tv_title.setBackgroundResource(R.drawable.shape_bg_r3_gray);
                holder.iv_dui.setVisibility(View.GONE);
                holder.tv_title.setTextColor(getResources().getColor(R.color.color_333333));
            }

        }

        @Override
        public int getItemCount() {
            return regions.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            TextView tv_title;
            ImageView iv_dui;

            public MyHolder(View v) {
                super(v);
                tv_title = v.findViewById(R.id.tv_title);
                iv_dui = v.findViewById(R.id.iv_dui);
            }
        }
    }

    /**
     * Reuse flag and region name. The reuse button, onTabSelect and startOnetTab set them, and
     * initCustomOptionPicker and MyAdapter's binding consume them to select the previous region by
     * name.
     */
    boolean isFuyong = false;
    String fuyongRegionString = "";
}
