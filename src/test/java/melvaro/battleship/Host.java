package melvaro.battleship;

import android.view.MotionEvent;

import melvaro.battleship.stubs.Gl_Stand_In;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: the game started as on a phone, the GL thread's frames, and touches. */
class Host {
	static final GL10 gl = Gl_Stand_In.Create();

	static BattleshipActivity Start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		BattleshipActivity main = Robolectric.buildActivity(BattleshipActivity.class).setup().get();
		main.ren.onSurfaceCreated(gl, null);
		main.ren.onSurfaceChanged(gl, main.sv.getWidth(), main.sv.getHeight());
		Frames(main, 1);
		return main;
	}

	static void Frames(BattleshipActivity main, int count) {
		for (int i = 0; i < count; i++) main.ren.onDrawFrame(gl);
		shadowOf(main.getMainLooper()).idle();
	}

	/** A touch at x, y in the renderer's 0..2 space, y growing upward. */
	static void Touch(BattleshipActivity main, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x / 2 * main.sv.getWidth(), (2 - y) / 2 * main.sv.getHeight(), 0);
		main.onTouchEvent(event);
		event.recycle();
	}

	static void Tap(BattleshipActivity main, Quad button) {
		Touch(main, MotionEvent.ACTION_UP, button._pos_x + button._width / 2, button._pos_y + button._height / 2);
	}

	static void Tap_Cell(BattleshipActivity main, Grid grid, int col, int row) {
		float x = grid._pos_x + (col + 0.5f) * grid._quad._width, y = grid._pos_y + (row + 0.5f) * grid._quad._height;
		Touch(main, MotionEvent.ACTION_DOWN, x, y);
		Touch(main, MotionEvent.ACTION_UP, x, y);
	}
}
