package jp.velrodor.AndroidApp.EyeGenki;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;
import java.util.HashMap;

public class Main extends Activity {

	private AdView adView;
	/**
	 * Non-null only while registered; onResume and onPause keep registration and unregistration
	 * paired through this null check.
	 */
	private ConnectivityActionReceiver connReceiver;

	private static final float WEB_VIEW_HEIGHT = 120;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Both settings default to true when the config map has no entry for them.
		boolean voice = true;
		boolean vibration = true;
		DbHelper db = new DbHelper(getApplicationContext(), DbHelper.DATABASE_NAME, null, DbHelper.DATABASE_VERSION);

		HashMap<String, Boolean> hash = db.selectConfigBoolean();
		// Keys other than "voice" and "vibration" are ignored, so extra config rows do no harm
		// here.
		for (String key : hash.keySet()) {
			boolean v = hash.get(key);

			if (key.equals("voice")) {
				voice = v;
			} else if (key.equals("vibration")) {
				vibration = v;
			}
		}

		// The values are already copied into locals, so the helper can be closed before the views
		// are touched.
		db.close();

		CheckBox checkVoice = (CheckBox)findViewById(R.id.checkVoice);
		checkVoice.setChecked(voice);
		CheckBox checkVibration = (CheckBox)findViewById(R.id.checkVibration);
		checkVibration.setChecked(vibration);


		// バージョン
		TextView tVersion = (TextView)findViewById(R.id.tVersion);
		// getVersion yields an empty string if the package lookup fails, which leaves the label as
		// "Ver." alone.
		tVersion.setText("Ver." + getVersion());


		ImageButton btMiku = (ImageButton)findViewById(R.id.btMiku);
		btMiku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The character buttons differ only in the AbstractCharactor constant passed to
				// startTraining.
				startTraining(AbstractCharactor.CHARA_MIKU);
			}
		});

		ImageButton btRin = (ImageButton)findViewById(R.id.btRin);
		btRin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTraining(AbstractCharactor.CHARA_RIN);
			}
		});

		ImageButton btLen = (ImageButton)findViewById(R.id.btLen);
		btLen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTraining(AbstractCharactor.CHARA_REN);
			}
		});

		ImageButton btLuka_ja = (ImageButton)findViewById(R.id.btLuka_ja);
		btLuka_ja.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTraining(AbstractCharactor.CHARA_LUKA_JA);
			}
		});

		ImageButton btLuka_en = (ImageButton)findViewById(R.id.btLuka_en);
		btLuka_en.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTraining(AbstractCharactor.CHARA_LUKA_EN);
			}
		});

		ImageButton btEyegenki2 = (ImageButton)findViewById(R.id.btEyegenki2);
		btEyegenki2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.velrodor.eye_genki2");

				// ACTION_VIEW lets whichever app handles the store link open it, outside this
				// activity.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);
			}
		});


		// AdMobのバナー広告
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout linearBottom = (LinearLayout)findViewById(R.id.LinearBottom);
		linearBottom.addView(adView);
		// The ad request is sent as soon as the view is attached to LinearBottom.
		adView.loadAd(new AdRequest());

		// 配置は中央
		adView.setGravity(Gravity.CENTER_HORIZONTAL);


		// 初回起動以降、画面が中断から再開されたとき /////////////////////////////////////////
		//    ConnectivityActionReceiver.onReceive()が呼び出される
		// 強制終了後、再起動されたとき ////////////////////////////////////////////////////
		//    Main.onCreate()が呼び出される
		//    ConnectivityActionReceiver.onReceive()が呼び出される
		// 強制終了させず、起動中にネットワ-クが変化したとき //////////////////////////////////////
		//    ConnectivityActionReceiver.onReceive()が呼び出される


		// copyright
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String copyright = getResources().getString(R.string.copyright);
		copyright = copyright.replace("@year@", String.valueOf(year));
		TextView tCopyright = (TextView)findViewById(R.id.tCopyright);
		tCopyright.setText(copyright);

		// Loads the news panel at startup; later reloads come from ConnectivityActionReceiver.
		showWeb(getApplicationContext());


	}

	/**
	 * この Activity が実行状態に復帰したときに呼び出される
	 *
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Registering only when no receiver is held stops a second registration of the same kind.
		if (this.connReceiver == null) {
			this.connReceiver = new ConnectivityActionReceiver();

			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			// The receiver is registered on the application context, so onPause must unregister it
			// on that same context.
			getApplicationContext().registerReceiver(this.connReceiver, filter);
		}

	}

	/**
	 * この Activity が実行状態でなくなったときに呼び出される
	 *
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (this.connReceiver != null) {
			getApplicationContext().unregisterReceiver(this.connReceiver);
			this.connReceiver = null;
		}
	}

	/**
	 * 画面回転時呼び出し
	 *
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	private void startTraining(int charactor) {

		// Reads the live checkbox state, so changes the user made since onCreate are the ones
		// saved and passed on.
		CheckBox checkVoice = (CheckBox)findViewById(R.id.checkVoice);
		boolean voice = checkVoice.isChecked();
		CheckBox checkVibration = (CheckBox)findViewById(R.id.checkVibration);
		boolean vibration = checkVibration.isChecked();

		DbHelper db = new DbHelper(getApplicationContext(), DbHelper.DATABASE_NAME, null, DbHelper.DATABASE_VERSION);

		HashMap<String, Boolean> hash = new HashMap<String, Boolean>();
		hash.put("voice", voice);
		hash.put("vibration", vibration);

		// Saved before the launch so the next onCreate restores these choices.
		db.updateConfigBoolean(hash);

		db.close();

		Intent intent = new Intent(this, Training.class);
		intent.putExtra(Training.VOICE, voice);
		intent.putExtra(Training.VIBRATION, vibration);
		// Training reads the flags and the character through these extra keys.
		intent.putExtra(Training.CHARACTOR, charactor);

		startActivity(intent);
	}


	private class ConnectivityActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires on every connectivity broadcast; showWeb does nothing while offline, so the
			// last page loaded stays shown.
			Main.this.showWeb(context);
		}
	}


	private String getVersion() {
		String version = "";

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// On NameNotFoundException the empty default is returned and the caller gets "".
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void showWeb(Context context) {
		// Web情報を読み込み
		if (checkConnection(context)) {

			// クエリパラメータにバージョンを付加する
			String url = "https://news.example/news/005_EyeGenki.shtml?ver=" + getVersion();
			WebView web = (WebView)findViewById(R.id.web);

		    // Turns the dp constant into pixels: at density 2.0, 120 × 2.0 gives a 240 px panel
		    // height.
		    float scale = getResources().getDisplayMetrics().density;
		    int webviewHeight = (int)(WEB_VIEW_HEIGHT * scale); //densityを掛けてpx値を算出

			// Width follows the content and height is fixed, and the params are reset on each
			// reload.
			web.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, //横幅
					webviewHeight)
			);
			web.getSettings().setJavaScriptEnabled(true);
			web.loadUrl(url);
		}
	}


	/**
	 * ネットワーク接続確認
	 * @return true:接続可 false:不可
	 */
	private static boolean checkConnection(Context context) {
		// Stays false when there is no active network.
		boolean result = false;

		ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no default network exists, which the check below
		// guards against.
		NetworkInfo nInfo = conManager.getActiveNetworkInfo();
		if (nInfo != null) {
			result = conManager.getActiveNetworkInfo().isConnected();
		}

		return result;
	}

}
