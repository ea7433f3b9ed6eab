/*
 * Owns the app's SQLite database. It creates every entity table on first open, and on a version
 * change it drops most tables and recreates them. One shared instance is built lazily by
 * getInstance or init. The typed getters return DAO managers built through getDbManagerForDao,
 * each with its own object-cache setting. clearAllTables first clears the DAO caches through
 * clearAllCache and then empties the tables. On first creation it also stores default device
 * settings through ItemDispenseApp inside a transaction.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.db.CustomerDTO;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.FlagDTO;
import abs.itemdispense.db.GlobalDTO;
import abs.itemdispense.db.LogDb;
import abs.itemdispense.db.ProductDTO;
import abs.itemdispense.db.SizeDefinitionDTO;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.db.WearerInventoryDTO;
import abs.itemdispense.db.WebUserDTO;
import abs.itemdispense.util.DeviceUuidFactory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.concurrent.Callable;

/**
 * DatabaseHelper class
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();

    // name of the database file
    public static final String DATABASE_NAME = "itemDispenseDB";
    // any time you make changes to your database objects, you may have to
    // increase the database version
    public static final int DATABASE_VERSION = 4;
    /**
     * Shared instance. Whichever of getInstance or init runs first decides which Context it is
     * built with.
     */
    private static DatabaseHelper helperInstance;


    // DAO managers, looked up in the getter methods below
    private WebUserDBManager webUserDao = null;
    private LogDbManager logDbDAO = null;
    private GlobalDBManager globalDbDAO = null;
    private CustomerDBManager customerDbDAO = null;
    private DistributionPointDBManager distributionPointDbDAO = null;
    private WearerEmploymentDBManager wearerEmploymentDbDAO = null;
    private WearerInventoryDBManager wearerInventoryDbDao = null;
    private SizeDefinitionDBManager sizeDefinitionDbDao = null;
    private ProductDBManager productDbDao = null;
    private FlagDBManager flagDbDao = null;
    private UniqueItemDBManager uniqueItemDbDao = null;
    private UniqueItemFlagDBManager uniqueItemFlagDbDao = null;
    private WearerAssignmentDBManager wearerAssignmentDbDao = null;
    private ConfigurationDBManager configurationDbDao = null;

    /**
     * Constructor
     * 
     * @param context
     */
    public DatabaseHelper(Context context) {
        // The null argument is the cursor factory, so the default one is used. The version number
        // decides whether onUpgrade runs on open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * get the instance of DBHelper class
     * 
     * @return
     */
    public static DatabaseHelper getInstance() {
        // On first use, builds the instance from the application context; if init ran earlier, its
        // instance is returned instead.
        if (helperInstance == null) {
            helperInstance = new DatabaseHelper(ItemDispenseApp.getContext());
        }

        return helperInstance;
    }


    /**
     * Creates the instance with the given context if not created yet
     */
    public static void init(Context context) {
        // Has no effect once an instance exists, so a later call cannot replace the context.
        if (helperInstance == null) {
            helperInstance = new DatabaseHelper(context);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {

            /*
             * creates all tables that correspond to the specified DTO
             */
            TableUtils.createTable(connectionSource, LogDb.class);
            TableUtils.createTable(connectionSource, GlobalDTO.class);
            TableUtils.createTable(connectionSource, WebUserDTO.class);
            TableUtils.createTable(connectionSource, CustomerDTO.class);
            TableUtils.createTable(connectionSource, DistributionPointDTO.class);
            TableUtils.createTable(connectionSource, WearerEmploymentDTO.class);
            TableUtils.createTable(connectionSource, SizeDefinitionDTO.class);
            TableUtils.createTable(connectionSource, ProductDTO.class);
            TableUtils.createTable(connectionSource, FlagDTO.class);
            TableUtils.createTable(connectionSource, WearerInventoryDTO.class);
            TableUtils.createTable(connectionSource, UniqueItemDTO.class);
            TableUtils.createTable(connectionSource, UniqueItemFlagDTO.class);
            TableUtils.createTable(connectionSource, WearerAssignmentDTO.class);
            TableUtils.createTable(connectionSource, ConfigurationDTO.class);

            // Runs only after every table has been created.
            saveDefaultDevicePreferencesForBZOInTransaction();

        } catch (java.sql.SQLException e) {
            ItemDispenseLog.e(TAG, e);
            // SQL errors abort creation by being rethrown unchecked, so SQLiteOpenHelper does not
            // record the database version.
            throw new RuntimeException(e);
        } catch (Exception ex) {
            // Any other exception is only logged, so the tables stay created even if the
            // default-settings step fails.
            ItemDispenseLog.e(TAG, ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            // Tables are dropped and recreated from the current DTO definitions whatever the old
            // and new versions are, so their rows are lost on every upgrade. The LogDb and
            // GlobalDTO tables are not in the drop list and keep their rows.
            dropTablesAfterUpgrade(connectionSource);
            createTablesIfNotExist(connectionSource);
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
            // Thrown on, so the new version is not recorded while tables are missing.
            throw new RuntimeException(e);
        }

    }

    /**
     * releases all tables
     * @param connectionSource
     */
    private void dropTablesAfterUpgrade(ConnectionSource connectionSource) {
        try {
            // The true flag ignores errors, so a table that does not exist is skipped instead of
            // failing the upgrade.
            TableUtils.dropTable(connectionSource, ConfigurationDTO.class, true);
            TableUtils.dropTable(connectionSource, CustomerDTO.class, true);
            TableUtils.dropTable(connectionSource, DistributionPointDTO.class, true);
            TableUtils.dropTable(connectionSource, FlagDTO.class, true);
            TableUtils.dropTable(connectionSource, ProductDTO.class, true);
            TableUtils.dropTable(connectionSource, SizeDefinitionDTO.class, true);
            TableUtils.dropTable(connectionSource, UniqueItemDTO.class, true);
            TableUtils.dropTable(connectionSource, UniqueItemFlagDTO.class, true);
            TableUtils.dropTable(connectionSource, WearerAssignmentDTO.class, true);
            TableUtils.dropTable(connectionSource, WearerEmploymentDTO.class, true);
            TableUtils.dropTable(connectionSource, WearerInventoryDTO.class, true);
            TableUtils.dropTable(connectionSource, WebUserDTO.class, true);
        } catch (java.sql.SQLException e) {
            ItemDispenseLog.e(TAG, e);
            // Rethrown unchecked so that onUpgrade fails as well.
            throw new RuntimeException(e);
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * creates all tables for the provided DTOs if not exists
     * @param connectionSource
     */
    private void createTablesIfNotExist(ConnectionSource connectionSource) {
        try {
            // Only missing tables are created. The LogDb and GlobalDTO tables that survived the
            // drop are left as they are, with their existing columns.
            TableUtils.createTableIfNotExists(connectionSource, ConfigurationDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, CustomerDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, DistributionPointDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, FlagDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, GlobalDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, LogDb.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, SizeDefinitionDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, UniqueItemDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, UniqueItemFlagDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, WearerAssignmentDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, WearerEmploymentDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, WearerInventoryDTO.class);
            TableUtils.createTableIfNotExists(connectionSource, WebUserDTO.class);
        } catch (java.sql.SQLException e) {
            ItemDispenseLog.e(TAG, e);
            throw new RuntimeException(e);
        } catch (Exception ex) {
            ItemDispenseLog.e(TAG, ex);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

    }

    /*
     * webUser dao
     */
    public WebUserDBManager getWebUserDbManager() { return (WebUserDBManager) getDbManagerForDao(webUserDao, WebUserDTO.class, true); }

    /*
     * log dao
     */
    public LogDbManager getLogDbManager() { return (LogDbManager) getDbManagerForDao(logDbDAO, LogDb.class, true); }

    /*
     * global dao
     */
    public GlobalDBManager getGlobalDbManager() { return (GlobalDBManager) getDbManagerForDao(globalDbDAO, GlobalDTO.class, true); }

    /*
     * customer dao
     */
    public CustomerDBManager getCustomerDbManager() { return (CustomerDBManager) getDbManagerForDao(customerDbDAO, CustomerDTO.class, true); }

    /*
     * distribution points dao
     */
    public DistributionPointDBManager getDistributionPointDbManager() {
        // The true flag turns on the DAO's object cache; getters that pass false keep it off.
        return (DistributionPointDBManager) getDbManagerForDao(distributionPointDbDAO, DistributionPointDTO.class, true);
    }

    /*
     * wearer employment dao
     */
    public WearerEmploymentDBManager getWearerEmploymentDbManager() {
        return (WearerEmploymentDBManager) getDbManagerForDao(wearerEmploymentDbDAO, WearerEmploymentDTO.class, true);
    }

    /*
     * wearer inventory dao
     */
    public WearerInventoryDBManager getWearerInventoryDbManager() {
        // Object cache off, so each query for inventory rows builds fresh objects.
        return (WearerInventoryDBManager) getDbManagerForDao(wearerInventoryDbDao, WearerInventoryDTO.class, false);
    }

    /*
     * size definition dao
     */
    public SizeDefinitionDBManager getSizeDefinitionDbManager() {
        return (SizeDefinitionDBManager) getDbManagerForDao(sizeDefinitionDbDao, SizeDefinitionDTO.class, false);
    }

    /*
     * product dao
     */
    public ProductDBManager getProductDbManager() { return (ProductDBManager) getDbManagerForDao(productDbDao, ProductDTO.class, false); }

    /*
     * flag dao
     */
    public FlagDBManager getFlagDbManager() { return (FlagDBManager) getDbManagerForDao(flagDbDao, FlagDTO.class, true); }

    /*
     * unique item dao
     */
    public UniqueItemDBManager getUniqueItemDbManager() { return (UniqueItemDBManager) getDbManagerForDao(uniqueItemDbDao, UniqueItemDTO.class, true); }

    /*
     * unique item flag dao
     */
    public UniqueItemFlagDBManager getUniqueItemFlagDbManager() {
        return (UniqueItemFlagDBManager) getDbManagerForDao(uniqueItemFlagDbDao, UniqueItemFlagDTO.class, false);
    }

    /*
     * wearer assignment dao
     */
    public WearerAssignmentDBManager getWearerAssignmentDbManager() {
        return (WearerAssignmentDBManager) getDbManagerForDao(wearerAssignmentDbDao, WearerAssignmentDTO.class, false);
    }

    /**
     * Configuration field dao
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    public ConfigurationDBManager getConfigurationDbManager() {
        return (ConfigurationDBManager) getDbManagerForDao(configurationDbDao, ConfigurationDTO.class, false);
    }

    /**
     * @param dao
     * @param classToTypeFor
     * @param useObjectCache
     * @return
     */
    @SuppressWarnings("rawtypes")
    public Dao getDbManagerForDao(Dao dao, Class classToTypeFor, boolean useObjectCache) {
        try {

            // A DAO is created only when the one passed in is null. Otherwise the argument is
            // returned unchanged and useObjectCache is not applied to it.
            if (dao == null) {
                // Built on this helper's connection source for the given entity class; the calling
                // getter casts the result to its manager type.
                dao = DaoManager.createDao(getConnectionSource(), classToTypeFor);
                dao.setObjectCache(useObjectCache);
            }

        } catch (java.sql.SQLException e) {
            ItemDispenseLog.e(TAG, e);
            // SQL errors surface as unchecked exceptions, so the getters declare no checked
            // exception.
            throw new RuntimeException(e);
        }

        return dao;
    }

    /**
     * clears all tables
     * 
     * @throws java.sql.SQLException
     */
    public void clearAllTables() throws java.sql.SQLException {

        // Every DAO cache is cleared, so no cached DAO still holds rows removed by the clears below.
        clearAllCache();

        // Empties each table in turn without dropping it; GlobalDTO rows are not cleared. The
        // method throws on the first SQL error and leaves the later tables uncleared.
        TableUtils.clearTable(connectionSource, LogDb.class);
        TableUtils.clearTable(connectionSource, WebUserDTO.class);
        TableUtils.clearTable(connectionSource, CustomerDTO.class);
        TableUtils.clearTable(connectionSource, DistributionPointDTO.class);
        TableUtils.clearTable(connectionSource, WearerEmploymentDTO.class);
        TableUtils.clearTable(connectionSource, WearerInventoryDTO.class);
        TableUtils.clearTable(connectionSource, SizeDefinitionDTO.class);
        TableUtils.clearTable(connectionSource, ProductDTO.class);
        TableUtils.clearTable(connectionSource, FlagDTO.class);
        TableUtils.clearTable(connectionSource, UniqueItemDTO.class);
        TableUtils.clearTable(connectionSource, UniqueItemFlagDTO.class);
        TableUtils.clearTable(connectionSource, WearerAssignmentDTO.class);
        TableUtils.clearTable(connectionSource, ConfigurationDTO.class);
    }

    /**
     * clears the object cache of all DAOs
     */
    public void clearAllCache() {

        ItemDispenseLog.d(TAG, "Clear all cache");

        // Each getter may create its DAO before the cache is cleared, so this also builds any DAO
        // that has not been used yet.
        getLogDbManager().clearObjectCache();

        getWebUserDbManager().clearObjectCache();

        getCustomerDbManager().clearObjectCache();

        getDistributionPointDbManager().clearObjectCache();

        getWearerEmploymentDbManager().clearObjectCache();

        getWearerInventoryDbManager().clearObjectCache();

        getSizeDefinitionDbManager().clearObjectCache();

        getProductDbManager().clearObjectCache();

        getFlagDbManager().clearObjectCache();

        getUniqueItemDbManager().clearObjectCache();

        getUniqueItemFlagDbManager().clearObjectCache();

        getWearerAssignmentDbManager().clearObjectCache();

        getConfigurationDbManager().clearObjectCache();

    }

    /**
     * save default preferences for BZO device in transaction
     */
    public void saveDefaultDevicePreferencesForBZOInTransaction() throws Exception {
        // Runs the default-settings step inside a transaction on the shared instance's connection
        // source; an exception thrown inside the callable rolls the transaction back.
        TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                return saveDefaultDevicePreferencesForBZO();

            }
        });
    }

    /**
     * save default preferences for BZO device
     */
    private Void saveDefaultDevicePreferencesForBZO() {

        // web service host address
        ItemDispenseApp.setHostIP("dispense-host.example");

        // web service port number
        ItemDispenseApp.setPortNumber(GlobalDTO.BZO_PREDEFINED_PORT_NO);

        // if customer web service path is used
        ItemDispenseApp.setIsCustomWebPath(false);

        // custom web service path
        ItemDispenseApp.setCustomWebPath("");

        // if secure connection is used
        ItemDispenseApp.setIsSecure(false);

        // if auto sync is allowed
        ItemDispenseApp.setIsAutoSync(true);

        // auto sync interval time
        ItemDispenseApp.setAutoSync(GlobalDTO.BZO_PREDEFINED_AUTOSYNC);

        // application version
        ItemDispenseApp.setAppVersion(ItemDispenseApp.retrieveInternalApplicationVersion(ItemDispenseApp.getContext()));

        // device id
        DeviceUuidFactory deviceID = new DeviceUuidFactory(ItemDispenseApp.getContext());
        // The device id comes from DeviceUuidFactory for the application context and is stored in
        // its string form.
        ItemDispenseApp.setDeviceID(deviceID.getDeviceUuid().toString());

        // if multiread is allowed
        ItemDispenseApp.setMultiRead(false);

        // type of UHF device
        ItemDispenseApp.setUHFReaderType(String.valueOf(GlobalDTO.BZO_PREDEFINED_UHF_READER_TYPE));

        // handheld bluetooth device address
        ItemDispenseApp.setBluetoothDeviceAddress(GlobalDTO.BZO_PREDEFINED_BLUETOOTH_DEVICE_ADDRESS);

        // UHF antenna power
        ItemDispenseApp.setAntennaPower(GlobalDTO.BZO_PREDEFINED_ANTENNA_POWER);

        // if printer is allowed
        ItemDispenseApp.setPrinter(false);

        // printer device address
        ItemDispenseApp.setPrinterDeviceAddress(GlobalDTO.BZO_PREDEFINED_PRINTER_DEVICE_ADDRESS);

        // if debug mode is allowed
        ItemDispenseApp.setDebugMode(false);

        // Returns null only to satisfy the Callable<Void> used by the transaction wrapper.
        return null;
    }
}
