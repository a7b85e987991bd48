/*
 * Carries one follow-up record, made of a message title, a code id and a condition, as a plain
 * bean. Callers fill it through the constructor or the setters. The nested Columns class names the
 * storage key for each field.
 */
package ir.zalnetia.shahrvandi_qazvin.Data;

import android.provider.BaseColumns;

public class FollowUpClass {

    private String fullowUpTable;
    private String messageTitle;
    private String codeId;
    private String condition;

    /**
     * Leaves every field null until the setters fill them.
     */
    public FollowUpClass() {
    }

    public FollowUpClass(String fullowUpTable,String messageTitle, String codeId,String condition) {
        this.fullowUpTable = "fullowUpTable";
        this.messageTitle = messageTitle;
        this.codeId = codeId;
        this.condition=condition;
    }

    public String getCondition() {
        return condition;
    }
    public String getCodeId() {return codeId;}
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
    /**
     * These are compile-time constants, so they can be read as FollowUpClass.Columns.codeId
     * without any instance. The messageTitle field maps to the key "title".
     */
    public class Columns {
        /**
         * Reuses Android's standard row id column name.
         */
        public static final String id = BaseColumns._ID;
        public static final String messageTitle = "title";
        public static final String codeId = "codeId";
        public static final String condition = "condition";
    }

}
