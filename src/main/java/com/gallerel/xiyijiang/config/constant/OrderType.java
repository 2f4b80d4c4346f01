/*
 * Holds the integer codes for a laundry order's workflow statuses and account transaction types,
 * and turns status, payment, compensation, delivery and settlement codes into Chinese display
 * labels. orderStatusMap is filled once by the static block when the class loads, so it is
 * populated before any caller can read it. The three Mode lookups pair a label with a drawable
 * resource id for a status badge. The String lookups return a fallback label for codes they do not
 * list. getPayStatus builds its text from getNowPayType and getPayFlag, so changing either of
 * those changes its output too.
 */
package com.gallerel.xiyijiang.config.constant;

import com.gallerel.xiyijiang.R;

import java.util.HashMap;

/**
 * <p>
 * 运单流程控制
 */
public class OrderType {

    //预约中
    public static final int order_status_ordering = 1;

    //揽件中
    public static final int order_status_collect = 2;

    //已收衣
    public static final int order_status_clothesReceived = 3;

    //钉码
    public static final int order_status_pressCode = 4;

    //出库[送总店]
    public static final int order_status_outStockToMain = 5;

    //入库[到总店]
    public static final int order_status_inStockToMain = 6;

    //已上临架
    public static final int order_status_onTempShelves = 7;

    //出库[送分店]
    public static final int order_status_outStockToBranch = 8;

    //入库[到分店]
    public static final int order_status_inStockToBranch = 9;

    //已洗完（分配挂牌）
    public static final int order_status_hangBrand = 10;

    //已上挂架
    public static final int order_status_onShelves = 11;

    //送件中
    public static final int order_status_sendClothes = 12;

    //衣服签收
    public static final int order_status_receiveClothes = 13;

    //订单撤销
    public static final int order_status_cancel = 14;

    //赔返
    public static final int order_status_compensate = 15;

    //订单完成
    public static final int order_status_finish = 16;

    //待开单
    public static final int order_status_preCReceivedTime = 21;

    //已结算
    public static final int order_status_iSettlement = 22;

    //已取消
    public static final int order_status_order_cancel = 24;

    //工厂清洗
    public static final int order_status_cleaning = 30;

    //工厂洗好
    public static final int order_status_wait_leave_factory = 31;

    /**
     * Maps a status code to its Chinese label and is filled by the static block below. Keys
     * present are -1, 1 to 16, 21, 22, 24, 30 and 31; any other code, such as 17 or 25, gets null
     * from get. The map is public and mutable, so any caller's put or remove changes it for every
     * reader.
     */
    public static HashMap<Integer, String> orderStatusMap = new HashMap<>();

    /* ==== 充值流水↓ ==== */

    /**
     * 向账户添加余额(充值)
     */
    public static final int accountDealLog_type_add = 1;
    /**
     * 减少账户余额(支出)
     */
    public static final int accountDealLog_type_sub = 2;
    /**
     * 余额补偿
     */
    public static final int accountDealLog_type_compensate = 3;
    /**
     * 会员卡迁移--迁入费用
     */
    public static final int accountDealLog_type_fromOldCard = 4;

    /**
     * 会员卡支付（付款）
     */
    public static final int accountDealLog_type_payByCard = 5;
    /**
     * 微信支付（付款）
     */
    public static final int accountDealLog_type_payByWx = 6;
    /**
     * 导入会员卡（充值）
     */
    public static final int accountDealLog_type_importCard = 7;

    /**
     * 会员卡余额转移
     */
    public static final int accountDealLog_type_recovery = 8;

    /**
     * 激活会员卡（充值）
     */
    public static final int accountDealLog_type_active = 10;

    /**
     * 非订单充值(年卡费用)
     */
    public static final int accountDealLog_type_year = 26;

    /**
     * 非订单充值(创建会员卡)
     */
    public static final int accountDealLog_type_create_card = 27;

    /**
     * 非订单充值(会员卡续费)
     */
    public static final int accountDealLog_type_renewal = 28;

    /**
     * 非订单充值(会员卡代办)
     */
    public static final int accountDealLog_type_represent = 29;

    /**
     * 非订单充值(取消订单)
     */
    public static final int accountDealLog_type_cancle_order = 24;

