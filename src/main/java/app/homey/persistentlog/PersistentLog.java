package app.homey.persistentlog;

import androidx.room.Dao;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.PrimaryKey;
import androidx.room.Query;

import java.util.List;

public final class PersistentLog {
    @Entity(tableName = "logs")
    public static class LogEntry {
        @PrimaryKey(autoGenerate = true)
        public int uid;
        public long time;
        public String tag;
        public String line;
    }

    @Dao
    public interface LogEntryDao {
        @Insert
        void insert(LogEntry log);

        @Query("DELETE FROM logs WHERE time < :mintime")
        void deleteOldLogs(Long mintime);

        @Query("SELECT * FROM logs ORDER BY time")
        List<LogEntry> getLogs();
    }
}
