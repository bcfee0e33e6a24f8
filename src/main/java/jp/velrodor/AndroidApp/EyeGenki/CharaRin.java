/*
 * Character built from the rin_* voice clips and rin_* drawables, with rin_bye as the FIN image.
 * The constructor sets every id before calling initialize last, because initialize loads the
 * voices from them.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.content.Context;

public class CharaRin extends AbstractCharactor {

  public CharaRin(Context context) {
    super();
    
    // Voice
    voiceIdReady = R.raw.rin_ready;
    voiceIdClose = R.raw.rin_close;
    voiceIdUp    = R.raw.rin_up;
    voiceIdDown  = R.raw.rin_down;
    voiceIdRight = R.raw.rin_right;
    voiceIdLeft  = R.raw.rin_left;
    voiceIdFin   = R.raw.rin_fin;

    // Image
    imageIdReady = R.drawable.rin_ready;
    imageIdClose = R.drawable.rin_close;
    imageIdUp    = R.drawable.rin_up;
    imageIdDown  = R.drawable.rin_down;
    imageIdRight = R.drawable.rin_right;
    imageIdLeft  = R.drawable.rin_left;
    imageIdFin   = R.drawable.rin_bye;

    super.initialize(context);
  }

}
