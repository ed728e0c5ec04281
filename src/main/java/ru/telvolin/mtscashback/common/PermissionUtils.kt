/*
 * Checks the storage-read and camera runtime permissions for an activity, each by the same
 * three-way path. If the permission is already granted, the method returns true. If Android says a
 * rationale should be shown, an indefinite snackbar on the given view tells the user which
 * settings entries to open. Otherwise the system permission dialog is requested. Both non-granted
 * paths return false, so callers wait for the activity's permission result, matched by the public
 * request codes, before going on.
 */
package ru.telvolin.mtscashback.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import ru.telvolin.mtscashback.R

class PermissionUtils {

    companion object {

        private val TAG = this.javaClass.simpleName

        /**
         * Request codes passed to requestPermissions. The activity's onRequestPermissionsResult
         * receives the same number (for example 102 for a camera request) and compares it against
         * these to tell the two requests apart.
         */
        val CAMERA = 102
        val READ_EXTERNAL_STORAGE_CODE = 101
        private val WRITE_EXTERNAL_STORAGE_CODE = 100

        /**
         * Returns true only when READ_EXTERNAL_STORAGE is already granted. False means a snackbar
         * or the system dialog was shown, and any grant arrives later.
         */
        fun checkReadExternalStorage(activity: Activity, snackBarView: View): Boolean {
            if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // True after the user has denied once without blocking further prompts. This
                // branch only explains the settings path and does not itself request the
                // permission.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    //Show permission explanation snackbar...

                    //TODO автоматизировать нахождение пути до пункта Разрешения, чтобы он всегда соответствовал тому, что в приложении
                    val snackbar = Snackbar
                            .make(snackBarView, "Чтобы предоставить приложению доступ к хранилищу, " +
                                    "последовательно выберите на устройстве пункты \"Настройки\" " +
                                    "> \"Приложения\" " +
                                    "> \"МТС Cashback\" " +
                                    "> \"Разрешения\" " +
                                    "> \"Хранилище\"",
                                    Snackbar.LENGTH_INDEFINITE)
                    // With indefinite length, the snackbar stays on screen until this Ok action
                    // dismisses it.
                    snackbar.setAction("Ok") { snackbar.dismiss() }
                    val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
                    // The message is long, so the snackbar's own text view is raised to five lines
                    // to keep the settings path from being cut off.
                    textView.maxLines = 5
                    snackbar.show()
                } else {
                    ActivityCompat.requestPermissions(activity,
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            READ_EXTERNAL_STORAGE_CODE)
                }
            } else {
                return true
            }
            return false
        }

        /**
         * Same flow as the storage check, applied to CAMERA with request code 102.
         */
        fun checkCameraPermission(activity: Activity, snackBarView: View): Boolean {
            if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.CAMERA)) {
                    //Show permission explanation snackbar...
                    //TODO автоматизировать нахождение пути до пункта Разрешения, чтобы он всегда соответствовал тому, что в приложении

                    val snackbar = Snackbar
                            .make(snackBarView, "Чтобы предоставить приложению доступ к камере, " +
                                    "последовательно выберите на устройстве пункты \"Настройки\" " +
                                    "> \"Приложения\" " +
                                    "> \"МТС Cashback\" " +
                                    "> \"Разрешения\" " +
                                    "> \"Камера\"",
                                    Snackbar.LENGTH_INDEFINITE)
                    snackbar.setAction("Ok") { snackbar.dismiss() }
                    val textView: TextView = snackbar.view.findViewById(R.id.snackbar_text)
                    textView.maxLines = 5
                    snackbar.show()
                } else {
                    ActivityCompat.requestPermissions(activity,
                            arrayOf(Manifest.permission.CAMERA),
                            CAMERA)
                }
            } else {
                return true
            }
            return false
        }
    }
}
