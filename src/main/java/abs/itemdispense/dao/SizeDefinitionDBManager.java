/*
 * Typed data-access object for SizeDefinitionDTO rows keyed by Long. It defines no queries of its
 * own, so all reads and writes come from the shared base class.
 */
package abs.itemdispense.dao;

import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.SizeDefinitionDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class SizeDefinitionDBManager extends ItemDispenseBaseDaoImpl<SizeDefinitionDTO, Long> {

    public SizeDefinitionDBManager(Class<SizeDefinitionDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public SizeDefinitionDBManager(ConnectionSource connectionSource, Class<SizeDefinitionDTO> type) throws SQLException {
        super(connectionSource, type);
    }

}
