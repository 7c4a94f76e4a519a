package melvaro.battleship;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class Bluetooth_Wrapper {
	
	int GAME_STATE_MAIN_MENU        = 0; 
	int GAME_STATE_FLEET_POS_SINGLE = 1;
	int GAME_STATE_GAME_SINGLE      = 2;
	int GAME_STATE_FLEET_POS_MULTI  = 3;
	int GAME_STATE_GAME_MULTI       = 4;
	
	int MSG_FLEET_POS   = 10;
	int MSG_CANCEL_GAME = 20;
	int MSG_SHOT        = 30;
	int MSG_SURRENDER   = 40;
	int MSG_END_GAME    = 50;
	int MSG_MAIN_MENU   = 60;
	int MSG_READY       = 70;
	
	String _NAME = "Battleship777";
	
	boolean _registered = false; 
	
	BluetoothSocket _socket = null;
	BluetoothAdapter _bAdapter;
	public BluetoothServerSocket _Server_Sock = null;
	
	ServerThread _server = null;
	ClientThread _client = null;
	ConnectedThread _data_transmiter = null;
	
	int device_index = 0;
	
    BattleshipActivity _main_handle;
    Game_Renderer _ren;
    ArrayAdapter<String> _aa;
	BluetoothDevice[] _devices_list;
	
	ViewFlipper _flipper;
    Intent _discoverableIntent;
    
	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        
	        // When discovery finds a device
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {

	            // Get the BluetoothDevice object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Add the name and address to an array adapter to show in a ListView
	            _aa.add(device.getName() + "\n" + device.getAddress());
                // Copy device's data
                if (device_index == _devices_list.length) _devices_list = Arrays.copyOf(_devices_list, device_index * 2);
                _devices_list[device_index] = device;
                device_index = device_index + 1;
	        }
	    }
	};
	
	// Unique UUID
    UUID _uuid = UUID.fromString("bdd80130-dca5-11e1-9b23-0800200c9a66");
	
    /* constructor */
	public Bluetooth_Wrapper(BattleshipActivity main_handle, Game_Renderer ren, ArrayAdapter<String> aa, ViewFlipper flipper) {
		_main_handle = main_handle;
		_flipper = flipper;
		_ren = ren;
		_aa = aa;
		
		_devices_list = new BluetoothDevice[30];
		
		// Identify peers
        _discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        _discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		
	}

	public boolean Start_Bluetooth() {
		
		// Get the local Bluetooth adapter
		_bAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// If the adapter is null, then Bluetooth is not supported
		if (_bAdapter == null) {
			_main_handle.runOnUiThread(new Runnable()
			{
				public void run() {
					Toast.makeText(_main_handle, "BLUETOOTH TECHNOLOGY NOT SUPPORTED ON THIS DEVICE!", Toast.LENGTH_LONG).show();
				}	
			});
			return false;
		}
		else {
			// If Bluetooth is not on, request that it be enabled.
			if (!_bAdapter.isEnabled()) {
			    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    _main_handle.startActivityForResult(enableBtIntent, 777);
			}
			_ren._key_block = true;
		}
		
		return true;
	}
	
	/* Identify peers and handle comunication based on bluetooth */
	public void Register_Receiver() {
		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		_main_handle.registerReceiver(mReceiver, filter);

        _registered = true;        
	}
		
	/* Stop receiving device discovery results */
    public void UnRegister_Receiver() {
        // Unregister BroadcastReceiver
    	if (_registered)
    		_main_handle.unregisterReceiver(mReceiver);
    }

    /* Start inquiry for established devices */
    public void Discovery() {
      Shut_Down();
      _aa.clear();
      device_index = 0;
  	  _bAdapter.startDiscovery();
    }

    /* Start listening thread */
    public void Visible() {
      Shut_Down();
  	  _server = new ServerThread();
      _server.start();
      _main_handle.startActivity(_discoverableIntent);
    }
    
    /* Connect */
    public void Connect(int index) {
      Shut_Down();
	  _client = new ClientThread(_devices_list[index]);
      _client.start();
    }

    /* Send fleet positions to the opponent */
    public void Send_Fleet_Pos() {
  	  byte[] msg = new byte[21];
  	  msg[0] = (byte)MSG_FLEET_POS;
  	  msg[1] = 0;
  	  msg[2] = (byte)_ren._grid_player._ship_list._ship_five._col_pos;
  	  msg[3] = (byte)_ren._grid_player._ship_list._ship_five._row_pos;
  	  msg[4] = (byte)_ren._grid_player._ship_list._ship_five._orientation;
  	  msg[5] = 1;
  	  msg[6] = (byte)_ren._grid_player._ship_list._ship_four._col_pos;
  	  msg[7] = (byte)_ren._grid_player._ship_list._ship_four._row_pos;
  	  msg[8] = (byte)_ren._grid_player._ship_list._ship_four._orientation;
  	  msg[9] = 2;
  	  msg[10] = (byte)_ren._grid_player._ship_list._ship_three1._col_pos;
  	  msg[11] = (byte)_ren._grid_player._ship_list._ship_three1._row_pos;
  	  msg[12] = (byte)_ren._grid_player._ship_list._ship_three1._orientation;
  	  msg[13] = 3;
  	  msg[14] = (byte)_ren._grid_player._ship_list._ship_three2._col_pos;
  	  msg[15] = (byte)_ren._grid_player._ship_list._ship_three2._row_pos;
  	  msg[16] = (byte)_ren._grid_player._ship_list._ship_three2._orientation;
  	  msg[17] = 4;
  	  msg[18] = (byte)_ren._grid_player._ship_list._ship_two._col_pos;
  	  msg[19] = (byte)_ren._grid_player._ship_list._ship_two._row_pos;
  	  msg[20] = (byte)_ren._grid_player._ship_list._ship_two._orientation;
  	  _data_transmiter.write(msg);
    }
    
    /* Send shot to the opponent */
    public void Send_Shot(int col, int row) {
    	byte[] msg = new byte[3];
    	msg[0] = (byte)MSG_SHOT;
    	msg[1] = (byte)col;
    	msg[2] = (byte)row;
    	_data_transmiter.write(msg);
    }
    
    /* Send a message of surender */
    public void Send_Surrender() {
    	byte[] msg = new byte[3];
    	msg[0] = (byte)MSG_SURRENDER;
    	_data_transmiter.write(msg);
    }
    
    /* Send a main menu message */
    public void Send_Main_Menu() {
    	byte[] msg = new byte[3];
    	msg[0] = (byte)MSG_MAIN_MENU;
    	_data_transmiter.write(msg);
    }
    
    /* Send a ready for reveal*/
    public void Send_Ready() {
    	byte[] msg = new byte[3];
    	msg[0] = (byte)MSG_READY;
    	_data_transmiter.write(msg);
    }
    
    /* Receiving is handled by ConnectedThread */
    public void Receive() {
    }

    /* Initialize server and listen for connections */
    private class ServerThread extends Thread {
        int attempts;

        public ServerThread() {
            BluetoothServerSocket tmp = null;
            try {
                // _uuid is the app's UUID, also used by the client code
                tmp = _bAdapter.listenUsingRfcommWithServiceRecord(_NAME, _uuid);
            } catch (IOException e) { }
            _Server_Sock = tmp;
        }
        
        public void run() {
        	// Listening could not start, for example while Bluetooth is still being turned on
        	if (_Server_Sock == null) {
            	_main_handle.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(_main_handle, "CONECTION ERROR!", Toast.LENGTH_LONG).show();
					}
				});
        		return;
        	}
        	// Keep listening until exception occurs or a socket is returned
            while (true) {
                try {
                	_socket = _Server_Sock.accept();
                } catch (IOException e) {
                	break;
                }
                
                if (_socket != null) {
                	
                	_ren._key_block = false;
            		_ren._server = true;
                	
                	_main_handle.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(_main_handle, "CONNECTED!", Toast.LENGTH_LONG).show();	
							_ren._game_state = GAME_STATE_FLEET_POS_MULTI;
							_ren.showAd();
				        	_flipper.showNext();
                			_ren._battle_state = 0;
						}
					});
                	
		        	// do something with connection
                	_data_transmiter = new ConnectedThread();
                    _data_transmiter.start();
                    
                    return;
                }
            }
        }

        /* Will cancel the listening socket, and cause the thread to finish */
        public void Cancel() {
        	try {
        		if (_Server_Sock != null) {
        			_Server_Sock.close();
        			_Server_Sock = null;
        		}
        	} catch (IOException e) { e.printStackTrace(); }
        }
    }
    
    
    private class ClientThread extends Thread {
        private BluetoothDevice _device;

        public ClientThread(BluetoothDevice device) {
            // Use a temporary object that is later assigned to _socket
            BluetoothSocket tmp = null;
            _device = device;

            // Get a BluetoothSocket to connect with the given BluetoothDevice
            try {
                // _uuid is the app's UUID, also used by the server code
                tmp = device.createRfcommSocketToServiceRecord(_uuid);
            } catch (IOException e) { }
            _socket = tmp;
        }
     
        public void run() {
            // Cancel discovery because it will slow down the connection
            _bAdapter.cancelDiscovery();
            
            try {
                // Connect the device through the socket. This will block until it succeeds or throws an exception
            	if (_socket == null) throw new IOException("no socket for the device");
            	_socket.connect();
            	
            	_main_handle.runOnUiThread(new Runnable() {
					public void run() {
						_ren._game_state = GAME_STATE_FLEET_POS_MULTI;
						_ren.showAd();
			        	_flipper.showNext();
						_ren._battle_state = 1;
						_ren._server = false;
					}
				});
            	_ren._key_block = false;
            } catch (IOException connectException) {
            	_main_handle.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(_main_handle, "CONECTION ERROR!", Toast.LENGTH_LONG).show();
					}
				});
                // Unable to connect; get out
               return;
            }
            
            // Do work to manage the connection (in a separate thread)
            _data_transmiter = new ConnectedThread();
            _data_transmiter.start();
        }

        // Will cancel an in-progress connection, and close the socket
        public void cancel() {
            try {
            	_socket.close();
            } catch (IOException e) { e.printStackTrace(); }
        }
    }
    
    /* Will handle data communication during dialog */
    private class ConnectedThread extends Thread {
        DataInputStream _in = null;
	    OutputStream _out = null;
	    int bytes;
	    int value;
	    String message;
 
        public ConnectedThread() {
        	InputStream tmpIn = null;
 	        OutputStream tmpOut = null;
 	 
 	        // Get the input and output streams, using temp objects
 	        try {
 	        	tmpIn = _socket.getInputStream();
 	            tmpOut = _socket.getOutputStream();
 	        } catch (IOException e) { }
 	 
 	        _in = new DataInputStream(tmpIn);
 	        _out = tmpOut;
        }
        /* Run and receive data */
        public void run() {
            byte[] buffer = new byte[1024];  // buffer store for the stream
            
            // Keep listening to the InputStream until an exception occurs
            while (true) {
                try {
                    // Read one whole message from the InputStream: the fleet takes 21 bytes, the others 3
                    _in.readFully(buffer, 0, 3);
                    
                    if (buffer[0] == MSG_FLEET_POS) {
                    	_in.readFully(buffer, 3, 18);
                    	_ren._grid_enemy.Reset_Field_States();
                    	_ren._grid_enemy.Insert_Ship(buffer[1], buffer[2], buffer[3], buffer[4]);
                    	_ren._grid_enemy.Insert_Ship(buffer[5], buffer[6], buffer[7], buffer[8]);
                    	_ren._grid_enemy.Insert_Ship(buffer[9], buffer[10], buffer[11], buffer[12]);
                    	_ren._grid_enemy.Insert_Ship(buffer[13], buffer[14], buffer[15], buffer[16]);
                    	_ren._grid_enemy.Insert_Ship(buffer[17], buffer[18], buffer[19], buffer[20]);
                    	_ren._waiting_fleet_pos = false;
                    }
                    
                    else if (buffer[0] == MSG_SHOT) {
                    	if (_ren._game_state == GAME_STATE_GAME_MULTI) {
	                    	int col = buffer[1];
	                    	int row = buffer[2];
	                    	_ren._grid_player.Shoot2(col, row, 1);
	                    	_ren._shoot_state = 1;
	                    	_ren._es = true;
	                    	_ren._opponent_ready = false;
                    	}
                    }
                    
                    else if (buffer[0] == MSG_SURRENDER) {
                    	if (_ren._game_state == GAME_STATE_GAME_MULTI) {
	                    	_ren._enemy_retreat = true;
                    	}
                    }
                    
                    else if (buffer[0] == MSG_READY) {
	                	if (_ren._game_state == GAME_STATE_GAME_MULTI) {
	                		_ren._opponent_ready = true;
	                	}
                    }
                   
                } catch (IOException e) {
                	_main_handle.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(_main_handle, "CONNECTION LOST!", Toast.LENGTH_LONG).show();
						}
					});
                    break;
                }
            }
        }
        
        /* Write to the connected OutStream */
        public void write(byte [] bytes) {
            try {
            	_out.write(bytes);
            	_out.flush();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
        
        /* Free all resources */
        public void cancel() {
        	try {
        		_out.close();
        		_in.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
        
    }
    
    /* Close all connections and sockets and free all ressources */
    public void Shut_Down() {
    	if (_bAdapter != null) _bAdapter.cancelDiscovery();
    	
    	if (_data_transmiter != null) {
		   _data_transmiter.cancel();
		   _data_transmiter = null;
    	}
    	
    	if (_socket != null) {
    		try {
    			_socket.close();
    			_socket = null;
    		} catch (IOException e) { 
    			e.printStackTrace();
    		}
    	}
    	
    	if (_Server_Sock != null) {
	    	try {
	    		_Server_Sock.close();
	    		_Server_Sock = null;
	    	} catch (IOException e) { 
	    		e.printStackTrace();
	    	}
    	}
    }

}
