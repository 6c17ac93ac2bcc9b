/*
 * Shows up to five stored cars in a fixed table, lets the user pick one row and then make that car
 * active, delete it, or go add a new car. The car list and the active car's position are read from
 * CarInfoManager in the constructor and read again after a delete. Tapping a row toggles
 * selectedIndex, which swaps the add button for the select and delete buttons, and makeSelection
 * then recolors every row from actCar and selectedIndex. On dismiss, a blur overlay in the host
 * activity shrinks back, is hidden, and only then is the afterClose callback run. Closing and the
 * select and add actions save all shared preferences before dismissing.
 */
package com.tortevex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.tools.GraphicTools;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.SimpleAnimationListener;
import com.tortevex.app.tools.TextTools;
import com.tortevex.chiptuning.R;

import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class DialogCarManager extends Dialog {
    private static final String TAG = "CarManagerDialog";
    private final CarInfoManager carManager;
    private List<CarData> cars;
    /**
     * Position of the tapped row in cars, or -1 when no row is selected.
     */
    private int selectedIndex = -1;
    /**
     * Position of the active car in cars; List.indexOf gives -1 if the active car is not in the
     * list, and then no row gets the active color.
     */
    private int actCar;
    /**
     * Run once the dismiss animation has finished; any exception it throws is logged, not
     * rethrown.
     */
    Callable<Integer> mAfterClose;
    private Activity activity;
    /**
     * Same object as this, used by the inner listener classes to dismiss the dialog.
     */
    private DialogCarManager dialog;
    /**
     * The select, delete and add buttons share one area: select and delete are shown while a row
     * is selected, add while none is.
     */
    private LinearLayout selectCar;
    private LinearLayout deleteCar;
    private LinearLayout addCar;

    public DialogCarManager(Activity activity, Callable<Integer> afterClose) {
        super(activity);
        this.activity = activity;
        this.mAfterClose = afterClose;
        carManager = RCApplication.getCarManager();
        cars = carManager.getAllCarData();
        actCar = cars.indexOf(carManager.getActiveCarData());
        // Must run before setContentView in onCreate, since a window feature cannot be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        dialog = this;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_car_manager);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        RelativeLayout lyt = (RelativeLayout) findViewById(R.id.serial_manager_dialog);
        // Forces the dialog's root to the full screen width in pixels, so it is not shrunk to the
        // default dialog width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(GraphicTools.getScreenWidthPx(activity), FrameLayout.LayoutParams.MATCH_PARENT);
        lyt.setLayoutParams(params);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The overlay belongs to the host activity's layout, not the dialog's, so it is
                // found through activity.
                final ImageView im = (ImageView) activity.findViewById(R.id.blurImageView);
                im.clearAnimation();

                // Shrink the overlay from roughly twice the screen height back to its normal size
                final int size = GraphicTools.dpToPx(getContext(), 40);
                final int height = GraphicTools.getScreenHeightPx(getContext());
                // Integer division; for example, with size 120 px and height 1920 px, factor is 16
                // and startScale is 32.0.
                final int factor = height / size;
                final float startScale = 2 * factor;

                // Pivots at the centre of the view on both axes, scaling from startScale down to
                // its normal size of 1.
                ScaleAnimation animation = new ScaleAnimation(startScale, 1, startScale, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                animation.setDuration(200);
                im.setAnimation(animation);
                // The overlay is hidden and the callback runs in onAnimationEnd, so the caller is
                // notified only after the shrink has finished.
                animation.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        im.setVisibility(View.GONE);
                        try {
                            mAfterClose.call();
                        } catch (Exception e) {
                            Timber.e(e, "Error");
                        }

                    }
                });
                animation.setFillBefore(true);
                animation.start();

            }
        });

        TextTools.changeFonts(findViewById(R.id.serial_manager_title), "fonts/Roboto-MediumItalic.ttf");
        TextTools.changeFonts(findViewById(R.id.TableLayout0), "fonts/Roboto-Regular.ttf");
        TextTools.changeFonts(findViewById(R.id.serial_manager_select), "fonts/Roboto-Italic.ttf");
        TextTools.changeFonts(findViewById(R.id.serial_manager_add), "fonts/Roboto-Italic.ttf");
        TextTools.changeFonts(findViewById(R.id.serial_manager_delete), "fonts/Roboto-Italic.ttf");
        selectCar = (LinearLayout) findViewById(R.id.car_select_layout);
        // Starts with nothing selected: select is gone, delete keeps its space but is hidden, and
        // add is shown, the same state a second tap on a row restores.
        selectCar.setVisibility(View.GONE);
        deleteCar = (LinearLayout) findViewById(R.id.car_delete_layout);
        deleteCar.setVisibility(View.INVISIBLE);
        addCar = (LinearLayout) findViewById(R.id.car_add_layout);
        addCar.setVisibility(View.VISIBLE);
        selectCar.setOnClickListener(new OnCarSelectButtonTouch(carManager));
        deleteCar.setOnClickListener(new OnCarDeleteButtonTouch(carManager));
        addCar.setOnClickListener(new OnCarAddButtonTouch());
        ImageView close = (ImageView) findViewById(R.id.serial_manager_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPrefsManager.saveAll(getContext());
                dialogClose(null);

            }
        });
        fillTableWithData();
    }

    /**
     * The View argument is ignored; the close button passes null.
     */
    public void dialogClose(View v) {
        SharedPrefsManager.saveAll(getContext());
        dialog.dismiss();
    }

    /**
     * Each of the five rows gets one of four looks: the active car's row uses a bordered drawable
     * if it is also selected and the active color otherwise, and any other row uses a bordered
     * drawable if selected and the not-active color otherwise. Example: actCar 1 and selectedIndex
     * 3 give row 1 the active color, row 3 the inactive border and rows 0, 2 and 4 the not-active
     * color.
     */
    private void makeSelection() {
        for (int i = 0; i <= 4; i++) {
            // Row views are found by building their id names "serialNumber0" to "serialNumber4",
            // so the layout must define all five.
            int rowId = ResourceTools.getResourceIdByName(getContext(), "serialNumber" + i, "id");
            TableRow row = (TableRow) findViewById(rowId);
            if (i == actCar) {
                if (actCar == selectedIndex) {
                    row.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.row_border_act));
                } else {
                    row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.car_manager_active));
                }
            } else {
                if (i == selectedIndex) {
                    row.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.row_border_inact));
                } else {
                    row.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.car_manager_not_active));
                }
            }
        }
    }

    /**
     * Fills each of the five rows from the manager's current list, binds a tap listener to the
     * rows that have a car, and hides the rest.
     */
    private void fillTableWithData() {
        List<CarData> allCars = carManager.getAllCarData();
        for (int i = 0; i <= 4; i++) {
            int rowId = ResourceTools.getResourceIdByName(getContext(), "serialNumber" + i, "id");
            int serialId = ResourceTools.getResourceIdByName(getContext(), "serial" + i, "id");
            int modellId = ResourceTools.getResourceIdByName(getContext(), "name" + i, "id");
            TableRow row = (TableRow) findViewById(rowId);
            TextView serial = (TextView) findViewById(serialId);
            TextView model = (TextView) findViewById(modellId);
            // With two cars, rows 0 and 1 are filled and rows 2 to 4 are set to GONE; after a
            // delete the list is one shorter, so the last filled row is hidden.
            if (i < allCars.size()) {
                CarData car = allCars.get(i);
                serial.setText(car.getSerialNumber());
                // Joins three car fields with single spaces into one model label.
                model.setText(car.getAutoherstekker() + " " + car.getModell() + " " + car.getMotorisierung());
                row.setOnClickListener(new OnNameTouch());
            } else {
                row.setVisibility(View.GONE);
            }
            makeSelection();
        }

    }

    /**
     * Toggles the selection: tapping the selected row clears it, and tapping any other row selects
     * it and shows the select and delete buttons.
     */
    private class OnNameTouch implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The row's tag, parsed as an integer, is used as the car's position in the list, so
            // each row's tag must equal its number.
            final int index = Integer.parseInt(v.getTag().toString());
            if (selectedIndex == index) {
                selectedIndex = -1;
                selectCar.setVisibility(View.GONE);
                deleteCar.setVisibility(View.INVISIBLE);
                addCar.setVisibility(View.VISIBLE);
            } else {
                selectedIndex = index;
                selectCar.setVisibility(View.VISIBLE);
                deleteCar.setVisibility(View.VISIBLE);
                addCar.setVisibility(View.GONE);
            }
            makeSelection();
        }
    }

    /**
     * Makes the selected car active and opens the vehicle data screen; if the selected car is
     * already active, it only saves and closes.
     */
    private class OnCarSelectButtonTouch implements View.OnClickListener {
        private CarInfoManager carManager;

        private OnCarSelectButtonTouch(CarInfoManager carManager) {
            this.carManager = carManager;
        }

        @Override
        public void onClick(View v) {
            // Compares against the manager's current list, not the cached actCar field.
            final CarData actCar = carManager.getActiveCarData();
            final int index = carManager.getAllCarData().indexOf(actCar);
            if (index != selectedIndex) {
                // Relies on selectedIndex pointing at a row, which holds while the select button
                // is visible.
                CarData c = carManager.getAllCarData().get(selectedIndex);
                carManager.setNewAct(v.getContext(), c);
                NavigationHelper.openFerzeungendaten(activity, true, false);
            }
            SharedPrefsManager.saveAll(getContext());
            dialog.dismiss();
        }
    }

    /**
     * Removes the selected car. If the manager then reports no active car, the configuration
     * screen opens and the dialog closes; otherwise the cached list and active position are
     * refreshed and the table is redrawn.
     */
    private class OnCarDeleteButtonTouch implements View.OnClickListener {
        private CarInfoManager carManager;

        private OnCarDeleteButtonTouch(CarInfoManager carManager) {
            this.carManager = carManager;
        }

        @Override
        public void onClick(View v) {
            int index = selectedIndex;
            CarData car = carManager.getAllCarData().get(index);
            Timber.d("Deleting car with id: " + index + " serial: " + car.getSerialNumber());
            carManager.removeCar(car);
            if (carManager.getActiveCarData() == null) {
                NavigationHelper.openConfiguration(activity, false, true);
                dialog.dismiss();
                return;
            } else {
                cars = carManager.getAllCarData();
                actCar = cars.indexOf(carManager.getActiveCarData());
            }
            // The selection moves to the active car's row, so the select and delete buttons, still
            // visible, now act on it.
            selectedIndex = actCar;
            fillTableWithData();
        }
    }

    /**
     * Opens the configuration screen to add a car, then saves and closes.
     */
    private class OnCarAddButtonTouch implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NavigationHelper.openConfiguration(activity, true, true);
            SharedPrefsManager.saveAll(getContext());
            dialog.dismiss();
        }
    }
}
