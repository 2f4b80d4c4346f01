/*
 * Assigns a hanger tag code to one garment of an order and posts it as a status update; the
 * garment is the one whose washing mark was passed in the intent. initData loads the order first
 * and then the shop's hanger modes, which become tabs. switchHangerMode sets up each tab type with
 * its own NumberKeyboard rules: a 4-digit sticker number, an area code with a region, a white card
 * code derived from the order, or a 3-digit NFC tag code. A code can be typed, confirmed by
 * button, reused from another garment in the list, or read from an authenticated MIFARE Classic
 * tag in onNewIntent, and every path ends in submitHangerCode. On success that method returns
 * position, code and type to the caller and finishes; the mode list, selected region and keyboard
 * are shared state that each mode switch replaces.
 */
package com.gallerel.xiyijiang.activity.other.hangsign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h.e;
import com.a.a.j.d;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.g;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.a.b;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.api.ApiUrls;
import com.gallerel.xiyijiang.base.BaseNfcActivity;
import com.gallerel.xiyijiang.bean.AreaBean;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.popwin.AreaMenuPopup;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.utils.CipherUtils;
import com.gallerel.xiyijiang.utils.DensityUtils;
import com.gallerel.xiyijiang.utils.NumberKeyboard;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.widget.DivisionEditText;
import com.gallerel.xiyijiang.widget.adapter.CommonAdapter;
import com.gallerel.xiyijiang.widget.adapter.ViewHolder;
import com.gallerel.xiyijiang.widget.transform.RoundedTransform;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Relies on inherited NFC helpers: getMifareClassic, bytesToString, and the sectorIndex and keyA
 * values used to authenticate a tag. Its overridden hooks are initViews, initData, getLayoutResId
 * and initMenu.
 */
public class AllotSignActivity extends BaseNfcActivity {

    private LinearLayout otherClothesLayout;
    private TextView nextButton;
    private ImageView clothesImageView;
    private TextView clothesNameText;
    private TextView washCode1Text, washCode2Text, washCode3Text;
    private TextView userNameText, otherClothesText;
    private LinearLayout hangCode1Layout, hangCode2Layout, hangCode3Layout, hangCode4Layout;
    /**
     * hangCodeFirst and hangCodeLetters show a type 1 entry split after its first character;
     * hangCode2Text, hangCode3Text and hangCode4Text mirror the entry for types 2, 3 and 4.
     */
    private TextView hangCode2Text, hangCodeFirst, hangCodeLetters, hangCode3Text, hangCode4Text, hintText, whiteCardCodeText;
    /**
     * Identifies the garment being tagged. bindClothesInfo compares it with every garment of the
     * order and cuts it into three display parts, so it must be non-null and at least 9 characters
     * long.
     */
    private String washingMark;
    private String orderId;
    /**
     * The garment's list position in the calling screen, defaulting to 0; it is handed back
     * unchanged in the result so the caller can update that row.
     */
    private int position;
    private OrdersBean order;
    /**
     * Hanger modes in tab order. On load the default mode is moved to index 0, so an index into
     * this list is also a tab index, which the confirm button, reuse and NFC paths all rely on.
     */
    private List<HangBeanList.HangBean> hangerModes;
    private SegmentTabLayout tabLayout;
    private ListView clothesListView;
    private DivisionEditText hangerCodeInput;
    private AreaMenuPopup moreMenuPopup;
    /**
     * Id of the shop's hanger mode configuration, passed to the edit screen; it stays null if the
     * response carries no id.
     */
    private String hangerModeId;
    /**
     * Replaced by each switch into types 1, 2 and 4, so it always belongs to the last such mode. A
     * switch to type 3 keeps the previous instance and only hides it.
     */
    private NumberKeyboard keyboard;
    private com.bigkoo.pickerview.a_2 areaPickerView;
    private List<AreaBean.ListBean> areaList;
    /**
     * Region name sent with type 2 codes. It is null when no hang point area exists, and the
     * confirm button then refuses type 2 submissions.
     */
    private String selectedRegion;
    /**
     * Region of a reused type 2 code, held while the area list request is in flight so the list's
     * default pick does not overwrite it. It is cleared once applied or when the request fails.
     */
    private String pendingRegion;
    /**
     * White card code built for type 3 from the order's get code, its garment count and this
     * garment's index.
     */
    private String whiteCardCode;
    private MifareClassic mifareTag;
    private String clothesId;
    /**
     * One-based position of this garment in the order's clothes list, set by bindClothesInfo and
     * used in the white card code.
     */
    private int clothesIndex;
    /**
     * Tab index of the NFC mode (type 4), or -1 when none is configured. With -1, a valid tag only
     * produces a toast.
     */
    private int nfcHangerTabIndex = -1;

