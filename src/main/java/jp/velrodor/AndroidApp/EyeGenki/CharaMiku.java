/*
 * Character built from the miku_* voice clips and miku_* drawables, with miku_bye as the FIN
 * image. The constructor sets every id before calling initialize last, because initialize loads
 * the voices from them.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.content.Context;

public class CharaMiku extends AbstractCharactor {

  public CharaMiku(Context context) {
    super();
    
    // Voice
    voiceIdReady = R.raw.miku_ready;
    voiceIdClose = R.raw.miku_close;
    voiceIdUp    = R.raw.miku_up;
    voiceIdDown  = R.raw.miku_down;
    voiceIdRight = R.raw.miku_right;
    voiceIdLeft  = R.raw.miku_left;
    voiceIdFin   = R.raw.miku_fin;

    // Image
    imageIdReady = R.drawable.miku_ready;
    imageIdClose = R.drawable.miku_close;
    imageIdUp    = R.drawable.miku_up;
    imageIdDown  = R.drawable.miku_down;
    imageIdRight = R.drawable.miku_right;
    imageIdLeft  = R.drawable.miku_left;
    imageIdFin   = R.drawable.miku_bye;

    super.initialize(context);
  }

}
