/*
 * Starts a Game_Server on a loopback socket before each test, points the game at it through system
 * properties, and closes the socket afterwards. Log_In takes one activity from the main menu
 * through the agreement, name and fleet screens by answering each started activity by hand, and
 * Pair does this for Ann, then Bob, and waits until the two are matched. The tests then check
 * shots and turn changes, the shot timer, the outside-game warning, retreat, chat, a dropped
 * connection and a missing server; the server runs on its own thread, so each check that follows
 * network traffic first polls with Bluetooth_Test.Await.
 */
package melvaro.battleship;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import melvaro.battleship.stubs.Game_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Two players on the game server's stand-in, on this machine. */
@RunWith(RobolectricTestRunner.class)
public class Online_Test {
	ServerSocket server;
	/**
	 * Set by Pair; only the tests that call Pair use them.
	 */
	BattleshipActivity ann, bob;

	@Before
	public void Start_Server() throws Exception {
		// Port 0 lets the system pick a free port, the address keeps the server on loopback, and
		// 50 is the backlog of pending connections.
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(new Game_Server(server)).start();
		System.setProperty("battleship.server.address", "127.0.0.1");
		// The chosen port is known only after binding, so it is read back from the socket.
		System.setProperty("battleship.server.port", String.valueOf(server.getLocalPort()));
	}

	@After
	public void Stop_Server() throws Exception {
		server.close();
	}

