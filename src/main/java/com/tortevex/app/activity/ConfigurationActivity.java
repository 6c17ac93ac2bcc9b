/*
 * Runs the add-a-car setup flow as a set of pages picked by actualView: 0 is the initial page, 1
 * is serial entry, 2 is the car data download and 3 is Bluetooth pairing. checkSerial validates
 * the typed or scanned serial, registers a new CarData with the car manager and derives its PIN.
 * Later pages read that car back through carManager.getAdding(). On page 3, connectBluetooth calls
 * activateBluetooth, which starts the handshake on the shared client. The PIN listener then
 * uploads the config and sets _configSended, and the config-sent listener sees that flag,
 * disconnects and calls startApp. The listeners are registered in onResume and removed in onPause.
 */
package com.tortevex.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.barcode.BarcodeScanner;
import com.tortevex.app.bluetooth.BluetoothClient;
import com.tortevex.app.bluetooth.TorteVexBluetoothClient;
import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexMode;
import com.tortevex.app.model.TorteVexType;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.tools.gps.GpsHelperV2;
import com.tortevex.app.tools.rx.DefaultSubscriber;
import com.tortevex.app.view.DialogCannotConnect;
import com.tortevex.app.view.DialogUpdateToNewApp;
import com.tortevex.app.view.DialogWarning;
import com.tortevex.app.view.ProgressHUD;
import com.tortevex.chiptuning.BuildConfig;
import com.tortevex.chiptuning.R;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import timber.log.Timber;

public class ConfigurationActivity extends ActivityBase
{
    /**
     * Snapshot of carManager.getAdding() taken when page 2 starts; its serial number is the one
     * used for the ultimate-data request.
     */
    private CarData actuallyAdding;

    /**
     * Set true by connectBluetooth; onStart checks for Bluetooth LE support only while it is true,
     * and page 0, page 1 and a finished config upload reset it.
     */
    private boolean bluetoothActivity = false;

    /**
     * Application-wide car store; its "adding" car is the record this activity fills in across the
     * pages.
     */
    private CarInfoManager carManager = RCApplication.getCarManager();
    /**
     * Request codes that onActivityResult uses to tell the Bluetooth-enable result from the
     * barcode scanner result.
     */
    private final static int REQUEST_ENABLE_BT = 10;
    private final static int REQUEST_BARCODE_SCANNER = 90;

    /**
     * Application-wide Bluetooth client; this activity registers listeners on it and switches it
     * between onPause and onResume as pages change.
     */
    TorteVexBluetoothClient _btClient = RCApplication.getTorteVexBluetoothClient();

    /**
     * Actual visible variable.
     */

    private int actualView = -1;
    /**
     * Shared by both response listeners. The PIN listener sets it after issuing the upload, and
     * the config-sent listener proceeds only while it is true. It is cleared before each new
     * activation and when the engine check fails.
     */
    private boolean _configSended = false;

    /**
     * Serial text kept when the info page opens; setView1 puts it back in the field, and it takes
     * precedence over the adding car's serial.
     */
    private String savedSerial = null;

    private ProgressHUD pDialog;

    private String userEmail;

    /**
     * Formatted PIN for page 3. checkSerial resets it to null for each newly added car, so
     * setView3 computes it again from the new car.
     */
    private String lastPinValue;

    private EditText serialNumber;

    @Inject
    GetUltimateDataUseCase getUltimateDataUseCase;
    @Inject
    GetCarDataUseCase getCarDataUseCase;

    /**
     * Main-thread handler that runs the delayed reconnect attempt below.
     */
    Handler handler = new Handler();
    /**
     * Allows one silent reconnect per connectBluetooth call, which sets it back to true.
     */
    boolean oneConnectIssueAllowed = true;


