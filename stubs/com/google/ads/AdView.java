// Stand-in for the old ad SDK's AdView, which no registry serves; ad services are not rebuilt here.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;

/** Keeps the banner's place on the screen as a plain grey strip; it loads no ad. */
public class AdView extends LinearLayout {

  public AdView(Activity activity, AdSize adSize, String adUnitId) {
    super(activity);
    setMinimumHeight((int) (adSize.height * activity.getResources().getDisplayMetrics().density));
    setBackgroundColor(Color.LTGRAY);
  }

  /**
   * The body is empty here, so no request is sent and the grey strip stays; the SDK's AdView
   * fetches and shows an ad.
   */
  public void loadAd(AdRequest request) {
  }
}
