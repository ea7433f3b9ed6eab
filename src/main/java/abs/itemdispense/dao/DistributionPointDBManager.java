/*
 * DAO for distribution points. It adds a query for the points that wearer employments actually
 * use, sorted by description. To build the subquery, it reaches the wearer employment DAO through
 * the shared DatabaseHelper.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.ItemDispenseBaseDaoImpl;
import abs.itemdispense.db.WearerEmploymentDTO;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Dao for the Distribution Point
 * 
 */
public class DistributionPointDBManager extends ItemDispenseBaseDaoImpl<DistributionPointDTO, Long> {
	
	
	private static final String TAG = DistributionPointDBManager.class.getName();

    /**
     * Constructor
     * 
     * @param dataClass
     * @throws SQLException
     */
     
    public DistributionPointDBManager(Class<DistributionPointDTO> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Constructor
     * 
     * @param connectionSource
     * @throws SQLException
     */
    public DistributionPointDBManager(ConnectionSource connectionSource, Class<DistributionPointDTO> distrPointDtoClass)
            throws SQLException {
        super(connectionSource, distrPointDtoClass);
    }
    
    
    /**
     * get all allocated distribution points alphabetically
     * 
     * @return
     */
    public List<DistributionPointDTO> getAllDistrPointsAlphabetically() {
    	// Stays null if the query throws. The error is logged, and callers get null instead of an
    	// empty list.
    	List<DistributionPointDTO> distributionPointDtoList = null;
        try {
        	
        	// get all allocated DPs - from WearerEmployment table
        	QueryBuilder<WearerEmploymentDTO, Long> wearerEmployementQb = DatabaseHelper.getInstance().getWearerEmploymentDbManager()
        		    .queryBuilder().selectColumns("distributionPointDto_id");
        	
        	// get the distribution point dtos
            QueryBuilder<DistributionPointDTO, Long> distrPointQb = queryBuilder();
            // The selected distributionPointDto_id column becomes an IN subquery. Each point
            // therefore appears once however many employments reference it, and points that no
            // employment uses are left out.
            distrPointQb.where().in("id", wearerEmployementQb);
			// Sorted ascending by description, so Annex comes before Basement.
			distrPointQb.orderBy("description", true);		
        	distributionPointDtoList = distrPointQb.query();
        } catch (SQLException e) {
            ItemDispenseLog.e(TAG, e);
        }
        
        return distributionPointDtoList;
    }
    
}
