package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A film in a user's watch history on this device, with the episode last watched. */
@Entity(tableName = "watch_history")
public class WatchHistory {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long uid;
    public String movieId;
    public String episodeId;
    /** When the film was first opened (ms). */
    public long firstAccessTime;
}
