/*
 * Room access to watch_history: three lookups (by film, by film and episode, by user and film)
 * each return the first matching row or null, and update rewrites the row matched by its primary
 * key.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Update;

import entity.WatchHistory;

@Dao
public interface WatchHistoryDao {
    @Query("SELECT * FROM watch_history WHERE movieId = :movieId LIMIT 1")
    WatchHistory getByMovie(long movieId);

    @Query("SELECT * FROM watch_history WHERE movieId = :movieId AND episodeId = :episodeId LIMIT 1")
    WatchHistory getByEpisode(long movieId, long episodeId);

    @Query("SELECT * FROM watch_history WHERE uid = :uid AND movieId = :movieId LIMIT 1")
    WatchHistory getHistory(long uid, String movieId);

    @Update
    void update(WatchHistory history);
}
