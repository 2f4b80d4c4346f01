/*
 * Holds one garment's record in the emergency flow. The record covers timestamps for each handling
 * step, compensation and refund amounts, UI selection flags, a nested garment of the same type,
 * dry-clean price items and four photo lists. The price helpers read the dryClean list and the
 * separate main item: getDryCleanName builds a priced display line and getClothePrice sums the
 * list. The photo helpers write a fixed Chinese label onto each stored FlawImgBwan and return the
 * objects in a new list, so calling them changes the bean's own photos. The constructor leaves
 * every photo list non-null and empty, and each photo getter returns a fresh empty list whenever a
 * setter has stored null.
 */
package com.gallerel.xiyijiang.bean.emegency;

import com.gallerel.xiyijiang.bean.FlawImgBwan;
import com.gallerel.xiyijiang.utils.AmountUtils;
import com.gallerel.xiyijiang.utils.ToolsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmegencyClotheBean implements Serializable {
    /**
     * isSelect and isChecked are two separate public flags with nothing in this class linking
     * them; they can be written directly as well as through setSelect and setChecked.
     */
    public boolean isSelect = false;

    /**
     * 是否勾选
     */
    public boolean isChecked = false;

    /**
     * Boxed Long, so realPrice and realFee stay null until set; callers that unbox them into a
     * long must check for null first.
     */
    public Long realPrice;

    public Long realFee;

    public long originalPrice;

    /**
     * appShowPrice is kept apart from originalPrice and from the dryClean sum; getClothePrice
     * never reads it.
     */
    public long appShowPrice;//页面展示的价格

    public long onAccountFee;

    /**
     * Unlike the public price fields above, payFlag is private and changes only through
     * setPayFlag.
     */
    private int payFlag;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public int getCompensatePayType() {
        return compensatePayType;
    }

    public int getCompensateCount() {
        return compensateCount;
    }

    public String getCompensateCardName() {
        return compensateCardName;
    }

    public long getCompensateTime() {
        return compensateTime;
    }

    public long getCompensateFee() {
        return compensateFee;
    }

    public int getCompensateType() {
        return compensateType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public Long getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(Long realPrice) {
        this.realPrice = realPrice;
    }

    public Long getRealFee() {
        return realFee;
    }

    public void setRealFee(Long realFee) {
        this.realFee = realFee;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public long getAppShowPrice() {
        return appShowPrice;
    }

    public void setAppShowPrice(long appShowPrice) {
        this.appShowPrice = appShowPrice;
    }

    public long getOnAccountFee() {
        return onAccountFee;
    }

    public void setOnAccountFee(long onAccountFee) {
        this.onAccountFee = onAccountFee;
    }


    //挂牌时间
    private long hangBrandTime;
    //上架时间
    private long onShelvesTime;
    //还衣时间
    private String receiveClothesTime;
    //挂牌编码
    private String hangerCode;
    private String region;

    private String outMainDesc;

    private String inMainDesc;

    private String outBranchDesc;

    private String inBranchDesc;

    private String phone;

    /**
     * The compensate fields are public and have getters, but compensated is the only one with a
     * setter, so the others are written straight to the field.
     */
    public long compensateTime;
    public boolean compensated;
    public long compensateFee;
    public int compensateCount;
    public String compensateCardName;
    public int compensateType;
    public int compensatePayType;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCompensated(boolean compensated) {
        this.compensated = compensated;
    }

    /**
     * This class has no setter for markTc, so within it the field keeps its default of false.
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

    private String note;
    private boolean markTc;


    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    private String pid;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * The main item is held apart from the dryClean list. getDryCleanName shows it only when it is
     * checked, and getClothePrice never adds it.
     */
    public EmegencyDryCleanPriceBean getMainEmegencyDryCleanPriceBean() {
        return mainEmegencyDryCleanPriceBean;
    }

    public void setMainEmegencyDryCleanPriceBean(EmegencyDryCleanPriceBean mainEmegencyDryCleanPriceBean) {
        this.mainEmegencyDryCleanPriceBean = mainEmegencyDryCleanPriceBean;
    }

    private boolean isShow = false;

    private EmegencyDryCleanPriceBean mainEmegencyDryCleanPriceBean;

    /**
     * 服装瑕疵
     */
    private List<String> flaw;
    private String color;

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

    private long urgentFee;

    /**
     * orgDryClean has a getter and is printed by toString, but nothing else in this class sets or
     * reads it.
     */
    private List<EmegencyDryCleanPriceBean> orgDryClean;
    //衣架类型
    private int hangerType;
    //接收时间
    private long cReceivedTime;
    //打压码
    private long pressCodeTime;

    public List<EmegencyDryCleanPriceBean> getOrgDryClean() {
        return orgDryClean;
    }

    public int getHangerType() {
        return hangerType;
    }

    public void setHangerType(int hangerType) {
        this.hangerType = hangerType;
    }

    public long getcReceivedTime() {
        return cReceivedTime;
    }

    public void setcReceivedTime(long cReceivedTime) {
        this.cReceivedTime = cReceivedTime;
    }

    public long getPressCodeTime() {
        return pressCodeTime;
    }

    public void setPressCodeTime(long pressCodeTime) {
        this.pressCodeTime = pressCodeTime;
    }

    public long getHangBrandTime() {
        return hangBrandTime;
    }

    public void setHangBrandTime(long hangBrandTime) {
        this.hangBrandTime = hangBrandTime;
    }

    public long getOnShelvesTime() {
        return onShelvesTime;
    }

    public void setOnShelvesTime(long onShelvesTime) {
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

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    private long cdDisFee;
    private long cpDisFee;
    private long backFee;
    private boolean hasBackFee;
    private long finishTime;

    public String getReceiveClothesTime() {
        return receiveClothesTime;
    }

    public void setReceiveClothesTime(String receiveClothesTime) {
        this.receiveClothesTime = receiveClothesTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }


    public List<String> getWashEffect() {
        return washEffect;
    }


    public void setWashEffect(List<String> washEffect) {
        this.washEffect = washEffect;
    }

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

    private String orderId;

    private List<String> washEffect;

    public List<EmegencyDryCleanPriceBean> getDryClean() {
        return dryClean;
    }

    public void setDryClean(List<EmegencyDryCleanPriceBean> dryClean) {
        this.dryClean = dryClean;
    }

    /**
     * dryClean drives both price helpers. When it is null, getDryCleanName returns null and
     * getClothePrice returns 0.
     */
    private List<EmegencyDryCleanPriceBean> dryClean;

    /**
     * Builds one display line. The checked main item comes first, as its name and its transient
     * tprice; each dryClean item follows as its dcName and getPrice. Every amount is passed
     * through AmountUtils.changeF2Y after a ¥ sign, and the entries are joined by three spaces.
     * For a checked main item A and items B and C the result reads like A ¥a   B ¥b   C ¥c. A null
     * dryClean returns null even when the main item is checked, while an empty list yields the
     * main item alone.
     */
    public String getDryCleanName() {
        if (dryClean == null) {
            return null;
        }
        List<String> dryCleanName = new ArrayList<>();
        dryCleanName.clear();

        // Any exception thrown while building is printed, and the line collected so far is still
        // returned, so a failure partway drops the remaining items.
        try {
            if (mainEmegencyDryCleanPriceBean != null && mainEmegencyDryCleanPriceBean.isCheck()) {
                // The main item uses getName and getTprice rather than dcName and price. Its
                // tprice must be set beforehand, or its amount is formatted from 0.
                dryCleanName.add(mainEmegencyDryCleanPriceBean.getName() + " ¥" + AmountUtils.changeF2Y(mainEmegencyDryCleanPriceBean.getTprice()));
            }
            // A null element makes dr.getDcName throw, which the catch below absorbs.
            for (EmegencyDryCleanPriceBean dr : dryClean) {
                dryCleanName.add(dr.getDcName() + " ¥" + AmountUtils.changeF2Y(dr.getPrice()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ToolsUtils.listToString(dryCleanName, "   ");
    }

    /**
     * Sums getPrice over dryClean, so an item whose price is 0 adds its compensateMoney instead,
     * and the main item is left out. Example: items priced 1500 and 0, the second with
     * compensateMoney 300, give 1800. A null or empty list returns 0.
     */
    public long getClothePrice() {
        long allMoney = 0;
        if (dryClean == null || dryClean.size() == 0) {
            return allMoney;
        }
        for (EmegencyDryCleanPriceBean dryCleanPriceBean : dryClean) {
            allMoney += dryCleanPriceBean.getPrice();
        }
        return allMoney;
    }


    /**
     * Joins flaw, front and mark photos, in that order, into a new list after labelling each group
     * with its category name (damage flaw, colour and accessory, brand mark). The labels are set
     * on the stored objects, so they also show through getFlawImg, getFrontImg and getMarkImg.
     * Factory photos are not included.
     */
    public List<FlawImgBwan> getNameAllImg() {
        List<FlawImgBwan> allImg = new ArrayList<>();
        List<FlawImgBwan> flawImg = getFlawImg();
        // getFlawImg never returns null, so the size test is what skips an empty group.
        if (flawImg != null && flawImg.size() > 0) {
            for (FlawImgBwan tempFlawImg : flawImg
                    ) {
                tempFlawImg.setName("破损瑕疵");
            }
            allImg.addAll(flawImg);
        }
        List<FlawImgBwan> frontImg = getFrontImg();
        if (frontImg != null && frontImg.size() > 0) {
            for (FlawImgBwan tempFlawImg : frontImg
                    ) {
                tempFlawImg.setName("颜色附件");
            }
            // Inserting at allImg.size() appends, which keeps the flaw, front, mark order.
            allImg.addAll(allImg.size(), frontImg);
        }
        List<FlawImgBwan> markImg = getMarkImg();
        if (markImg != null && markImg.size() > 0) {
            for (FlawImgBwan tempFlawImg : markImg
                    ) {
                tempFlawImg.setName("品牌标识");
            }
            allImg.addAll(allImg.size(), markImg);
        }

        return allImg;
    }

    /**
     * Reads fields directly, so a null photo list prints as null rather than [], and the nested
     * clothes bean is printed through its own toString. The output leaves out isSelect, isChecked,
     * payFlag, factoryImg and the realPrice through onAccountFee price fields.
     */
    @Override
    public String toString() {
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
                ", mainEmegencyDryCleanPriceBean=" + mainEmegencyDryCleanPriceBean +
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

    /**
     * Starts at 1 for beans made by the constructor. Being transient, it is skipped by Java
     * serialization, which also does not rerun this initializer on restore, so a deserialized bean
     * reports 0.
     */
    private transient int count = 1;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 加急标志
     */
    private boolean isUrgent;
    /**
     * A nested bean of the same type, set only through setClothes and printed inside toString.
     */
    private EmegencyClotheBean clothes;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getOutStockToMainTime() {
        return outStockToMainTime;
    }

    public String getHangerCode() {
        return hangerCode;
    }

    public void setHangerCode(String hangerCode) {
        this.hangerCode = hangerCode;
    }

    public void setOutStockToMainTime(long outStockToMainTime) {
        this.outStockToMainTime = outStockToMainTime;
    }

    public long getInStockToMainTime() {
        return inStockToMainTime;
    }

    public void setInStockToMainTime(long inStockToMainTime) {
        this.inStockToMainTime = inStockToMainTime;
    }

    public EmegencyClotheBean getClothes() {
        return clothes;
    }

    public void setClothes(EmegencyClotheBean clothes) {
        this.clothes = clothes;
    }

    public String getBranchShopName() {
        return branchShopName;
    }

    public void setBranchShopName(String branchShopName) {
        this.branchShopName = branchShopName;
    }

    public long getInStockToBranchTime() {
        return inStockToBranchTime;
    }

    public void setInStockToBranchTime(long inStockToBranchTime) {
        this.inStockToBranchTime = inStockToBranchTime;
    }

    public long getOutStockToBranchTime() {
        return outStockToBranchTime;
    }

    public void setOutStockToBranchTime(long outStockToBranchTime) {
        this.outStockToBranchTime = outStockToBranchTime;
    }

    public String getWashingMark() {
        return washingMark;
    }

    public void setWashingMark(String washingMark) {
        this.washingMark = washingMark;
    }

    private String washingMark;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 破损瑕疵
     */
    private List<FlawImgBwan> flawImg;
    /**
     * 前置图片
     */
    private List<FlawImgBwan> frontImg;
    /**
     * 标识
     */

    private List<FlawImgBwan> markImg = new ArrayList<>();

    /**
     * 工厂厂照
     */

    private List<FlawImgBwan> factoryImg;

    /**
     * Returns a new empty list when the field is null. That list is not stored, so adding to it
     * leaves the bean unchanged, while a non-null field is returned as is and changes made by the
     * caller reach the bean.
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
     * Follows the same null fallback as getFlawImg; markImg also receives an empty list at its
     * declaration.
     */
    public List<FlawImgBwan> getMarkImg() {
        if (markImg == null) {
            return new ArrayList<>();
        }
        return markImg;
    }

    /**
     * markImg already holds a list from its initializer, so it is only cleared here; the other
     * three photo lists are created here. A new bean therefore starts with four empty, non-null
     * photo lists, and clearing the freshly made lists has no effect.
     */
    public EmegencyClotheBean() {
        markImg.clear();
        frontImg = new ArrayList<>();
        frontImg.clear();
        flawImg = new ArrayList<>();
        flawImg.clear();
        factoryImg = new ArrayList<>();
        factoryImg.clear();
    }

    public void setMarkImg(List<FlawImgBwan> markImg) {
        this.markImg = markImg;
    }

    /**
     * Unlike the other photo getters, this one relabels every stored factory photo with the
     * factory-photo name on each call and returns the field itself. A null field yields an empty
     * list that is not stored.
     */
    public List<FlawImgBwan> getFactoryImg() {
        if (factoryImg == null) {
            return new ArrayList<>();
        }
        for (FlawImgBwan flawImgBwan : factoryImg
                ) {
            flawImgBwan.setName("工厂照片");
        }
        return factoryImg;
    }

    public void setFactoryImg(List<FlawImgBwan> factoryImg) {
        this.factoryImg = factoryImg;
    }

    /**
     * 破损图片名称取
     */

    public List<FlawImgBwan> getFlawImgName() {
        // Copies the flaw photos into a new list after labelling each stored object as a damage
        // flaw. The list is new, but its elements are the bean's own.
        List<FlawImgBwan> allImg = new ArrayList<>();
        List<FlawImgBwan> flawImg = getFlawImg();
        if (flawImg != null && flawImg.size() > 0) {
            for (FlawImgBwan tempFlawImg : flawImg
                    ) {
                tempFlawImg.setName("破损瑕疵");
            }
            allImg.addAll(flawImg);
        }

        return allImg;
    }

    /**
     * Does the same as getFlawImgName for front photos, labelling each as colour and accessory.
     */
    public List<FlawImgBwan> getFrontImgName() {
        List<FlawImgBwan> allImg = new ArrayList<>();
        List<FlawImgBwan> frontImg = getFrontImg();
        if (frontImg != null && frontImg.size() > 0) {
            for (FlawImgBwan tempFlawImg : frontImg
                    ) {
                tempFlawImg.setName("颜色附件");
            }
            allImg.addAll(frontImg);
        }

        return allImg;
    }

    /**
     * 品牌标识
     */
    public List<FlawImgBwan> getMarkImgName() {
        // Relabels the stored mark photos in place, so a later getMarkImg or getNameAllImg returns
        // the same labelled objects.
        List<FlawImgBwan> allImg = new ArrayList<>();
        List<FlawImgBwan> markImg = getMarkImg();
        if (markImg != null && markImg.size() > 0) {
            for (FlawImgBwan tempFlawImg : markImg
                    ) {
                tempFlawImg.setName("品牌标识");
            }
            allImg.addAll(markImg);
        }

        return allImg;
    }

    private String cid;
    //衣服类型名称
    private String name;
    //衣服id
    private String id;
    /**
     * 状态
     */
    private int status;

    /**
     * autograph also holds FlawImgBwan items, but none of the photo helpers read or relabel it.
     */
    private List<FlawImgBwan> autograph;

    private String branchShopName;
    /**
     * 分店接收衣物
     */
    private long inStockToBranchTime;
    /**
     * 分店出库
     */
    private long outStockToBranchTime;
    /**
     * 电商出库衣物
     */
    private long outStockToMainTime;
    /**
     * 电商接收衣物
     */
    private long inStockToMainTime;
}
