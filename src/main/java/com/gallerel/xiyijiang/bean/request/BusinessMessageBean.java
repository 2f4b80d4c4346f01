/*
 * A set of merchant push messages with an unread count, both set only by reflection;
 * getMerchantPushMsgList returns the bean's own list.
 */
package com.gallerel.xiyijiang.bean.request;

import java.util.List;

public class BusinessMessageBean {
    private List<BusinessMessageBean.MerchantPushMsgListDTO> merchantPushMsgList;
    private int unreadNum;

    public List<BusinessMessageBean.MerchantPushMsgListDTO> getMerchantPushMsgList() {
        return merchantPushMsgList;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    /**
     * One message, whose isRead is an int rather than a boolean and is the only field with a
     * setter.
     */
    public static class MerchantPushMsgListDTO {
        private String content;
        private int isRead;
        private String msgId;
        private int notifyType;
        private String showTime;
        private String title;

        public String getContent() {
            return content;
        }

        public int getIsRead() {
            return isRead;
        }

        /**
         * Changes only this message; unreadNum in the outer bean stays as parsed, so the caller
         * must adjust any count shown from getUnreadNum.
         */
        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public String getMsgId() {
            return msgId;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getTitle() {
            return title;
        }
    }
}