    /**
     * The first failure after connectBluetooth schedules one silent retry after 2000 ms. Any later
     * failure hides the progress HUD and shows the cannot-connect dialog instead.
     */
    BluetoothClient.BluetoothCannotConnectListener _bluetoothCannotConnectListener = new BluetoothClient.BluetoothCannotConnectListener()
    {
        @Override
        public void onBluetoothCannotConnectReceived(String value){
            runOnUiThread(new BluetoothClient.NewValueRunnable<String>(value)
            {
                @Override
                public void run(){

                    if(oneConnectIssueAllowed){
                        // Unregistered during the wait so that failures reported in those 2
                        // seconds neither schedule another retry nor open a dialog; it is
                        // registered again just before the retry.
                        _btClient.unregisterBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
                        Timber.tag("TAG_UI").d("RECOVERY!!!!!!!");
                        handler.postDelayed(()->{
                            // If the activity is finishing, the retry is skipped and the listener
                            // stays unregistered.
                            if(isFinishing()) return;
                            _btClient.registerBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
                            activateBluetooth();
                            // Cleared after the retry starts, so the next failure goes to the
                            // dialog branch.
                            oneConnectIssueAllowed = false;
                        }, 2000);
                        return;
                    }
                    dismissDialogs();
                    // Any earlier dialog is dismissed first, so at most one cannot-connect dialog
                    // is open.
                    if(cannotConnectDialog != null){
                        cannotConnectDialog.dismiss();
                        cannotConnectDialog = null;
                    }
                    cannotConnectDialog = new DialogCannotConnect(ConfigurationActivity.this, R.style.PopupTheme, new DialogCannotConnect.Listener()
                    {
                        @Override
                        public void onConnectButtonPressed(){
                            // Retrying goes through connectBluetooth, which restores the one-retry
                            // allowance and shows the progress HUD again.
                            connectBluetooth(null);
                        }

                        @Override
                        public void onCancelButtonPressed(){
                            // Cancel reloads the Bluetooth page (page 3) rather than leaving the
                            // flow.
                            goToThirdPart(null);
                        }
                    }
                    );
                    cannotConnectDialog.show();
                }
            });
        }
    };
    DialogCannotConnect cannotConnectDialog;

