/*
 * Robolectric tests that drive the vehicle profile screen end to end. Each test stores one car as
 * active, opens FahrzeugdatenActivity through SupportActivity's side menu, and follows the intents
 * the profile starts. The figures test checks the shown values and their timed animation. The
 * image tests hand a picked URI to ImageChooser, follow it into CropImageActivity and back, and
 * check the stored path and the shown photo; a local ContentProvider answers media queries so that
 * media and document URIs resolve to the written JPEG. The share test checks the toast shown
 * without a photo and the copied file behind the shared URI.
 */
package com.tortevex.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.tortevex.app.activity.FahrzeugdatenActivity;
import com.tortevex.app.activity.ImageChooser;
import com.tortevex.app.activity.SupportActivity;
import com.tortevex.app.model.CarData;
import com.tortevex.app.mvp.devices.PairedDevicesActivity;
import com.tortevex.chiptuning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle profile opened from the side menu, the car photo picked, cropped and shown,
 * and the photo shared.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleProfileTest {

    /** Stores the CRE car of stubs/server/cars.xml (serial 851234567890) as the active car. */
    private static CarData storeCar() {
        // These are the stored figures; the WithChip values are the ones the profile later
        // animates to.
        CarData car = new CarData();
        car.setSerialNumber("851234567890");
        car.setCarId("10452");
        car.setAutoherstekker("Volkswagen");
        car.setMotorisierung("Golf VII (5G)");
        car.setModell("2.0 TDI");
        car.setHebraum(1968);
        car.setDrahmoment(340);
        car.setDrahmomentWithChip(400);
        car.setSerienleistungPS(150);
        car.setSerienleistungPSWithChip(180);
        // Returns the manager's active car. Callers change the returned object and expect the
        // screens to read those changes.
        RCApplication.getCarManager().addCar(car);
        RCApplication.getCarManager().confirmAdding();
        return RCApplication.getCarManager().getActiveCarData();
    }

    /** Opens the profile as a driver does: the side menu's profile entry on another screen. */
    private static FahrzeugdatenActivity openProfile() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ListView menu = support.findViewById(R.id.activity_base_left_drawer);
        // Position 1 of the drawer adapter is the profile entry; the row's own view is passed, and
        // 1 serves as both position and id.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // The profile is started for result, so its intent is read from the for-result queue.
        Intent intent = shadowOf(support).getNextStartedActivityForResult().intent;
        assertEquals(FahrzeugdatenActivity.class.getName(), intent.getComponent().getClassName());
        FahrzeugdatenActivity profile = Robolectric.buildActivity(FahrzeugdatenActivity.class, intent).setup().get();
        // Idles the main looper so work the profile posts during setup has run before the caller
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsStoredFiguresThenAnimatesToTuned() {
        storeCar();
        FahrzeugdatenActivity profile = openProfile();
        // Not forwarded to the serial numbers screen.
        assertNull(shadowOf(profile).getNextStartedActivityForResult());

        assertEquals("Volkswagen", text(profile, R.id.f_fahrzeungdaten_autoherstekker));
        assertEquals("2.0 TDI", text(profile, R.id.f_fahrzeungdaten_modell));
        assertEquals("Golf VII (5G)", text(profile, R.id.f_motorisierung));
        // 1968 is shown with a grouping separator as "1.968"; startsWith leaves room for a unit
        // after the number.
        assertTrue(text(profile, R.id.f_hubraum).startsWith("1.968"));
        assertTrue(text(profile, R.id.f_serienleistung_ps).startsWith("150"));
        assertTrue(text(profile, R.id.f_drehmoment).startsWith("340"));

        // 3 s wait, then 2 s counting up to the tuned figures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds covers the three-second wait plus the two-second count, so the shown values
        // are now 180 and 400 instead of 150 and 340.
        assertTrue(text(profile, R.id.f_serienleistung_ps).startsWith("180"));
        assertTrue(text(profile, R.id.f_drehmoment).startsWith("400"));

        // The serial number button leads to PairedDevicesActivity, which is also started for
        // result.
        profile.findViewById(R.id.f_seriennummerb).performClick();
        assertEquals(PairedDevicesActivity.class.getName(),
                shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A displacement of up to three digits is shown as it is.
        RCApplication.getCarManager().getActiveCarData().setHebraum(999);
        // A fresh profile is opened because the one above has already rendered its displacement;
        // 999 is shown without a separator.
        assertTrue(text(openProfile(), R.id.f_hubraum).startsWith("999"));
    }

    /**
     * Taps the gallery button on the profile and answers ImageChooser's gallery with {@code picked};
     * returns the chooser, started with the profile's intent.
     */
    private static ImageChooser pick(FahrzeugdatenActivity profile, Uri picked) {
        profile.findViewById(R.id.profile_icon_gallery).performClick();
        // Idles after the click so a posted start of ImageChooser has happened before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(ImageChooser.class.getName(), intent.getComponent().getClassName());
        ImageChooser chooser = Robolectric.buildActivity(ImageChooser.class, intent).setup().get();
        // ImageChooser starts a chooser whose wrapped EXTRA_INTENT is the GET_CONTENT gallery
        // request; the assertion reads the inner intent's action.
        Intent gallery = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked URI comes back as result data with RESULT_OK, which sends the chooser on to
        // copying and cropping.
        shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        return chooser;
    }

    /**
     * Writes a 60x40 JPEG, taken with the camera turned by 90 degrees (EXIF orientation), into the
     * app's external cache, as a picked gallery image.
     */
    private static File writePicture(Activity activity) throws Exception {
        // The file lies in the external cache, so the same path can be reached through a file URI,
        // the media provider and an external-storage document id.
        File picked = new File(activity.getExternalCacheDir(), "picked.jpg");
        Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(picked);
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(picked.getPath());
        // The pixels stay 60 wide and 40 high; only the EXIF tag says the picture is turned, so an
        // upright copy has to swap the sides to 40 by 60.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return picked;
    }

    @Test
    public void pickedImageEndsCroppedAsTheCarPhoto() throws Exception {
        storeCar();
        // Camera and storage permissions are granted before the profile opens, so the gallery flow
        // runs with all of them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FahrzeugdatenActivity profile = openProfile();
        ImageView photo = profile.findViewById(R.id.f_car_image);
        // Without a stored photo, the car image view starts out invisible.
        assertEquals(View.INVISIBLE, photo.getVisibility());

        ImageChooser chooser = pick(profile, Uri.fromFile(writePicture(profile)));
        // The copy handed to the crop is turned upright.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size; 40 by 60 shows that the copy was turned by the
        // EXIF rotation.
        BitmapFactory.decodeFile(ImageChooser.FILE.getPath(), bounds);
        assertEquals(40, bounds.outWidth);
        assertEquals(60, bounds.outHeight);

        // The crop screen crops the copied picture square, loading and saving on background
        // threads; "done" does nothing until its crop frame is set.
        Intent cropIntent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // Clicks done up to 100 times with a 50 ms sleep each, about five seconds in all. Idling
        // the main looper each time lets background loads and saves post their results, and the
        // loop stops as soon as the crop activity finishes.
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(crop.isFinishing());
        // Results are passed on by hand with receiveResult: the crop's code and intent go to the
        // chooser here, and the chooser's go to the profile further down.
        shadowOf(chooser).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        String stored = RCApplication.getCarManager().getActiveCarData().getBackgroundImageAddress();
        // The stored background image path is the crop's EXTRA_OUTPUT path, so the car keeps the
        // cropped file, not the picked one.
        assertEquals(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), stored);

        shadowOf(profile).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertTrue(shown.getWidth() > 0);
        // Equal sides match the square crop; a 40 by 60 copy cannot give that without cropping.
        assertEquals(shown.getWidth(), shown.getHeight());
    }

    /** The media provider: the row with _id 42 holds the picked file's path. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; it is shared by
         * every instance and every test in this class.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query answers with the caller's projection as columns and one row holding path
            // when the URI ends in /42 or the first selection argument is 42; any other id gives
            // an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The argument branch matches queries that pass the id as a selection argument instead
            // of in the URI path.
            if (uri.getPath().endsWith("/42") || (args != null && "42".equals(args[0])))
                cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryAnswersAsMediaStoreAndDocumentUrisReachTheCrop() throws Exception {
        storeCar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FahrzeugdatenActivity profile = openProfile();
        File picked = writePicture(profile);
        // Set before the provider is registered, so every query it answers points at this file.
        Media.path = picked.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        for (String authority : new String[]{"com.android.providers.media.documents", "com.android.externalstorage.documents"}) {
            ResolveInfo info = new ResolveInfo();
            info.providerInfo = new ProviderInfo();
            info.providerInfo.authority = authority;
            info.providerInfo.packageName = authority;
            info.providerInfo.name = "Documents";
            // Each document authority is announced as a provider of
            // DocumentsContract.PROVIDER_INTERFACE, so URIs of that authority can be recognised as
            // document URIs.
            shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        }

        // Three forms of the same picture: a MediaStore row, a media document with id image:42,
        // and an external-storage document whose id is primary: followed by the file's path
        // relative to external storage.
        Uri[] picks = {
                Uri.parse("content://media/external/images/media/42"),
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42"),
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:"
                        + Environment.getExternalStorageDirectory().toURI().relativize(picked.toURI()).getPath()),
        };
        for (Uri uri : picks) {
            ImageChooser chooser = pick(profile, uri);
            Intent crop = shadowOf(chooser).getNextStartedActivityForResult().intent;
            // The URI is the assertion message, so a failure names the form that did not reach the
            // crop.
            assertEquals(uri.toString(), CropImageActivity.class.getName(), crop.getComponent().getClassName());
        }

        // A row the provider does not have: the chooser ends cancelled, with no crop.
        ImageChooser chooser = pick(profile, Uri.parse("content://media/external/images/media/7"));
        assertNull(shadowOf(chooser).getNextStartedActivityForResult());
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    @Test
    public void shareSendsTheStoredPhotoOrToastsWithoutOne() throws Exception {
        CarData car = storeCar();
        FahrzeugdatenActivity profile = openProfile();

        // No background image is stored yet, so share only shows a toast.
        profile.findViewById(R.id.profile_icon_share).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.support.coreui.R.id.text);
        assertEquals(profile.getString(R.string.home_nofotofound), toast.getText().toString());
        assertNull(shadowOf(profile).getNextStartedActivityForResult());

        File stored = new File(profile.getExternalFilesDir(null), "car.jpg");
        // Four known bytes are written as the photo so the shared copy can be compared byte for
        // byte.
        Files.write(stored.toPath(), new byte[]{1, 2, 3, 4});
        // The address is set on the active car object after the profile opened; the click reads it
        // at that moment.
        car.setBackgroundImageAddress(stored.getAbsolutePath());
        profile.findViewById(R.id.profile_icon_share).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the app's own content authority, not a file URI.
        assertEquals("com.tortevex.chiptuning.provider", uri.getAuthority());
        // The URI's last path segment names a file in the external cache holding the same four
        // bytes, so share sends a cached copy of the stored photo.
        assertArrayEquals(new byte[]{1, 2, 3, 4},
                Files.readAllBytes(new File(profile.getExternalCacheDir(), uri.getLastPathSegment()).toPath()));
    }
}
