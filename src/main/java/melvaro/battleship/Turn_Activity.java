package melvaro.battleship;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Turn_Activity extends Activity 
{
	// FLAGS //
	TextView _turn_text;
	Bundle extras;
	//
	
	// ACTIVITY CREATED //
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removes notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set layout with public function
        setContentView(R.layout.turn);

        _turn_text = (TextView)findViewById(R.id.turn_text);
        
        // Getting the extearnal information
    	extras = getIntent().getExtras();        
    	       
        // Retrieving the information from int
    	int turn = extras.getInt("turn");
    	
    	if(turn == 0)
    	{
    		_turn_text.setText("Player A's Turn");
    	}
    	else
    	{
    		_turn_text.setText("Player B's Turn");
    	}
    }
    //
    
    // OK //
    public void Ok(View view)
    {
    	finish();
    }
    //
    
    // IGNORE ALL KEY UP EVENTS //
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return true;
    }
    //
}
