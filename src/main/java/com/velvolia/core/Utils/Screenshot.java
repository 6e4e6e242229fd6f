package com.velvolia.core.Utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.velvolia.core.BasicSoundManager.SoundManagerBaseClass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Screenshot {

    /** Tag used for logging errors. */
    private static final String LOG_TAG = Screenshot.class.getName();


    private Screenshot() {}

    /**
     * Saves a screenshot with Date in the file name to Picture Directory and adds it to Gallery
     * @param activity Activity to send Broadcast Receiver from
     * @param view View to screenshot
     */
    public static void saveDatedScreenshot(final Activity activity, final View view){

        final File file = getScreenshot(view);
        if (file != null) {
            //Sound Stuff
            SoundManagerBaseClass.play_GenericScreenshot();

            copyToGallery(activity, file);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Screenshot saved to Gallery", Toast.LENGTH_SHORT).show();
                }
            });

        }else{
            Log.e(LOG_TAG, "Null file from getScreenshot()");
        }
    }

    /**
     * Copies a File to Gallery to show in Gallery Application
     * @param activity Activity to send Broadcast Receiver from
     * @param file File to copy to Gallery
     */
    public static void copyToGallery(Activity activity, File file){
        Uri uri = Uri.fromFile(file);
        if (uri != null) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            activity.sendBroadcast(mediaScanIntent);

        }else{
            Log.e(LOG_TAG, "Null URI in copyToGallery()");
        }
    }

    public static Bitmap getScreenshotBitmapOfRootView(View v) {
        if(v == null) return null;

        View rootView = v.getRootView();
        if(rootView == null) return null;

        return getScreenshotBitmapView(rootView);
    }
    public static Bitmap getScreenshotBitmapView(View v) {
        if(v == null) return null;

        int width = v.getWidth();
        int height = v.getHeight();

        Bitmap bitmap = null;
        try {

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            v.draw(new Canvas(bitmap));

        } catch (OutOfMemoryError error) {
            return null;
        }
        Bitmap halfSizeBitmap = Bitmap.createScaledBitmap(bitmap, width/2, height/2, false);
        bitmap.recycle();
        return halfSizeBitmap;
    }

    /**
     * Takes a screenshot on current Activity
     * @param v View to snap shot as a Bitmap
     * @return Screenshot from Bitmap of current screen
     */
    private static File getScreenshot(View v) {
        if(v == null) return null;
        return saveBitmapToFile(getScreenshotBitmapOfRootView(v));
    }

    /**
     * Save a bitmap to a file
     * @param bitmap Bitmap to save
     * @return File to save file to after snapshot
     */
    public static File saveBitmapToFile(Bitmap bitmap) {
        String mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();


        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
        String formattedDate = dateFormat.format(Calendar.getInstance().getTime());

        File imageFile = new File(mPath, "WordHero_" + formattedDate + ".jpg");

        try (FileOutputStream  outputStream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();

            return imageFile;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