    /**
     * Fires when the client reports the ConfigSent value. It finishes setup only if this activity
     * has issued an upload since the last activation, which _configSended records.
     */
    private BluetoothClient.BluetoothResponseListener _bluetoothResponseForConfigSent = new BluetoothClient
            .BluetoothResponseListener()
    {
        @Override
        public void onResponseReceived(Integer... values)
        {
            // Only the first reported value is wrapped and passed to the UI thread.
            runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(values[0])
            {
                @Override
                public void run()
                {
                    Timber.tag("TAG_UI").d("Config upload finished, confirmation received");

                    // When the CHECK_ENGINE_ON build flag is set, an unknown engine status (null)
                    // counts as engine on, the same as any value other than 0.
                    if(BuildConfig.CHECK_ENGINE_ON  && (_btClient.EngineStatus.getValue() == null || _btClient.EngineStatus.getValue() != 0))
                    {
                        // Reset so that a later confirmation cannot finish setup without a new
                        // upload.
                        _configSended = false;
                        Timber.e("Cannot send configuration data while engine is on");
                        dismissDialogs();
                        ResourceTools.showToast(R.string.conf_bt_conf_cannotconfigurewhenengineon, ConfigurationActivity.this);
                        _btClient.disconnect();
                    }
                    else if(_configSended)
                    {
                        // config successfully sended
                        Timber.tag("TAG_UI").d("Config sended, proceeding");

                        // Cleared before leaving, so a repeated confirmation only reaches the "not
                        // sended" branch and startApp runs once.
                        _configSended = false;
                        dismissDialogs();
                        // Reset so that onStart no longer runs the Bluetooth LE check after setup
                        // completes.
                        bluetoothActivity = false;
                        _btClient.disconnect();
                        startApp(null);
                    }
                    else
                    {
                        Timber.tag("TAG_UI").d("Config not sended");
                    }
                }
            });
        }
    };

    /**
     * Compares the PIN read from the device with the PIN derived from the serial number. On a
     * match it records the device on the car and starts the config upload.
     */
    private BluetoothClient.BluetoothResponseListener _bluetoothResponseListenerPinCode = new BluetoothClient.BluetoothResponseListener()
    {
        @Override
        public void onResponseReceived(Integer... values)
        {
            runOnUiThread(new BluetoothClient.NewValueRunnable<Integer>(values[0])
            {
                @Override
                public void run()
                {
                    // With no car being added, or no value, the response is ignored.
                    CarData car = carManager.getAdding();
                    if (_value == null || car == null)
                    { return; }

                    // Compared as decimal strings of ints, so leading zeros play no part. For
                    // example, device value 12345 matches a car PIN of 12345 that came from the
                    // digits "012345".
                    String carsPinCode = String.valueOf(car.getPinCode());

                    // A mismatch counts only for chips that do not use binary communication; for
                    // binary chips the value is not compared.
                    if (!(String.valueOf(_value).equals(carsPinCode))
                            && !_btClient.isChipWithBinaryCommunication())
                    {
                        // Pin code wrong!
                        ResourceTools.showToast(R.string.general_bt_connected_no_data_received, ConfigurationActivity.this);
                        if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                        // Returns to the Bluetooth page so the user can try again.
                        goToThirdPart(null);
                    }
                    else if (!_configSended && !macAlreadyAdded() && isBluetoothConnected())
                    {
                        // The car keeps the MAC of the connected device and the PIN value that the
                        // device reported.
                        car.setMacAddress(RCApplication.getTorteVexBluetoothClient().getBluetoothDevice().getAddress());
                        car.setPinCode(_value);
                        if(BuildConfig.CHECK_ENGINE_ON && (_btClient.EngineStatus.getValue() == null || _btClient.EngineStatus.getValue() != 0))
                        {
                            _configSended = false;
                            Timber.tag("TAG_UI").e("Cannot send configuration data while engine is on");
                            dismissDialogs();
                            ResourceTools.showToast(R.string.conf_bt_conf_cannotconfigurewhenengineon, ConfigurationActivity.this);
                            _btClient.disconnect();
                        }
                        else
                        {
                            // pin code correct
                            if (car.getSoftware() != null)
                            {
                                // Uploads the cfg file of the software chosen by the ultimate-data
                                // download and marks that software as applied.
                                _btClient.uploadConfig(car.getSoftware().getCfgFile());
                                car.getSoftware().setApplied(true);
                                Timber.tag("TAG_UI").d("Waiting for config to be uploaded");
                            }
                            else
                            {
                                Timber.tag("TAG_UI").w("Software == null, cannot upload config!");
                                _btClient.uploadConfig(null);
                            }
                            // Set only after the upload call, even when there was no software, so
                            // the following ConfigSent confirmation proceeds to startApp.
                            _configSended = true;
                        }
                    }
                }
            });
        }
    };

    /**
     * Create activity. Shows the first part when adding a further car,
     * otherwise the initial page.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the user scans, downloads and pairs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Asks the shared client for high-priority transmission while this activity runs.
        _btClient.enableHighPriorityTransmission(true);

        Bundle extras = getIntent().getExtras();
        // The extra is set by getIntent(context, true); adding a further car skips the initial
        // page and opens serial entry.
        if (extras != null && extras.getBoolean("ConfigActivity Add Next", false))
        { startFirstPart(null); }
        else { startInitPage(); }
    }

    /**
     * Check if device has bluetooth
     */

    @Override
    protected void onStart()
    {
        super.onStart();

        // The check runs only after a connection attempt has started on this activity.
        if(bluetoothActivity)
        {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            { ResourceTools.showToast(R.string.general_bt_connected_no_data_received, this); }
        }
    }

    /**
     * result on activity if it was ok
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so declining to enable Bluetooth or backing
        // out of the scanner changes nothing here.
        if (Activity.RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                case REQUEST_ENABLE_BT:
                    // Bluetooth is on now, so activation runs again and continues to the
                    // handshake.
                    activateBluetooth();
                    break;
                case REQUEST_BARCODE_SCANNER:
                    // The field is looked up again because the page's views may have been
                    // recreated while the scanner was open.
                    serialNumber = (EditText) findViewById(R.id.config_1_serial_number);
                    // Clears the first-start flag so that setView0 does not show the warning
                    // dialog later.
                    RCApplication.get(this).setFirstStart(false);
                    String serial = data.getStringExtra("SERIAL_NUMBER");
                    serialNumber.setText(serial);
                    // Puts the cursor after the scanned serial.
                    serialNumber.setSelection(serialNumber.getText().length());
                    break;
            }
        }
    }

    /**
     * Register bluetooth event listeners
     */

    @Override protected void onResume()
    {
        // Paired with unregisterBluetoothEvents in onPause, so the listeners are active only while
        // the activity is in the foreground.
        registerBluetoothEvents();
        super.onResume();
    }

    /**
     * Dismiss the cannot-connect dialog and unregister listeners on activity pause
     */

    @Override
    protected void onPause()
    {
        // The dialog is dropped on pause; the cannot-connect listener creates a new one on the
        // next failure.
        if(cannotConnectDialog != null && cannotConnectDialog.isShowing()){
            cannotConnectDialog.dismiss();
        }
        cannotConnectDialog = null;
        unregisterBluetoothEvents();
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        // Unsubscribing both use cases keeps late download results from reaching onGetCarData or
        // onGetUltimateData after destroy.
        getCarDataUseCase.unsubscribe();
        getUltimateDataUseCase.unsubscribe();
        dismissDialogs();
        super.onDestroy();
    }

    @Override
    protected void setupActivityComponent()
    {
        // Fills the two @Inject use-case fields from the application's component.
        RCApplication.get(this).getAppComponent().inject(this);
    }

    @Override
    protected CustomFragment instantiateFragment() {
        return new CustomFragment();
    }

    @Override
    public void onFragmentViewCreated(View rootView) {
        // Runs each time a page layout is created; initViewComponent picks the page setup from
        // actualView.
        super.onFragmentViewCreated(rootView);
        initViewComponent(rootView);
        hideMenu();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back is routed through goBack, and every key-up returns true, so the activity consumes
        // all of them.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        { goBack(null); }
        return true;
    }

    /**
     * Register listeners
     */

    public void registerBluetoothEvents()
    {
        _btClient.registerBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
        // The two response listeners are keyed to the client's PinCode and ConfigSent values.
        _btClient.registerResponseReceivedListener(_bluetoothResponseListenerPinCode, _btClient.PinCode);
        _btClient.registerResponseReceivedListener(_bluetoothResponseForConfigSent, _btClient.ConfigSent);
    }

    /**
     * Enable demo mode and start the app.
     */

    public void startDemo(View view)
    {
        // In demo mode startApp skips confirming a car and goes straight to the drive settings.
        RCApplication.getDemoMode().setDemoMode(this, true);
        startApp(view);
    }

    /**
     * Start initial page without any add car data (serial number, name and
     * bluetooth connection).
     */

    public void startInitPage()
    {
        // actualView is set before the layout so that initViewComponent runs setView0 for it.
        actualView = 0;
        setContentFragmentLayout(R.layout.activity_configuration_0);
        // The client stays paused on this page; only activateBluetooth resumes it.
        _btClient.onPause();
        bluetoothActivity = false;
    }


    /**
     * Start first part of adding. Enter serial number.
     */

    public void startFirstPart(View view)
    {
        // Set before the layout so that initViewComponent runs setView1.
        actualView = 1;

        setContentFragmentLayout(R.layout.activity_configuration_1);
        _btClient.onPause();
        bluetoothActivity = false;
    }


    /**
     * Request camera permission and open the barcode scanner
     */
    public void setSerialNumber(View view)
    {
        // Kept as a local so the subscriber below can show toasts and start the scanner from this
        // activity.
        final Activity context = ConfigurationActivity.this;
        RxPermissions.getInstance(context)
                .request(Manifest.permission.CAMERA)
                .subscribe(new DefaultSubscriber<Boolean>() {
                    @Override
                    public void onErrorReceived(Throwable e) {
                        Timber.e(e, "Error when opening camera");
                        ResourceTools.showToast(R.string.permissions_request_error, context);
                    }

                    @Override
                    public void onNext(Boolean granted){
                        if (granted) {
                            Intent barcodeScanner = new Intent(context, BarcodeScanner.class);
                            // The scanner returns its result under "SERIAL_NUMBER", which
                            // onActivityResult reads.
                            startActivityForResult(barcodeScanner, REQUEST_BARCODE_SCANNER);}
                        else {
                            ResourceTools.showToast(R.string.permissions_denied_error_message, context);
                            // Also hides any progress HUD that is still showing.
                            dismissDialogs();
                        }
                    }});
    }

    /**
     * Public method. Opens the config info page in a new activity
     */

    public void showConfig1Info(View view)
    {
        actualView = 1;
        // Keeps the typed serial, because setView1 restores it when this page is rebuilt after the
        // info activity.
        savedSerial = serialNumber.getText().toString();

        startActivity(ConfigurationInfoActivity.getIntent(this));
    }

    /**
     * Public Method. Starts the second part.
     */

    public void goToSecondPage(View view)
    {
        // Response-control chips skip page 2, the car data download, and go straight to the
        // Bluetooth page; their service mode is the neutral mode (performance 2), the page's off
        // state. goBack mirrors this routing.
        if (checkSerial(serialNumber.getText().toString()) && carManager.getAdding() != null)
        { if(carManager.getAdding().getTorteVexType().isResponseControl()) {
            carManager.getAdding().setServiceModus(new TorteVexMode(2, 0, 0));
            goToThirdPart(null);
        } else  {
            // All other chips download car data on page 2 first.
            startSecondPart();
        } }
    }

    /**
     * Checks if serial is in correct format and is not added yet.
     */

    public boolean checkSerial(String serial)
    {
        // A null or empty serial shows the empty-serial error and returns false.
        if(serial != null && !serial.isEmpty())
        {
            // Serials that isDeviceSupportedByNewApp accepts get the update dialog instead of
            // being added.
            if(shouldDisplayUpdateToNewAppDialog(serial))
            {
                displayUpdateToNewAppDialog();
                return false;
            }
            else if (isValid(serial))
            {
                List<CarData> allCars = carManager.getAllCarData();
                CarData car = new CarData();
                car.setSerialNumber(serial);
                // Duplicates are detected with a temporary CarData that holds only the serial.
                if (carManager.isAlreadyAdded(car))
                {
                    // serial number already used
                    displayError(R.string.conf_serialnum_serialnumused);
                    return false;
                }
                else if (allCars != null && allCars.size() == CarInfoManager.MAX_CARS)
                {
                    // already 5 cars are added
                    displayError(R.string.car_list_toomanyserialnums);
                    return false;
                }
                else
                {
                    // PIN derivation. Normally the last six characters are parsed, e.g. a serial
                    // ending "…123456" gives PIN 123456, and "…012345" gives 12345. Serials
                    // shorter than six are parsed whole. In DEBUG_TEST_DATA builds a serial under
                    // 12 characters gets "0000" prefixed and is parsed whole, e.g. "12345678"
                    // becomes 12345678.
                    String lastSixDigits = car.getSerialNumber();
                    if(BuildConfig.DEBUG_TEST_DATA && (lastSixDigits.length() < 12)){
                        lastSixDigits = "0000" + lastSixDigits;
                    }else if(lastSixDigits.length() >= 6){
                        lastSixDigits = lastSixDigits.substring(
                                lastSixDigits.length() - 6,
                                lastSixDigits.length());
                    }
                    try
                    {
                        car.setPinCode(Integer.parseInt(lastSixDigits));
                        // Later pages read the car being added through carManager.getAdding().
                        carManager.addCar(car);
                        // The Bluetooth page shows this car's PIN, not one kept from an earlier serial.
                        lastPinValue = null;
                        // The client's type controls the response-control branches in
                        // activateBluetooth and startApp.
                        _btClient.setTorteVexType(car.getTorteVexType());
                        return true;
                    }
                    catch (Exception e)
                    {
                        Timber.e(e, "Error while set pin code and add new car");
                        return false;
                    }
                }
            }
            else
            {
                // invalid serial number
                displayError(R.string.conf_serialnum_unsupportedserialnumber);
                return false;
            }
        }
        else
        {
            // empty serial
            displayError(R.string.dialog_serial_number__serial_number_empty);
            return false;
        }
    }

    private boolean shouldDisplayUpdateToNewAppDialog(String serial) {
        // Serials that the newer app handles are not added here.
        return TorteVexType.isDeviceSupportedByNewApp(serial);
    }

    private void displayUpdateToNewAppDialog() {
        new DialogUpdateToNewApp(this, R.style.PopupTheme).show();
    }

    /**
     * Opens the company web page
     */

    public void goToLandingPage(View view)
    { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.company_web_address)))); }

    /**
     * Sends an email to support, if the car data was marked as incorrect.
     */

    public void wrongCarData(View view)
    {
        Intent intentMail = new Intent(Intent.ACTION_SEND);
        // A mailto data URI plus a text/plain type, sent through a chooser, offers the user's mail
        // apps with the support address and subject filled in.
        intentMail.setData(Uri.parse("mailto:"));
        intentMail.setType("text/plain");
        intentMail.putExtra(Intent.EXTRA_EMAIL, new
                String[] { getString(R.string.support_mail_address) });
        intentMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_mail_title));
        intentMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intentMail, getString(R.string.configuration_2_send_email_text)));
    }

    /**
     * Public Method. Starts the third part.
     */

    public void goToThirdPart(View view)
    {
        // Shows the Bluetooth page; setView3 fills in the PIN.
        setContentFragmentLayout(R.layout.activity_configuration_3);
        actualView = 3;
    }

    /**
     * Connect to bluetooth module.
     */

    public void connectBluetooth(View view)
    {
        bluetoothActivity = true;
        // Each user-started connection gets one silent retry from the cannot-connect listener.
        oneConnectIssueAllowed = true;
        connectingTorteVex();
    }

    public void connectingTorteVex() {
        // The HUD stays up until dismissDialogs runs, which happens on a permission refusal, a
        // connect failure, a config result or a PIN mismatch.
        pDialog = ProgressHUD.show(this, getString(R.string.connection_to_tortevex), true, false, dialog -> {
        });
        activateBluetooth();
    }

    public void helpWithBluetooth(View view)
    {
        final Intent sendMail = new Intent(Intent.ACTION_SEND);
        sendMail.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        sendMail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendMail.setData(Uri.parse("mailto:"));
        sendMail.setType("text/plain");
        sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_mail_address) });
        sendMail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_mail_title));
        startActivity(Intent.createChooser(sendMail, getString(R.string.configuration_2_send_email_text)));
    }

    /**
     * Confirm the added car and open the drive settings.
     */

    public void startApp(View view)
    {
        // Only real setups confirm the adding car; demo mode has none.
        if (!RCApplication.getDemoMode().getDemoMode())
        {
            carManager.confirmAdding();
            _btClient.SwitchOnPoint.getValue();
        }
        // The last argument is 1 for response-control chips and 0 for all others.
        NavigationHelper.openDriveSettingsConnecting(this, false, true, true,
                _btClient.getTorteVexType().isResponseControl() ? 1 : 0);

        // Saves all shared preferences once the new car is confirmed.
        SharedPrefsManager.saveAll(getBaseContext());
        showMenu();
    }

    /**
     * Go back to the previous page, or leave on the initial page.
     */

    public void goBack(View view)
    {
        dismissDialogs();
        // Each page maps to its previous one. Page 0 sends the task to the background and
        // finishes, and page 1 defers to the default back handling.
        if (actualView == 0) // first screen
        {
            moveTaskToBack(true);
            finish();
        }
        else if (actualView == 1) // second screen
        {
            onBackPressed();
        }
        if (actualView == 2) // third screen
        {
            actualView = 1;
            startFirstPart(view);
        }
        else if (actualView == 3)
        {
            // Mirrors goToSecondPage: response-control chips skipped page 2, so they return to
            // serial entry.
            if(carManager.getAdding().getTorteVexType().isResponseControl()) {
                actualView = 1;
                startFirstPart(view);
            } else  {
                actualView = 2;
                startSecondPart();
            }

        }
        else if (actualView == 4)
        {
            actualView = 3;
            goToThirdPart(view);
        }
    }

    /**
     * Creates intent to starts this activity
     *
     * @param context
     * @param addNext true if user tries to add new car
     */
    public static Intent getIntent(Context context, boolean addNext){
        Intent intent = new Intent(context, ConfigurationActivity.class);
        // The key must match the one onCreate reads.
        intent.putExtra("ConfigActivity Add Next", addNext);
        return intent;
    }

    /**
     * Shows the downloaded car data on page 2, copies it into the car being added, then chains the
     * ultimate-data request. It returns early when the page 2 table is not on screen.
     */
    public void onGetCarData(CarData carData){
        TextView autoherstellerView = (TextView) findViewById(R.id.config_2_number_1);
        TextView modellView = (TextView)findViewById(R.id.config_2_number_2);
        TextView motorisierungView = (TextView)findViewById(R.id.config_2_number_3);
        TextView hubraumView = (TextView)findViewById(R.id.config_2_number_4);
        TextView leistungView = (TextView)findViewById(R.id.config_2_number_6);
        TextView drehmomentView = (TextView)findViewById(R.id.config_2_number_7);
        CarData car =  carManager.getAdding();
        if (carData == null || car == null || autoherstellerView == null)
        {return;}

        // The data is copied into the adding car before the ultimate-data request, which reads the
        // car's id.
        car.copy(carData);

        autoherstellerView.setText(Html.fromHtml("<b>" + carData.getAutoherstekker() + "</b>"));
        modellView.setText(Html.fromHtml("<b>" + carData.getModell() + "</b>"));
        motorisierungView.setText(Html.fromHtml("<b>" + carData.getMotorisierung() + "</b>"));

        // Displacement string, formatted below before display.
        String hubraum = String.valueOf(carData.getHebraum());
        // Inserts a dot before the last three digits, e.g. 1968 becomes "1.968"; up to three
        // digits, e.g. 999 or 0, stay as they are.
        if (hubraum.length() > 3)
            hubraum = hubraum.substring(0, hubraum.length() - 3) + "." + hubraum.substring(hubraum.length() - 3, hubraum.length());
        hubraumView.setText(Html.fromHtml("<b>" + hubraum + "</b>" + getString(R.string.hubraum_unit)));
        leistungView.setText(Html.fromHtml("<b>" + String.valueOf(carData.getSerienleistungPS()) + "</b>" + getString(R.string.serienleistung_ps_unit)));
        drehmomentView.setText(Html.fromHtml("<b>" + String.valueOf(carData.getDrahmoment()) + "</b>" + getString(R.string.drakmoment_unit)));

        // The serial comes from the page-2 snapshot and the car id from the adding car.
        requestUltimateData(actuallyAdding, car);
    }

    /**
     * Stores the four mode settings and the software whose cfg file the PIN listener uploads
     * later. It then hides the download HUD shown by setView2.
     */
    public void onGetUltimateData(CarData carData){
        CarData car = carManager.getAdding();
        if (carData == null || car == null)
        {return;}
        car.setServiceModus(carData.getServiceModus());
        car.setSport(carData.getSport());
        car.setSportPlus(carData.getSportPlus());
        car.setRace(carData.getRace());
        car.setSoftware(carData.getSoftware());
        dismissDialogs();
    }

    /**
     * Clean up, remove references
     */

    private void unregisterBluetoothEvents()
    {
        // Failures are only logged, so onPause still finishes.
        try
        {
            _btClient.unregisterBluetoothCannotConnectListener(_bluetoothCannotConnectListener);
            _btClient.unregisterResponseReceivedListener(_bluetoothResponseListenerPinCode);
            _btClient.unregisterResponseReceivedListener(_bluetoothResponseForConfigSent);
        }
        catch (Exception e)
        {
            Timber.e(e, "Error while unregister bluetooth events");
        }
    }

    /**
     * Utility methods
     */

    final void dismissDialogs()
    {
        if (pDialog != null && pDialog.isShowing())
        { pDialog.dismiss(); }
    }

    /**
     * The steps run in order. First the permission request, then a location-enable request if
     * needed, which ends this call. Next a Bluetooth-enable request whose OK result calls this
     * method again. Only then does the client resume and the handshake start.
     */
    final void activateBluetooth()
    {
        _btClient.requestPermission(this, new BluetoothClient.OnRequestPermissionGrantedListener()
        {
            @Override
            public void permissionGranted()
            {
                RCApplication.getTorteVexBluetoothClient().checkBluetoothDevice(null, null);
                if (GpsHelperV2.requestEnableLocationIfNeeded(ConfigurationActivity.this)) {
                    Timber.i("Requesting to enable location");
                } else if (!_btClient.getIsBluetoothEnabled()) {
                    Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(btIntent, REQUEST_ENABLE_BT);
                } else {
                    // Cleared before a new handshake so that a late confirmation from an earlier
                    // attempt cannot start the app.
                    _configSended = false;
                    RCApplication.getTorteVexBluetoothClient().onResume();

                    // Response-control chips get the PIN set locally from the adding car and
                    // ConfigSent written directly. Other chips have the PIN read from the device,
                    // which triggers the PIN listener.
                    if(_btClient.getTorteVexType().isResponseControl()) {
                        _btClient.PinCode.setValue(carManager.getAdding().getPinCode());
                        _btClient.writeValue(_btClient.ConfigSent);
                    } else {
                        _btClient.readValue(_btClient.PinCode);
                    }
                }
            }

            @Override
            public void permissionNotGranted()
            { dismissDialogs(); }
        });
    }

    private void setView0()
    {
        // text fonts
        TextTools.changeFonts(findViewById(R.id.config_0_demo), "fonts/Roboto-Italic.ttf");
        TextTools.changeFonts(findViewById(R.id.config_0_setup), "fonts/Roboto-BoldItalic.ttf");
        actualView = 0;
        // The first-start warning is shown once, then the flag is cleared.
        if(RCApplication.get(this).isFirstStart())
        {
            new DialogWarning(ConfigurationActivity.this, R.style.PopupTheme).show();
            RCApplication.get(this).setFirstStart(false);
        }
    }

    private void setView1()
    {
        // text fonts
        TextTools.changeFonts(findViewById(R.id.seriennummer), "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts(findViewById(R.id.barcode_scannen), "fonts/Roboto-Italic.ttf");
        TextTools.changeFonts(findViewById(R.id.config_1_serial_number), "fonts/Roboto-Italic.ttf");
        TextTools.changeFonts(findViewById(R.id.config_1_add_serial_text), "fonts/Roboto-BoldItalic.ttf");
        actualView = 1;
        serialNumber = (EditText) findViewById(R.id.config_1_serial_number);
        if(serialNumber == null) {
            Timber.e("Field config_1_serial_number not found");
            return;
        }

        // clear the "manuell eintragen" placeholder on focus, restore it when the field is left empty
        serialNumber.setOnFocusChangeListener((v, hasFocus) -> {
            String serialText = serialNumber.getText().toString();
            String manuell_text = getString(R.string.manuell_eintragen);

            if (hasFocus && serialText.equals(manuell_text))
            { serialNumber.setText(""); }
            else if (serialNumber.getText().toString().equals(""))
            { serialNumber.setText(manuell_text); }
        });

        // The adding car's serial is shown first; a non-empty savedSerial then replaces it.
        if (carManager.getAdding() != null)
        {
            serialNumber.setText(carManager.getAdding().getSerialNumber());
            serialNumber.setSelection(serialNumber.getText().length());
        }

        if (savedSerial != null && !savedSerial.equals(""))
        { serialNumber.setText(savedSerial); }
    }

    private void setView2()
    {
        // text fonts
        TextTools.changeFonts(findViewById(R.id.conf_2_title), "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts(findViewById(R.id.TableLayout1), "fonts/Roboto-Medium.ttf");
        TextTools.changeFonts(findViewById(R.id.TableLayout2), "fonts/Roboto-Medium.ttf");

        TextView addSerialText = ((TextView) findViewById(R.id.config_2_add_serial_text));
        TextView dataBadText = ((TextView) findViewById(R.id.config_2_data_bad_text));

        TextTools.changeFonts(addSerialText, "fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts(dataBadText, "fonts/Roboto-Italic.ttf");
        // onClick
        addSerialText.setOnClickListener(v -> { goToThirdPart(v); });
        dataBadText.setOnClickListener(v -> { wrongCarData(v); });

        // The HUD covers both downloads; onGetUltimateData or either error handler hides it.
        pDialog = ProgressHUD.show(this, getString(R.string.settings_downloadingupdate), true, false, null);
    }

    private void setView3()
    {
        if (lastPinValue == null)
        {
            // Computed once per serial and then kept. It is zero-padded to six digits, e.g. pin
            // 12345 shows as "012345".
            lastPinValue = String.format(Locale.getDefault(), "%06d", carManager.getAdding().getPinCode());
        }
        // text fonts
        TextTools.changeFonts(findViewById(R.id.conf_3_title), "fonts/Roboto-MediumItalic.ttf");

        EditText text = (EditText) findViewById(R.id.config_3_bluetooth_pin_number);
        TextTools.changeFonts(text, "fonts/Roboto-Italic.ttf");
        TextTools.changeFonts(findViewById(R.id.config_3_connect), "fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts(findViewById(R.id.textView1), "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts(findViewById(R.id.textView2), "fonts/Roboto-Regular.ttf");
        // Shows the cached PIN, so the same text appears each time page 3 is rebuilt for the same
        // car.
        text.setText(lastPinValue);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViewComponent(View main_view)
    {
        // The client is paused on every page build; only activateBluetooth resumes it.
        _btClient.onPause();

        ResourceTools.saveEmail(this, "email@email.com");

        // Page setup by actualView; any other value builds nothing.
        if (actualView == 0)
        {
            setView0();
        }
        else if (actualView == 1)
        {
            setView1();
        } else if (actualView == 2)
        {
            setView2();
        }
        else if (actualView == 3)
        {
            setView3();
        }
    }

    private boolean isValid(String serial){
        // A serial is valid when its type is recognised, i.e. anything other than RCT_UNKNOWN.
        return TorteVexType.fromSerialNumber(serial) != TorteVexType.RCT_UNKNOWN;
    }

    private void displayError(int textId)
    {
        Dialog simpleMessageDialog = ResourceTools.createSimpleDialog(getString(textId), this);
        simpleMessageDialog.show();
        // Bottom gravity and large text are applied to the dialog after it is shown.
        ResourceTools.changeSimpleDialogView(simpleMessageDialog, this, Gravity.BOTTOM, android.R.attr.textAppearanceLarge);
    }

    private void startSecondPart()
    {
        Timber.i("Start second part");
        // actualView is set before the layout so that initViewComponent runs setView2.
        actualView = 2;
        setContentFragmentLayout(R.layout.activity_configuration_2);
        userEmail = RCApplication.getSettingsManager().getAppSettings().getEmail();

        // Taken right after checkSerial added the car, so the snapshot is the car being added.
        actuallyAdding = carManager.getAdding();
        requestCarData(actuallyAdding);
    }

    /**
     * Returns true when the connected device's MAC already belongs to a saved car. In that case it
     * also shows a toast, hides the HUD and calls goBack. With no device or no saved cars the
     * result is false.
     */
    private boolean macAlreadyAdded()
    {
        List<CarData> cars = carManager.getAllCarData();
        if (_btClient.getBluetoothDevice() != null)
        {
            String macAddress = _btClient.getBluetoothDevice().getAddress();
            if (cars != null && cars.size() > 0)
            {
                for(CarData car : cars)
                {
                    if (macAddress.equals(car.getMacAddress()))
                    {
                        // mac address already used
                        ResourceTools.showToast(R.string.general_bt_connected_no_data_received,
                                ConfigurationActivity.this);
                        dismissDialogs();
                        goBack(null);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isBluetoothConnected() {
        // Live connection state from the application-wide client.
        return RCApplication.getTorteVexBluetoothClient().getIsConnected();
    }

    private void requestCarData(CarData car) {
        // An error hides the HUD, shows the error message and goes back, so from page 2 the user
        // returns to serial entry.
        getCarDataUseCase.executeWithRestart(new GetCarDataUseCase.Param(car.getSerialNumber(), false), new DefaultSubscriber<CarData>() {
            @Override
            public void onErrorReceived(Throwable e) {
                Timber.e(e, "Race chip exception");
                dismissDialogs();
                ResourceTools.showToast(e.getMessage(), ConfigurationActivity.this);
                goBack(null);
            }

            @Override
            public void onNext(CarData value) {
                onGetCarData(value);
            }
        });
    }

    private void requestUltimateData(CarData carData, CarData addingCar) {
        // Same error handling as requestCarData; a success is handled by onGetUltimateData.
        getUltimateDataUseCase.executeWithRestart(new GetUltimateDataUseCase.Param(
                carData.getSerialNumber(), addingCar.getCarId(), false), new DefaultSubscriber<CarData>() {
            @Override
            public void onErrorReceived(Throwable e) {
                Timber.e(e, "Race chip exception");
                dismissDialogs();
                ResourceTools.showToast(e.getMessage(), ConfigurationActivity.this);
                goBack(null);
            }

            @Override
            public void onNext(CarData value) {
                onGetUltimateData(value);
            }
        });
    }
}
