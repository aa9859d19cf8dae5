/*
 * Room access to the player_history table, where rows are matched by user (uid), film (mid) and
 * episode (eid). Three lookups share one episode query, while getHistory picks a film's row with
 * the largest updateTime.
 */
package com.solmevik.daqiantvpro.localsave.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.solmevik.daqiantvpro.localsave.room.entity.PlayerHistoryEntity;

@Dao
public interface PlayerHistoryDao {
    /**
     * LIMIT 1 returns a single row even if several share uid and eid; with no ORDER BY, which one
     * is not fixed. When no row matches, the result is null.
     */
    String BY_EPISODE = "SELECT * FROM player_history WHERE uid = :uid AND eid = :eid LIMIT 1";

    @Query(BY_EPISODE)
    PlayerHistoryEntity getByEpisode(long uid, long eid);

    @Query(BY_EPISODE)
    PlayerHistoryEntity findByEpisode(long uid, long eid);

    @Query(BY_EPISODE)
    PlayerHistoryEntity getPlayerHistory(long uid, long eid);

    /** The film's episode the user watched last. */
    @Query("SELECT * FROM player_history WHERE uid = :uid AND mid = :mid ORDER BY updateTime DESC LIMIT 1")
    PlayerHistoryEntity getHistory(long uid, long mid);

    /**
     * A plain insert fails on a primary-key conflict, whereas save replaces the existing row.
     */
    @Insert
    void insert(PlayerHistoryEntity history);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(PlayerHistoryEntity history);

    @Update
    void update(PlayerHistoryEntity history);

    @Delete
    void delete(PlayerHistoryEntity history);
}
