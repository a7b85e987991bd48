/*
 * Holds one follow-up record as three strings: a message title, a code id and a condition. They
 * are filled either by the four-argument constructor or by setters after the no-argument one. The
 * nested Columns constants name the table columns these fields map to, plus an _id key column that
 * has no matching field.
 */
package ir.zalnetia.shahrvandi.Data;

public class FollowUpClass {

    /**
     * The title field maps to the column "title", not to a column named after the field.
     */
    public class Columns {
        public static final String id ="_id";
        public static final String messageTitle ="title";
        public static final String codeId ="codeId";
        public static final String condition ="condition";

    }

    private String fullowUpTable;
    private String messageTitle;
    private String codeId;
    private String condition;

    public FollowUpClass() {
    }

    public FollowUpClass(String fullowUpTable, String messageTitle, String codeId, String condition) {
        // the table name is fixed; the argument is ignored
        this.fullowUpTable = "fullowUpTable";
        this.messageTitle = messageTitle;
        this.codeId = codeId;
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }
}
