/*
 * Runs the clothes-lookup screen, which finds garments by the last four wash-label digits, by
 * hanger codes typed on a custom numeric keypad, by scanning, or by reading an NFC tag. initData
 * loads the merchant's hanger modes from the server into hangBeanList and builds the hanger tabs
 * from that list. Each tab switch calls onChageSHow, which replaces the shared autoKeyboardUtil
 * with a helper whose length rules fit that mode. Finished input goes to getOrderByWashMark or
 * getOrderByHangerCode, and hang-point input first passes through getMerchantRegionList. A
 * verified NFC tag switches to the type-4 mode and fills in the code.
 */
package com.gallerel.xiyijiang.ui.activity.page2.tab5;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseNfcActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.ClotheListBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrderListBean;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.request.IndexBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.ui.activity.other.DefacementActivity;
import com.gallerel.xiyijiang.ui.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.ui.activity.other.SQ51Activity;
import com.gallerel.xiyijiang.ui.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.ui.activity.other.SumMiActivity;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.EditAllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.page1.tab4.AccountVersionActivity;
import com.gallerel.xiyijiang.utils.AppUtils;
import com.gallerel.xiyijiang.utils.AutoKeyboardUtil;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.DisplayUtils;
import com.gallerel.xiyijiang.utils.EncryptUtil;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.KeyBoardUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.DivisionEditText;
import com.gallerel.xiyijiang.widget.dialog.QueryResultDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the screen state shared by the touch, network and NFC callbacks, so those callbacks read
 * the latest config, keyboard helper and scan target from these fields.
 */
public class FindClotheActivity extends BaseNfcActivity {
    private TextView mImgSearch;
    private SegmentTabLayout tabLayout;
    private DivisionEditText mEditHangerCode;
    private DivisionEditText mEditWashingCode;
    private TextView tv_hangcode1;
    private TextView tv_hangcode_1;
    private TextView tv_hangcode2;
    private TextView tv_hangcode3;
    private TextView tv_handercode4;
    private LinearLayout mLlHangcode1;
    private LinearLayout mLlHangcode2;
    private LinearLayout mLlHangcode3;
    private LinearLayout mLlHangcode4;
    private SegmentTabLayout washQueryTab;
    private RelativeLayout washScanLayout;//九位查扫码界面
    private ImageView hintImage;//提示背景

    /**
     * The custom numeric keyboard helper for the current hanger mode. It is null until the first
     * config response runs onChageSHow, which is why every use checks for null. Each mode switch
     * builds a new instance bound to mEditHangerCode.
     */
    private AutoKeyboardUtil autoKeyboardUtil;
    /**
     * The MIFARE Classic handle from the most recent tag intent. readCard always closes it before
     * returning.
     */
    private MifareClassic mfc;
    /**
     * The merchant's hanger modes with the default entry moved to index 0. Tab positions in
     * tabLayout index straight into this list. It stays null until loadConfiguration succeeds.
     */
    private List<HangBeanList.HangBean> hangBeanList;
    /**
     * The position in hangBeanList of the last entry whose type is 4, or -1 when there is none.
     * readCard uses it to pick the NFC target mode. onActivityResult resets it before reloading so
     * a removed mode is not kept.
     */
    private int typeHange = -1;
    /**
     * The config record id from the hanger-mode response. It is passed to the edit screen so that
     * screen can change this record.
     */
    private String id;
    /**
     * Keeps the typed hang-point number while the region choice dialog is open. The dialog
     * callback reads it back when the user picks a region.
     */
    private String handCode;
    /**
     * The scan activity chosen in initData from the device model. Both the search button and the
     * not-found dialog launch it, so it must be set before either is used.
     */
    Class finalCodeclass;
    /**
     * 是否支持通用模式
     */
    private int universal;

