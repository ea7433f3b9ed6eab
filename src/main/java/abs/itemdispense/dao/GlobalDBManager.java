/*
 * DAO for global property rows, read by property name. queryForProperty returns the first row
 * whose propertyName column matches. queryForPropertyValue builds on it to return just the value
 * text, or the fixed string -1 when no row is found.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.GlobalDTO;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * dao for GlobalDTO
 * 
 */
public class GlobalDBManager extends ItemDispenseBaseDaoImpl<GlobalDTO, Long> {

    private static final String TAG = GlobalDBManager.class.getName();

    /**
     * Constructor
     * 
     * @param dataClass
     * @throws SQLException
     */
    public GlobalDBManager(Class<GlobalDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Constructor
     * 
     * @param connectionSource
     * @throws SQLException
     */
    public GlobalDBManager(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, GlobalDTO.class);
    }

    /**
     * get property value by property name
     * 
     * @param propertyName
     * @return
     */
    public String queryForPropertyValue(String propertyName) {
        GlobalDTO globalDTO = null;

        try {
            globalDTO = queryForProperty(propertyName);
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }

        // -1 is returned both when no row matches and when the lookup fails, so callers cannot
        // tell those two cases apart.
        return globalDTO != null ? globalDTO.getPropertyValue() : "-1";
    }

    /**
     * get GlobalDTO by property name
     * 
     * @param propertyName
     * @return GlobalDTO
     */
    public GlobalDTO queryForProperty(String propertyName) {
        GlobalDTO globalDTO = null;
        try {
            // On a query error the exception is logged and null is returned, the same result as
            // when no row matches.
            globalDTO = queryBuilder().where().eq("propertyName", propertyName).queryForFirst();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }

        return globalDTO;
    }

}
