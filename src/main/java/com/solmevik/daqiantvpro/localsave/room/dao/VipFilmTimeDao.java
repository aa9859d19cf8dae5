/*
 * Room lookups on vip_film_time by film id. getFilmTime fixes eid at 0, while getEpisodeTime takes
 * eid as a parameter; each yields null when nothing matches.
 */
package com.solmevik.daqiantvpro.localsave.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.solmevik.daqiantvpro.localsave.room.entity.VipFilmTimeEntity;

@Dao
public interface VipFilmTimeDao {
    @Query("SELECT * FROM vip_film_time WHERE mid = :mid AND eid = 0 LIMIT 1")
    VipFilmTimeEntity getFilmTime(long mid);

    @Query("SELECT * FROM vip_film_time WHERE mid = :mid AND eid = :eid LIMIT 1")
    VipFilmTimeEntity getEpisodeTime(long mid, long eid);
}
