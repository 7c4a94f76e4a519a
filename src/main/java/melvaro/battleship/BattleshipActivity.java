/*
 * Runs the game's one Android screen: it builds a GLSurfaceView drawn by a Game_Renderer, sets up
 * the sound players, the ad banner, the Bluetooth and socket wrappers and the chat panel, and
 * turns touches, keys and sub-screen results into changes of renderer fields. The renderer's
 * integer _game_state is the shared state machine; onTouchEvent, onKeyUp and onActivityResult each
 * branch on it and move it between the main menu, fleet placement and battle states for play
 * against the computer, two players on one device, Bluetooth and online play. Sub-screens return
 * through onActivityResult, where the request code picks the branch. Settings persist in a
 * nine-line private file that finish writes and onCreate reads back.
 */
package melvaro.battleship;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Holds its state in package-visible fields, so the renderer and the wrappers (each handed this
 * activity) can read and change it directly as well as through the methods below.
 */
public class BattleshipActivity extends Activity {

	/**
	 * Renderer and game-state holder in one: the activity writes its fields from touch, key and
	 * result callbacks, and the GL thread of the surface view reads them while drawing.
	 */
	Game_Renderer ren;
		
	/**
	 * Its measured width and height turn raw touch pixels into the renderer's 0..2 coordinate
	 * space in onTouchEvent.
	 */
	GLSurfaceView sv;	
	Vibrator vib;			//VIBRATION
	public AdView _adview;
	ViewFlipper _flipper;
	ArrayAdapter<String> _aa;
	ListView _deviceslist;
	//INTENTS==========================================
	Intent Options,Help,Connetion_Failed,End,Turn,_New_Game,User_Terms,Enter_Name,connection_help;
	//=================================================
	MediaPlayer _splash,_explosion,_ambient,_seagull,_aiming,_aiming2;
	/**
	 * Last touch position scaled to 0..2 on each axis: x = 2 * touchX / viewWidth, so a tap at
	 * pixel 240 on a 480-wide view gives 1.0, the middle.
	 */
	float x,y;
	Toast toast;
	/**
	 * Screen-dim wake lock acquired in onCreate and onRestart and released in onStop, so acquires
	 * and releases stay paired across the lifecycle.
	 */
	PowerManager.WakeLock wl;
	/**
	 * Grid cell under the finger, worked out by the target grid's Compute_Clicked_Col/Row from x
	 * and y; it can fall outside the grid, so every shot path bounds-checks it before indexing
	 * _grid_array.
	 */
	int clicked_col,clicked_row;
	//flipper stuff==================
	Bluetooth_Wrapper _b_wrapper;
	/**
	 * Replaced with a new instance each time an online game is started, so fields read from it
	 * always refer to the current connection.
	 */
	Socket_Wrapper _s_wrapper;
	TextView _waiting;
	ProgressBar _pb;
	/**
	 * Drives the 30-second return timer started in onStop during an online battle; onResume clears
	 * its _outside_game flag.
	 */
	Connection_Tester _c_tester;
	LinearLayout _ad_bar; //ads
	AbsoluteLayout _absolute;
	Live_Chat _live_chat;
		
	//===========================================
	
	
	
    //STATE NAMES=================================
    int GAME_STATE_MAIN_MENU=0,GAME_STATE_FLEET_POS_SINGLE=1,GAME_STATE_GAME_SINGLE=2,GAME_STATE_FLEET_POS_MULTI=3,GAME_STATE_GAME_MULTI=4;
    /**
     * States for two players on one device: placement for fleet A (5), then fleet B (6), then the
     * battle (7).
     */
    int GAME_STATE_FLEET_POS_A=5,GAME_STATE_FLEET_POS_B=6,GAME_STATE_GAME_MULTI_SAME=7;
    /**
     * Online states: placement (8) and battle (9); onStop and the menu key treat 9 specially.
     */
    int GAME_STATE_FLEET_POS_ONLINE=8,GAME_STATE_GAME_ONLINE=9;
    
    //MESSAGES====================================
    int MSG_FLEET_POS=10,MSG_CANCEL_GAME=20,MSG_SHOT=30,MSG_SURRENDER=40,MSG_END_GAME=50;
    			
	//============================================
	
	int _opponent_index;
	String _opponent_name;
	
	/**
	 * Settings flags use 1 for on: _ambients==1 starts the wave loop and _aim==1 plays the aiming
	 * sounds. Defaults set here last until Load_Settings or the options screen overwrites them.
	 */
	int _sound=1;
	int _vibrations=1;
	int _ambients=1;
	int _gulls=1;
	int _clouds=0;
	int _aim=1; //trajectory
	int _difficulty=1;
	/**
	 * 1 once the user accepted the agreement screen; it is saved, so later online games go
	 * straight to connecting.
	 */
	int _user_agreement=0;
	/**
	 * Starts as a single space and keeps that value when the settings file has no name line.
	 */
	String _player_name=" ";
	
	
	//BASIC_IDs========================================
		byte MSG_ID_SERVER_FREE=1;   //receive
		/**
		 * Single-byte ids of the server message protocol; the only one this class sends itself is
		 * MSG_ID_TEXT, used at request code 144 to send the player name.
		 */
		byte MSG_ID_SERVER_FULL=2;   //receive
		byte MSG_ID_TEXT=3; //send/receive
		byte MSG_ID_PLAYER_DATA=4;//send/receive
		byte MSG_ID_PLAYER_GIVES_UP=5;//send/receive
		byte MSG_ID_PLAYER_LOGS_OUT=6;//send/receive
		byte MSG_ID_PLAYER_READY=7;//not needed for now
		byte MSG_ID_SHOOT=8;//send/receive
		byte MSG_ID_FLEET_POS=9;//send/receive
		byte MSG_ID_TURN=10;//send/receive
		byte MSG_ID_SKIP=11;//send/receive
		byte MSG_ID_OUTDATED_GAME=12;//receive
		byte MSG_ID_HEARTBEAT=13;//receive
		byte MSG_ID_TURN_LOST=14;//should not receive
		byte MSG_ID_SERVER_RESTART=15;
		byte MSG_ID_PLAYER_LOGS_OUT2=16;//receive //retreat
		
		byte MSG_ID_ADMIN_MSG_TYPE1=18;
		byte MSG_ID_ADMIN_MSG_TYPE2=19;
		//===============================================
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed and the window made full screen before setContentView,
        // which is why those calls come first.
        super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        
        // The renderer needs _context and main_handle before setRenderer below, since drawing code
        // reaches this activity through main_handle (for example, the shot checks read
        // main_handle._explosion).
        ren=new Game_Renderer();
        ren._context=this;
        ren.main_handle=this;      
        
        // The waiting label and spinner start hidden; the online connect branches in
        // onActivityResult make them visible.
        _waiting=(TextView)findViewById(R.id.waiting);
        _pb=(ProgressBar)findViewById(R.id.progressBar);
        _waiting.setVisibility(View.GONE);
        _pb.setVisibility(View.GONE);
        