    @Override
    public void initUI() {
        setToolBarTitle("衣物查询");
        mImgSearch = (TextView) findViewById(R.id.img_search);
        tabLayout = (SegmentTabLayout) findViewById(R.id.tl_sign);
        mEditHangerCode = (DivisionEditText) findViewById(R.id.edit_hanger_code);
        mEditWashingCode = (DivisionEditText) findViewById(R.id.edit_washing_code);
        tv_hangcode1 = (TextView) findViewById(R.id.tv_hangcode1);
        tv_hangcode_1 = (TextView) findViewById(R.id.tv_hangcode_1);
        tv_hangcode2 = (TextView) findViewById(R.id.tv_hangcode2);
        tv_hangcode3 = (TextView) findViewById(R.id.tv_hangcode3);
        tv_handercode4 = (TextView) findViewById(R.id.tv_handercode4);
        mLlHangcode1 = (LinearLayout) findViewById(R.id.ll_hangcode1);
        mLlHangcode2 = (LinearLayout) findViewById(R.id.ll_hangcode2);
        mLlHangcode3 = (LinearLayout) findViewById(R.id.ll_hangcode3);
        mLlHangcode4 = (LinearLayout) findViewById(R.id.ll_hangcode4);
        //水洗唛查扫码
        washQueryTab = (SegmentTabLayout) findViewById(R.id.washQueryTab);
        washScanLayout = (RelativeLayout) findViewById(R.id.washScanLayout);
        hintImage = (ImageView) findViewById(R.id.hintImage);
        // Tab 0 shows the four-digit input. Tab 1 shows the scan layout, as changeShow does for
        // any position other than 0.
        String[] mTitles = {"四位查 未签收", "九位查 全部"};
        washQueryTab.setTabData(mTitles);
        washQueryTab.setCurrentTab(0);
        washQueryTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                changeShow(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        //衣物整理
        findViewById(R.id.clothLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexBean.MerchantConfig merchantConfig = AppUtils.getMerchantConfig(FindClotheActivity.this);
                // The tidy screen is blocked only when universal is nonzero and the merchant
                // config reports the tidy flag as false. In that case the dialog's confirm button
                // leads to the version details screen. Otherwise the query screen opens directly.
                if (universal != 0 && !merchantConfig.getClothesTidy().getFlag()) {
                    DialogUtils.showMessageDialog(FindClotheActivity.this, R.mipmap.img_error, "衣物盘整功能受限", "前往APP软件版本中查看受限详情", "取消", "确认", true, new DialogUtils.MyDialogInterface() {
                        @Override
                        public void determine(Dialog dialog) {
                            dialog.dismiss();
                            startActivity(new Intent(FindClotheActivity.this, AccountVersionActivity.class));
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    Intent intent = new Intent(FindClotheActivity.this, QueryConsolidationActivity.class);
                    startActivity(intent);
                }
            }
        });
        //衣物残缺
        findViewById(R.id.washCodeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindClotheActivity.this, DefacementActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        initKeyboard();
        // Builds the wash-label hint at 16sp, so it stays that size whatever the edit text's own
        // text size is.
        SpannableString s = new SpannableString("输入水洗唛后四位数字");
        AbsoluteSizeSpan as = new AbsoluteSizeSpan(DisplayUtils.sp2px(this, 16));
        s.setSpan(as, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditWashingCode.setHint(new SpannedString(s));
        mEditWashingCode.setSizeBack(4);
        // Once the widget reports finished input, the entered digits go straight to the wash-label
        // lookup. There is no separate submit button.
        mEditWashingCode.setOnAfterFinshText(new DivisionEditText.OnAfterFinshText() {
            @Override
            public void back(String s) {
                getOrderByWashMark(s);
            }
        });
        // Picks the scan screen by Build.MODEL. "SQ51" opens SQ51Activity, "P2lite" opens
        // SumMiActivity, and any other model keeps ScanCodeActivity.
        Class codeclass = ScanCodeActivity.class;
        String device_model = Build.MODEL;
        if (device_model.equals("SQ51")) {
            codeclass = SQ51Activity.class;
        } else if (device_model.equals("P2lite")) {
            codeclass = SumMiActivity.class;
        }
        finalCodeclass = codeclass;
        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                Intent intent = new Intent(FindClotheActivity.this, finalCodeclass);
                intent.putExtra("title", "扫码找衣");
                startActivity(intent);
            }
        });
        //加载配置
        loadConfiguration();
        initTabLayout();
        // universal is read here and only used when the tidy button is clicked. It is therefore
        // set before that click can run.
        universal = (int) SPUtils.get(FindClotheActivity.this, "isUniversal", -1);
    }

    private void initTabLayout() {
        // Converts the selected tab position into a hanger type through hangBeanList. This relies
        // on the tab order matching the reordered list built in loadConfiguration.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                int type = hangBeanList.get(position).getType();
                onChageSHow(type);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * 水洗唛查详情的tab切换
     */
    private void changeShow(int position) {
        // Position 0 shows the four-digit edit box and its hint image. Any other position shows
        // the scan layout and the nine-digit hint image.
        if (position == 0) {
            mEditWashingCode.setVisibility(View.VISIBLE);
            washScanLayout.setVisibility(View.GONE);
            hintImage.setBackground(getResources().getDrawable(R.mipmap.ic_findclothe_hint));
        } else {
            washScanLayout.setVisibility(View.VISIBLE);
            mEditWashingCode.setVisibility(View.GONE);
            hintImage.setBackground(getResources().getDrawable(R.mipmap.ic_findclothe_hint9));
        }
    }

    /**
     * Resets the hanger input for a new mode. It hides all four code rows, clears the typed text
     * and the displayed digits, and stops the old helper's auto-next. It then builds a new
     * keyboard helper and display callback for the given type.
     */
    private void onChageSHow(int type) {
        mLlHangcode1.setVisibility(View.GONE);
        mLlHangcode2.setVisibility(View.GONE);
        mLlHangcode3.setVisibility(View.GONE);
        mLlHangcode4.setVisibility(View.GONE);
        mEditHangerCode.setText("");
        tv_hangcode1.setText("");
        tv_hangcode_1.setText("");
        tv_hangcode2.setText("");
        tv_hangcode3.setText("");
        tv_handercode4.setText("");
        SpannableString ss = null;
        if (autoKeyboardUtil != null) {
            // Turns off auto-next on the outgoing helper before it is replaced. readCard turns it
            // back on, on the new helper, only after it has set the text.
            autoKeyboardUtil.setFlagNext(false);
        }
        switch (type) {
            case 1:
                ss = new SpannableString("请输入贴牌4位数字");
                mLlHangcode1.setVisibility(View.VISIBLE);
                // Type 1 accepts up to 4 digits, and a 3- or 4-digit value counts as complete. On
                // success the wash-label box is cleared so the two lookups do not show stale
                // input, and the code is queried with no region.
                autoKeyboardUtil = new AutoKeyboardUtil(this, mEditHangerCode, true) {
                    @Override
                    public boolean isContiune(int length) {
                        OkLogger.i("length--->" + length);
                        return length <= 4;
                    }

                    @Override
                    public boolean isNext(int length) {
                        return length >= 3 && length <= 4;
                    }

                    @Override
                    public void onSuccess(String s) {
                        mEditWashingCode.setText("");
                        getOrderByHangerCode(s, type, null);
                    }
                };
                // Splits the typed code for display: the first character goes to one view and the
                // rest to the other. For example, "1234" shows "1" and "234", "1" shows "1" and an
                // empty second part, and an empty string clears both.
                mEditHangerCode.setOnChangeFinshText(new DivisionEditText.OnChangeFinshText() {
                    @Override
                    public void back(String s) {
                        if (s.length() >= 1) {
                            tv_hangcode1.setText(s.substring(0, 1));
                        } else {
                            tv_hangcode1.setText("");
                        }
                        if (s.length() >= 2) {
                            tv_hangcode_1.setText(s.substring(1, s.length()));
                        } else {
                            tv_hangcode_1.setText("");
                        }
                    }
                });
                break;
            case 2:
                ss = new SpannableString("请输入挂点数字");
                mLlHangcode2.setVisibility(View.VISIBLE);
                // Type 2 allows up to 4 digits and is complete from the first digit. Its success
                // path first looks up the merchant's regions, because the hanger query for this
                // type is sent with a region.
                autoKeyboardUtil = new AutoKeyboardUtil(this, mEditHangerCode, true) {
                    @Override
                    public boolean isContiune(int length) {
                        return length <= 4;
                    }

                    @Override
                    public boolean isNext(int length) {
                        return length >= 1;
                    }

                    @Override
                    public void onSuccess(String s) {
                        mEditWashingCode.setText("");
                        //获取当前商户的洗衣厂下的分区信息
                        getMerchantRegionList(s, type);
                    }
                };
                mEditHangerCode.setOnChangeFinshText(new DivisionEditText.OnChangeFinshText() {
                    @Override
                    public void back(String s) {
                        tv_hangcode2.setText(s);
                    }
                });
                break;
            case 3:
                ss = new SpannableString("白牌5位取前3，6位取前4");
                mLlHangcode3.setVisibility(View.VISIBLE);
                // Type 3 allows up to 4 digits and is complete only at exactly 3 or 4 digits. The
                // hint tells users how to shorten longer tag numbers to that length.
                autoKeyboardUtil = new AutoKeyboardUtil(this, mEditHangerCode, true) {
                    @Override
                    public boolean isContiune(int length) {
                        return length <= 4;
                    }

                    @Override
                    public boolean isNext(int length) {
                        return length == 3 || length == 4;
                    }

                    @Override
                    public void onSuccess(String s) {
                        mEditWashingCode.setText("");
                        getOrderByHangerCode(s, type, null);
                    }
                };
                mEditHangerCode.setOnChangeFinshText(new DivisionEditText.OnChangeFinshText() {
                    @Override
                    public void back(String s) {
                        tv_hangcode3.setText(s);
                    }
                });
                break;
            case 4:
                ss = new SpannableString("请输入挂牌3位数字");
                mLlHangcode4.setVisibility(View.VISIBLE);
                // Type 4 allows exactly 3 digits. This is also the mode that readCard switches to,
                // and it fills in the 3-character code read from a tag.
                autoKeyboardUtil = new AutoKeyboardUtil(this, mEditHangerCode, true) {
                    @Override
                    public boolean isContiune(int length) {
                        return length <= 3;
                    }

                    @Override
                    public boolean isNext(int length) {
                        return length == 3;
                    }

                    @Override
                    public void onSuccess(String s) {
                        mEditWashingCode.setText("");
                        OkLogger.i(s + "111111111");
                        getOrderByHangerCode(s, type, null);
                    }
                };
                mEditHangerCode.setOnChangeFinshText(new DivisionEditText.OnChangeFinshText() {
                    @Override
                    public void back(String s) {
                        tv_handercode4.setText(s);
                    }
                });
                break;
        }
        // For types other than 1 to 4, no hint is set, no new helper is built and all code rows
        // stay hidden. The previous helper stays in place with auto-next off.
        if (ss != null) {
            //字体大小
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(DisplayUtils.sp2px(this, 14));
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEditHangerCode.setHint(new SpannedString(ss));
        }
    }

    private void initKeyboard() {
        // Touching the hanger box hides the system keyboard from the wash-label box and focuses
        // the hanger box. It then sets TYPE_NULL for a moment while the custom keyboard opens, so
        // the system keyboard does not appear, and restores the original input type. It moves the
        // cursor to the end and returns false so the touch still reaches the EditText.
        mEditHangerCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.hideKeybord(mEditWashingCode);
                mEditHangerCode.setFocusable(true);
                mEditHangerCode.setFocusableInTouchMode(true);
                mEditHangerCode.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputType = mEditHangerCode.getInputType();
                mEditHangerCode.setInputType(InputType.TYPE_NULL);
                if (autoKeyboardUtil != null) {
                    autoKeyboardUtil.showKeyboard();
                }
                mEditHangerCode.setInputType(inputType);
                mEditHangerCode.setSelection(mEditHangerCode.getText().toString().length());
                return false;
            }
        });
        // Touching the wash-label box focuses it and keeps the system keyboard hidden on this
        // window. The input type is restored at once, so this box keeps its normal input. The
        // custom hanger keyboard is hidden so the two inputs do not overlap.
        mEditWashingCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditWashingCode.setFocusable(true);
                mEditWashingCode.setFocusableInTouchMode(true);
                mEditWashingCode.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputType = mEditWashingCode.getInputType();
                mEditWashingCode.setInputType(InputType.TYPE_NULL);
                mEditWashingCode.setInputType(inputType);
                if (autoKeyboardUtil != null) {
                    autoKeyboardUtil.hideKeyboard();
                }
                return false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_clothe;
    }


    /**
     * 挂牌方式配置
     */
    private void loadConfiguration() {
        // Loads the merchant's hanger modes and rebuilds the tabs. It runs at startup and again
        // after the config screen returns. On failure the error dialog's close button finishes the
        // activity.
        OkGo.<LzyResponse<HangBeanList>>post(Urls.URL_getMerchantHangere)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<HangBeanList>>(this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<HangBeanList>> response) {
                        // The id is only updated when the response has an id object. Otherwise an
                        // earlier value, or null, is kept for the config screen.
                        IdBean idBean = response.body().getData().getId();
                        if (idBean != null) {
                            id = idBean.get$oid();
                        }
                        hangBeanList = response.body().getData().getHangerMode();
                        // An empty mode list leaves the tabs unset and offers to open
                        // configuration instead.
                        if (hangBeanList.size() == 0) {
                            hintConfiguration();
                        } else {
                            // When several entries are marked default, the last one wins. For
                            // example, defaults at positions 1 and 3 give index 3, and that entry
                            // is moved to the front while the rest keep their relative order.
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
                            // This runs after the reorder, so typeHange refers to the final
                            // positions. If there are several type-4 entries, the last one is
                            // used.
                            for (int i = 0; i < hangBeanList.size(); i++) {
                                HangBeanList.HangBean hangBean = hangBeanList.get(i);
                                mTitle.add(hangBean.getName());
                                if (hangBean.getType() == 4) {
                                    typeHange = i;
                                }
                            }
                            String[] mTitles = mTitle.toArray(new String[mTitle.size()]);
                            tabLayout.setTabData(mTitles);
                            //获取第默认的分类
                            if (mTitles.length > 0) {
                                // setCurrentTab does not go through the select listener here, so
                                // onChageSHow is called directly to set up the first mode's
                                // keyboard and hint.
                                tabLayout.setCurrentTab(0);
                                int type = hangBeanList.get(0).getType();
                                onChageSHow(type);
                            }
                            //控制选项卡
                            if (mTitles.length == 1) {
                                tabLayout.setVisibility(View.GONE);
                            } else {
                                tabLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<HangBeanList>> response) {
                        // A config load failure leaves the screen unusable, so confirming the
                        // dialog closes the activity. The cancel button only dismisses the dialog.
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(FindClotheActivity.this, R.mipmap.img_error, "获取挂牌配置失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 提示配置
     */
    private void hintConfiguration() {
        // Shown when the merchant has no hanger modes. Cancel closes the activity once the dialog
        // has finished hiding. The configure action checks permission first and then opens the
        // edit screen for a result.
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
                                // Without the hanger-mode config permission, the user only sees a
                                // toast, and the screen stays open with no tabs.
                                if (!ToolsUtils.getPermissions(FindClotheActivity.this, "app_config_hanger_code_mode")) {
                                    Toast.makeText(FindClotheActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intent = new Intent(FindClotheActivity.this, EditAllotSignActivity.class);
                                intent.putExtra("id", id);
                                // Request code 23 is the one onActivityResult checks to reload the
                                // config.
                                startActivityForResult(intent, 23);
                            }
                        });
                    }
                }));
        info.show(this);
    }

    /**
     * 水洗唛找衣
     *
     * @param washMark 水洗唛
     */
    private void getOrderByWashMark(String washMark) {
        // Queries clothes by the wash-label digits. One match opens the order screen directly.
        // Several matches open a result dialog in mode 0. No matches, or a null list, offer to
        // open the scan screen.
        OkGo.<LzyResponse<ClotheListBean>>post(Urls.URL_getOrderByWashMark)
                .tag(this)
                .params("washMark", washMark)
                .execute(new DialogCallback<LzyResponse<ClotheListBean>>(this, "水洗唛查衣中..") {
                    @Override
                    public void onSuccess(Response<LzyResponse<ClotheListBean>> response) {
                        List<ClothesBean> clothes = response.body().getData().getClothes();

                        if (clothes != null && clothes.size() > 0) {
                            // The single match opens the order detail with its order id and wash
                            // mark, and with showShopValue set to true.
                            if (clothes.size() == 1) {
                                ClothesBean clothesBean = clothes.get(0);
                                Intent intent = new Intent(FindClotheActivity.this, OrderDeterMineActivity.class);
                                intent.putExtra("showShopValue", true);
                                intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
                                intent.putExtra("washMark", clothesBean.getWashingMark());
                                startActivity(intent);
                            } else {
                                //当前可以多条点击
                                List<ClothesBean> notSignList = new ArrayList<>();
                                List<ClothesBean> signedList = new ArrayList<>();
                                for (ClothesBean clothesBean : clothes) {
                                    // Clothes with status 16 or 13 go to the second list and all
                                    // other statuses go to the first list. The same split is used
                                    // in getOrderByHangerCode.
                                    if (clothesBean.getStatus() != 16 && clothesBean.getStatus() != 13) {
                                        notSignList.add(clothesBean);
                                    } else {
                                        signedList.add(clothesBean);
                                    }
                                }
                                QueryResultDialog queryResultDialog = new QueryResultDialog(FindClotheActivity.this, R.style.myDialogTheme);
                                queryResultDialog.show();
                                // Mode 0 is passed here. The hanger-code lookup passes 1 to the
                                // same dialog.
                                queryResultDialog.setQueryResult(notSignList, signedList, 0);
                            }
                        } else {
                            // The not-found prompt offers the same scan screen as the search
                            // button, through finalCodeclass.
                            DialogUtils.showMessageDialog(FindClotheActivity.this, R.mipmap.img_error, "待签收订单中无" + washMark + "对应的衣物\n是否去扫码查全部订单", "", "取消", "扫码", true, new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(FindClotheActivity.this, finalCodeclass);
                                    intent.putExtra("title", "扫码找衣");
                                    startActivity(intent);
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<ClotheListBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(FindClotheActivity.this, R.mipmap.img_error, "水洗唛查衣失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 通过HanderCode获取衣物
     *
     * @param hangerCode 挂牌号
     * @param hangerType 挂牌类型
     */
    private void getOrderByHangerCode(String hangerCode, int hangerType, String region) {
        // Queries orders by hanger code and type, with flag 1. region is null for types 1, 3 and 4
        // and is a region name for type 2.
        OkGo.<LzyResponse<OrderListBean>>post("https://api.laundry.example/acc/soa/appApi/getOrderListByHangerCode")
                .tag(this)
                .params("hangerCode", hangerCode)
                .params("hangerType", hangerType)
                .params("region", region)
                .params("flag", 1)
                .execute(new DialogCallback<LzyResponse<OrderListBean>>(this, "牌号找衣查询中..") {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrderListBean>> response) {
                        List<OrdersBean> ordersBeanList = response.body().getData().getOrders();
                        List<ClothesBean> allClothes = new ArrayList<>();
                        // Flattens the clothes of every returned order into one list. Each garment
                        // gets its parent order's id, because the detail screen and the result
                        // dialog read the order id from the garment.
                        for (OrdersBean ordersBean : ordersBeanList) {
                            List<ClothesBean> clothes = ordersBean.getClothes();
                            if (clothes != null && clothes.size() > 0) {
                                for (ClothesBean clothesBean : clothes) {
                                    clothesBean.setOrderId(ordersBean.get_id());
                                    allClothes.add(clothesBean);
                                }
                            }
                        }
                        // Exactly one garment opens its order detail, without a wash mark. Any
                        // other count, including zero, opens the result dialog in mode 1, so an
                        // empty result shows empty lists.
                        if (allClothes.size() == 1) {
                            ClothesBean clothesBean = allClothes.get(0);
                            Intent intent = new Intent(FindClotheActivity.this, OrderDeterMineActivity.class);
                            intent.putExtra("showShopValue", true);
                            intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
                            startActivity(intent);
                        } else {
                            //当前可以多条点击
                            List<ClothesBean> notSignList = new ArrayList<>();
                            List<ClothesBean> signedList = new ArrayList<>();
                            for (ClothesBean clothesBean : allClothes) {
                                if (clothesBean.getStatus() != 16 && clothesBean.getStatus() != 13) {
                                    notSignList.add(clothesBean);
                                } else {
                                    signedList.add(clothesBean);
                                }
                            }
                            QueryResultDialog queryResultDialog = new QueryResultDialog(FindClotheActivity.this, R.style.myDialogTheme);
                            queryResultDialog.show();
                            queryResultDialog.setQueryResult(notSignList, signedList, 1);
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrderListBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(FindClotheActivity.this, R.mipmap.img_error, "牌号找衣查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 获取商家分区信息
     *
     * @param data 点挂牌号
     */
    private void getMerchantRegionList(String data, int hangType) {
        // Fetches the merchant's regions and keeps only those marked for hang points. One match is
        // queried at once. Several matches ask the user to choose one. No matches stop here
        // without a query or a message.
        OkGo.<LzyResponse<AreaBean>>get(Urls.URL_getMerchantRegionList)
                .tag(this)
                .execute(new DialogCallback<LzyResponse<AreaBean>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<AreaBean>> response) {
                        List<AreaBean.ListBean> list = response.body().getData().getList();
                        final List<AreaBean.ListBean> hangBean = new ArrayList<>();
                        for (AreaBean.ListBean bean : list) {
                            if (bean.isForHangPoint()) {
                                hangBean.add(bean);
                            }
                        }
                        int size = hangBean.size();
                        if (size == 1) {
                            getOrderByHangerCode(data, hangType, hangBean.get(0).getName());
                        } else if (size > 1) {
                            // The typed number is saved in the handCode field so the dialog
                            // callback can use it after the user chooses.
                            handCode = data;
                            String[] items = new String[hangBean.size()];
                            for (int i = 0; i < hangBean.size(); i++) {
                                items[i] = hangBean.get(i).getName();
                            }
                            DialogUtils.showDataListDialog(FindClotheActivity.this, items, "请选择挂点所在分区", "请选择挂点所在分区", new DialogUtils.MyDialogIdInterface() {
                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void determine(Dialog dialog, int id) {
                                    dialog.dismiss();
                                    // Type 2 is passed directly, which matches the only caller
                                    // (the type-2 keyboard). The chosen index selects the region
                                    // from the filtered list.
                                    getOrderByHangerCode(handCode, 2, hangBean.get(id).getPickerViewText());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<AreaBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(FindClotheActivity.this, R.mipmap.img_error, "分区获取失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
                            @Override
                            public void determine(Dialog dialog) {
                                dialog.dismiss();
                                // A region load failure finishes the activity when the dialog is
                                // confirmed, just like a config load failure.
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
     * Nfc相关
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Only ACTION_TAG_DISCOVERED intents are handled. A tag that getMifareClassic cannot use
        // as MIFARE Classic shows a not-a-hanger toast.
        super.onNewIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            mfc = getMifareClassic(intent);
            if (mfc != null) {
                readCard(mfc);
            } else {
                Toast.makeText(this, "非挂牌,请重新尝试!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Verifies a hanger tag and loads its code into the type-4 mode. It authenticates the
     * inherited useBlock sector, reads the content block and the next block, and checks that the
     * next block matches a value derived from the tag id and the content. Any exception shows a
     * retry toast, and the tag is closed in every case.
     */
    private void readCard(MifareClassic mfc) {
        try {
            if (!mfc.isConnected()) {
                mfc.connect();
            }
            // A failed key-A authentication skips all reads and shows a not-this-system toast.
            boolean auth = mfc.authenticateSectorWithKeyA(useBlock, keyA);
            int bCount = mfc.getBlockCountInSector(useBlock);
            Log.d("zzc", "bCount:" + bCount);
            if (auth) {
                Log.d("zzc", "验证：" + useBlock + " 通过");
                int bIndex = mfc.sectorToBlock(useBlock);
                Log.d("zzc", "下标：" + bIndex);
                // Only the first 16 bytes of the first block in the sector are used as content.
                byte[] data = mfc.readBlock(bIndex);
                data = Arrays.copyOfRange(data, 0, 16);
                OkLogger.i("数据：长度" + data.length);
                String contenData = new String(data);
                OkLogger.i("数据：" + bIndex + ":" + contenData);
                byte[] id = mfc.getTag().getId();
                String cardId = ByteArrayToHexString(id);
                OkLogger.i("cardId:" + cardId);
                // The check value is the MD5 of the hex tag id joined with the content text, then
                // passed through EncryptUtil.encrypt with the literal key.
                String md5 = MD5Utils.encode(cardId + contenData);
                OkLogger.i("md5" + md5);
                String encrypt = EncryptUtil.encrypt(md5, "12345678");
                OkLogger.i("encrypt" + encrypt);
                // The block after the content holds the expected check value. Its first 16 bytes
                // are compared with the first 16 bytes of the encrypted string.
                byte[] decryptData = mfc.readBlock(bIndex + 1);
                decryptData = Arrays.copyOfRange(decryptData, 0, 16);
                OkLogger.i("卡内校验值" + new String(decryptData));
                OkLogger.i("加密后的数据" + new String(Arrays.copyOfRange(encrypt.getBytes(), 0, 16)));
                if (new String(Arrays.copyOfRange(encrypt.getBytes(), 0, 16)).equals(new String(decryptData))) {
                    OkLogger.i("-->校验通过");
                    // The character at index 3 is parsed as a number. A non-digit there throws,
                    // and the catch block turns that into the read-error toast. For example,
                    // content starting "1234" gives 4 here and hanger code "123".
                    int legth = Integer.valueOf(contenData.substring(3, 4));
                    OkLogger.i("-->legth" + legth);
                    String handCode = contenData.substring(0, 3);//挂牌号
                    OkLogger.i("-->挂牌号" + handCode);
                    // The 3-character hanger code is handed to VoiceService as the "voice" extra.
                    Intent intentVoiceService = new Intent(this, VoiceService.class);
                    intentVoiceService.putExtra("voice", handCode);
                    startService(intentVoiceService);
                    /**
                     * 挂牌类型
                     * （若已配置类型4的挂牌方式，切换到该方式，设置挂牌号到输入框，
                     * 并且弹出数字键盘。
                     * 若未配置，Toast提示并不处理。）
                     */
                    if (typeHange != -1) {
                        int type = hangBeanList.get(typeHange).getType();
                        onChageSHow(type);
                        // The text is set after onChageSHow, because onChageSHow clears the box.
                        // Auto-next is turned on only after the keyboard is shown, on the new
                        // helper that onChageSHow created.
                        mEditHangerCode.setText(handCode);
                        if (autoKeyboardUtil != null) {
                            autoKeyboardUtil.showKeyboard();
                            autoKeyboardUtil.setFlagNext(true);
                        }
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
            Toast.makeText(this, "读取异常，请重新尝试!", Toast.LENGTH_SHORT).show();
        } finally {
            // The tag is closed even after a failed check or an exception, and errors from closing
            // are ignored.
            try {
                mfc.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the custom keyboard is showing, the back key hides it and consumes the event.
        // Otherwise back works as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (autoKeyboardUtil != null && autoKeyboardUtil.getmKeyboardView().getVisibility() == View.VISIBLE) {
                autoKeyboardUtil.getmKeyboardView().setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from request 23, including a cancel, clears typeHange and reloads the modes,
        // so tabs and NFC targeting follow the current config.
        if (requestCode == 23) {
            typeHange = -1;
            loadConfiguration();
        }
    }
}
