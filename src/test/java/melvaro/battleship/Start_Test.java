/*
 * Robolectric tests drive the main BattleshipActivity through Host.Start and Host.Tap on its
 * renderer's menu buttons, then read the intents it launched from its shadow. The options and help
 * screens are built from those same intents, and the options result is handed back to the main
 * activity so that its setting fields can be checked. Further tests call lifecycle steps directly
 * to follow the wake lock, check that quitting ends the ambient sound and that a new start reads
 * the saved settings, and feed a damaged settings file to Load_Settings.
 */
package melvaro.battleship;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start_Test {

	@Test
	public void Main_Menu_Buttons_Reach_Their_Screens() {
		BattleshipActivity main = Host.Start();
		assertEquals(main.ren.GAME_STATE_MAIN_MENU, main.ren._game_state);

		Host.Tap(main, main.ren._New_Game_button);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewGameActivity.class.getName(), next.intent.getComponent().getClassName());
		// Screens opened for a result are told apart by request code: 77 for a new game here, 3
		// for options below.
		assertEquals(77, next.requestCode);

		Host.Tap(main, main.ren._Options_button);
		next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(OptionsActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(3, next.requestCode);

		Host.Tap(main, main.ren._Help_button);
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Host.Tap(main, main.ren._Quit_button);
		assertTrue(main.isFinishing());
	}

	@Test
	public void Options_Show_The_Settings_And_Return_The_Changes() {
		BattleshipActivity main = Host.Start();
		Host.Tap(main, main.ren._Options_button);
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// Built from the intent the main activity sent, so the boxes should show its current
		// settings: sound on, clouds off, easy.
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, next.intent).setup().get();
		assertTrue(options._sound_box.isChecked());
		assertFalse(options._cloud_box.isChecked());
		assertTrue(options._easy.isChecked());

		options._sound_box.setChecked(false);
		options._cloud_box.setChecked(true);
		options._normal.setChecked(true);
		options.Back(null);
		// Robolectric matches the original intent to its request code and delivers the options
		// screen's result intent to the main activity.
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());

		assertEquals(0, main._sound);
		assertEquals(1, main._clouds);
		// Choosing normal comes back as difficulty 0, and vibrations, never touched, stay at 1.
		assertEquals(0, main._difficulty);
		assertEquals(1, main._vibrations);
	}

	@Test
	public void Help_Screen_Tells_How_To_Play_And_Closes() {
		BattleshipActivity main = Host.Start();
		Host.Tap(main, main.ren._Help_button);
		Intent intent = shadowOf(main).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertTrue(((TextView) help.findViewById(R.id.help_text)).getText().toString().startsWith("HOW TO PLAY"));
		help.Back(null);
		assertTrue(help.isFinishing());
	}

	@Test
	public void Quit_Releases_Sounds_And_Saves_Settings_For_The_Next_Start() {
		BattleshipActivity main = Host.Start();
		main._gulls = 0;
		main._difficulty = 0;
		main._user_agreement = 1;
		main._player_name = "Admiral Ann";

		// The screen stays on only while the game is in front.
		assertTrue(main.wl.isHeld());
		// Lifecycle steps are called one at a time so the wake lock can be checked after each.
		Instrumentation phone = ShadowInstrumentation.getInstrumentation();
		phone.callActivityOnStop(main);
		assertFalse(main.wl.isHeld());
		phone.callActivityOnRestart(main);
		assertTrue(main.wl.isHeld());

		Host.Tap(main, main.ren._Quit_button);
		// END means the ambient player was released by Quit.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(main._ambient).getState());
		phone.callActivityOnStop(main);
		phone.callActivityOnDestroy(main);
		assertFalse(main.wl.isHeld());

		// A fresh activity must read back what the first one wrote on quitting; sound was never
		// changed, so it stays 1.
		BattleshipActivity next = Host.Start();
		assertEquals(0, next._gulls);
		assertEquals(0, next._difficulty);
		assertEquals(1, next._user_agreement);
		assertEquals("Admiral Ann", next._player_name);
		assertEquals(1, next._sound);
	}

	@Test
	public void Settings_File_Cut_Short_Keeps_The_Defaults_From_There_On() throws Exception {
		BattleshipActivity main = Host.Start();
		FileOutputStream out = main.openFileOutput("options", Activity.MODE_PRIVATE);
		// Sound and vibrations read as 0, then "x" fails to parse, so gulls and aim keep their
		// default of 1 even though a valid fourth line follows.
		out.write("0\n0\nx\n0\n".getBytes());
		out.close();
		main.Load_Settings();
		assertEquals(0, main._sound);
		assertEquals(0, main._vibrations);
		assertEquals(1, main._gulls);
		assertEquals(1, main._aim);
	}
}
