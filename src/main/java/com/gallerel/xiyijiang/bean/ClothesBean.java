/*
 * Holds the data for one garment: identity, category, urgency, notes, stock-movement times, fees,
 * dry-clean price units and three photo lists. It is Serializable, so an instance can go through
 * Java serialization. Most members are plain getters and setters. getDryCleanName and
 * getClothePrice derive values from dryClean, and getDryCleanName also reads
 * mainDryCleanPriceBean. The image methods write a label onto each stored FlawImgBwan before
 * returning it, so anyone holding those lists sees the new label after the call.
 */
package com.gallerel.xiyijiang.bean;

import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Many fields are public, including isSelect, isChecked, the price fields and every compensate
 * field. Code outside can write them directly, so a setter is not the only way a value changes.
 */
public class ClothesBean implements Serializable {
    private long orderNo;
    private CreateTimeBean createTime;
    /**
     * A selection flag kept apart from isChecked. It is not transient, so Java serialization keeps
     * it.
     */
    public boolean isSelect = false;                   //判断是否选择

    public long getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    public CreateTimeBean getCreateTime() {
        return createTime;
    }

    public void setCreateTime(CreateTimeBean createTime) {
        this.createTime = createTime;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Field initializers run before this body, so markImg already holds an empty list here, while
     * flawImg, frontImg and factoryImg get fresh empty lists. Their setters can still put null
     * back, which is why the getters test for null. Java deserialization does not run this
     * constructor, so a restored bean keeps whatever lists were stored.
     */
    public ClothesBean() {
        markImg.clear();
        frontImg = new ArrayList<>();
        frontImg.clear();
        flawImg = new ArrayList<>();
        flawImg.clear();
        factoryImg = new ArrayList<>();
        factoryImg.clear();
    }

    /**
     * A second selection flag, read and written independently of isSelect.
     */
    public boolean isChecked = false;                   //判断是否选择

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * 客户现价
     */
    public Long realPrice;

    /**
     * realPrice is a boxed Long, so this returns null until it is set, unlike the primitive long
     * price fields, which default to 0. Unboxing a null result throws NullPointerException.
     */
    public Long getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Long realPrice) {
        this.realPrice = realPrice;
    }

    /**
     * 理论实付
     */
    public Long realFee;

    /**
     * realFee is also a boxed Long and stays null until set.
     */
    public Long getRealFee() {
        return realFee;
    }

    public void setRealFee(Long realFee) {
        this.realFee = realFee;
    }

    /**
     * 原价
     */
    public long originalPrice;

    public long getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * 显示价
     */
    public long appShowPrice;

    public long getAppShowPrice() {
        return appShowPrice;
    }

    public void setAppShowPrice(long appShowPrice) {
        this.appShowPrice = appShowPrice;
    }

    public long onAccountFee;

    public long getOnAccountFee() {
        return onAccountFee;
    }

    public void setOnAccountFee(long onAccountFee) {
        this.onAccountFee = onAccountFee;
    }

    private int payFlag;

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    /**
     * The compensate fields are public and have getters but no setters. Apart from compensated,
     * they are filled only by direct field writes or Java deserialization.
     */
    public int compensatePayType;

    public int getCompensatePayType() {
        return compensatePayType;
    }

    public int compensateCount;

    public int getCompensateCount() {
        return compensateCount;
    }

    public String compensateCardName;

    public String getCompensateCardName() {
        return compensateCardName;
    }

    public CreateTimeBean compensateTime;

    public CreateTimeBean getCompensateTime() {
        return compensateTime;
    }

    public long compensateFee;

    public long getCompensateFee() {
        return compensateFee;
    }

    public int compensateType;

    public int getCompensateType() {
        return compensateType;
    }

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * compensated is the only compensation field with a setter.
     */
    public void setCompensated(boolean compensated) {
        this.compensated = compensated;
    }

