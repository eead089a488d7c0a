// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (a Google service that is
// not on this machine). Only the type is used, in catch clauses.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
