/*
 * Plays the video files found in the AdVideo storage directory while background music is stopped,
 * with a list the user can show or hide to pick a video. onCreate stops the music and fills the
 * shared path and name lists through getVideos. It sets up the list adapter and the
 * VideoController only when at least one file exists; hasVideos records that, and play and onPause
 * check it before touching the controller. Tapping a list cell sets currentIndex, calls play and
 * broadcasts the hide-list message, and each finished video then moves currentIndex on, wrapping
 * to the first. The back key asks for music to resume before finishing.
 */
package com.telvebex.menu.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import com.telvebex.common.utility.DirUtils;
import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.service.ServiceManager;
import com.telvebex.menu.ui.shared.MenuActivityBase;
import com.telvebex.menu.ui.shared.VideoController;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoActivity extends MenuActivityBase {
	private VideoController videoController = null;
	private VideoListAdapter videoListAdapter;
	private int currentIndex;
	private boolean hasVideos;

	/**
	 * Static, so getVideos fills these lists once and every later instance of the activity reuses
	 * them; arrVideos holds full paths and arrVideoNames the bare file names at the same
	 * positions.
	 */
	private static List<String> arrVideos;
	private static List<String> arrVideoNames;
	private String currentVideoPath = null;
	private ListView videoList;

	protected void onReceiveBroadcast(Context context, Intent intent,
			String progress, String broadcast) {
		super.onReceiveBroadcast(context, intent, progress, broadcast);

		// The list-cell tap in VideoListAdapter sends this same broadcast after starting playback,
		// so the list hides once a choice is made.
		if (broadcast.equals(BroadcastCenter.kBroadcastHideViewList)) {
			videoList.setVisibility(View.INVISIBLE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video);
		ServiceManager.sharedManager().stopMusic();

		// 加载视频
		this.getVideos();

		videoList = (ListView) findViewById(R.id.videoList);
		// With no files, the controller is never looked up or given listeners, and hasVideos stays
		// false so play and onPause do nothing.
		if (arrVideos.size() == 0) {
			showShortTips(R.string.no_videos);
		} else {
			this.hasVideos = true;
			videoListAdapter = new VideoListAdapter(this);
			videoList.setAdapter(videoListAdapter);

			videoController = (VideoController) findViewById(R.id.videoView);
			videoController.setMediaController(new MediaController(this));

			videoController
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Starts playback as soon as the player has prepared the file handed
							// to playVideo.
							mp.start();
						}
					});

			videoController
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// 播放下一个视频，到末尾后从头循环
							if (arrVideos.size() == 0) {
								return;
							} else {
								// Example with three videos: index 2 becomes 3, which is past the
								// last position 2, so it wraps to 0 and the first video plays
								// again.
								VideoActivity.this.currentIndex++;
								if (VideoActivity.this.currentIndex > arrVideos
										.size() - 1) {
									VideoActivity.this.currentIndex = 0;
								}
								VideoActivity.this.play();
							}
						}
					});
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Asks the music service to resume, undoing the stopMusic call in onCreate, and
			// returns true so the key is consumed here.
			ServiceManager.sharedManager().checkIfPlayMusic();
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void play() {
		if (this.hasVideos) {
			// currentIndex starts at 0 and is changed by the list tap or the completion listener,
			// both of which keep it within the list.
			this.currentVideoPath = arrVideos.get(currentIndex);
			if (StringUtils.isEmptyString(this.currentVideoPath)) {
				return;
			}
			try {
				videoController.playVideo(this.currentVideoPath);
			} catch (Exception e) {
			}
		}
	}

	public void showList(View view) {
		// Takes a View so it can serve as a click handler; each call flips the list between
		// visible and invisible.
		if (videoList.getVisibility() == View.INVISIBLE) {
			videoList.setVisibility(View.VISIBLE);
		} else {
			videoList.setVisibility(View.INVISIBLE);
		}
	}

	protected void onPause() {
		super.onPause();
		// videoController is assigned only when videos exist, so hasVideos guards against a null
		// controller here.
		if (hasVideos)
			videoController.pause();
	}

	private List<String> getVideos() {
		// Only the first call scans the directory; later calls return the cached lists even if the
		// files have changed since.
		if (arrVideos == null) {
			arrVideos = new ArrayList<String>();
			arrVideoNames = new ArrayList<String>();

			LinkedList<File> files = DirUtils
					.getAllFiles(AppStorageHelper.AdVideo);
			if (files.size() > 0) {
				for (File file : files) {
					String fileName = file.getName();
					// The path is AdVideo with the file name appended directly, with no separator
					// added here; both lists grow in the same loop, so their positions match.
					arrVideos.add(AppStorageHelper.AdVideo + fileName);
					arrVideoNames.add(fileName);
				}
			}
		}
		return arrVideos;
	}

	private class VideoListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public VideoListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return VideoActivity.arrVideos.size();
		}

		public Object getItem(int position) {
			return VideoActivity.arrVideos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.layoutInflater.inflate(
						R.layout.listcell_music, null);
			}
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.listcell_music_tvTitle);
			// Titles come from arrVideoNames, while the click plays the path at the same position
			// in arrVideos.
			tvTitle.setText(arrVideoNames.get(pos));
			// A new listener is attached on every bind because a recycled cell may now show a
			// different position.
			tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentIndex = pos;
					play();
					broadcast(BroadcastCenter.kBroadcastHideViewList);
				}
			});
			return convertView;
		}
	}
}
