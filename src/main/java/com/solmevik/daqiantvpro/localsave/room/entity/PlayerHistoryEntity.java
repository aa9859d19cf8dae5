package com.solmevik.daqiantvpro.localsave.room.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** Where a user (uid 0: no one signed in) stopped watching an episode, on this device. */
@Entity(tableName = "player_history")
public class PlayerHistoryEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long uid;
    /** The film id. */
    public long mid;
    public long eid;
    /** The episode's index in the film's list. */
    public int index;
    /** The position (s). */
    public int playTime;
    /** When the row was written (ms). */
    public long updateTime;
    public String name;
    /** The episode's length (s). */
    public int duration;
    public int movieType;

    public PlayerHistoryEntity() {
    }

    @Ignore
    public PlayerHistoryEntity(long id, long uid, long mid, long eid, int index, int playTime, long updateTime,
                               String name, int duration, int movieType) {
        this.id = id;
        this.uid = uid;
        this.mid = mid;
        this.eid = eid;
        this.index = index;
        this.playTime = playTime;
        this.updateTime = updateTime;
        this.name = name;
        this.duration = duration;
        this.movieType = movieType;
    }
}
