package melvaro.battleship;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MotionEvent;

import melvaro.battleship.stubs.Gl_Stand_In;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: the game started as on a phone, the GL thread's frames, and touches. */
class Host {
	static final GL10 gl = Gl_Stand_In.Create();

	static BattleshipActivity Start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		BattleshipActivity main = Robolectric.buildActivity(BattleshipActivity.class).setup().get();
		// Robolectric's player never gets past the end of a looping sound: the sea ambience stays off.
		main._ambients = 0;
		main.ren.onSurfaceCreated(gl, null);
		main.ren.onSurfaceChanged(gl, main.sv.getWidth(), main.sv.getHeight());
		Frames(main, 1);
		return main;
	}

	static void Frames(BattleshipActivity main, int count) {
		for (int i = 0; i < count; i++) main.ren.onDrawFrame(gl);
		shadowOf(main.getMainLooper()).idle();
	}

	/** A touch at x, y in the renderer's 0..2 space, y growing upward, sent through the window as a phone does. */
	static void Touch(BattleshipActivity main, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x / 2 * main.sv.getWidth(), (2 - y) / 2 * main.sv.getHeight(), 0);
		main.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(main.getMainLooper()).idle();
	}

	static void Tap(BattleshipActivity main, Quad button) {
		Touch(main, MotionEvent.ACTION_DOWN, button._pos_x + button._width / 2, button._pos_y + button._height / 2);
		Touch(main, MotionEvent.ACTION_UP, button._pos_x + button._width / 2, button._pos_y + button._height / 2);
	}

	static void Tap_Cell(BattleshipActivity main, Grid grid, int col, int row) {
		float x = grid._pos_x + (col + 0.5f) * grid._quad._width, y = grid._pos_y + (row + 0.5f) * grid._quad._height;
		Touch(main, MotionEvent.ACTION_DOWN, x, y);
		Touch(main, MotionEvent.ACTION_UP, x, y);
	}

	/** Picks a game mode on the New Game screen, as the user does from the main menu. */
	static void New_Game(BattleshipActivity main, int game_mode) {
		Tap(main, main.ren._New_Game_button);
		Intent data = new Intent().putExtra("game_mode", game_mode);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		Frames(main, 1);
	}

	/** A shot by touch once the last shot's sound has ended, resolved by the next frames. */
	static void Fire(BattleshipActivity main, Grid grid, int col, int row) {
		Pass(main);
		Tap_Cell(main, grid, col, row);
		Frames(main, 20);
	}

	/** Two seconds of the host's time, then frames: sounds and animations end, the computer moves. */
	static void Pass(BattleshipActivity main) {
		shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Frames(main, 20);
	}

	/**
	 * The End screen's answer ("end" extra) to the request the game made of it. As on a phone, the game
	 * is paused while the screen is up, and stopped too unless the screen floats over it as a dialog.
	 */
	static void End_Answer(BattleshipActivity main, int end) throws Exception {
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		int theme = main.getPackageManager().getActivityInfo(intent.getComponent(), 0).getThemeResource();
		Resources.Theme style = main.getResources().newTheme();
		if (theme != 0) style.applyStyle(theme, true);
		boolean covered = !style.obtainStyledAttributes(new int[] { android.R.attr.windowIsFloating }).getBoolean(0, false);
		Instrumentation phone = ShadowInstrumentation.getInstrumentation();
		phone.callActivityOnPause(main);
		if (covered) {
			phone.callActivityOnStop(main);
			phone.callActivityOnRestart(main);
		}
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("end", end));
		phone.callActivityOnResume(main);
		Frames(main, 1);
	}
}
