/*
 * Holds one master notice row as ActivityMasterNotice parses it; after construction only
 * readStatus can change, through setReadStatus.
 */
package com.norvofen.arpayoerjp.v2.notice;

public class MasterNotice {
    private String title;
    private String comment;
    private String regDate;
    private Integer noticeId;
    /**
     * ActivityMasterNotice sets this to 1 after a detail view returns success, and its no-notice
     * placeholder row is built with 1.
     */
    private int readStatus;

    public MasterNotice(){
    	super();
    }

    /**
     * comment is passed as an empty string by the list screen, and noticeId 0 marks that screen's
     * placeholder row.
     */
    public MasterNotice(String title, String comment, String regDate, Integer noticeId, int readStatus) {
        this.title = title;
        this.comment = comment;
        this.regDate = regDate;
        this.noticeId = noticeId;
        this.readStatus = readStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setReadStatus(int readStatus){
        this.readStatus = readStatus;
    }

    public String getRegDate() {
        return regDate;
    }

    public Integer getNoticeId() {
        return noticeId;
    }

    public int getReadStatus(){
        return readStatus;
    }

    /**
     * readStatus is left out of this text form.
     */
    @Override
    public String toString() {
        return "MasterNoticeVO{" +
                "masterNoticeTitle:'" + title + '\'' +
                ", masterNoticeComment:'" + comment + '\'' +
                ", regDe:'" + regDate + '\'' +
                ", masterNoticeId:" + noticeId +
                '}';
    }
}
