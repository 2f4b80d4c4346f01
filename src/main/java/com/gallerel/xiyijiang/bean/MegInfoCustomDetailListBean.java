/*
 * Holds a list of UserMsgListDTO messages, each with a createTime string, content text, an int
 * msgType and an isMerchantMsg flag. The text, time and type have setters, so messages can be
 * built locally as well as loaded.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class MegInfoCustomDetailListBean {
    private List<MegInfoCustomDetailListBean.UserMsgListDTO> userMsgList;

    public List<MegInfoCustomDetailListBean.UserMsgListDTO> getUserMsgList() {
        return userMsgList;
    }

    public static class UserMsgListDTO {
        private String createTime;
        /**
         * A public field with no accessor, read and written directly on the object; it is false
         * unless set.
         */
        public boolean isMerchantMsg;
        private String msgContent;
        private int msgType;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }
    }
}
