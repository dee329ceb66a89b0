package com.melvivan.utman.beans;

/**
 * One page of the connect/activate guide: title, body, image and either an extra text or three
 * help links; the missing ones are "".
 */
public class GuideBean {
    private final String title;
    private final String bodyText;
    private final int imgId;
    private String extraText = "";
    private String link1 = "";
    private String link2 = "";
    private String link3 = "";

    public GuideBean(String title, String bodyText, int imgId) {
        this.title = title;
        this.bodyText = bodyText;
        this.imgId = imgId;
    }

    public GuideBean(String title, String bodyText, int imgId, String extraText) {
        this(title, bodyText, imgId);
        this.extraText = extraText;
    }

    public GuideBean(String title, String bodyText, int imgId, String link1, String link2, String link3) {
        this(title, bodyText, imgId);
        this.link1 = link1;
        this.link2 = link2;
        this.link3 = link3;
    }

    public String getTitle() {
        return title;
    }

    public String getBodyText() {
        return bodyText;
    }

    public int getImgId() {
        return imgId;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getLink1() {
        return link1;
    }

    public String getLink2() {
        return link2;
    }

    public String getLink3() {
        return link3;
    }
}