    @Override
    public void initViews() {
        this.setToolbarTitle("衣服贴牌");
        clothesImageView = (ImageView) findViewById(R.id.iv_imgclothe);
        userNameText = (TextView) findViewById(R.id.tv_uname);
        clothesNameText = (TextView) findViewById(R.id.tv_clothes_name);
        washCode1Text = (TextView) findViewById(R.id.tv_washcode1);
        washCode2Text = (TextView) findViewById(R.id.tv_washcode2);
        washCode3Text = (TextView) findViewById(R.id.tv_washcode3);
        tabLayout = (SegmentTabLayout) findViewById(R.id.tl_sign);
        clothesListView = (ListView) findViewById(R.id.lv_clothes);
        // The header layout is added to the list before any adapter is set on it.
        View inflateView = View.inflate(this, R.layout.view_allotsign, null);
        clothesListView.addHeaderView(inflateView);
        otherClothesLayout = (LinearLayout) findViewById(R.id.ll_otherClothes);
        otherClothesText = (TextView) findViewById(R.id.tv_otherclothes);
        hangCodeFirst = (TextView) findViewById(R.id.tv_hangcode1);
        hangCodeLetters = (TextView) findViewById(R.id.tv_hangcode_1);
        hangCode2Text = (TextView) findViewById(R.id.tv_hangcode2);
        hangCode3Text = (TextView) findViewById(R.id.tv_hangcode3);
        hangCode4Text = (TextView) findViewById(R.id.tv_handercode4);
        hangCode1Layout = (LinearLayout) findViewById(R.id.ll_hangcode1);
        hangCode2Layout = (LinearLayout) findViewById(R.id.ll_hangcode2);
        hangCode3Layout = (LinearLayout) findViewById(R.id.ll_hangcode3);
        hangCode4Layout = (LinearLayout) findViewById(R.id.ll_hangcode4);
        whiteCardCodeText = (TextView) findViewById(R.id.tv_dhangcode);
        hangerCodeInput = (DivisionEditText) findViewById(R.id.edit_hanger_code);
        hintText = (TextView) findViewById(R.id.tv_hint);
        nextButton = (TextView) findViewById(R.id.btn_next);
    }

