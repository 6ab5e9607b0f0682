// Stand-in for Google Mobile Vision (play-services), which no registry here serves: only the
// members that the app calls.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
