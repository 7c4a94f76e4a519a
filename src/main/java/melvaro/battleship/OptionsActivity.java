/*
 * Shows a full-screen settings screen that reads each option as an int extra from the launching
 * Intent, shows it on a check box or a radio pair, and hands the edited values back on leaving.
 * Values travel as 1 for on and 0 for off. Leaving goes through the overridden finish, which
 * builds the result Intent from the widget states, so edits come back whether Back or another
 * finish() call closes the screen.
 */
package melvaro.battleship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class OptionsActivity extends Activity {
	
	Bundle extras;
	
	int _sound;
	CheckBox _sound_box;
	
	int _vibrations;
	CheckBox _vib_box;
	
	int _ambients;
	CheckBox _amb_box;
	
	int _gulls;
	CheckBox _gull_box;
	
	int _clouds;
	CheckBox _cloud_box;
	
	int _aim;
	CheckBox _aim_box;
	
	int _difficulty;
	RadioButton _easy, _normal;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.options);
        
        // Set check boxes.
        _sound_box = (CheckBox) findViewById(R.id.sound_box);
        _vib_box = (CheckBox) findViewById(R.id.vib_box);
        _amb_box = (CheckBox) findViewById(R.id.amb_box);
        _gull_box = (CheckBox) findViewById(R.id.gull_box);
        _cloud_box = (CheckBox) findViewById(R.id.cloud_box);
        _aim_box = (CheckBox) findViewById(R.id.aim_box);
        
        _easy = (RadioButton) findViewById(R.id.easy);
    	_normal = (RadioButton) findViewById(R.id.normal);
        
        // The launching Intent must carry extras, since getExtras gives null otherwise and the
        // reads below fail; a missing key reads as 0, which shows that option as off.
        extras= getIntent().getExtras();
        
        _sound = extras.getInt("sound");
        _vibrations = extras.getInt("vibrations");
        _ambients = extras.getInt("ambients");
        _gulls = extras.getInt("gulls");
        _clouds = extras.getInt("clouds");
        _aim = extras.getInt("aim");
        
        _difficulty = extras.getInt("difficulty");
        
        
        // Write down current settings.        
        if (_sound == 1) _sound_box.setChecked(true);
        else _sound_box.setChecked(false);
        
        if (_vibrations == 1) _vib_box.setChecked(true);
        else _vib_box.setChecked(false);
        
        if (_ambients == 1) _amb_box.setChecked(true);
        else _amb_box.setChecked(false);
        
        if (_gulls == 1) _gull_box.setChecked(true);
        else _gull_box.setChecked(false);
        
        if (_clouds == 1) _cloud_box.setChecked(true);
        else _cloud_box.setChecked(false);
        
        if (_aim == 1) _aim_box.setChecked(true);
        else _aim_box.setChecked(false);
        
        // Exactly one radio button ends up checked: 1 selects easy, and 0 or any other value falls
        // to normal.
        if (_difficulty == 1) {
        	_easy.setChecked(true);
        	_normal.setChecked(false);
        }
        else {
        	_easy.setChecked(false);
        	_normal.setChecked(true);
        }
    }
    
	public void Back(View view) {
		finish();
	}
	
	@Override
	public void finish() {
		Intent myIntent = new Intent();
		
		// Each box maps back to 1 when checked and 0 otherwise, under the same keys read in
		// onCreate.
		if (_sound_box.isChecked()) myIntent.putExtra("sound", 1);
		else myIntent.putExtra("sound", 0);
		if (_vib_box.isChecked()) myIntent.putExtra("vibrations", 1);
		else myIntent.putExtra("vibrations", 0);
		if (_amb_box.isChecked()) myIntent.putExtra("ambients", 1);
		else myIntent.putExtra("ambients", 0);
		if (_gull_box.isChecked()) myIntent.putExtra("gulls", 1);
		else myIntent.putExtra("gulls", 0);
		if (_cloud_box.isChecked()) myIntent.putExtra("clouds", 1);
		else myIntent.putExtra("clouds", 0);
		if (_aim_box.isChecked()) myIntent.putExtra("aim", 1);
		else myIntent.putExtra("aim", 0);
			
		// Difficulty comes back as 1 only when easy is checked, so a starting value such as 2
		// shows normal and returns as 0.
		if (_easy.isChecked()) myIntent.putExtra("difficulty", 1);
		else myIntent.putExtra("difficulty", 0);
		
		
		
		// The result has to be set before the screen closes for the caller to receive it, and
		// super.finish() is needed because calling finish() here would re-enter this method.
		OptionsActivity.this.setResult(RESULT_OK, myIntent);
		super.finish();
		
	}
}
