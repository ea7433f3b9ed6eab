/*
 * Reports a wearer's inventory entitlements per product and checks whether an item's product is
 * among them. getSummaryListOfWearerInventories runs one grouped raw SQL query for the wearer
 * employment held by ItemDispenseApp and turns each product row into a WearerInventorySummary.
 * createListOfAvailableSizes splits that row's concatenated size ids into the summary's size list.
 * belongsToWearerInventory reuses the summary with no product filter, while
 * getWearerInventoryByProduct is a plain builder query for an explicitly given wearer and product.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerInventoryDTO;
import abs.itemdispense.db.WearerInventorySummary;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WearerInventoryDBManager extends ItemDispenseBaseDaoImpl<WearerInventoryDTO, Long> {

    private static final String TAG = WearerInventoryDBManager.class.getCanonicalName();

    public WearerInventoryDBManager(Class<WearerInventoryDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public WearerInventoryDBManager(ConnectionSource connectionSource,
            Class<WearerInventoryDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Groups inventory rows by product, and each summary gets two figures. Allowed is the sum of
     * maxInventory across that product's sizes. Issued is a correlated subquery counting the
     * wearer's uncollected assignments of that product. A productId above 0 restricts the result
     * to that product, while 0 or less lists every product, ordered by packingsequence and then
     * description. For example, sizes S and M with maxInventory 2 and 3 give allowed 5 and size
     * codes "S,M".
     */
    public List<WearerInventorySummary> getSummaryListOfWearerInventories(long productId) {
        List<WearerInventorySummary> summaryList = null;
        try {
            GenericRawResults<String[]> queryRaw = queryRaw(
                    "select p.id,\n"
                            + "       p.description,\n"
                            + "       sd.id,\n"
                            + "       group_concat(sd.code),\n"
                            + "       group_concat(sd.id),\n"
                            + "       sum(wi.maxInventory) allowed,\n"
                            + "       (select count(wa.id)\n"
                            + "          from WearerAssignmentDTO wa, UniqueItemDTO u\n"
                            + "         where wa.wearerEmploymentDto_id = wi.wearerEmploymentDto_id\n"
                            + "           and wa.soiledCollectionDate is null\n"
                            + "           and wa.uniqueItemDto_id = u.id\n"
                            + "           and u.productDto_id = wi.productDto_id\n"
                            + ") issued\n\n"
                            + "  from WearerInventoryDTO wi, ProductDTO p, SizeDefinitionDTO sd\n"
                            + " where wi.wearerEmploymentDto_id = ?\n"
                            + "   and wi.productDto_id = p.id\n"
                            + "   and wi.sizeDefinitionDto_id = sd.id\n" +
                            (productId > 0L ? " and p.id = " + productId : "") +
                            " group by p.id, p.description\n" +
                            " order by p.packingsequence asc, p.description"
                            , String.valueOf(ItemDispenseApp.getCurrentWearerEmploymentId()));

            List<String[]> queryRawResults = queryRaw.getResults();
            summaryList = new ArrayList<WearerInventorySummary>();
            WearerInventorySummary wearerInventorySummary;
            for (String[] wearerInventoryValue : queryRawResults) {
                wearerInventorySummary = new WearerInventorySummary();
                wearerInventorySummary.setProductId(Long.parseLong(wearerInventoryValue[0]));
                wearerInventorySummary.setProductDescription(wearerInventoryValue[1]);
                // sd.id is not aggregated, so this size id comes from one of the grouped rows
                // rather than a chosen one.
                wearerInventorySummary.setSizeId(Integer.parseInt(wearerInventoryValue[2]));
                wearerInventorySummary.setSizeCode(wearerInventoryValue[3]);
                // Column 4 is the group_concat of size ids, and it fills the list of all sizes
                // available for the product.
                createListOfAvailableSizes(wearerInventorySummary, wearerInventoryValue[4]);
                wearerInventorySummary.setAllowed(Integer.parseInt(wearerInventoryValue[5]));
                wearerInventorySummary.setIssued(Integer.parseInt(wearerInventoryValue[6]));
                wearerInventorySummary.setWearerEmploymentID(ItemDispenseApp.getCurrentWearerEmploymentId());
                summaryList.add(wearerInventorySummary);
            }
        } catch (SQLException e) {
            ItemDispenseLog.e(TAG, e);
        }
        return summaryList;
    }

    /**
     * Splits the comma-joined ids, so "4,7" becomes 4 and 7, and appends them to the summary's
     * list, creating the list on first use. Repeated calls on the same summary therefore
     * accumulate ids rather than replace them.
     */
    private void createListOfAvailableSizes(WearerInventorySummary wearerInventorySummary, String sizeDefinicionIds) {
        String[] sizeDefinicionArray = sizeDefinicionIds.split(",");
        for (int i = 0; i < sizeDefinicionArray.length; i++) {
            if (wearerInventorySummary.getAllSizesAvailableForProduct() == null) {
                wearerInventorySummary.setAllSizesAvailableForProduct(new ArrayList<Integer>());
            }
            wearerInventorySummary.getAllSizesAvailableForProduct().add(Integer.parseInt(sizeDefinicionArray[i]));
        }
    }

    /**
     * Unlike the summary, this takes the wearer employment id as a parameter instead of reading
     * ItemDispenseApp. It returns every inventory row for that wearer and product pair, or null on
     * error.
     */
    public List<WearerInventoryDTO> getWearerInventoryByProduct(long wearerId, long productId) {
        List<WearerInventoryDTO> wearersInventoryByProduct = null;
        try {
            wearersInventoryByProduct = queryBuilder().where().
                    eq("wearerEmploymentDto_id", wearerId).and().eq("productDto_id", productId).query();
        } catch (SQLException e) {
            ItemDispenseLog.e(TAG, e);
        }
        return wearersInventoryByProduct;
    }

    public boolean belongsToWearerInventory(UniqueItemDTO currentUniqueItem) {
        /*
         * Loads the summary of every product the wearer is allowed and
         * checks whether the item's product is among them.
         */
        List<WearerInventorySummary> wearerInventorySummary = getSummaryListOfWearerInventories(0L);
        // Returns true on the first summary with the item's product id. An empty summary list
        // yields false.
        for (WearerInventorySummary summary : wearerInventorySummary)
            if (summary.getProductId() == currentUniqueItem.getProduct().getId())
                return true;
        return false;
    }
}
