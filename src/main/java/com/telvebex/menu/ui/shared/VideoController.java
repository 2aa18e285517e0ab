/*
 * Loads a video path into the VideoView and takes focus; playVideo does not itself call start().
 */
package com.telvebex.menu.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video screen's player.
 */
public class VideoController extends VideoView {

	public VideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void playVideo(String path) {
		setVideoPath(path);
		requestFocus();
	}
}