	/** From the main menu: the agreement, the connection, the name, the fleet. */
	static BattleshipActivity Log_In(String name) throws Exception {
		BattleshipActivity main = Host.Start();
		// Mode 3 is the online game, and the first screen it asks for is the user agreement.
		Host.New_Game(main, 3);
		IntentForResult terms = shadowOf(main).getNextStartedActivityForResult();
		UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, terms.intent).setup().get();
		// Accept gets a null view, as a button handler would; its result intent goes back to the
		// game as the agreement screen's answer.
		agreement.Accept(null);
		shadowOf(main).receiveResult(terms.intent, Activity.RESULT_OK, shadowOf(agreement).getResultIntent());
		assertEquals(1, main._user_agreement);
		// The name request does not follow at once, so the test polls until it has been started.
		Bluetooth_Test.Await(main, () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(144, ask.requestCode);
		EnterYourNameActivity enter = Robolectric.buildActivity(EnterYourNameActivity.class, ask.intent).setup().get();
		enter._name.setText(name);
		enter.Submit_Name(null);
		shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(enter).getResultIntent());
		// The name's answer alone moves the game into online fleet placement.
		assertEquals(main.ren.GAME_STATE_FLEET_POS_ONLINE, main.ren._game_state);
		Host.Frames(main, 1);
		// Start sends the fleet; one frame later the game is in the online battle.
		Host.Tap(main, main.ren._start_button);
		Host.Frames(main, 1);
		assertEquals(main.ren.GAME_STATE_GAME_ONLINE, main.ren._game_state);
		return main;
	}

	void Pair() throws Exception {
		ann = Log_In("Ann");
		// Ann is alone on the server, so her waiting sign shows until Bob logs in.
		assertEquals(View.VISIBLE, ann._waiting.getVisibility());
		bob = Log_In("Bob");
		// Both sides must stop waiting for the other's fleet; the waiting sign hides only on Ann's
		// next frame.
		Bluetooth_Test.Await(ann, () -> !ann.ren._waiting_fleet_pos && !bob.ren._waiting_fleet_pos);
		Host.Frames(ann, 1);
		assertEquals(View.GONE, ann._waiting.getVisibility());
		// Ann, the first to log in, is expected to shoot first.
		assertEquals(0, ann.ren._battle_state);
		assertEquals(1, bob.ren._battle_state);
		assertEquals("Bob", ann._opponent_name);
	}

	@Test
	public void Two_Players_Meet_Fire_And_One_Gives_Up() throws Exception {
		Pair();
		// Ann's enemy grid holds Bob's fleet.
		assertEquals(Single_Player_Test.Ship_Cells(bob.ren._grid_player), Single_Player_Test.Ship_Cells(ann.ren._grid_enemy));

		// A hit: Ann fires again once Bob has resolved it and says he is ready.
		int[] ship = Single_Player_Test.Find(ann.ren._grid_enemy, true);
		Host.Fire(ann, ann.ren._grid_enemy, ship[0], ship[1]);
		// Polling ends once Bob's renderer sets _es or shows the cell shot; a frame on Bob then
		// settles the cell.
		Bluetooth_Test.Await(ann, () -> bob.ren._es || bob.ren._grid_player._grid_array[ship[0]][ship[1]]._state == 1);
		Host.Frames(bob, 1);
		assertEquals(1, bob.ren._grid_player._grid_array[ship[0]][ship[1]]._state);
		// A hit keeps the turn: Ann shoots again and Bob waits.
		Bluetooth_Test.Await(ann, () -> ann.ren._opponent_ready);
		assertEquals(0, ann.ren._battle_state);
		assertEquals(1, bob.ren._battle_state);

		// A miss passes the turn to Bob, who fires back.
		int[] water = Single_Player_Test.Find(ann.ren._grid_enemy, false);
		Host.Fire(ann, ann.ren._grid_enemy, water[0], water[1]);
		// Bob's frames run inside the poll so that his renderer can take in the miss and the turn.
		Bluetooth_Test.Await(ann, () -> { Host.Frames(bob, 1); return bob.ren._battle_state == 0 && bob.ren._opponent_ready; });
		assertEquals(1, ann.ren._battle_state);
		int[] back = Single_Player_Test.Find(bob.ren._grid_enemy, false);
		Host.Fire(bob, bob.ren._grid_enemy, back[0], back[1]);
		Bluetooth_Test.Await(ann, () -> { Host.Frames(ann, 1); return ann.ren._battle_state == 0; });
		// Bob's water shot is marked on Ann's own grid.
		assertEquals(1, ann.ren._grid_player._grid_array[back[0]][back[1]]._state);

		// Ann's 30 seconds run out: the turn goes to Bob.
		Bluetooth_Test.Await(ann, () -> ann.ren._opponent_ready);
		// Starting the shot timer at 0 lets the next frame find Ann's time up without a real
		// 30-second wait.
		ann.ren._shoot_timer.Start(0);
		Host.Frames(ann, 1);
		assertEquals(1, ann.ren._battle_state);
		Bluetooth_Test.Await(bob, () -> bob.ren._battle_state == 0);

		// Ann leaves the app and comes back: she is warned of the automatic logout, which her return calls off.
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(ann);
		// Stopping the activity marks Ann as outside the game and shows the logout warning as a
		// toast.
		assertTrue(ann._c_tester._outside_game);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have 30 seconds"));
		// onResume is called directly, and that alone clears the flag.
		ann.onResume();
		assertFalse(ann._c_tester._outside_game);

		// Bob gives up from the pause menu; Ann sees the enemy give up.
		bob.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// Answer 1 sends Bob back to online fleet placement rather than to the menu.
		Host.End_Answer(bob, 1);
		assertEquals(bob.ren.GAME_STATE_FLEET_POS_ONLINE, bob.ren._game_state);
		assertFalse(bob._c_tester._outside_game); // the End screen did not start the automatic logout
		// Ann learns of the retreat through the server; her next frame opens the End screen with
		// result 2, and answer 0 takes her to the main menu.
		Bluetooth_Test.Await(ann, () -> ann.ren._enemy_retreat);
		Host.Frames(ann, 1);
		IntentForResult end = shadowOf(ann).getNextStartedActivityForResult();
		assertEquals(2, end.intent.getIntExtra("result", -1));
		shadowOf(ann).receiveResult(end.intent, Activity.RESULT_OK, new Intent().putExtra("end", 0));
		assertEquals(ann.ren.GAME_STATE_MAIN_MENU, ann.ren._game_state);
		// Bob is still in online placement, so his socket wrapper is freed by hand before
		// Stop_Server closes the server.
		bob._s_wrapper.Free();
	}

	@Test
	public void Chat_Lines_Go_Both_Ways_And_Raise_The_New_Message_Sign() throws Exception {
		Pair();
		bob._live_chat.Input_Text.setText("Good luck");
		bob.Send_Text(null);
		// The sign on Ann's side shows that the line has crossed the server.
		Bluetooth_Test.Await(ann, () -> ann.ren._msg_info_visible);
		// The sender's own chat shows the line with the same name prefix, and his input field is
		// emptied.
		assertEquals("<Bob>Good luck\n", bob._live_chat.Chat_Text.getText().toString());
		assertEquals("<Bob>Good luck\n", ann._live_chat.Chat_Text.getText().toString());
		assertEquals("", bob._live_chat.Input_Text.getText().toString());

		// The chat button opens the panel and closes it again; then Ann's shot goes out.
		Host.Tap(ann, ann.ren._chat_button);
		assertTrue(ann._live_chat._visible);
		assertFalse(ann.ren._msg_info_visible);
		assertEquals(View.VISIBLE, ann._live_chat.Chat_Text.getVisibility());
		Host.Tap(ann, ann.ren._chat_button);
		assertFalse(ann._live_chat._visible);
		int[] water = Single_Player_Test.Find(ann.ren._grid_enemy, false);
		// With the panel closed again, a tap on Ann's enemy grid is taken as a shot.
		Host.Fire(ann, ann.ren._grid_enemy, water[0], water[1]);
		assertEquals(1, ann.ren._grid_enemy._grid_array[water[0]][water[1]]._state);

		// Ann's connection drops while her chat is open: the game is freed and back at the main menu.
		Host.Tap(ann, ann.ren._chat_button);
		assertTrue(ann._live_chat._visible);
		// Shutting down input makes Ann's reads meet the end of the stream, which Message_Test
		// shows Receive reports as -1.
		ann._s_wrapper._client_socket.shutdownInput();
		// Freeing happens off the test thread, so it is polled; afterwards the game is at the main
		// menu with the chat hidden.
		Bluetooth_Test.Await(ann, () -> ann._s_wrapper._freed);
		assertEquals(ann.ren.GAME_STATE_MAIN_MENU, ann.ren._game_state);
		assertEquals(View.GONE, ann._live_chat.Chat_Text.getVisibility());
		bob._s_wrapper.Free();
	}

	@Test
	public void No_Server_Opens_The_Connection_Failed_Screen() throws Exception {
		// Closing the socket first leaves nothing listening on the configured port.
		server.close();
		BattleshipActivity main = Host.Start();
		// Marking the agreement as accepted skips its screen, so New_Game goes straight to
		// connecting.
		main._user_agreement = 1;
		Host.New_Game(main, 3);
		// getNextStartedActivity removes each activity it returns, so the poll passes over any
		// earlier screen until the Connection Failed screen is started.
		Bluetooth_Test.Await(main, () -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ConnectionFailedActivity.class.getName());
		});
		// After the failure the progress bar is hidden and the game stays at the main menu.
		assertEquals(View.GONE, main._pb.getVisibility());
		assertEquals(main.ren.GAME_STATE_MAIN_MENU, main.ren._game_state);
	}
}
