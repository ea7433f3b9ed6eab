/*
 * Reads flag assignments that link unique items to flags, where an assignment counts as open while
 * its closedDate is null. Most lookups filter on uniqueItemDto_id plus that open condition, and
 * one instead matches webUserDto_id to the web user held by ItemDispenseApp. The query methods log
 * database errors under TAG and return a default rather than throwing: null, false or the list
 * built so far.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.FlagDTO;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.UniqueItemFlagDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UniqueItemFlagDBManager extends ItemDispenseBaseDaoImpl<UniqueItemFlagDTO, Long> {

    private static final String TAG = UniqueItemFlagDBManager.class.getCanonicalName();

    public UniqueItemFlagDBManager(Class<UniqueItemFlagDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public UniqueItemFlagDBManager(ConnectionSource connectionSource, Class<UniqueItemFlagDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Selects rows that have a changeTimestamp and belong to the current web user. If the query
     * fails, the empty list created first is returned instead of null.
     */
    @SuppressWarnings("unchecked")
    public List<UniqueItemFlagDTO> getAllUIFlagsCreatedOnDevice() {
        List<UniqueItemFlagDTO> uiFlagList = new ArrayList<UniqueItemFlagDTO>();
        try {
            QueryBuilder<UniqueItemFlagDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().isNotNull("changeTimestamp").and().eq("webUserDto_id", ItemDispenseApp.getWebUserID());
            uiFlagList = queryBuilder.query();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return uiFlagList;
    }

    /**
     * True when the item has at least one open assignment of any flag. A null item throws inside
     * the try, so it is logged and reported as false, the same as a query failure.
     */
    @SuppressWarnings("unchecked")
    public boolean isUniqueItemFlagged(UniqueItemDTO searchedUniqueItem) {
        UniqueItemFlagDTO uiFlag = null;
        try {
            QueryBuilder<UniqueItemFlagDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("uniqueItemDto_id", searchedUniqueItem.getId()).and().isNull("closedDate");
            uiFlag = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return (uiFlag != null);
    }

    /**
     * Delegates to getUIFlagForUniqueItemAndFlag, so only an open assignment of this exact flag
     * counts. A closed assignment or a lookup error gives false.
     */
    public boolean existsFlagForUniqueItem(UniqueItemDTO currentUniqueItem, FlagDTO flag) {
        UniqueItemFlagDTO uiFlagged = getUIFlagForUniqueItemAndFlag(currentUniqueItem, flag);
        return (uiFlagged != null);
    }

    /**
     * Item id, flag id and a null closedDate must all match. If several open rows match, the first
     * one returned by the database is used.
     */
    @SuppressWarnings("unchecked")
    public UniqueItemFlagDTO getUIFlagForUniqueItemAndFlag(UniqueItemDTO currentUniqueItem, FlagDTO flag) {
        UniqueItemFlagDTO uiFlagged = null;
        try {
            QueryBuilder<UniqueItemFlagDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("uniqueItemDto_id", currentUniqueItem.getId()).and().eq("flagDto_id", flag.getId()).and()
                    .isNull("closedDate");
            uiFlagged = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return uiFlagged;
    }

    /**
     * Collects the FlagDTO of each open assignment that was not assigned from the mandatory flags.
     * Mandatory-sourced rows are skipped entirely rather than returned unchecked.
     */
    @SuppressWarnings("unchecked")
    public List<FlagDTO> getAllFlagsForUniqueItem(UniqueItemDTO uniqueItem) {
        List<FlagDTO> flags = new ArrayList<FlagDTO>();
        try {
            QueryBuilder<UniqueItemFlagDTO, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("uniqueItemDto_id", uniqueItem.getId()).and().isNull("closedDate");
            List<UniqueItemFlagDTO> selectedFlags = queryBuilder.query();
            // Reassigned on every row, so it only ever reflects the row currently being examined.
            boolean excludeFlagsFormMandatoryFlagsList = false;
            for (UniqueItemFlagDTO selectedFlag : selectedFlags) {
                excludeFlagsFormMandatoryFlagsList = selectedFlag.isAssignedFromMandatoryFlags();
                if (!excludeFlagsFormMandatoryFlagsList) {
                    // Marks the FlagDTO object held by the assignment itself, so callers receive
                    // flags that are already checked.
                    selectedFlag.getFlag().setChecked(true);
                    flags.add(selectedFlag.getFlag());
                }
            }
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return flags;
    }

    /**
     * Sorts by raisedDate descending and takes the first row. The result is the most recently
     * raised open assignment that did not come from the mandatory flags. Returns null when none
     * exists or on error.
     */
    @SuppressWarnings("unchecked")
    public UniqueItemFlagDTO getUniqueItemFlag(UniqueItemDTO uniqueItem) {
        UniqueItemFlagDTO ui_flag = null;
        try {
            QueryBuilder<UniqueItemFlagDTO, Long> queryBuilder = queryBuilder();
            ui_flag = queryBuilder.orderBy("raisedDate", false).where().eq("uniqueItemDto_id", uniqueItem.getId()).and()
                    .isNull("closedDate").and().eq("assignedFromMandatoryFlags", false).queryForFirst();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        return ui_flag;
    }

    /**
     * Joins assignments to flags and returns the description of every open, raised flag across the
     * given items. uiIds is pasted verbatim inside IN ( ), so it must already be a comma-separated
     * id list such as "3,7,12". There is no DISTINCT, so a description repeats once per matching
     * assignment, and a database error leaves the result null rather than empty.
     */
    public List<String> getFlagsDescription(String uiIds) {
        List<String> result = null;
        try {
            GenericRawResults<String[]> queryRaw = queryRaw("select f.description "
                    + "   from UniqueItemFlagDTO uf, FlagDTO f\n"
                    + "    where uf.flagDto_id = f.id\n"
                    + "    and uf.uniqueItemDto_id in ( " + uiIds + ")\n"
                    + "    and uf.raisedDate is not null\n"
                    + "    and uf.closedDate is null ");
            List<String[]> results = queryRaw.getResults();
            result = new ArrayList<String>();
            for (String[] res : results) {
                // Each raw row has a single column, the selected description.
                result.add(res[0]);
            }

        } catch (SQLException e) {
            ItemDispenseLog.e(TAG, e);
        }
        return result;
    }
}
