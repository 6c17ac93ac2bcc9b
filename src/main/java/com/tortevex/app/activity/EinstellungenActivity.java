/*
 * Drives the settings screen: the auto-update toggle, the update search, restoring the previous
 * car data, and two Bluetooth flows that apply the service mode or clear the module's Bluetooth
 * pairings. Both Bluetooth flows set the shared flags setServiceMode, removeBtPaired and
 * _configSended, show a progress HUD, then call activateBluetooth. That call walks through
 * permission, location and Bluetooth enabling and finally reads the PIN. The PIN listener checks
 * the PIN against the active car and picks the branch from the flags. For service mode, the
 * performance listener then compares what the module reports and writes again until they match.
 * Listeners are registered in onResume and removed in onPause and onDestroy, and each one posts
 * its work to the UI thread with runOnUiThread.
 */
package com.tortevex.app.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import com.tortevex.app.RCApplication;
import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.bluetooth.BluetoothClient.BluetoothCannotConnectListener;
import com.tortevex.app.bluetooth.BluetoothClient.BluetoothResponseListener;
import com.tortevex.app.bluetooth.BluetoothClient.NewValueRunnable;
import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.model.ApplicationSettings;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.TorteVexValue;
import com.tortevex.app.serverconnection.AutoUpdateManager;
import com.tortevex.app.sharedprefs.ApplicationSettingsManager;
import com.tortevex.app.sharedprefs.ApplicationSettingsManagerImpl;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.tools.gps.GpsHelperV2;
import com.tortevex.app.view.CustomCheckbox;
import com.tortevex.app.view.DialogApplyServiceModeQuestion;
import com.tortevex.app.view.DialogUpdate;
import com.tortevex.app.view.ProgressHUD;
import com.tortevex.chiptuning.BuildConfig;
import com.tortevex.chiptuning.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("ConstantConditions")
public class EinstellungenActivity extends ActivityBase {

	private static final String TAG = "SettingsActivity";
					
	/**
	 * Request code given to startActivityForResult for the Bluetooth enable prompt and matched
	 * again in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 100;

	/**
	 * Shared client taken from the application when the activity is built; every listener below
	 * registers on this instance.
	 */
	TorteVexBluetoothClient _btClient = RCApplication.getTorteVexBluetoothClient();
	CarInfoManager carManager = RCApplication.getCarManager();


	/**
	 * Progress HUD opened when a Bluetooth flow starts and closed by whichever listener ends it;
	 * it may be null, so each dismissal checks first.
	 */
	private ProgressHUD pDialog;
	/**
	 * Set when the user starts service mode; the PIN listener reads it to choose the service-mode
	 * branch and clears it once the values are written.
	 */
	private boolean setServiceMode = false;
	/**
	 * Selects the unpairing branch in the PIN listener; cleared by the remove-pairings listener
	 * when the module answers.
	 */
	private boolean removeBtPaired = false;
	/**
	 * Set by both Bluetooth flows; onStart uses it to warn when the device lacks Bluetooth LE.
	 */
	private boolean bluetoothActivity = false;		
	/**
	 * True from the service-mode write until the module reports matching values; the performance
	 * listener ignores responses while it is false.
	 */
	private boolean _configSended = false;

	/**
	 * True while the help overlay is open, so onKeyUp closes the overlay instead of passing the
	 * key on.
	 */
	private boolean isHint = false;

