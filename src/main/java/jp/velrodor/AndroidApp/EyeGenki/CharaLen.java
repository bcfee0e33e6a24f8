/*
 * Character built from the len_* voice clips and len_* drawables, with len_bye as the FIN image.
 * The constructor sets every id before calling initialize last, because initialize loads the
 * voices from these ids.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.content.Context;

public class CharaLen extends AbstractCharactor {

  public CharaLen(Context context) {
    super();
    
    // Voice
    voiceIdReady = R.raw.len_ready;
    voiceIdClose = R.raw.len_close;
    voiceIdUp    = R.raw.len_up;
    voiceIdDown  = R.raw.len_down;
    voiceIdRight = R.raw.len_right;
    voiceIdLeft  = R.raw.len_left;
    voiceIdFin   = R.raw.len_fin;

    // Image
    imageIdReady = R.drawable.len_ready;
    imageIdClose = R.drawable.len_close;
    imageIdUp    = R.drawable.len_up;
    imageIdDown  = R.drawable.len_down;
    imageIdRight = R.drawable.len_right;
    imageIdLeft  = R.drawable.len_left;
    imageIdFin   = R.drawable.len_bye;

    super.initialize(context);
  }

}
