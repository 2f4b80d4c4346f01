/*
 * Builds the raw command byte streams sent to the shop's printers. The two printBaiPai overloads
 * lay out an 80 by 60 label for one garment, printUser and printBoss produce receipt slips for the
 * customer and the shop, and printTest produces a short sample slip. Each builder creates a fresh
 * LabelCommand or EscCommand, appends drawing and text commands in print order and returns the
 * accumulated byte Vector, so calls share no state. The receipt builders align two-column rows
 * through printTwoData, which pads by GB2312 byte width. The receipt builders catch any exception,
 * log it through OkLogger and return null, so callers must check for null; the label builders let
 * exceptions propagate.
 */
package com.gallerel.xiyijiang.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.gallerel.xiyijiang.config.GApp;
import com.gallerel.xiyijiang.config.constant.OrderType;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;
import com.lzy.okgo.utils.OkLogger;

import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

public class PrintContent {
    /**
     * Width of one receipt row in GB2312 bytes, where an ASCII character counts 1 and a Chinese
     * character 2. printTwoData pads to this width, which is 2 short of the 32-dash separator
     * lines the receipts print.
     */
    private final static int LINE_BYTE_SIZE = 30;
    private final static int LEFT_LENGTH = 16;

    /**
     * 获取字符串的长度，如果有中文，则每个中文字符计为2位
     *
     * @param msg 指定的字符串
     * @return 字符串的长度
     */
    private static int getBytesLength(String msg)
    {
        // The byte count is used instead of String.length() because String.length() counts a
        // Chinese character as one, which would make rows with Chinese labels come out too wide
        // after padding.
        return msg.getBytes(Charset.forName("GB2312")).length;
    }
    /**
     * Puts msg1 at the left and msg2 at the right end of a LINE_BYTE_SIZE-wide row and returns it
     * without a trailing newline; every caller appends "\n" separately.
     */
    public static String printTwoData(String msg1, String msg2)
    {
        StringBuilder sb = new StringBuilder();
        int leftTextLength = getBytesLength(msg1);
        int rightTextLength = getBytesLength(msg2);
        sb.append(msg1);

        // Example: "订单金额" is 8 bytes and "12.50元" is 5 + 2 = 7 bytes, giving 30 - 8 - 7 = 15
        // spaces. When the two texts together reach 30 bytes or more, this is zero or negative,
        // the loop never runs and the texts are joined with no space.
        int marginBetweenMiddleAndRight =  LINE_BYTE_SIZE - leftTextLength - rightTextLength;
        for(int i = 0; i < marginBetweenMiddleAndRight; i++)
        {
            sb.append(" ");
        }

        sb.append(msg2);

        return sb.toString();
    }



    /**
     * Draws a garment label: two bitmaps, a large tag number, garment and order lines, then a
     * customer block whose layout depends on address length. The shop row shows the workPhone
     * argument. phone must be non-null because its length is read in both branches.
     */
    public static Vector<Byte> printBaiPai(boolean isBaipai,Bitmap localbitmap,Bitmap bitmap,String number,String sxmNuber,String clothName,String workerName,String orderNo,String workPhone,String phone,String name,String adrress,String shopName) {
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(80, 60); // 设置标签尺寸，按照实际尺寸设置
        tsc.addGap(1); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        // 开启带Response的打印，用于连续打印
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);

        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addDensity(LabelCommand.DENSITY.DNESITY6); // 设置打印浓度
        tsc.addTear(LabelCommand.RESPONSE_MODE.ON); // 撕纸模式开启
        // Clearing the buffer comes after the setup commands and before any drawing, so nothing
        // from an earlier label is printed with this one.
        tsc.addCls();// 清除打印缓冲区

