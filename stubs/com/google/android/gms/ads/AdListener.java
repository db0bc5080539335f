// Stand-in for the banner ad service's ad listener; the stand-in calls none of its methods.
package com.google.android.gms.ads;

public abstract class AdListener {
}
