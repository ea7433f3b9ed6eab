/*
 * Looks up UniqueItemDTO rows keyed by Long. It adds one lookup that matches a scanned code
 * against either of two identifier columns.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.UniqueItemDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@SuppressWarnings("rawtypes")
public class UniqueItemDBManager extends ItemDispenseBaseDaoImpl<UniqueItemDTO, Long> {

    private static final String TAG = UniqueItemDBManager.class.getCanonicalName();

    public UniqueItemDBManager(Class<UniqueItemDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public UniqueItemDBManager(ConnectionSource connectionSource,
            Class<UniqueItemDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns the first row whose primaryId or secondaryId equals codeId. If the code matches
     * different rows in each column, whichever row the database returns first wins. Any failure is
     * logged under TAG and yields null, exactly like no match.
     */
    @SuppressWarnings("unchecked")
    public UniqueItemDTO getUniqueItemByIdCode(String codeId) {
        UniqueItemDTO uniqueItem = null;
        try {
            QueryBuilder<UniqueItemDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("primaryId", codeId).or().eq("secondaryId", codeId);
            uniqueItem = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return uniqueItem;
    }

}
