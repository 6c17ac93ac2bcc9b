/*
 * Gets a new car photo from camera or gallery, turns it upright, crops it square and stores its
 * path on the active car. onCreate opens a chooser with SELECT_PICTURE_REQUEST_CODE; the picture
 * ends up in FILE, either written there by the camera app or copied there from the gallery. rotate
 * rewrites FILE according to its EXIF orientation, and cropCapturedImage starts Crop with a target
 * file named after the car's serial number. The Crop.REQUEST_CROP result saves that path into
 * CarData, then finishWithResult deletes FILE, saves preferences and closes. Callers choose the
 * source with the GALLERY_ONLY and CAMERA_ONLY extras.
 */
package com.tortevex.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.sharedprefs.CarInfoManager;
import com.tortevex.app.sharedprefs.SharedPrefsManager;
import com.tortevex.app.tools.FileUtil;
import com.tortevex.app.tools.ResourceTools;
import com.tortevex.chiptuning.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Class represents ImageChooser if Car Photo is changing
 * 
 */
public class ImageChooser extends Activity {

    private static final String TAG = "ImageChooser";

    /**
     * Marks the chooser step; the finally block in onActivityResult uses it to keep the activity
     * open for the crop step.
     */
    private static final int SELECT_PICTURE_REQUEST_CODE = 999;
    public static final String GALLERY_ONLY = "gallery_only";
    public static final String CAMERA_ONLY = "camera_only";
    /**
     * Shared temporary file: camera apps write into it, gallery picks are copied into it, and
     * finishWithResult deletes it.
     */
    public static final File FILE = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp.jpg");

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Without an active car nothing can be stored and no crop file name exists, so the
        // activity closes at once.
        final CarData actualCar = RCApplication.getCarManager().getActiveCarData();
        if (actualCar != null) {
            openImageIntent();
        } else {
            Timber.d("There is no actual car!");
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Logs memory limits, since rotate decodes the full photo in memory.
        Timber.d("Large memory: " + am.getLargeMemoryClass() + " memory: " + am.getMemoryClass());
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
                    // No returned URI means a camera app wrote into FILE through EXTRA_OUTPUT; a
                    // gallery URI is resolved to a path and copied into FILE.
                    if (!isCamera(data)) {
                        final String path = FileUtil.getPath(this, data.getData());
                        final File sourceFile = new File(path);
                        FileUtil.copy(sourceFile, FILE);
                    }
                    // Rotation runs before cropping, so the square crop is taken from the upright
                    // picture.
                    rotate(Uri.fromFile(FILE));
                    cropCapturedImage(FILE);
                } else if (requestCode == Crop.REQUEST_CROP) {
                    // The URI of the file passed as output to Crop in cropCapturedImage.
                    final Uri pictureUri = Crop.getOutput(data);

                    CarInfoManager carManager = RCApplication.getCarManager();
                    CarData actualCar = carManager.getActiveCarData();

                    if (actualCar != null) {
                        actualCar.setBackgroundImageAddress(FileUtil.getPath(this, pictureUri));

                        // Stores the updated car through the car manager; the finally block then
                        // finishes with RESULT_OK.
                        carManager.setActualCarData(this, actualCar);
                    }
                } else {
                    Timber.d("Wrong request - finish activity");
                    finish();
                }
            } else {
                // A cancel at the chooser step closes with RESULT_CANCELED; the finally block
                // skips that request code.
                finishWithResult(new Intent(), RESULT_CANCELED);
            }

        } catch (Exception e) {
            Timber.e(e, "Error on processing image");
            finishWithResult(new Intent(), RESULT_CANCELED);
        } finally {
            // Any request other than the chooser step finishes here with RESULT_OK and the
            // returned data.
            if (requestCode != SELECT_PICTURE_REQUEST_CODE) {
                finishWithResult(data, RESULT_OK);
            }
        }
    }

    /**
     * Opens an activity to choose an image
     */
    public void openImageIntent() {
        // Missing boolean extras read as false, which leads to the chooser offering both gallery
        // and camera.
        final Intent intent = getIntent();
        startActivityForResult(
                createChooseIntent(
                        intent.getExtras().getBoolean(CAMERA_ONLY),
                        intent.getExtras().getBoolean(GALLERY_ONLY),
                        getCameraIntents(),
                        getGalleryIntent()
                ),
                SELECT_PICTURE_REQUEST_CODE
        );
    }

    /**
     * Crops the image to a square and saves it to the active car's image file
     *
     * @param source The file of the captured image
     */
    public void cropCapturedImage(final File source) {
        File out;
        try {
            out = getFinalFilePath();
        } catch (IOException e) {
            ResourceTools.showToast(R.string.no_crop_intent, this);
            Timber.e(e);
            return;
        }
        // asSquare fixes a 1:1 ratio; the result comes back with Crop.REQUEST_CROP.
        Crop.of(Uri.fromFile(source), Uri.fromFile(out)).asSquare().start(this);
    }

    private File getFinalFilePath() throws IOException {
        // The folder is named after the app's name string under the external storage root and is
        // created if absent.
        File photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator);
        photoDirectory.mkdirs();

        // One file per serial number, so a newer photo for the same car reuses the same file.
        File image = new File(photoDirectory, RCApplication.getCarManager().getActiveCarData().getSerialNumber());
        if (!image.exists()) {
            image.createNewFile();
        }
        return image.getAbsoluteFile();
    }

    private void finishWithResult(final Intent data, int resultCode) {
        // FILE is removed on every finish that goes through this method, so the next pick starts
        // without it.
        FILE.delete();
        setResult(resultCode, data);
        // Persists the car data changed in the crop step.
        SharedPrefsManager.saveAll(this);
        finish();
    }

    private void rotate(final Uri imageUri) {
        try {
            final String filePath = FileUtil.getPath(this, imageUri);
            // decodeFile returns null for an unreadable file; FILE is then left unchanged.
            final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                final ExifInterface ei = new ExifInterface(filePath);
                final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                final int angle = exifToDegrees(orientation);
                final Matrix matrix = new Matrix();
                // Other orientations give 0 from exifToDegrees, so the matrix only rotates for 90,
                // 180 and 270.
                if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                    matrix.preRotate(angle);
                }
                // A 90-degree photo of 4000 x 3000 px becomes 3000 x 4000 px and overwrites the
                // source file.
                final Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                saveBitmap(resultBitmap, filePath);
            }
        } catch (final Exception | OutOfMemoryError e) {
            // A photo too large to turn in memory is cropped as it is.
            Timber.e(e, "Exception");
        }
    }

    private static void saveBitmap(final Bitmap bitmap, final String fileName) {
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(new File(fileName));
            // Bitmap.compress writes plain JPEG data, so the rewritten file has the rotation baked
            // into the pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream); //100-best quality
            fileOutputStream.close();
        } catch (final IOException e) {
            Timber.e("Error when save bitmap");
        }
    }

    /**
     * Detect which camera extras should be called from {@link android.content.pm.PackageManager} and return a list of all compatible camera intents or an empty list.
     *
     * @return List<Intent>
     */
    private List<Intent> getCameraIntents() {
        // Builds one explicit capture intent per installed camera app, each told to write into
        // FILE through the URI from getUriForFile; with no camera apps the list is empty.
        final List<Intent> intents = new ArrayList<>();
        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final List<ResolveInfo> cameraAppsList = getPackageManager().queryIntentActivities(takePhotoIntent, 0);
        for (final ResolveInfo appInfo : cameraAppsList) {
            final String packageName = appInfo.activityInfo.packageName;
            final Intent intent = new Intent(takePhotoIntent);
            intent.setComponent(new ComponentName(appInfo.activityInfo.packageName, appInfo.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ResourceTools.getUriForFile(this, FILE));
            intents.add(intent);
        }
        return intents;
    }

    private Intent getGalleryIntent() {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        return intent;
    }

    private Intent createChooseIntent(boolean isCameraOnly, boolean isGalleryOnly,
                                      final List<Intent> cameraIntents, final Intent galleryIntent) {

        final Intent chooserIntent;
        if (isCameraOnly && ResourceTools.isCameraAvailable()) {
            // Only the first resolved camera app's intent is wrapped in the chooser.
            chooserIntent = Intent.createChooser(cameraIntents.remove(0), "Select Source");
        } else if (isGalleryOnly) {
            chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        } else {
            if (ResourceTools.isCameraAvailable()) {
                chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
                // Camera apps are added as extra entries next to the gallery pickers.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
            } else {
                chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
            }
        }
        return chooserIntent;
    }

    private boolean isCamera(final Intent data) {
        // A null intent or a null data URI is treated as a camera result.
        return data == null || data.getData() == null;
    }

    /**
     * Maps the EXIF rotation tags to degrees; flips, transposes and normal orientation give 0.
     */
    private static int exifToDegrees(final int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
