/*
 * Stand-in for Play services' OnCompleteListener (published only as .aar), as FirebaseMessaging's
 * stand-in hands it on.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
