/*
 * Holds a date string with two file paths, labelled top and bottom. All three are set in the
 * constructor and read through getters, and no setters are declared.
 */
package jalvavio.xtsb.school.frame.bean;

public class FestivalLocalBean {
    String date;
    String topFilePath;
    String bottomFilePath;

    public FestivalLocalBean(String date, String topFilePath, String bottomFilePath) {
        this.date = date;
        this.topFilePath = topFilePath;
        this.bottomFilePath = bottomFilePath;
    }

    public String getDate() {
        return date;
    }

    public String getTopFilePath() {
        return topFilePath;
    }

    public String getBottomFilePath() {
        return bottomFilePath;
    }
}
