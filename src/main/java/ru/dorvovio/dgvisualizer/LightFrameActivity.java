/*
 * Builds a VisualizerSurfaceView, passing this activity as both arguments, and makes it the whole
 * content view.
 */
package ru.dorvovio.dgvisualizer;

import android.app.Activity;
import android.os.Bundle;

import app.ui.VisualizerSurfaceView;

public class LightFrameActivity extends Activity {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new VisualizerSurfaceView(this, this));
	}

} // end of class
