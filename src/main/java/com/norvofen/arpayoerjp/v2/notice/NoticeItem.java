/*
 * Holds one notice: the constructor sets all four fields and the class offers only getters, so an
 * item does not change after it is built; regDe and noticeSttus keep the text they were given.
 */
package com.norvofen.arpayoerjp.v2.notice;

/**
 * One store notice from m.getNoticeList.do. noticeSttus is "P" (on) or "S" (off).
 */
public class NoticeItem {
    private int noticeId;
    private String noticeComment;
    private String noticeSttus;
    private String regDe;

    public NoticeItem(int noticeId, String storeId, String noticeComment, String noticeSttus, String regDe) {
        this.noticeId = noticeId;
        this.noticeComment = noticeComment;
        this.noticeSttus = noticeSttus;
        this.regDe = regDe;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getNoticeComment() {
        return noticeComment;
    }

    public String getNoticeSttus() {
        return noticeSttus;
    }

    public String getRegDe() {
        return regDe;
    }
}