        // The surface view and the flipper come from the main layout; the flipper is handed to the
        // Bluetooth wrapper together with the device adapter.
        sv=(GLSurfaceView) this.findViewById(R.id.glSurface);    
        _flipper=(ViewFlipper)this.findViewById(R.id.flipper);
        
        
        //init array adapter
        _aa=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
        _deviceslist=(ListView)this.findViewById(R.id.deviceslist);
        _deviceslist.setAdapter(_aa);
        
        
        //init on item click listeners
        _deviceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	// The tapped row position goes to the Bluetooth wrapper unchanged; the wrapper
        	// received the same _aa adapter in its constructor, so row order and its device order
        	// must match.
        	public void onItemClick(AdapterView parent, View view, int index, long id) {
        		_b_wrapper.Connect(index);
        	}
        });
           
        //init Bluetooth
         _b_wrapper=new Bluetooth_Wrapper(this,ren,_aa,_flipper);
         
         //init Socket client
         
         _s_wrapper=new Socket_Wrapper(this,ren);
   
         
         //init live chat
         _live_chat=new Live_Chat();
         // Chat widgets are wired by id and hidden at once; the chat button in the online battle
         // toggles them later.
         _live_chat.Chat_Text=(EditText)this.findViewById(R.id.Chat_Text);
         _live_chat.Input_Text=(EditText)this.findViewById(R.id.InputText);
         _live_chat.Send_Text=(Button)this.findViewById(R.id.Send_Text);
         _live_chat.Hide();
         
         
        // Set only after the renderer has its context and handle, because setRenderer starts the
        // GL thread that will call it.
        sv.setRenderer(ren);
        
        // Six players are created once here and reused; two copies of the aiming sound let a fresh
        // aim tone start while the first is still playing.
        _splash=MediaPlayer.create(this,R.raw.splash);
        _explosion=MediaPlayer.create(this,R.raw.battleexplosion);
        _ambient=MediaPlayer.create(this,R.raw.seawaves);
        _seagull=MediaPlayer.create(this,R.raw.seagull);
        _aiming=MediaPlayer.create(this,R.raw.aim_sound);
        _aiming2=MediaPlayer.create(this,R.raw.aim_sound);
        
        // Vibrator handle kept for other code; this activity itself never calls it.
        vib=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        
        
       // Loaded after the players exist but before playback starts, so the ambient and aim flags
       // are already known when the first battle begins.
       Load_Settings();
               
       
        // Only the wave ambience loops; all effects play once per start.
        _splash.setLooping(false);
        _explosion.setLooping(false);
        _seagull.setLooping(false);
        _aiming.setLooping(false);
        _aiming2.setLooping(false);
        _ambient.setLooping(true);
        
        // These volumes differ from the ones Reset uses for splash (0.5) and explosion (0.9) when
        // it rebuilds those two players.
        _splash.setVolume(0.3f,0.3f);
        _explosion.setVolume(1.00f,1.00f);
        _seagull.setVolume(0.3f, 0.3f);
        _ambient.setVolume(0.3f, 0.3f);
        _aiming.setVolume(0.8f, 0.8f);
        _aiming2.setVolume(0.8f, 0.8f);
        
        
        //intents
        Options=new Intent(this,OptionsActivity.class);
        // Intents are built once and reused; extras put on Options and End before each start
        // overwrite the previous values.
        End=new Intent(this,EndActivity.class);   
        Help=new Intent(this,HelpActivity.class);
        connection_help=new Intent(this,ConnectionHelpActivity.class);
        Turn=new Intent(this,Turn_Activity.class);
        _New_Game=new Intent(this,NewGameActivity.class);
        User_Terms=new Intent(this,UserAgreementActivity.class);
        Enter_Name=new Intent(this,EnterYourNameActivity.class);
        Connetion_Failed=new Intent(this,ConnectionFailedActivity.class);
        
        //toast
        toast=Toast.makeText(getApplicationContext(), "aaaa",Toast.LENGTH_SHORT);
        
        //admob
    	_ad_bar=(LinearLayout)this.findViewById(R.id.ad_bar);
    	
        _adview=new AdView(this,AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID"); //put your Admob code here. constructor - app context;adsize,pub id
        // The banner goes into the ad bar and is brought to the front so it draws over the GL
        // surface; it is hidden straight away and the renderer's showAd/hideAd toggle it as
        // placement and battles begin and end.
        _ad_bar.addView(_adview);
        _ad_bar.bringToFront();
        _adview.loadAd(new AdRequest());
        ren.hideAd();
        
       

        //disable screen off
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
         // This keeps the screen on (possibly dimmed) while the game is in front: from acquire in
         // onCreate or onRestart until onStop.
         wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
         
       
        
        // Paired with the release in onStop; onRestart acquires again when the activity comes
        // back.
        wl.acquire();
        

    }//end on create
    
    @Override 
    public void onDestroy ( ) { 
		// The banner is destroyed first because it belongs to this activity's window.
		if(_adview!=null) _adview.destroy();		
        // onStop has released the lock already. Wake locks are reference counted by default, so
        // releasing more often than acquiring throws.
        if(wl.isHeld()) wl.release();
        super.onDestroy();
    }
    
    @Override
    public void onStop(){
    	
    	
    	// The wake lock is released on every stop, whatever the game state.
    	super.onStop();
    	wl.release(); //let the screen turn off while the game is not in front
    
    	// In an online battle, leaving the screen starts a 30000 ms countdown on the connection
    	// tester and marks the player as outside the game; coming back before it runs out clears
    	// the mark in onResume.
    	if(ren._game_state==GAME_STATE_GAME_ONLINE){
    		
    		//start timer
    		//kick out when its up
    		
    		_c_tester._timer.Start(30000);
    		_c_tester._outside_game=true;
    		
    		Toast.makeText(getApplicationContext(),"You have 30 seconds to return to Warship before an automatic logout is performed!", Toast.LENGTH_SHORT).show();
    		Toast.makeText(getApplicationContext(),"You have 30 seconds to return to Warship before an automatic logout is performed!", Toast.LENGTH_SHORT).show();
    		Toast.makeText(getApplicationContext(),"You have 30 seconds to return to Warship before an automatic logout is performed!", Toast.LENGTH_SHORT).show();
    	}
    	
    }
    
    
    @Override
    public void onRestart(){
    	super.onRestart();
    	// Re-acquires the lock that onStop released, keeping the acquire and release count
    	// balanced.
    	wl.acquire();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// The try block swallows any failure of clearing the flag, such as a connection tester
    	// that is not set.
    	if(ren._game_state==GAME_STATE_GAME_ONLINE){
    		try{
    			_c_tester._outside_game=false;
    		}catch(Exception ex){
    			
    		}
    	}
    }
    
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	
    	// 777: a result of 0 is Activity.RESULT_CANCELED, read here as Bluetooth failing to start;
    	// the flipper moves on and touches are unblocked. Any other result keeps the renderer's
    	// key block set.
    	if(requestCode==777){
    		if(resultCode==0){ //bluetooth fail
    			_flipper.showNext();
    			Toast.makeText(getApplicationContext(),"Bluetooth initialization failed!",Toast.LENGTH_SHORT).show();
        		ren._key_block=false;
    		}
    		else{
    			ren._key_block=true;
    		}
    			
    			
    	}
    	
    	// 3: the options screen returns all seven flags; a missing extra defaults to 0, which
    	// turns that option off.
    	if(requestCode==3){ //options
    		 _sound=data.getIntExtra("sound",0);
    		 _vibrations=data.getIntExtra("vibrations",0);
    		 _ambients=data.getIntExtra("ambients",0);
    		 _gulls=data.getIntExtra("gulls",0);
    		 _aim=data.getIntExtra("aim",0);
    		 _difficulty=data.getIntExtra("difficulty",0);
    		 _clouds=data.getIntExtra("clouds", 0);
    		 	
    	}
    	
    	// 77: the new-game screen's game_mode picks the mode: 0 play against the computer, 1
    	// Bluetooth, 2 two players on one device, and any other value online play.
    	if(requestCode==77){ //new game
    		if(data.getIntExtra("game_mode",0)==0){
    			ren.showAd();
    			ren._game_state=GAME_STATE_FLEET_POS_SINGLE;
    			ren._reset_single=true;
    		}
    		
    		else if(data.getIntExtra("game_mode",0)==1){
    			// Bluetooth: the flipper advances to the connection view, and if Start_Bluetooth
    			// returns false it advances again at once; otherwise the wrapper's broadcast
    			// receiver is registered, and finish unregisters it later.
    			_flipper.showNext();
    			if(!_b_wrapper.Start_Bluetooth()){
    				_flipper.showNext();
    			}else{
    				_b_wrapper.Register_Receiver();
    				Toast.makeText(getApplicationContext(), "IN CASE OF ANY CONNECTION ISSUES PLEASE READ HELP IN THE MAIN MENU.",Toast.LENGTH_LONG).show();
    			}
    		}
    		else if(data.getIntExtra("game_mode",0)==2){
    			ren.showAd();
    			ren._game_state=GAME_STATE_FLEET_POS_A;
    			ren._reset_single=true;
    		}
    		else{
    			
    			
    			// Online play needs the accepted agreement; when it was saved as 1 the code
    			// connects straight away, otherwise it opens the agreement screen with request
    			// code 747 and connects from that result.
    			if(_user_agreement==1){ //user agreed already so go back and continue
    				
        			ren._key_block=true;
        			_pb.setVisibility(View.VISIBLE);
        			_pb.bringToFront();
        			_waiting.setText("CONNECTING TO SERVER...     ");
        			_waiting.setVisibility(View.VISIBLE);
        			_waiting.bringToFront();
        			Toast.makeText(getApplicationContext(), "CONNECTING!",Toast.LENGTH_SHORT).show();
        			ren._waiting_is_hidden=false;
        			// A fresh Socket_Wrapper is made for every attempt and started as its own
        			// thread, so nothing from a previous connection carries over; touches are
        			// blocked and the waiting label shown until the renderer hides it again.
        			_s_wrapper=new Socket_Wrapper(this,ren); //init the values again
        			_s_wrapper.start();
        			
    			}
    			else{
    			 startActivityForResult(User_Terms,747); //show user agreement
    			}
    		}
    			
    		
    	}
    	
    	// 747: the decision is stored in _user_agreement, so an acceptance is saved with the other
    	// settings on exit and a refusal (0) leaves the menu as it was.
    	if(requestCode==747){ //user agreement form back;
    		
    		_user_agreement=data.getIntExtra("decision",0);
    		 
    		if(_user_agreement==1){
    			ren._key_block=true;
    			_pb.setVisibility(View.VISIBLE);
    			_pb.bringToFront();
    			_waiting.setText("CONNECTING TO SERVER...     ");
    			_waiting.setVisibility(View.VISIBLE);
    			_waiting.bringToFront();
    			Toast.makeText(getApplicationContext(), "CONNECTING!",Toast.LENGTH_SHORT).show();
    			ren._waiting_is_hidden=false;
    			_s_wrapper=new Socket_Wrapper(this,ren); //init the values again
    			_s_wrapper.start();
				
			}
    		
    	}
    	
    	else if(requestCode==108){ //turn
    		// 108: the turn-handover screen has closed on the shared device, so the grids are
    		// swapped and shown again, and the ships of fleet A (battle state 0) or fleet B
    		// (battle state 1) are made visible.
    		if(ren._game_state==this.GAME_STATE_GAME_MULTI_SAME){
    			
    			ren.Swap_Grids();
    			ren.Show_Grids();
    			if(ren._battle_state==0)
    				ren._grid_fleet_A._ship_list.Set_Visibility_All(true);
    			else
    				ren._grid_fleet_B._ship_list.Set_Visibility_All(true);
    			
    		}
    		
    	}
    	
    	else if(requestCode==88){ //end
    		// 88: the End screen returns 0 to leave to the main menu, 1 to restart or surrender,
    		// and 7777 in a single game to reveal all enemy ships. The tests below run in order
    		// and each reads _game_state as the earlier ones left it, so once one branch moves the
    		// state to the menu no later test for the old state matches. If no branch of the last
    		// chain (from the online surrender test on) matches and _end is false, the final else
    		// clears _pause so the battle resumes.
    		int res=data.getIntExtra("end",0);
    		// Leaving a single game or its placement goes to the menu; a restart (1) from a single
    		// battle goes back to placement with _reset_single set so the renderer rebuilds the
    		// board.
    		if(res==0&&ren._game_state==GAME_STATE_GAME_SINGLE){
    			ren.hideAd();
    			ren._game_state=GAME_STATE_MAIN_MENU;
    			ren._reset_single=true;
    		}
    		else if(res==0&&ren._game_state==GAME_STATE_FLEET_POS_SINGLE){
    			ren.hideAd();
    			ren._game_state=GAME_STATE_MAIN_MENU;
    			ren._reset_single=true;
    		}
    		else if(res==1&&ren._game_state==GAME_STATE_GAME_SINGLE){//retreat
    			ren.showAd();
    			ren._game_state=GAME_STATE_FLEET_POS_SINGLE;
    			ren._reset_single=true;
    		}
    		
    		// On a shared device the grids are swapped back when player B was on turn, so the next
    		// game starts from fleet A's layout.
    		if(res==0&&ren._game_state==GAME_STATE_GAME_MULTI_SAME){ //game on a single device
    			ren.hideAd();
    			if(ren._battle_state==1){
    			ren.Swap_Grids();
    			}
    			ren._game_state=GAME_STATE_MAIN_MENU;
    			ren._reset_single=true;
    			
    		}
    		
    		
    		// Leaving an online battle: the chat is closed and its text cleared, then Send_Logout
    		// is sent while the game is still running and surrender is not blocked, otherwise
    		// Send_Logout2. Send errors are ignored, because the sockets are freed in any case.
    		if(res==0&&ren._game_state==GAME_STATE_GAME_ONLINE){ //game ended because one person left the game
    			ren.hideAd();
    			
				ren._game_state=GAME_STATE_MAIN_MENU;
				ren._reset_multi=true;
				
				_live_chat._visible=false;
    			_live_chat.Hide();
    			_live_chat.Chat_Text.setText("");  //clear text for the next game
    			if(ren._end==false&&ren._block_surrender==false){
    			try {
    					_s_wrapper.Send_Logout();
    				} catch (Exception e) {
    				}
    			}
    			else{
    				try {
						_s_wrapper.Send_Logout2();
					} catch (Exception e) {
					}
    			}
    			// Free runs after either logout attempt, even when sending failed.
    			_s_wrapper.Free(); //close the sockets
    			
    			
    		}
    		
    		if(res==0&&ren._game_state==GAME_STATE_FLEET_POS_ONLINE){ //game ended because one person left the game
    			ren.hideAd();
    			
				ren._game_state=GAME_STATE_MAIN_MENU;
				ren._reset_multi=true;
				
				_live_chat._visible=false;
    			_live_chat.Hide();
    			_live_chat.Chat_Text.setText("");  //clear text for the next game
    			
    			try {
					_s_wrapper.Send_Logout();
				} catch (Exception e) {
				}
    			_s_wrapper.Free();
    			
    		}
    		
    		// Surrender in an online battle returns to online placement for a new game; if the
    		// surrender message cannot be sent, the state falls back to the main menu and the
    		// sockets are freed.
    		if(res==1&&ren._game_state==GAME_STATE_GAME_ONLINE){//retreat or surrender
    			ren.showAd();
    			// Battle state 1 means the grids were swapped for the opponent's turn, so they are
    			// swapped back to the starting layout.
    			if(ren._battle_state==1){ //swap to same starting point;
    			ren.Swap_Grids();
    			}
    			
    			
    			//send surrender msg
    			ren._game_state=GAME_STATE_FLEET_POS_ONLINE;
    			ren._reset_multi=true;
    			
    			
    			_live_chat._visible=false;
    			_live_chat.Hide();
    			_live_chat.Chat_Text.setText("");  //clear text for the next game
    			// Send_Surrender while the game is running and surrender is not blocked; otherwise
    			// Send_Surrender2.
    			if(ren._end==false&&ren._block_surrender==false){
    			try {
					_s_wrapper.Send_Surrender();
				} catch (Exception e) {
					ren._game_state=GAME_STATE_MAIN_MENU;
					_live_chat._visible=false;
					_s_wrapper.Free();
				}
    			}
    			else{
    				try {
    					_s_wrapper.Send_Surrender2();
    				} catch (Exception e) {
    					ren._game_state=GAME_STATE_MAIN_MENU;
    					_live_chat._visible=false;
    					_s_wrapper.Free();
    				}
    			}
    		}
    		
    		else if(res==0&&ren._game_state==GAME_STATE_FLEET_POS_A){ //exit from fleet position in hotseat
    			// Leaving either placement step on a shared device goes to the menu; a restart (1)
    			// from either step, or from the shared battle, always restarts at fleet A.
    			ren.hideAd();
    			ren._game_state=GAME_STATE_MAIN_MENU;
    			ren._reset_single=true;
    		}
    		
    		else if(res==0&&ren._game_state==GAME_STATE_FLEET_POS_B){ //exit from fleet position in hotseat
    			ren.hideAd();
    			ren._game_state=GAME_STATE_MAIN_MENU;
    			ren._reset_single=true;
    		}
    		
  
    		
    		else if(res==1&&ren._game_state==GAME_STATE_GAME_MULTI_SAME){ //restart
    			if(ren._battle_state==1)
    			ren.Swap_Grids();
    			ren.showAd();
    			ren._game_state=GAME_STATE_FLEET_POS_A;
    			ren._reset_single=true;
    		}
    
    		else if(res==1&&ren._game_state==GAME_STATE_FLEET_POS_A){ //restart
    			ren._game_state=GAME_STATE_FLEET_POS_A;
    			ren._reset_single=true;
    		}
    		else if(res==1&&ren._game_state==GAME_STATE_FLEET_POS_B){ //restart
    			ren._game_state=GAME_STATE_FLEET_POS_A;
    			ren._reset_single=true;
    		}
    		else if(res==7777&&ren._game_state==GAME_STATE_GAME_SINGLE){ //hack
    			// Makes every enemy ship visible in a running single game.
    			ren._grid_enemy._ship_list.Set_Visibility_All(true);
    		}
    		
    		else if(res==1&&ren._game_state==GAME_STATE_GAME_MULTI){ //quit Bluetooth game
    			// Quitting a Bluetooth battle sends a surrender only while _end is false; a
    			// restart goes back to Bluetooth placement, leaving goes to the menu.
    			ren.showAd();
    			ren._game_state=GAME_STATE_FLEET_POS_MULTI;
    			ren._reset_multi=true;
    			_live_chat._visible=false;    			
    			if(ren._end==false){
    				_b_wrapper.Send_Surrender();
    			}
    		}
    		
    		else if(res==0&&ren._game_state==GAME_STATE_GAME_MULTI){ //quit Bluetooth game
    			ren._game_state=GAME_STATE_MAIN_MENU;
    			ren._reset_multi=true;
    			ren.hideAd();
    			if(ren._end==false){
    				_b_wrapper.Send_Surrender();
    			}
    		}
    		
    		else if(res==0&&ren._game_state==GAME_STATE_FLEET_POS_MULTI){ //quit Bluetooth game in fleet positioning
    			ren.hideAd();
    			ren._game_state=GAME_STATE_MAIN_MENU;
    			ren._reset_multi=true;
    		}
    		
    		
    		//end activity closed-continue
    		//MAKE SURE YOU SET PAUSE TO FALSE
    		else if(ren._end==false)
    			ren._pause=false;
    		
    	}//end result
    	
    	
    	else if(requestCode==144){
    		// 144: the entered name is sent as a MSG_ID_TEXT packet whose length field is the byte
    		// count cast to a byte; "Ann" gives 3, while a name of 200 bytes would wrap to -56.
    		// Only after a send that does not throw does the state move to online placement with
    		// battle state 0.
    		_player_name=data.getStringExtra("player_name");
    		
    		try {
				_s_wrapper._sender.Send(MSG_ID_TEXT, (byte)_player_name.getBytes().length, _player_name.getBytes());
				ren._game_state=GAME_STATE_FLEET_POS_ONLINE;
	    		ren.showAd();
	    		ren._battle_state=0;	
			} catch (Exception e) { 
				Toast.makeText(getApplicationContext(), "CONNECTION ERROR!"+_player_name,Toast.LENGTH_SHORT).show();
			}
    		
    	}
    	
    }//end activity result
    
    
	/**
	 * Writes nine lines (sound, vibrations, ambients, gulls, aim, difficulty, clouds, agreement,
	 * player name) to the private file "options"; Load_Settings reads them back in the same order,
	 * so the two methods must change together.
	 */
	public void Save_Settings(){
		// Any write error is only printed; the settings in memory stay as they are.
		try{
		//init the file
			BufferedWriter stream = new BufferedWriter(new OutputStreamWriter(openFileOutput("options",MODE_PRIVATE)));
			
				// Each value goes on its own line because Load_Settings parses one readLine result
				// per field.
				stream.write(String.valueOf(_sound));
				stream.write('\n');
				
				stream.write(String.valueOf(_vibrations));
				stream.write('\n');
				
				stream.write(String.valueOf(_ambients));
				stream.write('\n');
				
				stream.write(String.valueOf(_gulls));
				stream.write('\n');
				
				stream.write(String.valueOf(_aim));
				stream.write('\n');
				

				stream.write(String.valueOf(_difficulty));
				stream.write('\n');
				
				stream.write(String.valueOf(_clouds));
				stream.write('\n');
				
				stream.write(String.valueOf(_user_agreement));
				stream.write('\n');
				
				stream.write(_player_name); //write as a string
				stream.write('\n');
			
		
			stream.close(); //close stream
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the fields in the order Save_Settings wrote them; every field keeps its default until
	 * its own line parses. A missing file throws at once and leaves all defaults. A bad or missing
	 * number line stops the read there: for a missing line readLine returns null, the buffer
	 * appends the text "null", and parseInt throws, so the earlier fields keep their loaded values
	 * and later ones their defaults.
	 */
	public void Load_Settings(){
		BufferedReader stream=null;
		try{
			stream = new BufferedReader(new InputStreamReader(openFileInput("options")));
			StringBuffer buffer=new StringBuffer();
			String line=" ";
			
						// The buffer is cleared after each field so the next parse sees only its
						// own line.
						line=stream.readLine();
						buffer.append(line);
						_sound=Integer.parseInt(buffer.toString());
						buffer.delete(0, buffer.length());	
						
						line=stream.readLine();
						buffer.append(line);
						_vibrations=Integer.parseInt(buffer.toString());
						buffer.delete(0, buffer.length());
						
						line=stream.readLine();
						buffer.append(line);
						_ambients=Integer.parseInt(buffer.toString());
						buffer.delete(0, buffer.length());						
						
						line=stream.readLine();
						buffer.append(line);
						_gulls=Integer.parseInt(buffer.toString());
						buffer.delete(0, buffer.length());
						
						line=stream.readLine();
						buffer.append(line);
						_aim=Integer.parseInt(buffer.toString());
						buffer.delete(0, buffer.length());
						
						
						line=stream.readLine();
						buffer.append(line);
						_difficulty=Integer.parseInt(buffer.toString());
						buffer.delete(0, buffer.length());			
						
						line=stream.readLine();
						buffer.append(line);
						_clouds=Integer.parseInt(buffer.toString());
						buffer.delete(0, buffer.length());
						
						line=stream.readLine();
						buffer.append(line);
						_user_agreement=Integer.parseInt(buffer.toString());
						buffer.delete(0, buffer.length());
						
						// The name line is optional: when it is absent readLine returns null and
						// _player_name keeps its current value.
						line=stream.readLine();
						
						
						if(line!=null){
						buffer.append(line);
						_player_name=buffer.toString();
						}
						buffer.delete(0, buffer.length());
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{ if(stream!=null) stream.close(); }catch(Exception ex){} //close stream, also after a bad line
		}
	}
	
	/**
	 * Stops and releases the splash and explosion players and builds new ones from the same raw
	 * sounds, since a released player cannot be used again; looping and volume must be set again
	 * on the new objects.
	 */
	public void Reset(){
		
		_splash.stop();
		_explosion.stop();
		
		_splash.release();
		_explosion.release();
		
		
		_splash=MediaPlayer.create(this,R.raw.splash);
		_explosion=MediaPlayer.create(this,R.raw.battleexplosion);
		
		
		_splash.setLooping(false);
		_explosion.setLooping(false);
		
		
		_splash.setVolume(0.5f,0.5f);
		_explosion.setVolume(0.9f,0.9f);
		
	}
	 /**
	  * Handles the back and menu keys on release and returns true for every key, so the system's
	  * default key handling never runs here.
	  */
	 public boolean onKeyUp(int keyCode,KeyEvent msg) {
		 
			// Back from any placement state returns to the menu; in online placement the chat is
			// closed, a logout is tried and the sockets are freed.
			if (keyCode == KeyEvent.KEYCODE_BACK){
			
				if(ren._game_state==GAME_STATE_FLEET_POS_SINGLE){
					ren.hideAd();
					ren._game_state=GAME_STATE_MAIN_MENU;

				}
				else if(ren._game_state==GAME_STATE_FLEET_POS_MULTI){
					ren.hideAd();
					ren._game_state=GAME_STATE_MAIN_MENU;
				}
				else if(ren._game_state==GAME_STATE_MAIN_MENU){
					// In the menu, back closes the app only when touches are not blocked; with the
					// block set (for example while the Bluetooth view is shown), it clears the
					// block and advances the flipper instead.
					if(ren._key_block==false)
						finish();
					else{
						ren._key_block=false;
						this._flipper.showNext();
					}
				}
				else if(ren._game_state==GAME_STATE_FLEET_POS_A||ren._game_state==GAME_STATE_FLEET_POS_B){
					ren.hideAd();
					ren._game_state=GAME_STATE_MAIN_MENU;
				}
				else if(ren._game_state==GAME_STATE_FLEET_POS_ONLINE){
					ren.hideAd();
					ren._game_state=GAME_STATE_MAIN_MENU;
					ren._reset_multi=true;
					
					
					_live_chat._visible=false;
	    			_live_chat.Hide();
	    			_live_chat.Chat_Text.setText("");  //clear text for the next game
	    			
					//send logout message
					try {
						_s_wrapper.Send_Logout();
					} catch (Exception e) {
					}
					_s_wrapper.Free();
				}
				else{ //back key is ignored in the remaining states
					// The case labels 2, 4 and 9 are the values of the single, Bluetooth and
					// online battle states; every case just breaks, and so does default, which
					// covers the shared-device battle state 7.
					switch(ren._game_state){
					  case 2:
						  	
						  break;
					      case 4:
					    	
					    	  break;
					      case 9:
					    	  
					    	  break;
					    	  default:
					    		  break;
					}
					
					
				}
				
			}//end back key
			
			
			// Outside the menu and the online battle, menu pauses the renderer and opens the End
			// screen with result 10; its answer comes back as request code 88, where the pause is
			// cleared again.
			if (keyCode == KeyEvent.KEYCODE_MENU && (ren._game_state!=GAME_STATE_MAIN_MENU&&ren._game_state!=GAME_STATE_GAME_ONLINE)) {
			
				
				ren._pause=true;
				End.putExtra("result",10);
	            startActivityForResult(End,88);
			
			}
			
			// During an online battle the End screen opens without setting _pause, so the renderer
			// keeps running while the screen is up.
			if (keyCode == KeyEvent.KEYCODE_MENU && ren._game_state==GAME_STATE_GAME_ONLINE) {
				
				End.putExtra("result",10);
	            startActivityForResult(End,88);
			
			}
			
			
			return true;
		}
    /**
     * Every branch picks one state and handles one kind of touch; action ids are compared exactly,
     * so multi-touch pointer events are ignored. It returns true, consuming every touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	
    	// Placement against the computer: DOWN picks up the ship under the finger, MOVE drags it,
    	// and UP drops it, then checks the start and random buttons with the same position.
    	if(ren._game_state==GAME_STATE_FLEET_POS_SINGLE)
    	{
    		// Deselect_Ship returns 1 when a rotation is blocked and 2 when a move is blocked; any
    		// other value needs no message. The one toast is reused with setText.
    		if(event.getAction()==MotionEvent.ACTION_UP){
    			x=2*(event.getX()/sv.getMeasuredWidth());
    			y=2*(event.getY()/sv.getMeasuredHeight());
    			int ret_val=ren._grid.Deselect_Ship(x, y);
    			if(ret_val==1){
    				
    				toast.setText("Unable to rotate the vessel: another ship or wall in the way");
					toast.show();
    			}
    			if(ret_val==2){
    				toast.setText("Can't move the vessel: another ship or wall in the way");
					toast.show();
    			}	
    		}
    		
    		// Runs for the same UP event as the drop above, so a release that ends a drag over a
    		// button also presses that button.
    		if(event.getAction()==MotionEvent.ACTION_UP){
    		
    		
    		x=2*(event.getX()/sv.getMeasuredWidth());
    		y=2*(event.getY()/sv.getMeasuredHeight());
    		
    		// Start freezes the placement: field states are copied into the player grid and the
    		// computer's fleet is placed at random.
    		if(ren._start_button.Click(x, y)){
    			ren._timer.Start(10000);
    			ren._grid_enemy.Init_Ships_Pos_Random();
    			ren._grid.Copy_Field_States(ren._grid_player);
    			// -1 marks "no shot aimed yet" on both grids.
    			ren._grid_enemy._shoot_col=-1;
    			ren._grid_enemy._shoot_row=-1;
    			ren._grid_player._shoot_col=-1;
    			ren._grid_player._shoot_row=-1;
    			
    			//ai init
    			
    			
    			ren._up_ok=true;
    			// Direction flags and the last hit are reset so the computer's search after a hit
    			// starts fresh.
    			ren._down_ok=true;
    			ren._left_ok=true;
    			ren._right_ok=true; 			
    	    		    		
    	    		
    			ren._hit_col=-1;
    			ren._hit_row=-1;
    			
    			
    			//turn ambients if there are any
    			
    			_ambient.stop();
    			// A stopped MediaPlayer cannot start again without being prepared, so the wave and
    			// gull players are released and recreated; the waves only start when the ambients
    			// setting is 1.
    			_ambient.release();
    			_ambient=MediaPlayer.create(this,R.raw.seawaves);
    			_ambient.setVolume(0.3f, 0.3f);
    			_ambient.setLooping(true);
    			if(_ambients==1)
    			_ambient.start();
    			
    			_seagull.stop();
    			_seagull.release();
    			_seagull=MediaPlayer.create(this, R.raw.seagull);
    			_seagull.setVolume(0.3f, 0.3f);
    			_seagull.setLooping(false);
    			
    			//set seagull params
    			    			
    			ren.seagull1.Set_All(0.001f, 0.0f, 0.0f, 0.5f, 0.001f, 0.001f,2);
    			// Each seagull gets its starting parameters and is then stopped, so none is active
    			// when the battle begins.
    			ren.seagull2.Set_All(2.0f, 2.0f, 0.0f, 0.5f, -0.0005f,-0.0005f,-1);
    			ren.seagull3.Set_All(0.001f, 0.f, 0.0f, 0.3f, 0.0005f,0.0005f,1.2f);
    			ren.seagull4.Set_All(0.301f, 1.5f, 0.0f, 0.8f, 0.0007f,-0.0007f,1.5f);
    			ren.seagull5.Set_All(0.001f, 2.0f, 0.0f, 0.5f, 0.0003f,-0.001f,-2);
    			
    			ren.seagull1.Stop();
    			ren.seagull2.Stop();
    			ren.seagull3.Stop();
    			ren.seagull4.Stop();
    			ren.seagull5.Stop();
    			
    			
				//transfer ship data
				ren._grid_player._ship_list=ren._grid._ship_list;
				// Assignment shares one ship list object between the placement grid and the player
				// grid, then resizes it to the player grid's quad.
				ren._grid_player._ship_list.Resize(ren._grid_player._quad._width, ren._grid_player._quad._height);
			
				// The frame counter restarts at 0 just before the state switches to battle.
				ren.frame=0;
    			
    			
    			//transition to next threshold
    			ren._game_state=GAME_STATE_GAME_SINGLE;
    			
    		}
    		else if(ren._random_button.Click(x, y)){
    			// Random placement clears the grid's fields first so the new layout is not mixed
    			// with the old one.
    			ren._grid.Reset_Field_States();
    			ren._grid.Init_Ships_Pos_Random();
    		}
    	
    		}
    		
    		// DOWN selects the ship under the finger, and MOVE then drags the selected ship using
    		// the same 0..2 coordinates.
    		if(event.getAction()==MotionEvent.ACTION_DOWN){
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
    			ren._grid.Select_Ship(x,y); //send a message to grid to select ship;
    			
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_MOVE){
    			
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
    			
    			ren._grid.Move_Rel_Selected_Ship(x,y);
    			
    		}
    		
    		
    	}//end fleetpos single
    	
    	else if(ren._game_state==GAME_STATE_FLEET_POS_A){ //deselect the ship in Grid A
    		// First placement step on a shared device: the same gestures act on _grid, and start
    		// copies its layout into fleet A without starting sounds, then moves to fleet B's
    		// step.
    		if(event.getAction()==MotionEvent.ACTION_UP){
    			x=2*(event.getX()/sv.getMeasuredWidth());
    			y=2*(event.getY()/sv.getMeasuredHeight());
    			int ret_val=ren._grid.Deselect_Ship(x,y);
    			if(ret_val==1){
    				
    				toast.setText("Unable to rotate the vessel: another ship or wall in the way");
					toast.show();
    			}
    			if(ret_val==2){
    				toast.setText("Can't move the vessel: another ship or wall in the way");
					toast.show();
    			}	
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_UP){
        		
        		
        		x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		if(ren._start_button.Click(x, y)){
        			ren._timer.Start(10000);
        			
        			// The copy goes into fleet A's grid, and the shot marks of both fleet grids
        			// are reset to -1.
        			ren._grid.Copy_Field_States(ren._grid_fleet_A);
        			ren._grid_fleet_A._shoot_col=-1;
        			ren._grid_fleet_A._shoot_row=-1;
        			ren._grid_fleet_B._shoot_col=-1;
        			ren._grid_fleet_B._shoot_row=-1;
        			
        			ren._up_ok=true;
        			ren._down_ok=true;
        			ren._left_ok=true;
        			ren._right_ok=true; 			
        	    		    		
        	    		
        			ren._hit_col=-1;
        			ren._hit_row=-1;
        			
    				//transfer ship data
    				ren._grid_fleet_A._ship_list=ren._grid._ship_list;
    				ren._grid_fleet_A._ship_list.Resize(ren._grid_fleet_A._quad._width, ren._grid_fleet_A._quad._height);
    			
    				ren.frame=0;
        				
        			//transition to next threshold
        			ren._game_state=GAME_STATE_FLEET_POS_B;
        			
        		}
        		else if(ren._random_button.Click(x, y)){
        			ren._grid.Reset_Field_States();
        			ren._grid.Init_Ships_Pos_Random();
        		}
        	
        		}
        		
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			x=2*(event.getX()/sv.getMeasuredWidth());
            		y=2*(event.getY()/sv.getMeasuredHeight());
        			ren._grid.Select_Ship(x,y); //send a message to grid to select ship;
        			
        		}
        		
        		if(event.getAction()==MotionEvent.ACTION_MOVE){
        			
        			x=2*(event.getX()/sv.getMeasuredWidth());
            		y=2*(event.getY()/sv.getMeasuredHeight());
        			
        			ren._grid.Move_Rel_Selected_Ship(x,y);
        			
        		}
    		
    		
    	}
    	
  
    	
    	else if(ren._game_state==GAME_STATE_FLEET_POS_B){ //deselect the ship in Grid B
    		// Second placement step on a shared device: the gestures act on _grid2, so fleet A's
    		// layout in _grid stays as placed.
    		if(event.getAction()==MotionEvent.ACTION_UP){
    			x=2*(event.getX()/sv.getMeasuredWidth());
    			y=2*(event.getY()/sv.getMeasuredHeight());
    			int ret_val=ren._grid2.Deselect_Ship(x,y);
    			if(ret_val==1){
    				
    				toast.setText("Unable to rotate the vessel: another ship or wall in the way");
					toast.show();
    			}
    			if(ret_val==2){
    				toast.setText("Can't move the vessel: another ship or wall in the way");
					toast.show();
    			}	
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_UP){
        		
        		
        		x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		if(ren._start_button.Click(x, y)){
        			ren._timer.Start(10000);
        			// The layout is copied into fleet B; the shot marks reset here are those of
        			// the enemy and player grids used by the other modes.
        			ren._grid2.Copy_Field_States(ren._grid_fleet_B);
        			ren._grid_enemy._shoot_col=-1;
        			ren._grid_enemy._shoot_row=-1;
        			ren._grid_player._shoot_col=-1;
        			ren._grid_player._shoot_row=-1;
        			
        			
        			ren._up_ok=true;
        			ren._down_ok=true;
        			ren._left_ok=true;
        			ren._right_ok=true; 			
        	    		    		
        	    		
        			ren._hit_col=-1;
        			ren._hit_row=-1;
        			
        			
        			//turn ambients if there are any
        			
        			_ambient.stop();
        			_ambient.release();
        			_ambient=MediaPlayer.create(this,R.raw.seawaves);
        			_ambient.setVolume(0.3f, 0.3f);
        			_ambient.setLooping(true);
        			if(_ambients==1)
        			_ambient.start();
        			
        			_seagull.stop();
        			_seagull.release();
        			_seagull=MediaPlayer.create(this, R.raw.seagull);
        			_seagull.setVolume(0.3f, 0.3f);
        			_seagull.setLooping(false);
        			
        			//set seagull params
        			    			
        			ren.seagull1.Set_All(0.001f, 0.0f, 0.0f, 0.5f, 0.001f, 0.001f,2);
        			ren.seagull2.Set_All(2.0f, 2.0f, 0.0f, 0.5f, -0.0005f,-0.0005f,-1);
        			ren.seagull3.Set_All(0.001f, 0.f, 0.0f, 0.3f, 0.0005f,0.0005f,1.2f);
        			ren.seagull4.Set_All(0.301f, 1.5f, 0.0f, 0.8f, 0.0007f,-0.0007f,1.5f);
        			ren.seagull5.Set_All(0.001f, 2.0f, 0.0f, 0.5f, 0.0003f,-0.001f,-2);
        			
        			ren.seagull1.Stop();
        			ren.seagull2.Stop();
        			ren.seagull3.Stop();
        			ren.seagull4.Stop();
        			ren.seagull5.Stop();
        			
        			
    				//transfer ship data
    				ren._grid_fleet_B._ship_list=ren._grid2._ship_list;
    				ren._grid_fleet_B._ship_list.Resize(ren._grid_fleet_B._quad._width, ren._grid_fleet_B._quad._height);
    			
    				ren.frame=0;
        			
        			//transition to next threshold
        				ren.Hide_Grids();
        				// The grids are hidden and swapped before the handover screen opens with
        				// turn 0; its result, request code 108, swaps and shows them again.
        				ren.Swap_Grids();
        				Turn.putExtra("turn", 0);
        				startActivityForResult(Turn,108);
     			
        				// Set right after the screen is started, so the state is already the
        				// shared-device battle when the result arrives.
        				ren._game_state=GAME_STATE_GAME_MULTI_SAME;
        			
        		}
        		else if(ren._random_button.Click(x, y)){
        			ren._grid2.Reset_Field_States();
        			ren._grid2.Init_Ships_Pos_Random();
        			
        		}
        	
        		}
        		
        		if(event.getAction()==MotionEvent.ACTION_DOWN){
        			x=2*(event.getX()/sv.getMeasuredWidth());
            		y=2*(event.getY()/sv.getMeasuredHeight());
        			ren._grid2.Select_Ship(x,y); //send a message to grid to select ship;
        			
        		}
        		
        		if(event.getAction()==MotionEvent.ACTION_MOVE){
        			
        			x=2*(event.getX()/sv.getMeasuredWidth());
            		y=2*(event.getY()/sv.getMeasuredHeight());
        			
        			ren._grid2.Move_Rel_Selected_Ship(x,y);
        			
        		}
    		
    		
    	}
    	
    	
    	
    	else if(ren._game_state==GAME_STATE_FLEET_POS_MULTI){ //BLUETOOTH FLEET POS
    		// Bluetooth placement: the same drag handling as single play, but start also clears
    		// _end and _enemy_retreat, sends the fleet to the other device and picks who opens.
    		if(event.getAction()==MotionEvent.ACTION_UP){
    			x=2*(event.getX()/sv.getMeasuredWidth());
    			y=2*(event.getY()/sv.getMeasuredHeight());
    			int ret_val=ren._grid.Deselect_Ship(x, y);
    			if(ret_val==1){
    				
    				toast.setText("Unable to rotate the vessel: another ship or wall in the way");
					toast.show();
    			}
    			if(ret_val==2){
    				toast.setText("Can't move the vessel: another ship or wall in the way");
					toast.show();
    			}	
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_UP){
    		
    		
    		x=2*(event.getX()/sv.getMeasuredWidth());
    		y=2*(event.getY()/sv.getMeasuredHeight());
    		
    		if(ren._start_button.Click(x, y)){
    			//set the battle state to fighting
    			ren._end=false;
    			ren._enemy_retreat=false;
    			
    			ren._timer.Start(10000);
    			ren._grid.Copy_Field_States(ren._grid_player);
    			ren._grid_enemy._shoot_col=-1;
    			ren._grid_enemy._shoot_row=-1;
    			ren._grid_player._shoot_col=-1;
    			ren._grid_player._shoot_row=-1;
    			
    			
    			ren._up_ok=true;
    			ren._down_ok=true;
    			ren._left_ok=true;
    			ren._right_ok=true; 			
    	    		    		
    	    		
    			ren._hit_col=-1;
    			ren._hit_row=-1;
    			
    			
    			//turn ambients if there are any
    			
    			_ambient.stop();
    			_ambient.release();
    			_ambient=MediaPlayer.create(this,R.raw.seawaves);
    			_ambient.setVolume(0.3f, 0.3f);
    			_ambient.setLooping(true);
    			if(_ambients==1)
    			_ambient.start();
    			
    			_seagull.stop();
    			_seagull.release();
    			_seagull=MediaPlayer.create(this, R.raw.seagull);
    			_seagull.setVolume(0.3f, 0.3f);
    			_seagull.setLooping(false);
    			
    			//set seagull params
    			    			
    			ren.seagull1.Set_All(0.001f, 0.0f, 0.0f, 0.5f, 0.001f, 0.001f,2);
    			ren.seagull2.Set_All(2.0f, 2.0f, 0.0f, 0.5f, -0.0005f,-0.0005f,-1);
    			ren.seagull3.Set_All(0.001f, 0.0f, 0.0f, 0.3f, 0.0005f,0.0005f,1.2f);
    			ren.seagull4.Set_All(0.301f, 1.5f, 0.0f, 0.8f, 0.0007f,-0.0007f,1.5f);
    			ren.seagull5.Set_All(0.001f, 2.0f, 0.0f, 0.5f, 0.0003f,-0.001f,-2);
    			
    			ren.seagull1.Stop();
    			ren.seagull2.Stop();
    			ren.seagull3.Stop();
    			ren.seagull4.Stop();
    			ren.seagull5.Stop();
    			
    			
				//transfer ship data
				ren._grid_player._ship_list=ren._grid._ship_list;
				ren._grid_player._ship_list.Resize(ren._grid_player._quad._width, ren._grid_player._quad._height);
			
				ren.frame=0;
    			
    			
    			//transition to next threshold - game state is set
    			ren._game_state=GAME_STATE_GAME_MULTI;
    			
    			//fire event on connected device -fleet position is sent
    			_b_wrapper.Send_Fleet_Pos();
    			// The device where _server is true takes the first turn (battle state 0); the
    			// other starts waiting in battle state 1.
    			ren._opponent_ready=true;
    			if(ren._server)
    				ren._battle_state=0;
    			else
    				ren._battle_state=1;
    			
    		}
    		else if(ren._random_button.Click(x, y)){
    			ren._grid.Reset_Field_States();
    			ren._grid.Init_Ships_Pos_Random();
    		}
    	
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_DOWN){
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
    			ren._grid.Select_Ship(x,y); //send a message to grid to select ship;
    			
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_MOVE){
    			
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
    			
    			ren._grid.Move_Rel_Selected_Ship(x,y);
    			
    		}
    		
    		
    	}
    	
    	else if(ren._game_state==GAME_STATE_FLEET_POS_ONLINE){ //ONLINE FLEET POS
    		// Online placement: as Bluetooth placement, but the fleet and player name go to the
    		// server through the socket wrapper.
    		if(event.getAction()==MotionEvent.ACTION_UP){
    			x=2*(event.getX()/sv.getMeasuredWidth());
    			y=2*(event.getY()/sv.getMeasuredHeight());
    			int ret_val=ren._grid.Deselect_Ship(x, y);
    			if(ret_val==1){
    				
    				toast.setText("Unable to rotate the vessel: another ship or wall in the way");
					toast.show();
    			}
    			if(ret_val==2){
    				toast.setText("Can't move the vessel: another ship or wall in the way");
					toast.show();
    			}	
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_UP){
    		
    		
    		x=2*(event.getX()/sv.getMeasuredWidth());
    		y=2*(event.getY()/sv.getMeasuredHeight());
    		
    		if(ren._start_button.Click(x, y)){
    			//set the battle state to fighting
    			ren._msg_info_visible=false;
    			// Game-end flags are cleared before the new battle starts.
    			ren._end=false;
    			ren._enemy_retreat=false;
    			
    			ren._timer.Start(10000);
    			ren._grid.Copy_Field_States(ren._grid_player);
    			ren._grid_enemy._shoot_col=-1;
    			ren._grid_enemy._shoot_row=-1;
    			ren._grid_player._shoot_col=-1;
    			ren._grid_player._shoot_row=-1;
    			
    			
    			ren._up_ok=true;
    			ren._down_ok=true;
    			ren._left_ok=true;
    			ren._right_ok=true; 			
    	    		    		
    	    		
    			ren._hit_col=-1;
    			ren._hit_row=-1;
    			
    			
    			//turn ambients if there are any
    			
    			_ambient.stop();
    			_ambient.release();
    			_ambient=MediaPlayer.create(this,R.raw.seawaves);
    			_ambient.setVolume(0.3f, 0.3f);
    			_ambient.setLooping(true);
    			if(_ambients==1)
    			_ambient.start();
    			
    			_seagull.stop();
    			_seagull.release();
    			_seagull=MediaPlayer.create(this, R.raw.seagull);
    			_seagull.setVolume(0.3f, 0.3f);
    			_seagull.setLooping(false);
    			
    			//set seagull params
    			    			
    			ren.seagull1.Set_All(0.001f, 0.0f, 0.0f, 0.5f, 0.001f, 0.001f,2);
    			ren.seagull2.Set_All(2.0f, 2.0f, 0.0f, 0.5f, -0.0005f,-0.0005f,-1);
    			ren.seagull3.Set_All(0.001f, 0.0f, 0.0f, 0.3f, 0.0005f,0.0005f,1.2f);
    			ren.seagull4.Set_All(0.301f, 1.5f, 0.0f, 0.8f, 0.0007f,-0.0007f,1.5f);
    			ren.seagull5.Set_All(0.001f, 2.0f, 0.0f, 0.5f, 0.0003f,-0.001f,-2);
    			
    			ren.seagull1.Stop();
    			ren.seagull2.Stop();
    			ren.seagull3.Stop();
    			ren.seagull4.Stop();
    			ren.seagull5.Stop();
    			
    			
				//transfer ship data
				ren._grid_player._ship_list=ren._grid._ship_list;
				ren._grid_player._ship_list.Resize(ren._grid_player._quad._width, ren._grid_player._quad._height);
			
				ren.frame=0;
    			
    			
    			//fire event on server - fleet position is sent, then game state is set
    			try {
					// The battle state is set only if sending succeeds; on failure the code
					// returns to the menu and frees the sockets, and the turn fields below are
					// still written.
					_s_wrapper.Send_Fleet_Player_Info(_player_name);
	    			ren._game_state=GAME_STATE_GAME_ONLINE;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "CONNECTION ERROR!",Toast.LENGTH_SHORT).show();
					ren._game_state=GAME_STATE_MAIN_MENU;   //go back to main menu
					ren.hideAd();
					_s_wrapper.Free();
				}
    			
    			
    			
    			// The opening turn is chosen from _server the same way as in Bluetooth play.
    			ren._opponent_ready=true;
    			if(ren._server)
    				ren._battle_state=0;
    			else
    				ren._battle_state=1;
    			
    		}
    		else if(ren._random_button.Click(x, y)){
    			ren._grid.Reset_Field_States();
    			ren._grid.Init_Ships_Pos_Random();
    		}
    	
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_DOWN){
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
    			ren._grid.Select_Ship(x,y); //send a message to grid to select ship;
    			
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_MOVE){
    			
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
    			
    			ren._grid.Move_Rel_Selected_Ship(x,y);
    			
    		}
    		
    		
    	}
    	
    	else if(ren._game_state==GAME_STATE_GAME_SINGLE){
    		
    		// The resize button toggles the board size: size 0 sets _size 1 and _resize 2, size 1
    		// sets _size 0 and _resize 1. This check sits outside the pause test, so it works even
    		// while paused.
    		if(event.getAction()==MotionEvent.ACTION_UP){
        		
        		x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		// UP always ends the aiming mark, whether or not a shot follows.
        		ren._grid_enemy._marked=false;
        		
        		
        		
        		if(ren._resize_button.Click(x, y)){
        			if(ren._size==0){
        				ren._size=1;
        				ren._resize=2;
        			}
        			else{
        				ren._size=0;
        				ren._resize=1;
        			}
        				
        		}
    		}
    		
    		// Shots and aiming are ignored while paused, for example while the End screen is open.
    		if(ren._pause==false){
    		if(event.getAction()==MotionEvent.ACTION_UP){ //ACTION UP
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		ren._grid_enemy._marked=false;
    			// A shot needs the player's turn (battle state 0) and no shot in flight (shoot
    			// state 0).
    			if(ren._shoot_state==0&&ren._battle_state==0){ //player
    				clicked_col=ren._grid_enemy.Compute_Clicked_Col(x);
    				clicked_row=ren._grid_enemy.Compute_Clicked_Row(y);
    				if(clicked_col>=0&&clicked_col<ren._grid_enemy._num_cols&&clicked_row<ren._grid_enemy._num_rows&&clicked_row>=0){ //if it is in bounds
    					// A cell whose state is 1 is not fired at, and neither is any cell while
    					// an explosion or splash sound is still playing, so shots cannot overlap
    					// their effects.
    					if(ren._grid_enemy._grid_array[clicked_col][clicked_row]._state!=1&&ren.main_handle._explosion.isPlaying()==false&&ren.main_handle._splash.isPlaying()==false){ //if this position wasn't  shot before
    						//shoot
    						ren._hit_counter++;
    						// Shoot2 gets 1 for the player; setting shoot state 1 and _ps hands
    						// the shot over to the renderer, which blocks further shots until it
    						// resets shoot state.
    						ren._grid_enemy.Shoot2(clicked_col, clicked_row,1);                 //1-for player
    						//change battle state
    						ren._shoot_state=1;
    						ren._ps=true;	
    					}
    				}
    			}
    			
    		}
    		
    		// DOWN and MOVE move the aiming mark to the cell under the finger; the previous-cell
    		// fields tell whether the finger has crossed into a new cell.
    		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){ //if there is a touch
    			ren._grid_enemy._marked=true;
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		clicked_col=ren._grid_enemy.Compute_Clicked_Col(x);
        		clicked_row=ren._grid_enemy.Compute_Clicked_Row(y);
        		
        				
        		ren._grid_enemy._marked_col=clicked_col;
        		ren._grid_enemy._marked_row=clicked_row;
        		
        		
        		
        		
        		// A new touch inside the grid starts the aiming sound when aim is on.
        		if(event.getAction()==MotionEvent.ACTION_DOWN&&ren._grid_enemy.Legal_Range()){
        			ren._grid_enemy._marked_col_previous=ren._grid_enemy._marked_col;
        			ren._grid_enemy._marked_row_previous=ren._grid_enemy._marked_row; 
        			if(_aim==1)
        			_aiming.start();
        			
        		}
        		
        		else if(!ren._grid_enemy.Marked_Rows_Cols_Same()&&ren._grid_enemy.Legal_Range()){
        			
        			if(_aim==1){
        				// On moving into another cell the first aiming player is used if free,
        				// otherwise the second, so quick moves can still be heard.
        				if(_aiming.isPlaying()==false)
        					_aiming.start();
        				else
        					_aiming2.start();
        			}
        			
        		}
        		
        		// Stored on every DOWN and MOVE, so the next move compares against the cell just
        		// marked.
        		ren._grid_enemy._marked_col_previous=ren._grid_enemy._marked_col;
        		ren._grid_enemy._marked_row_previous=ren._grid_enemy._marked_row;
        		
    		}//end action down or move
    		}//end pause
    		
    	}
    	
    	else if(ren._game_state==GAME_STATE_GAME_MULTI_SAME){ //same device
    		
    		// Shared-device battle: player A (battle state 0) fires at fleet B's grid and player B
    		// (battle state 1) at fleet A's, both as shooter 1.
    		if(event.getAction()==MotionEvent.ACTION_UP){
        		
        		x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		
        		if(ren._resize_button.Click(x, y)){
        			if(ren._size==0){
        				ren._size=1;
        				ren._resize=2;
        			}
        			else{
        				ren._size=0;
        				ren._resize=1;
        			}
        				
        		}
    		}
    		
    		// The same turn, bounds and sound checks as single play apply; an A shot sets _ps and
    		// counts a hit, a B shot sets _es instead.
    		if(ren._pause==false){
    		if(event.getAction()==MotionEvent.ACTION_UP){ //ACTION UP
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		ren._grid_fleet_A._marked=false;
        		ren._grid_fleet_B._marked=false;
       
    			
    			
    			if(ren._shoot_state==0&&ren._battle_state==0){ //A
    				clicked_col=ren._grid_fleet_B.Compute_Clicked_Col(x);
    				clicked_row=ren._grid_fleet_B.Compute_Clicked_Row(y);
    				if(clicked_col>=0&&clicked_col<ren._grid_fleet_B._num_cols&&clicked_row<ren._grid_fleet_B._num_rows&&clicked_row>=0){ //if it is in bounds
    					if(ren._grid_fleet_B._grid_array[clicked_col][clicked_row]._state!=1&&ren.main_handle._explosion.isPlaying()==false&&ren.main_handle._splash.isPlaying()==false){ //if this position wasn't  shot before
    						//shoot
    						ren._hit_counter++;
    						ren._grid_fleet_B.Shoot2(clicked_col,clicked_row,1); //1-for player
    						//change battle state
    						ren._shoot_state=1;
    						ren._ps=true;
    					}
    				}
    			}
    			
    			
    			
    			
    			if(ren._shoot_state==0&&ren._battle_state==1){ //B
    				clicked_col=ren._grid_fleet_A.Compute_Clicked_Col(x);
    				clicked_row=ren._grid_fleet_A.Compute_Clicked_Row(y);
    				if(clicked_col>=0&&clicked_col<ren._grid_fleet_A._num_cols&&clicked_row<ren._grid_fleet_A._num_rows&&clicked_row>=0){ //if it is in bounds
    					if(ren._grid_fleet_A._grid_array[clicked_col][clicked_row]._state!=1&&ren.main_handle._explosion.isPlaying()==false&&ren.main_handle._splash.isPlaying()==false){ //if this position wasn't  shot before
    						//shoot
    						
    						ren._grid_fleet_A.Shoot2(clicked_col,clicked_row,1); //1-for player
    						//change battle state
    						ren._shoot_state=1;
    						ren._es=true;
    					}
    				}
    			}
    			
    			
    			
    			
    		}//end fire shot
    		
    		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){ //if there is a touch
    			
    			// The mark is drawn on the grid of the fleet the current player attacks: B's grid
    			// in battle state 0, A's grid otherwise.
    			if(ren._battle_state==0){
        			ren._grid_fleet_B._marked=true;
        			x=2*(event.getX()/sv.getMeasuredWidth());
            		y=2*(event.getY()/sv.getMeasuredHeight());
            		
            		clicked_col=ren._grid_fleet_B.Compute_Clicked_Col(x);
            		clicked_row=ren._grid_fleet_B.Compute_Clicked_Row(y);
            		
            				
            		ren._grid_fleet_B._marked_col=clicked_col;
            		ren._grid_fleet_B._marked_row=clicked_row;
            		
            		
            		
            		
            		if(event.getAction()==MotionEvent.ACTION_DOWN&&ren._grid_fleet_B.Legal_Range()){
            			ren._grid_fleet_B._marked_col_previous=ren._grid_fleet_B._marked_col;
            			ren._grid_fleet_B._marked_row_previous=ren._grid_fleet_B._marked_row; 
            			if(_aim==1)
            			_aiming.start();
            			
            		}
            		
            		else if(!ren._grid_fleet_B.Marked_Rows_Cols_Same()&&ren._grid_fleet_B.Legal_Range()){
            			
            			if(_aim==1){
            				if(_aiming.isPlaying()==false)
            					_aiming.start();
            				else
            					_aiming2.start();
            			}
            			
            		}
            		
            		ren._grid_fleet_B._marked_col_previous=ren._grid_fleet_B._marked_col;
            		ren._grid_fleet_B._marked_row_previous=ren._grid_fleet_B._marked_row;
            		
        		}
    			
    			else{
        			ren._grid_fleet_A._marked=true;
        			x=2*(event.getX()/sv.getMeasuredWidth());
            		y=2*(event.getY()/sv.getMeasuredHeight());
            		
            		clicked_col=ren._grid_fleet_A.Compute_Clicked_Col(x);
            		clicked_row=ren._grid_fleet_A.Compute_Clicked_Row(y);
            		
            				
            		ren._grid_fleet_A._marked_col=clicked_col;
            		ren._grid_fleet_A._marked_row=clicked_row;
            		
            		
            		
            		
            		if(event.getAction()==MotionEvent.ACTION_DOWN&&ren._grid_fleet_A.Legal_Range()){
            			ren._grid_fleet_A._marked_col_previous=ren._grid_fleet_A._marked_col;
            			ren._grid_fleet_A._marked_row_previous=ren._grid_fleet_A._marked_row; 
            			
            			if(_aim==1)
            			_aiming.start();
            			
            		}
            		
            		else if(!ren._grid_fleet_A.Marked_Rows_Cols_Same()&&ren._grid_fleet_A.Legal_Range()){
            			
            			if(_aim==1){
            				if(_aiming.isPlaying()==false)
            					_aiming.start();
            				else
            					_aiming2.start();
            			}
            			
            		}
            		
            		ren._grid_fleet_A._marked_col_previous=ren._grid_fleet_A._marked_col;
            		ren._grid_fleet_A._marked_row_previous=ren._grid_fleet_A._marked_row;
        		}
    			
    			
    		}//end action down or move
    		}//end pause
    		
    	}
    	
    	else if(ren._game_state==GAME_STATE_GAME_MULTI){//multiplayer
    		
    		// Bluetooth battle: the whole handler, resize included, is skipped while paused.
    		if(ren._pause==false){
    		
    		// Same resize toggle as in single play.
    		if(event.getAction()==MotionEvent.ACTION_UP){
        		
        		x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		
           		if(ren._resize_button.Click(x, y)){
        			if(ren._size==0){
        				ren._size=1;
        				ren._resize=2;
        			}
        			else{
        				ren._size=0;
        				ren._resize=1;
        			}
        				
        		}
    		}
    		
    		// Besides turn and shoot state, a Bluetooth shot needs the fleet-position wait over
    		// and the opponent ready; firing clears _opponent_ready so no second shot can go out
    		// before the other side answers.
    		if(event.getAction()==MotionEvent.ACTION_UP){ //ACTION UP
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
    			ren._grid_enemy._marked=false;
        	//fire shot
    			if(ren._shoot_state==0&&ren._battle_state==0&&ren._waiting_fleet_pos==false&&ren._opponent_ready==true){
    				clicked_col=ren._grid_enemy.Compute_Clicked_Col(x);
    				clicked_row=ren._grid_enemy.Compute_Clicked_Row(y);
    				if(clicked_col>=0&&clicked_col<ren._grid_enemy._num_cols&&clicked_row<ren._grid_enemy._num_rows&&clicked_row>=0){ //if it is in bounds
    					if(ren._grid_enemy._grid_array[clicked_col][clicked_row]._state!=1&&ren.main_handle._explosion.isPlaying()==false&&ren.main_handle._splash.isPlaying()==false){ //if this position wasn't  shot before
    						//shoot
    						//send a message to network
    						ren._opponent_ready=false;
    						ren._hit_counter++;
    						ren._grid_enemy.Shoot2(clicked_col,clicked_row,1); 
    						//change battle state
    						ren._shoot_state=1;
    						ren._ps=true;
    						// The shot is sent to the other device only after the local grid has
    						// recorded it.
    						_b_wrapper.Send_Shot(clicked_col,clicked_row);
    					}
    				}
    			}//end fire shot
    			
    		}//end action up
    		
    		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){ //if there is a touch
    			ren._grid_enemy._marked=true;
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		clicked_col=ren._grid_enemy.Compute_Clicked_Col(x);
        		clicked_row=ren._grid_enemy.Compute_Clicked_Row(y);
        		
        				
        		ren._grid_enemy._marked_col=clicked_col;
        		ren._grid_enemy._marked_row=clicked_row;
        		
        		
        		
        		
        		if(event.getAction()==MotionEvent.ACTION_DOWN&&ren._grid_enemy.Legal_Range()){
        			ren._grid_enemy._marked_col_previous=ren._grid_enemy._marked_col;
        			ren._grid_enemy._marked_row_previous=ren._grid_enemy._marked_row; 
        			if(_aim==1)
        			_aiming.start();
        			
        		}
        		
        		else if(!ren._grid_enemy.Marked_Rows_Cols_Same()&&ren._grid_enemy.Legal_Range()){
        			
        			if(_aim==1){
        				if(_aiming.isPlaying()==false)
        					_aiming.start();
        				else
        					_aiming2.start();
        			}
        			
        		}
        		
        		ren._grid_enemy._marked_col_previous=ren._grid_enemy._marked_col;
        		ren._grid_enemy._marked_row_previous=ren._grid_enemy._marked_row;
        		
    		}//end action down or move
    		}//end PAUSE
    		
    		
    	}
    	
    	
       else if(ren._game_state==GAME_STATE_GAME_ONLINE){//online multiplayer
    		
    		// Online battle: like the Bluetooth battle, plus the chat toggle, and a shot is also
    		// refused while the chat is open.
    		if(ren._pause==false){
    		
    		if(event.getAction()==MotionEvent.ACTION_UP){
        		
        		x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		
           		if(ren._resize_button.Click(x, y)){
        			if(ren._size==0){
        				ren._size=1;
        				ren._resize=2;
        			}
        			else{
        				ren._size=0;
        				ren._resize=1;
        			}
        				
        		}
           		
          		// Opening the chat hides any message box and the ad; pressing again closes it.
          		if(ren._chat_button.Click(x, y)){
        			if(_live_chat._visible==false){
        				_live_chat.Show();
        				ren._msg_info_visible=false; //hide message if any
        				ren.hideAd();
        			}
        			else{
        				_live_chat.Hide();
        			}
        			
        		}
       		
    		}
    		
    		if(event.getAction()==MotionEvent.ACTION_UP){ //ACTION UP
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
    			ren._grid_enemy._marked=false;
    			
    			// The turn checks and updates run while holding the renderer's monitor, so they
    			// happen as one step for any other code that locks the same renderer.
    			synchronized(ren){
        	//fire shot
    			if(ren._shoot_state==0&&ren._battle_state==0&&ren._waiting_fleet_pos==false&&ren._opponent_ready==true&&_live_chat._visible==false){
    				clicked_col=ren._grid_enemy.Compute_Clicked_Col(x);
    				clicked_row=ren._grid_enemy.Compute_Clicked_Row(y);
    				if(clicked_col>=0&&clicked_col<ren._grid_enemy._num_cols&&clicked_row<ren._grid_enemy._num_rows&&clicked_row>=0){ //if it is in bounds
    					if(ren._grid_enemy._grid_array[clicked_col][clicked_row]._state!=1&&ren.main_handle._explosion.isPlaying()==false&&ren.main_handle._splash.isPlaying()==false){ //if this position wasn't  shot before
    						//shoot
    						//send a message to network
    						ren._opponent_ready=false;
    						ren._hit_counter++;
    						ren._grid_enemy.Shoot2(clicked_col,clicked_row,1); 
    						//change battle state
    						ren._shoot_state=1;
    						ren._ps=true;
    						// If the shot cannot be sent, the game is dropped: back to the menu
    						// with _reset_multi, chat closed, sockets freed.
    						try {
								_s_wrapper.Send_Shot(clicked_col,clicked_row);
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "CONNECTION ERROR!",Toast.LENGTH_SHORT).show();
								ren._game_state=GAME_STATE_MAIN_MENU;   //go back to main menu
								ren._reset_multi=true;
								ren.hideAd();
								ren._waiting_fleet_pos=false;
								_live_chat._visible=false;
								_s_wrapper.Free();
							}
    					}
    				}
    			}//end fire shot
    			
    		}//end lock ren
    		}//end action up
    		
    		if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){ //if there is a touch
    			ren._grid_enemy._marked=true;
    			x=2*(event.getX()/sv.getMeasuredWidth());
        		y=2*(event.getY()/sv.getMeasuredHeight());
        		
        		clicked_col=ren._grid_enemy.Compute_Clicked_Col(x);
        		clicked_row=ren._grid_enemy.Compute_Clicked_Row(y);
        		
        				
        		ren._grid_enemy._marked_col=clicked_col;
        		ren._grid_enemy._marked_row=clicked_row;
        		
        		
        		
        		
        		if(event.getAction()==MotionEvent.ACTION_DOWN&&ren._grid_enemy.Legal_Range()){
        			ren._grid_enemy._marked_col_previous=ren._grid_enemy._marked_col;
        			ren._grid_enemy._marked_row_previous=ren._grid_enemy._marked_row; 
        			if(_aim==1)
        			_aiming.start();
        			
        		}
        		
        		else if(!ren._grid_enemy.Marked_Rows_Cols_Same()&&ren._grid_enemy.Legal_Range()){
        			
        			if(_aim==1){
        				if(_aiming.isPlaying()==false)
        					_aiming.start();
        				else
        					_aiming2.start();
        			}
        			
        		}
        		
        		ren._grid_enemy._marked_col_previous=ren._grid_enemy._marked_col;
        		ren._grid_enemy._marked_row_previous=ren._grid_enemy._marked_row;
        		
    		}//end action down or move
    		}//end PAUSE
    		
    		
    	}
    	
    	
    	else if(ren._game_state==GAME_STATE_MAIN_MENU&&ren._key_block==false){
    		// The menu takes taps only while touches are not blocked, for example during Bluetooth
    		// setup or an online connect.
    		if(event.getAction()==MotionEvent.ACTION_UP){
        	x=2*(event.getX()/sv.getMeasuredWidth());
    		y=2*(event.getY()/sv.getMeasuredHeight());
    		
    		// Both placement grids are moved to the same position before the new-game screen
    		// opens; the mode chosen there comes back as request code 77.
    		if(ren._New_Game_button.Click(x, y)){
    			//change fleet positions on game screen
    			ren._grid.Set_Pos(0.0f,0.28f);
    			ren._grid2.Set_Pos(0.0f, 0.28f);
    			
    			 startActivityForResult(_New_Game,77); //new game activity should be shown
    			 // Set at once so no battle fires before fleet positions are settled.
    			 ren._waiting_fleet_pos=true; //user to wait for fleet positions
    			
    		}
    		
    		if(ren._Quit_button.Click(x, y)){
    			finish();
    		}
    		
    		// The current flags go out as extras and come back under the same keys with request
    		// code 3; the agreement and name are not part of this screen.
    		if(ren._Options_button.Click(x, y)){
    			Options.putExtra("sound", _sound);
    			Options.putExtra("vibrations", _vibrations);
    			Options.putExtra("ambients", _ambients);
    			Options.putExtra("gulls", _gulls);
    			Options.putExtra("aim",_aim);
    			Options.putExtra("difficulty",_difficulty);
    			Options.putExtra("clouds", _clouds);
    			
    			
    	    	// Opens the options screen for a result.
    	    	startActivityForResult(Options,3);
   			
    		}
    		if(ren._Help_button.Click(x, y)){    			
    			 startActivity(Help);
   			
    		}
    	}
    		
    	}
    	
    	// Touches in states with no branch here are still consumed.
    	return true;
    }
    
    
    /**
     * Overrides Activity.finish, so the quit button and the back key in the menu both stop and
     * release all six players, save the settings and shut down Bluetooth before the activity
     * closes.
     */
    public void finish () {
    	//stop sounds on exit
    	_ambient.stop();
    	// Every player is stopped before any is released; after release none of them may be used
    	// again.
    	_seagull.stop();
    	_aiming.stop();
    	_aiming2.stop();
    	_splash.stop();
    	_explosion.stop();
    	
    	_ambient.release();
    	_seagull.release();
    	_aiming.release();
    	_aiming2.release();
    	_splash.release();
    	_explosion.release();
    	
    	
    	//save settings
    	Save_Settings();
    	// The receiver is unregistered and Bluetooth shut down before super.finish.
    	_b_wrapper.UnRegister_Receiver();
    	_b_wrapper.Shut_Down();
       super.finish();
       
    }
    
    /**
     * Takes a View so the layout can bind it as a click handler; it makes this device visible to
     * others over Bluetooth.
     */
    public void Host(View view){
    	_b_wrapper.Visible();
    }
    /**
     * Click handler that starts a Bluetooth discovery, whose found devices fill the list.
     */
    public void Join(View view){
    	_b_wrapper.Discovery();
    }
    
    /**
     * Click handler that opens the connection help screen.
     */
    public void Connection_Help(View view){
    	startActivity(connection_help);
    }
    
    /**
     * Chat send button: the wrapper reads and sends the text itself; an IOException is only
     * printed.
     */
    public void Send_Text(View view){
    	//sender thread
    	try {
			_s_wrapper.Send_Text();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
}
