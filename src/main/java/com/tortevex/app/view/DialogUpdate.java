/*
 * Checks the server for newer data about the active car and, if anything changed, asks the user
 * whether to store it. onCreate shows a progress indicator and seeds a fresh CarData from the
 * active car. getCarData then fetches the base car data and passes the merged object to
 * getUltimateCarData, which adds the mode and software data. Only after both requests succeed is
 * the result compared with the active data, and the yes/no question or a "no changes" toast is
 * shown. A failed request logs the error, shows its message and closes the dialog.
 */
package com.tortevex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.annimon.stream.Optional;
import com.tortevex.app.RCApplication;
import com.tortevex.app.domain.GetCarDataUseCase;
import com.tortevex.app.domain.GetUltimateDataUseCase;
import com.tortevex.app.model.CarData;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.tools.rx.DefaultSubscriber;
import com.tortevex.chiptuning.R;

import javax.inject.Inject;

import timber.log.Timber;

public class DialogUpdate extends Dialog {

    /**
     * Read once at construction. actData is the snapshot whose serial number both requests use,
     * while the later comparison reads the active car data again from carManager.
     */
    private final CarInfoManager carManager;
    private final String userId;
    private final CarData actData;
    private Activity activity;
    private ProgressHUD pDialog;
    private FrameLayout overlay;
    private LinearLayout mainLay;
    private Button noButton;
    private Button yesButton;
    private CarData update; //new data from the server

    @Inject GetCarDataUseCase getCarDataUseCase;
    @Inject GetUltimateDataUseCase getUltimateDataUseCase;