	/**
	 * Connection failure closes the HUD and shows a toast; the flow flags are left as they are.
	 */
	private BluetoothCannotConnectListener _bluetoothCannotConnectListener = new BluetoothCannotConnectListener()
	{
		@Override
		public void onBluetoothCannotConnectReceived(String message)
		{					
			runOnUiThread(new NewValueRunnable<String>(message) {
				@Override
				public void run() {	
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}			
					ResourceTools.showToast(R.string.general_bt_connected_no_data_received, EinstellungenActivity.this);	
				}
			});
		}
	};

	/**
	 * Confirms the service-mode write by reading back the module's performance value together with
	 * the client's current switch-off and switch-on points.
	 */
	private BluetoothResponseListener _bluetoothResponseForPerformance = new BluetoothResponseListener()
	{	
		@Override
		public void onResponseReceived(Integer... responses)
		{			
			runOnUiThread(new NewValueRunnable<Integer>(responses[0])
			{
				@Override
				public void run()
				{
					Integer performance = _value;
					Integer downshift = _btClient.SwitchOffPoint.getValue();
					Integer upshift = _btClient.SwitchOnPoint.getValue();

					if (performance == null) {
						Timber.tag ("TAG_UI").w("New performance mode has null value!");
						return;
					}

					// Built from the performance the module reported (not the client's value, which
					// the service-mode write sets before the module has it), switch-off point and
					// switch-on point. Only performance is checked for null.
					TorteVexMode moduleMode = new TorteVexMode(performance, downshift, upshift);
					Timber.tag ("TAG_UI").d("New performance value arrived: %s",moduleMode);

					// Outside a service-mode write, performance responses are only logged.
					if (_configSended) {

						// On a match the flow finishes only when fewer than 4 requests are queued;
						// with 4 or more, nothing happens here and the HUD stays open.
						if (moduleMode.compare(carManager.getActiveCarData().getServiceModus()))
						{
							if (_btClient.getQueueSize() < 4){
								_configSended = false;
								Timber.d("Configuration data succesfully sended");

								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								_btClient.disconnect();

								ResourceTools.showToast(R.string.einstellungen_servis_modus_applied, EinstellungenActivity.this);
							}

						} else {

							// On a mismatch the service mode is written again, and _configSended
							// stays true so the next performance response is checked the same way.
							_btClient.setModuleValues(carManager.getActiveCarData().getServiceModus(), false);

						}
					}
				}
			});
		}
	};

	/**
	 * Every flow begins by reading the PIN, and this listener decides what follows from the
	 * answer.
	 */
	private BluetoothResponseListener _bluetoothResponseListenerPinCode = new BluetoothResponseListener()
	{
		@Override
		public void onResponseReceived(Integer... responses)
		{
			runOnUiThread(new NewValueRunnable<Integer>(responses[0])
			{
				@Override
				public void run()
				{
					if (_value == null) return;

					Integer rcPin = _value;
					// A PIN that differs from the active car's stored PIN ends the flow: toast,
					// HUD closed, connection dropped.
					if (rcPin != RCApplication.getCarManager().getActiveCarData().getPinCode())
					{
						ResourceTools.showToast(R.string.general_bt_connected_no_data_received, EinstellungenActivity.this);
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
						_btClient.disconnect();
					}
					else
					{
						if (setServiceMode)
						{
							// With the engine check enabled in the build, an unknown (null) engine
							// status counts as running, so nothing is written unless the module
							// reports exactly 0.
							if (BuildConfig.CHECK_ENGINE_ON && 
									(_btClient.EngineStatus.getValue() == null ||
									 _btClient.EngineStatus.getValue() != 0 ))
							{
								_configSended = false;
								Timber.e("Cannot send configuration data while engine is on");			

								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								_btClient.disconnect();
								ResourceTools.showToast(R.string.conf_bt_conf_cannotconfigurewhenengineon, EinstellungenActivity.this);					
							}
							else
							{
								CarData data = carManager.getActiveCarData();
								// Marked as applied before the write goes out, so it stays marked
								// even if the write never completes. Response Control cars have no software.
								if (data.getSoftware() != null)
									carManager.getActiveCarData().getSoftware().setApplied(true);
								_btClient.setModuleValues(data.getServiceModus(), false);
								setServiceMode = false;
								_configSended = true;

								// Reading the performance value back hands control to the
								// performance listener, which checks that the module took the
								// values.
								_btClient.readValue(_btClient.PerformanceValue);
							}
						}
						else if (removeBtPaired) 
						{
							// Two writes in order: the "btwup" value, then the remove-pairings
							// command, whose response is handled by the remove-pairings listener.
							_btClient.writeValue(new TorteVexValue(1, null, null, "btwup"));
							_btClient.writeValue(_btClient.RemoveBluetoothPairedDevices);
						}
						else 
						{
							// Reached when a PIN arrives while neither flag is set, for example
							// after a flow has finished.
							Timber.d("An error occured!"); 
						}
					}
				}
			});
		}
	};

	/**
	 * Any response to the remove-pairings command ends that flow; the returned value is not
	 * inspected.
	 */
	private BluetoothResponseListener _bluetoothResponseListenerRemoveBluetoothPairedDevices = new BluetoothResponseListener()
	{
		@Override
		public void onResponseReceived(Integer... responses)
		{
			runOnUiThread(new NewValueRunnable<Integer>(responses[0])
			{
				@Override
				public void run()
				{
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					ResourceTools.showToast(R.string.settings_cleareadbluetoothpairings, EinstellungenActivity.this);

					removeBtPaired = false;
					_btClient.disconnect();
				}
			});
		}
	};



	/**
	 * An "UPDATE" extra that is true opens the update dialog right away, or the demo alert in demo
	 * mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentFragmentLayout(R.layout.activity_einstellungen);

		boolean showUpdate = getIntent().getBooleanExtra("UPDATE", false);

		if (showUpdate){
			serchForUpdates(null);  	
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The warning appears only after a Bluetooth flow has been started on this screen.
		if (bluetoothActivity) {
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				ResourceTools.showToast(R.string.general_bt_connected_no_data_received, this);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_ENABLE_BT:
				// Re-runs the whole permission, location and Bluetooth chain once Bluetooth is on.
				// If the user refused, the progress HUD closes instead of asking again.
				if (resultCode == RESULT_OK)
					activateBluetooth();
				else if (pDialog != null)
					pDialog.dismiss();
			default:
				break;
		}
	}

	/**
	 * Listeners are registered before super.onResume and removed in onPause, so responses reach
	 * this screen only while it is in the foreground.
	 */
	@Override
	protected void onResume() {
		registerBluetoothEvents();
		super.onResume();
	}

	@Override
	protected void onPause(){		
		super.onPause();

		unregisterBluetoothEvents();

	}

	@Override
	protected void onDestroy() {
		if (pDialog != null && pDialog.isShowing()){
			pDialog.dismiss();
		}


		// Removed again here in case onPause did not run; unregistering is wrapped in a try, so a
		// second removal only gets logged.
		unregisterBluetoothEvents();

		// Persists the settings changed by the checkbox listeners.
		SharedPrefsManager.saveApplicationSettings(this);
		super.onDestroy();
	}


	@Override
	protected CustomFragment instantiateFragment() {
		return new CustomFragment();
	}

	@Override
	public void onFragmentViewCreated(View view){
		super.onFragmentViewCreated(view);

		// In demo mode the auto-update box always shows unchecked; with no stored settings it
		// keeps its layout default.
		ApplicationSettingsManager settingsManager = RCApplication.getSettingsManager();
		TextTools.changeFonts(findViewById(R.id.einstellugen_title), "fonts/Roboto-MediumItalic.ttf");
		TextTools.changeFonts(findViewById(R.id.Layout0), "fonts/Roboto-Light.ttf");

		CustomCheckbox autoUpdateBox = (CustomCheckbox) findViewById (R.id.e_auto_update);							
		autoUpdateBox.setText(getString(R.string.settings_automatic_search));
		if (!RCApplication.getDemoMode().getDemoMode()) {
			if (settingsManager.getAppSettings()!=null)
			{
				autoUpdateBox._check.setChecked(settingsManager.getAppSettings().isAutoupdate());
			}
		}
		else
			autoUpdateBox._check.setChecked(false);

		// The listener is attached after the initial setChecked, so loading the stored state does
		// not trigger it.
		autoUpdateBox._check.setOnCheckedChangeListener(new AutoUpdateCheckBoxChanged(settingsManager));
	}

	/**
	 * Stores the GPS-speed choice, creating a new settings object when none exists, and switches
	 * the GPS helper to match; demo mode only shows a toast.
	 */
	public class GPSCheckBoxChanged implements OnCheckedChangeListener
	{

		private ApplicationSettingsManagerImpl _appSettings;
		public GPSCheckBoxChanged(ApplicationSettingsManagerImpl appSettings)
		{
			_appSettings = appSettings;	
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (!RCApplication.getDemoMode().getDemoMode()){
				if (_appSettings.getAppSettings() != null)
				{
					_appSettings.getAppSettings().setGpsSpeed(isChecked);
				}
				else
				{
					ApplicationSettings appSetting = new ApplicationSettings();
					appSetting.setGpsSpeed(isChecked);
					_appSettings.setAppSettings(EinstellungenActivity.this, appSetting);
				}

				RCApplication.getGPSHelper().setUseGps(isChecked);    			
			}else
				Toast.makeText(EinstellungenActivity.this, "DEMO MODE", Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Acts only when settings already exist: it stores the flag, then cancels and sets the update
	 * alarm again when checked, or cancels it when unchecked. In demo mode it shows the alert and
	 * unchecks the box.
	 */
	public class AutoUpdateCheckBoxChanged implements OnCheckedChangeListener
	{

		private ApplicationSettingsManager _appSettings;
		public AutoUpdateCheckBoxChanged(ApplicationSettingsManager appSettings)
		{
			_appSettings = appSettings;	
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{			
			if (!RCApplication.getDemoMode().getDemoMode()){

				if (_appSettings.getAppSettings() != null)
				{
					if (_appSettings.getAppSettings() != null){
						_appSettings.getAppSettings().setAutoupdate(isChecked);
					}
					else
					{
						ApplicationSettings appSetting = new ApplicationSettings();
						appSetting.setAutoupdate(isChecked);
						_appSettings.setAppSettings(EinstellungenActivity.this, appSetting);
					}

					if (isChecked){
						AutoUpdateManager alarm = RCApplication.getAlarm();
						alarm.cancelAlarm(EinstellungenActivity.this);
						alarm.setAlarm(EinstellungenActivity.this);
					}else{
						disableAutoUpdate();
					}


				}

			}else
			{
				RCApplication.getDemoMode().showDemoModeAlert(EinstellungenActivity.this);
				buttonView.setChecked(false);
			}
		}

		private void disableAutoUpdate() 
		{
			RCApplication.getAlarm().cancelAlarm(EinstellungenActivity.this);   
		}

	}

	/**
	 * Opens the help overlay; the four content ids get the regular font, the four title ids the
	 * medium font, and a click anywhere on it closes it.
	 */
	public void showSettingsInfo(View view) {

		isHint= true;

		List<Integer> regularFontItems = new ArrayList<>();
		regularFontItems.add(R.id.settings_1content);
		regularFontItems.add(R.id.settings_2content);
		regularFontItems.add(R.id.settings_3content);
		regularFontItems.add(R.id.settings_4content);

		List<Integer> mediumFontItems = new ArrayList<>();
		mediumFontItems.add(R.id.settings_1title);
		mediumFontItems.add(R.id.settings_2title);
		mediumFontItems.add(R.id.settings_3title);
		mediumFontItems.add(R.id.settings_4title);

		AnimationTools.createHelpdeskOpenAnimation(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSettingsInfo(v);
			}
		},
				R.layout.info_settings, regularFontItems, mediumFontItems, R.id.info_settings_content, null).start();


	}

	/**
	 * Brings back the settings layout and clears isHint so keys reach the activity again.
	 */
	public void closeSettingsInfo(View view) {
		AnimationTools.createHelpdeskCloseAnimation(this,  this,  R.layout.activity_einstellungen, R.id.info_settings_content, null, null).start();

		isHint = false;
	}


	/**
	 * While the overlay is open, any released key closes it and the event is consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {


		if (isHint){
			closeSettingsInfo(null);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}


	public void serchForUpdates(View view) {

		if (!RCApplication.getDemoMode().getDemoMode()) {
			DialogUpdate dialog = new DialogUpdate(this, R.style.PopupTheme);
			dialog.show();
		} else {
			RCApplication.getDemoMode().showDemoModeAlert(this);

		}

	}

	/**
	 * Replaces the active car data with its stored previous snapshot. Any exception, including a
	 * null view, is logged and reported as missing backup data.
	 */
	public void rollbackUpdate(View view) {

		Timber.tag ("TAG_UI").i("Rollback update clicked");

		try{

			if (!RCApplication.getDemoMode().getDemoMode()) {
				CarData carData = carManager.getActiveCarData();

				if (carData.getPreviousData() != null) {
					CarData previousData = carData.getPreviousData();
					carManager.setActualCarData(view.getContext(), previousData);
					ResourceTools.showToast(R.string.einstellungen_history_success, this);

				} else {
					ResourceTools.showToast(R.string.settings_nobackupdata, this);
				}

			} else {
				RCApplication.getDemoMode().showDemoModeAlert(this);
			}

		}catch(Exception ex){
			Timber.e( ex, "Cannot restore the data");
			ResourceTools.showToast(R.string.settings_nobackupdata, this);
		}

	}


	/**
	 * The Bluetooth flow starts from the dialog's cancel callback. Flags are reset first so that
	 * only the service-mode branch of the PIN listener runs.
	 */
	public void serviceMode(View view) {

		if (!RCApplication.getDemoMode().getDemoMode()) {
			DialogApplyServiceModeQuestion dialog = new DialogApplyServiceModeQuestion(this, R.style.PopupTheme);

			dialog.show();
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					pDialog = ProgressHUD.show(EinstellungenActivity.this, getString(R.string.general_loading), true, false, null);

					runOnUiThread(new Runnable() {
						public void run() {
							_configSended = false;
							setServiceMode = true;
							removeBtPaired = false;
							bluetoothActivity =  true;
							activateBluetooth();


						};
					});

				}
			});

		} else 	{
			RCApplication.getDemoMode().showDemoModeAlert(this);
		}

	}

	/**
	 * Same start as service mode, but with removeBtPaired set, so the PIN listener sends the
	 * unpair commands instead.
	 */
	public void deleteBTPairing(View view) {

		if (!RCApplication.getDemoMode().getDemoMode()) {
			pDialog = ProgressHUD.show(this, getString(R.string.settings_clearingbluetoothpairings), true, false, null);

			runOnUiThread(new Runnable() {
				public void run() {
					_configSended = false;
					setServiceMode =false;
					removeBtPaired = true;
					bluetoothActivity =  true;

					activateBluetooth();

				}
			});	

		} else {
			RCApplication.getDemoMode().showDemoModeAlert(this);
		}
	}

	/**
	 * Errors are caught and logged, so this can run from both onPause and onDestroy without
	 * failing the lifecycle call.
	 */
	private void unregisterBluetoothEvents() {
		try {
			_btClient.unregisterResponseReceivedListener(_bluetoothResponseForPerformance);
			_btClient.unregisterBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
			_btClient.unregisterResponseReceivedListener(_bluetoothResponseListenerPinCode);
			_btClient.unregisterResponseReceivedListener(_bluetoothResponseListenerRemoveBluetoothPairedDevices);
		} catch (Exception e) {
			Timber.e( e, "Exception when unregister bluetooth listeners");
		}
	}

	/**
	 * Each response listener is keyed to one client value (PIN, performance, or remove pairings),
	 * so it is called only for that value's responses.
	 */
	public void registerBluetoothEvents() {
		_btClient.registerBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
		_btClient.registerResponseReceivedListener(_bluetoothResponseListenerPinCode, _btClient.PinCode);
		_btClient.registerResponseReceivedListener(_bluetoothResponseForPerformance, _btClient.PerformanceValue);
		_btClient.registerResponseReceivedListener(_bluetoothResponseListenerRemoveBluetoothPairedDevices, _btClient.RemoveBluetoothPairedDevices);
	}

	/**
	 * Called again after a device check and after Bluetooth is enabled (via onActivityResult), so
	 * each step runs again until location and Bluetooth are both on and the PIN read is sent. If
	 * permission is refused, nothing happens and the HUD stays open.
	 */
	final void activateBluetooth() {
		_btClient.requestPermission(this, new BluetoothClient.OnRequestPermissionGrantedListener() {
			@Override
			public void permissionGranted() {
				// The device check is given activateBluetooth as its callback, so a later callback
				// runs this whole chain again.
				RCApplication.getTorteVexBluetoothClient().checkBluetoothDevice(carManager.getActiveCarData().getMacAddress(),  () ->  activateBluetooth() );

				// Request enable GPS first
				if (GpsHelperV2.requestEnableLocationIfNeeded(EinstellungenActivity.this)) {
					Timber.i("Requesting to enable location");
				} else if(!_btClient.getIsBluetoothEnabled()) {
					// Request enable Bluetooth after permission granted and GPS enabled
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					// Reading the PIN is what starts every flow. Service mode and unpairing both
					// continue from the PIN listener. Response Control chips have no PIN: the client
					// answers with the queued value, so it is set to the car's PIN first (as in setup).
					if (carManager.getActiveCarData().getTorteVexType().isResponseControl())
						_btClient.PinCode.setValue(carManager.getActiveCarData().getPinCode());
					_btClient.readValue(_btClient.PinCode);
					RCApplication.getTorteVexBluetoothClient().onResume();
				}
			}

			@Override
			public void permissionNotGranted() {
			}
		});

	}

}
