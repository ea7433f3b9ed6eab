/*
 * Typed data-access object for WebUserDTO rows keyed by Long. Both constructors defer to the
 * shared base class, and no queries are added here.
 */
package abs.itemdispense.dao;

import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.WebUserDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class WebUserDBManager extends ItemDispenseBaseDaoImpl<WebUserDTO, Long> {

    public WebUserDBManager(Class<WebUserDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public WebUserDBManager(ConnectionSource connectionSource,
            Class<WebUserDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
