/*
 * Character that pairs the luka_ja_* voice clips with the same luka_* drawables as CharaLuka_en,
 * so only the voices differ. The ids are all set before initialize is called, because initialize
 * loads the voices from them.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.content.Context;

public class CharaLuka_ja extends AbstractCharactor {

  public CharaLuka_ja(Context context) {
    super();
    
    // Voice
    voiceIdReady = R.raw.luka_ja_ready;
    voiceIdClose = R.raw.luka_ja_close;
    voiceIdUp    = R.raw.luka_ja_up;
    voiceIdDown  = R.raw.luka_ja_down;
    voiceIdRight = R.raw.luka_ja_right;
    voiceIdLeft  = R.raw.luka_ja_left;
    voiceIdFin   = R.raw.luka_ja_fin;

    // Image
    imageIdReady = R.drawable.luka_ready;
    imageIdClose = R.drawable.luka_close;
    imageIdUp    = R.drawable.luka_up;
    imageIdDown  = R.drawable.luka_down;
    imageIdRight = R.drawable.luka_right;
    imageIdLeft  = R.drawable.luka_left;
    imageIdFin   = R.drawable.luka_bye;

    super.initialize(context);
  }

}
