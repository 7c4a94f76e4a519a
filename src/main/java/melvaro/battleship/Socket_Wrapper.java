/*
 * Runs on its own thread to connect to the online game server, whose address and port come from
 * system properties. It reads the server's first reply, and only on MSG_ID_SERVER_FREE does it
 * open name entry, start a Connection_Tester and enter Receive_Loop. Receive_Loop maps each
 * incoming message id onto flags of the renderer and the activity. Each outgoing Send_* method
 * passes a message id, a length byte and a payload to Msg_Sender, so Connect must have finished
 * before any of them is called. Free is the single teardown path: it resets the UI, returns the
 * renderer to the main menu, closes the streams and socket, and stops the loop.
 */
package melvaro.battleship;

import android.view.View;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Socket_Wrapper extends Thread
{
	// GAME STATES //
	int GAME_STATE_MAIN_MENU  	       = 0;
	/**
	 * Of these values, this class reads only GAME_STATE_GAME_ONLINE, comparing it with the
	 * renderer's _game_state before it applies a remote surrender, logout or shot.
	 */
	int GAME_STATE_FLEET_POS_SINGLE    = 1;
	int GAME_STATE_GAME_SINGLE         = 2;
	int GAME_STATE_FLEET_POS_MULTI     = 3;
	int GAME_STATE_GAME_MULTI          = 4;
	int GAME_STATE_FLEET_POS_ONLINE    = 8;
	int GAME_STATE_GAME_ONLINE         = 9;
	//
	
	// CONNECTION OBJECTS //
	BattleshipActivity _main_handle;
	/**
	 * Created by Connect and closed and nulled by Free; every Send_* call goes through _sender,
	 * which is built on this socket.
	 */
	public Socket _client_socket;
	Msg_Sender   _sender;
	Msg_Receiver _receiver;
	
	/**
	 * The streams wrap the socket's streams and are handed to the receiver and the sender, so
	 * closing them in Free ends both directions.
	 */
	DataInputStream  _is;
	DataOutputStream _os;
	//
	
	// HANDLE TO RENDERER //
	Game_Renderer _ren;
	//
	
	// STATE FLAGS //
	boolean _freed = false;
	/**
	 * _alive is the loop condition of Receive_Loop, and _freed guards Free; Free sets both, so a
	 * freed wrapper stops reading and is not torn down twice.
	 */
	boolean _alive = true;
	//
	
	// MESSAGE IDs //
	byte MSG_ID_SERVER_FREE           = 1;
	/**
	 * These ids are compared with _receiver._header[0] when receiving and passed as the first
	 * argument of _sender.Send when sending.
	 */
	byte MSG_ID_SERVER_FULL           = 2;
	byte MSG_ID_TEXT                  = 3;
	byte MSG_ID_PLAYER_DATA           = 4;
	byte MSG_ID_PLAYER_GIVES_UP       = 5;
	byte MSG_ID_PLAYER_LOGS_OUT       = 6;
	byte MSG_ID_PLAYER_READY          = 7;
	byte MSG_ID_SHOOT                 = 8;
	byte MSG_ID_FLEET_POS             = 9;
	byte MSG_ID_TURN                  = 10;
	byte MSG_ID_SKIP                  = 11;
	byte MSG_ID_OUTDATED_GAME         = 12;
	byte MSG_ID_HEARTBEAT             = 13;
	byte MSG_ID_TURN_LOST             = 14;
	byte MSG_ID_SERVER_RESTART        = 15;
	byte MSG_ID_PLAYER_LOGS_OUT2      = 16;
	byte MSG_ID_PLAYER_GIVES_UP2      = 17;
	byte MSG_ID_ADMIN_MSG_TYPE1       = 18;
	byte MSG_ID_ADMIN_MSG_TYPE2       = 19;
	//
	
	
	
	// CONNECTION SETTINGS (system properties battleship.server.address and battleship.server.port) //
	String _adress = System.getProperty("battleship.server.address", "203.0.113.10");
		
	/**
	 * Integer.getInteger falls back to 7777 when the property is missing or is not a valid
	 * integer.
	 */
	int _port = Integer.getInteger("battleship.server.port", 7777);
	
	//
	
	
	// CONSTRUCTOR //
	Socket_Wrapper(BattleshipActivity main_handle, Game_Renderer ren)
	{
		// Only stores the handles; nothing connects until the thread is started and run calls
		// Connect.
		_main_handle = main_handle;
		_ren = ren;
	}
	//
		
	// FREE //
	synchronized public void Free()
	{			
		// Because the method is synchronized and checks _freed, repeated or concurrent calls tear
		// the connection down only once.
		if(!_freed)
		{
			// Views may only be touched on the UI thread, so this block is posted and may run
			// after the rest of Free has finished.
			_main_handle.runOnUiThread(new Runnable() 
			{
	            public void run() 
	            {
	            	_main_handle.ren._waiting_fleet_pos = false;
	            	            	
	            	Toast.makeText(_main_handle,"CONNECTION LOST!", Toast.LENGTH_LONG).show(); 
	            	
	            	_main_handle._pb.setVisibility(View.GONE);
	            	_main_handle._waiting.setVisibility(View.GONE);
	            	_main_handle._waiting.setText("Waiting for your opponent...");
	            	
	            	_main_handle.ren.hideAd();	            	
	            	_main_handle._live_chat.Hide();
	            }
	        });	

			// Set directly on this thread, so chat messages arriving before the posted Hide runs
			// already count the chat as hidden.
			_main_handle._live_chat._visible = false;

			_main_handle.ren._game_state = _main_handle.ren.GAME_STATE_MAIN_MENU;
	
			_main_handle.ren._reset_multi = true;
			
			_main_handle.ren._waiting_fleet_pos = false;
			_main_handle.ren._waiting_is_hidden = true;

			
			// Each close has its own try, so a failure closing one stream still lets the other
			// stream and the socket be closed.
			if(_os != null)
			{
				try
				{
					_os.close();
					_os = null;
				} catch (Exception e){_os = null;}
			}
			
			if(_is != null)
			{
				try
				{
					_is.close();
					_is = null;
				} catch (Exception e){}
			}
			
			if(_client_socket != null)
			{
				try
				{
					_client_socket.close();
					_client_socket = null;
				} catch (Exception e){_client_socket = null;}
			}
			
			_freed = true;
			_alive = false;
		}
	}
	//
		
	// METHOD / CONNECTING //
	public void Connect() throws UnknownHostException, IOException 
	{		
		// connect has no timeout and blocks until it connects or fails; failures propagate to
		// run's catch, which shows the connection-failed screen.
		_client_socket = new Socket();

		_client_socket.connect(new InetSocketAddress(_adress , _port));
			
		_is = new DataInputStream(_client_socket.getInputStream());
		_os = new DataOutputStream(_client_socket.getOutputStream());
		
		_receiver =  new Msg_Receiver(_client_socket, _is);
		_sender   =    new Msg_Sender(_client_socket, _os);
	}
	//
	
	// RUN //
	public void run()
	{				
		try 
		{
			Connect();
			
			// Input is unblocked as soon as the socket is up, whatever the server answers next.
			_ren._key_block = false;
	        
	        _main_handle.runOnUiThread(new Runnable() 
			{
                public void run() 
                {
                	_main_handle._pb.setVisibility(View.GONE);
                	_main_handle._waiting.setVisibility(View.GONE);
                	
                	_main_handle._waiting.setText("Searching for your opponent... This may sometimes take up to 10 minutes if there are few players online. To maintain connection please keep your game screen awake (do not press the power button or the home button).");
                }
            });
			
			// The first message decides the session; -1 from Receive ends it at once.
			if(_receiver.Receive() == -1) {Free();}
			
			else if(_receiver._header[0] == MSG_ID_SERVER_FREE)
			{
				_main_handle.runOnUiThread(new Runnable() 
				{
	                public void run() 
	                {	                	
	                	// Request code 144 lets the activity recognise the name-entry result when
	                	// it returns.
	                	_main_handle.Enter_Name.putExtra("name", _main_handle._player_name);
	                	_main_handle.startActivityForResult(_main_handle.Enter_Name, 144);	                		                											                	
	                }
	            });	
				
				// The tester is started only after the server accepts, and Receive_Loop later sets
				// its _heartbeat flag.
				_main_handle._c_tester = new Connection_Tester(this);
				_main_handle._c_tester.start();
				
				// Blocks this thread until the connection ends; the loop exits only after Free has
				// run.
				Receive_Loop();
			}
			
			else if(_receiver._header[0] == MSG_ID_SERVER_FULL)
			{				
				_main_handle.runOnUiThread(new Runnable() 
				{
	                public void run() 
	                {
	                	// Three short toasts are queued one after another, so the message stays on
	                	// screen longer than a single toast would.
	                	for(int i = 0; i < 3; i++)
	                	{
		                	Toast.makeText(_main_handle.getApplicationContext(),"SERVER BUSY! PLEASE TRY AGAIN LATER!", Toast.LENGTH_SHORT).show();
	                	}
	                }
	            });	
			}
			
			else if(_receiver._header[0] == MSG_ID_OUTDATED_GAME)
			{				
				_main_handle.runOnUiThread(new Runnable() 
				{
	                public void run() 
	                {
	                	for(int i = 0; i < 3; i++)
	                	{
		                	Toast.makeText(_main_handle.getApplicationContext(),"YOUR APPLICATION IS OUTDATED! PLEASE UPDATE!", Toast.LENGTH_SHORT).show();
	                	}
	                }
	            });	
			}
			
			else if(_receiver._header[0] == MSG_ID_SERVER_RESTART)
			{				
				_main_handle.runOnUiThread(new Runnable() 
				{
	                public void run() 
	                {
	                	for(int i = 0; i < 3; i++)
	                	{
		                	Toast.makeText(_main_handle.getApplicationContext(),"SERVER IS PERFORMING FULL SHUT DOWN DUE TO TECHNICAL PROBLEMS! SORRY FOR INCONVENIENCES CAUSED.", Toast.LENGTH_SHORT).show();
	                	}
	                }
	            });	
			}
			
			// For the full, outdated and restart replies this closes the connection; after
			// Receive_Loop returns, _freed is already set and the call does nothing.
			Free(); //close the sockets once the server has answered (nothing to do if already freed)
        	
		} catch (Exception e1){ _ren._key_block = false;
			
								// Any exception from connecting or the handshake, including
								// unchecked ones that escape Receive_Loop, ends here and opens the
								// Connetion_Failed screen.
								_main_handle.runOnUiThread(new Runnable() 
								{
					                public void run() 
					                {
					                	_main_handle._pb.setVisibility(View.GONE);
					                	_main_handle._waiting.setVisibility(View.GONE);
					                	_main_handle._waiting.setText("Waiting for your opponent...");
					                	_main_handle.ren._waiting_fleet_pos = false;
					                	
					                	_main_handle.startActivity(_main_handle.Connetion_Failed);
					                }
					            });
								Free();
							   } 
	}
	//
	
	// METHOD / SENDING FLEET/PLAYER INFO //
	public void Send_Fleet_Player_Info(String player_name) throws Exception 
	{
		// Only bytes 0 to 19 are filled, as five groups of ship index, column, row and
		// orientation; for example, a four-ship at column 3, row 5, orientation 1 gives bytes 4 to
		// 7 as 1, 3, 5, 1. The remaining ten bytes stay zero but are still sent.
		byte [] msg = new byte[30];
		
		msg[0] = 0;                msg[1] = (byte)_ren._grid_player._ship_list._ship_five._col_pos;    msg[2] = (byte)_ren._grid_player._ship_list._ship_five._row_pos;   	   msg[3] = (byte)_ren._grid_player._ship_list._ship_five._orientation;
		msg[4] = 1;                msg[5] = (byte)_ren._grid_player._ship_list._ship_four._col_pos;    msg[6] = (byte)_ren._grid_player._ship_list._ship_four._row_pos;   	   msg[7] = (byte)_ren._grid_player._ship_list._ship_four._orientation;
		msg[8] = 2;                msg[9] = (byte)_ren._grid_player._ship_list._ship_three1._col_pos; msg[10] = (byte)_ren._grid_player._ship_list._ship_three1._row_pos; msg[11] = (byte)_ren._grid_player._ship_list._ship_three1._orientation;
	   msg[12] = 3;               msg[13] = (byte)_ren._grid_player._ship_list._ship_three2._col_pos; msg[14] = (byte)_ren._grid_player._ship_list._ship_three2._row_pos; msg[15] = (byte)_ren._grid_player._ship_list._ship_three2._orientation;
	   msg[16] = 4;               msg[17] = (byte)_ren._grid_player._ship_list._ship_two._col_pos;     msg[18] = (byte)_ren._grid_player._ship_list._ship_two._row_pos;    msg[19] = (byte)_ren._grid_player._ship_list._ship_two._orientation;
		
		// The length byte is 30, the whole buffer.
		_sender.Send(MSG_ID_FLEET_POS, (byte)msg.length, msg);
	}
	//
	
	// METHOD / SENDING SHOT //
	public void Send_Shot(int col, int row) throws Exception 
	{
		byte [] msg = new byte[2];
		
		// Coordinates are narrowed to one byte each, so they must lie within -128 to 127 to arrive
		// unchanged.
		msg[0] = (byte)col; msg[1] = (byte)row;
		
		_sender.Send(MSG_ID_SHOOT, (byte)msg.length, msg);
	}
	//
	
	// METHOD / SENDING PLAYER READY //
	public void Send_Ready() throws Exception 
	{
		byte [] msg = new byte[1];
		
		// The payload is a single placeholder zero; the message id alone carries the meaning.
		msg[0] = 0;
		
		_sender.Send(MSG_ID_PLAYER_READY, (byte)msg.length, msg);
	}
	//
	
	// METHOD / SEND SURRENDER MSG //
	public void Send_Surrender() throws IOException 
	{
		byte [] msg = new byte[1];
		
		msg[0] = 0;
		
		_sender.Send(MSG_ID_PLAYER_GIVES_UP, (byte)msg.length, msg);
		
	}
	//
	
	// METHOD / SEND SURRENDER2 MSG //
	public void Send_Surrender2() throws IOException 
	{
		byte [] msg = new byte[1];
		
		msg[0] = 0;
		
		_sender.Send(MSG_ID_PLAYER_GIVES_UP2, (byte)msg.length, msg);
		
	}
	//
	
	// METHOD / SEND LOGOUT MSG //
	public void Send_Logout() throws IOException 
	{
		byte [] msg = new byte[1];
		
		msg[0] = 0;
		
		_sender.Send(MSG_ID_PLAYER_LOGS_OUT, (byte)msg.length, msg);
		
	}
	//
	
	// METHOD / SEND LOGOUT2 MSG //
	public void Send_Logout2() throws IOException 
	{
		byte [] msg = new byte[1];
		
		msg[0] = 0;
		
		_sender.Send(MSG_ID_PLAYER_LOGS_OUT2, (byte)msg.length, msg);
		
	}
	//
	
	// METHOD / SEND TEXT MSG //
	public void Send_Text() throws IOException 
	{		
		// The payload is the input field's text encoded with the platform default charset, and its
		// byte count, not its character count, is sent as the length byte.
		_sender.Send(MSG_ID_TEXT, (byte)_main_handle._live_chat.Input_Text.getText().toString().getBytes().length, _main_handle._live_chat.Input_Text.getText().toString().getBytes());
		
		_main_handle.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	// Posted only after Send returns, so the local echo and the cleared input appear
            	// only if sending did not throw.
            	_main_handle._live_chat.Chat_Text.append("<" + _main_handle._player_name + ">" + _main_handle._live_chat.Input_Text.getText().toString() + "\n");
            	_main_handle._live_chat.Input_Text.setText("");
            }
        });
	}
	//
	
	// METHOD / SEND CONNECTION TEST MSG //
	public void Send_Connection_Test() throws Exception 
	{		
		// The single payload byte is zero from array initialisation.
		byte [] msg = new byte[1];
		
		_sender.Send(MSG_ID_SKIP, (byte)msg.length, msg);
	}
	//
	
	// METHOD / SEND TURN LOST MSG //
	public void Send_Turn_Lost() throws IOException
	{	
		byte [] msg = new byte[1];
		
		_sender.Send(MSG_ID_TURN_LOST, (byte)msg.length, msg);
	}
	//
	
	// METHOD / SEND HEARTBEAT MSG //
	public void Send_Heartbeat() throws IOException
	{	
		byte [] msg = new byte[1];
		
		_sender.Send(MSG_ID_HEARTBEAT, (byte)msg.length, msg);
	}
	//
	
	// METHOD / SENDING TEXT MSG TO IN GAME CHAT //
	public void Text_to_Chat(String s)
	{	
		// The anonymous Runnable needs a final copy of the parameter.
		final String text = s;
		
		_main_handle.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	_main_handle._live_chat.Chat_Text.append("<" + _main_handle._opponent_name + ">" + text + "\n");
            }
        });
	
		// While the chat is hidden, the renderer's _msg_info_visible flag is set so that it can
		// show a new-message indicator.
		if(!_main_handle._live_chat._visible)
		{
			_main_handle.ren._msg_info_visible = true;
		}
	}
	//
	
	// METHOD / SENDING ADMIN TEXT MSG TO IN GAME CHAT //
	public void Text_to_Chat_Admin(String s)
	{	
		final String text = s;
		
		_main_handle.runOnUiThread(new Runnable() 
		{
            public void run() 
            {
            	_main_handle._live_chat.Chat_Text.append("<" + "***WASRHIP ADMIN***" + ">" + "***" + text + "***" + "\n");
            }
        });
	
		if(!_main_handle._live_chat._visible)
		{
			_main_handle.ren._msg_info_visible = true;
		}
	}
	//
	
	// METHOD / RECEIVE LOOP //
	public void Receive_Loop()
	{	
		while(_alive)
		{
			// Only IOException is caught here; any unchecked exception leaves the loop and is
			// handled by the catch in run.
			try 
			{			
				if(_receiver.Receive() == -1) 
				{
					Free(); 
					
					break;
				}
				
				else if(_receiver._header[0] == MSG_ID_PLAYER_DATA)
				{
					// The payload is decoded with the platform default charset; the turn toasts
					// later show this name.
					_main_handle._opponent_name = new String(_receiver._msg);
				}
				
				else if(_receiver._header[0] == MSG_ID_TEXT)
				{
					Text_to_Chat(new String(_receiver._msg));
				}
				
				else if(_receiver._header[0] == MSG_ID_ADMIN_MSG_TYPE1)
				{
					Text_to_Chat_Admin(new String(_receiver._msg));
				}
				
				else if(_receiver._header[0] == MSG_ID_ADMIN_MSG_TYPE2)
				{
					final String text = new String(_receiver._msg);
					
					_main_handle.runOnUiThread(new Runnable() 
					{
		                public void run() 
		                {
		                	for(int i = 0; i < 3; i++)
		                	{
			                	Toast.makeText(_main_handle.getApplicationContext(),text, Toast.LENGTH_SHORT).show();
		                	}
		                }
		            });	
				}
				
				else if(_receiver._header[0] == MSG_ID_TURN)
				{													
					// A payload byte of 0 means this player moves first and sets _battle_state to
					// 0; any other value sets it to 1.
					if(_receiver._msg[0] == 0)
					{
						_ren._battle_state = 0;
						
						_main_handle.runOnUiThread(new Runnable()
						{
						    @Override
						    	public void run() 
						    	{
									Toast.makeText(_main_handle,"Your opponent's name is: " + _main_handle._opponent_name, Toast.LENGTH_LONG).show(); 
						    		Toast.makeText(_main_handle,"YOUR TURN!", Toast.LENGTH_LONG).show();
						    	}
						});
					}
					
					else
					{
						_ren._battle_state = 1;
						
						_main_handle.runOnUiThread(new Runnable()
						{
						    @Override
						    	public void run() 
						    	{
									Toast.makeText(_main_handle,"Your opponent's name is: " + _main_handle._opponent_name, Toast.LENGTH_LONG).show(); 
						    		Toast.makeText(_main_handle,"ENEMY'S TURN!", Toast.LENGTH_LONG).show();
						    	} 
						});
					}
					
					// A turn message ends fleet waiting, re-enables surrender and gives a 30000 ms
					// (30 s) shot timer.
					_ren._waiting_fleet_pos = false;
					_ren._opponent_ready = true;
					_ren._block_surrender = false;
					_ren._shoot_timer.Start(30000);
				}
				
				else if(_receiver._header[0] == MSG_ID_TURN_LOST)
				{				
					// The opponent ran out of time, so the turn passes here with a fresh 30 s
					// timer.
					_main_handle.ren._shoot_timer.Start(30000);
					_main_handle.ren._battle_state = 0;
					
					_main_handle.runOnUiThread(new Runnable()
					{
					    @Override
					    	public void run() 
					    	{
								Toast.makeText(_main_handle,"ENEMY'S TIME IS UP! IT'S YOUR TURN!", Toast.LENGTH_LONG).show();
					    	}
					});
				}
				
				else if(_receiver._header[0] == MSG_ID_PLAYER_GIVES_UP || _receiver._header[0] == MSG_ID_PLAYER_LOGS_OUT)
				{
					// A surrender or logout counts only during an online game, and it marks an
					// enemy retreat only if the game has not already ended.
					if(_ren._game_state == GAME_STATE_GAME_ONLINE)
					{
						_ren._block_surrender = true;
						
						if(!_ren._end) {_ren._enemy_retreat = true;}
					}
				}
				
				else if(_receiver._header[0] == MSG_ID_FLEET_POS)
				{		
					// The payload uses the same five 4-byte groups that Send_Fleet_Player_Info
					// builds; each group is passed to Insert_Ship as index, column, row and
					// orientation after the old field states are cleared.
					_ren._grid_enemy.Reset_Field_States();

					_ren._grid_enemy.Insert_Ship(_receiver._msg[0], _receiver._msg[1], _receiver._msg[2], _receiver._msg[3]);
					_ren._grid_enemy.Insert_Ship(_receiver._msg[4], _receiver._msg[5], _receiver._msg[6], _receiver._msg[7]);
					_ren._grid_enemy.Insert_Ship(_receiver._msg[8], _receiver._msg[9], _receiver._msg[10], _receiver._msg[11]);
					_ren._grid_enemy.Insert_Ship(_receiver._msg[12], _receiver._msg[13], _receiver._msg[14], _receiver._msg[15]);
					_ren._grid_enemy.Insert_Ship(_receiver._msg[16], _receiver._msg[17], _receiver._msg[18], _receiver._msg[19]);	
				}
				
				else if(_receiver._header[0] == MSG_ID_SHOOT)
				{		
					if(_ren._game_state == GAME_STATE_GAME_ONLINE)
					{
						// Payload bytes 0 and 1 are the column and row, matching Send_Shot.
						int col = _receiver._msg[0];
						int row = _receiver._msg[1];
						
						_ren._grid_player.Shoot2(col, row, 1);
						
						_ren._shoot_state = 1;
						
						_ren._es = true;
						_ren._opponent_ready = false;
					}
				}				
				
				else if(_receiver._header[0] == MSG_ID_PLAYER_READY)
				{
					_ren._opponent_ready = true;
				}
				
				else if(_receiver._header[0] == MSG_ID_HEARTBEAT)
				{
					// Tells the Connection_Tester that the link is alive.
					_main_handle._c_tester._heartbeat = true;
				}
				
				else if(_receiver._header[0] == MSG_ID_SERVER_RESTART || _receiver._header[0] == MSG_ID_HEARTBEAT)
				{
					// For a server-restart notice, payload byte 0 is the minutes remaining; for
					// example, 5 shows four long toasts that each end in "TIME REMAINING:5MIN.".
					_main_handle._c_tester._heartbeat = true;
					
					final byte min = _receiver._msg[0];
					
					_main_handle.runOnUiThread(new Runnable()
					{
					    @Override
					    	public void run() 
					    	{
					    		for(int i = 0; i < 4; i++)
					    		{
									Toast.makeText(_main_handle,"SERVER WILL SHUT DOWN DUE TO TECHNICAL PROBLEMS!\nPLEASE FINISH YOUR GAMES!\n TIME REMAINING:" + min + "MIN.", Toast.LENGTH_LONG).show();
					    		}
					    	}
					});
				}
	    	
			} catch (IOException e2){ Free(); break;} 
		}
	}
	//
	
}
