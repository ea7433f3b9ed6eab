/*
 * Data access for configuration rows. It adds a lookup of a single row by its propertyName column
 * to the inherited DAO operations.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * dao for the configuration
 * 
 */
public class ConfigurationDBManager extends ItemDispenseBaseDaoImpl<ConfigurationDTO, Long> {

    public static final String TAG = ConfigurationDBManager.class.getName();

    /**
     * Constructor
     * 
     * @param dataClass
     * @throws SQLException
     */
    public ConfigurationDBManager(Class<ConfigurationDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Constructor
     * 
     * @param connectionSource
     * @throws SQLException
     */
    public ConfigurationDBManager(ConnectionSource connectionSource) throws SQLException {
        // Binds the DAO to the given connection, with the entity class fixed to ConfigurationDTO.
        super(connectionSource, ConfigurationDTO.class);
    }

    /**
     * get the value of configuration by property name
     * 
     * @param propertyName
     * @return
     */
    public ConfigurationDTO getConfigurationByPropertyName(String propertyName) {
        // Stays null when no row matches or when the query throws. The exception is logged, not
        // thrown, so callers must check for null. When several rows match, only the first one
        // returned is used.
        ConfigurationDTO configurationDTO = null;
        try {
            configurationDTO = queryBuilder().where().eq("propertyName", propertyName).queryForFirst();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }

        return configurationDTO;
    }

}
