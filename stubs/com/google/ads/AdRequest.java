// Stand-in for the old ad SDK's AdRequest, which no registry serves; ad services are not rebuilt here.
package com.google.ads;

/** A request for one ad; the stand-in asks no ad service. */
public class AdRequest {
}
