package melvaro.battleship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class UserAgreementActivity extends Activity 
{
	// FLAGS //
	TextView end_text;
	int result;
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
        setContentView(R.layout.useragreement);

        end_text = (TextView)findViewById(R.id.agreement_text);
    }
    //
    
    // ACCEPT //
    public void Accept(View view)
    {
    	Intent data = new Intent();
    	data.putExtra("decision", 1);
    	setResult(RESULT_OK, data);
		super.finish();
    }
    //
    
    // REJECT //
    public void Reject(View view)
    {
    	Intent data = new Intent();
    	data.putExtra("decision", 0);
    	setResult(RESULT_OK, data);
    	super.finish();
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
