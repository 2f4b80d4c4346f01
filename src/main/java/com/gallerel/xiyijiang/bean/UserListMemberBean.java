/*
 * Holds a list of member records with a count. Each ListDTO entry keeps its ids, names, phones,
 * times and several int codes as plain fields, and may carry a nested WxInfoBean with avatarUrl
 * and nickName. The entry's ids (_id, merchantId, userId, pMid) are plain strings, not IdBean.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class UserListMemberBean {
    /**
     * count is separate from list and has no setter, and nothing ties it to list.size(), so the
     * two can differ. For example, count can be 40 while the list holds only 20 entries.
     */
    private int count;
    private List<UserListMemberBean.ListDTO> list;

    public int getCount() {
        return count;
    }

    public List<UserListMemberBean.ListDTO> getList() {
        return list;
    }

    /**
     * Every field of an entry has a setter except lastTime and synType, which can only be read. A
     * screen can therefore edit most member data in place.
     */
    public static class ListDTO {
        private String _id;
        /**
         * createTime and lastTime are plain strings, not the CreateTimeBean used by other beans,
         * so this class does no date parsing or formatting.
         */
        private String createTime;
        private int defaultGroupType;
        private String fixedPhone;
        /**
         * isBindWx is an int flag, not a boolean, and nothing links it to wxInfo, so wxInfo can be
         * null whatever this flag holds.
         */
        private int isBindWx;
        private String lastTime;
        private String memberNum;
        private String merchantId;
        private String name;
        private String openid;
        private String originalShopName;
        /**
         * The accessors for pMid are named getpMid and setpMid, with a lowercase p after get and
         * set.
         */
        private String pMid;
        private int path;
        private String phone;
        private int synType;
        private int type;
        private String userId;
        private UserListMemberBean.ListDTO.WxInfoBean wxInfo;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getDefaultGroupType() {
            return defaultGroupType;
        }

        public void setDefaultGroupType(int defaultGroupType) {
            this.defaultGroupType = defaultGroupType;
        }

        public String getFixedPhone() {
            return fixedPhone;
        }

        public void setFixedPhone(String fixedPhone) {
            this.fixedPhone = fixedPhone;
        }

        public int getIsBindWx() {
            return isBindWx;
        }

        public void setIsBindWx(int isBindWx) {
            this.isBindWx = isBindWx;
        }

        public String getLastTime() {
            return lastTime;
        }

        public String getMemberNum() {
            return memberNum;
        }

        public void setMemberNum(String memberNum) {
            this.memberNum = memberNum;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getOriginalShopName() {
            return originalShopName;
        }

        public void setOriginalShopName(String originalShopName) {
            this.originalShopName = originalShopName;
        }

        /**
         * Returns the stored string as is; it is null if nothing set it.
         */
        public String getpMid() {
            return pMid;
        }

        public void setpMid(String pMid) {
            this.pMid = pMid;
        }

        public int getPath() {
            return path;
        }

        public void setPath(int path) {
            this.path = path;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getSynType() {
            return synType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public UserListMemberBean.ListDTO.WxInfoBean getWxInfo() {
            return wxInfo;
        }

        /**
         * Replaces the whole WxInfoBean reference; passing null clears it, and later reads through
         * getWxInfo then return null.
         */
        public void setWxInfo(UserListMemberBean.ListDTO.WxInfoBean wxInfo) {
            this.wxInfo = wxInfo;
        }

        /**
         * avatarUrl can be set and read, while nickName has only a getter, so it cannot be changed
         * through this class.
         */
        public static class WxInfoBean {
            private String avatarUrl;
            private String nickName;

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public void setAvatarUrl(String avatarUrl) {
                this.avatarUrl = avatarUrl;
            }

            public String getNickName() {
                return nickName;
            }
        }
    }
}
