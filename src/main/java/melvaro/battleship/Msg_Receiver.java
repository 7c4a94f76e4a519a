package melvaro.battleship;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

class Msg_Receiver {
	
	Socket _client_socket;
	
	byte[] _msg;
	byte[] _header = new byte[2];
	
	DataInputStream _is;
	
	/* default constructor */
	Msg_Receiver(Socket client_socket, DataInputStream is) {
		_client_socket = client_socket;
		_is = is;
	}
	
	/* Receive data stream */
	public int Receive() throws IOException {
		
		int total_len = 0;
		int msg_size;
		
		// read the bytes
		int id = _is.read();
		int size = _is.read();
		_header[0] = (byte)id; 
		_header[1] = (byte)size;  
		
		// test if opponent has closed the connection
		if (id == -1 || size == -1) total_len = -1;
		else {
		 msg_size = size; 	 
		 _msg = new byte[msg_size];
		 _is.readFully(_msg, 0, msg_size);
		}
		return total_len;
	}
}
