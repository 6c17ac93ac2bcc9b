/*
 * Shows the active car's data (maker, model, engine, displacement, power, torque) and its photo,
 * and lets the user pick, take or share that photo or open the paired-devices screen.
 * onFragmentViewCreated fills the text views, loads the photo and sets fonts. Picking or taking a
 * photo starts ImageChooser with IMAGE_CHOOSER_CLOSED; ImageChooser stores the cropped file's path
 * on the active CarData, and onActivityResult then calls setBackgroundImage, which reads that path
 * back. Every user action first checks demo mode and shows the demo alert instead of acting.
 */
package com.tortevex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.tools.AnimationTools;
import com.tortevex.app.tools.FileUtil;
import com.tortevex.app.tools.GraphicTools;
import com.tortevex.app.tools.PermissionsUtil;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.tools.rx.DefaultSubscriber;
import com.tortevex.chiptuning.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import rx.Observable;

import timber.log.Timber;

/**
 * Class represents Carcharacteristic Activity
 */
public class FahrzeugdatenActivity extends ActivityBase {

    /**
     * Request code given to startActivityForResult by selectPhoto and takePhoto; onActivityResult
     * matches it to reload the photo.
     */
    private static final int IMAGE_CHOOSER_CLOSED = 998;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views from this layout are looked up in onFragmentViewCreated, not here.
        setContentFragmentLayout(R.layout.activity_fahrzeungdaten);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results other than RESULT_OK are ignored, so the photo already shown stays in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE_CHOOSER_CLOSED:
                    setBackgroundImage();
                    break;
            }
        }
    }

    @Override
    protected ActivityBase.CustomFragment instantiateFragment() {
        return new ActivityBase.CustomFragment();
    }

    @Override
    public void onFragmentViewCreated(View view) {
        super.onFragmentViewCreated(view);
        initTextViews();
        // Runs after initTextViews; it also sizes the two image views from the screen height.
        setBackgroundImage();
        TextTools.changeFonts(findViewById(R.id.TableLayout1), "fonts/Roboto-Medium.ttf");
        TextTools.changeFonts(findViewById(R.id.TableLayout2), "fonts/Roboto-Medium.ttf");
        TextTools.changeFonts(findViewById(R.id.f_seriennummerb), "fonts/Roboto-BoldItalic.ttf");

        // When the caller set this extra to true, the paired-devices screen opens at once; null is
        // passed because seriennummernVerwalten never reads its View.
        if (getIntent().getExtras().getBoolean("ConfigActivity Back To Car Manager", false))
            seriennummernVerwalten(null);
    }

    public void initTextViews() {
        // May be null; the text views then keep their layout values and no animation starts.
        final CarData actualCar = RCApplication.getCarManager().getActiveCarData();

        // The camera icon is hidden on devices without a camera, so takePhoto cannot be reached
        // from it.
        if (!ResourceTools.isCameraAvailable()) {
            ImageView camera = (ImageView) findViewById(R.id.profile_icon_cam);
            camera.setVisibility(View.GONE);
        }

        if (actualCar != null) {
            TextView autoherstekker = (TextView) findViewById(R.id.f_fahrzeungdaten_autoherstekker);
            TextView modell = (TextView) findViewById(R.id.f_fahrzeungdaten_modell);
            TextView motorisierung = (TextView) findViewById(R.id.f_motorisierung);
            TextView hubraum = (TextView) findViewById(R.id.f_hubraum);
            TextView serienleistungPS = (TextView) findViewById(R.id.f_serienleistung_ps);
            TextView drehmoment = (TextView) findViewById(R.id.f_drehmoment);

            // Each value is wrapped in <b> and passed through Html.fromHtml to render it bold.
            autoherstekker.setText(Html.fromHtml("<b>" + actualCar.getAutoherstekker() + "</b>"));
            modell.setText(Html.fromHtml("<b>" + actualCar.getModell() + "</b>"));
            motorisierung.setText(Html.fromHtml("<b>" + actualCar.getMotorisierung() + "</b>"));

            String f_hubraum = String.valueOf(actualCar.getHebraum());
            // Inserts a dot before the last three digits, e.g. 1984 becomes "1.984"; up to three
            // digits, e.g. 999 or 0, stay as they are.
            if (f_hubraum.length() > 3)
                f_hubraum = f_hubraum.substring(0, f_hubraum.length() - 3) + "." + f_hubraum.substring(f_hubraum.length() - 3, f_hubraum.length());
            // The unit string comes after the closing tag, so only the number is bold, e.g.
            // "<b>1.984</b>" followed by the displacement unit.
            hubraum.setText(Html.fromHtml("<b>" + f_hubraum + "</b>" + getString(R.string.hubraum_unit)));

            serienleistungPS.setText(Html.fromHtml("<b>" + String.valueOf(actualCar.getSerienleistungPS()) + "</b>" + getString(R.string.serienleistung_ps_unit)));
            drehmoment.setText(Html.fromHtml("<b>" + String.valueOf(actualCar.getDrahmoment()) + "</b>" +
                    getString(R.string.drakmoment_unit)));

            // Started after the texts are set; the animations work on the same torque and power
            // TextViews, which the helpers look up again.
            AnimateDrahmoment(this, actualCar);
            AnimateSerienleistungPS(this, actualCar);

        }
    }

    /**
     * Photo will be selected from gallery.  Permissions are required.
     *
     * @param v View
     */
    public void selectPhoto(View v) {
        // In demo mode the alert replaces the whole permission and image flow.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            // Subscribing starts the camera/storage permission request; onNext receives whether it
            // was granted.
            requestPermissions(this).subscribe(new DefaultSubscriber<Boolean>() {
                @Override
                public void onErrorReceived(final Throwable e) {
                    Timber.e(e, "Error while requesting permission");
                    ResourceTools.showToast(R.string.permissions_request_error, FahrzeugdatenActivity.this);
                }

                @Override
                public void onNext(Boolean permissionsGranted) {
                    if (permissionsGranted) {
                        final Intent intent = new Intent(FahrzeugdatenActivity.this, ImageChooser.class);
                        // Both flags are set explicitly; ImageChooser checks CAMERA_ONLY before
                        // GALLERY_ONLY when building its chooser.
                        intent.putExtra(ImageChooser.GALLERY_ONLY, true);
                        intent.putExtra(ImageChooser.CAMERA_ONLY, false);
                        // The result returns to onActivityResult, which reloads the background on
                        // RESULT_OK.
                        startActivityForResult(intent, IMAGE_CHOOSER_CLOSED);
                    } else {
                        ResourceTools.showToast(R.string.permissions_denied_error_message, FahrzeugdatenActivity.this);
                    }
                }
            });
        } else
            RCApplication.getDemoMode().showDemoModeAlert(this);
    }

    /**
     * Photo will be selected from camera. Permissions are required.
     *
     * @param v View
     */
    public void takePhoto(View v) {
        // Same flow as selectPhoto but camera-only; on a device without a camera ImageChooser
        // falls through to its plain gallery chooser, because its camera-only branch also needs a
        // camera.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            requestPermissions(this).subscribe(new DefaultSubscriber<Boolean>() {
                @Override
                public void onErrorReceived(final Throwable e) {
                    Timber.e(e, "Error while requesting permission");
                    ResourceTools.showToast(R.string.permissions_request_error, FahrzeugdatenActivity.this);
                }

                @Override
                public void onNext(Boolean permissionsGranted) {
                    if (permissionsGranted) {
                        final Intent intent = new Intent(FahrzeugdatenActivity.this, ImageChooser.class);
                        intent.putExtra(ImageChooser.GALLERY_ONLY, false);
                        intent.putExtra(ImageChooser.CAMERA_ONLY, true);
                        startActivityForResult(intent, IMAGE_CHOOSER_CLOSED);
                    } else {
                        ResourceTools.showToast(R.string.permissions_denied_error_message, FahrzeugdatenActivity.this);
                    }
                }
            });
        } else
            RCApplication.getDemoMode().showDemoModeAlert(this);

    }

    /**
     * Uses an {@link android.content.Intent} to share the selected car image
     *
     * @param v View
     */
    public void sharePhoto(View v) {
        // Shares a copy of the stored photo rather than the file itself, written to the external
        // cache under a fresh UUID name so each share gets its own file.
        if (!RCApplication.getDemoMode().getDemoMode()) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            final CarInfoManager carManager = RCApplication.getCarManager();
            final CarData actualCar = carManager.getActiveCarData();

            // A missing car, a null path or an empty path all end in the "no photo found" toast.
            if (actualCar != null && actualCar.getBackgroundImageAddress() != null && !actualCar.getBackgroundImageAddress().isEmpty()) {
                final File file = new File(actualCar.getBackgroundImageAddress());
                try {
                    final File sharableFile = new File(getExternalCacheDir(), UUID.randomUUID() + ".jpg");
                    FileUtil.copy(file, sharableFile);
                    // The cache file is exposed through the URI from ResourceTools.getUriForFile
                    // for the receiving app.
                    intent.putExtra(Intent.EXTRA_STREAM, ResourceTools.getUriForFile(this, sharableFile));
                    startActivity(Intent.createChooser(intent, "Share Image"));
                } catch (IOException e) {
                    // A failed copy is only logged; no chooser is shown.
                    Timber.e(e);
                }
            } else {
                ResourceTools.showToast(R.string.home_nofotofound, this);
            }
        } else {
            RCApplication.getDemoMode().showDemoModeAlert(this);
        }
    }

    /**
     * Opens the paired devices screen
     *
     * @param v The view which triggered this method
     */
    public void seriennummernVerwalten(View v) {
        // Also called from onFragmentViewCreated with a null View.
        if (!RCApplication.getDemoMode().getDemoMode())
            NavigationHelper.openPairedDevices(this);
        else
            RCApplication.getDemoMode().showDemoModeAlert(this);
    }

    /*
     * This method sets the back ground of the screen
     */
    private void setBackgroundImage() {
        boolean imageSet;
        final ImageView backImageCar = (ImageView) findViewById(R.id.f_car_image);
        final ImageView backImageBlue = (ImageView) findViewById(R.id.f_car_image_back);
        // The car image is a square of screen height / 2.5, e.g. 2000 px tall gives 800 x 800 px,
        // centred horizontally 10 px below the top.
        RelativeLayout.LayoutParams backImageCarParams = new RelativeLayout.LayoutParams((int) (GraphicTools.getScreenHeightPx(this) / 2.5f), (int) (GraphicTools.getScreenHeightPx(this) / 2.5f));
        backImageCarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        backImageCarParams.setMargins(0, 10, 0, 0);
        backImageCar.setLayoutParams(backImageCarParams);

        // The back image is 20 px larger in each direction, e.g. 820 x 820 px for the same screen,
        // with no margin.
        RelativeLayout.LayoutParams backImageBlueParams = new RelativeLayout.LayoutParams((int) ((GraphicTools.getScreenHeightPx(this) / 2.5f) + 20), (int) ((GraphicTools.getScreenHeightPx(this) / 2.5f) + 20));
        backImageBlueParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        backImageBlueParams.setMargins(0, 0, 0, 0);
        backImageBlue.setLayoutParams(backImageBlueParams);

        final CarInfoManager carManager = RCApplication.getCarManager();
        final CarData actualCar = carManager.getActiveCarData();

        Bitmap bitmap = null;
        if (actualCar != null && actualCar.getBackgroundImageAddress() != null && !actualCar.getBackgroundImageAddress().isEmpty()) {
            // The stored address is the file path saved by ImageChooser; the target view is passed
            // so decoding can be sized for it.
            bitmap = GraphicTools.decodeSampleImage(
                    this,
                    backImageCar,
                    Uri.parse(actualCar.getBackgroundImageAddress())
            );
            // A null bitmap, for example from a missing or unreadable file, counts as no image.
            imageSet = (bitmap != null);
        } else
            imageSet = false;

        if (imageSet) {
            backImageCar.setImageBitmap(bitmap);
            backImageCar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when
            // no photo exists.
            backImageCar.setVisibility(View.INVISIBLE);
        }
        // In demo mode the back view shows the demo photo whether or not the car has an image.
        if (RCApplication.getDemoMode().getDemoMode())
            backImageBlue.setImageResource(R.drawable.demo_default_photo);
    }

    private void AnimateDrahmoment(final Context context, final CarData car) {
        final TextView drahmoment = (TextView) findViewById(R.id.f_drehmoment);
        // The animator from AnimationTools is started right away.
        AnimationTools.createDrahmomentAnimation(context, car, drahmoment).start();
    }

    private void AnimateSerienleistungPS(final Context context, final CarData car) {
        final TextView serienleistungPS = (TextView) findViewById(R.id.f_serienleistung_ps);
        AnimationTools.createSerienleistungAnimation(context, car, serienleistungPS).start();
    }

    private Observable<Boolean> requestPermissions(final Context context) {
        // Camera and storage permissions are requested together, even when only the gallery is
        // used.
        return PermissionsUtil.requestCameraStoragePermissions(context);
    }
}
