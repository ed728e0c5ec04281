/*
 * Builds camera and gallery intents for picking a photo and turns the activity result into a
 * bitmap. The camera intent writes into a fixed temp file in the external cache, and
 * getImageFromResult treats a result as a camera shot unless its data URI points elsewhere. The
 * chosen image is decoded, rotated by an angle from EXIF data or the media store's orientation
 * column, and its sides are capped at 1024 pixels. Both calls must resolve the same temp file path
 * for camera results to be found.
 */
package ru.telvolin.mtscashback.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.util.Log;

import java.io.File;

public class ImagePickerUtil {
  public ImagePickerUtil() {
  }

  public static Intent getCameraIntent(Context context) {
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    cameraIntent.putExtra("return-data", true);
    // The camera writes to the temp file that getImageFromResult later reads, so each capture
    // replaces the previous one.
    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context)));
    // Returns null when no installed activity handles the intent, so callers must check before
    // starting it; the gallery intent below follows the same rule.
    return cameraIntent.resolveActivity(context.getPackageManager()) != null?cameraIntent:null;
  }

  public static Intent getCalleryIntent(Context context) {
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    return intent.resolveActivity(context.getPackageManager()) != null?intent:null;
  }

  public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
    Bitmap bitmap = null;
    File imageFile = getTempFile(context);
    // Any result code other than RESULT_OK returns null.
    if(resultCode == Activity.RESULT_OK) {
      boolean isCamera = true;
      // A missing intent or data URI counts as a camera result, as does a data URI whose text
      // contains the temp file path.
      if(imageReturnedIntent != null && imageReturnedIntent.getData() != null && !imageReturnedIntent.getData().toString().contains(imageFile.toString())) {
        isCamera = false;
      }

      Uri selectedImage;
      if(isCamera) {
        selectedImage = Uri.fromFile(imageFile);
      } else {
        selectedImage = imageReturnedIntent.getData();
      }

      // Decoding is aimed at a width of at least 400 pixels before rotation and capping.
      bitmap = BitmapUtil.getImageResized(context, selectedImage, 400);
      int rotateAngle = getRotationAngle(context, selectedImage, isCamera);
      bitmap = BitmapUtil.rotateBitmap(bitmap, rotateAngle);
      if(bitmap != null) {
        // Width is capped first, then height: 2000x1500 becomes 1024x768, 800x1600 becomes
        // 512x1024, and 1200x3000 becomes 1024x2560, then 409x1024.
        if(bitmap.getWidth() > 1024) {
          // Integer division truncates the derived side toward zero.
          bitmap = BitmapUtil.scaleBitmap(bitmap, 1024, 1024 * bitmap.getHeight() / bitmap.getWidth());
        }
        if(bitmap.getHeight() > 1024) {
          bitmap = BitmapUtil.scaleBitmap(bitmap, 1024 * bitmap.getWidth() / bitmap.getHeight(), 1024);
        }
      }
    }

    return bitmap;
  }

  private static File getTempFile(Context context) {
    return new File(context.getExternalCacheDir(), "tempImage");
  }

  private static int getRotationAngle(Context context, Uri selectedImage, boolean isCamera) {
    int rotate = 0;
    Cursor c = null;

    try {
      if(isCamera) {
        context.getContentResolver().notifyChange(selectedImage, null);
        // Camera results are read through their file path, because the EXIF tags come from the
        // file the camera wrote.
        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        // A missing tag counts as normal; the mirrored orientations get no rotation, only the three
        // rotated ones rotate.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch(orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
        default:
          rotate = 0;
          break;
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
          rotate = 0;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotate = 180;
          break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
          rotate = 0;
          break;
        case ExifInterface.ORIENTATION_TRANSPOSE:
          rotate = 0;
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotate = 90;
          break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
          rotate = 0;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotate = 270;
        }
      } else {
        String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
        c = context.getContentResolver().query(selectedImage, projection, null, null, null);
        if(c != null && c.moveToFirst()) {
          // Gallery results take the media store's orientation column, which already holds
          // degrees.
          rotate = c.getInt(c.getColumnIndex(projection[0]));
        }
      }
    } catch (Exception e) {
      // Any failure, such as an unreadable file or a missing column, is logged and leaves rotate
      // at 0, so the image stays unrotated.
      Log.d("ImagePickerUtil", String.format("getRotationAngle: %s", e.getMessage()));
    }

    // Closing after the try releases the cursor whether or not reading from it succeeded.
    if(c != null) {
      c.close();
    }

    return rotate;
  }
}
