/*
 * Runs a timed eye-exercise sequence in which a chosen character is drawn on a SurfaceView, with
 * optional voice and vibration cues and its own music-stream volume. onCreate reads the character
 * id and the cue flags from the intent extras and sizes the text, and onResume builds the
 * character, the AudioManager and a fresh TrainingSurface. The surface's worker thread starts in
 * surfaceCreated and steps through states 1 to 10 every 100 ms. The fields state, waiting,
 * waitTime, scenario, alive and the surface's touched flag are shared between UI callbacks and
 * that thread. Taps end the first and last steps, and quick vertical flicks change the volume.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

public class Training extends Activity {
	// Intent定数
	public static final String CHARACTOR = "charactor";
	/**
	 * Like CHARACTOR, VIBRATION and VOICE are read from the intent extras in onCreate and are
	 * reused as keys in the saved instance state.
	 */
	public static final String VIBRATION = "vibration";
	public static final String VOICE = "voice";
	// インスタンスステート用定数
	private static final String STATE = "state";
	private static final String SCENARIO = "scenario";
	private static final String TEXT_SIZE = "textSize";
	private static final String ALIVE = "alive";
	private static final String STATUS_BAR_HEIGHT = "statusBarHeight";
	private static final String WAITING = "waiting";
	private static final String VOLUME = "volume";
	private static final String WAIT_TIME = "waitTime";
	/**
	 * Base text size, multiplied by display density in onCreate; for example a density of 2.0
	 * gives 24 px text.
	 */
	private static final float TEXT_METRICS = 12;
	// 待ち時間算出用定数
	public static final long WAIT10 = 10;
	/**
	 * Step lengths in seconds, multiplied by 1000 in the worker thread, so WAIT10 becomes a 10000
	 * ms deadline.
	 */
	public static final long WAIT05 = 5;
    /**
     * Flick thresholds are pixel distances along Y between press and release, and FLICK_TIMEOUT is
     * the longest press in ms that still counts as a flick.
     */
    private static final float FLICK_DISTANCE_LONG=160;
    private static final float FLICK_DISTANCE_MIN=20;
    private static final long FLICK_TIMEOUT=500;
	// 音声制御定数
	private static final int MENU_VOLUME_DOWN=2;
	private static final int MENU_VOLUME_UP=3;
	/**
	 * The volume toast shows one VOLUME_LEFT mark per current level and one VOLUME_RIGHT mark per
	 * level still available.
	 */
	private static final String VOLUME_LEFT="|";
	private static final String VOLUME_RIGHT="･";
	// サーフェイス
	private TrainingSurface surface = null;
	// クラス参照
	private AbstractCharactor chara = null;
	// API参照
	private AudioManager am = null;
	// 変数
	private int charactor;
	private int state = 1; // シナリオの進行状態(1〜10)
	private int scenario = 0;
	private float textSize;
	private int statusBarHeight;
	private boolean alive = true;
	private boolean waiting = false;
	private long waitTime = 0; // end of the current step's wait, carried on with waiting
	private boolean vibration = true;
	private boolean voice = true;
	/**
	 * volume is the level this activity applies to the music stream while it is in front;
	 * defaultVolume is the system level found on each resume and put back on pause.
	 */
	private int volume;
	private int maxVolume;
	private int defaultVolume;
	private StringBuffer volumeText;
	Toast toast=null;
	/**
	 * Press time and Y position from ACTION_DOWN, compared on ACTION_UP to detect a flick.
	 */
	private long screenTouchedTime=0;
	private float flickBeginY=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intentデータ取得
		Bundle extras = getIntent().getExtras();
		// Missing extras read as 0 and false, so an absent character id takes the default branch
		// in onResume.
		charactor = extras.getInt(CHARACTOR);
		vibration = extras.getBoolean(VIBRATION);
		voice = extras.getBoolean(VOICE);
		// システムリソース情報(ステータスバー高さ)の取得
		try {
			// The height of a platform drawable stands in for the status bar height. If lookup or
			// decoding fails, including a null bitmap making getHeight throw, the catch uses 50.
			int imgId = this.getResources().getIdentifier("stat_notify_sync_noanim", "drawable", "android");
			Bitmap imgSync = BitmapFactory.decodeResource(this.getResources(), imgId);
			statusBarHeight = imgSync.getHeight();
		} catch(Exception e) {
			// 取得できなければ50固定
			statusBarHeight = 50;
		}
        // コンテンツデータ表示サイズの作成
		float density = this.getResources().getDisplayMetrics().density; // density=DPIに密接な数値(いわゆるDP用)
		textSize = TEXT_METRICS * density;
		alive = true;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// onPause clears alive, so it must be true again before the new surface's worker loop and
		// drawCharactor can run.
		if(!alive){
			alive = true;
		}
		// キャラクターの生成
		if(chara==null){
			// The character is built only once per activity instance and reused across resumes; an
			// unknown id falls back to the same character as CHARA_MIKU.
			switch (charactor) {
				case AbstractCharactor.CHARA_MIKU:
					chara = new CharaMiku(getApplicationContext());
					break;
				case AbstractCharactor.CHARA_RIN:
					chara = new CharaRin(getApplicationContext());
					break;
				case AbstractCharactor.CHARA_REN:
					chara = new CharaLen(getApplicationContext());
					break;
				case AbstractCharactor.CHARA_LUKA_JA:
					chara = new CharaLuka_ja(getApplicationContext());
					break;
				case AbstractCharactor.CHARA_LUKA_EN:
					chara = new CharaLuka_en(getApplicationContext());
					break;
				default:
					chara = new CharaMiku(getApplicationContext());
					break;
			};
		}
		// 音声制御インスタンス作成
		if(am==null){
			// On the first resume only, the current music-stream level becomes the activity's own
			// volume and the stream maximum is cached for clamping.
			am = (AudioManager)getSystemService(AUDIO_SERVICE);
			volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		};
		// Each resume records the system level before applying the activity's level, so onPause
		// can restore what was there.
		defaultVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
		// Toast作成
		if(toast==null){
			toast = new Toast(getApplicationContext());
		}
		if(volumeText==null){
			volumeText = new StringBuffer();
		}
		// サーフェイスの生成
		surface = new TrainingSurface(this);
		// A new surface is built on every resume. An older surface's thread leaves its loop once
		// the surface field no longer points to it.
		surface.setKeepScreenOn(true);
		setContentView(surface);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Restores the system volume and stops the worker loop and all drawing until the next
		// resume.
		am.setStreamVolume(AudioManager.STREAM_MUSIC,defaultVolume,0);
		alive = false;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(chara!=null){
			// Releases the character's resources only when the activity is destroyed, not on
			// pause.
			chara.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids match the cases in onMenuItemSelected, which change the volume by one step
		// each.
		MenuItem menuVdown = menu.add(Menu.NONE, MENU_VOLUME_DOWN,  Menu.NONE, getResources().getString(R.string.volume_down));
		MenuItem menuVup = menu.add(Menu.NONE, MENU_VOLUME_UP,  Menu.NONE, getResources().getString(R.string.volume_up));
		menuVdown.setIcon(R.drawable.ic_volume_down);
		menuVup.setIcon(R.drawable.ic_volume_up);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		switch(item.getItemId()){
		case MENU_VOLUME_DOWN:
			setVolume(-1);
			result = true;
			break;
		case MENU_VOLUME_UP:
			setVolume(1);
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}
	
	private void setVolume(int value){
		// Clamps to 0..maxVolume. For example, with volume 14 and maximum 15, a step of +5 gives
		// 19, which is stored as 15; flicks pass plus or minus maxVolume so that the clamp snaps
		// to an end.
		int volumeCheck = volume + value;
		if(volumeCheck<0){
			volume = 0;
		}else if(volumeCheck>maxVolume){
			volume = maxVolume;
		}
		else{
			volume = volumeCheck;
		}
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		showVolume();
	}
	
	private void showVolume(){
		// Rebuilds the text in place; with volume 3 and maximum 5 it reads the label, a space,
		// three VOLUME_LEFT marks and two VOLUME_RIGHT marks.
		volumeText.delete(0, volumeText.length());
		volumeText.append(getResources().getString(R.string.volume_info)).append(" ");
		for(int i=0; i<volume; i++){
			volumeText.append(VOLUME_LEFT);
		}
		for(int i=volume; i<maxVolume; i++){
			volumeText.append(VOLUME_RIGHT);
		}
		// Cancelling the previous toast makes rapid changes replace the message instead of
		// queueing several.
		toast.cancel();
		toast = Toast.makeText(getApplicationContext(), volumeText.toString(), Toast.LENGTH_SHORT);
		 toast.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CHARACTOR, charactor);
		// waiting and waitTime are saved alongside state, so a recreated activity continues the
		// current step with its original deadline instead of restarting it.
		outState.putInt(STATE, state);
		outState.putInt(SCENARIO, scenario);
		outState.putFloat(TEXT_SIZE, textSize);
		outState.putBoolean(ALIVE, alive);
		outState.putInt(STATUS_BAR_HEIGHT, statusBarHeight);
		outState.putBoolean(VIBRATION, vibration);
		outState.putBoolean(VOICE, voice);
		outState.putInt(VOLUME, volume);
		outState.putBoolean(WAITING, waiting);
		outState.putLong(WAIT_TIME, waitTime);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate and before onResume, so these values override the intent extras
		// before the new surface's thread reads them.
		charactor = savedInstanceState.getInt(CHARACTOR);
		state = savedInstanceState.getInt(STATE);
		scenario = savedInstanceState.getInt(SCENARIO);
		textSize = savedInstanceState.getFloat(TEXT_SIZE);
		alive = savedInstanceState.getBoolean(ALIVE);
		statusBarHeight = savedInstanceState.getInt(STATUS_BAR_HEIGHT);
		vibration = savedInstanceState.getBoolean(VIBRATION);
		voice = savedInstanceState.getBoolean(VOICE);
		volume = savedInstanceState.getInt(VOLUME);
		waiting = savedInstanceState.getBoolean(WAITING);
		waitTime = savedInstanceState.getLong(WAIT_TIME);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		// Records where and when the press began for the flick check on release.
        		screenTouchedTime = System.currentTimeMillis();
        		flickBeginY = event.getY();
        		break;
        	case MotionEvent.ACTION_UP:
// Every release marks the surface as touched; only states 1 and 10 of the worker thread act on it.
if(surface!=null){
	surface.setTouched(true);
}
				// フリックによる音量調整
				if(screenTouchedTime+FLICK_TIMEOUT>System.currentTimeMillis()){
	        		float flickDistance = event.getY()-flickBeginY;
	        		float flickDistanceAbs = Math.abs(flickDistance);
	        		if(flickDistanceAbs>FLICK_DISTANCE_MIN){
	        			if(flickDistance>0){
	        				if(flickDistanceAbs<FLICK_DISTANCE_LONG){
	        					setVolume(-1);
	        				}
	        				else{
	        					setVolume(-maxVolume);
	        				}
	        			}
	        			else{
	        				if(flickDistanceAbs<FLICK_DISTANCE_LONG){
	        					setVolume(1);
	        				}
	        				else{
	        					setVolume(maxVolume);
	        				}
	        			}
	        		}
				}
        		break;
		}
        return super.onTouchEvent(event);
    }
	
	/**
	 * メインサーフェイス
	 */
	private class TrainingSurface extends SurfaceView implements SurfaceHolder.Callback
	{
        /**
         * Set in surfaceCreated; before that, drawCharactor draws nothing.
         */
        private boolean afterCreate = false;
        /**
         * Pause in ms between loop passes, so deadlines are checked with a granularity of about
         * 100 ms.
         */
        private static final long SLEEP_TIME = 100;
        /**
         * Written by the UI thread through setTouched and read and cleared by the worker thread.
         */
        private boolean touched;
        ActionScreenOnReceiver actionScreenOn;

		/**
		 * Each state has an entry pass, taken while waiting is false, that draws, vibrates for 100
		 * ms, speaks and sets a deadline. Later passes only test whether to leave the state.
		 * States 2, 4, 6 and 8 show CLOSE for 10 s, and states 3, 5, 7 and 9 show UP, DOWN, RIGHT
		 * and LEFT for 5 s.
		 */
		private Thread thread = new Thread() {
        	@Override
        	public void run() {
        		// Exits on pause, on finishing, or once onResume has replaced this surface.
        		while(alive && surface == TrainingSurface.this)
        		{
        			switch (state) {
        			// シナリオ開始条件
        			case 1:
        				// 「物を見る」
        				if(!waiting){
        					scenario = AbstractCharactor.READY;
        					drawCharactor(scenario);
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					// Cleared on entry so a tap made before the prompt appears does not
        					// skip the step.
        					touched = false;
        				}
        				if(touched){
        					waiting = false;
        					state = 2;
        				}
        				break;
        			case 2:
        				// 「休みの合図」
        				if(!waiting){
        					scenario = AbstractCharactor.CLOSE;
        					drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT10*1000;
        				}
        				// 条件
        				if(System.currentTimeMillis()>waitTime){
        					// Entering at time t gives a deadline of t+10000, and the first pass
        					// after it moves on, about 100 ms late at most. The next state's entry
        					// pass overwrites waitTime.
        					waitTime = System.currentTimeMillis();
        					waiting = false;
        					state = 3;
        				}
        				break;
        			case 3:
        				// 「目を閉じる」
        				if(!waiting){
        					scenario = AbstractCharactor.UP;
        					drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT05*1000;
        				}
        				// 条件
        				if(System.currentTimeMillis()>waitTime){
        					waitTime = System.currentTimeMillis();
        					waiting = false;
        					state = 4;
        				}
        				break;
        			case 4:
        				// 「休みの合図」
        				if(!waiting){
        					scenario = AbstractCharactor.CLOSE;
        					drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT10*1000;
        				}
        				// 条件
        				if(System.currentTimeMillis()>waitTime){
        					waitTime = System.currentTimeMillis();
        					waiting = false;
        					state = 5;
        				}
        				break;
        			case 5:
        				// 「遠くを見る」
        				if(!waiting){
        					scenario = AbstractCharactor.DOWN;
        					drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT05*1000;
        				}
        				// 条件
        				if(System.currentTimeMillis()>waitTime){
        					waitTime = System.currentTimeMillis();
        					waiting = false;
        					state = 6;
        				}
        				break;
        			case 6:
        				// 「休みの合図」
        				if(!waiting){
        					scenario = AbstractCharactor.CLOSE;
        					drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT10*1000;
        				}
        				// 条件
        				if(System.currentTimeMillis()>waitTime){
        					waitTime = System.currentTimeMillis();
        					waiting = false;
        					state = 7;
        				}
        				break;
        			case 7:
        				if(!waiting){
        					scenario = AbstractCharactor.RIGHT;
        					drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT05*1000;
        				}
        				// 条件
        				if(System.currentTimeMillis()>waitTime){
        					waitTime = System.currentTimeMillis();
        					waiting = false;
        					state = 8;
        				}
        				break;
        		    case 8:
        				// 「休みの合図」
        				if(!waiting){
        					scenario = AbstractCharactor.CLOSE;
        					drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT10*1000;
        				}
        				// 条件
        				if(System.currentTimeMillis()>waitTime){
        					waitTime = System.currentTimeMillis();
        					waiting = false;
        					state = 9;
        				}
        				break;
        			case 9:
        				// 「リラックス」
        				if(!waiting){
        					scenario = AbstractCharactor.LEFT;
        					drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT05*1000;
        				}
        				// 条件
        				if(System.currentTimeMillis()>waitTime){
        					waitTime = System.currentTimeMillis();
        					waiting = false;
        					state = 10;
        				}
        				break;
        			case 10:
        				// シナリオ終了条件
        				if(!waiting){
	       					scenario = AbstractCharactor.FIN;
	   						drawCharactor(scenario);
        					if(vibration){
        						Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        						vib.vibrate(100);
        					}
        					if(voice){
        						chara.speak(scenario);
        					}
        					// Both flags are cleared after the final cue, so a later pass, or an
        					// instance restored from saved state, gives no more vibration or
        					// speech.
        					vibration = false;
        					voice = false;
        					touched = false;
        					waiting = true;
        					waitTime = System.currentTimeMillis() + WAIT05*1000;
	       				}
	       				// Finishes on a tap after the final cue is shown, or after 5 s.
	       				if(touched||System.currentTimeMillis()>waitTime){
	       					alive = false;
	       					finish();
	       				}
        				break;
        			}
        			try {
        				sleep(SLEEP_TIME);
        			} catch(InterruptedException e) {}
        		}
        	}
        };
		
		/**
		 * The screen-on receiver is registered on the application context and unregistered in
		 * surfaceDestroyed.
		 */
		public TrainingSurface(Context context)
		{
			super(context);
			// サーフェスのコールバック登録
			getHolder().addCallback(this);
			// ブロードキャスト受信の登録
			actionScreenOn = new ActionScreenOnReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			Training.this.getApplicationContext().registerReceiver(actionScreenOn, filter);
		}

		public void setTouched(boolean touched) {
			this.touched = touched;
		}
		
		protected void onSizeChanged(int w,int h,int oldw,int oldh)
		{
			super.onSizeChanged(w,h,oldw,oldh);
			// Redraws the current scenario at the new size.
			drawCharactor(scenario);
		}
		
	    public void surfaceCreated(SurfaceHolder holder) 
	    {
	    	afterCreate = true;
	    	drawCharactor(scenario);
			// A Thread can be started only once, so each TrainingSurface depends on getting a
			// single surfaceCreated; onResume creates a new surface and thread each time.
			thread.start();
	    }
	    
	    public void surfaceChanged(SurfaceHolder holder, 
	    		     int format,int width,int height){}
	    
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Pairs with the registration in the constructor.
			Training.this.getApplicationContext().unregisterReceiver(actionScreenOn);
			// サーフェスのコールバック登録を消去
			getHolder().removeCallback(this);
	    }
		
	    private void drawCharactor(int scenario)
	    {
	    	// Drawing is skipped before the surface exists and after onPause or the final state.
	    	if(afterCreate && alive)
			{
	    		chara.draw(this.getHolder(),this.getResources(),scenario,this.getWidth(),this.getHeight(),statusBarHeight,textSize);
    		}
    	}        
        
	    private class ActionScreenOnReceiver extends BroadcastReceiver {
	    	public void onReceive(Context context, Intent intent) {
	    		// When the screen turns on, the current scenario is redrawn through the activity's
	    		// current surface.
	    		surface.drawCharactor(scenario);
	    	}
	    }
	}
	
}
