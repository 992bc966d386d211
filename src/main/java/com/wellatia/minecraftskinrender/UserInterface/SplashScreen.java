/*
 * Shows a full-screen, title-less splash layout, then about one second later starts MainActivity
 * and closes itself. The wait happens on a background thread so the UI thread stays free to draw
 * the layout.
 */
package com.wellatia.minecraftskinrender.UserInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.wellatia.minecraftskinrender.R;

public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash_screen);

		new Thread() {
			public void run() {
				try {
					sleep(1000);
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// The splash always finishes, even when interrupted, though in that case
					// MainActivity is not started.
					finish();
				}
			}
		}.start();
	}
}
