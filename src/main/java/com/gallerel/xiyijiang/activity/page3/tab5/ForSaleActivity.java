/*
 * Runs the shelving screen: it loads a hanger configuration, builds one tab page for each
 * supported hanger type (1, 3 or 4), and reacts when a page reports a hanger code or an NFC card
 * is read. A reported code goes through onHangerScanned to queryOrdersByHanger, which looks up
 * matching clothes and, once there is exactly one match or the user confirms a list, calls
 * playVoice and then putOnShelf. An NFC read is checked against values stored on the card, and its
 * number is passed to the type-4 page, so that page must already exist from loadHangerConfig. The
 * region from the launching intent is sent with every shelf update.
 */
package com.gallerel.xiyijiang.activity.page3.tab5;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.a.a.h.e;
import com.dialog.hqbubble.f;
import com.dialog.lemondialog.b_2;
import com.dialog.lemondialog.d;
import com.dialog.lemondialog.g;
import com.flyco.tablayout.SegmentTabLayout;
import com.gallerel.xiyijiang.R;
import com.gallerel.xiyijiang.callback.ResponseCallback;
import com.gallerel.xiyijiang.activity.other.hangsign.EditAllotSignActivity;
import com.gallerel.xiyijiang.activity.other.hangsign.fragment.listener.HangerSelectListener;
import com.gallerel.xiyijiang.activity.page3.tab5.fragment.TypeFourHangerPage;
import com.gallerel.xiyijiang.activity.page3.tab5.fragment.TypeOneHangerPage;
import com.gallerel.xiyijiang.activity.page3.tab5.fragment.TypeThreeHangerPage;
import com.gallerel.xiyijiang.config.ApiUrls;
import com.gallerel.xiyijiang.base.BaseNfcActivity;
import com.gallerel.xiyijiang.bean.ClothesBean;
import com.gallerel.xiyijiang.bean.HangBeanList;
import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.service.VoiceService;
import com.gallerel.xiyijiang.utils.CipherUtils;
import com.gallerel.xiyijiang.utils.SignUtils;
import com.gallerel.xiyijiang.widget.dialog.ClothesChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForSaleActivity extends BaseNfcActivity {
    /**
     * The three page fields stay null until the configuration arrives, and each one is set only if
     * the configuration contains that type; readMifareCard reads typeFourTab being null as "no NFC
     * mode configured".
     */
    private TypeOneHangerPage typeOneTab;
    private TypeThreeHangerPage typeThreeTab;
    private TypeFourHangerPage typeFourTab;
    private SegmentTabLayout tabLayout;
    /**
     * Read once from the "region" intent extra and sent unchanged as the region parameter of every
     * putOnShelf request.
     */
    private String region;
    /**
     * Filled from the configuration's id when one is present, and passed as the "id" extra when
     * the user chooses to go and configure hangers.
     */
    public  String orderId;

    @Override
    public void initView() {
        setTitleText("上架");
        tabLayout = (SegmentTabLayout) findViewById(R.id.tl_sign);
    }

    @Override
    public void initData() {
        // The region is read before loadHangerConfig starts, so it is already set by the time any
        // shelf request can be sent.
        region = getIntent().getStringExtra("region");
        //获取挂牌配置
        loadHangerConfig();
    }

    private void loadHangerConfig() {
        // The request is tagged with this activity, and the callback below receives the
        // configuration that drives how the tabs are built.
        com.a.a.i.c post = (com.a.a.i.c) com.a.a.a_2.b(ApiUrls.GET_HANGER_CONFIG)
                .tag(this);
        post.execute(new ResponseCallback<LzyResponse<HangBeanList>>(this) {

            @Override
            public void a(e<LzyResponse<HangBeanList>> response) {
                // When the id is null, orderId keeps its earlier value, which is null on the first
                // load.
                IdBean id = response.c().getData().getId();
                if (id!= null) {
                    orderId=id.get$oid();
                }
                List<HangBeanList.HangBean> hangerList = response.c().getData().getHangerMode();
                //移除类型为2的挂牌方式
                for (int i = 0; i < hangerList.size(); i++) {
                    // Only the first entry of type 2 is removed, because the loop stops at that
                    // point; for types [1,2,4] the list becomes [1,4].
                    if (hangerList.get(i).getType() == 2) {
                        hangerList.remove(i);
                        break;
                    }
                }

                // An empty list, including one that held only a type-2 entry, leads to the dialog
                // that offers to finish the screen or open the configuration screen.
                if (hangerList.size() == 0) {
                    showNoHangerDialog();
                } else {
                    // If several entries are marked default, the last one wins, because the loop
                    // keeps overwriting; if none is marked, position 0 is kept.
                    int defPosition = 0;
                    
                    for (int i = 0; i < hangerList.size(); i++) {
                        if (hangerList.get(i).isDef()) {
                            defPosition = i;
                        }
                    }

                    //将指定配置排在第一位
                    if(defPosition!=0) {
                        // Example: types [1,3,4] with the default at index 2 become [4,1,3], so
                        // the type-4 page is built first and becomes tab 0.
                        HangBeanList.HangBean def = hangerList.get(defPosition);
                        hangerList.remove(defPosition);
                        hangerList.add(0, def);
                    }

                    List<String> tabTitles = new ArrayList<>();
                    final ArrayList tabFragments = new ArrayList<>();

                    // All three fields are cleared before rebuilding, so none of them still points
                    // to a page from an earlier load.
                    typeOneTab = null;
                    typeThreeTab = null;
                    typeFourTab = null;
                    //根据配置添加挂牌页面
                    for (HangBeanList.HangBean hanger : hangerList) {
                        switch (hanger.getType()) {
                            case 1:
                                typeOneTab = TypeOneHangerPage.newInstance(1);
                                // The page position is the fragment count before the add, which
                                // equals its tab index; for [4,1,3] the pages get positions 1 and
                                // 2 for types 1 and 3, and readMifareCard relies on these
                                // positions.
                                typeOneTab.setPosition(tabFragments.size());
                                typeOneTab.setHangerSelectListener(new HangerSelectListener() {
                                    @Override
                                    public void onHangerSelected(String region, int hangerType, String hangerCode) {
                                        // Each page's listener drops the region argument and
                                        // forwards only the type and code, so shelving always uses
                                        // this activity's region field.
                                        onHangerScanned(hangerType, hangerCode);
                                    }
                                });
                                tabFragments.add(typeOneTab);
                                break;
                            case 3:
                                typeThreeTab = TypeThreeHangerPage.newInstance(3);
                                typeThreeTab.setPosition(tabFragments.size());
                                typeThreeTab.setHangerSelectListener(new HangerSelectListener() {
                                    @Override
                                    public void onHangerSelected(String region, int hangerType, String hangerCode) {
                                        onHangerScanned(hangerType, hangerCode);
                                    }
                                });
                                tabFragments.add(typeThreeTab);
                                break;
                            case 4:
                                typeFourTab = TypeFourHangerPage.newInstance(4);
                                typeFourTab.setPosition(tabFragments.size());
                                typeFourTab.setHangerSelectListener(new HangerSelectListener() {
                                    @Override
                                    public void onHangerSelected(String region, int hangerType, String hangerCode) {
                                        onHangerScanned(hangerType, hangerCode);
                                    }
                                });
                                tabFragments.add(typeFourTab);
                                break;
                            default:
                                // An unknown type skips the title add as well, so titles and
                                // fragments stay the same length and in the same order.
                                continue;
                        }
                        tabTitles.add(hanger.getName());
                    }

                    String[] mTitles = tabTitles.toArray(new String[tabTitles.size()]);
                    // Titles and fragments are matched by index, and the fragments are placed in
                    // the fl_change container.
                    tabLayout.setTabData(mTitles, ForSaleActivity.this, R.id.fl_change, tabFragments);

                    //默认选中第一个
                    if (mTitles.length > 0) {
                        tabLayout.setCurrentTab(0);
                    }

                    //如果只有一种挂牌方式，则隐藏切换按钮
                    if (tabFragments.size() == 1) {
                        // INVISIBLE hides the switcher but keeps its layout space, unlike GONE.
                        tabLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // This handler shows the message from response.d() in a dialog with a single close
            // button; no tabs are built on this path.
            @Override
            public void b(e<LzyResponse<HangBeanList>> response) {
                //dialog异常报错
                com.dialog.lemondialog.a_2.c("获取挂牌配置失败", response.d().getMessage())
                        .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g lemonDialog, d content, b_2 button) {
                                lemonDialog.a(null);
                            }
                        })).a(ForSaleActivity.this);
            }
        });
    }

    /**
     * Cancel closes the dialog and then finishes the activity; the other button closes the dialog
     * and then opens EditAllotSignActivity with orderId, using request code 23.
     */
    private void showNoHangerDialog() {
        new d()
                .a("暂无挂牌方式，请进行配置。")
                .b("")
                .a(
                        new b_2("取消", getResources().getColor(R.color.color_text),
                                new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g lemonDialog, d content, b_2 button) {
                                        lemonDialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                ForSaleActivity.this.finish();
                                            }
                                        });
                                    }
                                })
                )
                .a(
                        new b_2("去配置", getResources().getColor(R.color.colorAccent),
                                new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g lemonDialog, d content, b_2 button) {
                                        lemonDialog.a(new g.a() {
                                            @Override
                                            public void a() {
                                                Intent intent = new Intent(ForSaleActivity.this, EditAllotSignActivity.class);
                                                intent.putExtra("id",orderId);
                                                startActivityForResult(intent,23);
                                            }
                                        });
                                    }
                                })
                )
                .a(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_for_sale;
    }

    /**
     * 挂牌扫描到值
     */
    private void onHangerScanned(int hangerType, String hangerCode) {
        // The arguments are swapped here to match the queryOrdersByHanger signature, which takes
        // the code first and the type second.
        queryOrdersByHanger(hangerCode,hangerType);
    }

    /**
     * The parameters are final because the callbacks below capture them to filter clothes and to
     * start shelving.
     */
    private void queryOrdersByHanger(final String hangerCode, final int hangerType) {
        ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b("https://api.laundry-app.example/appacc/soa/appApi/getOrderByHangerCode")
                .tag(this))
                .params("hangerCode", hangerCode, new boolean[0]))
                .params("hangerType", hangerType, new boolean[0]))
                .params("flag", 1, new boolean[0]))
                .execute(new ResponseCallback<LzyResponse<OrdersBean>>(this, "牌号找衣查询中..") {
                    @Override
                    public void a(e<LzyResponse<OrdersBean>> response) {
                        OrdersBean data = response.c().getData();
                        // The server returns a list of clothes, which is filtered again on the
                        // client so that only items matching both this code and this type are
                        // counted.
                        List<ClothesBean> clothes = data.getClothes();
                        List<ClothesBean> orderNo = new ArrayList<>();
                        for (ClothesBean cloth : clothes) {
                            if (hangerCode.equals(cloth.getHangerCode()) && hangerType == cloth.getHangerType()) {
                                orderNo.add(cloth);
                            }
                        }
                        // The action depends on the match count: none shows a "does not exist"
                        // dialog, one shelves at once, and two or more ask for confirmation first.
                        if (orderNo.size()==0) {
                            //dialog异常报错
                            com.dialog.lemondialog.a_2.c("牌号找衣查询失败", "不存在" )
                                    .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                        @Override
                                        public void a(g lemonDialog, d content, b_2 button) {
                                            lemonDialog.a(null);
                                        }
                                    })).a(ForSaleActivity.this);
                        } else if (orderNo.size()==1){
                            playVoice(hangerCode);
                            putOnShelf(hangerType, hangerCode);
                        }else {
                            StringBuffer sbClothesName = new StringBuffer();
                            for (int i = 0; i < orderNo.size(); i++) {
                                // (i + 1) is evaluated as an int before the concatenation, so two
                                // matches named Shirt and Coat give "1Shirt\n2Coat\n".
                                sbClothesName.append((i + 1) + orderNo.get(i).getName() + "\n");
                            }
                            final ClothesChoiceDialog choiceDialog = new ClothesChoiceDialog(ForSaleActivity.this, R.style.myDialogTheme);
                            choiceDialog.show();
                            // The dialog is shown before its content and listener are set; the
                            // confirm action does the same as the single-match path, and nothing
                            // happens unless the user confirms.
                            choiceDialog.setContent("当前号牌对应" + orderNo.size() + "件衣服，请知悉", sbClothesName.toString());
                            choiceDialog.setOnConfirmListener(new ClothesChoiceDialog.ClothesChoiceListener() {
                                @Override
                                public void onConfirm() {
                                    playVoice(hangerCode);
                                    putOnShelf(hangerType, hangerCode);
                                }
                            });
                        }
                    }

                    @Override
                    public void b(e<LzyResponse<OrdersBean>> response) {
                        //dialog异常报错
                        com.dialog.lemondialog.a_2.c("牌号找衣查询失败", response.d().getMessage())
                                .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                                    @Override
                                    public void a(g lemonDialog, d content, b_2 button) {
                                        lemonDialog.a(null);
                                    }
                                })).a(ForSaleActivity.this);
                    }
                });
    }


    /**
     * The hanger code is passed to VoiceService as the "voice" extra; it is started before the
     * shelf request, so it does not wait for that request to succeed.
     */
    private void playVoice(String hangerCode) {
        Intent voiceIntent = new Intent(this, VoiceService.class);
        voiceIntent.putExtra("voice", hangerCode);
        startService(voiceIntent);
    }

    /**
     * The request sends the hanger code, type and region; hangerCode is final only because of the
     * capture rules for the anonymous callback.
     */
    private void putOnShelf(int hangerType, final String hangerCode) {
        //上架
        com.a.a.i.c put = (com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) ((com.a.a.i.c) com.a.a.a_2.b("https://api.laundry-app.example/appacc/soa/appApi/updateClothesOnShelves")
                .tag(this))
                .params("hangerCode", hangerCode, new boolean[0]))
                .params("hangerType", hangerType, new boolean[0]))
                .params("region", region, new boolean[0]);
        put.execute(new ResponseCallback<LzyResponse<Void>>(this) {
            @Override
            public void a(e<LzyResponse<Void>> response) {
                // On success a bubble dialog is shown, and its d callback finishes the activity,
                // so one shelving ends the screen.
                com.dialog.hqbubble.a_2.a(ForSaleActivity.this, "上架成功",
                        new com.dialog.hqbubble.b.a.a_2() {
                            @Override
                            public void d(f baseBubbleDialog, com.dialog.hqbubble.c bubbleDialog) {
                                ForSaleActivity.this.finish();
                            }
                        }
                );
            }

            // On this path the activity stays open, so the user can scan another hanger after
            // closing the error dialog.
            @Override
            public void b(e<LzyResponse<Void>> response) {
                //dialog异常报错
                com.dialog.lemondialog.a_2.c("上架失败", response.d().getMessage())
                        .a(new b_2("关闭", new com.dialog.lemondialog.b.a() {
                            @Override
                            public void a(g lemonDialog, d content, b_2 button) {
                                lemonDialog.a(null);
                            }
                        })).a(ForSaleActivity.this);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with ACTION_TAG_DISCOVERED are handled; any other action reaching
        // onNewIntent is ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            // If getMifareClassic returns null, the user is told this is not a hanger card and
            // nothing is read.
            mifareCard = getMifareClassic(intent);
            if (mifareCard != null) {
                readMifareCard(mifareCard);
            } else {
                Toast.makeText(this, "非挂牌,请重新尝试!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds the tag from the most recent discovery intent; readMifareCard receives it as a
     * parameter and closes it when it finishes.
     */
    private MifareClassic mifareCard;

    private void readMifareCard(MifareClassic mfc) {
        try {
            // The card is connected only if it is not already connected, so a repeated read does
            // not call connect twice.
            if (!mfc.isConnected())
                mfc.connect();
            // sectorIndex and keyA come from BaseNfcActivity, and a failed Key A authentication
            // goes to the "not a system card" toast branch.
            boolean auth0 = mfc.authenticateSectorWithKeyA(sectorIndex, keyA);
            Log.d("NfcReader", "bCount:" + mfc.getBlockCountInSector(sectorIndex));
            if (auth0) {
                Log.d("NfcReader", "验证：" + sectorIndex + " 通过");
                // sectorToBlock gives the first block of the sector: that block holds the content,
                // and the block after it holds the check value.
                int findex = mfc.sectorToBlock(sectorIndex);
                Log.d("NfcReader", "下标：" + findex);

                byte[] sny = mfc.readBlock(findex);
                // Only the first 16 bytes of the block are kept, and they are decoded with the
                // platform default charset.
                byte[] cbytes = Arrays.copyOfRange(sny, 0, 0 + 16);
                com.a.a.j.d.a("数据：长度" + cbytes.length);
                String content = new String(cbytes);
                com.a.a.j.d.a("数据：" + findex + ":" + content);
                String cardId = bytesToString(mfc.getTag().getId());
                com.a.a.j.d.a("cardId:" + cardId);
                // The expected check value is the MD5 of the card id string followed by the block
                // content, encrypted by CipherUtils with the literal key shown.
                String md5Hexd = SignUtils.md5(cardId + content);
                com.a.a.j.d.a("md5" + md5Hexd);
                String encrypt = CipherUtils.encrypt(md5Hexd, "12345678");
                com.a.a.j.d.a("encrypt" + encrypt);
                // The pre-increment moves findex to the next block before the read, so the check
                // value is taken from the block right after the content.
                byte[] verifyBytes = mfc.readBlock(++findex);
                verifyBytes = Arrays.copyOfRange(verifyBytes, 0, 0 + 16);
                com.a.a.j.d.a("卡内校验值" + new String(verifyBytes));
                byte[] bytesEncrypt = encrypt.getBytes();
                // If the encrypted string is shorter than 16 bytes, copyOfRange pads it with zero
                // bytes up to 16 before the comparison.
                bytesEncrypt = Arrays.copyOfRange(bytesEncrypt, 0, 0 + 16);
                com.a.a.j.d.a("加密后的数据" + new String(bytesEncrypt));
                if (new String(bytesEncrypt).equals(new String(verifyBytes))) {
                    com.a.a.j.d.a("-->校验通过");
                    // The fourth character is only logged, but Integer.valueOf throws when it is
                    // not a digit, and that exception leads to the read-error toast.
                    com.a.a.j.d.a("-->legth" + Integer.valueOf(content.substring(3, 4)));
                    // The hanger number is the first three characters of the block content.
                    String num = content.substring(0, 3);
                    com.a.a.j.d.a("-->挂牌号" + num);
                    if (typeFourTab == null) {
                        Toast.makeText(this, "无NFC模式挂牌，请配置该类型", Toast.LENGTH_SHORT).show();
                    } else {
                        // The number is passed to the type-4 page with a null region, and the tab
                        // strip switches to that page's stored position.
                        typeFourTab.selectHanger(null, 4, num);
                        tabLayout.setCurrentTab(typeFourTab.getPosition());
                    }
                } else {
                    Toast.makeText(this, "内部校验失败,非本系统卡", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "校验KeyA失败,非本系统卡", Toast.LENGTH_SHORT).show();
                com.a.a.j.d.a("验证：" + sectorIndex + " 失败");
            }
        } catch (Exception e) {
            // Any exception, including a failed connect, a failed read or a short content string,
            // shows a single generic retry message.
            Toast.makeText(this, "读取异常，请重新尝试!", Toast.LENGTH_SHORT).show();
        } finally {
            // The card is closed on every path, and any error from close is ignored so that it
            // cannot replace the toast already shown.
            try {
                mfc.close();
            } catch (Exception ignored) {
            }
        }
    }
}