        // 绘制图片
        tsc.addBitmap(518, 0, LabelCommand.BITMAP_MODE.OVERWRITE, 110,
                localbitmap);
        // localbitmap sits in the top-right corner and this bitmap on the left below it; the text
        // column starts at x=180, just past this 160-wide bitmap placed at x=10.
        tsc.addBitmap(10, 80, LabelCommand.BITMAP_MODE.OVERWRITE, 160,
                bitmap);
        // isBaipai only picks the prefix of the big number row, which is drawn at twice the width
        // and three times the height of the base font.
        if (isBaipai){
            tsc.addText(180, 25, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2,
                    LabelCommand.FONTMUL.MUL_3, "白牌:" + number); // 绘制字符串
        }else {
            tsc.addText(180, 25, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2,
                    LabelCommand.FONTMUL.MUL_3, "挂点:" + number); // 绘制字符串
        }

        tsc.addText(180, 120, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, clothName + " " + orderNo);
        tsc.addText(180, 170, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, "水洗唛:" +sxmNuber);
        tsc.addText(380, 170, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, "店铺:" +workPhone);
        tsc.addText(180, 210, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, "----------------------------------------");
        // A null or whitespace-only name becomes the placeholder, so the customer row never shows
        // "null" or an empty name.
        if (name == null) {
            name = "暂无姓名";
        } else if (TextUtils.isEmpty(name.trim())) {
            name = "暂无姓名";
        }
        // Addresses of 25 or more characters go over two rows: the first 22 characters, then the
        // rest, which is at least 3 characters. A 30-character address prints 22 then 8. Shorter
        // addresses, including null and blank ones, take the single-row branch.
        if (adrress != null && adrress.length() >= 25) {
            //分行逻辑
            String addressLine1 = adrress.substring(0, 22);
            String addressLine2 = adrress.substring(22, adrress.length());
            // Phones of 11 or more characters are split 3-4-rest with spaces, so "12345678901"
            // becomes "123 4567 8901"; shorter phones print unchanged.
            if (phone.length() >= 11) {
                StringBuffer strb = new StringBuffer();
                String phonePart1 = phone.substring(0, 3);
                String phonePart2 = phone.substring(3, 7);
                String phonePart3 = phone.substring(7, phone.length());
                strb.append(phonePart1 + " " + phonePart2 + " " + phonePart3);
                phone = strb.toString();
            }
            // The customer row is double height (y factor MUL_2), which is why the address starts
            // 70 units lower at y=330.
            tsc.addText(20, 260, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_2, "顾客:" + name + " "+ phone);

            tsc.addText(20, 330, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, "地址:" + addressLine1);
            tsc.addText(20, 365, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, addressLine2);
            // The shop name is followed by a fixed reminder; in this two-row layout it is drawn at
            // y=420, below the second address row.
            shopName = shopName+"提示您：请及时拆除包装，以免返潮";
            tsc.addText(20, 420, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, shopName);

        } else{
            // Only this branch can receive a null or blank address, since the other requires 25 or
            // more characters; both become the placeholder.
            if (adrress == null) {
                adrress = "暂无地址";
            } else if (TextUtils.isEmpty(adrress.trim())) {
                adrress = "暂无地址";
            }
            if (phone.length() >= 11) {
                StringBuffer strb = new StringBuffer();
                String phonePart1 = phone.substring(0, 3);
                String phonePart2 = phone.substring(3, 7);
                String phonePart3 = phone.substring(7, phone.length());
                strb.append(phonePart1 + " " + phonePart2 + " " + phonePart3);
                phone = strb.toString();
            }
            // Single-row layout: customer at 270, address at 340 and the reminder at 390, so the
            // reminder sits higher than in the two-row layout.
            tsc.addText(20, 270, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_2, "顾客:" + name + " "+ phone);

            tsc.addText(20, 340, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, "地址:" + adrress);
            shopName = shopName+"提示您：请及时拆除包装，以免返潮";
            tsc.addText(20, 390, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, shopName);
        }
        tsc.addPrint(1, 1); // 打印标签
        tsc.addSound(2, 100); // 打印标签后 蜂鸣器响

