/*
 * Holds one episode-list entry. The id, number, title and selection come through the constructor,
 * while the vip and first-look tags start false and are set afterwards through their setters.
 */
package com.solmevik.daqiantvpro.bean.respon;

/** An episode as the film page's episode list shows it: its number or title and its tags. */
public class SeasonEpisodeBean {
    private Long id;
    private Integer number;
    private String title;
    private Boolean selected;
    private boolean vip;
    private boolean firstLook;

    public SeasonEpisodeBean(Long id, Integer number, String title, Boolean selected) {
        this.id = id;
        this.number = number;
        this.title = title;
        this.selected = selected;
    }

    public Long getId() {
        return id;
    }

    public Integer getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    /**
     * May return null, since selected is a Boolean; the vip and firstLook flags are primitives and
     * are never null.
     */
    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isFirstLook() {
        return firstLook;
    }

    public void setFirstLook(boolean firstLook) {
        this.firstLook = firstLook;
    }
}
