/*
 * Typed data-access object for ProductDTO rows keyed by Long, with no queries of its own. Both
 * constructors pass their arguments straight to the shared base class.
 */
package abs.itemdispense.dao;

import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.ProductDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ProductDBManager extends ItemDispenseBaseDaoImpl<ProductDTO, Long> {

    public ProductDBManager(Class<ProductDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public ProductDBManager(ConnectionSource connectionSource,
            Class<ProductDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
