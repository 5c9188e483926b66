/*
 * Outer holder for ResultBean, a share-content record of seven public strings with getters for
 * des, img, url and title only.
 */
package com.valbevan.rebate.javabean.app;

public class GetAppShareContentBean {

    public static class ResultBean {
        // Public so fastjson can fill them.
        public String des, img, url, title, shareType, id, remark;

        public ResultBean() {
        }

        /**
         * Sets all seven fields in declaration order; the empty constructor above remains for
         * fastjson to create instances.
         */
        public ResultBean(String des, String img, String url, String title, String shareType, String id, String remark) {
            this.des = des;
            this.img = img;
            this.url = url;
            this.title = title;
            this.shareType = shareType;
            this.id = id;
            this.remark = remark;
        }

        public String getDes() {
            return des;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
