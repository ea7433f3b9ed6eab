/*
 * Loads wearer employments in one of two ways. For the current distribution point it uses the
 * query builder; for all points it uses a raw SQL join that rebuilds each DTO by hand. Both
 * results are sorted by wearer name with case-sensitive String order before being returned. A
 * SQLException is logged under TAG and leaves the result null.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.CustomerDTO;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.db.WebUserDTO;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WearerEmploymentDBManager extends ItemDispenseBaseDaoImpl<WearerEmploymentDTO, Long> {

    private static final String TAG = WearerEmploymentDBManager.class.getCanonicalName();

    public WearerEmploymentDBManager(Class<WearerEmploymentDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    public WearerEmploymentDBManager(ConnectionSource connectionSource,
            Class<WearerEmploymentDTO> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @SuppressWarnings("unchecked")
    public List<WearerEmploymentDTO> getAllEmploymentsForDistributionPoint() {

        // Filters rows whose distributionPointDto_id equals the distribution point currently held
        // by ItemDispenseApp.
        List<WearerEmploymentDTO> wearerEmployments = null;
        try {
            wearerEmployments = queryBuilder().where().eq("distributionPointDto_id", ItemDispenseApp.getCurrentDistributionPointId()).query();
            // compareTo is case-sensitive, so names starting with upper-case letters sort before
            // lower-case ones. Only SQLException is caught around this sort.
            Collections.sort(wearerEmployments, (p1, p2) -> p1.getWearerName().compareTo(p2.getWearerName()));
        } catch (SQLException e) {
            ItemDispenseLog.e(TAG, e);
        }
        return wearerEmployments;
    }

    /**
     * Uses an inner join, so an employment whose distribution point row is absent is left out of
     * the result.
     */
    public List<WearerEmploymentDTO> getAllEmployments() {
        List<WearerEmploymentDTO> wearerEmployments = null;
        try {
            GenericRawResults<String[]> queryRaw = queryRaw(
                    "    select weDTO.id,\n"
                            + "           weDTO.wearerId,\n"
                            + "           weDTO.wearerName,\n"
                            + "           weDTO.function,\n"
                            + "           weDTO.webUserDto_id,\n"
                            + "           dpDTO.id,\n"
                            + "           dpDTO.description,\n"
                            + "           dpDTO.customerDTO_id,\n"
                            + "           dpDTO.webUserDto_id\n"
                            + "      from WearerEmploymentDTO weDTO, DistributionPointDTO dpDTO\n"
                            + "     where weDTO.distributionPointDto_id = dpDTO.id\n");
            // Each row holds nine strings in the select's column order. Indexes 0 to 4 belong to
            // the employment and 5 to 8 to its distribution point.
            List<String[]> queryRawResultr = queryRaw.getResults();
            wearerEmployments = new ArrayList<WearerEmploymentDTO>();
            WearerEmploymentDTO wearerEmployment;
            for (String[] wearerEmploymentValues : queryRawResultr) {
                // Long.parseLong throws NumberFormatException on a null column value, and that
                // exception is not caught by the SQLException handler.
                wearerEmployment = new WearerEmploymentDTO(Long.parseLong(wearerEmploymentValues[0]));
                wearerEmployment.setWearerId(Long.parseLong(wearerEmploymentValues[1]));
                wearerEmployment.setWearerName(wearerEmploymentValues[2]);
                wearerEmployment.setFunction(wearerEmploymentValues[3]);
                // The web user and customer objects built here are shells that carry only an id.
                wearerEmployment.setWebUser(new WebUserDTO());
                wearerEmployment.getWebUser().setId(Long.parseLong(wearerEmploymentValues[4]));
                wearerEmployment.setDistributionPoint(new DistributionPointDTO(Long.parseLong(wearerEmploymentValues[5])));
                wearerEmployment.getDistributionPoint().setDescription(wearerEmploymentValues[6]);
                wearerEmployment.getDistributionPoint().setCustomer(new CustomerDTO(Long.parseLong(wearerEmploymentValues[7])));
                WebUserDTO webuser = new WebUserDTO();
                webuser.setId(Long.parseLong(wearerEmploymentValues[8]));
                wearerEmployment.getDistributionPoint().setWebUser(webuser);
                wearerEmployments.add(wearerEmployment);
            }
            Collections.sort(wearerEmployments, (p1, p2) -> p1.getWearerName().compareTo(p2.getWearerName()));
        } catch (SQLException e) {
            ItemDispenseLog.e(TAG, e);
        }
        return wearerEmployments;
    }

}
