package melvaro.battleship;

import melvaro.battleship.stubs.Gl_Stand_In;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Start example: opens the game as a phone would, with Robolectric as the host. It does the
 * host's part only: it tells the host about the sound files and does the GL thread's part with the
 * GL stand-in (surface created, surface sized, frames drawn), then prints what the main menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start_Example {
	@Test
	public void Start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		BattleshipActivity main = Robolectric.buildActivity(BattleshipActivity.class).setup().get();
		GL10 gl = Gl_Stand_In.Create();
		main.ren.onSurfaceCreated(gl, null);
		main.ren.onSurfaceChanged(gl, main.sv.getWidth(), main.sv.getHeight());
		for (int i = 0; i < 3; i++) main.ren.onDrawFrame(gl);

		Game_Renderer ren = main.ren;
		System.out.println("Battleship started: game state " + ren._game_state + " (main menu), surface "
				+ main.sv.getWidth() + "x" + main.sv.getHeight() + ", settings read: sound " + main._sound
				+ ", vibration " + main._vibrations + ", difficulty " + main._difficulty);
		Quad[] buttons = { ren._New_Game_button, ren._Options_button, ren._Help_button, ren._Quit_button };
		for (Quad button : buttons) {
			System.out.println("  button " + ren._texture_files[button._texture_ID] + " at x "
					+ (int) (button._pos_x / 2 * main.sv.getWidth()) + ".." + (int) ((button._pos_x + button._width) / 2 * main.sv.getWidth())
					+ ", y " + (int) ((2 - button._pos_y - button._height) / 2 * main.sv.getHeight()) + ".." + (int) ((2 - button._pos_y) / 2 * main.sv.getHeight()));
		}
	}
}
