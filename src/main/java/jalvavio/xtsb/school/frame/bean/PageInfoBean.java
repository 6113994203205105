/*
 * Immutable settings for one web page, created by MyApplication.getMap_title from the Config PAGE_
 * arrays at a shared index. Each int is a show flag, and addurl may be empty when the page has no
 * add page.
 */
package jalvavio.xtsb.school.frame.bean;

/**
 * 页面配置：标题栏、返回、添加按钮、底栏（1 显示）与添加页地址
 */
public class PageInfoBean {
    private int title;
    private int left;
    private int right;
    private int bottom;
    private String addurl;

    public PageInfoBean(int title, int left, int right, int bottom, String addurl) {
        this.title = title;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.addurl = addurl;
    }

    public int getTitle() {
        return title;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public String getAddurl() {
        return addurl;
    }
}
