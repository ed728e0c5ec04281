/*
 * Stand-in for Play services' OnSuccessListener, which no registry serves (Maven Central has no Play services).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
