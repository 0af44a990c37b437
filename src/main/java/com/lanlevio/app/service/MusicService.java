/*
 * Plays the audio of a list of stories in a background Android service through one MediaPlayer,
 * driven by the start intent and by EventManager events. onStartCommand takes the list and start
 * index from intent extras. The event listener routes previous, next, play/pause, jump-to-index
 * and seek requests to the navigation methods and answers state queries with reply events. play
 * resets the player and prepares it asynchronously, and onPrepared then calls resume to start
 * playback and announce it. A one-second timer posts to handler while audio plays, and handler
 * broadcasts position and duration.
 */
package com.lanlevio.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.application.library.log.DLOG;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.entry.Story;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "MusicService";

	/**
	 * Set from the start intent; storyCount caches its size and is updated only when the list is
	 * non-null.
	 */
	private List<Story> storyList = null;

	/**
	 * -1 means nothing has been chosen yet; each navigation method clamps it to 0 before moving.
	 */
	private int currentIndex = -1;

	private int storyCount = 0;

	private Story story = null;

	private MediaPlayer mediaPlayer = null;

	/**
	 * Position in milliseconds saved by pause; a nonzero value makes playSong resume instead of
	 * restarting, and every track change or completion sets it back to 0.
	 */
	private int currentTime = 0;

	private Timer mTimer = new Timer();

	public MusicService() {
	}

	@Override
	public void onCreate() {
		DLOG.e(TAG, "onCreate");
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		registEvent();
		// Ticks every 1000 ms starting immediately, on the Timer's own thread; onDestroy cancels
		// it.
		mTimer.schedule(timerTask, 0, 1000);
		super.onCreate();
	}

	/**
	 * The same listener is registered for eight tags, and unregistEvent removes those same eight,
	 * so the two lists must change together.
	 */
	private void registEvent() {
		EventManager.ins().registListener(EventTag.GO_PREVIOUS,
				eventListener);
		EventManager.ins().registListener(EventTag.GO_NEXT,
				eventListener);
		EventManager.ins().registListener(EventTag.GO_PLAY_OR_PAUSE,
				eventListener);
		EventManager.ins().registListener(EventTag.GO_INDEX,
				eventListener);
		EventManager.ins().registListener(EventTag.GO_PROCESS,
				eventListener);
		EventManager.ins().registListener(EventTag.ON_GET_CURRENT_PLAY,
				eventListener);
		EventManager.ins()
				.registListener(EventTag.ON_GET_PLAY_STATED,
						eventListener);
		EventManager.ins().registListener(EventTag.ON_GOTO_CURRENT_PLAY,eventListener);
	}

	EventListener eventListener = new EventListener() {
		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			switch (what) {
			case EventTag.GO_PREVIOUS:
				preSong();
				break;
			case EventTag.GO_NEXT:
				nextSong();
				break;
			case EventTag.GO_PLAY_OR_PAUSE:
				playSong();
				break;

			case EventTag.GO_INDEX:
				// This event carries the list position as an Integer in dataobj rather than in
				// arg1.
				int clickSongPosition = (Integer) dataobj;
				playSongByPositon(clickSongPosition);
				break;
			case EventTag.GO_PROCESS:
				int currentPostion =  arg1;
				// arg1 is a percentage: with a 200000 ms duration and arg1 of 25 this seeks to
				// 200000*25/100 = 50000 ms; multiplying before dividing keeps integer division
				// from truncating to 0.
				mediaPlayer.seekTo(mediaPlayer.getDuration()*currentPostion/100);
				break;
			case EventTag.ON_GET_CURRENT_PLAY:
				EventManager.ins().sendEvent(
						EventTag.GET_CURRENT_PLAY,
						currentIndex, mediaPlayer.isPlaying() ? 1 : 0,
						storyList);
				break;
			case EventTag.ON_GOTO_CURRENT_PLAY:
				EventManager.ins().sendEvent(
						EventTag.GET_GOTO_CURRENT_PLAY_DETAIL,
						currentIndex, mediaPlayer.isPlaying() ? 1 : 0,
						storyList);
				break;
			case EventTag.ON_GET_PLAY_STATED:
				EventManager.ins().sendEvent(EventTag.GET_PLAY_STATED, 0 , 0 ,mediaPlayer.isPlaying()) ;
				break;
			default:
				break;
			}
		}
	};	

	private void unregistEvent() {
		EventManager.ins().removeListener(EventTag.GO_PREVIOUS,
				eventListener);
		EventManager.ins().removeListener(EventTag.GO_NEXT,
				eventListener);
		EventManager.ins().removeListener(EventTag.GO_PLAY_OR_PAUSE,
				eventListener);
		EventManager.ins().removeListener(EventTag.GO_INDEX,
				eventListener);
		EventManager.ins().removeListener(
				EventTag.GO_PROCESS, eventListener);
		
		EventManager.ins().removeListener(
				EventTag.ON_GET_CURRENT_PLAY, eventListener);
		EventManager.ins().removeListener(
				EventTag.ON_GOTO_CURRENT_PLAY, eventListener);
		EventManager.ins().removeListener(
				EventTag.ON_GET_PLAY_STATED, eventListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable, so it is controlled only through start
		// intents and events.
		return null;
	}
	
	public static final String INDEX = "index";

	public static final String MUSIC_INTENT_KEY = "storyList";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			List<Story> dataList = (List) intent
					.getSerializableExtra(MUSIC_INTENT_KEY);
			int newIndex = intent.getIntExtra(INDEX, 0);
			storyList = dataList;
			if (storyList != null) {
				storyCount = storyList.size();
			}
			DLOG.e(TAG, "onStartCommand");
			currentIndex = newIndex;
			// When the requested story has the same id as the current one, playback is not
			// restarted: a playing story is only announced, and a prepared but paused one is
			// resumed; any other story is loaded from its beginning.
			if(story !=null && dataList.get(newIndex).getId().equals(story.getId())){
				story = storyList.get(currentIndex);
				if (mediaPlayer.isPlaying()) {
					EventManager.ins().sendEvent(
							EventTag.SEND_CURRENT_STORY_PLAYING, 0 ,0,
							story);

				}else if (isPrepared) {
					resume();
				}
			}else{
			story = storyList.get(currentIndex);
			playSongByPositon(currentIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			// The list is cleared only when a player existed.
			storyList = null;
		}
		mTimer.cancel();
		unregistEvent();
	}

	private void play(String musicUrl) {
		// Cleared until onPrepared runs, so handler skips progress reports while the new source
		// loads.
		isPrepared = false;
		// reset returns the player to the idle state, which setDataSource requires whatever state
		// it was in before.
		mediaPlayer.reset();
		try {
			// With an empty URL the player stays reset and no ON_PLAY event is sent.
			if (!TextUtils.isEmpty(musicUrl)) {
				mediaPlayer.setDataSource(getApplicationContext(),
						Uri.parse(musicUrl));
				mediaPlayer.prepareAsync();
				EventManager.ins().sendEvent(EventTag.ON_PLAY, 0 ,0,null);
			}
		} catch (IOException e) {
			DLOG.e(TAG, "网络错误,播放失败");
		}
	}

	private void pause() {
		if (mediaPlayer.isPlaying()) {
			// The position is saved before pausing so resume can seek back to it.
			currentTime = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		}
		EventManager.ins().sendEvent(
				EventTag.GET_PLAY_STATED, 0,0,
				mediaPlayer.isPlaying());

		EventManager.ins().sendEvent(EventTag.ON_PAUSE, 0 ,0,null);
	}

	private void resume() {
		mediaPlayer.start();
		// The saved position is restored after start; a value of 0 leaves playback at the
		// beginning.
		if (currentTime > 0) {
			mediaPlayer.seekTo(currentTime);
		}
		EventManager.ins().sendEvent(
				EventTag.GET_PLAY_STATED, 0 ,0,
				mediaPlayer.isPlaying());
		EventManager.ins().sendEvent(EventTag.ON_PLAY,0 ,0 , null);
	}

	private void stop() {
		mediaPlayer.stop();
		try {
			// A stopped MediaPlayer must be prepared again before it can start, so prepare runs
			// synchronously here.
			mediaPlayer.prepare();
		} catch (IOException e) {
			DLOG.e(TAG, "音乐停止异常");
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DLOG.e(TAG, "onError==what==" + what + "===extra==" + extra);
		EventManager.ins().sendEvent(EventTag.ON_STOP,0 ,0 , null);
		// Returning false lets MediaPlayer go on to call onCompletion, which advances to the next
		// story after ON_STOP is sent.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		DLOG.e(TAG, "onCompletion");
		// Cleared so the next story does not seek to the finished one's position.
		currentTime = 0;
		EventManager.ins().sendEvent(EventTag.ON_COMPLETE, 0 ,0,null);
		nextSong();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		resume();
		DLOG.e(TAG, "onPrepared====");
	}

	private void playSong() {
		if (mediaPlayer.isPlaying()) {
			pause();
		} else {
			// A nonzero currentTime means a paused track exists; otherwise the current story is
			// played from the start.
			if (currentTime > 0) {
				resume();
			} else {
				if(story!=null){
				play(story.getAudioUrl());
				}
			}
		}
	}

	private void nextSong() {
		currentTime = 0;
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		if (storyCount > 0) {
			// With 3 stories, index 1 moves to 2, and index 2 wraps to 0 in the else branch.
			if (currentIndex < storyCount-1) {
				currentIndex++;
				story = storyList.get(currentIndex);
				play(story.getAudioUrl());
			} else {
				// wrap around to the start of the list
				currentIndex = 0;
				story = storyList.get(0);
				play(story.getAudioUrl());
			}
		}
	}

	private void playSongByPositon(int index) {
		currentTime = 0;
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		// An index at or past storyCount is ignored and playback is left unchanged.
		if (storyCount > 0 && index < storyCount) {
			currentIndex = index;
			if (currentIndex < storyCount) {
				story = storyList.get(currentIndex);
				play(story.getAudioUrl());
			} else {
				story = storyList.get(0);
				play(story.getAudioUrl());
			}
		}
	}

	private void preSong() {
		currentTime = 0;
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		if (storyCount > 0) {
			// From index 0 the index drops to -1, so the else branch replays the first story
			// instead of wrapping to the last.
			currentIndex--;
			if (currentIndex >= 0) {
				story = storyList.get(currentIndex);
				play(story.getAudioUrl());

			} else {
				currentIndex = 0;
				story = storyList.get(0);
				play(story.getAudioUrl());
			}
		}
	}

	boolean isPrepared = false;

	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						// The timer thread only posts a message; reading the player and sending
						// events happen on the handler's thread.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mediaPlayer != null && isPrepared) {
				int currentPosition = mediaPlayer.getCurrentPosition();
				int currentDuration = mediaPlayer.getDuration();
				// A position of 0 is not reported, so no progress event is sent until playback has
				// actually advanced.
				if (currentPosition > 0) {
					EventManager.ins().sendEvent(
							EventTag.ON_PLAY_PROCESS_CHANGED,
							currentPosition, currentDuration,
							null);
				}
			}
		}
	};
}
