/*
 * Queries wearer assignments, which tie a unique item to a wearer employment; a null
 * soiledCollectionDate marks the item as not yet collected. Several lookups read the current
 * wearer employment, web user or product from ItemDispenseApp at call time, so that state must be
 * set before calling. Single-item lookups order by cleanIssueDate descending and take the first
 * row, which picks the newest issue. Errors are logged under TAG, after which list methods return
 * null or an empty list depending on the method.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WearerAssignmentDBManager extends ItemDispenseBaseDaoImpl<WearerAssignmentDTO, Long> {

    private static final String TAG = WearerAssignmentDBManager.class.getCanonicalName();

    public WearerAssignmentDBManager(Class<WearerAssignmentDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public WearerAssignmentDBManager(ConnectionSource connectionSource,
            Class<WearerAssignmentDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns all uncollected assignments of the current wearer employment. It returns null rather
     * than an empty list if the query fails.
     */
    @SuppressWarnings("unchecked")
    public List<WearerAssignmentDTO> getAllWearerAssignmentsNotCollected() {
        List<WearerAssignmentDTO> wearerAssignments = null;
        try {
            wearerAssignments = queryBuilder().where().eq("wearerEmploymentDto_id",
                    ItemDispenseApp.getCurrentWearerEmploymentId()).and().
                    isNull("soiledCollectionDate").query();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return wearerAssignments;
    }

    /**
     * Returns the latest assignment for the item whether or not it was collected. Rows are sorted
     * by cleanIssueDate descending and the first wins; the result is null when the item was never
     * assigned.
     */
    @SuppressWarnings("unchecked")
    public WearerAssignmentDTO getWearerAssignmentByUniqueItem(UniqueItemDTO uniqueItem) {
        WearerAssignmentDTO wearerAssignment = null;
        try {
            QueryBuilder<WearerAssignmentDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("uniqueItemDto_id", uniqueItem.getId());
            queryBuilder.orderBy("cleanIssueDate", false);
            wearerAssignment = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return wearerAssignment;
    }

    /**
     * Uses the same ordering as getWearerAssignmentByUniqueItem but keeps only uncollected rows.
     * An item whose assignments are all collected therefore yields null, even if it has older
     * history.
     */
    @SuppressWarnings("unchecked")
    public WearerAssignmentDTO getWearerAssignmentNotCollectedByUniqueItem(UniqueItemDTO uniqueItem) {
        WearerAssignmentDTO wearerAssignment = null;
        try {
            QueryBuilder<WearerAssignmentDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("uniqueItemDto_id", uniqueItem.getId()).and().
                    isNull("soiledCollectionDate");
            queryBuilder.orderBy("cleanIssueDate", false);
            wearerAssignment = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return wearerAssignment;
    }

    /**
     * Selects rows that have a scanTimestamp and belong to the current web user. The pre-built
     * empty list is returned on failure.
     */
    @SuppressWarnings("unchecked")
    public List<WearerAssignmentDTO> getAllWearerAssignmentCreatedOnDevice() {
        List<WearerAssignmentDTO> wearerAssignmentList = new ArrayList<WearerAssignmentDTO>();
        try {
            QueryBuilder<WearerAssignmentDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().isNotNull("scanTimestamp").and().eq("webUserDto_id", ItemDispenseApp.getWebUserID());
            wearerAssignmentList = queryBuilder.query();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return wearerAssignmentList;
    }

    /**
     * Joins to the unique-item table through the manager from DatabaseHelper, keeping only items
     * of the current product, then keeps the current wearer's uncollected assignments. For
     * example, with current product 5 and wearer employment 9, it returns employment 9's
     * uncollected assignments whose item has productDto_id 5. Any failure, including a null
     * current product, returns null.
     */
    @SuppressWarnings("unchecked")
    public List<WearerAssignmentDTO> getWearerAssignmetsForProduct() {
        List<WearerAssignmentDTO> wearerAssignments;
        try {
            QueryBuilder<UniqueItemDTO, Long> uniqueItemQueryBuilder = DatabaseHelper.getInstance().getUniqueItemDbManager()
                    .queryBuilder();
            uniqueItemQueryBuilder.where().eq("productDto_id", ItemDispenseApp.getCurrentProduct().getId());
            wearerAssignments = queryBuilder().join(uniqueItemQueryBuilder).where()
                    .eq("wearerEmploymentDto_id", ItemDispenseApp.getCurrentWearerEmploymentId()).and()
                    .isNull("soiledCollectionDate").query();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
            return null;
        }
        return wearerAssignments;
    }

}
