/*
 * Drives BattleshipActivity's Bluetooth play under Robolectric, with the test acting as the other
 * phone. Bluetooth_Page opens the Bluetooth page with the radio on. Each socket shadow's feeder
 * and sink carry bytes into and out of the app, and Read takes exact-length messages off the app's
 * output. Await bridges the app's background threads and the main looper by polling and idling
 * until a state appears. The tests cover hosting a short game, joining from a device list, a radio
 * that cannot listen, and a refused request to turn Bluetooth on.
 */
package melvaro.battleship;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Robolectric's Bluetooth shadows are the phone's radio; the test plays the other phone. */
@RunWith(RobolectricTestRunner.class)
public class Bluetooth_Test {

	/**
	 * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
	 * round so work posted by other threads runs. It fails if the condition never holds, then
	 * idles once more so anything posted in the last round is done too.
	 */
	static void Await(BattleshipActivity main, BooleanSupplier done) throws InterruptedException {
		boolean met = done.getAsBoolean();
		for (int i = 0; i < 500 && !met; i++) {
			Thread.sleep(10);
			shadowOf(main.getMainLooper()).idle();
			met = done.getAsBoolean();
		}
		assertTrue(met);
		shadowOf(main.getMainLooper()).idle();
	}

	/**
	 * readFully blocks until exactly size bytes have arrived, or throws EOFException if the stream
	 * ends first, so one call takes one whole message: 21 bytes for a fleet, 3 for a shot or a
	 * ready.
	 */
	static byte[] Read(DataInputStream in, int size) throws Exception {
		byte[] msg = new byte[size];
		in.readFully(msg);
		return msg;
	}

	static BattleshipActivity Bluetooth_Page() {
		BattleshipActivity main = Host.Start();
		// The radio is turned on first; the last test shows the enable request that follows when
		// it is off. Child 1 of the flipper is the Bluetooth page.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Host.New_Game(main, 1);
		assertEquals(1, main._flipper.getDisplayedChild());
		return main;
	}

	@Test
	public void Host_Plays_A_Shot_Each_Way_And_Sees_The_Enemy_Give_Up() throws Exception {
		BattleshipActivity main = Bluetooth_Page();
		Game_Renderer ren = main.ren;
		main.Host(null);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(main).getNextStartedActivity().getAction());
		// deviceConnected hands the listening server socket an incoming connection from the given
		// address, which the app takes as the other phone joining.
		BluetoothSocket socket = shadowOf(main._b_wrapper._Server_Sock).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		Await(main, () -> ren._game_state == ren.GAME_STATE_FLEET_POS_MULTI);
		assertEquals(0, main._flipper.getDisplayedChild());
		// The returned socket is the app's side, so the feeder writes what the app reads and the
		// sink holds what the app writes.
		OutputStream to_app = shadowOf(socket).getInputStreamFeeder();
		DataInputStream from_app = new DataInputStream(shadowOf(socket).getOutputStreamSink());

		Host.Tap(main, ren._start_button);
		Host.Frames(main, 1);
		assertEquals(ren.GAME_STATE_GAME_MULTI, ren._game_state);
		// The fleet goes out as soon as Start is pressed; its first byte is 10 and byte 18 carries
		// the two-ship's column.
		byte[] fleet = Read(from_app, 21);
		assertEquals(10, fleet[0]);
		assertEquals(ren._grid_player._ship_list._ship_two._col_pos, fleet[18]);

		// No shot while the opponent's fleet is awaited.
		assertEquals(View.VISIBLE, main._waiting.getVisibility());
		// The pending-shot flag staying false shows that touches on the enemy grid are refused
		// while _waiting_fleet_pos holds.
		Host.Tap_Cell(main, ren._grid_enemy, 0, 0);
		assertFalse(ren._ps);

		// The other phone's fleet: its two-ship at (1,0)-(0,0), the rest far off. It arrives in two pieces.
		to_app.write(new byte[] { 10, 0, 9, 9, 0, 1, 9, 7, 0, 2, 9 });
		to_app.flush();
		// The pause lets the app's reader take the first 11 bytes alone, so the fleet must be put
		// together from a partial read; 11 plus 10 make the 21 bytes of a fleet message.
		Thread.sleep(200);
		to_app.write(new byte[] { 5, 0, 3, 9, 3, 0, 4, 1, 0, 0 });
		Await(main, () -> !ren._waiting_fleet_pos);
		// One frame lets Waiting() see the flag change and post the hiding of the views; cell
		// (0,0) holding ship ID 4 proves both pieces were joined in order.
		Host.Frames(main, 1);
		assertEquals(View.GONE, main._waiting.getVisibility());
		assertEquals(4, ren._grid_enemy._grid_array[0][0]._ship_ID);

		// A hit: the shot and then our ready go out; we fire again once the other phone is ready.
		Host.Fire(main, ren._grid_enemy, 0, 0);
		assertArrayEquals(new byte[] { 30, 0, 0 }, Read(from_app, 3));
		// After a hit the turn stays with us (battle_state 0), but _opponent_ready stays false
		// until the other phone's own 70 arrives.
		assertEquals(70, Read(from_app, 3)[0]);
		assertEquals(0, ren._battle_state);
		assertFalse(ren._opponent_ready);
		to_app.write(new byte[] { 70, 0, 0 });
		Await(main, () -> ren._opponent_ready);

