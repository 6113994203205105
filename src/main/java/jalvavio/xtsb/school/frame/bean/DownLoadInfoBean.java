/*
 * Pairs a download URL with the local file it should be written to; both are set only through the
 * constructor.
 */
package jalvavio.xtsb.school.frame.bean;

import java.io.File;

/**
 * 待下载的闪屏资源
 */
public class DownLoadInfoBean {
    private String url;
    private File savePath;

    public DownLoadInfoBean(String url, File savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public File getSavePath() {
        return savePath;
    }
}
