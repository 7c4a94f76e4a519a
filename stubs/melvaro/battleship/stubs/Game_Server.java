/*
 * Stand-in for the online game server (a game's server is not rebuilt), written from the game's own
 * protocol: every message is [id byte][size byte][size bytes]. It listens on 127.0.0.1, answers each
 * connection with SERVER_FREE, takes the first TEXT as the player's name and pairs two players. When
 * both fleets are in it sends each player the other's PLAYER_DATA and FLEET_POS and a TURN (0 to the
 * first player, 1 to the second). Afterwards it relays SHOOT, READY, TEXT, TURN_LOST, GIVES_UP(2) and
 * LOGS_OUT(2) to the opponent and answers HEARTBEAT.
 *
 * Start: java -cp target/classes melvaro.battleship.stubs.Game_Server PORT
 */
package melvaro.battleship.stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Game_Server implements Runnable {
	static final byte SERVER_FREE = 1, TEXT = 3, PLAYER_DATA = 4, PLAYER_GIVES_UP = 5, PLAYER_LOGS_OUT = 6, PLAYER_READY = 7;
	static final byte SHOOT = 8, FLEET_POS = 9, TURN = 10, HEARTBEAT = 13, TURN_LOST = 14, PLAYER_LOGS_OUT2 = 16, PLAYER_GIVES_UP2 = 17;

	final ServerSocket _server_socket;
	Player _waiting; // a named player without an opponent yet

	public Game_Server(ServerSocket server_socket) {
		_server_socket = server_socket;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		System.out.println("Game server stand-in on 127.0.0.1:" + port);
		new Game_Server(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))).run();
	}

	public void run() {
		try {
			while (true) {
				Player player = new Player(_server_socket.accept());
				player.Send(SERVER_FREE, new byte[0]);
				new Thread(player).start();
			}
		} catch (IOException e) {
			// the server socket was closed
		}
	}

	class Player implements Runnable {
		final Socket _socket;
		final DataInputStream _in;
		final DataOutputStream _out;
		String _name;
		byte[] _fleet;
		Player _opponent;
		boolean _first;

		Player(Socket socket) throws IOException {
			_socket = socket;
			_in = new DataInputStream(socket.getInputStream());
			_out = new DataOutputStream(socket.getOutputStream());
		}

		synchronized void Send(byte id, byte[] msg) throws IOException {
			_out.write(id);
			_out.write(msg.length);
			_out.write(msg);
			_out.flush();
		}

		public void run() {
			try {
				while (true) {
					byte id = _in.readByte();
					byte[] msg = new byte[_in.readUnsignedByte()];
					_in.readFully(msg);
					Handle(id, msg);
				}
			} catch (IOException e) {
				try {
					_socket.close();
				} catch (IOException closed) {
				}
			}
		}

		void Handle(byte id, byte[] msg) throws IOException {
			synchronized (Game_Server.this) {
				if (id == HEARTBEAT) Send(HEARTBEAT, new byte[1]);
				else if (id == TEXT && _name == null) {
					_name = new String(msg);
					if (_waiting == null) _waiting = this;
					else {
						_opponent = _waiting;
						_waiting._opponent = this;
						_waiting._first = true;
						_waiting = null;
					}
				}
				else if (id == FLEET_POS) {
					_fleet = msg;
					if (_opponent != null && _opponent._fleet != null) {
						for (Player player : new Player[] { this, _opponent }) {
							player.Send(PLAYER_DATA, player._opponent._name.getBytes());
							player.Send(FLEET_POS, player._opponent._fleet);
						}
						for (Player player : new Player[] { this, _opponent }) {
							player.Send(TURN, new byte[] { (byte) (player._first ? 0 : 1) });
							player._fleet = null;
						}
					}
				}
				else if (_opponent != null && (id == SHOOT || id == PLAYER_READY || id == TEXT || id == TURN_LOST || id == PLAYER_GIVES_UP
						|| id == PLAYER_GIVES_UP2 || id == PLAYER_LOGS_OUT || id == PLAYER_LOGS_OUT2)) {
					_opponent.Send(id, msg);
				}
			}
		}
	}
}
