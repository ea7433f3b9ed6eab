/*
 * Customer DAO that adds nothing to the inherited base operations. Its two constructors only pass
 * the entity class, and optionally a connection source, to the base class.
 */
package abs.itemdispense.dao;

import abs.itemdispense.db.CustomerDTO;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * @see ItemDispenseBaseDaoImpl
 * 
 */
public class CustomerDBManager extends ItemDispenseBaseDaoImpl<CustomerDTO, Long> {

    /**
     * Constructor
     * 
     * @param dataClass
     * @throws SQLException
     */
    public CustomerDBManager(Class<CustomerDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Constructor
     * 
     * @param connectionSource
     * @throws SQLException
     */
    public CustomerDBManager(ConnectionSource connectionSource, Class<CustomerDTO> customerDtoClass) throws SQLException {
        // Unlike ConfigurationDBManager, the caller supplies the entity class here along with the
        // connection.
        super(connectionSource, customerDtoClass);
    }
}
