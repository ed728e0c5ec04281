/*
 * Static helpers that produce bitmaps. scaleBitmap draws a source onto a new canvas of exact
 * target size, rotateBitmap turns a bitmap by a given angle, and getImageResized decodes an image
 * from a content URI at reduced resolution.
 */
package ru.telvolin.mtscashback.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class BitmapUtil {
  public BitmapUtil() {
  }

  public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
    Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    Matrix m = new Matrix();
    // Each axis scales on its own, so a 400x200 source drawn into 100x100 is shrunk by 0.25
    // horizontally and 0.5 vertically; aspect ratio is kept only if the caller passes matching
    // sizes.
    m.setScale((float)wantedWidth / (float)bitmap.getWidth(), (float)wantedHeight / (float)bitmap.getHeight());
    canvas.drawBitmap(bitmap, m, null);
    return output;
  }

  public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
    // A zero angle returns the same object rather than a copy.
    if(angle != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(angle);
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    } else {
      return bitmap;
    }
  }

  // Decodes with decreasing sample sizes until the image is at least minSize wide
  public static Bitmap getImageResized(Context context, Uri imgUri, int minSize) {
    Bitmap bm = null;
    // Larger inSampleSize values decode fewer pixels, so the coarsest decode is tried first.
    int[] sampleSizes = new int[]{5, 3, 2, 1};
    int i = 0;

    do {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = sampleSizes[i];

      try {
        AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(imgUri, "r");
        if(descriptor != null) {
          bm = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
          descriptor.close();
        }
      } catch (IOException e) {
        Log.d("BitmapUtil", String.format("getImageResized: %s", e.getMessage()));
      }

      ++i;
    } while(bm != null && bm.getWidth() < minSize && i < sampleSizes.length);

    return bm;
  }
}
