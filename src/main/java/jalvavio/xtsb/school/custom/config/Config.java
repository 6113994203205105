/*
 * Holds the app's static configuration: tab bar content, per-page title-bar settings,
 * personal-centre menus and server addresses. Most groups are parallel arrays read by index, so
 * their entries must stay aligned and of matching length when an item is added or removed. AID and
 * PID are the only values changed at run time; MyApplication fills them from saved data at
 * start-up.
 */
package jalvavio.xtsb.school.custom.config;

import jalvavio.xtsb.school.R;

/**
 * 应用配置：标签栏、页面、个人中心菜单与服务器地址
 */
public class Config {
    /** 学校与项目号，网页可通过 setID 修改 */
    public static String AID = "";
    /**
     * MyApplication overwrites this only when an AID is already saved, so a saved PID is never
     * loaded without an AID.
     */
    public static String PID = "";

    /** 设备注册服务器 */
    public static String target_base_url = "http://www.service-host.example";

    /** 标签栏文字、图标；最后一个标签为个人中心 */
    public static String[] names = {"首页", "消息", "我的"};
    /**
     * icon_on and icon_no pair with names by index, so all three must keep the same length.
     */
    public static int[] icon_on = {R.drawable.tab_home_on, R.drawable.tab_message_on, R.drawable.tab_mine_on};
    public static int[] icon_no = {R.drawable.tab_home_no, R.drawable.tab_message_no, R.drawable.tab_mine_no};
    /** 每个标签一个网页（个人中心除外） */
    public static String[] urls = {
            "http://sc.campus-portal.example/leave/static/app/index.html",
            "http://sc.campus-portal.example/leave/static/app/message.html"};
    /** 每个标签的标题，"" 不显示标题栏 */
    public static String[] titles = {"", "消息", "个人中心"};

    /** 学校网页所在主机：只有这些网页可使用 JS 桥（window.android）和定位 */
    public static String[] WEB_HOSTS = {"sc.campus-portal.example", "webapp.example", "portal.example",
            "sc.vendor.example", "school.example"};

    /** 打开时不显示加载图的页面 */
    public static String[] preurls = {"sc.campus-portal.example/leave/static/app/index.html"};

    /** 轨迹页面 */
    public static String GUIJI = "http://sc.campus-portal.example/leave/static/app/track.html";

    /** 页面配置：地址片段、标题栏、返回键、添加键、底栏（1 显示）、添加页地址 */
    public static String[] PAGE_URLS = {"leave/static/app/track.html", "leave/static/app/mylist.html", "static/app/message.html"};
    /**
     * Position i in each of these five arrays describes the page at PAGE_URLS[i]. An empty add URL
     * marks a page that has no add page.
     */
    public static int[] PAGE_TITLE = {1, 1, 1};
    public static int[] PAGE_LEFT = {1, 1, 1};
    public static int[] PAGE_RIGHT = {1, 0, 0};
    public static int[] PAGE_BOTTOM = {0, 0, 0};
    public static String[] PAGE_ADDURL = {"http://sc.campus-portal.example/leave/static/app/addtrack.html", "", ""};

    /** 个人中心上方菜单：url:地址 / local:功能 */
    public static String[] H_MENU_TEXT = {"我的轨迹", "人脸签到"};
    /**
     * Each image and function pairs by index with H_MENU_TEXT.
     */
    public static int[] H_MENU_IMAGE = {R.drawable.ic_menu_track, R.drawable.ic_menu_face};
    /**
     * Built from GUIJI when the class loads, so changing GUIJI at run time does not update this
     * entry.
     */
    public static String[] H_MENU_FUNCTION = {"url:" + GUIJI, "local:face"};

    /** 个人中心下方菜单 */
    public static String[] MENU_TEXT = {"我的消息", "退出"};
    /**
     * Pairs by index with MENU_TEXT and MENU_FUNCTION.
     */
    public static int[] MENU_IMAGE = {R.drawable.ic_menu_message, R.drawable.ic_menu_quit};
    public static String[] MENU_FUNCTION = {"url:http://sc.campus-portal.example/leave/static/app/message.html", "local:quitLogin"};

    /** [0] 头像上传路径，[1] 头像绑定路径 */
    public static String[] IMG_URLS = {"/leave/filemanager/file/upload", "/ucenter/user/bindUserImgAjax"};

    /** 人脸签到、签名上传地址 */
    public static String FACE_URL = "http://sc.campus-portal.example/leave/core/manage/Sign/faceSignAjax";
    /**
     * Activity_Sign posts the signature form here through NetWork.uploadForm, and FACE_URL is
     * posted to by Activity_FaceIdent.
     */
    public static String SIGN_URL = "http://sc.campus-portal.example/leave/core/manage/Process/signAjax";
}
