/*
 * Maps a log row to the LogDb table through ORMLite, with LogDbManager as its DAO class.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.LogDbManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One log entry written while debug mode is on.
 */
@DatabaseTable(daoClass = LogDbManager.class, tableName = "LogDb")
public class LogDb {

    /**
     * The database assigns the id when the row is created.
     */
    @DatabaseField(generatedId = true, dataType = DataType.LONG, canBeNull = false)
    private long id;

    @DatabaseField(dataType = DataType.LONG, canBeNull = false)
    private long logTimestamp;

    /**
     * Width 1 gives the level column room for one character.
     */
    @DatabaseField(width = 1, dataType = DataType.STRING)
    private String level;

    @DatabaseField(dataType = DataType.STRING)
    private String tag;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String message;

    /**
     * ORMLite uses this no-argument constructor to build rows that it reads back.
     */
    public LogDb() {
    }

    public LogDb(String level, String tag, String message) {
        // The time is taken in epoch milliseconds when the object is built, not when it is saved.
        this.logTimestamp = System.currentTimeMillis();
        this.level = level;
        this.tag = tag;
        this.message = message;
    }
}
