/*
 * Shows a full-screen menu that closes itself with RESULT_OK and an Intent whose "game_mode" extra
 * tells the caller which handler ran: 0 for Single_player, 1 for Multiplayer, 2 for
 * Multiplayer_Same_Device, 3 for Multiplayer_Online.
 */
package melvaro.battleship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class NewGameActivity extends Activity {
	
	Bundle extras;
	
	TextView end_text;
	Button resume_button;
	
	int result;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.newgame);
    }
    
	/**
	 * Each handler takes a View, which is the signature Android needs for a layout onClick
	 * handler; the extra value is the only difference between the four.
	 */
	public void Single_player(View view) {
		Intent myIntent = new Intent();
		myIntent.putExtra("game_mode", 0);
		NewGameActivity.this.setResult(RESULT_OK, myIntent);
		super.finish();
	}
	
	public void Multiplayer(View view) {
		Intent myIntent = new Intent();
		myIntent.putExtra("game_mode", 1);
		NewGameActivity.this.setResult(RESULT_OK, myIntent);
		super.finish();
	}
	
	public void Multiplayer_Same_Device(View view) {
		Intent myIntent = new Intent();
		myIntent.putExtra("game_mode", 2);
		NewGameActivity.this.setResult(RESULT_OK, myIntent);
		super.finish();
	}
	
	public void Multiplayer_Online(View view) {
		Intent myIntent = new Intent();
		myIntent.putExtra("game_mode", 3);
		NewGameActivity.this.setResult(RESULT_OK, myIntent);
		super.finish();
	}
	
	/**
	 * Returning true marks every key release as handled without acting on it, and the superclass
	 * handler is never called.
	 */
	@Override
	public boolean onKeyUp(int key_code, KeyEvent events) {
			return true;
	}
}
