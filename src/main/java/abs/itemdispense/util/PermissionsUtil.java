/*
 * Maps each permission the app asks for to an Android permission string, a request code and a
 * display name taken from string resources. It also drives the runtime request cycle for an
 * activity or a fragment. checkPermissionAndDoAction calls the caller's PermissionListener at once
 * when access is already held. Otherwise it sends a system request that uses the constant's ID as
 * its request code. actionOnPermissionGranted later matches that code in the result and either
 * calls the listener or shows a PermissionDialog.
 */
package abs.itemdispense.util;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.dialogs.PermissionDialog;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Display names are read from resources when the enum class is initialized, so the application
 * context must already be available the first time any constant is used.
 */
public enum PermissionsUtil {

    @Deprecated (since = "API 10")
    REQUEST_STORAGE_9(0, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ItemDispenseApp.getContext().getResources().getString(R.string.txtStorage)),

    REQUEST_LOCATION(1, Manifest.permission.ACCESS_FINE_LOCATION,
            ItemDispenseApp.getContext().getResources().getString(R.string.txtLocation)),

    REQUEST_CAMERA(2, Manifest.permission.CAMERA,
            ItemDispenseApp.getContext().getResources().getString(R.string.txtCamera)),

    REQUEST_PHONE(3, Manifest.permission.CALL_PHONE,
            ItemDispenseApp.getContext().getResources().getString(R.string.txtPhone)),

    REQUEST_BLUETOOTH_CONNECT(4, Manifest.permission.BLUETOOTH_CONNECT,
            ItemDispenseApp.getContext().getResources().getString(R.string.txtNearbyDevices)),


    /**
     * Shares the nearby-devices name with REQUEST_BLUETOOTH_CONNECT, so a dialog for either one
     * shows the same text.
     */
    REQUEST_BLUETOOTH_SCAN(5, Manifest.permission.BLUETOOTH_SCAN,
            ItemDispenseApp.getContext().getResources().getString(R.string.txtNearbyDevices)),

    @Deprecated(since = "API 13")
    REQUEST_STORAGE_12(6, Manifest.permission.READ_EXTERNAL_STORAGE,
            ItemDispenseApp.getContext().getResources().getString(R.string.txtStorage)),

    REQUEST_IMAGE_STORAGE(7, Manifest.permission.READ_MEDIA_IMAGES,
            ItemDispenseApp.getContext().getResources().getString(R.string.txtStorage));

    /**
     * Sent as the request code and compared against the code that comes back with the result; the
     * constants use the distinct values 0 to 7, so their results can be told apart.
     */
    private final int permissionID;
    private final String permissionName;
    private final String androidPermission;

    PermissionsUtil(int permissionID, String androidPermission, String permissionName) {
        this.permissionID = permissionID;
        this.permissionName = permissionName;
        this.androidPermission = androidPermission;
    }

    public int getPermissionID() {
        return permissionID;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public static void checkPermissionAndDoAction(Activity activity,
                                                  PermissionsUtil permissionsUtil) {

        // if permission exist, but has not been grant should show explanation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(activity,
                    permissionsUtil.androidPermission);
            // Runtime permissions exist only from API 23 (M); below that this check is skipped and
            // the listener runs directly. When a request is sent, the method returns and the
            // listener waits for the result.
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{permissionsUtil.androidPermission}, permissionsUtil.permissionID);
                return;
            }
            // If not Android 6, continue with the next validations
        }
        ((PermissionListener) activity).onPermissionGranted(permissionsUtil);

    }

    /**
     * Uses fragment.requestPermissions, so the result comes back to the fragment rather than to
     * its host; requireActivity throws if the fragment is not attached.
     */
    public static void checkPermissionAndDoAction(Fragment fragment,
                                                  PermissionsUtil permissionsUtil) {

        // if permission exist, but has not been grant should show explanation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(fragment.requireActivity(),
                    permissionsUtil.androidPermission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(
                        new String[]{permissionsUtil.androidPermission},
                        permissionsUtil.permissionID);
                return; // break execution, will back to permission granted with result
            }
            // If not Android 6, continue with the next validations
        }
        ((PermissionListener) fragment).onPermissionGranted(permissionsUtil);

    }

    /**
     * Passes the display name to the dialog as an argument under PARAM_PERMISSION_NAME.
     */
    private static void showPermissionDialog(String permission, FragmentActivity fragment) {
        PermissionDialog dialog = new PermissionDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PermissionDialog.PARAM_PERMISSION_NAME, permission);
        dialog.setArguments(bundle);
        dialog.show(fragment.getSupportFragmentManager(),"");
        return;
    }


    /**
     * Results whose request code belongs to another constant are ignored. Only the first grant
     * result is read, matching the single permission sent per request; an empty array, as on a
     * cancelled request, counts as a denial.
     */
    public static void actionOnPermissionGranted(int requestCode,
                                                 int[] grantResults,
                                                 AppCompatActivity activity,
                                                 PermissionsUtil permissionsUtil) {
        if (requestCode == permissionsUtil.permissionID) {
            // A denial for which the system still asks for a rationale ends with no action; only a
            // denial with no rationale opens the dialog.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // permission granted, continue whit code.
                ((PermissionListener) activity).onPermissionGranted(permissionsUtil);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionsUtil.androidPermission)) {
                // permission denied and should not ask for permission again
                // user has checked permission should not be ask.
                // so we should explain the user why it is needed
                showPermissionDialog(permissionsUtil.getPermissionName(), activity);
            }
        }
    }

    /**
     * Makes the same decision as the activity version, but the fragment is the listener and its
     * host activity handles the rationale check and the dialog.
     */
    public static void actionOnPermissionGranted(int requestCode,
                                                 int[] grantResults,
                                                 Fragment fragment,
                                                 PermissionsUtil permissionsUtil) {
        if (requestCode == permissionsUtil.permissionID) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // permission granted, continue whit code.
                ((PermissionListener) fragment).onPermissionGranted(permissionsUtil);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    fragment.requireActivity(),
                    permissionsUtil.androidPermission)) {
                // permission denied and should not ask for permission again
                // user has checked permission should not be ask.
                // so we should explain the user why it is needed
                showPermissionDialog(permissionsUtil.getPermissionName(), fragment.requireActivity());
            }
        }
    }

    /**
     * Returns true for no arguments; once one permission is missing, && stops further checks, so
     * CAMERA granted with LOCATION denied gives false.
     */
    public static boolean arePermissionsGranted(Activity activity, PermissionsUtil... permissionsUtil) {
        boolean permitted = true;
        for (PermissionsUtil permission : permissionsUtil) {
            permitted = permitted && (PackageManager.PERMISSION_GRANTED ==
                    ContextCompat.checkSelfPermission(activity, permission.androidPermission));
        }
        return permitted;
    }


    /**
     * SDK 28 (P) or lower returns write storage, 29 to 32 returns read storage, and 33 or higher
     * returns media images; SDK 30 returns REQUEST_STORAGE_12.
     */
    public static PermissionsUtil getStoragePermission() {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            return REQUEST_STORAGE_9;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return REQUEST_STORAGE_12;

        return REQUEST_IMAGE_STORAGE;

    }

    /**
     * The helpers cast the activity or fragment to this type, so a caller that does not implement
     * it fails with ClassCastException once access is granted.
     */
    public interface PermissionListener {
        void onPermissionGranted(PermissionsUtil permissionsUtil);
    }


}
