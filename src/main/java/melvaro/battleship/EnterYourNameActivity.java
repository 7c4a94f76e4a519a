/*
 * Lets the player edit a name. onCreate prefills the text field from the "name" extra, and
 * Submit_Name returns the edited text as the "player_name" extra with RESULT_OK and closes.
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
import android.widget.EditText;
import android.widget.TextView;

public class EnterYourNameActivity extends Activity {
	
	TextView end_text;
	EditText _name;
	Button resume_button;
	
	int result;
	Bundle extras;
	
	/* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
                
        setContentView(R.layout.enteryourname);
        
        _name =  (EditText) findViewById(R.id.enter_name);
        
		// Set Data
		extras = getIntent().getExtras(); 
		// Requires extras to be present; a missing "name" key gives null, which the EditText shows
		// as an empty field.
		String name = extras.getString("name");
		
		_name.setText(name);
    }
    
	public void Submit_Name(View view) {
		Intent data = new Intent();
	    data.putExtra("player_name", _name.getText().toString()); 
		setResult(RESULT_OK, data);
	    super.finish(); 
	}
	
	/**
	 * Swallows every key release without calling super, so Back does not close the screen.
	 */
	@Override
   	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	return true;
    }
    
}
