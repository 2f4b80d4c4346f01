/*
 * Carries a list of pushed messages together with an unread count. Each message has a msgId, a
 * title, thumbnailContent, image strings, a showTime string, an int notifyType and an int isRead
 * flag.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class PlatformMessageBean {
    private List<PlatformMessageBean.MerchantPushMsgListDTO> merchantPushMsgList;
    /**
     * Nothing links unreadNum to the messages, so calling setIsRead on a message leaves this count
     * unchanged and callers must adjust both.
     */
    private int unreadNum;

    public List<PlatformMessageBean.MerchantPushMsgListDTO> getMerchantPushMsgList() {
        return merchantPushMsgList;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public static class MerchantPushMsgListDTO {
        private List<String> images;
        private int isRead;
        private String msgId;
        private int notifyType;
        private String showTime;
        private String thumbnailContent;
        private String title;

        public List<String> getImages() {
            return images;
        }

        public int getIsRead() {
            return isRead;
        }

        /**
         * isRead is the only message field with a setter, so a message's read flag can be changed
         * in place without building a new object.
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

        public String getThumbnailContent() {
            return thumbnailContent;
        }

        public String getTitle() {
            return title;
        }
    }
}