		// A miss passes the turn.
		Host.Fire(main, ren._grid_enemy, 5, 5);
		assertArrayEquals(new byte[] { 30, 5, 5 }, Read(from_app, 3));
		assertEquals(70, Read(from_app, 3)[0]);
		// A miss hands the turn to the other phone, battle_state 1.
		assertEquals(1, ren._battle_state);

		// The other phone's shot lands on our grid and is resolved here; in the same read it gives up.
		int[] water = Single_Player_Test.Find(ren._grid_player, false);
		// The shot (30) and the surrender (40) arrive in one write, so both must be parsed from a
		// single read.
		to_app.write(new byte[] { 30, (byte) water[0], (byte) water[1], 40, 0, 0 });
		Await(main, () -> ren._enemy_retreat);
		// In this frame Play resolves the pending enemy shot, which sends our ready and takes the
		// turn back after the miss, and then ends the game with result 2 because _enemy_retreat is
		// set.
		Host.Frames(main, 1);
		assertEquals(1, ren._grid_player._grid_array[water[0]][water[1]]._state);
		assertEquals(70, Read(from_app, 3)[0]);
		assertEquals(0, ren._battle_state);
		IntentForResult end = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, end.intent.getIntExtra("result", -1));
		shadowOf(main).receiveResult(end.intent, Activity.RESULT_OK, new Intent().putExtra("end", 0));
		assertEquals(ren.GAME_STATE_MAIN_MENU, ren._game_state);
		main._b_wrapper.Shut_Down();
	}

	@Test
	public void Joiner_Lists_Found_Phones_Connects_And_Takes_Only_The_Fleet_Before_The_Battle() throws Exception {
		BattleshipActivity main = Bluetooth_Page();
		Game_Renderer ren = main.ren;
		// A busy room: more phones than the list first holds. A new search starts a new list.
		main.Join(null);
		for (int i = 0; i < 40; i++)
			main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
					BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("00:11:22:33:45:%02X", i))));
		shadowOf(main.getMainLooper()).idle();
		assertEquals(40, main._aa.getCount());
		main.Join(null);
		BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
		shadowOf(main.getMainLooper()).idle();
		assertEquals(1, main._aa.getCount());
		assertTrue(main._aa.getItem(0).endsWith("00:11:22:33:44:55"));

		// Clicking row 0 connects to the first phone found; the joiner starts in fleet placement
		// with battle_state 1, so the host fires first, and _server is false.
		main._deviceslist.performItemClick(null, 0, 0);
		assertEquals("00:11:22:33:44:55", main._b_wrapper._devices_list[0].getAddress());
		Await(main, () -> ren._game_state == ren.GAME_STATE_FLEET_POS_MULTI);
		assertEquals(1, ren._battle_state);
		assertFalse(ren._server);
		OutputStream to_app = shadowOf(main._b_wrapper._socket).getInputStreamFeeder();

		// Before the battle the other phone's fleet is taken, but a shot or a ready from it is ignored.
		to_app.write(new byte[] { 10, 0, 9, 9, 0, 1, 9, 7, 0, 2, 9, 5, 0, 3, 9, 3, 0, 4, 1, 0, 0 });
		Await(main, () -> !ren._waiting_fleet_pos);
		assertEquals(0, ren._grid_enemy._grid_array[9][9]._ship_ID);
		// Nothing signals that a message was ignored, so the test sleeps and then checks that no
		// shot was marked and no ready recorded.
		to_app.write(new byte[] { 30, 3, 3, 70, 0, 0 });
		to_app.flush();
		Thread.sleep(200);
		assertFalse(ren._es);
		assertEquals(0, ren._grid_player._grid_array[3][3]._state);
		assertFalse(ren._opponent_ready);
		main._b_wrapper.Shut_Down();
	}

	/** A radio that cannot listen yet, as while Bluetooth is still being turned on. */
	@Implements(BluetoothAdapter.class)
	public static class Radio_Not_Ready extends ShadowBluetoothAdapter {
		/**
		 * Throwing here makes listening fail as soon as Host tries to open the server socket.
		 */
		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			throw new IOException("Bluetooth is not on yet");
		}
	}

	@Test
	@Config(shadows = Radio_Not_Ready.class)
	public void Host_Is_Told_When_Listening_Cannot_Start() throws Exception {
		BattleshipActivity main = Bluetooth_Page();
		main.Host(null);
		// The failure is reported by a toast, and the flipper stays on the Bluetooth page.
		Await(main, () -> "CONECTION ERROR!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, main._flipper.getDisplayedChild());
	}

	@Test
	public void Bluetooth_Off_Asks_To_Turn_It_On_And_A_Refusal_Returns_To_The_Menu() {
		BattleshipActivity main = Host.Start();
		Host.New_Game(main, 1);
		// With the radio off, the app asks to enable it with request code 777; Connection_Help
		// still opens the help page while that request is pending.
		IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		assertEquals(777, ask.requestCode);
		main.Connection_Help(null);
		assertEquals(ConnectionHelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A refusal goes back to the main menu page, child 0, and clears _key_block.
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertEquals(0, main._flipper.getDisplayedChild());
		assertFalse(main.ren._key_block);
	}
}
