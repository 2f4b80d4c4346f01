/*
 * Looks up a laundry order's clothes in four ways: by hanger tag number, by the last four digits
 * of a washing mark, by scanning a code, or by reading a MIFARE Classic NFC tag. On startup
 * loadHangerConfig fetches the configured hanger modes and moves the default mode to the first
 * tab. For the selected mode's type (1 to 4), switchHangerType rebuilds the custom NumberKeyboard
 * and the digit preview. A completed code goes to findByHangerCode, except for type 2, which first
 * passes through loadAreas and may pass through the area picker, which picks the code back up from
 * pendingHangerCode. Washing-mark input goes to findByWashMark, and a verified NFC tag is loaded
 * into the mode whose type is 4; a found order opens OrderDeterMineActivity with its order id.
 */
package com.gallerel.xiyijiang.activity.page2.tab5;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.j.d;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.a.b;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.activity.other.DefacementActivity;
import com.gallerel.xiyijiang.activity.other.OrderDeterMineActivity;
import com.gallerel.xiyijiang.activity.other.SQ51Activity;
import com.gallerel.xiyijiang.activity.other.ScanCodeActivity;
import com.gallerel.xiyijiang.activity.other.hangsign.EditAllotSignActivity;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseNfcActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.ClotheListBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.utils.CipherUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.InputMethodUtils;
import com.gallerel.xiyijiang.utils.NumberKeyboard;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.widget.DivisionEditText;
import com.gallerel.xiyijiang.widget.dialog.AreaPickerDialog;
import com.gallerel.xiyijiang.widget.dialog.ClothesPickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FindClotheActivity extends BaseNfcActivity {

    private ImageView searchImage;

    /**
     * hangerCodeEdit is fed by the current NumberKeyboard, while washingCodeEdit triggers
     * findByWashMark through its own finish listener.
     */
    private DivisionEditText hangerCodeEdit, washingCodeEdit;

    /**
     * One preview layout per hanger type: layout 1 serves type 1, layout 2 type 2, layout 3 type 3
     * and layout 4 type 4; switchHangerType shows only the one that matches.
     */
    private LinearLayout hangcodeLayout1, hangcodeLayout2, hangcodeLayout3, hangcodeLayout4;

    /**
     * A and B split a type-1 code into first digit and remainder; C, D and E mirror the whole code
     * for types 2, 3 and 4.
     */
    private TextView hangcodeTextA, hangcodeTextB, hangcodeTextC, hangcodeTextD, hangcodeTextE;

    /**
     * Replaced with a new instance on every switch to types 1 to 4 and deactivated before
     * replacement; it stays null until the first mode switch, so callers check for null.
     */
    private NumberKeyboard numberKeyboard;

    private SegmentTabLayout signTabLayout;

    /**
     * After loading, its order matches the tab positions because the tab titles are built from
     * this same list after the default mode is moved to index 0; it is null until the config
     * request succeeds.
     */
    private List<HangBeanList.HangBean> hangerModes;

    private MifareClassic mifareCard;

    private AreaPickerDialog<AreaBean.ListBean> areaPicker;

    /**
     * Config id sent to EditAllotSignActivity when no hanger modes exist; it keeps its previous
     * value if a response has no id.
     */
    private String hangBeanId;

    /**
     * Position in hangerModes of the last mode with type 4, or -1 when there is none; readCard
     * uses it to switch into NFC mode.
     */
    private int nfcTabIndex = -1;//nfc挂牌索引

    /**
     * Written only by loadAreas when more than one hang-point area exists, and read back by the
     * area picker's select listener.
     */
    private String pendingHangerCode;//等待扫描挂牌编号，区域一旦选择，直接模拟扫码的数据继续接口调用

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_clothe;
    }

    @Override
    public void initView() {
        setTitleText("衣物查询");
        searchImage = (ImageView) findViewById(R.id.img_search);
        signTabLayout = (SegmentTabLayout) findViewById(R.id.tl_sign);
        hangerCodeEdit = (DivisionEditText) findViewById(R.id.edit_hanger_code);
        washingCodeEdit = (DivisionEditText) findViewById(R.id.edit_washing_code);
        hangcodeTextA = (TextView) findViewById(R.id.tv_hangcode1);
        hangcodeTextB = (TextView) findViewById(R.id.tv_hangcode_1);
        hangcodeTextC = (TextView) findViewById(R.id.tv_hangcode2);
        hangcodeTextD = (TextView) findViewById(R.id.tv_hangcode3);
        hangcodeTextE = (TextView) findViewById(R.id.tv_handercode4);
        hangcodeLayout1 = (LinearLayout) findViewById(R.id.ll_hangcode1);
        hangcodeLayout2 = (LinearLayout) findViewById(R.id.ll_hangcode2);
        hangcodeLayout3 = (LinearLayout) findViewById(R.id.ll_hangcode3);
        hangcodeLayout4 = (LinearLayout) findViewById(R.id.ll_hangcode4);
    }

    @Override
    public void initData() {
        // The picker must exist before any type-2 input can reach loadAreas, so it is created
        // first.
        initAreaDialog();
        initTouchListener();
        SpannableString span1 = new SpannableString("输入水洗唛后四位数字");
        // The washing-mark hint is drawn at 16sp over its whole length.
        span1.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this, 16.0F)), 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        washingCodeEdit.setHint(new SpannedString(span1));
        washingCodeEdit.setSizeBack(4);
        // Once the washing-mark field reports finished input, that text is sent straight to
        // findByWashMark.
        washingCodeEdit.setOnAfterFinshText(new DivisionEditText.AfterFinishListener() {
            @Override
            public void onAfterFinish(String text) {
                findByWashMark(text);
            }
        });
        //扫码找衣
        final Class clzz;
        // Devices whose model string is exactly "SQ51" scan through SQ51Activity; every other
        // model uses ScanCodeActivity.
        if (Build.MODEL.equals("SQ51")) {
            clzz = SQ51Activity.class;
        } else {
            clzz = ScanCodeActivity.class;
        }
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(FindClotheActivity.this, clzz);
                intent1.putExtra("title", "扫码找衣");
                startActivity(intent1);
            }
        });
        //读取挂牌配置
        loadHangerConfig();
        initTabListener();
    }

    /**
     * 选择分区弹窗
     */
    private void initAreaDialog() {
        areaPicker = new AreaPickerDialog<>(this, R.style.myDialogTheme, "请选择挂点所在分区");
        areaPicker.setOnSelectListener(new AreaPickerDialog.AreaSelectListener<AreaBean.ListBean>() {
            @Override
            public void onSelect(AreaBean.ListBean item) {
                areaPicker.dismiss();
                // The picker is only opened from the type-2 flow, so type 2 is passed as a
                // literal, with the chosen item's picker text as the region.
                findByHangerCode(pendingHangerCode, 2, item.getPickerViewText());
            }
        });
    }

    private void initTabListener() {
        signTabLayout.setOnTabSelectListener(new b() {
            @Override
            public void a(int position) {
                // The tab position indexes hangerModes directly, which works because the titles
                // were built from this list in the same order.
                HangBeanList.HangBean item = hangerModes.get(position);
                int type = item.getType();
                switchHangerType(type);
            }

            @Override
            public void b(int position) {
            }
        });
    }

    /**
     * Hides all four preview layouts and clears every input and preview before setting up the new
     * mode, so nothing from the previous mode stays on screen. A type outside 1 to 4 leaves all
     * layouts hidden, keeps the old, now inactive keyboard and leaves the hint unchanged.
     */
    private void switchHangerType(int type) {
        hangcodeLayout1.setVisibility(View.GONE);
        hangcodeLayout2.setVisibility(View.GONE);
        hangcodeLayout3.setVisibility(View.GONE);
        hangcodeLayout4.setVisibility(View.GONE);
        hangerCodeEdit.setText("");
        hangcodeTextA.setText("");
        hangcodeTextB.setText("");
        hangcodeTextC.setText("");
        hangcodeTextD.setText("");
        hangcodeTextE.setText("");
        SpannableString span = null;
        if (numberKeyboard != null) {
            numberKeyboard.setActive(false);
        }
        switch (type) {
            case 1:
                span = new SpannableString("请输入贴牌4位数字");
                hangcodeLayout1.setVisibility(View.VISIBLE);
                // Type 1 accepts up to 4 digits and counts 3 or 4 as complete.
                numberKeyboard = new NumberKeyboard(FindClotheActivity.this, hangerCodeEdit, true) {
                    @Override
                    public boolean isLengthAllowed(int length) {
                        d.a("length--->" + length);
                        return !(length > 4);
                    }

                    @Override
                    public boolean isLengthComplete(int length) {
                        return length >= 3 && length <= 4;
                    }

                    @Override
                    public void onInputFinish(String text) {
                        // The washing-mark field is cleared so the two lookups never show leftover
                        // input side by side.
                        washingCodeEdit.setText("");
                        findByHangerCode(text, type, null);
                    }
                };
                hangerCodeEdit.setOnChangeFinshText(new DivisionEditText.ChangeFinishListener() {
                    @Override
                    public void onChangeFinish(String text) {
                        // For "1234", A shows "1" and B shows "234"; for "1", A shows "1" and B is
                        // empty.
                        if (text.length() >= 1) {
                            hangcodeTextA.setText(text.substring(0, 1));
                        } else {
                            hangcodeTextA.setText("");
                        }

                        if (text.length() >= 2) {
                            hangcodeTextB.setText(text.substring(1, text.length()));
                        } else {
                            hangcodeTextB.setText("");
                        }
                    }
                });
                break;
            case 2:
                span = new SpannableString("请输入挂点数字");
                hangcodeLayout2.setVisibility(View.VISIBLE);
                // Type 2 accepts up to 4 digits and treats any non-empty input as complete.
                numberKeyboard = new NumberKeyboard(FindClotheActivity.this, hangerCodeEdit, true) {

                    @Override
                    public boolean isLengthAllowed(int length) {
                        return !(length > 4);
                    }

                    @Override
                    public boolean isLengthComplete(int length) {
                        return length >= 1;
                    }

                    @Override
                    public void onInputFinish(String text) {
                        washingCodeEdit.setText("");
                        // Leading zeros are dropped before the area lookup, so "0042" becomes "42"
                        // and "0000" becomes an empty string.
                        text = text.replaceAll("^(0+)", "");
                        loadAreas(text, type);
                    }
                };
                hangerCodeEdit.setOnChangeFinshText(new DivisionEditText.ChangeFinishListener() {
                    @Override
                    public void onChangeFinish(String text) {
                        hangcodeTextC.setText(text);
                    }
                });
                break;
            case 3:
                // The hint tells the user to take the first 3 digits of a 5-digit white tag and
                // the first 4 of a 6-digit one; input completes at exactly 3 or 4 digits.
                span = new SpannableString("白牌5位取前3,6位取前4");
                hangcodeLayout3.setVisibility(View.VISIBLE);
                numberKeyboard = new NumberKeyboard(FindClotheActivity.this, hangerCodeEdit, true) {

                    @Override
                    public boolean isLengthAllowed(int length) {
                        return !(length > 4);
                    }

                    @Override
                    public boolean isLengthComplete(int length) {
                        return length == 3 || length == 4;
                    }

                    @Override
                    public void onInputFinish(String text) {
                        washingCodeEdit.setText("");
                        findByHangerCode(text, type, null);
                    }
                };
                hangerCodeEdit.setOnChangeFinshText(new DivisionEditText.ChangeFinishListener() {
                    @Override
                    public void onChangeFinish(String text) {
                        hangcodeTextD.setText(text);
                    }
                });
                break;
            case 4:
                // Type 4 needs exactly 3 digits, which is the length readCard takes from an NFC
                // tag for this mode.
                span = new SpannableString("请输入挂牌3位数字");
                hangcodeLayout4.setVisibility(View.VISIBLE);
                numberKeyboard = new NumberKeyboard(FindClotheActivity.this, hangerCodeEdit, true) {
                    @Override
                    public boolean isLengthAllowed(int length) {
                        return !(length > 3);
                    }

                    @Override
                    public boolean isLengthComplete(int length) {
                        return length == 3;
                    }

                    @Override
                    public void onInputFinish(String text) {
                        washingCodeEdit.setText("");
                        findByHangerCode(text, type, null);
                    }
                };
                hangerCodeEdit.setOnChangeFinshText(new DivisionEditText.ChangeFinishListener() {
                    @Override
                    public void onChangeFinish(String text) {
                        hangcodeTextE.setText(text);
                    }
                });
                break;
        }
        // span is only null for an unknown type, in which case the previous hint stays; otherwise
        // the hint is drawn at 14sp.
        if (span != null) {
            //设置提示的字体大小
            span.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this, 14.0F)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hangerCodeEdit.setHint(new SpannedString(span));
        }
    }

    private void initTouchListener() {
        // Touching the hanger field hides the system soft input for the washing field, focuses the
        // hanger field and forces soft input to stay hidden. It sets the input type to TYPE_NULL
        // while the custom keyboard is shown, restores the original type afterwards and moves the
        // caret to the end. Returning false lets the touch still reach the EditText.
        hangerCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodUtils.hideSoftInput(washingCodeEdit);
                hangerCodeEdit.setFocusable(true);
                hangerCodeEdit.setFocusableInTouchMode(true);
                hangerCodeEdit.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputType = hangerCodeEdit.getInputType();
                hangerCodeEdit.setInputType(InputType.TYPE_NULL);
                if (numberKeyboard != null) {
                    numberKeyboard.showKeyboard();
                }
                hangerCodeEdit.setInputType(inputType);
                hangerCodeEdit.setSelection(hangerCodeEdit.getText().toString().length());
                return false;
            }
        });
        // Touching the washing field focuses it and flips its input type to TYPE_NULL and straight
        // back, then hides the custom hanger keyboard if one exists; returning false keeps normal
        // touch handling.
        washingCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                washingCodeEdit.setFocusable(true);
                washingCodeEdit.setFocusableInTouchMode(true);
                washingCodeEdit.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputType = washingCodeEdit.getInputType();
                washingCodeEdit.setInputType(InputType.TYPE_NULL);
                washingCodeEdit.setInputType(inputType);
                if (numberKeyboard != null) {
                    numberKeyboard.hideKeyboard();
                }
                return false;
            }
        });
    }

    /**
     * 读取挂牌配置
     */
    private void loadHangerConfig() {
        com.a.a.a_2.b(ApiUrls.HANGER_MODE_CONFIG)
                .tag(this)
                .execute(new ResponseCallback<LzyResponse<HangBeanList>>(FindClotheActivity.this) {

                    @Override
                    public void a(e<LzyResponse<HangBeanList>> response) {
                        // The id may be absent, in which case hangBeanId keeps whatever it held
                        // before.
                        IdBean id = response.c().getData().getId();
                        if (id != null) {
                            hangBeanId = id.get$oid();
                        }
                        hangerModes = response.c().getData().getHangerMode();
                        // An empty mode list gets a prompt to configure modes instead of tabs.
                        if (hangerModes.size() == 0) {
                            showNoHangerModeDialog();
                        } else {
                            int checkItem = 0;
                            // The last mode flagged as default wins; if none is flagged, index 0
                            // is used.
                            for (int i = 0; i < hangerModes.size(); i++) {
                                if (hangerModes.get(i).isDef()) {
                                    checkItem = i;
                                }
                            }
                            // Moves the default mode to the front, so with modes [A, B, C] and C
                            // as default the list becomes [C, A, B].
                            if (checkItem != 0) {
                                HangBeanList.HangBean item = hangerModes.get(checkItem);
                                hangerModes.remove(checkItem);
                                hangerModes.add(0, item);
                            }
                            List<String> tabNames = new ArrayList<>();
                            for (int i = 0; i < hangerModes.size(); i++) {
                                HangBeanList.HangBean item = hangerModes.get(i);
                                tabNames.add(item.getName());
                                // The NFC index is computed after the reordering, so it indexes
                                // the reordered list, and the last type-4 mode wins when there are
                                // several.
                                if (item.getType() == 4) {
                                    nfcTabIndex = i;
                                }
                            }
                            String[] titles = tabNames.toArray(new String[tabNames.size()]);
                            signTabLayout.setTabData(titles);
                            // The list is non-empty on this path, so the first tab is selected and
                            // its mode applied.
                            if (titles.length > 0) {
                                signTabLayout.setCurrentTab(0);
                                int type = hangerModes.get(0).getType();
                                switchHangerType(type);
                            }
                            // With a single mode there is nothing to switch between, so the tab
                            // bar is hidden.
                            if (titles.length == 1) {
                                signTabLayout.setVisibility(View.GONE);
                            } else {
                                signTabLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<HangBeanList>> response) {
                        // A failed config load shows the error message, and the close button's
                        // handler passes a callback that finishes the activity.
                        com.dialog.lemondialog.a_2.c("获取挂牌配置失败", response.d().getMessage())
                                .a(new b_2[]{new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                                        dialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                finish();
                                            }
                                        });
                                    }
                                })})
                                .a(FindClotheActivity.this);
                    }
                });
    }

    /**
     * 跳转到添加挂牌方式
     */
    private void showNoHangerModeDialog() {
        // Cancel passes a callback that finishes the activity. "Go configure" opens
        // EditAllotSignActivity with hangBeanId under request code 23, which onActivityResult uses
        // to reload the config.
        new com.dialog.lemondialog.d()
                .a("暂无挂牌方式，请进行配置。")
                .b("")
                .a(new b_2[]{
                        new b_2("取消", getResources().getColor(R.color.color_text), new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                                dialog.a(new g.a() {
                                    @Override
                                    public void a() {
                                        finish();
                                    }
                                });
                            }
                        })
                })
                .a(new b_2[]{
                        new b_2("去配置", getResources().getColor(R.color.colorAccent), new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                                dialog.a(new g.a() {
                                    @Override
                                    public void a() {
                                        Intent intent = new Intent(FindClotheActivity.this, EditAllotSignActivity.class);
                                        intent.putExtra("id", hangBeanId);
                                        startActivityForResult(intent, 23);
                                    }
                                });
                            }
                        })
                })
                .a(FindClotheActivity.this);
    }

    /**
     * 水洗唛查衣
     */
    private void findByWashMark(final String s) {
        // Sends the digits as the washMark parameter.
        com.a.a.a_2.b(ApiUrls.FIND_BY_WASH_MARK)
                .tag(this)
                .params("washMark", s)
                .execute(new ResponseCallback<LzyResponse<ClotheListBean>>(FindClotheActivity.this, "水洗唛查衣中..") {
                    @Override
                    public void a(e<LzyResponse<ClotheListBean>> response) {
                        List<ClothesBean> clothes = response.c().getData().getClothes();
                        // Exactly one match opens its order directly. Several matches open
                        // ClothesPickerDialog so the user can choose. A null or empty list shows a
                        // dialog naming the digits that matched nothing.
                        if (clothes != null && clothes.size() > 0) {
                            if (clothes.size() == 1) {
                                ClothesBean clothesBean = clothes.get(0);
                                Intent intent = new Intent(FindClotheActivity.this, OrderDeterMineActivity.class);
                                intent.putExtra("orderId", clothesBean.getOrderId().get$oid());
                                intent.putExtra("washMark", clothesBean.getWashingMark());
                                startActivity(intent);
                            } else {
                                new ClothesPickerDialog(FindClotheActivity.this, R.style.myDialogTheme, clothes, new ClothesPickerDialog.ClothesSelectListener() {
                                    @Override
                                    public void onSelect(ClothesBean cb) {
                                        Intent intent = new Intent(FindClotheActivity.this, OrderDeterMineActivity.class);
                                        intent.putExtra("orderId", cb.getOrderId().get$oid());
                                        intent.putExtra("washMark", cb.getWashingMark());
                                        startActivity(intent);
                                    }
                                }).show();
                            }
                        } else {
                            com.dialog.lemondialog.a_2.c("水洗唛后四位" + s + "无对应订单", "")
                                    .a(new b_2[]{
                                            new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                                @Override
                                                public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                                                    dialog.a(null);
                                                }
                                            })
                                    })
                                    .a(FindClotheActivity.this);
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<ClotheListBean>> response) {
                        com.dialog.lemondialog.a_2.c("水洗唛查衣失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(FindClotheActivity.this);
                    }
                });
    }

    /**
     * 根据牌号，牌类型，挂点查询衣物
     */

    private void findByHangerCode(String code, int type, String region) {
        // The region is null for types 1, 3 and 4 and is only set on the type-2 path through
        // loadAreas or the area picker; flag is sent as 1 on every call.
        com.a.a.a_2.b("https://api.example/acc/soa/appApi/getOrderByHangerCode")
                .tag(this)
                .params("hangerCode", code)
                .params("hangerType", type)
                .params("region", region)
                .params("flag", 1)
                .execute(new ResponseCallback<LzyResponse<OrdersBean>>(FindClotheActivity.this, "牌号找衣查询中..") {
                    @Override
                    public void a(e<LzyResponse<OrdersBean>> response) {
                        OrdersBean data = response.c().getData();
                        Intent intent = new Intent(FindClotheActivity.this, OrderDeterMineActivity.class);
                        // The returned order's id is the only extra passed to
                        // OrderDeterMineActivity here, unlike the washing-mark path, which also
                        // passes the mark.
                        intent.putExtra("orderId", data.get_id().get$oid());
                        startActivity(intent);
                    }

                    @Override
                    public void b(e<LzyResponse<OrdersBean>> response) {
                        com.dialog.lemondialog.a_2.c("牌号找衣查询失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                                                dialog.a(null);
                                            }
                                        })
                                })
                                .a(FindClotheActivity.this);
                    }
                });
    }

    /**
     * 查询挂点
     */
    private void loadAreas(final String hangerCode, final int hangerType) {
        com.a.a.a_2.a(ApiUrls.AREA_LIST)
                .tag(this)
                .execute(new ResponseCallback<LzyResponse<AreaBean>>(FindClotheActivity.this) {
                    @Override
                    public void a(e<LzyResponse<AreaBean>> response) {
                        List<AreaBean.ListBean> list = response.c().getData().getList();
                        List<AreaBean.ListBean> targets = new ArrayList<>();
                        // Only areas marked as hang-point areas are kept as choices.
                        for (AreaBean.ListBean model : list) {
                            if (model.isForHangPoint()) {
                                targets.add(model);
                            }
                        }
                        int length = targets.size();
                        // With no hang-point area the lookup simply stops, and the user gets no
                        // message.
                        if (length == 0) {
                            return;
                        } else if (length == 1) {
                            // With one area its name is used as the region directly, while picker
                            // choices use getPickerViewText instead.
                            String item = targets.get(0).getName();
                            findByHangerCode(hangerCode, hangerType, item);
                        } else {
                            // The code is stored before the picker opens because the select
                            // listener has no other way to get it.
                            pendingHangerCode = hangerCode;
                            areaPicker.setData(targets);
                            areaPicker.show();
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<AreaBean>> response) {
                        // A failed area load shows the error, and the close button's handler
                        // passes a callback that finishes the activity.
                        com.dialog.lemondialog.a_2.c("分区获取失败", response.d().getMessage())
                                .a(new b_2[]{
                                        new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                            @Override
                                            public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                                                dialog.a(new g.a() {
                                                    @Override
                                                    public void a() {
                                                        finish();
                                                    }
                                                });
                                            }
                                        })
                                })
                                .a(FindClotheActivity.this);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_TAG_DISCOVERED intents are handled; a tag that getMifareClassic cannot turn
        // into a MifareClassic gets a "not a hanger tag" toast.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            mifareCard = getMifareClassic(intent);
            if (mifareCard != null) {
                readCard(mifareCard);
            } else {
                Toast.makeText(this, "非挂牌,请重新尝试!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Connects if needed and authenticates the sector with key A. It reads the first block of that
     * sector as 16 bytes of data and the block after it as a 16-byte check value. The check passes
     * only if the first 16 bytes of the encrypted MD5 of the tag's hex UID plus the data text
     * equal that check value. On success it speaks the code through VoiceService and loads it into
     * the type-4 mode.
     */
    private void readCard(MifareClassic mct) {
        try {
            //Enable I/O operations to the tag from this TagTechnology object.
            if (!mct.isConnected()) {
                mct.connect();
            }
            boolean auth = mct.authenticateSectorWithKeyA(sectorIndex, keyA);
            Log.d("NfcCard", "bCount:" + mct.getBlockCountInSector(sectorIndex));
            if (auth) {
                Log.d("NfcCard", "验证：" + sectorIndex + " 通过");
                // 读取扇区中的块
                int bIndex = mct.sectorToBlock(sectorIndex);
                Log.d("NfcCard", "下标：" + bIndex);
                byte[] response = Arrays.copyOfRange(mct.readBlock(bIndex), 0, 16);
                d.a("数据：长度" + response.length);
                // The block bytes are decoded with the platform default charset, and the checks
                // below compare them as strings.
                String result = new String(response);
                d.a("数据：" + bIndex + ":" + result);
                //获取NFC卡的唯一标示id
                String cardId = bytesToHex(mct.getTag().getId());
                d.a("cardId:" + cardId);
                // The signature joins the hex UID and the data text before hashing, so the same
                // data on another tag produces a different signature.
                String md5Sign = SignUtils.md5(cardId + result);
                d.a("md5" + md5Sign);
                String encrypt = CipherUtils.encrypt(md5Sign, "YOUR_KEY");
                d.a("encrypt" + encrypt);
                byte[] responseCheck = Arrays.copyOfRange(mct.readBlock(bIndex + 1), 0, 16);
                d.a("卡内校验值" + new String(responseCheck));
                d.a("加密后的数据" + new String(Arrays.copyOfRange(encrypt.getBytes(), 0, 16)));
                if (new String(Arrays.copyOfRange(encrypt.getBytes(), 0, 16)).equals(new String(responseCheck))) {
                    d.a("-->校验通过");
                    // The character at index 3 must be a digit, otherwise Integer.valueOf throws
                    // and the catch block shows the read-error toast; the value is only logged.
                    int codeLength = Integer.valueOf(result.substring(3, 4));
                    d.a("-->legth" + codeLength);
                    // The first three characters are the hanger code, which matches the exact
                    // 3-digit length of type 4.
                    String hangerCode = result.substring(0, 3);
                    d.a("-->挂牌号" + hangerCode);
                    Intent intent = new Intent(this, VoiceService.class);
                    intent.putExtra("voice", hangerCode);
                    startService(intent);
                    // Only the input mode is switched here, not the selected tab; numberKeyboard
                    // is non-null after switching to type 4, which creates a new keyboard.
                    if (nfcTabIndex != -1) {
                        int type = hangerModes.get(nfcTabIndex).getType();
                        switchHangerType(type);
                        hangerCodeEdit.setText(hangerCode);
                        numberKeyboard.showKeyboard();
                        numberKeyboard.setActive(true);
                    } else {
                        Toast.makeText(this, "无NFC模式挂牌，请配置该类型", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "内部校验失败,非本系统卡", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "校验KeyA失败,非本系统卡", Toast.LENGTH_SHORT).show();
                d.a("验证：" + sectorIndex + " 失败");
            }
        } catch (Exception e) {
            Toast.makeText(this, "读取异常，请重新尝试!", Toast.LENGTH_SHORT).show();
        } finally {
            // The tag is closed whether or not the read succeeded, and errors from closing are
            // ignored.
            try {
                mct.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //页面返回 数字键盘有显示 隐藏数字键盘
        if (keyCode == KeyEvent.KEYCODE_BACK && numberKeyboard != null && numberKeyboard.getKeyboardView().getVisibility() == View.VISIBLE) {
            numberKeyboard.getKeyboardView().setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 23 comes from the configure dialog; the result code is ignored. The NFC index is
        // reset before reloading so a removed type-4 mode does not leave a stale position.
        if (requestCode == 23) {
            nfcTabIndex = -1;
            loadHangerConfig();
        }
    }

    @Override
    public void initMenu(Menu menu) {
        // Adds an always-visible action labelled as a damaged washing mark, which opens
        // DefacementActivity.
        MenuItem search = menu.add("").setTitle("水洗唛损毁");
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        search.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(FindClotheActivity.this, DefacementActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }
}
