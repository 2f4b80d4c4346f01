/*
 * Shelves a laundered item under a hanger tag: on start it loads the merchant's hanger-tag modes,
 * builds one tab page per supported mode (types 1, 3 and 4), and puts the default mode first. Each
 * page reports a chosen tag through showAera, which looks up the order's clothes for that tag.
 * After voice playback it posts the shelving request with the region and orderId taken from the
 * launching intent. A scanned NFC tag is checked in readCard and, if it passes, its
 * three-character code is handed to the type-4 page and that tab is selected. The page fields are
 * set only in loadConfiguration, so a tag read before the configuration arrives finds no type-4
 * page.
 */
package com.gallerel.xiyijiang.ui.activity.page3.tab5;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dialog.hqbubble.LemonBubble;
import com.dialog.hqbubble.LemonBubbleInfo;
import com.dialog.hqbubble.LemonBubbleView;
import com.dialog.hqbubble.interfaces.LemonBubbleLifeCycleDelegate;
import com.dialog.lemondialog.LemonHelloAction;
import com.dialog.lemondialog.LemonHelloInfo;
import com.dialog.lemondialog.LemonHelloView;
import com.dialog.lemondialog.interfaces.LemonHelloActionDelegate;
import com.flyco.tablayout.SegmentTabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.base.BaseNfcActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.callback.DialogCallback;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.EditAllotSignActivity;
import com.gallerel.xiyijiang.ui.activity.other.hangsign.fragment.SignFragmentImpi;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.fragment.SignFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.fragment.SignHangFragment;
import com.gallerel.xiyijiang.ui.activity.page3.tab5.fragment.SignWhiteFragment;
import com.gallerel.xiyijiang.utils.DialogUtils;
import com.gallerel.xiyijiang.utils.EncryptUtil;
import com.gallerel.xiyijiang.utils.HttpExceptionUtils;
import com.gallerel.xiyijiang.utils.MD5Utils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.gallerel.xiyijiang.widget.dialog.ForSaleDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 上架页面
 */
public class ForSaleActivity extends BaseNfcActivity {

    /**
     * Tab strip whose titles and pages are filled in loadConfiguration; readCard switches it to
     * the NFC page by index.
     */
    private SegmentTabLayout tabLayout;

    @Override
    public void initUI() {
        setToolBarTitle("上架");
        tabLayout = (SegmentTabLayout) findViewById(R.id.tl_sign);
    }

    @Override
    public void initData() {
        // Both extras are only stored here and sent unchanged with the shelving request in
        // updateClothesOnShelves; a missing extra leaves the field null.
        region = getIntent().getStringExtra("region");
        orderId = getIntent().getStringExtra("orderId");
        // The tab pages exist only after this request succeeds, so the screen starts without any
        // page.
        loadConfiguration();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_for_sale;
    }

