/*
 * Typed data-access object for LogDb rows keyed by Long. It adds no queries of its own beyond the
 * shared base class.
 */
package abs.itemdispense.dao;

import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.LogDb;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class LogDbManager extends ItemDispenseBaseDaoImpl<LogDb, Long> {

    public LogDbManager(Class<LogDb> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Fixes the entity type to LogDb.class instead of taking it as an argument, unlike the sibling
     * managers.
     */
    public LogDbManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, LogDb.class);
    }

}
