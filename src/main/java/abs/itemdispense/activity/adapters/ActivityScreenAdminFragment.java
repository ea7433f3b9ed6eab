/*
 * Builds the admin tab of the settings screen, with a debug-mode switch and buttons to export or
 * empty the database. onCreateView inflates the layout, binds the views, wires the buttons,
 * enables them by access mode and shows the current debug flag. setAccessMode must be called
 * before the view is created, because the mode is read only then. Emptying asks for confirmation
 * and tags the hosting SettingsActivity with the chosen option. Export waits for storage
 * permission through PermissionsUtil, then copies the database file into Download and reports the
 * result in a dialog.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dialogs.QuestionYesNoDialog;
import abs.itemdispense.dialogs.SimpleMessageDialog;
import abs.itemdispense.util.PermissionsUtil;
import abs.itemdispense.util.Utils;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Implements PermissionListener so PermissionsUtil can call onPermissionGranted back once storage
 * access is available.
 */
public class ActivityScreenAdminFragment extends Fragment implements PermissionsUtil.PermissionListener {
    private static final String TAG = ActivityScreenAdminFragment.class.getName();
    //DEFINE FIELDS ON INTERFACE
    private MaterialSwitch switchDebugMode;
    private Button btnExportDB;
    private Button btnEmptyDB;
    //ACCESS MODE
    private int accessMode;
    //FIELD FOR ViEW
    private View rootView = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_settings_tab_admin, container, false);
        // The views must be bound first, because the listener, enabling and mapping steps
        // dereference these fields and would fail while they are still null.
        initializeAdminTab();
        addListenersOnComponents();
        enableFieldsBasedOnAccessMode();
        mapObjectToView();
        return rootView;
    }

    /**
     * Looks views up in rootView, so it only works after onCreateView has inflated it;
     * setValuesForActivity calls it again.
     */
    private void initializeAdminTab() {
        //DEFINE FIELDS ON LAYOUT
        switchDebugMode = rootView.findViewById(R.id.switchDebugMode);
        btnExportDB = rootView.findViewById(R.id.btnExportDB);
        btnEmptyDB = rootView.findViewById(R.id.btnEmptyDB);
    }

    private void addListenersOnComponents() {
        // EMPTY DB
        btnEmptyDB.setOnClickListener(view -> askEraseDataFromDatabase());
        //EXPORT DB
        btnExportDB.setOnClickListener(view -> PermissionsUtil.checkPermissionAndDoAction(ActivityScreenAdminFragment.this, PermissionsUtil.getStoragePermission()));
    }

    private void askEraseDataFromDatabase() {
        QuestionYesNoDialog dialog = new QuestionYesNoDialog();
        String message = getString(R.string.msgEraseDB);
        Bundle bundle = new Bundle();
        bundle.putString(QuestionYesNoDialog.PARAM_TITLE, getString(R.string.titleWarning));
        bundle.putString(QuestionYesNoDialog.PARAM_MESSAGE, message);
        dialog.setArguments(bundle);
        ((SettingsActivity) getActivity()).setOptionForDialogYesNo(SettingsActivity.OPTION_EMPTY_DB);
        // The activity was given OPTION_EMPTY_DB just before, so its yes/no handling knows the
        // answer applies to emptying the database.
        dialog.show(requireActivity().getSupportFragmentManager(), "");
    }

    private void exportDatabaseToFile() {
        // The source path comes from the helper's readable database, which getReadableDatabase may
        // open if it is not already open.
        String localDBFileUri = DatabaseHelper.getInstance().getReadableDatabase().getPath();
        StringBuilder dbFileName = getFileNameForExportedDatabase();
           // The Download folder is created before the output stream is opened in it; createFile
           // only runs once the stream has created the file.
           File outputDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Download");
           if (!outputDir.exists()) {
               createDir(outputDir);
           }
           // Try-with-resources closes both streams even when copying fails, and any exception
           // inside ends in the failure dialog below.
           try (InputStream dis = new FileInputStream(localDBFileUri);
                OutputStream myOutput = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Download/"
                        + dbFileName.toString())
            ) {
            File outputFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/" + dbFileName);
            if (!outputFile.exists()) {
                createFile(outputFile);
            }
            // Transferring bytes from the database file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which stops the loop; a 2500-byte file is copied as
            // 1024, 1024 and 452 bytes.
            while ((length = dis.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // flushing output
            myOutput.flush();

            SimpleMessageDialog dialog = new SimpleMessageDialog();
            // The message names the Downloads label plus the file name, not the absolute path
            // built above.
            String message = getString(R.string.msgDatabaseSaved) + "\n\n" + getString(R.string.msgPath) + "\n\n" + getString(R.string.txtDownloads) + File.separatorChar + dbFileName;
            Bundle bundle = new Bundle();
            bundle.putString("PARAM_TITLE", getString(R.string.titleWarning));
            bundle.putString("PARAM_MESSAGE", message);
            dialog.setArguments(bundle);
            dialog.show(requireActivity().getSupportFragmentManager(), "");
        } catch (Exception e) {
            SimpleMessageDialog dialog = new SimpleMessageDialog();
            String message = getString(R.string.msgDatabaseNotSaved);
            Bundle bundle = new Bundle();
            bundle.putString("PARAM_TITLE", getString(R.string.titleInfo));
            bundle.putString("PARAM_MESSAGE", message);
            dialog.setArguments(bundle);
            dialog.show(requireActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Failures are only logged: a false result from createNewFile means the file already existed
     * or could not be made.
     */
    private void createFile(File newFile){
        try {
            if (!newFile.createNewFile()){
                ItemDispenseLog.e(TAG, new Exception("Could not create File"));
            }
        } catch (IOException e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * mkdir's result is ignored and only the last path level is created.
     */
    private void createDir(File dir){
        try {
            dir.mkdir();
        }catch (Exception e){
            ItemDispenseLog.e(TAG, e);
        }
    }

    @NonNull
    private StringBuilder getFileNameForExportedDatabase() {
        StringBuilder dbFileName = new StringBuilder();
        // The name is the prefix, the major version (text before the first dot), the date as a
        // number from Utils.fromDateToLong, and the time digits; version 3.1.4 at 14:05:09 gives
        // ItemDispenseAndroid_v3_<date>_140509, with no extension.
        dbFileName.append("ItemDispenseAndroid_v").append(ItemDispenseApp.retrieveApplicationVersion(rootView.getContext()).split("\\.")[0]).append("_")
        .append(Utils.fromDateToLong(new Date())).append("_");
        // The time string is split on colons and its first three parts joined, and Date is read
        // again here, separately from the date part.
        String[] timeArr = Utils.formatTime(new Date()).split("\\:");
        dbFileName.append(timeArr[0] + timeArr[1] + timeArr[2]);
        return dbFileName;
    }

    /**
     * Copies the switch state into the activity; it needs the view to exist, because it re-binds
     * views from rootView.
     */
    public void setValuesForActivity(){
        initializeAdminTab();
        ((SettingsActivity)getActivity()).setDebugMode(switchDebugMode.isChecked());
    }

    private void mapObjectToView() {
        // Shows the app-wide debug flag as it stands when the view is created.
        switchDebugMode.setChecked(ItemDispenseApp.isDebugMode());
    }

    public void setAccessMode(int mode){
        // Only stored here; it takes effect the next time onCreateView runs.
        this.accessMode = mode;
    }

    private void enableFieldsBasedOnAccessMode() {
        // Fields are editable only in access mode 2
        switchDebugMode.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        btnExportDB.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        btnEmptyDB.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permissionsUtil) {
        // Reached once storage permission is held, either at once on click or after the request
        // result.
        exportDatabaseToFile();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result back to PermissionsUtil with the same storage permission, which decides
        // whether to call onPermissionGranted.
        PermissionsUtil.actionOnPermissionGranted(requestCode,grantResults,ActivityScreenAdminFragment.this, PermissionsUtil.getStoragePermission());
    }
}