    /**
     * Fetches the hanger configuration, stores its record id for the configure screen, and turns
     * the modes into tabs; if the list is empty after filtering, hintConfiguration is shown
     * instead.
     */
    private void loadConfiguration() {
        PostRequest<LzyResponse<HangBeanList>> getMerchantHangere = OkGo.post(Urls.URL_getMerchantHangere);
        getMerchantHangere
                .tag(this)
                .execute(
                        new DialogCallback<LzyResponse<HangBeanList>>(this) {
                            @Override
                            public void onSuccess(Response<LzyResponse<HangBeanList>>
                                                          response) {
                                // A null id leaves the id field as it was, which is null on the
                                // first load, and that value is what the configure screen would
                                // then receive.
                                IdBean idBean = response.body().getData().getId();
                                if (idBean != null) {
                                    id = idBean.get$oid();
                                }
                                List<HangBeanList.HangBean> hangBeanList = response
                                        .body().getData().getHangerMode();
                                //去掉类型为2的挂牌方式
                                for (int i = 0; i < hangBeanList.size(); i++) {
                                    HangBeanList.HangBean hangBean = hangBeanList.get(i);
                                    if (hangBean.getType() == 2) {
                                        // The loop stops after the first match, so at most one
                                        // type-2 mode is removed, and the indices that shift after
                                        // remove are never read.
                                        hangBeanList.remove(i);
                                        break;
                                    }
                                }
                                // When no modes remain, the dialog offers either to configure them
                                // or to leave the screen.
                                if (hangBeanList.size() == 0) {
                                    hintConfiguration();
                                    return;
                                }
                                //把默认值配置放到最前面
                                int index = 0;
                                // Every default-flagged mode overwrites index, so the last one
                                // wins; with none flagged, index stays 0 and the order is kept.
                                // Example: flags false, true, false give index 1, and that mode
                                // moves to the front.
                                for (int i = 0; i < hangBeanList.size(); i++) {
                                    HangBeanList.HangBean hangBean = hangBeanList.get(i);
                                    if (hangBean.isDef()) {
                                        index = i;
                                    }
                                }
                                // Moving the default mode to position 0 makes it the first tab,
                                // which setCurrentTab(0) selects below.
                                if (index != 0) {
                                    HangBeanList.HangBean bean = hangBeanList.get(index);
                                    hangBeanList.remove(index);
                                    hangBeanList.add(0, bean);
                                }

                                List<String> mTitle = new ArrayList<>();
                                ArrayList<Fragment> mFragments = new ArrayList<>();
                                // Cleared so that a reload doesn't keep pages from an earlier
                                // response; readCard tests signHangFragment for null.
                                signFragment = null;
                                signWhiteFragment = null;
                                signHangFragment = null;
                                for (HangBeanList.HangBean hangBean : hangBeanList) {
                                    int type = hangBean.getType();
                                    switch (type) {
                                        case 1:
                                            signFragment = SignFragment.newInstance(1);
                                            // The location is the index this page will get in
                                            // mFragments. It matches the tab index because a title
                                            // is added only for a page that was added, and
                                            // readCard uses it to switch tabs.
                                            signFragment.setLocation(mFragments.size());
                                            signFragment.setSubmitOnClick(new SignFragmentImpi.SubmitOnClick() {
                                                @Override
                                                public void back(String region, int hangerType, String hangerCode) {
                                                    // Every page forwards its chosen tag to the same
                                                    // lookup; the region argument is ignored and the
                                                    // activity's own region is sent later instead.
                                                    showAera(hangerType, hangerCode);
                                                }
                                            });
                                            mFragments.add(signFragment);

                                            break;
                                        case 3:
                                            signWhiteFragment = SignWhiteFragment.newInstance(3);
                                            signWhiteFragment.setLocation(mFragments.size());
                                            signWhiteFragment.setSubmitOnClick(new SignFragmentImpi.SubmitOnClick() {
                                                @Override
                                                public void back(String region, int hangerType, String hangerCode) {
                                                    showAera(hangerType, hangerCode);
                                                }
                                            });
                                            mFragments.add(signWhiteFragment);
                                            break;
                                        case 4:
                                            signHangFragment = SignHangFragment.newInstance(4);
                                            signHangFragment.setLocation(mFragments.size());
                                            signHangFragment.setSubmitOnClick(new SignFragmentImpi.SubmitOnClick() {
                                                @Override
                                                public void back(String region, int hangerType, String hangerCode) {
                                                    showAera(hangerType, hangerCode);
                                                }
                                            });
                                            mFragments.add(signHangFragment);
                                            break;
                                        default:
                                            // A mode without a page gets no tab, so titles and
                                            // pages keep the same positions.
                                            continue;
                                    }
                                    // Reached only after a page was added, which keeps titles and
                                    // pages at the same positions.
                                    mTitle.add(hangBean.getName());
                                }

                                String[] mTitles = mTitle.toArray(new String[mTitle.size()]);
                                // Pages are shown in the fl_change container and swapped as the
                                // selected tab changes.
                                tabLayout.setTabData(mTitles, ForSaleActivity.this, R.id.fl_change, mFragments);
                                if (mTitles.length > 0) {
                                    tabLayout.setCurrentTab(0);
                                }
                                // With a single mode there is nothing to switch, so the strip is
                                // hidden while still taking up its layout space.
                                if (mFragments.size() == 1) {
                                    tabLayout.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError(Response<LzyResponse<HangBeanList>> response) {
                                // The error is turned into a message for the dialog; closing it
                                // leaves the screen without pages.
                                HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                                DialogUtils.showMessageDialog(ForSaleActivity.this, R.mipmap.img_error, "获取挂牌配置失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Id of the hanger configuration record, passed to the configure screen; it stays null when
     * the response carries none.
     */
    public String id;

    /**
     * Shown when no usable mode exists. Cancelling closes this screen once the dialog has hidden,
     * while configuring opens the configure screen only if the user holds the
     * app_config_hanger_code_mode permission.
     */
    private void hintConfiguration() {
        LemonHelloInfo info = new LemonHelloInfo()
                .setTitle("暂无挂牌方式，请进行配置。")
                .setContent("")
                .addAction(new LemonHelloAction("取消", getResources().getColor(R.color.color_text), new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
                                lemonHelloView.hide(new LemonHelloView.HideEndBack() {
                                    @Override
                                    public void back() {
                                        finish();
                                    }
                                });

                            }
                        }
                ))
                .addAction(new LemonHelloAction("去配置", getResources().getColor(R.color.colorAccent), new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide(new LemonHelloView.HideEndBack() {
                            @Override
                            public void back() {
                                // Without the permission only a toast appears, and the screen
                                // stays open with no pages.
                                if (!ToolsUtils.getPermissions(ForSaleActivity.this, "app_config_hanger_code_mode")) {
                                    Toast.makeText(ForSaleActivity.this, "抱歉您无该操作权限!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intent = new Intent(ForSaleActivity.this, EditAllotSignActivity.class);
                                intent.putExtra("id", id);
                                // Request code 23 identifies this launch when its result comes
                                // back.
                                startActivityForResult(intent, 23);

                            }
                        });


                    }
                }));
        info.show(this);
    }

    private String region;

    /**
     * Only forwards the tag; note that the argument order differs from getOrderByHangerCode.
     */
    private void showAera(int hangerType, String hangerCode) {
        getOrderByHangerCode(hangerCode, hangerType);
    }

    private String orderId;

    /**
     * 通过牌号找衣接口
     */
    private void getOrderByHangerCode(final String hangerCode, final int hangerType) {

        // flag is sent as 1 with every lookup; the response holds the order's clothes, which are
        // filtered again below.
        PostRequest<LzyResponse<OrdersBean>> portRequest = OkGo.post("https://api.laundry-app.example/xyjacc/soa/appApi/getOrderByHangerCode");
        portRequest.tag(this)
                .params("hangerCode", hangerCode)
                .params("hangerType", hangerType)
                .params("flag", 1)
                .execute(new DialogCallback<LzyResponse<OrdersBean>>(this, "牌号找衣查询中..") {
                    @Override
                    public void onSuccess(Response<LzyResponse<OrdersBean>> response) {

                        OrdersBean ordersBean = response.body().getData();
                        List<ClothesBean> clotheBeans = ordersBean.getClothes();
                        List<ClothesBean> clotheLsit = new ArrayList<ClothesBean>();

                        // Only clothes whose code and type both match are counted, so the same
                        // code under two hanger types gives different results per type.
                        for (ClothesBean clothesBean : clotheBeans) {
                            if (hangerCode.equals(clothesBean.getHangerCode()) && hangerType == clothesBean.getHangerType()) {
                                clotheLsit.add(clothesBean);
                            }
                        }

                        // With no match an error is shown and nothing is shelved.
                        if (clotheLsit.size() == 0) {
                            DialogUtils.showMessageDialog(ForSaleActivity.this, R.mipmap.img_error, "牌号找衣查询失败", "不存在", "关闭", new DialogUtils.MyDialogInterface() {
                                @Override
                                public void determine(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void cancel(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }

                        // A single match is shelved at once; several matches first need
                        // confirmation from the user.
                        if (clotheLsit.size() == 1) {
                            playClothes(hangerCode);
                            updateClothesOnShelves(hangerType, hangerCode);
                            return;
                        }

                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < clotheLsit.size(); i++) {
                            // The number is joined straight to the name, so two matches named
                            // Shirt and Coat give the lines "1Shirt" and "2Coat".
                            sb.append((i + 1) + clotheLsit.get(i).getName() + "\n");
                        }
                        final ForSaleDialog mForSaleDialog = new ForSaleDialog(ForSaleActivity.this, R.style.myDialogTheme);
                        mForSaleDialog.show();
                        mForSaleDialog.setData("当前号牌对应" + clotheLsit.size() + "件衣服，请知悉", sb.toString());
                        // Confirming runs the same voice and shelving steps as the single-match
                        // path; only pass() triggers shelving from this dialog.
                        mForSaleDialog.setOnPassClickListener(new ForSaleDialog.OnPassClickListener() {
                            @Override
                            public void pass() {
                                playClothes(hangerCode);
                                updateClothesOnShelves(hangerType, hangerCode);
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<OrdersBean>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ForSaleActivity.this, R.mipmap.img_error, "牌号找衣查询失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * 语音播报衣服牌号
     *
     * @param hangerCode 牌号
     */
    private void playClothes(String hangerCode) {
        // Starts VoiceService with the tag code in the voice extra; it runs before the shelving
        // request, so the code is announced even if shelving then fails.
        Intent intentVoiceService = new Intent(this, VoiceService.class);
        intentVoiceService.putExtra("voice", hangerCode);
        startService(intentVoiceService);
    }


    private void updateClothesOnShelves(final int hangerType, final String hangerCode) {
        // Shelves the order under the given tag, together with the region and orderId from the
        // launching intent.
        PostRequest<LzyResponse<Void>> portRequest = OkGo.post("https://api.laundry-app.example/xyjacc/soa/appApi/updateClothesOnShelves");
        portRequest.tag(this)
                .params("orderId", orderId)
                .params("hangerCode", hangerCode)
                .params("hangerType", hangerType)
                .params("region", region)
                .execute(new DialogCallback<LzyResponse<Void>>(ForSaleActivity.this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<Void>> response) {
                        // On success a bubble appears, and the screen closes only once the bubble
                        // has hidden.
                        LemonBubble.showRightAutoHide(ForSaleActivity.this, "上架成功", new LemonBubbleLifeCycleDelegate.Adapter() {
                            @Override
                            public void alreadyHide(LemonBubbleView view, LemonBubbleInfo info) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Response<LzyResponse<Void>> response) {
                        HttpErrorException httpErrorException = HttpExceptionUtils.getHttpErrorException(response);
                        DialogUtils.showMessageDialog(ForSaleActivity.this, R.mipmap.img_error, "上架失败", httpErrorException.getInfo(), "关闭", new DialogUtils.MyDialogInterface() {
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
     * Page references set in loadConfiguration; each stays null when the configuration has no mode
     * of that type.
     */
    private SignFragment signFragment;
    private SignWhiteFragment signWhiteFragment;
    private SignHangFragment signHangFragment;

    /**
     * Last tag handed to readCard; it is closed after each read.
     */
    private MifareClassic mfc;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the tag-discovered action is handled; any other intent that reaches onNewIntent is
        // ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED
                .equals(intent.getAction())) {
            mfc = getMifareClassic(intent);
            // A null result is reported to the user as not being a hanger tag.
            if(mfc != null) {
                readCard(mfc);
            }else {
                Toast.makeText(this,"非挂牌,请重新尝试!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks a tag and, if it passes, fills the NFC page. It authenticates sector useBlock with
     * keyA, reads that sector's first block as 16 characters of content, hashes the hex tag id
     * plus the content with MD5, encrypts the hash, and compares the first 16 bytes with the next
     * block. Any exception, including content whose fourth character isn't a digit, ends in the
     * retry toast.
     */
    private void readCard(MifareClassic mfc) {
        try {
            if (!mfc.isConnected()) {
                mfc.connect();
            }
            // useBlock is passed as a sector index both here and to sectorToBlock, so the data
            // block is the first block of that sector.
            boolean auth = mfc.authenticateSectorWithKeyA(useBlock, keyA);
            int bCount = mfc.getBlockCountInSector(useBlock);
            Log.d("zzc", "bCount:" + bCount);
            if (auth) {
                Log.d("zzc", "验证：" + useBlock + " 通过");
                int bIndex = mfc.sectorToBlock(useBlock);
                Log.d("zzc", "下标：" + bIndex);
                // 读取扇区中的块
                byte[] data = Arrays.copyOfRange(mfc.readBlock(bIndex), 0, 16);
                OkLogger.i("数据：长度" + data.length);
                // Decoded with the platform default charset; the comparison below decodes both
                // sides the same way.
                String contenData = new String(data);
                OkLogger.i("数据：" + bIndex + ":" + contenData);
                //获取卡片ID
                byte[] id = mfc.getTag().getId();
                String cardId = ByteArrayToHexString(id);
                OkLogger.i("cardId:" + cardId);
                //MD5 后再加密
                String md5 = MD5Utils.encode(cardId + contenData);
                OkLogger.i("md5" + md5);
                String encrypt = EncryptUtil.encrypt(md5, "YOUR_CARD_KEY");
                OkLogger.i("encrypt" + encrypt);
                //获取卡内加密后的数据
                byte[] decryptData = mfc.readBlock(bIndex + 1);
                decryptData = Arrays.copyOfRange(decryptData, 0, 16);
                OkLogger.i("卡内校验值" + new String(decryptData));
                OkLogger.i("加密后的数据" + new String(Arrays.copyOfRange(encrypt.getBytes(), 0, 16)));
                // Both sides are cut to 16 bytes because a block holds 16; copyOfRange pads with
                // zero bytes if the encrypted text is shorter.
                if (new String(Arrays.copyOfRange(encrypt.getBytes(), 0, 16)).equals(new String(decryptData))) {
                    OkLogger.i("-->校验通过");
                    // The fourth character is parsed but only logged; a non-digit throws
                    // NumberFormatException, which lands in the catch.
                    int legth = Integer.valueOf(contenData.substring(3, 4));
                    OkLogger.i("-->legth" + legth);
                    // The first three characters are the tag code; content starting "0127" gives
                    // code "012" and length 7.
                    String handCode = contenData.substring(0, 3);
                    OkLogger.i("-->挂牌号" + handCode);
                    // A tag can pass the check while no type-4 page exists, for instance before
                    // the configuration loads or when that mode isn't configured.
                    if(signHangFragment == null){
                        Toast.makeText(this,"无NFC模式挂牌，请配置该类型",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Passes region null, type 4 and the code to the page, then selects its tab by
                    // the location set when the page was built.
                    signHangFragment.reuse(null, 4, handCode);
                    tabLayout.setCurrentTab(signHangFragment.getLocation());
                } else {
                    Toast.makeText(this,"内部校验失败,非本系统卡",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this,"校验KeyA失败,非本系统卡",Toast.LENGTH_SHORT).show();
                OkLogger.i("验证：" + useBlock + " 失败");
            }
        } catch (Exception e) {
            Toast.makeText(this,"读取异常，请重新尝试!",Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // Closing runs on every path, including failed authentication, and any error on
                // close is ignored.
                mfc.close();
            } catch (Exception ignored) {
            }
        }
    }

}