    @Override
    public void initData() {
        areaList = new ArrayList<>();
        // The order request and the garment match use these extras without null checks, so both
        // must be present in the intent.
        orderId = getIntent().getStringExtra("orderId");
        washingMark = getIntent().getStringExtra("washingMark");
        position = getIntent().getIntExtra("position", 0);
        // Popup whose action opens the configuration screen with request code 23; onActivityResult
        // reloads the modes when that screen returns.
        moreMenuPopup = new AreaMenuPopup(this, "配置本店挂牌方式", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenuPopup.dismiss();
                Intent intent = new Intent(AllotSignActivity.this, EditAllotSignActivity.class);
                intent.putExtra("id", hangerModeId);
                startActivityForResult(intent, 23);
            }
        });
        // Only starts the order request. The modes are loaded from its success callback, so
        // hangerModes stays null until both responses have arrived.
        loadOrderDetail();
        setHangerCodeTouchListener();
        setTabSelectListener();
        setNextButtonListener();
    }

    /**
     * Confirm button handler that checks the field text against the current tab's type before
     * submitting. It applies the same length rules as each type's keyboard completion.
     */
    private void setNextButtonListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes the type from hangerModes at the current tab index, which works only
                // because the list and the tabs share one order.
                int type = hangerModes.get(tabLayout.getCurrentTab()).getType();
                String hangerCodeStr = hangerCodeInput.removeDivision(hangerCodeInput.getText().toString());
                // A type with no case here does nothing on click.
                switch (type) {
                    case 1://数字串号
                        if (hangerCodeStr.length() != 4) {
                            Toast.makeText(AllotSignActivity.this, "必须4位数字", Toast.LENGTH_SHORT).show();
                        } else {
                            submitHangerCode(null, type, hangerCodeStr);
                        }
                        break;
                    case 2://区域编码
                        if (hangerCodeStr.length() < 1) {
                            Toast.makeText(AllotSignActivity.this, "必须大于1位数字", Toast.LENGTH_SHORT).show();
                        } else if (selectedRegion == null) {
                            Toast.makeText(AllotSignActivity.this, "请配置挂点专用区后使用", Toast.LENGTH_SHORT).show();
                        } else {
                            // Leading zeros are dropped before sending, e.g. "0042" becomes "42";
                            // an all-zero entry such as "000" becomes an empty string.
                            hangerCodeStr = hangerCodeStr.replaceAll("^(0+)", "");
                            submitHangerCode(selectedRegion, type, hangerCodeStr);
                        }
                        break;
                    case 3://白牌
                        // Type 3 ignores the field and sends the code computed in
                        // switchHangerMode.
                        submitHangerCode(null, type, whiteCardCode);
                        break;
                    case 4://NFC 挂牌
                        if (hangerCodeStr.length() != 3) {
                            Toast.makeText(AllotSignActivity.this, "必须3位数字", Toast.LENGTH_SHORT).show();
                        } else {
                            submitHangerCode(null, type, hangerCodeStr);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows the custom NumberKeyboard instead of the system keyboard whenever the code field is
     * touched.
     */
    private void setHangerCodeTouchListener() {
        hangerCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hangerCodeInput.setFocusable(true);
                hangerCodeInput.setFocusableInTouchMode(true);
                hangerCodeInput.requestFocus();
                // The system keyboard is kept hidden. The input type is TYPE_NULL only while the
                // custom keyboard is shown, then restored so the field keeps its normal input
                // behaviour.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                int inputType = hangerCodeInput.getInputType();
                hangerCodeInput.setInputType(InputType.TYPE_NULL);
                keyboard.showKeyboard();
                hangerCodeInput.setInputType(inputType);
                // Puts the cursor after the last character so keyboard input appends.
                hangerCodeInput.setSelection(hangerCodeInput.getText().toString().length());
                // Returning false lets the field also handle the touch in its usual way.
                return false;
            }
        });
    }

    private void setTabSelectListener() {
        tabLayout.setOnTabSelectListener(new b() {
            @Override
            public void a(int position) {
                // Rebuilds the input area for the mode at the selected tab position.
                int type = hangerModes.get(position).getType();
                switchHangerMode(type);
                d.a("-typetypetype--->" + type);
            }

            @Override
            public void b(int position) {

            }
        });
    }

    /**
     * Resets the shared input area and configures it for one hanger type. It is called on tab
     * change, on first load, when a code is reused and after an NFC read.
     */
    private void switchHangerMode(final int type) {
        // All four code layouts are hidden and every display text is cleared first, so only the
        // chosen type's layout shows and no earlier code carries over into it.
        hangCode1Layout.setVisibility(View.GONE);
        hangCode2Layout.setVisibility(View.GONE);
        hangCode3Layout.setVisibility(View.GONE);
        hangCode4Layout.setVisibility(View.GONE);
        hangerCodeInput.setText("");
        hangCodeFirst.setText("");
        hangCodeLetters.setText("");
        hangCode2Text.setText("");
        hangCode3Text.setText("");
        hangCode4Text.setText("");
        // The old keyboard's completed flag is cleared before a new instance may replace it.
        if (keyboard != null) {
            keyboard.setCompleted(false);
        }
        switch (type) {
            case 1:
                nextButton.setText("确  定");
                hintText.setOnClickListener(null);
                hintText.setText("请输入贴牌号码");
                whiteCardCodeText.setVisibility(View.GONE);
                hangerCodeInput.setVisibility(View.VISIBLE);
                hangCode1Layout.setVisibility(View.VISIBLE);
                // Type 1 accepts up to 4 digits and submits as soon as exactly 4 are entered.
                keyboard = new NumberKeyboard(this, hangerCodeInput, true) {
                    @Override
                    public boolean isLengthAllowed(int currentLength) {
                        d.a("length--->" + currentLength);
                        return currentLength <= 4;
                    }

                    @Override
                    public boolean isInputComplete(int currentLength) {
                        return currentLength == 4;
                    }

                    @Override
                    public void onInputComplete(String text) {
                        submitHangerCode(null, type, text);
                    }
                };
                hangerCodeInput.setOnChangeFinshText(new DivisionEditText.ChangeFinishListener() {
                    @Override
                    public void onChangeFinish(String text) {
                        // Splits the text after its first character, e.g. "1234" shows "1" and
                        // "234"; a single digit leaves the second part empty.
                        if (text.length() >= 1) {
                            hangCodeFirst.setText(text.substring(0, 1));
                        } else {
                            hangCodeFirst.setText("");
                        }
                        if (text.length() >= 2) {
                            hangCodeLetters.setText(text.substring(1, text.length()));
                        } else {
                            hangCodeLetters.setText("");
                        }
                    }
                });
                break;
            case 2:
                nextButton.setText("确  定");
                // Tapping the hint opens the area picker unless exactly one area is known, in
                // which case a toast says there are no more areas.
                hintText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (areaList.size() == 1) {
                            Toast.makeText(AllotSignActivity.this, "无更多分区", Toast.LENGTH_SHORT).show();
                        } else if (areaPickerView != null) {
                            areaPickerView.e();
                        }
                    }
                });
                // The area list is requested again on every switch to type 2, and selectedRegion
                // and the hint are refreshed when it returns.
                loadAreaList();
                whiteCardCodeText.setVisibility(View.GONE);
                hangerCodeInput.setVisibility(View.VISIBLE);
                hangCode2Layout.setVisibility(View.VISIBLE);
                // Type 2 allows up to 4 digits and counts any non-empty entry as complete. Leading
                // zeros are stripped before submitting, as on the confirm button.
                keyboard = new NumberKeyboard(this, hangerCodeInput, true) {
                    @Override
                    public boolean isLengthAllowed(int currentLength) {
                        return currentLength <= 4;
                    }

                    @Override
                    public boolean isInputComplete(int currentLength) {
                        return currentLength >= 1;
                    }

                    @Override
                    public void onInputComplete(String text) {
                        text = text.replaceAll("^(0+)", "");
                        submitHangerCode(selectedRegion, type, text);
                    }
                };
                hangerCodeInput.setOnChangeFinshText(new DivisionEditText.ChangeFinishListener() {
                    @Override
                    public void onChangeFinish(String text) {
                        hangCode2Text.setText(text);
                    }
                });
                break;
            case 3:
                nextButton.setText("数字已写入白牌");
                hintText.setOnClickListener(null);
                // Needs the loaded order and clothesIndex, so this case works only after
                // bindClothesInfo has run.
                String prefix = order.getGetCode();
                int totalNum = order.getClothes().size();
                // E.g. get code "A12", 5 garments and index 3 give "A1253", displayed as "A12
                // 5-3".
                whiteCardCode = prefix + totalNum + clothesIndex;
                SpannableString spannableString = new SpannableString(prefix + " " + totalNum + "-" + clothesIndex);
                // The last three characters are drawn at half size, which covers exactly
                // "count-index" only while both are single digits; "A12 12-3" shrinks just "2-3".
                spannableString.setSpan(new RelativeSizeSpan(0.5f), spannableString.length() - 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintText.setText("请将下面数字填写白牌上");
                hangCode3Layout.setVisibility(View.VISIBLE);
                hangerCodeInput.setVisibility(View.GONE);
                whiteCardCodeText.setVisibility(View.VISIBLE);
                whiteCardCodeText.setText(spannableString);
                // Type 3 needs no typing, so no keyboard is created and any existing one is
                // hidden.
                if (keyboard != null) {
                    keyboard.hideKeyboard();
                }
                hangCode3Text.setText(spannableString);
                break;
            case 4:
                nextButton.setText("确  定");
                hintText.setOnClickListener(null);
                hintText.setText("NFC读取或输入3位数");
                whiteCardCodeText.setVisibility(View.GONE);
                hangerCodeInput.setVisibility(View.VISIBLE);
                hangCode4Layout.setVisibility(View.VISIBLE);
                // Type 4 accepts up to 3 digits and submits at exactly 3, the same length as the
                // code read from a tag.
                keyboard = new NumberKeyboard(this, hangerCodeInput, true) {
                    @Override
                    public boolean isLengthAllowed(int currentLength) {
                        return currentLength <= 3;
                    }

                    @Override
                    public boolean isInputComplete(int currentLength) {
                        return currentLength == 3;
                    }

                    @Override
                    public void onInputComplete(String text) {
                        submitHangerCode(null, type, text);
                    }
                };
                hangerCodeInput.setOnChangeFinshText(new DivisionEditText.ChangeFinishListener() {
                    @Override
                    public void onChangeFinish(String text) {
                        hangCode4Text.setText(text);
                    }
                });
                break;
        }
    }

    /**
     * Fetches the order by id. On success it binds the garment and only then loads the hanger
     * modes, because type 3 setup reads the order and clothesIndex.
     */
    private void loadOrderDetail() {
        String url = "https://api.laundry.example/xyjacc/soa/appApi/getOrderById";
        ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b(url).tag(this)).params("orderId", orderId)).execute(new ResponseCallback<LzyResponse<OrdersBean>>(this, "订单详情获取中...") {
            @Override
            public void a(e<LzyResponse<OrdersBean>> response) {
                order = response.c().getData();
                bindClothesInfo();
                loadHangerModes();
            }

            @Override
            public void b(e<LzyResponse<OrdersBean>> response) {
                // On failure, closing the dialog finishes the activity, since every mode needs the
                // order's data.
                com.dialog.lemondialog.a_2.c("订单详情获取失败", response.d().getMessage()).a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                finish();
                            }
                        });
                    }
                })).a(AllotSignActivity.this);
            }
        });
    }

    /**
     * Fills the header with the garment whose washing mark matches, and fills the list with every
     * other garment of the order.
     */
    private void bindClothesInfo() {
        List<ClothesBean> clothesList = order.getClothes();
        List<ClothesBean> otherClothes = new ArrayList<>();
        for (int i = 0, n = clothesList.size(); i < n; i++) {
            final ClothesBean clothes = clothesList.get(i);
            if (washingMark.equals(clothes.getWashingMark())) {
                // If several garments share the mark, the last match sets the index and id.
                clothesIndex = i + 1;
                clothesId = clothes.getId().get$oid();
                String name = order.getContact();
                StringBuilder s = new StringBuilder();
                if (name != null) {
                    // A name over 6 characters keeps its first 5 plus "...", so a 7-character name
                    // shows 5 characters and "...". A null name leaves only the space and the
                    // phone number.
                    if (name.length() > 6) {
                        s.append(name.substring(0, 5) + "...");
                    } else {
                        s.append(name);
                    }
                }
                s.append(" " + order.getPhone());
                userNameText.setText(s.toString());
                List<FlawImgBwan> frontImg = clothes.getFrontImg();
                StringBuffer stringBuffer = new StringBuffer(clothes.getName());
                if (frontImg != null && frontImg.size() > 0) {
                    FlawImgBwan flawImg = frontImg.get(0);
                    // When the first front image has a non-empty label, it is appended as "-label"
                    // here and as "(label)" in the list rows.
                    String charLabel = flawImg.getC();
                    if (charLabel != null && charLabel.length() > 0) {
                        stringBuffer.append("-" + charLabel);
                    }
                }
                clothesNameText.setText(stringBuffer);
                // The image address is the fixed base plus the path of the first name image;
                // without such an image only the base address is requested.
                StringBuffer netImgStr = new StringBuffer("https://images.laundry.example/");
                List<FlawImgBwan> nameAllImg = clothes.getNameAllImg();
                if (nameAllImg != null && nameAllImg.size() > 0) {
                    FlawImgBwan flawImgBwan = nameAllImg.get(0);
                    netImgStr.append(flawImgBwan.getImg());
                }
                Picasso.with(this)
                        .load(netImgStr.toString())
                        .resize(DensityUtils.dp2px(this, 64.0F), DensityUtils.dp2px(this, 64.0F))
                        .placeholder(R.mipmap.ic_loading)
                        .transform(new RoundedTransform(10))
                        .error(R.mipmap.ic_load_error)
                        .config(Bitmap.Config.RGB_565)
                        .tag(netImgStr.toString())
                        .into(clothesImageView);
                // Splits the mark into 5, 1 and 3 characters, e.g. "123456789" gives "12345", "6"
                // and "789"; a shorter mark throws here.
                washCode1Text.setText(washingMark.substring(0, 5));
                washCode2Text.setText(washingMark.substring(5, 6));
                washCode3Text.setText(washingMark.substring(6, 9));
            } else {
                otherClothes.add(clothes);
            }
        }
        // INVISIBLE rather than GONE keeps the header's space when the order has no other
        // garments.
        if (otherClothes.size() > 0) {
            otherClothesLayout.setVisibility(View.VISIBLE);
            otherClothesText.setText("订单其他衣服" + otherClothes.size() + "件信息");
        } else {
            otherClothesLayout.setVisibility(View.INVISIBLE);
        }
        // Each row shows another garment's image, name and current code, plus a button that reuses
        // that code for this garment.
        clothesListView.setAdapter(new CommonAdapter<ClothesBean>(this, otherClothes, R.layout.item_allotsign) {
            @Override
            public void convert(ViewHolder holder, ClothesBean item, int pos) {
                ImageView view = (ImageView) holder.getView(R.id.iv_img);
                StringBuffer netImgStr = new StringBuffer("https://images.laundry.example/");
                List<FlawImgBwan> nameAllImg = item.getNameAllImg();
                if (nameAllImg != null && nameAllImg.size() > 0) {
                    FlawImgBwan flawImgBwan = nameAllImg.get(0);
                    netImgStr.append(flawImgBwan.getImg());
                }
                Picasso.with(AllotSignActivity.this)
                        .load(netImgStr.toString())
                        .resize(DensityUtils.dp2px(AllotSignActivity.this, 64.0F), DensityUtils.dp2px(AllotSignActivity.this, 64.0F))
                        .placeholder(R.mipmap.ic_loading)
                        .transform(new RoundedTransform(10))
                        .error(R.mipmap.ic_load_error)
                        .config(Bitmap.Config.RGB_565)
                        .tag(netImgStr.toString())
                        .into(view);
                holder.setText(R.id.tv_uname, item.getName() + "");
                List<FlawImgBwan> frontImg = item.getFrontImg();
                StringBuffer stringBuffer = new StringBuffer(item.getName());
                if (frontImg != null && frontImg.size() > 0) {
                    FlawImgBwan flawImg = frontImg.get(0);
                    String charLabel = flawImg.getC();
                    if (charLabel != null && charLabel.length() > 0) {
                        stringBuffer.append("(" + charLabel + ")");
                    }

                }
                holder.setText(R.id.tv_uname, stringBuffer);
                final int hangerType = item.getHangerType();
                final String region = item.getRegion();
                final String hangerCode = item.getHangerCode();
                String washingMark = item.getWashingMark();
                if (washingMark != null && washingMark.length() > 0) {
                    holder.setText(R.id.tv_clothes_name, "已订码");
                } else {
                    holder.setText(R.id.tv_clothes_name, "未订码");
                }
                // The code text depends on the stored hanger type: type 2 is prefixed by its
                // region, type 3 is reformatted, and types outside 1 to 4 show an empty text.
                if (hangerType == 1) {
                    holder.setText(R.id.tv_clothes_name, "贴牌：" + hangerCode);
                } else if (hangerType == 2) {
                    holder.setText(R.id.tv_clothes_name, region + "-挂点：" + hangerCode);
                } else if (hangerType == 3) {
                    StringBuilder whiteCodeStr = new StringBuilder();
                    try {
                        // Splits a white card code before its last two characters, e.g. "A1253"
                        // shows "A12-5-3". A null or 1-character code throws at this first step,
                        // so the row shows only the label.
                        whiteCodeStr.append(hangerCode.substring(0, hangerCode.length() - 2));
                        whiteCodeStr.append("-");
                        whiteCodeStr.append(hangerCode.substring(hangerCode.length() - 2, hangerCode.length() - 1));
                        whiteCodeStr.append("-");
                        whiteCodeStr.append(hangerCode.substring(hangerCode.length() - 1));
                    } catch (Exception e) {
                    }
                    holder.setText(R.id.tv_clothes_name, "白牌：" + whiteCodeStr.toString());
                } else if (hangerType == 4) {
                    holder.setText(R.id.tv_clothes_name, "挂牌：" + hangerCode);
                } else {
                    holder.setText(R.id.tv_clothes_name, "");
                }
                // Reuse is offered only for types 1, 2 and 4; garments without a code (type 0) or
                // with a white card get no button.
                if (hangerType == 0 || hangerType == 3) {
                    holder.setVisibility(R.id.btn_next, View.GONE);
                } else {
                    holder.setVisibility(R.id.btn_next, View.VISIBLE);
                }
                // The listener captures this row's values, so each button reuses its own row's
                // region, type and code.
                holder.setOnClickListener(R.id.btn_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectHangerCode(region, hangerType, hangerCode);
                    }
                });
            }
        });
    }

    /**
     * Reuses another garment's code: it switches to the first tab with the same type and fills the
     * field with that code.
     */
    private void selectHangerCode(String region, int type, String hangerCode) {
        int currentHangerType = -1;
        for (int i = 0; i < hangerModes.size(); i++) {
            HangBeanList.HangBean hangBean = hangerModes.get(i);
            if (hangBean.getType() == type) {
                currentHangerType = i;
                break;
            }
        }
        // No tab has that type, so a toast asks for the mode to be configured before the code can
        // be reused.
        if (currentHangerType == -1) {
            Toast.makeText(this, "复用该牌号，请配置该类型", Toast.LENGTH_SHORT).show();
        } else {
            // The region is set before the switch and kept pending, so the hint and selectedRegion
            // still match the reused code after the area reload.
            if (type == 2) {
                hintText.setText(region);
                selectedRegion = region;
                pendingRegion = region;
            }
            // switchHangerMode clears the field, so the reused code is filled in only after it.
            switchHangerMode(type);
            hangerCodeInput.setText(hangerCode);
            tabLayout.setCurrentTab(currentHangerType);
        }
    }

    /**
     * Loads the shop's hanger modes and rebuilds the tabs. It runs after the order loads and again
     * whenever the configuration screen returns.
     */
    private void loadHangerModes() {
        String url = ApiUrls.HANGER_MODE_URL;
        ((com.a.a.i.c) com.a.a.a_2.b(url).tag(this)).execute(new ResponseCallback<LzyResponse<HangBeanList>>(this) {
            @Override
            public void a(e<LzyResponse<HangBeanList>> response) {
                IdBean id = response.c().getData().getId();
                if (id != null) {
                    hangerModeId = id.get$oid();
                }
                hangerModes = response.c().getData().getHangerMode();
                // An empty list shows a dialog that offers to configure modes, and no tabs are
                // built.
                if (hangerModes.size() == 0) {
                    showNoHangerModeDialog();
                } else {
                    int defaultTab = 0;
                    // The last mode flagged as default wins; if none is flagged, the first mode
                    // stays at index 0.
                    for (int i = 0; i < hangerModes.size(); i++) {
                        HangBeanList.HangBean hangerMode = hangerModes.get(i);
                        if (hangerMode.isDef()) {
                            defaultTab = i;
                        }
                    }
                    // Moves the default mode to the front, e.g. [A, B, C] with C as default
                    // becomes [C, A, B], so it is the tab selected at start.
                    if (defaultTab != 0) {
                        HangBeanList.HangBean hangerMode = hangerModes.get(defaultTab);
                        hangerModes.remove(defaultTab);
                        hangerModes.add(0, hangerMode);
                    }
                    List<String> tabNames = new ArrayList<>();
                    // Reset before scanning so that a reload without an NFC mode stops tag codes
                    // from being applied. If several type 4 modes exist, the last one's index is
                    // kept.
                    nfcHangerTabIndex = -1;
                    for (int i = 0; i < hangerModes.size(); i++) {
                        HangBeanList.HangBean hangerMode = hangerModes.get(i);
                        tabNames.add(hangerMode.getName());
                        if (hangerMode.getType() == 4) {
                            nfcHangerTabIndex = i;
                        }
                    }
                    String[] arr = tabNames.toArray(new String[tabNames.size()]);
                    tabLayout.setTabData(arr);
                    if (arr.length > 0) {
                        // The first tab's mode is also set up explicitly here through
                        // switchHangerMode.
                        tabLayout.setCurrentTab(0);
                        int type = hangerModes.get(0).getType();
                        switchHangerMode(type);
                    }
                    // With a single mode the tab bar is hidden, since there is nothing to choose.
                    if (arr.length == 1) {
                        tabLayout.setVisibility(View.GONE);
                    } else {
                        tabLayout.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void b(e<LzyResponse<HangBeanList>> response) {
                com.dialog.lemondialog.a_2.c("获取挂牌配置失败", response.d().getMessage()).a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                finish();
                            }
                        });
                    }
                })).a(AllotSignActivity.this);
            }
        });
    }

    /**
     * Loads the shop's areas, keeps only those marked for hang points and picks the active region.
     */
    private void loadAreaList() {
        String url = ApiUrls.AREA_LIST_URL;
        ((com.a.a.i.b) com.a.a.a_2.a(url).tag(this)).execute(new ResponseCallback<LzyResponse<AreaBean>>(this) {
            @Override
            public void a(e<LzyResponse<AreaBean>> response) {
                areaList.clear();
                List<AreaBean.ListBean> list = response.c().getData().getList();
                for (AreaBean.ListBean bean : list) {
                    if (bean.isForHangPoint()) {
                        areaList.add(bean);
                    }
                }
                // The first area is preselected unless a reused region is pending. The " ＞" suffix marks that the hint opens a
                // picker when more areas exist.
                if (areaList.size() == 1) {
                    // The first area is preselected; the " ＞" marker is added only when the picker
                    // has more than one choice.
                    selectedRegion = areaList.get(0).getPickerViewText();
                    hintText.setText(areaList.get(0).getPickerViewText());
                } else if (areaList.size() > 1) {
                    selectedRegion = areaList.get(0).getPickerViewText();
                    hintText.setText(areaList.get(0).getPickerViewText() + " ＞");
                } else {
                    // No hang point area clears the region, so type 2 submissions are refused
                    // until one is configured.
                    selectedRegion = null;
                    Toast.makeText(AllotSignActivity.this, "请配置挂点专用区", Toast.LENGTH_SHORT).show();
                }
                // A reused region overrides the default pick and keeps the " ＞" marker when
                // several areas exist.
                if (pendingRegion != null) {
                    selectedRegion = pendingRegion;
                    hintText.setText(areaList.size() > 1 ? pendingRegion + " ＞" : pendingRegion);
                    pendingRegion = null;
                }
                // The picker is rebuilt after every successful load so that its options match the
                // new areaList.
                initAreaPicker();
            }

            @Override
            public void b(e<LzyResponse<AreaBean>> response) {
                // A failed load drops the pending region. The dialog only closes, and the other
                // modes stay usable.
                pendingRegion = null;
                com.dialog.lemondialog.a_2.c("商家挂点查询失败", response.d().getMessage()).a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(null);
                    }
                })).a(AllotSignActivity.this);
            }

        });
    }

    /**
     * Builds the area picker. Its selection callback uses the first option index as a position in
     * areaList and makes that area the region for type 2.
     */
    private void initAreaPicker() {
        areaPickerView = new com.bigkoo.pickerview.a_2.a(this, new com.bigkoo.pickerview.a_2.b() {
            @Override
            public void a(int options1, int option2, int options3, View v) {
                String pickerViewText = areaList.get(options1).getPickerViewText();
                hintText.setText(pickerViewText + " ＞");
                selectedRegion = pickerViewText;
            }
        }).a(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.b.a() {
            @Override
            public void a(View v) {
                final TextView tv_finish = (TextView) v.findViewById(R.id.tv_finish);
                TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                tv_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        areaPickerView.a();
                        areaPickerView.g();
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        areaPickerView.g();
                    }
                });
            }
        }).a(true)
                .a();
        // The picker is given areaList itself, so the option indexes in its callback refer to
        // positions in that list.
        areaPickerView.a(areaList);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_allot_sign;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A discovered tag is read only if a MIFARE Classic can be obtained from it; any other tag
        // shows a toast asking for another try.
        if ("android.nfc.action.TAG_DISCOVERED".equals(intent.getAction())) {
            mifareTag = getMifareClassic(intent);
            if (mifareTag != null) {
                readNfcCard(mifareTag);
            } else {
                Toast.makeText(this, "非挂牌,请重新尝试!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // The first block of the sector holds the hanger code, the next one a check value
    // derived from the card id and that data.
    private void readNfcCard(MifareClassic mifareTag) {
        // Any failure during connect, authenticate, read or parse ends in the general catch with a
        // retry toast.
        try {
            if (!mifareTag.isConnected()) {
                mifareTag.connect();
            }
            // Authentication uses the inherited sectorIndex and keyA; if it fails, no block of the
            // sector is read.
            boolean auth = mifareTag.authenticateSectorWithKeyA(sectorIndex, keyA);
            int bCount = mifareTag.getBlockCountInSector(sectorIndex);
            Log.d("AllotSign", "bCount:" + bCount);
            if (auth) {
                Log.d("AllotSign", "验证：" + sectorIndex + " 通过");
                int bIndex = mifareTag.sectorToBlock(sectorIndex);
                Log.d("AllotSign", "下标：" + bIndex);
                byte[] data = mifareTag.readBlock(bIndex);
                // Keeps the first 16 bytes of the block and decodes them as text with the platform
                // charset.
                data = Arrays.copyOfRange(data, 0, 16);
                d.a("数据：长度" + data.length);
                String dataStr = new String(data);
                d.a("数据：" + bIndex + ":" + dataStr);
                byte[] id = mifareTag.getTag().getId();
                String cardId = bytesToString(id);
                d.a("cardId:" + cardId);
                // The expected check value is the MD5 of card id plus block text, encrypted
                // afterwards. Its first 16 bytes must equal the next block's 16 bytes as text.
                String authKey = SignUtils.md5(cardId + dataStr);
                d.a("md5" + authKey);
                authKey = CipherUtils.encrypt(authKey, "YOUR_KEY");
                d.a("encrypt" + authKey);
                byte[] secretBytes = mifareTag.readBlock(bIndex + 1);
                secretBytes = Arrays.copyOfRange(secretBytes, 0, 16);
                d.a("卡内校验值" + new String(secretBytes));
                d.a("加密后的数据" + new String(Arrays.copyOfRange(authKey.getBytes(), 0, 16)));
                if (new String(Arrays.copyOfRange(authKey.getBytes(), 0, 16)).equals(new String(secretBytes))) {
                    d.a("-->校验通过");
                    // The fourth character must be a digit; otherwise parsing throws and the read
                    // fails with the retry toast.
                    int legth = Integer.valueOf(dataStr.substring(3, 4));
                    d.a("-->legth" + legth);
                    // The first three characters are the hanger code, the same length type 4 input
                    // requires.
                    String hangerCode = dataStr.substring(0, 3);
                    d.a("-->挂牌号" + hangerCode);
                    // A valid tag switches to the NFC tab, fills in the code and marks the newly
                    // created type 4 keyboard as complete. Without an NFC mode the code is
                    // dropped.
                    if (nfcHangerTabIndex != -1) {
                        HangBeanList.HangBean hangerMode = hangerModes.get(nfcHangerTabIndex);
                        switchHangerMode(hangerMode.getType());
                        hangerCodeInput.setText(hangerCode);
                        keyboard.showKeyboard();
                        keyboard.setCompleted(true);
                        tabLayout.setCurrentTab(nfcHangerTabIndex);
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
            try {
                // The tag is closed in finally after every outcome, including failed checks;
                // errors while closing are ignored.
                mifareTag.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends the code as the garment's new hanger assignment with status 10; the keyboard, confirm
     * button and NFC paths all end here.
     */
    private void submitHangerCode(final String region, final int type, final String hangerCode) {
        Intent intent = new Intent(this, VoiceService.class);
        intent.putExtra("voice", hangerCode);
        // VoiceService is started with the code before the request is sent, so it runs even if the
        // update then fails.
        startService(intent);
        // region is non-null only for type 2 calls; every other type sends null.
        String url = "https://api.laundry.example/xyjacc/soa/appApi/updateClothesStatus";
        ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b(url)
                .tag(this))
                .params("orderId", orderId))
                .params("clothesId", clothesId))
                .params("washingMark", washingMark))
                .params("hangerCode", hangerCode))
                .params("hangerType", type))
                .params("region", region))
                .params("status", 10))
                .execute(new ResponseCallback<LzyResponse<Void>>(this) {
                    @Override
                    public void a(e<LzyResponse<Void>> response) {
                        com.dialog.hqbubble.a_2.a(AllotSignActivity.this, "分配挂牌成功", new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f dialog, com.dialog.hqbubble.c builder) {
                                super.d(dialog, builder);
                                Intent intent = new Intent();
                                Bundle data = new Bundle();
                                // The caller receives the garment's list position, the code and
                                // its type, and this screen finishes from the success bubble's
                                // callback.
                                data.putInt("position", position);
                                data.putString("result", hangerCode);
                                data.putInt("type", type);
                                intent.putExtras(data);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void b(e<LzyResponse<Void>> response) {
                        // On failure the dialog closes without finishing the screen, so the
                        // current input remains for another try.
                        com.dialog.lemondialog.a_2.c("分配挂牌失败", response.d().getMessage()).a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                                dialog.a(null);
                            }
                        })).a(AllotSignActivity.this);
                    }

                });
    }

    @Override
    public void initMenu(Menu menu) {
        // Adds an untitled icon item that is always shown in the toolbar and opens the
        // configuration popup at the bottom of the root layout.
        MenuItem moreMenuItem = menu.add("").setIcon(R.mipmap.ic_tab_more);
        moreMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        moreMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                moreMenuPopup.showAtLocation(findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Returning false leaves the click to normal menu handling as well.
                return false;
            }
        });
    }

    /**
     * Shown when no hanger mode exists: cancel finishes the screen, and configure opens the edit
     * screen with request 23, whose return reloads the modes.
     */
    private void showNoHangerModeDialog() {
        new com.dialog.lemondialog.d()
                .a("暂无挂牌方式，请进行配置。")
                .b("")
                .a(new b_2("取消", getResources().getColor(R.color.color_text), new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                finish();
                            }
                        });
                    }
                }))
                .a(new b_2("去配置", getResources().getColor(R.color.colorAccent), new com.dialog.lemondialog.b.a() {
                    @Override
                    public void a(g dialog, com.dialog.lemondialog.d builder, b_2 button) {
                        dialog.a(new g.a() {
                            @Override
                            public void a() {
                                Intent intent = new Intent(AllotSignActivity.this, EditAllotSignActivity.class);
                                intent.putExtra("id", hangerModeId);
                                startActivityForResult(intent, 23);
                            }
                        });
                    }
                }))
                .a(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 23 reloads the modes whatever the result code, so cancelling the edit screen
        // still refreshes the tabs.
        if (requestCode == 23) {
            loadHangerModes();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back first hides the custom keyboard if it is showing and consumes the key; otherwise
        // the key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboard != null && keyboard.getKeyboardView().getVisibility() == View.VISIBLE) {
            keyboard.getKeyboardView().setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