    /**
     * markTc is private and has no setter, so it stays false unless reflection or Java
     * deserialization writes it.
     */
    public boolean isMarkTc() {
        return markTc;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public IdBean getPid() {
        return pid;
    }

    public void setPid(IdBean pid) {
        this.pid = pid;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public DryCleanPriceBean getMainDryCleanPriceBean() {
        return mainDryCleanPriceBean;
    }

    public void setMainDryCleanPriceBean(DryCleanPriceBean mainDryCleanPriceBean) {
        this.mainDryCleanPriceBean = mainDryCleanPriceBean;
    }

    public List<String> getFlaw() {
        return flaw;
    }

    public void setFlaw(List<String> flaw) {
        this.flaw = flaw;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }

    public List<FlawImgBwan> getAutograph() {
        return autograph;
    }

    public void setAutograph(List<FlawImgBwan> autograph) {
        this.autograph = autograph;
    }

    public long getUrgentFee() {
        return urgentFee;
    }

    public void setUrgentFee(long urgentFee) {
        this.urgentFee = urgentFee;
    }

    /**
     * orgDryClean is private and has no setter, so it is null unless reflection or deserialization
     * fills it.
     */
    public List<DryCleanPriceBean> getOrgDryClean() {
        return orgDryClean;
    }

    /**
     * A nested ClothesBean. toString prints it, so its whole text appears inside this bean's text.
     */
    private ClothesBean clothes;
    /**
     * Transient, so Java serialization skips it. Deserialization does not run this class's field
     * initializers, so a restored bean has count 0, not the default of 1.
     */
    private transient int count = 1;              //购物车默认件数为1
    /**
     * 水洗标
     */
    private String washingMark;                         //可空
    /**
     * 分类ID
     */
    private CidBean cid;
    //分类名字
    private String name;
    /**
     * 衣服ID
     */
    private IdBean id;
    /**
     * 签名
     */
    private List<FlawImgBwan> autograph;                 //可空
    /**
     * 加急flag
     */
    private boolean isUrgent;                           //可空
    /**
     * 加急费用
     */
    private long urgentFee;                             //默认费用
    /**
     * 备注文案,可空
     */
    private String note;                                //可空
    private boolean markTc;                             //可空
    private IdBean pid;
    private int status;                                 //衣物状态
    /**
     * 衣物图片
     */
    private List<FlawImgBwan> markImg = new ArrayList<>();                      //可空
    /**
     * These three lists have no initializer; the constructor assigns them.
     */
    private List<FlawImgBwan> frontImg;                      //可空
    private List<FlawImgBwan> flawImg;
    private List<FlawImgBwan> factoryImg;
    /**
     * 洗涤效果
     */
    private List<String> washEffect;                    //可空,必须
    //分支店名称
    private String branchShopName;
    //入分支店库时间
    private CreateTimeBean inStockToBranchTime;
    //出分支店库时间
    private CreateTimeBean outStockToBranchTime;
    //出总店库时间
    private CreateTimeBean outStockToMainTime;
    //入总店库时间
    private CreateTimeBean inStockToMainTime;
    //完成时间
    private CreateTimeBean finishTime;
    //是否有返洗费
    private boolean hasBackFee;
    //返洗费
    private long backFee;
    //自然日折扣
    private long cdDisFee;
    //周期折扣
    private long cpDisFee;

    //该件衣服总原始价格
    private List<DryCleanPriceBean> orgDryClean;                     //可空
    //费用单位
    private DryCleanPriceBean mainDryCleanPriceBean;
    /**
     * Display flag, false by default. Unlike isSelect and isChecked, it is printed by toString.
     */
    private boolean isShow = false;
    //    衣服瑕疵
    private List<String> flaw;
    //    颜色
    private String color;

    private int hangerType;

    public int getHangerType() {
        return hangerType;
    }

    public void setHangerType(int hangerType) {
        this.hangerType = hangerType;
    }

    //    顾客签收时间
    private CreateTimeBean cReceivedTime;
    //    按扣子时间
    private CreateTimeBean pressCodeTime;
    //    挂牌子时间
    private CreateTimeBean hangBrandTime;
    //    上架时间
    private CreateTimeBean onShelvesTime;

    private CreateTimeBean receiveClothesTime;

    //挂数码标签code
    private String hangerCode;
    //衣服更改地址
    private String region;

    //总店出库说明
    private String outMainDesc;
    //总店入库说明
    private String inMainDesc;

    //分支店出库说明
    private String outBranchDesc;
    //分支店入库说明
    private String inBranchDesc;

    /**
     * An IdBean reference to the order. It is separate from the numeric orderNo, and the two are
     * set independently.
     */
    private IdBean orderId;


    public IdBean getOrderId() {
        return orderId;
    }

    public void setOrderId(IdBean orderId) {
        this.orderId = orderId;
    }

    public CreateTimeBean getcReceivedTime() {
        return cReceivedTime;
    }

    public void setcReceivedTime(CreateTimeBean cReceivedTime) {
        this.cReceivedTime = cReceivedTime;
    }

    public CreateTimeBean getPressCodeTime() {
        return pressCodeTime;
    }

    public void setPressCodeTime(CreateTimeBean pressCodeTime) {
        this.pressCodeTime = pressCodeTime;
    }

    public CreateTimeBean getHangBrandTime() {
        return hangBrandTime;
    }

    public void setHangBrandTime(CreateTimeBean hangBrandTime) {
        this.hangBrandTime = hangBrandTime;
    }

    public CreateTimeBean getOnShelvesTime() {
        return onShelvesTime;
    }

    public void setOnShelvesTime(CreateTimeBean onShelvesTime) {
        this.onShelvesTime = onShelvesTime;
    }

    public long getCdDisFee() {
        return cdDisFee;
    }

    public void setCdDisFee(long cdDisFee) {
        this.cdDisFee = cdDisFee;
    }

    public long getCpDisFee() {
        return cpDisFee;
    }

    public void setCpDisFee(long cpDisFee) {
        this.cpDisFee = cpDisFee;
    }

    public long getBackFee() {
        return backFee;
    }

    public void setBackFee(long backFee) {
        this.backFee = backFee;
    }

    public boolean isHasBackFee() {
        return hasBackFee;
    }

    public void setHasBackFee(boolean hasBackFee) {
        this.hasBackFee = hasBackFee;
    }

    public CreateTimeBean getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(CreateTimeBean finishTime) {
        this.finishTime = finishTime;
    }

    public CreateTimeBean getReceiveClothesTime() {
        return receiveClothesTime;
    }

    public void setReceiveClothesTime(CreateTimeBean receiveClothesTime) {
        this.receiveClothesTime = receiveClothesTime;
    }

    public List<String> getWashEffect() {
        return washEffect;
    }

    public void setWashEffect(List<String> washEffect) {
        this.washEffect = washEffect;
    }

    public boolean compensated;

    public boolean isCompensated() {
        return compensated;
    }

    public String getOutMainDesc() {
        return outMainDesc;
    }

    public void setOutMainDesc(String outMainDesc) {
        this.outMainDesc = outMainDesc;
    }

    public String getInMainDesc() {
        return inMainDesc;
    }

    public void setInMainDesc(String inMainDesc) {
        this.inMainDesc = inMainDesc;
    }

    public String getOutBranchDesc() {
        return outBranchDesc;
    }

    public void setOutBranchDesc(String outBranchDesc) {
        this.outBranchDesc = outBranchDesc;
    }

    public String getInBranchDesc() {
        return inBranchDesc;
    }

    public void setInBranchDesc(String inBranchDesc) {
        this.inBranchDesc = inBranchDesc;
    }

    //    衣服多个干洗单位
    private List<DryCleanPriceBean> dryClean;

    /**
     * getClothePrice sums only this list, while getDryCleanName also reads mainDryCleanPriceBean.
     */
    public List<DryCleanPriceBean> getDryClean() {
        return dryClean;
    }

    public void setDryClean(List<DryCleanPriceBean> dryClean) {
        this.dryClean = dryClean;
    }

    /**
     * 订单界面搜索
     */
    public String getDryCleanName() {
        // A null dryClean returns null at once, even when the main unit is checked.
        if (dryClean == null) {
            return null;
        }

        // Each entry is a name, a space, ¥ and the amount from AmountUtils.changeF2Y. Entries are
        // joined with three spaces. For example, a checked main unit "A" and one entry "B" give "A
        // ¥a   B ¥b", where a and b come from changeF2Y.
        List<String> list = new ArrayList<>();
        list.clear();
        // Any exception, for example from a null element, is printed and swallowed. Entries
        // added before it are still joined and returned.
        try {
            //dryclean不包含主干洗，如果主干洗勾选了，主干洗先添加
            if (mainDryCleanPriceBean != null && mainDryCleanPriceBean.isCheck()) {
                // The main unit uses getName and getTprice, while list entries use getDcName and
                // getPrice, so the two sources read different fields.
                list.add(mainDryCleanPriceBean.getName() + " ¥" + AmountUtils.changeF2Y(mainDryCleanPriceBean.getTprice()));
            }
            for (DryCleanPriceBean dryCleanPriceBean : dryClean) {
                list.add(dryCleanPriceBean.getDcName() + " ¥" + AmountUtils.changeF2Y(dryCleanPriceBean.getPrice()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ToolsUtils.listToString(list, "   ");
    }

    /**
     * Adds getPrice over dryClean only; the main unit, urgentFee and backFee are not included. A
     * null or empty list gives 0, and prices 1000 and 500 give 1500. There is no catch here, so a
     * null element throws NullPointerException.
     */
    public long getClothePrice() {
        long p_price = 0;
        if (dryClean == null || dryClean.size() == 0) {
            return p_price;
        } else {
            for (DryCleanPriceBean priceBean : dryClean) {
                p_price += priceBean.getPrice();
            }
            return p_price;
        }
    }

    /**
     * 获取当前衣服下所有图片, 并赋上名字
     */
    public List<FlawImgBwan> getNameAllImg() {
        // The result lists flaw images, then front images, then mark images; factoryImg is not
        // included. The returned list is new, but its elements are the bean's own objects, so the
        // setName calls below relabel them for every holder.
        List<FlawImgBwan> nameAllImg = new ArrayList<>();
        List<FlawImgBwan> flawImg = getFlawImg();
        // The image getters never return null, so only an empty list skips a block.
        if (flawImg != null && flawImg.size() > 0) {
            for (FlawImgBwan flaw : flawImg) {
                flaw.setName("破损瑕疵");
            }
            nameAllImg.addAll(flawImg);
        }
        List<FlawImgBwan> frontImg = getFrontImg();
        if (frontImg != null && frontImg.size() > 0) {
            for (FlawImgBwan front : frontImg) {
                front.setName("颜色附件");
            }
            // Inserting at nameAllImg.size() appends to the end, the same as addAll without an
            // index.
            nameAllImg.addAll(nameAllImg.size(), frontImg);
        }
        List<FlawImgBwan> markImg = getMarkImg();
        if (markImg != null && markImg.size() > 0) {
            for (FlawImgBwan mark : markImg) {
                mark.setName("品牌标识");
            }
            nameAllImg.addAll(nameAllImg.size(), markImg);
        }
        return nameAllImg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public CreateTimeBean getOutStockToMainTime() {
        return outStockToMainTime;
    }

    public String getHangerCode() {
        return hangerCode;
    }

    public void setHangerCode(String hangerCode) {
        this.hangerCode = hangerCode;
    }

    public void setOutStockToMainTime(CreateTimeBean outStockToMainTime) {
        this.outStockToMainTime = outStockToMainTime;
    }

    public CreateTimeBean getInStockToMainTime() {
        return inStockToMainTime;
    }

    public void setInStockToMainTime(CreateTimeBean inStockToMainTime) {
        this.inStockToMainTime = inStockToMainTime;
    }

    public ClothesBean getClothes() {
        return clothes;
    }

    public void setClothes(ClothesBean clothes) {
        this.clothes = clothes;
    }

    public String getBranchShopName() {
        return branchShopName;
    }

    public void setBranchShopName(String branchShopName) {
        this.branchShopName = branchShopName;
    }

    public CreateTimeBean getInStockToBranchTime() {
        return inStockToBranchTime;
    }

    public void setInStockToBranchTime(CreateTimeBean inStockToBranchTime) {
        this.inStockToBranchTime = inStockToBranchTime;
    }

    public CreateTimeBean getOutStockToBranchTime() {
        return outStockToBranchTime;
    }

    public void setOutStockToBranchTime(CreateTimeBean outStockToBranchTime) {
        this.outStockToBranchTime = outStockToBranchTime;
    }

    public String getWashingMark() {
        return washingMark;
    }

    public void setWashingMark(String washingMark) {
        this.washingMark = washingMark;
    }

    public CidBean getCid() {
        return cid;
    }

    public void setCid(CidBean cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IdBean getId() {
        return id;
    }

    public void setId(IdBean id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A null field yields a new empty list that is not stored, so adding to it leaves the bean
     * unchanged. A non-null field is returned as is, and changes to it affect the bean.
     */
    public List<FlawImgBwan> getFlawImg() {
        if (flawImg == null) {
            return new ArrayList<>();
        }
        return flawImg;
    }

    public void setFlawImg(List<FlawImgBwan> flawImg) {
        this.flawImg = flawImg;
    }

    /**
     * Same null rule as getFlawImg.
     */
    public List<FlawImgBwan> getFrontImg() {
        if (frontImg == null) {
            return new ArrayList<>();
        }
        return frontImg;
    }

    public void setFrontImg(List<FlawImgBwan> frontImg) {
        this.frontImg = frontImg;
    }

    /**
     * Same null rule as getFlawImg. markImg starts non-null and becomes null only through
     * setMarkImg.
     */
    public List<FlawImgBwan> getMarkImg() {
        if (markImg == null) {
            return new ArrayList<>();
        }
        return markImg;
    }

    public void setMarkImg(List<FlawImgBwan> markImg) {
        this.markImg = markImg;
    }

    /**
     * Unlike the other image getters, this one relabels every stored element as 工厂照片 on each call,
     * so a read has a side effect.
     */
    public List<FlawImgBwan> getFactoryImg() {
        if (factoryImg == null) {
            return new ArrayList<>();
        }
        for (FlawImgBwan flaw : factoryImg) {
            flaw.setName("工厂照片");
        }
        return factoryImg;
    }

    public void setFactoryImg(List<FlawImgBwan> factoryImg) {
        this.factoryImg = factoryImg;
    }

    /**
     * The single-list form of getNameAllImg: it labels the flaw images in place and returns them
     * in a new list.
     */
    public List<FlawImgBwan> getFlawImgName() {
        List<FlawImgBwan> list = new ArrayList<>();
        List<FlawImgBwan> flawImg = getFlawImg();
        if (flawImg != null && flawImg.size() > 0) {
            for (FlawImgBwan flaw : flawImg) {
                flaw.setName("破损瑕疵");
            }
            list.addAll(flawImg);
        }
        return list;
    }

    /**
     * Same pattern as getFlawImgName, applied to the front images with their own label.
     */
    public List<FlawImgBwan> getFrontImgName() {
        List<FlawImgBwan> list = new ArrayList<>();
        List<FlawImgBwan> frontImg = getFrontImg();
        if (frontImg != null && frontImg.size() > 0) {
            for (FlawImgBwan front : frontImg) {
                front.setName("颜色附件");
            }
            list.addAll(frontImg);
        }
        return list;
    }

    /**
     * Same pattern as getFlawImgName, applied to the mark images with their own label.
     */
    public List<FlawImgBwan> getMarkImgName() {
        List<FlawImgBwan> list = new ArrayList<>();
        List<FlawImgBwan> markImg = getMarkImg();
        if (markImg != null && markImg.size() > 0) {
            for (FlawImgBwan mark : markImg) {
                mark.setName("品牌标识");
            }
            list.addAll(markImg);
        }
        return list;
    }

    @Override
    public String toString() {
        // Reads fields directly, so a null image list prints as null rather than the empty list
        // the getters return. Some fields are left out: orderNo, createTime, isSelect, isChecked,
        // realPrice, realFee, originalPrice, appShowPrice, onAccountFee, payFlag and factoryImg.
        return "ClothesBean{" +
                "compensateTime=" + compensateTime +
                ", compensated=" + compensated +
                ", compensateFee=" + compensateFee +
                ", compensateCount=" + compensateCount +
                ", compensateCardName='" + compensateCardName + '\'' +
                ", compensateType=" + compensateType +
                ", compensatePayType=" + compensatePayType +
                ", phone='" + phone + '\'' +
                ", count=" + count +
                ", clothes=" + clothes +
                ", washingMark='" + washingMark + '\'' +
                ", cid=" + cid +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", autograph=" + autograph +
                ", isUrgent=" + isUrgent +
                ", urgentFee=" + urgentFee +
                ", note='" + note + '\'' +
                ", markTc=" + markTc +
                ", pid=" + pid +
                ", status=" + status +
                ", flawImg=" + flawImg +
                ", frontImg=" + frontImg +
                ", markImg=" + markImg +
                ", washEffect=" + washEffect +
                ", branchShopName='" + branchShopName + '\'' +
                ", inStockToBranchTime=" + inStockToBranchTime +
                ", outStockToBranchTime=" + outStockToBranchTime +
                ", outStockToMainTime=" + outStockToMainTime +
                ", inStockToMainTime=" + inStockToMainTime +
                ", finishTime=" + finishTime +
                ", hasBackFee=" + hasBackFee +
                ", backFee=" + backFee +
                ", cdDisFee=" + cdDisFee +
                ", cpDisFee=" + cpDisFee +
                ", orgDryClean=" + orgDryClean +
                ", mainDryCleanPriceBean=" + mainDryCleanPriceBean +
                ", isShow=" + isShow +
                ", flaw=" + flaw +
                ", color='" + color + '\'' +
                ", hangerType=" + hangerType +
                ", cReceivedTime=" + cReceivedTime +
                ", pressCodeTime=" + pressCodeTime +
                ", hangBrandTime=" + hangBrandTime +
                ", onShelvesTime=" + onShelvesTime +
                ", receiveClothesTime=" + receiveClothesTime +
                ", hangerCode='" + hangerCode + '\'' +
                ", region='" + region + '\'' +
                ", outMainDesc='" + outMainDesc + '\'' +
                ", inMainDesc='" + inMainDesc + '\'' +
                ", outBranchDesc='" + outBranchDesc + '\'' +
                ", inBranchDesc='" + inBranchDesc + '\'' +
                ", orderId=" + orderId +
                ", dryClean=" + dryClean +
                '}';
    }
}
