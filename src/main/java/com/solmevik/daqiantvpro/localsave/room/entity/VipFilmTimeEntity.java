package com.solmevik.daqiantvpro.localsave.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The VIP time a user has on a film (eid 0) or on one episode, sent with its play-info request. */
@Entity(tableName = "vip_film_time")
public class VipFilmTimeEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long mid;
    public long eid;
    public long timeMillis;

    public long getTimeMillis() {
        return timeMillis;
    }
}
