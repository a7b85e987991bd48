/*
 * Only selected has a setter. The four strings are set once by the constructor and read through
 * getters, so a row's tick can change while its text stays fixed. All five fields stay
 * package-visible and are not final.
 */
package ir.zalnetia.shahrvandi_qazvin;

/**
 * One row of a message list: text, date, time, tracking number and whether its check box is ticked.
 */
public class States {

    String title = null;
    String date = null;
    String time = null;
    String code = null;
    boolean selected = false;

    public States(String title, String date, String time, String code, boolean selected) {
        this.title = title;
        this.date = date;
        this.time = time;
        this.code = code;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
