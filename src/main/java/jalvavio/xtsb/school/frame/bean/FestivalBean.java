/*
 * Models the splash-resource reply: a status, then a list of entries. Each entry carries a key, a
 * showtime string and an image pair with top and bottom strings. Every field is read-only, and
 * nothing in this class assigns them. data stays null when the reply has no list.
 */
package jalvavio.xtsb.school.frame.bean;

import java.util.List;

/**
 * 闪屏2资源列表
 */
public class FestivalBean {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String key;
        private String showtime;
        private ImgBean img;

        public String getKey() {
            return key;
        }

        public String getShowtime() {
            return showtime;
        }

        public ImgBean getImg() {
            return img;
        }

        public static class ImgBean {
            private String top;
            private String bottom;

            public String getTop() {
                return top;
            }

            public String getBottom() {
                return bottom;
            }
        }
    }
}