    static {
        // Code -1 (deleted order) has no named constant, so only this map knows it.
        orderStatusMap.put(-1, "删除订单");
        orderStatusMap.put(order_status_ordering, "预约中");
        orderStatusMap.put(order_status_collect, "揽件中");
        orderStatusMap.put(order_status_clothesReceived, "已收衣");
        orderStatusMap.put(order_status_pressCode, "钉码");
        orderStatusMap.put(order_status_outStockToMain, "出库[送总店]");
        orderStatusMap.put(order_status_inStockToMain, "入库[到总店]");
        orderStatusMap.put(order_status_onTempShelves, "已上临架");
        orderStatusMap.put(order_status_outStockToBranch, "出库[送分店]");
        orderStatusMap.put(order_status_inStockToBranch, "入库[到分店]");
        orderStatusMap.put(order_status_hangBrand, "已洗完（分配挂牌）");
        orderStatusMap.put(order_status_onShelves, "已上挂架");
        orderStatusMap.put(order_status_sendClothes, "送件中");
        orderStatusMap.put(order_status_receiveClothes, "衣服签收");
        orderStatusMap.put(order_status_cancel, "订单撤销");
        orderStatusMap.put(order_status_compensate, "赔返");
        orderStatusMap.put(order_status_finish, "订单完成");
        orderStatusMap.put(order_status_preCReceivedTime, "待开单");
        orderStatusMap.put(order_status_iSettlement, "已结算");
        orderStatusMap.put(order_status_order_cancel, "已取消");
        orderStatusMap.put(order_status_cleaning, "工厂清洗");
        orderStatusMap.put(order_status_wait_leave_factory, "工厂洗好");
    }


    /**
     * Only order_status_sendClothes (12) yields a badge; every other status returns null, so
     * callers must check for null before reading name or background.
     */
    public static Mode getCellClothesMode(int stuts) {
        switch (stuts) {
            case order_status_sendClothes:
                return new Mode("待上门配送", R.drawable.shape_getcode_btn_normal);
        }
        return null;
    }

    /**
     * 所有待办订单
     */
    public static Mode getAllOrderMode(int stuts) {
        // Statuses 4 to 11 all share one pending label, and 12 and 13 share another. Statuses 15,
        // 16, 21, 22, 24, 30, 31 and unknown codes fall through to the Mode after the switch,
        // whose name is null. For example, status 16 gives name null with the normal background.
        switch (stuts) {
            case order_status_ordering:
                return new Mode("待电话确认", R.drawable.shape_getcode_btn_normal);
            case order_status_collect:
                return new Mode("待收衣验衣", R.drawable.shape_getcode_btn_normal);
            case order_status_clothesReceived:
                return new Mode("待钉码验衣", R.drawable.shape_getcode_btn_normal);
            case order_status_pressCode:
                return new Mode("待挂牌上架签收", R.drawable.shape_getcode_btn_normal);
            case order_status_outStockToMain:
                return new Mode("待挂牌上架签收", R.drawable.shape_getcode_btn_normal);
            case order_status_inStockToMain:
                return new Mode("待挂牌上架签收", R.drawable.shape_getcode_btn_normal);
            case order_status_onTempShelves:
                return new Mode("待挂牌上架签收", R.drawable.shape_getcode_btn_normal);
            case order_status_outStockToBranch:
                return new Mode("待挂牌上架签收", R.drawable.shape_getcode_btn_normal);
            case order_status_inStockToBranch:
                return new Mode("待挂牌上架签收", R.drawable.shape_getcode_btn_normal);
            case order_status_hangBrand:
                return new Mode("待挂牌上架签收", R.drawable.shape_getcode_btn_normal);
            case order_status_onShelves:
                return new Mode("待挂牌上架签收", R.drawable.shape_getcode_btn_normal);
            case order_status_sendClothes:
                return new Mode("待签收", R.drawable.shape_getcode_btn_normal);
            case order_status_receiveClothes:
                return new Mode("待签收", R.drawable.shape_getcode_btn_normal);
            case order_status_cancel:
                return new Mode("订单撤销", R.drawable.shape_getcode_btn_normal);
        }
        // The name is null here while background is still set, so callers that display name must
        // handle null.
        return new Mode(null, R.drawable.shape_getcode_btn_normal);
    }

