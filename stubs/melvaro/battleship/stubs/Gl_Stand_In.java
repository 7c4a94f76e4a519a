/*
 * Stand-in for a GL driver (a renderer is not rebuilt): a GL10 that answers every call with its
 * type's default (0, false or null) and draws nothing, so that the game's renderer can run where
 * no GL driver exists, as under Robolectric.
 */
package melvaro.battleship.stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class Gl_Stand_In {
	public static GL10 Create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					if (type == float.class) return 0.0f;
					if (type == long.class) return 0L;
					if (type == String.class) return "GL stand-in";
					return null;
				});
	}
}
