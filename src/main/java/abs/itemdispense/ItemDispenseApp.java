/*
 * Acts as the Android Application object and as a static access point for app-wide settings and
 * per-session state. Most persisted settings are rows in a property table reached through
 * DatabaseHelper's global manager. Each setting's setter looks up its fixed key inside an ORMLite
 * transaction, creates the row if it is absent, stores the value as text and saves it. Each getter
 * reads the text back and parses it as needed. DatabaseHelper is initialised in onCreate, so none
 * of these may run earlier. Scanned assignments, checked flags, the current product and the
 * scanned item live in static fields shared by the process, and other helpers build service
 * addresses, schedule or stop synchronization, and inspect running processes.
 */
package abs.itemdispense;

import abs.itemdispense.activity.SynchronizationService;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.FlagDTO;
import abs.itemdispense.db.GlobalDTO;
import abs.itemdispense.db.ProductDTO;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WebUserDTO;
import abs.itemdispense.util.Utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import com.j256.ormlite.misc.TransactionManager;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Apart from onCreate, onLowMemory and getCommander, every member is static, so callers use the
 * class without holding the Application instance.
 */
public class ItemDispenseApp
        extends
        Application
{

    /**
     * The fully qualified class name serves as the log tag for every error logged in this class.
     */
    private static final String      TAG                                   = ItemDispenseApp.class.getName();

    public static final String       APP_NAME                              = "ItemDispenseAndroid";
    public static final String       APP_VERSION_INTERFACE                 = "1";

    /**
     * Captured in onCreate and null until then, so getContext and stopSynchronizationService must
     * not run before the Application is created.
     */
    private static Context           mContext;
    /**
     * Declared final, so the list object never changes: the setter and clearListOfItemScanned
     * empty and refill this same instance, and any reference handed out by the getter sees those
     * changes.
     */
    protected static final List<WearerAssignmentDTO> listOfScannedWearerAssignments =
            new ArrayList<WearerAssignmentDTO>();
    /**
     * Uses the same shared final-list pattern as the scanned assignments; it is refilled by
     * setListOfCheckedFlags and emptied by clearListOfCheckedFlags.
     */
    protected static final List<FlagDTO>             listOfCheckedFlags      =
            new ArrayList<FlagDTO>();
    /**
     * Starts as an empty DTO rather than null, so getCurrentWearerAssignment returns a non-null
     * object until a caller stores null.
     */
    protected static WearerAssignmentDTO             currentWearerAssignment =
            new WearerAssignmentDTO();
    /**
     * Both start as null, so callers of getUniqueItemScanned and getCurrentProduct must handle
     * null until a value is stored.
     */
    protected static UniqueItemDTO           scannedUniqueItem       = null;
    protected static ProductDTO              currentProduct          = null;

    /**
     * A public mutable flag with no accessor, which any class can read or write directly.
     */
    public static boolean shouldLogout = false;
    /**
     * Holds the reader commander in static state. setCommander is static, while getCommander is an
     * instance method, so reading it needs the Application object.
     */
    private static AsciiCommander mCommander         = null;


    /**
     * Stores the context first and then initialises DatabaseHelper with this Application. Every
     * persisted getter and setter below calls DatabaseHelper.getInstance, so none of them can work
     * before this runs.
     */
    @Override
    public void onCreate ( )
    {
        super.onCreate( );
        mContext = getApplicationContext( );
        DatabaseHelper.init(this);
    }

    /**
     * Returns the package's version code as decimal text. PackageInfoCompat.getLongVersionCode
     * reads the long code on newer platforms and the int code on older ones, so a version code of
     * 42 gives "42". If the package cannot be found, the error is logged and an empty string is
     * returned instead of an exception.
     */
    public static String retrieveApplicationVersion ( Context applicationContext )
    {
        try
        {
            PackageInfo pInfo = applicationContext.getPackageManager( ).getPackageInfo( applicationContext.getPackageName( ), 0 );

            final long longVersionCode = PackageInfoCompat.getLongVersionCode( pInfo );
            return String.valueOf(longVersionCode);
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            ItemDispenseLog.e(TAG, e);
        }

        return "";
    }

    /**
     * Uses the same package lookup as retrieveApplicationVersion but returns the human-readable
     * versionName. A failed lookup is logged and yields an empty string.
     */
    public static String retrieveInternalApplicationVersion ( Context applicationContext )
    {
        try
        {
            PackageInfo pInfo = applicationContext.getPackageManager( ).getPackageInfo( applicationContext.getPackageName( ), 0 );

            return pInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            ItemDispenseLog.e(TAG, e);
        }

        return "";
    }

    /**
     * Builds the WSDL address from stored settings in this order: the scheme chosen by isSecure,
     * the host, a colon, the port, a slash, the web path and the fixed endpoint suffix. The
     * built-in default path is used unless isCustomWebPath is true. When the flag is true, the
     * stored custom path is used whatever its text.
     */
    public static String getWsdlUrl ( )
    {
        String prefix = "http://";

        if ( isSecure() )
        {
            prefix = "https://";
        }

        String ipAddress = getHostIP( );
        String portNumber = getPortNumber( );
        String path = "absws4mobileapps";

        if ( isCustomWebPath() )
        {
            path = getCustomWebPath( );
        }

        // The pattern \s+ deletes every run of spaces, tabs or line breaks anywhere in the result,
        // including inside the custom path. For example, a host saved as " srv " and a port "8080"
        // end up as "srv:8080" in the middle of the address.
        return (prefix+ipAddress+":"+portNumber+"/"+path+"/absws4mobile?wsdl")
                .replaceAll( "\\s+", "" );
    }

    public AsciiCommander getCommander()
    {
        return mCommander;
    }

    public static void setCommander(AsciiCommander commander)
    {
        mCommander = commander;
    }

    /**
     * Handles the system's low-memory callback in three steps: it logs, drops the database cache,
     * and then writes a heap dump. The dump is taken after the cache clear.
     */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        ItemDispenseLog.e(TAG, null);

        // Limpiamos la caché de la base de datos
        DatabaseHelper.getInstance().clearAllCache();

        // Exportamos un volcado de memoria al almacenamiento externo
        Utils.exportHeapDumpToFile(this.getApplicationContext());
    }

    /**
     * Returns the context saved in onCreate, or null if onCreate has not run yet.
     */
    public static Context getContext ( )
    {
        return mContext;
    }

    /**
     * This upsert is repeated by every persisted setter in this class. Inside one transaction, the
     * row for the key is fetched, created with that key when absent, given the new value and saved
     * with createOrUpdate. Any exception, including one that rolls the transaction back, is only
     * logged, so callers get no signal that the value was not stored.
     */
    public static void setWebUserName ( final String webUserName )
    {
        try
        {
            // Groups the lookup and the save in one transaction, so they commit or roll back
            // together.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "WEBUSERNAME" );
                    // A null result means no row exists for the key yet. The new DTO must get its
                    // name here, because createOrUpdate inserts it under that name.
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "WEBUSERNAME" );
                    }

                    globalDTO.setPropertyValue( webUserName );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Returns whatever text queryForPropertyValue yields for the key, unparsed.
     */
    public static String getWebUserName ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("WEBUSERNAME");
    }

    /**
     * Stores the value as given, in the same property table and with the same upsert as the user
     * name.
     */
    public static void setWebUserPassword ( final String webUserPassword )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "WEBUSERPASSWORD" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "WEBUSERPASSWORD" );
                    }

                    globalDTO.setPropertyValue( webUserPassword );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Returns the stored text for the password key without any conversion.
     */
    public static String getWebUserPassword ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("WEBUSERPASSWORD");
    }

    /**
     * Writes the id as decimal text, so 17 becomes "17", which getWebUserID parses back.
     */
    public static void setWebUserID ( final long webUserID )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "WEBUSERID" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "WEBUSERID" );
                    }

                    globalDTO.setPropertyValue( String.valueOf( webUserID ) );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Long.valueOf throws NumberFormatException when the stored text is null or not a decimal
     * number. In that case this method throws rather than returning a default, and so does
     * getCurrentWebUser, which calls it.
     */
    public static Long getWebUserID ( )
    {
        return  Long.valueOf(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("WEBUSERID"));
    }

    /**
     * Stores the text under the key ABSVERSIONNUMBER, whose wording differs from the method name,
     * so searches for the stored value must use that key.
     */
    public static void setAbsVersionInterface ( final String versionNumber )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "ABSVERSIONNUMBER" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "ABSVERSIONNUMBER" );
                    }

                    globalDTO.setPropertyValue( versionNumber );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Saves "true" or "false". getWsdlUrl consults this flag, while getServerURL ignores it and
     * decides from the custom path text alone.
     */
    public static void setIsCustomWebPath(final boolean isCustomWebPath)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("ISCUSTOMWEBPATH");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("ISCUSTOMWEBPATH");
                    }

                    globalDTO.setPropertyValue(String.valueOf(isCustomWebPath));

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Returns true only when the stored text parses as true. parseBoolean ignores case, so "TRUE"
     * counts, while "-1", null or any other text gives false.
     */
    public static boolean isCustomWebPath ( )
    {
        String value = DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("ISCUSTOMWEBPATH");

        return !"-1".equals(value) && Boolean.parseBoolean(value);
    }

    /**
     * Stored under the key CUSTOMPATH. Both URL builders read it back, and getServerURL uses it
     * whenever it is not empty.
     */
    public static void setCustomWebPath(final String customWebPath)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("CUSTOMPATH");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("CUSTOMPATH");
                    }

                    globalDTO.setPropertyValue(customWebPath);

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Chooses the https scheme in both URL builders. Any text other than a case-insensitive
     * "true", including null, means plain http.
     */
    public static boolean isSecure()
    {
        return Boolean.parseBoolean(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("ISSECURE"));
    }

    /**
     * Writes "true" or "false" under ISSECURE, which isSecure parses on every URL build, so a
     * change applies to the next address built.
     */
    public static void setIsSecure(final boolean isSecure)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("ISSECURE");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("ISSECURE");
                    }

                    globalDTO.setPropertyValue(String.valueOf(isSecure));

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Returned raw; whitespace is removed only later, when a URL builder strips the whole address.
     */
    public static String getCustomWebPath()
    {
        return DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("CUSTOMPATH");
    }

    /**
     * Stores the flag as the text "true" or "false"; isDebugMode reads it back using the same key.
     */
    public static void setDebugMode(final boolean debugMode)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "DEBUGMODE" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "DEBUGMODE" );
                    }

                    globalDTO.setPropertyValue( String.valueOf(debugMode) );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Uses the same parsing as isCustomWebPath: only a case-insensitive "true" enables debug mode,
     * and "-1" or null reads as false.
     */
    public static boolean isDebugMode ( )
    {
        String value = DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("DEBUGMODE");

        return !"-1".equals(value) && Boolean.parseBoolean(value);
    }

    /**
     * Stores a version string in the property table. This is separate from
     * retrieveApplicationVersion, which asks the package manager on each call instead.
     */
    public static void setAppVersion ( final String appVersion )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "APPVERSION" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "APPVERSION" );
                    }

                    globalDTO.setPropertyValue( appVersion );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    public static String getAppVersion ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("APPVERSION");
    }

    /**
     * Stored under the key SCANNER rather than a name matching the method, and read back by
     * isMultiRead.
     */
    public static void setMultiRead ( final boolean scannerChecked )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "SCANNER" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "SCANNER" );
                    }

                    globalDTO.setPropertyValue( String.valueOf(scannerChecked) );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Boolean.valueOf follows the same true/false rule as parseBoolean but returns a boxed value,
     * which is never null.
     */
    public static Boolean isMultiRead ( )
    {
        return  Boolean.valueOf(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("SCANNER"));
    }

    /**
     * Stores free text; nothing here checks it against a set of known reader types.
     */
    public static void setUHFReaderType ( final String uhfReaderType )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "UHFREADERTYPE" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "UHFREADERTYPE" );
                    }

                    globalDTO.setPropertyValue( uhfReaderType );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    public static String getUhfReaderType ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("UHFREADERTYPE");
    }

    /**
     * Keeps the reader's address under its own key, separate from the printer's address, so the
     * two never overwrite each other.
     */
    public static void setBluetoothDeviceAddress ( final String bluetoothDeviceAddress )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "BLUETOOTHDEVICEADDRESS" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "BLUETOOTHDEVICEADDRESS" );
                    }

                    globalDTO.setPropertyValue( bluetoothDeviceAddress );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    public static String getBluetoothDeviceAddress ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("BLUETOOTHDEVICEADDRESS");
    }

    /**
     * Kept as a string with no range check here; the value is stored exactly as given.
     */
    public static void setAntennaPower ( final String antennaPower )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "ANTENNAPOWER" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "ANTENNAPOWER" );
                    }

                    globalDTO.setPropertyValue( antennaPower );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    public static String getAntennaPower ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("ANTENNAPOWER");
    }

    /**
     * Returns the raw stored text for DEVICEID with no parsing or defaulting.
     */
    public static String getDeviceID() {
        return DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("DEVICEID");
    }

    /**
     * Uses the standard upsert; the device id text is stored unchanged.
     */
    public static void setDeviceID(final String deviceID)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("DEVICEID");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("DEVICEID");
                    }

                    globalDTO.setPropertyValue(deviceID);

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Sets the host that both URL builders use. It is stored as given, so stray spaces survive
     * here and are removed only when an address is built.
     */
    public static void setHostIP ( final String hostIP )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "HOSTIP" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "HOSTIP" );
                    }

                    globalDTO.setPropertyValue( hostIP );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    public static String getHostIP ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("HOSTIP");
    }

    /**
     * Kept as text and concatenated straight into both URLs, so no numeric check is applied.
     */
    public static void setPortNumber ( final String portNumber )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "PORTNUMBER" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "PORTNUMBER" );
                    }

                    globalDTO.setPropertyValue( portNumber );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Returned as text so the URL builders can concatenate it without conversion.
     */
    public static String getPortNumber ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("PORTNUMBER");
    }

    /**
     * @param webUserType true = Inquiry-Only, false = Inquiry/Update
     */
    public static void setWebUserType ( final boolean webUserType )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "WEBUSERTYPE" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "WEBUSERTYPE" );
                    }

                    globalDTO.setPropertyValue( String.valueOf(webUserType) );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * @return true = Inquiry-Only, false = Inquiry/Update
     */
    public static boolean isWebUserInquiryOnly ( )
    {
        // Any value other than a case-insensitive "true", including null, is read as the
        // Inquiry/Update type.
        return  Boolean.valueOf(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("WEBUSERTYPE"));
    }

    /**
     * Takes a boxed Long. String.valueOf turns a null argument into the text "null", which
     * getLastSyncronization cannot parse back.
     */
    public static void setLastSyncronization ( final Long lastSyncronization )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "LASTSYNCRONIZATION" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "LASTSYNCRONIZATION" );
                    }

                    globalDTO.setPropertyValue( String.valueOf(lastSyncronization) );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Parses with Long.valueOf, so absent or non-numeric text throws NumberFormatException instead
     * of returning a value.
     */
    public static Long getLastSyncronization ( )
    {
        return  Long.valueOf(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("LASTSYNCRONIZATION"));
    }

    /**
     * Writes the primitive id as decimal text, so it always parses back in
     * getDefaultDistributionPoint.
     */
    public static void setDefaultDistributionPoint ( final long defaultDistributionPoint )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "DEFAULTDISTRIBUTIONPOINT" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "DEFAULTDISTRIBUTIONPOINT" );
                    }

                    globalDTO.setPropertyValue( String.valueOf(defaultDistributionPoint) );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Uses the same parsing rule as getLastSyncronization: text that is not a decimal long raises
     * NumberFormatException.
     */
    public static Long getDefaultDistributionPoint ( )
    {
        return  Long.valueOf(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("DEFAULTDISTRIBUTIONPOINT"));
    }

    /**
     * Stores the rule as opaque text; this class does not interpret it.
     */
    public static void setSizeRule ( final String sizeRule )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "SIZERULE" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "SIZERULE" );
                    }

                    globalDTO.setPropertyValue( sizeRule );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    public static String getSizeRule ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("SIZERULE");
    }

    /**
     * Like the size rule, this is stored and returned as opaque text.
     */
    public static void setOverIssueRule ( final String overIssueRule )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "OVERISSUERULE" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "OVERISSUERULE" );
                    }

                    globalDTO.setPropertyValue( overIssueRule );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    public static String getOverIssueRule ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("OVERISSUERULE");
    }

    /**
     * Uses a mixed-case key, unlike most keys in this class, and the getter repeats the identical
     * literal. resetGlobalValues writes -1 through this method.
     */
    public static void setCurrentDistributionPointId(final long currentDistributionPointId)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("currentDistributionPoint");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("currentDistributionPoint");
                    }

                    globalDTO.setPropertyValue(String.valueOf(currentDistributionPointId));

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Long.parseLong returns a primitive that is boxed to Long. After resetGlobalValues this
     * returns -1, while absent or non-numeric text throws NumberFormatException.
     */
    public static Long getCurrentDistributionPointId()
    {
        return Long.parseLong(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("currentDistributionPoint"));
    }

    /**
     * Follows the same pattern as the distribution point id, with its own mixed-case key.
     * resetGlobalValues also writes -1 here.
     */
    public static void setCurrentWearerEmploymentId(final long currentWearerEmploymentId)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("currentWearerEmployment");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("currentWearerEmployment");
                    }

                    globalDTO.setPropertyValue(String.valueOf(currentWearerEmploymentId));

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Parses with Long.parseLong, so it has the same failure rule as
     * getCurrentDistributionPointId.
     */
    public static Long getCurrentWearerEmploymentId()
    {
        return Long.parseLong(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("currentWearerEmployment"));
    }

    /**
     * Writes "true" or "false" under REMEMBERME.
     */
    public static void setRememberMe(final boolean rememberMe)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("REMEMBERME");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("REMEMBERME");
                    }

                    globalDTO.setPropertyValue(String.valueOf(rememberMe));

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Returns a boxed Boolean built from parseBoolean, so it is never null, and missing text reads
     * as false.
     */
    public static Boolean isRememberMe()
    {
        return Boolean.parseBoolean(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("REMEMBERME"));
    }

    /**
     * Returns the shared list itself, not a copy, so changes a caller makes are visible to every
     * other user of this class.
     */
    public static List<WearerAssignmentDTO> getListOfScannedWearerAssignments ( )
    {
        return ItemDispenseApp.listOfScannedWearerAssignments;
    }

    /**
     * Clears the shared list and then copies in the given elements, so the argument and the stored
     * list stay separate objects. Passing the shared list itself empties it before the copy, and a
     * null argument throws.
     */
    public static void setListOfScannedWearerAssignments ( List<WearerAssignmentDTO> wearerAssignmentList )
    {
        ItemDispenseApp.listOfScannedWearerAssignments.clear( );
        ItemDispenseApp.listOfScannedWearerAssignments.addAll( wearerAssignmentList );
    }

    /**
     * Replaces the reference, unlike the list setters, so callers still holding the previous
     * assignment keep the old object.
     */
    public static void setCurrentWearerAssignment ( WearerAssignmentDTO currentWearerAssignmentDTO )
    {
        ItemDispenseApp.currentWearerAssignment = currentWearerAssignmentDTO;
    }

    public static WearerAssignmentDTO getCurrentWearerAssignment ( )
    {
        return ItemDispenseApp.currentWearerAssignment;
    }

    /**
     * Replaces the stored reference; passing null returns the field to its initial state.
     */
    public static void setUniqueItemScanned ( UniqueItemDTO scannedItemDTO )
    {
        ItemDispenseApp.scannedUniqueItem = scannedItemDTO;
    }

    public static UniqueItemDTO getUniqueItemScanned ( )
    {
        return ItemDispenseApp.scannedUniqueItem;
    }

    public static ProductDTO getCurrentProduct ( )
    {
        return ItemDispenseApp.currentProduct;
    }

    /**
     * Replaces the stored reference; getCurrentProduct returns whatever was last set here,
     * including null.
     */
    public static void setCurrentProduct ( ProductDTO currentProduct )
    {
        ItemDispenseApp.currentProduct = currentProduct;
    }

    /**
     * Empties only the scanned wearer assignments. Checked flags, the current assignment, the
     * product and the scanned item are left as they are.
     */
    public static void clearListOfItemScanned ( )
    {
        ItemDispenseApp.listOfScannedWearerAssignments.clear( );
    }

    /**
     * Chains two lookups: getWebUserID parses the stored id and throws if it is missing or
     * non-numeric, then that id is looked up in the web user table.
     */
    public static WebUserDTO getCurrentWebUser()
    {
        return DatabaseHelper.getInstance().getWebUserDbManager().queryForId(getWebUserID());
    }

    /**
     * Uses the same guarded parse as isDebugMode, so "-1", null or any text other than a
     * case-insensitive "true" gives false.
     */
    public static boolean isCleanFlow ( )
    {
        String value = DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("cleanFlow");

        return !"-1".equals(value) && Boolean.parseBoolean(value);
    }

    /**
     * resetGlobalValues calls this with false as part of its reset sequence.
     */
    public static void setIsCleanFlow(final boolean isCleanFlow)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("cleanFlow");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("cleanFlow");
                    }

                    globalDTO.setPropertyValue(String.valueOf(isCleanFlow));

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Returns the live shared flag list, so callers see later refills and clears.
     */
    public static List<FlagDTO> getListOfCheckedFlags ( )
    {
        return ItemDispenseApp.listOfCheckedFlags;
    }

    /**
     * Uses the same clear-then-copy rule as the scanned assignments: a null argument throws, and
     * passing the shared list itself leaves it empty.
     */
    public static void setListOfCheckedFlags ( List<FlagDTO> flagList )
    {
        ItemDispenseApp.listOfCheckedFlags.clear( );
        ItemDispenseApp.listOfCheckedFlags.addAll( flagList );
    }

    public static void clearListOfCheckedFlags ( )
    {
        ItemDispenseApp.listOfCheckedFlags.clear();
    }

    /**
     * Stores the checkbox state as "true" or "false" under the key PRINTER.
     */
    public static void setPrinter ( final boolean printerChecked )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "PRINTER" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "PRINTER" );
                    }

                    globalDTO.setPropertyValue( String.valueOf(printerChecked) );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * A boxed result that is never null; missing text reads as false.
     */
    public static Boolean isPrinter ( )
    {
        return  Boolean.valueOf(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("PRINTER"));
    }

    /**
     * Uses a different key from the reader's Bluetooth address, so printer and reader addresses
     * are kept apart.
     */
    public static void setPrinterDeviceAddress ( final String bluetoothDeviceAddress )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "PRINTERDEVICEADDRESS" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "PRINTERDEVICEADDRESS" );
                    }

                    globalDTO.setPropertyValue( bluetoothDeviceAddress );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    public static String getPrinterDeviceAddress ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("PRINTERDEVICEADDRESS");
    }

    /**
     * Reads the ISAUTOSYNC flag, which is a different key from the AUTOSYNC text handled by
     * setAutoSync and getAutoSync.
     */
    public static Boolean isAutoSync ( )
    {
        return  Boolean.valueOf(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("ISAUTOSYNC"));
    }

    public static void setIsAutoSync(final boolean isAutoSync)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("ISAUTOSYNC");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("ISAUTOSYNC");
                    }

                    globalDTO.setPropertyValue(String.valueOf(isAutoSync));

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Stores text under AUTOSYNC, separate from the boolean written by setIsAutoSync.
     */
    public static void setAutoSync ( final String autoSync )
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance( ).getConnectionSource( ), new Callable<Void>( )
            {
                @Override
                public Void call ( ) throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance( ).getGlobalDbManager( ).queryForProperty( "AUTOSYNC" );
                    if ( globalDTO == null )
                    {
                        globalDTO = new GlobalDTO( );
                        globalDTO.setPropertyName( "AUTOSYNC" );
                    }

                    globalDTO.setPropertyValue( autoSync );

                    DatabaseHelper.getInstance( ).getGlobalDbManager( ).createOrUpdate( globalDTO );
                    return null;
                }
            } );
        }
        catch ( Exception e )
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Returns the AUTOSYNC text unparsed.
     */
    public static String getAutoSync ( )
    {
        return  DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("AUTOSYNC");
    }

    /**
     * Schedules SynchronizationService to be started repeatedly by AlarmManager, first after one
     * full interval and then once each interval. The interval comes from the minutes text: "15"
     * gives 15 × 60 × 1000 = 900000 milliseconds. Non-numeric text throws NumberFormatException
     * before anything is scheduled.
     */
    public static void startSynchronizationAlarmManager ( Context context, String minutes )
    {
        Intent serviceIntent = new Intent( context, SynchronizationService.class );

        // Request code 0 and the bare service intent must match those in
        // stopSynchronizationAlarmManager, because AlarmManager finds alarms by equal
        // PendingIntents. The same match also makes a second call replace the earlier alarm
        // instead of adding another. Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getService( context, 0, serviceIntent,
                                                               PendingIntent.FLAG_IMMUTABLE );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

        // minutes to milliseconds
        long frequency = Integer.parseInt( minutes ) * 60 * 1000;
        // The product is computed in int arithmetic before it widens to long, so minute values up
        // to 35791 convert exactly. RTC_WAKEUP counts from wall-clock time and wakes the device,
        // and setRepeating on newer platforms may batch deliveries, so firing times are
        // approximate.
        alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis( ) + frequency,
                                   frequency, pendingIntent );
    }

    /**
     * Rebuilds an equal PendingIntent, with the same component, request code 0 and flag, so cancel
     * removes the alarm set by startSynchronizationAlarmManager. It does not stop a service run
     * already in progress.
     */
    public static void stopSynchronizationAlarmManager ( Context context )
    {
        Intent serviceIntent = new Intent( context, SynchronizationService.class );

        PendingIntent pendingIntent = PendingIntent.getService( context, 0, serviceIntent,
                                                               PendingIntent.FLAG_IMMUTABLE );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        alarmManager.cancel( pendingIntent );
    }

    /**
     * Starts from true and flips to false only when this package is found in the foreground. On
     * Lollipop and later it checks, for each process at foreground importance, whether this
     * package is among the packages loaded in it. On older versions it checks the package of the
     * top activity in the most recent task.
     */
    public static boolean isAppIsInBackground ( Context context )
    {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        // From Lollipop on, getRunningTasks is limited to the caller's own tasks, so the process
        // list is used from that level up.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses( );
            for ( ActivityManager.RunningAppProcessInfo processInfo : runningProcesses )
            {
                if ( processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
                {
                    for ( String activeProcess : processInfo.pkgList )
                    {
                        if ( activeProcess.equals( context.getPackageName( ) ) )
                        {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        else
        {
            //noinspection deprecation
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks( 1 );
            // Index 0 is the only entry requested, since getRunningTasks(1) asks for just the most
            // recent task.
            ComponentName componentInfo = taskInfo.get( 0 ).topActivity;
            if ( componentInfo.getPackageName( ).equals( context.getPackageName( ) ) )
            {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    /**
     * Scans every running service the system reports and compares class names against a fixed
     * string. That string must stay equal to SynchronizationService's fully qualified name, or
     * renaming the class would make this always return false.
     */
    public static boolean isSyncServiceRunning ( Context context )
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for ( ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE ) )
        {
            if ( "abs.itemdispense.activity.SynchronizationService".equals( service.service.getClassName( ) ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the context stored in onCreate, so it needs no argument but cannot work before the
     * Application exists. stopService has no effect when the service is not running.
     */
    public static void stopSynchronizationService()
    {
        Intent syncService = new Intent(getContext(), SynchronizationService.class);
        getContext().stopService(syncService);
    }

    /**
     * Walks the running process list by index and returns true on the first process whose name
     * equals the literal package name. A process with a suffixed name, such as one declared with a
     * separate process attribute, does not match.
     */
    public static boolean isItemDispenseAppRunning ( Context context )
    {
        ActivityManager manager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses( );

        for ( int i = 0; i < runningProcesses.size( ); i++ )
        {
            if ( "abs.itemdispense".equals( runningProcesses.get( i ).processName) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the current size definition id by id
     * @param currentSizeDefinitionId {@link Long} size definition ID
     */
    public static void setCurrentSizeDefinitionId (final long currentSizeDefinitionId)
    {
        // Uses the standard upsert with the key currentSizeDefinitionID. resetGlobalValues writes
        // -1 here.
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("currentSizeDefinitionID");
                    if (globalDTO == null)
                    {
                        globalDTO = new GlobalDTO();
                        globalDTO.setPropertyName("currentSizeDefinitionID");
                    }

                    globalDTO.setPropertyValue(String.valueOf(currentSizeDefinitionId));

                    DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                    return null;
                }
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Retrieves a Configuration value as Integer
     * @param propertyName {@link String} property name
     * @return {@link Integer} property value
     */
    public static int getIntegerConfigurationValue(final String propertyName)
    {
        // Reads from the configuration table rather than the global property table. Any failure
        // along the chain is caught and turned into 0: the lookup throwing, no configuration being
        // returned, or text that is not a decimal int. So a stored "12" gives 12, while "abc" or a
        // missing property gives 0, and callers cannot tell a stored zero from a failure.
        try
        {
            return Integer.parseInt(DatabaseHelper
                    .getInstance()
                    .getConfigurationDbManager()
                    .getConfigurationByPropertyName(propertyName)
                    .getPropertyValue());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Writes -1 to the stored distribution point, wearer employment and size definition ids,
     * empties the scanned assignment list, and sets the clean-flow flag to false. Each setter runs
     * its own transaction, so one failure is logged and the remaining steps still run. Checked
     * flags, the current assignment, the product and the scanned item are not touched.
     */
    public static void resetGlobalValues()
    {
        setCurrentDistributionPointId(-1);
        setCurrentWearerEmploymentId(-1);
        setCurrentSizeDefinitionId(-1);
        clearListOfItemScanned();
        setIsCleanFlow(false);
    }

    /**
     * Parsed with parseBoolean, so only a case-insensitive "true" counts, and null reads as false.
     */
    public static boolean isRestWebservice()
    {
        return Boolean.parseBoolean(DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("RESTWEBSERVICE"));
    }

    /**
     * Uses the same upsert as the other setters, written with a lambda for the Callable instead of
     * an anonymous class; the behaviour is identical.
     */
    public static void setRestWebservice(final boolean restWebservice)
    {
        try
        {
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () ->
            {
                GlobalDTO globalDTO = DatabaseHelper.getInstance().getGlobalDbManager().queryForProperty("RESTWEBSERVICE");
                if (globalDTO == null)
                {
                    globalDTO = new GlobalDTO();
                    globalDTO.setPropertyName("RESTWEBSERVICE");
                }

                globalDTO.setPropertyValue(String.valueOf(restWebservice));

                DatabaseHelper.getInstance().getGlobalDbManager().createOrUpdate(globalDTO);
                return null;
            });
        }
        catch (Exception e)
        {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Relies on getServerURL ending with a slash, so the REST suffix is appended directly with no
     * separator.
     */
    public static String getWSPath()
    {
        return getServerURL() + "rest/ida";
    }

    /**
     * Builds the REST base address from the scheme, host, colon, port, slash, path and a trailing
     * slash, with all whitespace removed. Unlike getWsdlUrl, it ignores the custom-path flag. The
     * built-in default path is used only when the stored custom path is empty, and any other
     * stored path replaces it.
     */
    public static String getServerURL()
    {
        String prefix = "http://";

        if (isSecure())
        {
            prefix = "https://";
        }

        String ipAddress = getHostIP();
        String portNumber = getPortNumber();
        String customPath = getCustomWebPath();
        String path = "".equals(customPath) ? "absmobilerestservices" : getCustomWebPath();

        // getWSPath depends on this trailing slash; removing it would fuse the path and the REST
        // suffix.
        return (prefix + ipAddress + ":" + portNumber + "/" + path + "/").replaceAll("\\s+", "");
    }
}