    /**
     * 获取配送状态
     */
    public static Mode getStutsMode(int stuts) {
        // Unlike getAllOrderMode, these labels name the current stage rather than the next task.
        // Only ordering (1) and collect (2) use the yellow drawable. Outbound and inbound stock
        // share labels whether the destination is the main store or a branch. receiveClothes (13)
        // reads as partly signed, while finish (16) reads as signed.
        switch (stuts) {
            case order_status_wait_leave_factory:
                return new Mode("工厂洗好", R.drawable.shape_getcode_btn_normal);
            case order_status_cleaning:
                return new Mode("工厂清洗", R.drawable.shape_getcode_btn_normal);
            case order_status_order_cancel:
                return new Mode("已取消", R.drawable.shape_getcode_btn_normal);
            case order_status_preCReceivedTime:
                return new Mode("待开单", R.drawable.shape_getcode_btn_normal);
            case order_status_ordering:
                return new Mode("预约中", R.drawable.shape_getcode_btn_yellow_normal);
            case order_status_collect:
                return new Mode("揽件中", R.drawable.shape_getcode_btn_yellow_normal);
            case order_status_clothesReceived:
                return new Mode("已收衣", R.drawable.shape_getcode_btn_normal);
            case order_status_pressCode:
                return new Mode("钉码", R.drawable.shape_getcode_btn_normal);
            case order_status_outStockToMain:
                return new Mode("已出库", R.drawable.shape_getcode_btn_normal);
            case order_status_inStockToMain:
                return new Mode("已入库", R.drawable.shape_getcode_btn_normal);
            case order_status_onTempShelves:
                return new Mode("已上临架", R.drawable.shape_getcode_btn_normal);
            case order_status_outStockToBranch:
                return new Mode("已出库", R.drawable.shape_getcode_btn_normal);
            case order_status_inStockToBranch:
                return new Mode("已入库", R.drawable.shape_getcode_btn_normal);
            case order_status_hangBrand:
                return new Mode("分配挂牌", R.drawable.shape_getcode_btn_normal);
            case order_status_onShelves:
                return new Mode("已上挂架", R.drawable.shape_getcode_btn_normal);
            case order_status_sendClothes:
                return new Mode("送件中", R.drawable.shape_getcode_btn_normal);
            case order_status_receiveClothes:
                return new Mode("部分签收", R.drawable.shape_getcode_btn_normal);
            case order_status_cancel:
                return new Mode("订单撤销", R.drawable.shape_getcode_btn_normal);
            case order_status_compensate:
                return new Mode("赔返", R.drawable.shape_getcode_btn_normal);
            case order_status_finish:
                return new Mode("已签收", R.drawable.shape_getcode_btn_normal);
            // Unknown codes, for example 99, show the same label as collect (2) but with the
            // normal background rather than yellow, so the two cases can be told apart only by
            // colour.
            default:
                return new Mode("揽件中", R.drawable.shape_getcode_btn_normal);
        }
    }


    /**
     * chrtype 1 gives cash compensation. chrtype 2 prefers the card category name when it is
     * non-null and non-empty, and otherwise uses a generic card label; for example, (2, "") gives
     * "会员卡赔付". Every other value, including 0, gives the rewash label.
     */
    public static String getRechargetype(int chrtype, String crdCatName) {
        switch (chrtype) {
            case 1:
                return "现金赔付";
            case 2:
                return (crdCatName != null && crdCatName.length() > 0) ? crdCatName : "会员卡赔付";
            default:
                return "返洗";
        }
    }

    /**
     * Codes 4 and 7 both mean partial payment and 3 means failure. Any other value, including 0
     * and 2, reads as unpaid, so only 1 reports paid.
     */
    public static String getPayFlag(int payFlag) {
        switch (payFlag) {
            case 1:
                return "已支付";
            case 7:
                return "部分支付";
            case 4:
                return "部分支付";
            case 3:
                return "支付失败";
            default:
                return "未支付";
        }
    }

