/*
 * Groups counts, flags, printer info, unread and order totals, merchant configuration switches,
 * service status and image capacity into one object. Most fields are public and also have matching
 * getters and setters, so callers may read them either way, and nothing validates or derives any
 * value. The nested classes are inner and non-static, so creating one needs an enclosing
 * IndexBean. MerchantConfig and ModelSwitch give getters only for their private fields, so no
 * method shown here fills those fields.
 */
package com.gallerel.xiyijiang.bean.request;

import com.gallerel.xiyijiang.bean.ClothesImgCapacity;
import com.gallerel.xiyijiang.bean.CreateTimeBean;
import com.gallerel.xiyijiang.bean.ServiceStatus;

public class IndexBean {
    public int count;
    /**
     * permission is typed Object, so whatever is stored comes back uncast and callers must check
     * its type before use.
     */
    public Object permission;
    public UnreadTotalDTO unreadTotal;
    public MerchantConfig merchantConfig;

    public int universal;

    public MerchantConfig getMerchantConfig() {
        return merchantConfig;
    }

    public void setMerchantConfig(MerchantConfig merchantConfig) {
        this.merchantConfig = merchantConfig;
    }

    public int getUniversal() {
        return universal;
    }

    public void setUniversal(int universal) {
        this.universal = universal;
    }

    public boolean forceUpdate;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * supportPoint is a Boolean, not a boolean: isSupportPoint returns null when unset, and
     * testing that directly in an if throws NullPointerException. Because the getter returns
     * Boolean, bean introspection does not treat an is-prefixed method as this property's reader.
     */
    public Boolean supportPoint;

    public Boolean isSupportPoint() {
        return supportPoint;
    }

    public void setSupportPoint(Boolean supportPoint) {
        this.supportPoint = supportPoint;
    }

    public PrintInfoDTO printInfo;

    public PrintInfoDTO getPrintInfo() {
        return printInfo;
    }

    public void setPrintInfo(PrintInfoDTO printInfo) {
        this.printInfo = printInfo;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Object getPermission() {
        return permission;
    }

    public void setPermission(Object permission) {
        this.permission = permission;
    }

    public UnreadTotalDTO getUnreadTotal() {
        return unreadTotal;
    }

    public void setUnreadTotal(UnreadTotalDTO unreadTotal) {
        this.unreadTotal = unreadTotal;
    }

    public int photoCount;

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    /**
     * pointOrderCount is private, unlike the neighbouring public counters, so it is reached only
     * through its getter and setter.
     */
    private int pointOrderCount;

    public int getPointOrderCount() {
        return pointOrderCount;
    }

    public void setPointOrderCount(int pointOrderCount) {
        this.pointOrderCount = pointOrderCount;
    }

    public int shopValue;

    public int getShopValue() {
        return shopValue;
    }

    public void setShopValue(int shopValue) {
        this.shopValue = shopValue;
    }

    public AllOrderCountDTO allOrderCount;

    public AllOrderCountDTO getAllOrderCount() {
        return allOrderCount;
    }

    public void setAllOrderCount(AllOrderCountDTO allOrderCount) {
        this.allOrderCount = allOrderCount;
    }

    /**
     * orderMark is public and has a setter, while the three ModelSwitch fields have only getters
     * and stay null unless filled from outside these methods.
     */
    public class MerchantConfig {
        private ModelSwitch clothesPhoto;
        private ModelSwitch clothesTidy;
        public int orderMark;

        private ModelSwitch wechatOnline;

        public int getOrderMark() {
            return orderMark;
        }

        public void setOrderMark(int orderMark) {
            this.orderMark = orderMark;
        }

        public ModelSwitch getClothesPhoto() {
            return clothesPhoto;
        }

        public ModelSwitch getClothesTidy() {
            return clothesTidy;
        }

        public ModelSwitch getWechatOnline() {
            return wechatOnline;
        }
    }

    /**
     * flag reads false and createTime reads null until something outside these getters fills them.
     */
    public class ModelSwitch {
        private boolean flag;
        private CreateTimeBean createTime;

        public boolean getFlag() {
            return flag;
        }

        public CreateTimeBean getCreateTime() {
            return createTime;
        }
    }

    /**
     * Wraps a single int, so reading the unread count takes getUnreadTotal().getUnread(), and the
     * outer getter returns null while unset.
     */
    public class UnreadTotalDTO {
        public int unread;

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }
    }

    /**
     * The inner field shares the outer field's name, so reading the number takes
     * getAllOrderCount().getAllOrderCount(), and the outer call returns null while unset.
     */
    public class AllOrderCountDTO {
        public int allOrderCount;

        public int getAllOrderCount() {
            return allOrderCount;
        }

        public void setAllOrderCount(int allOrderCount) {
            this.allOrderCount = allOrderCount;
        }
    }

    /**
     * isBindPrinter and printerStatus are ints, not booleans or enums, so any integer is stored
     * and returned unchanged.
     */
    public class PrintInfoDTO {
        public int isBindPrinter;
        public String printerEn;
        public int printerStatus;

        public int getIsBindPrinter() {
            return isBindPrinter;
        }

        public void setIsBindPrinter(int isBindPrinter) {
            this.isBindPrinter = isBindPrinter;
        }

        public String getPrinterEn() {
            return printerEn;
        }

        public void setPrinterEn(String printerEn) {
            this.printerEn = printerEn;
        }

        public int getPrinterStatus() {
            return printerStatus;
        }

        public void setPrinterStatus(int printerStatus) {
            this.printerStatus = printerStatus;
        }
    }

    /**
     * serviceStatus and clothesImgCapacity are private, unlike most fields above, and stay null
     * until their setters run.
     */
    private ServiceStatus serviceStatus;

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(ServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    private ClothesImgCapacity clothesImgCapacity;

    public ClothesImgCapacity getClothesImgCapacity() {
        return clothesImgCapacity;
    }

    public void setClothesImgCapacity(ClothesImgCapacity clothesImgCapacity) {
        this.clothesImgCapacity = clothesImgCapacity;
    }
}
