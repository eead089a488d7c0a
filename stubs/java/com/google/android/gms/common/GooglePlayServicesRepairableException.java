// Stand-in for Google Play services' GooglePlayServicesRepairableException (a Google service that is
// not on this machine). Only the type is used, in catch clauses.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
