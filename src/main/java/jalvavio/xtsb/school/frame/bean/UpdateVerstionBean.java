/*
 * Version-check reply: a status, then version, download url, versiontype and information strings
 * in a nested object. All values stay strings; nothing here parses or compares them.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 版本信息返回
 */
public class UpdateVerstionBean {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String version;
        private String url;
        private String versiontype;
        private String information;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getVersiontype() {
            return versiontype;
        }

        public String getInformation() {
            return information;
        }
    }
}
