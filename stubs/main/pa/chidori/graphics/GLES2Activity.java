/*
 * Stand-in for the game engine's Java activity (the engine is not rebuilt here).
 * The real one renders the game into view3d; this one renders nothing.
 */
package pa.chidori.graphics;

import android.app.Activity;
import android.view.SurfaceView;

public class GLES2Activity extends Activity {

	/** The surface the engine draws on; the game's activity sets it from its layout. */
	public SurfaceView view3d;
}
