/*
 * Shows the outcome of a finished game and hands the player's next choice back to the caller as
 * the int extra "end". onCreate uses the int extra "result" to pick the message and the resume
 * button's label and enabled state. New_Game, Main_Menu and Resume each set RESULT_OK with their
 * own code and finish.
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

public class EndActivity extends Activity {
	
	TextView end_text;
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
                
        setContentView(R.layout.end);
        
        end_text = (TextView) findViewById(R.id.end_text);
        resume_button = (Button) findViewById(R.id.button3);
        // Disabled by default; only results 1, 4, 5 and 10 enable it.
        resume_button.setEnabled(false);
        
		// Set Data
		extras = getIntent().getExtras(); 
		// Requires the starting Intent to carry extras; a result not matched below leaves the
		// layout's default text.
		result = extras.getInt("result");
		
		// Show the result
		if (result == 0) {
		  end_text.setText(" VICTORY!\n We are victorious, Admiral!  ");
	    }
	    else if (result == 1) {
	      end_text.setText(" DEFEAT!\n We have sustained heavy damage! We need to evacuate sir immediately!  ");
	      resume_button.setText("Reveal the Board");
	      resume_button.setEnabled(true);
	    }
	    else if (result == 2) {
	      end_text.setText(" VICTORY!\n The enemy gives up, Admiral!");
	    }
	    else if (result == 3) {
	      end_text.setText(" DEFEAT!\n We have sustained heavy damage! We need to evacuate sir immediately!  ");
	    }
	    else if (result == 4) {
		  end_text.setText(" Player A wins the battle!  ");
	      resume_button.setText("Last view");
	      resume_button.setEnabled(true);
	    }
	    else if (result == 5) {
		  end_text.setText(" Player B wins the battle!  ");
		  resume_button.setText("Last view");
		  resume_button.setEnabled(true);
	    }
	    else if (result == 10) {
		  resume_button.setEnabled(true);
		  end_text.setText("   Yes, Admiral?  ");
	    }
    }
    
	public void New_Game(View view) {
		Intent data = new Intent();
		data.putExtra("end", 1);
		setResult(RESULT_OK, data);
	    super.finish(); 
	}
	
	public void Main_Menu(View view) {
		Intent data = new Intent();
		data.putExtra("end", 0);
		setResult(RESULT_OK, data);
	    super.finish(); 
	}
    
    public void Resume(View view) {
    	Intent data = new Intent();
    	
    	// Result 1, the defeat offering "Reveal the Board", returns 7777; every other result
    	// returns 2222.
    	if (result != 1) data.putExtra("end", 2222);
    	else data.putExtra("end", 7777);
    	
    	setResult(RESULT_OK, data);
        super.finish(); 
    }
    
    /**
     * Returning true without calling super swallows every key release, so the default Back
     * handling in Activity.onKeyUp does not run.
     */
    @Override
   	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	return true;
    }
}
