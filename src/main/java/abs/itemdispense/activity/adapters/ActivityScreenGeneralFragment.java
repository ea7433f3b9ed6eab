/*
 * Shows the server connection and auto-sync settings stored in ItemDispenseApp, lets the user edit
 * them when the access mode allows it, and hands the current values to the hosting
 * SettingsActivity when asked. onCreateView binds the views, fills them from the stored values,
 * attaches the switch listeners, then enables fields by access mode and sets focus. A stored value
 * of "-1" counts as unset. The custom path and sync interval fields are editable only in edit mode
 * and only while their switch is on. setValuesForActivity needs the view to exist and the fragment
 * to be attached to a SettingsActivity.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dialogs.QuestionYesNoDialog;
import abs.itemdispense.util.InputFilterMinMax;
import abs.itemdispense.webservice.AsyncTaskManager;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.materialswitch.MaterialSwitch;

public class ActivityScreenGeneralFragment extends Fragment implements QuestionYesNoDialog.QuestionYesNoDialogListener {

    private MaterialSwitch switchSecure;
    private MaterialSwitch switchCustomWebPath;
    private MaterialSwitch switchWsType;
    private MaterialSwitch switchAutoSync;
    private EditText editHostIP;
    private EditText editPort;
    private EditText editSyncInterval;
    private EditText editCustomPath;
    private View rootView;

    /**
     * Compared with SettingsActivity.ACCESS_MODE_EDIT to decide whether any input is enabled; it
     * stays 0 until setAccessMode is called.
     */
    private int accessMode;

    /**
     * Created on the first onResume and kept across later resumes.
     */
    private AsyncTaskManager asyncTaskManager;

    public ActivityScreenGeneralFragment() {
        this.rootView = null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_activity_settings_tab_general, container, false);
        // Views must be bound before they are filled. Listeners are attached only after the stored
        // values are set, so restoring a switch state does not fire them; for example, a stored
        // auto-sync of off does not stop the sync alarm again.
        initializeGeneralTab();
        mapObjectToView();
        addListenersOnComponents();
        // Runs after the values are mapped because the custom path and interval fields depend on
        // their switches' restored state.
        enableFieldsBasedOnAccessMode();
        setRequestFocus();
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (asyncTaskManager == null) {
            asyncTaskManager = new AsyncTaskManager();
        }
    }

    /**
     * Needs rootView, so it works only after onCreateView; setValuesForActivity calls it again to
     * re-read the view references.
     */
    private void initializeGeneralTab() {
        editHostIP = rootView.findViewById(R.id.editHostIP);
        editPort = rootView.findViewById(R.id.editPort);
        // Set min and max value, and number of chars for port number
        editPort.setFilters(new InputFilter[] {
                new InputFilterMinMax(rootView.getContext(), String.valueOf(0), String.valueOf(65535)),
                new InputFilter.LengthFilter(5) });

        switchCustomWebPath = rootView.findViewById(R.id.switchCustomWebPath);
        switchSecure = rootView.findViewById(R.id.switchSecure);
        switchWsType = rootView.findViewById(R.id.switchWsType);
        editCustomPath = rootView.findViewById(R.id.editCustomPath);
        switchAutoSync = rootView.findViewById(R.id.switchAutoSyncYN);
        editSyncInterval = rootView.findViewById(R.id.editSyncInterval);

    }

    private void addListenersOnComponents() {
        // The callbacks ignore their arguments and read the switch state again.
        switchCustomWebPath.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChangedForSwitchCustomWebPath());
        switchAutoSync.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChangedForSwitchAutoSync());
    }

    /**
     * Turning auto-sync off stops the sync alarm at once, not when the settings are saved; turning
     * it on enables and focuses the interval field.
     */
    private void onCheckedChangedForSwitchAutoSync() {
        editSyncInterval.setEnabled(switchAutoSync.isChecked());
        if (switchAutoSync.isChecked()) {
            editSyncInterval.requestFocus();
        } else {
            ItemDispenseApp.stopSynchronizationAlarmManager(getActivity());
        }
    }

    /**
     * Turning the switch off only disables the path field and keeps its text.
     */
    private void onCheckedChangedForSwitchCustomWebPath() {
        editCustomPath.setEnabled(switchCustomWebPath.isChecked());
        if (switchCustomWebPath.isChecked()) {
            editCustomPath.requestFocus();
        }
    }

    /**
     * Copies each widget's current value into the SettingsActivity setters. Text fields pass null
     * when getText is null; switches pass their checked state. getActivity returns null when the
     * fragment is detached, and the cast fails if the host is not a SettingsActivity.
     */
    public void setValuesForActivity() {
        initializeGeneralTab();
        ((SettingsActivity) getActivity()).setHostIP(editHostIP.getText() != null ? editHostIP.getText().toString() : null);
        ((SettingsActivity) getActivity()).setPortNumber(editPort.getText() != null ? editPort.getText().toString() : null);
        ((SettingsActivity) getActivity()).setCustomPath(switchCustomWebPath.isChecked());
        ((SettingsActivity) getActivity()).setSecure(switchSecure.isChecked());
        ((SettingsActivity) getActivity()).setRestWebService(switchWsType.isChecked());
        ((SettingsActivity) getActivity()).setTxtCustomPath(editCustomPath.getText() != null ? editCustomPath.getText().toString() : null);
        ((SettingsActivity) getActivity()).setAutoSync(switchAutoSync.isChecked());
        ((SettingsActivity) getActivity()).setTxtAutoSync(editSyncInterval.getText() != null ? editSyncInterval.getText().toString() : null);

    }

    /**
     * Host and port are shown empty when stored as "-1"; for example, a stored port "-1" shows "",
     * and "8080" shows 8080. The custom path and sync interval are left at the layout's text when
     * stored as "-1". The interval text comes from getAutoSync, and the switch state comes from
     * isAutoSync.
     */
    private void mapObjectToView() {
        editHostIP.setText("-1".equals(ItemDispenseApp.getHostIP()) ? "" : ItemDispenseApp.getHostIP());
        editPort.setText("-1".equals(ItemDispenseApp.getPortNumber()) ? "" : ItemDispenseApp.getPortNumber());
        switchCustomWebPath.setChecked(ItemDispenseApp.isCustomWebPath());
        switchSecure.setChecked(ItemDispenseApp.isSecure());
        switchWsType.setChecked(ItemDispenseApp.isRestWebservice());
        switchAutoSync.setChecked(ItemDispenseApp.isAutoSync());
        if (!"-1".equals(ItemDispenseApp.getCustomWebPath())) {
            editCustomPath.setText(ItemDispenseApp.getCustomWebPath());
        }
        if (!"-1".equals(ItemDispenseApp.getAutoSync())) {
            editSyncInterval.setText(ItemDispenseApp.getAutoSync());
        }
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    /**
     * Can be called again after setAccessMode to apply a new mode. For example, in edit mode with
     * auto-sync off, every control is enabled except the interval field.
     */
    public void enableFieldsBasedOnAccessMode() {
        editHostIP.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        editPort.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        switchCustomWebPath.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        switchSecure.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        switchWsType.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        editCustomPath.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT && switchCustomWebPath.isChecked());
        switchAutoSync.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        editSyncInterval.setEnabled(accessMode == SettingsActivity.ACCESS_MODE_EDIT && switchAutoSync.isChecked());
    }

    /**
     * The yes/no dialog callbacks take no action in this fragment.
     */
    @Override
    public void actionYes() {

    }

    @Override
    public void actionNo() {
    }

    /**
     * When both switches are on, the sync interval field requests focus last, so it ends up
     * focused.
     */
    private void setRequestFocus() {
        if (switchCustomWebPath.isChecked()) {
            editCustomPath.requestFocus();
        }
        if (switchAutoSync.isChecked()) {
            editSyncInterval.requestFocus();
        }
    }

}
