/*
 * Holds one message detail: a MsgDTO plus the user's name and phone. MsgDTO carries a title,
 * content, a video URL, two display times and an optional JumpBean with an appId and a pagePath.
 * Everything is read-only; getJump returns null when no jump was set, so callers check it before
 * reading appId or pagePath.
 */
package com.gallerel.xiyijiang.bean;

public class MegInfoDetailBean {
    private MegInfoDetailBean.MsgDTO msg;
    private String userName;
    private String userPhone;

    public MegInfoDetailBean.MsgDTO getMsg() {
        return msg;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public static class MsgDTO {
        private String content;
        private MegInfoDetailBean.MsgDTO.JumpBean jump;
        /**
         * platformShowTime and showTime are separate strings; neither is derived from the other
         * here.
         */
        private String platformShowTime;
        private String showTime;
        private String title;
        private String videoUrl;

        public String getContent() {
            return content;
        }

        public MegInfoDetailBean.MsgDTO.JumpBean getJump() {
            return jump;
        }

        public String getPlatformShowTime() {
            return platformShowTime;
        }

        public String getShowTime() {
            return showTime;
        }

        public String getTitle() {
            return title;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public static class JumpBean {
            private String appId;
            private String pagePath;

            public String getAppId() {
                return appId;
            }

            public String getPagePath() {
                return pagePath;
            }
        }
    }
}
