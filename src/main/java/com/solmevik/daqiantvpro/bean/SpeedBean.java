package com.solmevik.daqiantvpro.bean;

/** A playback speed the player offers: the factor, its label ("1.5x") and whether it is chosen. */
public class SpeedBean {
    private final float speed;
    private final String text;
    private Boolean selected;

    public SpeedBean(float speed, String text, Boolean selected) {
        this.speed = speed;
        this.text = text;
        this.selected = selected;
    }

    public String getText() {
        return text;
    }
}
