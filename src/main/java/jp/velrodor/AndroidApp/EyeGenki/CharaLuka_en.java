/*
 * Character that pairs the luka_en_* voice clips with the shared luka_* drawables, using luka_bye
 * for FIN. The ids are all set before initialize is called, because initialize loads the voices
 * from them.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.content.Context;

public class CharaLuka_en extends AbstractCharactor {

  public CharaLuka_en(Context context) {
    super();
    
    // Voice
    voiceIdReady = R.raw.luka_en_ready;
    voiceIdClose = R.raw.luka_en_close;
    voiceIdUp    = R.raw.luka_en_up;
    voiceIdDown  = R.raw.luka_en_down;
    voiceIdRight = R.raw.luka_en_right;
    voiceIdLeft  = R.raw.luka_en_left;
    voiceIdFin   = R.raw.luka_en_fin;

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
