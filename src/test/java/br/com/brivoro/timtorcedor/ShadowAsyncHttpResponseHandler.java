package br.com.brivoro.timtorcedor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * loopj 1.4.4 posts a reply to the main looper through a Handler that holds its response handler
 * weakly: a garbage collection while the main thread is busy drops the reply. The app keeps no
 * other reference to its handlers, so here each one is held until the test ends.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowAsyncHttpResponseHandler {

	/**
	 * Strong references keep every handler reachable. The list only grows during a test and is
	 * emptied only by reset().
	 */
	private static final List<Object> EM_USO = new ArrayList<Object>();

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void __constructor__() {
		// The handler is held before the real constructor runs, so it stays held even if that
		// constructor throws.
		synchronized (EM_USO) {
			EM_USO.add(real);
		}
		Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
	}

	/**
	 * Robolectric calls this between tests, so no test keeps the previous one's handlers.
	 */
	@Resetter
	public static void reset() {
		synchronized (EM_USO) {
			EM_USO.clear();
		}
	}
}