    /**
     * Several pairs of codes share a label: 3 and 5, 4 and 6, 8 and 15, and 10 and 16. Codes 0, 7,
     * 11, 13, 14, 17 to 19, anything above 20 and negatives all return the "other" label.
     */
    public static String getChargeType(int ordPaytype) {
        switch (ordPaytype) {
            case 1:
                return "现金支付";
            case 2:
                return "刷卡支付";
            case 3:
                return "现金（微信个人码）";
            case 4:
                return "现金（支付宝个人码）";
            case 5:
                return "现金（微信个人码）";
            case 6:
                return "现金（支付宝个人码）";
            case 8:
                return "微信二维码支付";
            case 9:
                return "支付宝二维码支付";
            case 10:
                return "组合支付";
            case 12:
                return "卡+挂账支付";
            case 15:
                return "微信二维码支付";
            case 16:
                return "组合支付";
            case 20:
                return "会员卡";
        }

        return "其他";

    }

    /**
     * This uses a different code space from getChargeType: here 1 is card payment, while there 1
     * is cash. subType is read only when flag is 4; for example, (4, 2) gives the cash/WeChat
     * personal-code label, and (4, 9) falls back to plain cash. Unknown flags give the unknown
     * label.
     */
    public static String getNowPayType(int flag, int subType) {
        switch (flag) {
            case 1:
                return "会员卡支付";
            case 2:
                return "微信支付";
            case 3:
                return "支付宝支付";
            case 4:
                switch (subType) {
                    case 1:
                        return "现金支付";
                    case 2:
                        return "现金/微信个人码";
                    case 3:
                        return "现金/支付宝个人码";
                }
                return "现金支付";
            case 5:
                return "刷卡支付";
            case 7:
                return "组合支付";
            case 15:
                return "微信二维码支付";
            case 9:
                return "支付宝二维码支付";
            case 8:
                return "微信二维码支付";
            case 10:
                return "组合支付";
            case 11:
                return "组合支付";
            case 12:
                return "组合支付";
            case 16:
                return "组合支付";
            case 20:
                return "会员卡";
        }
        return "未知";
    }

    /**
     * The order of checks matters. A payFlag of 1 wins even when an amount is on account; for
     * example, (1, 2, 0, 500) gives "已支付(微信支付)". Otherwise, any positive onAccountPrice reports
     * on-account regardless of payFlag, so (7, 0, 0, 500) shows on-account rather than partial.
     * Zero or negative amounts defer to getPayFlag.
     */
    public static String getPayStatus(int payFlag, int payType, int subCashType, long onAccountPrice) {
        if (payFlag == 1)
            return "已支付" + "(" + getNowPayType(payType, subCashType) + ")";

        if (onAccountPrice > 0)
            return "已挂账";
        return getPayFlag(payFlag);
    }

    /**
     * 1 means compensate and rewash, 2 means compensate only, and 3 means rewash only. Any other
     * value returns the "other" label.
     */
    public static String getCompensateType(int type) {
        switch (type) {
            case 1:
                return "赔偿并重洗";
            case 2:
                return "只赔偿";
            case 3:
                return "只重洗";
        }
        return "其它";
    }

    /**
     * Only codes 1, 2 and 4 have labels; code 3 and every other value return the "other" label.
     */
    public static String getDeliverType(int code) {
        switch (code) {
            case 1:
                return "门店上门送件";
            case 2:
                return "门店取件";
            case 4:
                return "京东物流送件";
        }
        return "其它";
    }

    /**
     * 1 means settle now and 2 means settle after washing. Any other value, including 0, returns
     * the "other" label.
     */
    public static String getIsImmediatelyPay(int code) {
        switch (code) {
            case 1:
                return "现在结算";
            case 2:
                return "洗后结算";
        }
        return "其它";
    }

    /**
     * A plain holder for badge text and background. Its fields are public and mutable, and every
     * lookup above creates a new instance, so changing one returned Mode does not affect any
     * other.
     */
    public static class Mode {
        public Mode(String name, int background) {
            this.name = name;
            this.background = background;
        }

        /**
         * May be null when getAllOrderMode falls through to its default.
         */
        public String name;
        /**
         * An R.drawable resource id, set as a background resource.
         */
        public int background;
    }

}
