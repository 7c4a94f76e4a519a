/*
 * Sends one framed message over the socket's stream: a one-byte ID, a one-byte size, then the
 * payload bytes, flushed at once.
 */
package melvaro.battleship;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

class Msg_Sender {
	// Connection.
	Socket _client_socket;

	// Streams.
	DataOutputStream _os;
	
	
	Msg_Sender(Socket client_socket, DataOutputStream os) {
		_client_socket = client_socket;
		_os = os;
	}
	
	
	public void Send(byte ID, byte size, byte[] msg) throws IOException {
		// Locking on this object keeps frames from concurrent callers from interleaving on the
		// stream.
		synchronized(this) {
			_os.write(ID); // ID.
			_os.write(size); // msg_size.
			if (size != 0) // Write msg if present.
				_os.write(msg); 
			
			_os.flush(); // Send.
		}
	}
}