        // The returned Vector holds every command appended above, in order, ending with the print
        // and buzzer commands.
        return tsc.getCommand();
    }
    /**
     * Same label as the other overload, but the order number, contact, address and phone come from
     * ordersBean and the shop phone and short name from shopBean. A payment-status row, with the
     * region when non-empty, is added at y=200, so the shop phone shares the y=160 row with the
     * wash-label number and the separator moves down to y=230. ordersBean, shopBean and the
     * order's phone must be non-null.
     */
    public static Vector<Byte> printBaiPai(boolean isBaipai,Bitmap localbitmap,Bitmap bitmap,String number,String sxmNuber,String clothName,String region,OrdersBean ordersBean,ShopBean shopBean) {
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(80, 60); // 设置标签尺寸，按照实际尺寸设置
        tsc.addGap(1); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向
        // 开启带Response的打印，用于连续打印
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);

        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addDensity(LabelCommand.DENSITY.DNESITY6); // 设置打印浓度
        tsc.addTear(LabelCommand.RESPONSE_MODE.ON); // 撕纸模式开启
        tsc.addCls();// 清除打印缓冲区

        // 绘制图片
        tsc.addBitmap(518, 0, LabelCommand.BITMAP_MODE.OVERWRITE, 110,
                localbitmap);
        tsc.addBitmap(10, 80, LabelCommand.BITMAP_MODE.OVERWRITE, 160,
                bitmap);

        if (isBaipai){
            tsc.addText(180, 25, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2,
                    LabelCommand.FONTMUL.MUL_3, "白牌:" + number); // 绘制字符串
        }else {
            tsc.addText(180, 25, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2,
                    LabelCommand.FONTMUL.MUL_3, "挂点:" + number); // 绘制字符串
        }

        tsc.addText(180, 120, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, clothName + " " + ordersBean.getOrderNo());
        tsc.addText(180, 160, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, "水洗唛:" +sxmNuber+"  店铺:" +shopBean.getShopPhone());
        int payFlag = ordersBean.getPayFlag();
        int subCashType = ordersBean.getSubCashType();
        int payType = ordersBean.getPayType();
        long onAccountFee = ordersBean.getOnAccountFee();
        // The status text comes from OrderType.getPayStatus, which combines pay flag, pay type,
        // sub cash type and on-account fee; the label only prints what it returns.
        String stPaymode = OrderType.getPayStatus(payFlag, payType, subCashType, onAccountFee);
        //要不要显示支付方式和分区
        if (!TextUtils.isEmpty(region)) {
            tsc.addText(180, 200, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, stPaymode+"  分区:"+region);
        }else {
            // A null or empty region leaves the status text alone on this row.
            tsc.addText(180, 200, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, stPaymode);
        }


        tsc.addText(180, 230, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                LabelCommand.FONTMUL.MUL_1, "----------------------------------------");
        String name = ordersBean.getContact();
        if (name == null) {
            name = "暂无姓名";
        } else if (TextUtils.isEmpty(name.trim())) {
            name = "暂无姓名";
        }
        String adrress = ordersBean.getAddress();
        String phone = ordersBean.getPhone();
        String shopName = shopBean.getShortName();
        // The same 25/22 address split as the other overload; here the reminder row is at y=410
        // rather than 420.
        if (adrress != null && adrress.length() >= 25) {
            //分行逻辑
            String addressLine1 = adrress.substring(0, 22);
            String addressLine2 = adrress.substring(22, adrress.length());
            if (phone.length() >= 11) {
                StringBuffer strb = new StringBuffer();
                String phonePart1 = phone.substring(0, 3);
                String phonePart2 = phone.substring(3, 7);
                String phonePart3 = phone.substring(7, phone.length());
                strb.append(phonePart1 + " " + phonePart2 + " " + phonePart3);
                phone = strb.toString();
            }
            tsc.addText(20, 260, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_2, "顾客:" + name + " "+ phone);

            tsc.addText(20, 330, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, "地址:" + addressLine1);
            tsc.addText(20, 365, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, addressLine2);
            shopName = shopName+"提示您：请及时拆除包装，以免返潮";
            tsc.addText(20, 410, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, shopName);

        } else{
            // Output matches the two-row branch apart from positions: customer at 270, address at
            // 340 and the reminder at 385.
            String tip = "提示您：请及时拆除包装，以免返潮";
            if (adrress == null) {
                adrress = "暂无地址";
            } else if (TextUtils.isEmpty(adrress.trim())) {
                adrress = "暂无地址";
            }
            if (phone.length() >= 11) {
                StringBuffer strb = new StringBuffer();
                String phonePart1 = phone.substring(0, 3);
                String phonePart2 = phone.substring(3, 7);
                String phonePart3 = phone.substring(7, phone.length());
                strb.append(phonePart1 + " " + phonePart2 + " " + phonePart3);
                phone = strb.toString();
            }
            tsc.addText(20, 270, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_2, "顾客:" + name + " "+ phone);

            tsc.addText(20, 340, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, "地址:" + adrress);
            shopName = shopName+tip;
            tsc.addText(20, 385, LabelCommand.FONTTYPE.SIMPLIFIED_24_CHINESE,
                    LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1,
                    LabelCommand.FONTMUL.MUL_1, shopName);
        }
        tsc.addPrint(1, 1); // 打印标签
        tsc.addSound(2, 100); // 打印标签后 蜂鸣器响

        return tsc.getCommand();
    }
    //用户
    public static Vector<Byte> printUser(PrintBean printBean) {
        try {
            OrdersBean ordersBean = printBean.getOrdersBean();

            EscCommand esc = new EscCommand();
            // Initializing first resets the printer's formatting, so the justification and text
            // settings below start from the printer's defaults.
            esc.addInitializePrinter();

            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
            esc.addText("洗衣店收衣清单"+"\n"); // 打印标题
            esc.addText(printBean.getShopName().getShopName()+"\n");
            esc.addText("--------------------------------" + "\n");
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印左对齐

            String name = ordersBean.getContact();
            String phone = ordersBean.getPhone();  //无
            // Name and phone are joined with "/" when both exist; a phone of "无" counts as no
            // phone, so only the name prints. With no name only a real phone prints, and with
            // neither the line is skipped.
            if(name!=null && name.length()!=0) {
                if(!phone.equals("无")){
                    esc.addText(name+"/"+ordersBean.getPhone() + "\n");
                }else {
                    esc.addText(name+ "\n");
                }
            }else {
                if(!phone.equals("无")){
                    esc.addText(ordersBean.getPhone() + "\n");
                }
            }
            esc.addText("单号："+ordersBean.getOrderNo() + "\n");
            esc.addText("衣物："+ordersBean.getClothes().size()+"件"+ "\n");
            // The open time prints only when the received-time object exists; its $date value is
            // formatted by ToolsUtils.getData.
            if (ordersBean.getCReceivedTime()!=null){
                esc.addText("开单时间："+ToolsUtils.getData(ordersBean.getCReceivedTime().get$date()) + "\n");
            }

            esc.addText("--------------------------------" + "\n");// 打印文字

            //衣物名称 价格 后项付费
            List<ClothesBean> list = ordersBean.getClothes();
            for (int i = 0;i<list.size();i++){
                ClothesBean  clothes = list.get(i);
                String nameClothes = clothes.getName();
                esc.addText(nameClothes+"\n");

                String costName = clothes.getDryCleanName();
                //干洗是否开启
                if (costName!=null && costName.length()>0){
                    // The "¥" sign is removed and the text trimmed before "元" is appended, so "¥
                    // 25" prints as "25元".
                    costName = costName.replace("\u00a5","").trim();
                    esc.addText( costName+"元"+"\n");
                }
                boolean hasBackFee = clothes.isHasBackFee();
                long backFee = clothes.getBackFee();
                //后项付费是否开启
                if (hasBackFee&&backFee>0){
                    // The back-fee line appears only when the flag is set and the amount is
                    // positive; a zero fee with the flag set prints nothing.
                    esc.addText( "后项付费："+AmountUtils.changeF2Y(backFee) +"元"+"\n");
                }
            }
            esc.addText("--------------------------------" + "\n");
            String orderPrice = "";
            // If reading or formatting the price fails, orderPrice stays empty and the row prints
            // the label followed by 22 spaces; the same string is reused by the pending-settlement
            // row below.
            try {
                long price = ordersBean.getPrice();
                orderPrice = AmountUtils.changeF2Y(price) + "元";
            }catch (Exception e){
                e.printStackTrace();
            }
            esc.addText(printTwoData("订单金额", orderPrice));
            esc.addText("\n");

            int deliverType = ordersBean.getDeliverType();
            String deliverTypeM = OrderType.getDeliverType(deliverType);
            esc.addText(printTwoData("交付方式", deliverTypeM));
            esc.addText("\n");

            //类型上门的意思
            long onVisitFee = ordersBean.getOnVisitFee();
            // The visit-fee row appears only for delivery type 1, although the fee is read for
            // every order.
            if (deliverType == 1){
                esc.addText(printTwoData("上门费用", AmountUtils.changeF2Y(onVisitFee)));
                esc.addText("\n");
            }

            boolean urgent = ordersBean.isUrgent();
            if (urgent){
                esc.addText(printTwoData("加急费用",AmountUtils.changeF2Y(ordersBean.getUrgentFee())));
                esc.addText("\n");
            }

            //结算方式
            String payType = OrderType.getIsImmediatelyPay(ordersBean.getSettlingMethod());
            esc.addText(printTwoData("结算方式",payType));
            esc.addText("\n");
            // Only settling method 1 gets the card, coupon and discount rows here and the
            // amount-due row further down.
            if (ordersBean.getSettlingMethod() == 1){
                //会员卡名称
                String cardName = ordersBean.getCardName();
                if (cardName!=null&&cardName.length()>0){
                    esc.addText(printTwoData("会员卡名称",cardName));
                    esc.addText("\n");
                }
                //会员卡折扣率
                List<Double> cardDiscount = ordersBean.getCardDiscount();
                if (cardDiscount!=null&&cardDiscount.size()>0){
                    // Each rate is divided by 100, formatted with the default-locale NumberFormat
                    // and joined with "/", so [85.0, 90.0] prints as "0.85/0.9"; the last-element
                    // check keeps a slash off the end.
                    NumberFormat nf = NumberFormat.getInstance();
                    String rates = "";
                    for (int i = 0; i < cardDiscount.size(); i++) {
                        if (i == cardDiscount.size() - 1) {
                            double v = cardDiscount.get(i) / 100;
                            rates += nf.format(v);
                        } else {
                            double v = cardDiscount.get(i) / 100;
                            rates += nf.format(v) + "/";
                        }
                    }
                    esc.addText(printTwoData("会员卡折扣率", rates));
                    esc.addText("\n");
                }
                String couponName = ordersBean.getCouponName();
                if (couponName!=null&&couponName.length()>0){
                    esc.addText(printTwoData("优惠券名称",couponName));
                    esc.addText("\n");
                }
                long couponDiscountMoney = ordersBean.getCouponDiscountMoney();
                if (couponDiscountMoney>0){
                    esc.addText(printTwoData("优惠券抵扣",AmountUtils.changeF2Y(couponDiscountMoney)));
                    esc.addText("\n");
                }
                //优惠总金额
                long discountMoney = ordersBean.getDiscountMoney()+ordersBean.getCardSubMoney();
                // The total discount adds discountMoney and cardSubMoney and prints only when the
                // sum is positive.
                if (discountMoney>0){
                    esc.addText(printTwoData("优惠总金额",AmountUtils.changeF2Y(discountMoney)));
                    esc.addText("\n");
                }
            }
            int payFlag = ordersBean.getPayFlag();
            int paymode = ordersBean.getPayType();  //支付方式
            int subCashType = ordersBean.getSubCashType();
            long onAccountFee = ordersBean.getOnAccountFee();  //挂账金额
            long totalFee = ordersBean.getRealFee();  //实际支付金额

            // Settling method 1 shows realFee as the amount due. Otherwise the full order price is
            // shown as pending unless payFlag is 1 or 2, or payFlag is 4 with a positive
            // on-account fee; payFlag 4 with an on-account fee of 0 still prints the pending row.
            if (ordersBean.getSettlingMethod() == 1){
                esc.addText(printTwoData("应付金额", AmountUtils.changeF2Y(totalFee)));
                esc.addText("\n");
            }else if (payFlag != 1 && payFlag != 2 && (payFlag != 4 || onAccountFee <= 0)){
                esc.addText(printTwoData("待结算", orderPrice));
                esc.addText("\n");
            }
            esc.addText("--------------------------------" + "\n");

            // The status text comes from OrderType.getPayFlag; method details follow only when
            // payFlag is neither 0 nor 2 and the settling method is 1.
            String orderStatus = OrderType.getPayFlag(payFlag);
            esc.addText(printTwoData("支付状态", orderStatus));
            esc.addText("\n");
            if (payFlag != 0&&payFlag != 2){
                if (ordersBean.getSettlingMethod() == 1){
                    String paymodeOrder = OrderType.getNowPayType(ordersBean.getPayType(),subCashType);
                    esc.addText(printTwoData("支付方式", paymodeOrder));
                    esc.addText("\n");
                    long payFee = ordersBean.getCardRealPayFee(); //会员卡实际支付
                    int cardSubCount = ordersBean.getCardSubCount(); //计次的次数
                    //显示会员卡是否支付的方式
                    if (ordersBean.getPayType() == 1){
                        // For pay type 1 a positive card charge is shown; the deduction-count row
                        // appears only when there is no positive charge and the count is above 0.
                        if (payFee > 0){
                            esc.addText(printTwoData("会员卡扣款", AmountUtils.changeF2Y(payFee)));
                            esc.addText("\n");
                        }else if (cardSubCount>0){  //表示当前次数扣款
                            esc.addText(printTwoData("会员卡抵扣", ordersBean.getCardSubCount()+"次"));
                            esc.addText("\n");
                        }
                    }
                    // Pay types 4, 8 and 9 add one row labelled with their own method name and
                    // showing cashNeedPayFee.
                    if (ordersBean.getPayType() == 4 ||ordersBean.getPayType() == 8 ||ordersBean.getPayType() == 9 ){
                        esc.addText(printTwoData(OrderType.getNowPayType(ordersBean.getPayType(),subCashType), AmountUtils.changeF2Y(ordersBean.getCashNeedPayFee())));
                        esc.addText("\n");
                    }
                    //组合支付明细
                    if ((payFlag == 1 || payFlag == 4)&&(paymode == 7||paymode == 10||paymode == 11||paymode == 12)) {
                        // For the breakdown, money = divFee - onAccountFee is the non-card part
                        // and the local divFee = realFee - divFee is the card part. Example:
                        // realFee 10000, divFee 6000 and onAccountFee 1000 give 5000 and 4000.
                        long money = ordersBean.getDivFee()-ordersBean.getOnAccountFee();
                        long divFee= ordersBean.getRealFee()-ordersBean.getDivFee();
                        StringBuffer sb = new StringBuffer();
                        // For paymode 12 nothing is appended and only an empty line results. Mode
                        // 7 is labelled by subCashType 2 or 3 or else as cash, mode 10 as WeChat
                        // QR, and the remaining else covers mode 11.
                        if (paymode != 12){
                            if (paymode == 7){
                                if (subCashType ==2){
                                    sb.append("现金/微信个人码");
                                }else if (subCashType ==3){
                                    sb.append("现金/支付宝个人码");
                                }else {
                                    sb.append("现金支付");
                                }
                            }else {
                                if (paymode == 10){
                                    sb.append("微信二维码");
                                }else {
                                    sb.append("支付宝二维码");
                                }
                            }
                            sb.append(AmountUtils.changeF2Y(money) + ", ");
                            // Card type 4 shows the deducted count instead of a card amount.
                            if (ordersBean.getCardType() == 4) {
                                sb.append("会员卡抵扣" + ordersBean.getCardSubCount() + "次");
                            } else {
                                sb.append("会员卡 " + AmountUtils.changeF2Y(divFee));
                            }
                        }
                        esc.addText(sb.toString());
                        esc.addText("\n");
                    }
                }
            }
            // payFlag 4 first shows the paid part, realFee - onAccountFee (10000 and 3000 give
            // 7000), then the on-account amount; other flags show only the on-account amount.
            if (onAccountFee>0){
                if (payFlag==4){
                    esc.addText(printTwoData("已付金额", AmountUtils.changeF2Y(ordersBean.getRealFee()-onAccountFee)));
                    esc.addText("\n");
                    esc.addText(printTwoData("挂账金额", AmountUtils.changeF2Y(onAccountFee)));
                    esc.addText("\n");
                }else {
                    esc.addText(printTwoData("挂账金额", AmountUtils.changeF2Y(onAccountFee)));
                    esc.addText("\n");
                }
            }
            // Balances print only when both values are non-null. For card type 4 the first value
            // is labelled as remaining count, otherwise as remaining balance, and both are
            // appended as they are, without changeF2Y.
            if (printBean.getMemberSignCardMoneyValue()!=null&&printBean.getMemberCardMoneyValue()!=null){
                if (ordersBean.getCardType() == 4){
                    esc.addText(printTwoData("会员卡剩余次数", printBean.getMemberSignCardMoneyValue()+"次"));
                    esc.addText("\n");
                    esc.addText(printTwoData("会员卡总余额", printBean.getMemberCardMoneyValue()+"元"));
                    esc.addText("\n");
                }else {
                    esc.addText(printTwoData("会员卡剩余余额", printBean.getMemberSignCardMoneyValue()+"元"));
                    esc.addText("\n");
                    esc.addText(printTwoData("会员卡总余额", printBean.getMemberCardMoneyValue()+"元"));
                    esc.addText("\n");
                }

            }

            esc.addText("--------------------------------" + "\n");

            esc.addText("店铺地址："+printBean.getShopName().getAddress()+"\n");
            esc.addText("店铺电话："+printBean.getShopName().getShopPhone()+"\n");
            esc.addText("\n");
            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中

            esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31); // 设置纠错等级
            esc.addSelectSizeOfModuleForQRCode((byte) 10);// 设置二维码大小
            // The QR code holds a fixed address ending in the order number, so each receipt leads
            // to its own order.
            String url = "https://h5.laundry.example/h5/#/electronic/"+ordersBean.getOrderNo();
            esc.addStoreQRCodeData(url);// 设置二维码内容
            esc.addPrintQRCode();// 打印二维码
            esc.addText("\n");
            esc.addText("特别提示：订单详情、衣物进度、服务标准等，请使用微信扫二维码查看"+"\n"); // 打印文字
            // GS r 1：查询纸张传感器状态
            byte[] info = {0x1D,0x72,0x01};
            // Five blank lines advance the paper before the trailing command is appended as the
            // last bytes of the job.
            esc.addText("\n");
            esc.addText("\n");
            esc.addText("\n");
            esc.addText("\n");
            esc.addText("\n");
            esc.addUserCommand(info);
            return esc.getCommand();
        } catch (Exception e) {
            e.printStackTrace();
            OkLogger.e("Exception--->" + e.toString());
        }
        return null;
    }
    /**
     * Builds the shop-side slip that goes with the garments: order and amount rows, a numbered
     * garment list, a CODE128 barcode of the order number, contact, print time and operator. Like
     * printUser, any exception, such as a null phone, is logged and makes it return null.
     */
    public static Vector<Byte> printBoss(PrintBean printBean) {
        try {
            OrdersBean ordersBean = printBean.getOrdersBean();
            EscCommand esc = new EscCommand();

            esc.addText("商户钉码辅助单"+"\n"); // 打印标题

            esc.addText(printBean.getShopName().getShopName()+"\n");
            esc.addText("--------------------------------" + "\n");// 打印文字

            esc.addText("单号："+ordersBean.getOrderNo() + "\n");
            esc.addText("衣物："+ordersBean.getClothes().size()+"件"+ "\n");

            long price = 0;
            String orderPrice = "";
            try {
                price = ordersBean.getPrice();
                orderPrice = AmountUtils.changeF2Y(price) + "元";
            }catch (Exception e){
                e.printStackTrace();
            }
            esc.addText(printTwoData("订单金额", orderPrice));
            esc.addText("\n");
            // Settling method 2 adds the actual paid amount after the order amount.
            if (ordersBean.getSettlingMethod() == 2){
                esc.addText(printTwoData("实际支付金额",AmountUtils.changeF2Y(ordersBean.getRealFee())+"元"));
                esc.addText("\n");
            }
            if (ordersBean.getCReceivedTime()!=null){
                esc.addText("开单时间："+ToolsUtils.getData(ordersBean.getCReceivedTime().get$date()) + "\n");
            }
            esc.addText("*凭条与衣物归置一处，方便钉码*"+"\n");

            esc.addText("--------------------------------" + "\n");

            List<ClothesBean> list = ordersBean.getClothes();
            // Numbering starts at 1, and the colour is attached straight after the name with no
            // separator, so "衬衫" and "白" print as "1.衬衫白".
            for(int i = 0 ;i<list.size();i++){
                ClothesBean clothesBean = list.get(i);
                String color = clothesBean.getColor();
                //有颜色时附加颜色
                if(color != null && color.length()!=0) {
                    esc.addText((i+1)+"."+ clothesBean.getName()+color);
                    esc.addText("\n");
                }else {
                    esc.addText((i+1)+"."+clothesBean.getName());
                    esc.addText("\n");
                }
            }
            //条形码
            esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);// 设置条码可识别字符位置在条码下方
            esc.addSetBarcodeHeight((byte) 60);// 设置条码高度为60点
            esc.addSetBarcodeWidth((byte) 2);// 设置条码单元宽度为2
            // The barcode content is "x" followed by the order number, passed through genCodeB, so
            // order "123" encodes "x123".
            esc.addCODE128(esc.genCodeB("x"+ordersBean.getOrderNo()));// 打印Code128码
            esc.addPrintAndLineFeed();
            esc.addText("--------------------------------" + "\n");

            String name = ordersBean.getContact();
            String phone = ordersBean.getPhone();  //无
            if(name!=null && name.length()!=0) {
                if(!phone.equals("无")){
                    esc.addText(name+"/"+ordersBean.getPhone() + "\n");
                }else {
                    esc.addText(name+ "\n");
                }
            }else {
                if(!phone.equals("无")){
                    esc.addText(ordersBean.getPhone() + "\n");
                }
            }
            // The time is read from the device clock when the slip is built, not taken from the
            // order.
            esc.addText(getDataSS(System.currentTimeMillis())+"\n");
            // The operator comes from the "LoginPhone" entry in SPUtils and defaults to an empty
            // string.
            esc.addText("操作员："+ SPUtils.get(GApp.getgApp(),"LoginPhone","")+"\n");
            esc.addText("订单详情及服务标准请扫码"+"\n");

            // GS r 1：查询纸张传感器状态
            byte[] info = {0x1D,0x72,0x01};
            esc.addText("\n");
            esc.addText("\n");
            esc.addText("\n");
            esc.addText("\n");
            esc.addText("\n");
            esc.addUserCommand(info);
            return esc.getCommand();
        } catch (Exception e) {
            e.printStackTrace();
            OkLogger.e("Exception--->" + e.toString());
        }
        return null;
    }
    /**
     * Builds a minimal sample slip of a title, a separator and the trailing command, with no
     * initialize command and no feed lines; it returns null on exception.
     */
    public static Vector<Byte> printTest() {
        try {
            EscCommand esc = new EscCommand();
            esc.addText("这是打印测试内容！！！" + "\n"); // 打印标题
            esc.addText("--------------------------------" + "\n");// 打印文字
            byte[] info = {0x1D,0x72,0x01};
            esc.addUserCommand(info);
            return esc.getCommand();
        } catch (Exception e) {
            e.printStackTrace();
            OkLogger.e("Exception--->" + e.toString());
        }
        return null;
    }
    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone and returns ""
     * if formatting throws. A new SimpleDateFormat is made on each call because that class is not
     * thread-safe, so no instance is shared.
     */
    public static String getDataSS(long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(time);
        } catch (Exception e) {
            return "";
        }
    }
}
