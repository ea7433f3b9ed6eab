/*
 * Flag DAO with no methods of its own. Both constructors only pass their arguments to the base DAO
 * class, so all queries use the inherited operations.
 */
package abs.itemdispense.dao;

import abs.itemdispense.db.FlagDTO;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Dao for the Flag
 * 
 */
public class FlagDBManager extends ItemDispenseBaseDaoImpl<FlagDTO, Long> {

    /**
     * Constructor
     * 
     * @param dataClass
     * @throws SQLException
     */
    public FlagDBManager(Class<FlagDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Constructor
     * 
     * @param connectionSource
     * @throws SQLException
     */
    public FlagDBManager(ConnectionSource connectionSource, Class<FlagDTO> FlagDtoClass) throws SQLException {
        // The caller supplies the entity class together with the connection source.
        super(connectionSource, FlagDtoClass);
    }


}
