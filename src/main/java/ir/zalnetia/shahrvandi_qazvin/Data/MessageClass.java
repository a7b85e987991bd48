/*
 * Carries one citizen message as a mutable bean: its text, title, address, subject and area ids,
 * image and record strings, a code id, two dates and two int flags. A caller either passes every
 * value through the long constructor or starts empty and uses the setters. The nested Columns
 * class gives the storage key name for each field, so code that writes or reads rows uses those
 * names.
 */
package ir.zalnetia.shahrvandi_qazvin.Data;

import android.provider.BaseColumns;

public class MessageClass {

    /**
     * This is the only public field, and it holds "messageTable" after either constructor.
     */
    public String messageTable="messageTable";
    private String message;
    private String messageTitle;
    private String grupSubjectId;
    private String subjectId;
    /**
     * The three area ids stay as separate string fields, each with its own column, rather than one
     * collection.
     */
    private String areaId1;
    private String areaId2;
    private String areaId3;
    private String messageAddress;
    private String image;
    private String record;
    private String codeId;
    /**
     * The dates are stored as strings and nothing here parses or checks them, so their format is
     * whatever the caller supplies.
     */
    private String dateSave;
    private String dateSend;
    /**
     * The flags are primitives, so the no-arg constructor leaves both at 0 rather than null.
     */
    private int saveFlage;
    private int sendFlage;
    public MessageClass() {}

    /**
     * Arguments are positional and mostly Strings, so the compiler cannot catch a swap.
     * messageAddress comes fourth here, before grupSubjectId, even though the field declarations
     * list it later. The last two ints are saveFlage and then sendFlage.
     */
    public MessageClass(String messageTable, String message, String messageTitle,String messageAddress, String grupSubjectId, String subjectId, String areaId1, String areaId2, String areaId3, String image, String record, String codeId, String dateSave, String dateSend, int saveFlage, int sendFlage) {
        this.messageTable = "messageTable";
        this.message = message;
        this.messageTitle = messageTitle;
        this.grupSubjectId = grupSubjectId;
        this.subjectId = subjectId;
        this.areaId1 = areaId1;
        this.areaId2 = areaId2;
        this.areaId3 = areaId3;
        this.messageAddress = messageAddress;
        this.image = image;
        this.record = record;
        this.codeId = codeId;
        this.dateSave = dateSave;
        this.dateSend = dateSend;
        this.saveFlage = saveFlage;
        this.sendFlage = sendFlage;
    }

    public String getMessage() {
        return message;
    }
    public String getMessageTitle() {return messageTitle;}
    public String getGrupSubjectId() {
        return grupSubjectId;
    }
    public String getSubjectId() {return subjectId;}
    public String getAreaId1() {return areaId1;}
    public String getAreaId2() {return areaId2;}
    public String getAreaId3() {return areaId3;}
    public String getMessageAddress() {return messageAddress;}
    public String getImage() {return image;}
    public String getRecord() {return record;}
    public String getCodeId() {return codeId;}
    public int getSaveFlage() {return saveFlage;}
    public String getDateSend() {return dateSend;}
    public String getDateSave() {return dateSave;}
    public int getSendFlage() {return sendFlage;}

    public void setMessage(String message) {this.message = message;}
    public void setMessageTitle(String messageTitle) {this.messageTitle = messageTitle;}
    public void setGrupSubjectId(String grupSubjectId) {
        this.grupSubjectId = grupSubjectId;
    }
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
    public void setAreaId1(String areaId1) {
        this.areaId1 = areaId1;
    }
    public void setAreaId2(String areaId2) {
        this.areaId2 = areaId2;
    }
    public void setAreaId3(String areaId3) {
        this.areaId3 = areaId3;
    }
    public void setMessageAddress(String messageAddress) {
        this.messageAddress = messageAddress;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public void setRecord(String record) {this.record = record;}
    public void setCodeId(String codeId) {this.codeId = codeId;}
    public void setSaveFlage(int saveFlage) {this.saveFlage = saveFlage;}
    public void setDateSend(String dateSend) {this.dateSend = dateSend;}
    public void setDateSave(String dateSave) {this.dateSave = dateSave;}
    public void setSendFlage(int sendFlage) {
        this.sendFlage = sendFlage;
    }

    /**
     * Most keys match their field names. The exceptions are messageTitle, which maps to "title",
     * and messageAddress, which maps to "address". Keep these in step with whatever reads the
     * stored rows back.
     */
    public class Columns {
        /**
         * Uses Android's standard _id row name.
         */
        public static final String id = BaseColumns._ID;
        public static final String message = "message";
        public static final String messageTitle = "title";
        public static final String messageAddress = "address";
        public static final String grupSubjectId = "grupSubjectId";
        public static final String subjectId = "subjectId";
        public static final String areaId1 = "areaId1";
        public static final String areaId2 = "areaId2";
        public static final String areaId3 = "areaId3";
        public static final String image = "image";
        public static final String record = "record";
        public static final String codeId="codeId";
        public static final String saveFlage="saveFlage";
        public static final String dateSend = "dateSend";
        public static final String dateSave = "dateSave";
        public static final String sendFlage = "sendFlage";
    }

}
