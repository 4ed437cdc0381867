/*
 * Stand-in for Firebase JobDispatcher's JobParameters (the dispatcher host is not rebuilt here).
 */
package com.firebase.jobdispatcher;

/**
 * This class is empty; the library's JobParameters carries the job's tag and extras.
 */
public class JobParameters {
}
