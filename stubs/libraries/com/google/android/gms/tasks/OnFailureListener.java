/*
 * Stand-in for Play services' OnFailureListener, which no registry serves (Maven Central has no Play services).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
