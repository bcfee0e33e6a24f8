/*
 * Base class for a character that, for each step of an eye exercise numbered READY (1) through FIN
 * (7), shows an image under two lines of text and plays a voice clip. A subclass constructor fills
 * the protected voice and image resource ids and then calls initialize. initialize loads every
 * voice into a sound pool and builds the rectangle cache that draw reads, so it has to run before
 * draw. draw locks the surface, scales the step's image into a centered square as wide as the
 * shorter screen side, writes two centered text lines and posts the frame. close clears both
 * caches and releases the sound pool.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

public abstract class AbstractCharactor {
  
  public static final int CHARA_MIKU = 1;
  public static final int CHARA_RIN = 2;
  public static final int CHARA_REN = 3;
  public static final int CHARA_LUKA_JA = 4;
  public static final int CHARA_LUKA_EN = 5;

  /**
   * Step codes. IsInScenario accepts only the contiguous range 1..7, so a new step needs a value
   * inside that range or a wider check.
   */
  public static final int READY = 1;
  public static final int CLOSE = 2;
  public static final int UP = 3;
  public static final int DOWN = 4;
  public static final int RIGHT = 5;
  public static final int LEFT = 6;
  public static final int FIN = 7;
  
  /**
   * Line spacing as a multiple of the font size: with fontSize 40, the second baseline is 48 px
   * below the first.
   */
  private static final float FONT_HEIGHT_MARGIN = 1.2f;
  /**
   * Limit in milliseconds for both the sound-priming loop in initialize and the wait for a canvas
   * in draw.
   */
  private static final long TIME_OUT = 3000;

  /**
   * Raw resource ids of each step's voice. A subclass must set them before calling initialize,
   * which loads them only once.
   */
  protected int voiceIdReady = 0; 
  protected int voiceIdClose = 0; 
  protected int voiceIdUp = 0; 
  protected int voiceIdDown = 0; 
  protected int voiceIdRight = 0; 
  protected int voiceIdLeft = 0; 
  protected int voiceIdFin = 0; 

  /**
   * Drawable ids of each step's image. draw decodes the matching one anew on every call.
   */
  protected int imageIdReady = 0; 
  protected int imageIdClose = 0; 
  protected int imageIdUp = 0; 
  protected int imageIdDown = 0; 
  protected int imageIdRight = 0; 
  protected int imageIdLeft = 0; 
  protected int imageIdFin = 0; 

  private int bgColor              = Color.WHITE;
  private SoundPool soundPool      = null;
  private SparseIntArray voices    = null;
  private BitmapFactory.Options bmpOptions        = null;
  /**
   * Destination squares keyed by the side length wh. draw stores the entry and then reads it back
   * for drawBitmap.
   */
  private HashMap<Float, RectF> destRects = null;
     
  private boolean IsInScenario(int scenario) {
    return (scenario >= READY && scenario <= FIN);
  }

  protected void initialize(Context context) {
    // With maxStreams 1, at most one voice clip sounds at a time.
    soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    voices = new SparseIntArray(7);
    
    // Keyed by scenario, READY..FIN, so speak can look up a sound by scenario.
    voices.put(READY, soundPool.load(context, voiceIdReady, 1));
    voices.put(CLOSE, soundPool.load(context, voiceIdClose, 1));
    voices.put(UP, soundPool.load(context, voiceIdUp, 1));
    voices.put(DOWN, soundPool.load(context, voiceIdDown, 1));
    voices.put(RIGHT, soundPool.load(context, voiceIdRight, 1));
    voices.put(LEFT, soundPool.load(context, voiceIdLeft, 1));
    voices.put(FIN, soundPool.load(context, voiceIdFin, 1));

    bmpOptions = new BitmapFactory.Options();
    bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;

    destRects = new HashMap<Float, RectF>(2);
    
    //workaround for sound!!
    int soundId = voices.get(READY);
    // Plays the READY sound at volume 0. While play returns 0 (the sound is still loading), the
    // loop below retries it every 10 ms, for up to TIME_OUT (3000 ms).
    int streamId = soundPool.play(soundId, 0, 0, 1, 0, 1.0f);
    long now = System.currentTimeMillis();
    while (streamId == 0) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {}
      // The loop ends when play returns a nonzero stream id or when 3000 ms have passed. If the
      // time runs out, initialize returns without any error.
      if (System.currentTimeMillis() - now >= TIME_OUT) break;
      streamId = soundPool.play(soundId, 0, 0, 1, 0, 1.0f);
    }
  }

  /**
   * Returns without drawing when the scenario is outside 1..7, or when no canvas can be locked
   * within TIME_OUT.
   */
  public void draw(SurfaceHolder holder, Resources res, int scenario, float screenWidth, float screenHeight, 
                   float statusBarHeight, float fontSize) {
    
    if (!IsInScenario(scenario)) return;
    
    // wh is the shorter side. For example, 720x1280 gives wh 720, ox 0 and oy 280, so the image is
    // a 720 px square centered vertically.
    float wh;
    if (screenWidth < screenHeight) {
      wh = screenWidth;
    } else {
      wh = screenHeight;
    }
    float ox = (screenWidth-wh)/2;
    float oy = (screenHeight-wh)/2;

    // lockCanvas returns null while the surface is not ready, so draw retries every 100 ms. After
    // more than 3000 ms it returns, having drawn and unlocked nothing.
    Canvas canvas = holder.lockCanvas();
    if (canvas == null) {
      long startTime = System.currentTimeMillis();
      do {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ignore) {}
        if (System.currentTimeMillis() - startTime > TIME_OUT) return;
      } while ((canvas = holder.lockCanvas()) == null);
    }
    canvas.drawColor(bgColor);

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setTextSize(fontSize);
    Bitmap bmpSource;
    Bitmap bmp;
    String line1 = null;
    String line2 = null;
    // The stream and printer turn each format resource into a String for the line variables.
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    final PrintStream printer = new PrintStream(os);

    // The cache is keyed by wh alone, so a cached square is replaced when the offsets differ,
    // as after turning the screen.
    RectF cached = destRects.get(wh);
    if (cached == null || cached.left != ox || cached.top != oy) {
      RectF destRect = new RectF(ox, oy, ox+wh, oy+wh);
      destRects.put(wh, destRect);
    }

    // Starts with the CLOSE image. The switch replaces it for each of the seven steps.
    int imageId = imageIdClose;
    switch (scenario) {
    // The READY strings are used as they are, with no formatting.
    case READY:
      imageId = imageIdReady;
      line1 = res.getText(R.string.ready1).toString();
      line2 = res.getText(R.string.ready2).toString();
      break;
    case CLOSE:
      imageId = imageIdClose;
      // The text resources are printf formats given the step's wait in seconds, as Training waits.
      // os.reset between the lines keeps line2 from holding line1 too.
      printer.printf(res.getText(R.string.close_eyes1).toString(), Training.WAIT10);
      line1 = os.toString();
      os.reset();
      printer.printf(res.getText(R.string.close_eyes2).toString(), Training.WAIT10);
      line2 = os.toString();
      break;
    case UP:
      imageId = imageIdUp;
      printer.printf(res.getText(R.string.watch_up1).toString(), Training.WAIT05);
      line1 = os.toString();
      os.reset();
      printer.printf(res.getText(R.string.watch_up2).toString(), Training.WAIT05);
      line2 = os.toString();
      break;
    case DOWN:
      imageId = imageIdDown;
      printer.printf(res.getText(R.string.watch_down1).toString(), Training.WAIT05);
      line1 = os.toString();
      os.reset();
      printer.printf(res.getText(R.string.watch_down2).toString(), Training.WAIT05);
      line2 = os.toString();
      break;
    case RIGHT:
      imageId = imageIdRight;
      printer.printf(res.getText(R.string.watch_right1).toString(), Training.WAIT05);
      line1 = os.toString();
      os.reset();
      printer.printf(res.getText(R.string.watch_right2).toString(), Training.WAIT05);
      line2 = os.toString();
      break;
    case LEFT:
      imageId = imageIdLeft;
      printer.printf(res.getText(R.string.watch_left1).toString(), Training.WAIT05);
      line1 = os.toString();
      os.reset();
      printer.printf(res.getText(R.string.watch_left2).toString(), Training.WAIT05);
      line2 = os.toString();
      break;
    case FIN:
      imageId = imageIdFin;
      printer.printf(res.getText(R.string.fin1).toString(), Training.WAIT05);
      line1 = os.toString();
      os.reset();
      printer.printf(res.getText(R.string.fin2).toString(), Training.WAIT05);
      line2 = os.toString();
      break;
    }

    // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and it drops transparency.
    final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
    bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    bmpSource = BitmapFactory.decodeResource(res, imageId, bmpOptions);
    // Scaled to a wh x wh square. srcRect covers the whole scaled bitmap, so drawBitmap copies it
    // one to one into the cached square.
    bmp = ResizeBitmap(bmpSource, wh, wh);
    Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
    canvas.drawBitmap(bmp, srcRect, destRects.get(wh), null);
    // Both bitmaps are decoded on each call, so both are recycled once drawn.
    bmp.recycle();
    bmpSource.recycle();

    // Each line is centered by lx = (screenWidth - width) / 2. For example, a screen 1080 wide and
    // text 400 wide gives lx 340. statusBarHeight is the first line's baseline.
    float linewidth = paint.measureText(line1);
    float lx = (screenWidth - linewidth)/2;
    float ly = statusBarHeight;
    canvas.drawText(line1, lx, ly, paint);

    linewidth = paint.measureText(line2);
    lx = (screenWidth - linewidth)/2;
    ly += fontSize * FONT_HEIGHT_MARGIN;
    canvas.drawText(line2, lx, ly, paint);
    
    // Pairs with the successful lockCanvas above and shows the frame.
    holder.unlockCanvasAndPost(canvas);
    
    System.gc();
  }

  /**
   * Plays the step's clip at full volume, once, at normal rate. A scenario outside 1..7 maps to
   * sound id 0, which plays nothing.
   */
  public void speak(int scenario) {
    if (voices != null) {
      int soundId = voices.get(scenario);
      soundPool.play(soundId, 1, 1, 1, 0, 1.0f);
    }
  }
  
  /**
   * Releases the pool and empties the caches. Call it once, after the last speak or draw.
   */
  public void close() {
    voices.clear();
    destRects.clear();
    if (soundPool != null) soundPool.release();
  }

  /**
   * Stretches without keeping the aspect ratio. For example, a 500x400 source sized to 720x720
   * gets scaleW 1.44 and scaleH 1.8. The last argument, true, turns on filtering for smoother
   * scaling.
   */
  private Bitmap ResizeBitmap(Bitmap bitmap, float newWidth, float newHeight) {
     Matrix matrix = new Matrix();
     float scaleW = newWidth / bitmap.getWidth();
     float scaleH = newHeight / bitmap.getHeight();
     matrix.postScale(scaleW, scaleH);
     Bitmap resizedBitmap = Bitmap.createBitmap(
                          bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                          matrix, true);
     return resizedBitmap;
  }
   
}