    /**
     * Removes the title bar and lets a touch outside cancel the dialog; requestWindowFeature has
     * to come before onCreate sets the content view.
     */
    public DialogUpdate(final Activity activity) {
        super(activity);
        carManager = RCApplication.getCarManager();
        userId = RCApplication.getSettingsManager().getAppSettings().getEmail();
        actData = RCApplication.getCarManager().getActiveCarData();
        this.activity = activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Keeps the theme's window features: neither title removal nor cancel-on-outside-touch is set
     * here.
     */
    public DialogUpdate(Activity activity, int themeResId) {
        super(activity, themeResId);
        carManager = RCApplication.getCarManager();
        userId = RCApplication.getSettingsManager().getAppSettings().getEmail();
        actData = RCApplication.getCarManager().getActiveCarData();
        this.activity = activity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        // Must run before getCarData below, because both use cases are injected fields and are
        // null until this call.
        RCApplication.get(getContext()).getAppComponent().inject(this);

        setCancelable(true);
        Optional.ofNullable(getWindow())
                .ifPresent(window -> window.setBackgroundDrawableResource(R.color.none));

        // Shown at once, while mainLay and overlay stay invisible until the server answers.
        pDialog = ProgressHUD.show(getContext(),
                getContext().getString(R.string.settings_checkingforupdates), true, true, null);
        overlay = (FrameLayout) findViewById(R.id.popup_overlay);
        overlay.setVisibility(View.INVISIBLE);
        mainLay = (LinearLayout) findViewById(R.id.autoupdate_main);
        mainLay.setVisibility(View.INVISIBLE);

        // Gives the object the active car's MAC address, PIN code, serial number and software
        // before the server data is copied into it.
        update = new CarData();
        update.setMacAddress(carManager.getActiveCarData().getMacAddress());
        update.setPinCode(carManager.getActiveCarData().getPinCode());
        update.setSerialNumber(carManager.getActiveCarData().getSerialNumber());
        update.setSoftware(carManager.getActiveCarData().getSoftware());

        getCarData();

        TextTools.changeFonts(findViewById(R.id.autoupdate_question_no_button), "fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts(findViewById(R.id.autoupdate_question_yes_button), "fonts/Roboto-BoldItalic.ttf");
        TextTools.changeFonts(findViewById(R.id.message), "fonts/Roboto-Regular.ttf");
        TextTools.changeFonts(findViewById(R.id.title), "fonts/Roboto-MediumItalic.ttf");
    }

    /**
     * Returns true as soon as one listed car field differs, and false only if every one matches.
     * For example, two objects equal except for getModell give true. Fields compared with equals
     * call it on oldData's value, so those values must be non-null in oldData.
     */
    public static boolean newVersionCarData(CarData oldData, CarData newData) {
        return  !oldData.getAutoherstekker().equals(newData.getAutoherstekker())
                || !oldData.getCabel().equals(newData.getCabel())
                || !oldData.getCarId().equals(newData.getCarId())
                || oldData.getDrahmoment() != newData.getDrahmoment()
                || oldData.getDrahmomentWithChip() != newData.getDrahmomentWithChip()
                || oldData.getHebraum() != newData.getHebraum()
                || !oldData.getModell().equals(newData.getModell())
                || !oldData.getMotorisierung().equals(newData.getMotorisierung())
                || !oldData.getMotorTechnology().equals(newData.getMotorTechnology())
                || oldData.getSerienleistungKW() != newData.getSerienleistungKW()
                || oldData.getSerienleistungKWChip() != newData.getSerienleistungKWChip()
                || oldData.getSerienleistungPS() != newData.getSerienleistungPS()
                || oldData.getSerienleistungPSWithChip() != newData.getSerienleistungPSWithChip();
    }

    /**
     * Any change in a performance, switch-on or switch-off value of the race, sport plus or sport
     * block, or in the software data or version, gives true. All of these objects must be non-null
     * in both arguments. Service mode is copied into the update but is not compared here.
     */
    public static boolean newVersionUltimateData(CarData oldData, CarData newData) {
        return  oldData.getRace().getPerformance() != newData.getRace().getPerformance()
                || oldData.getRace().getSwitchOn() != newData.getRace().getSwitchOn()
                || oldData.getRace().getSwitchOff() != newData.getRace().getSwitchOff()
                || oldData.getSportPlus().getPerformance() != newData.getSportPlus().getPerformance()
                || oldData.getSportPlus().getSwitchOn() != newData.getSportPlus().getSwitchOn()
                || oldData.getSportPlus().getSwitchOff() != newData.getSportPlus().getSwitchOff()
                || oldData.getSport().getPerformance() != newData.getSport().getPerformance()
                || oldData.getSport().getSwitchOn() != newData.getSport().getSwitchOn()
                || oldData.getSport().getSwitchOff() != newData.getSport().getSwitchOff()
                || !oldData.getSoftware().getData().equals(newData.getSoftware().getData())
                || !oldData.getSoftware().getVersion().equals(newData.getSoftware().getVersion());
    }

    /**
     * Runs only from getCarData's onNext. It fetches by the active serial number and the car id
     * that the first request filled in.
     */
    private void getUltimateCarData(final CarData update) {
        getUltimateDataUseCase.execute(new GetUltimateDataUseCase.Param(actData.getSerialNumber(), update.getCarId(),true), new DefaultSubscriber<CarData>() {
            @Override
            public void onErrorReceived(Throwable e) {
                Timber.e(e, "Error");
                if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                ResourceTools.showToast(e.getMessage(), activity);
                dismiss();
            }

            @Override
            public void onNext(CarData newCarData) {
                // Overwrites only the mode and software parts of update; the base fields from the
                // first request stay as they are.
                update.setRace(newCarData.getRace());
                update.setServiceModus(newCarData.getServiceModus());
                update.setSport(newCarData.getSport());
                update.setSportPlus(newCarData.getSportPlus());
                // Marks the server's software as not applied before it becomes part of the pending
                // update.
                newCarData.getSoftware().setApplied(false);
                update.setSoftware(newCarData.getSoftware());
                pDialog.dismiss();
                // Compares against the car manager's current active data rather than the actData
                // snapshot; a difference in either group is enough to ask the user.
                if (newVersionUltimateData(carManager.getActiveCarData(), update) || newVersionCarData(carManager.getActiveCarData(), update)) {
                    mainLay.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.VISIBLE);

                    // Listeners are attached only once a change has been found, and the yes button
                    // receives this merged update object.
                    noButton = (Button) findViewById(R.id.autoupdate_question_no_button);
                    yesButton = (Button) findViewById(R.id.autoupdate_question_yes_button);
                    noButton.setOnClickListener(noButtonListener());
                    yesButton.setOnClickListener(yesButtonListener(update));
                    TextTools.changeFonts(noButton, "fonts/Roboto-BoldItalic.ttf");
                    TextTools.changeFonts(yesButton, "fonts/Roboto-BoldItalic.ttf");
                } else {
                    ResourceTools.showToast(R.string.settings_nochanges, activity);
                    closeAll ();
                }
            }
        });
    }

    private void getCarData() {
        getCarDataUseCase.execute(new GetCarDataUseCase.Param(actData.getSerialNumber(), true), new DefaultSubscriber<CarData>() {
            @Override
            public void onErrorReceived(Throwable e) {
                Timber.e(e, "Error");
                // The indicator may already be gone, so it is checked before being dismissed.
                if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                ResourceTools.showToast( e.getMessage(), activity);
                dismiss();
            }

            @Override
            public void onNext(CarData carData) {
                // Copies the server result into the seeded object, then starts the second request
                // with that same object.
                update.copy(carData);
                getUltimateCarData(update);
            }
        });
    }

    /**
     * Dismisses the dialog and whichever indicator pDialog holds at that moment, which is the one
     * from onCreate or the one the yes button created.
     */
    private void closeAll () {
        dismiss();
        pDialog.dismiss();
    }

    /**
     * Runs once per click, by touch, keyboard or accessibility; a press the finger slides away from
     * is no click.
     */
    private View.OnClickListener noButtonListener () {
        return v -> closeAll();
    }

    /**
     * Shows a progress indicator, stores data as the active car data, then closes everything
     * through closeAll().
     */
    private View.OnClickListener yesButtonListener (final CarData data) {
        return v -> {
            // Replaces pDialog, so the closeAll below dismisses this new indicator.
            pDialog = ProgressHUD.show(activity, getContext().getString(R.string.settings_updatingsettings), true, false, null);
            carManager.updateData(data);
            ResourceTools.showToast(R.string.einstellungen_car_data_successfully_updated, activity);
            closeAll();
        };
    }
}
