package com.solmevik.daqiantvpro.localsave.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.solmevik.daqiantvpro.localsave.room.dao.PlayerHistoryDao;
import com.solmevik.daqiantvpro.localsave.room.dao.VipFilmTimeDao;
import com.solmevik.daqiantvpro.localsave.room.entity.PlayerHistoryEntity;
import com.solmevik.daqiantvpro.localsave.room.entity.VipFilmTimeEntity;

import dao.WatchHistoryDao;
import entity.WatchHistory;

/**
 * The app's database on the device: watch positions, watch history and VIP times. The film page
 * reads and writes it inside its coroutines on the main thread, so main-thread queries are allowed.
 */
@Database(entities = {PlayerHistoryEntity.class, WatchHistory.class, VipFilmTimeEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;
    private static Context owner;

    public abstract PlayerHistoryDao playerHistoryDao();

    public abstract WatchHistoryDao watchHistoryDao();

    public abstract VipFilmTimeDao vipFilmTimeDao();

    /** The database of the application that [context] belongs to, opened once per application. */
    public static AppDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || owner != app) {
            synchronized (AppDatabase.class) {
                if (instance == null || owner != app) {
                    if (instance != null) {
                        instance.close();
                    }
                    owner = app;
                    instance = Room.databaseBuilder(app, AppDatabase.class, "daqian.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
