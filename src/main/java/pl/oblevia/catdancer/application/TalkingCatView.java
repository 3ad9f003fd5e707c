/*
 * Drives a full-screen animated cat from frame tables in Consts: each frame is a JPEG read from
 * app-private storage, and most animations come with an MP3 from assets played through a
 * MediaPlayer. Drawing schedules itself. onDraw draws the current bitmap, drawPattern advances the
 * frame and repeat counters and loads the next bitmap, and drawRunner is reposted for whatever
 * remains of the frame time. runAnimationNo is the switch that taps, drags, external buttons and
 * player callbacks all use: it resets the counters, starts or stops sound, reloads the bitmap,
 * restarts the loop and notifies the listener. A tap can start microphone recording, which is
 * polled until quiet and then replayed through SoundEnv while the talking animation loops for
 * about the recording's length.
 */
package pl.oblevia.catdancer.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.talvitia.openal.Buffer;
import org.talvitia.openal.SoundEnv;
import org.talvitia.openal.Source;

import pl.oblevia.catdancer.R;
import pl.oblevia.catdancer.conf.Consts;
import pl.oblevia.catdancer.util.ExtAudioRecorder;
import pl.oblevia.catdancer.util.InAppBillingActivity;

/**
 * The OnGestureListener methods at the bottom only return false or do nothing; taps reach
 * proccessTap through the separate listener built in initApplication.
 */
public class TalkingCatView extends View
		implements
			GestureDetector.OnGestureListener,
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener,
			MediaPlayer.OnErrorListener {
	
	private OnShowAdvListener onShowAdvListener;
	/**
	 * A dedicated handler, so hiding the view can cancel the amplitude polling with
	 * removeCallbacks without affecting other posted work.
	 */
	private final Handler checkSoundHandler = new Handler();

	private OnAnimationChangedListener onAnimationChangedListener;
	/**
	 * This relative name is used both to build PATH_NAME under getFilesDir and for deleteFile
	 * after playback.
	 */
	private final String FILE_NAME = "sound.wav";
	private String PATH_NAME;
	private ExtAudioRecorder recorder;
	private boolean isRecording = false;
	/**
	 * Null whenever no recording is running; recordingMilis returns -1 in that case.
	 */
	private Date startRecordingTime = null;

	private boolean visible = true;
	private Context context;
	private int currentFrame = 0;
	/**
	 * Row index into Consts.appAnimationFrames, appAnimationTimes and appAnimationRepeats; 0 is
	 * the idle animation that most touch checks require.
	 */
	public int currentAnimation = 0;
	private int currentRepeat = 0;
	private GestureDetector gestureDetector;
	private Bitmap animationBitmap = null;
	private int screenWidth;
	private int screenHeight;
	private Paint paint = new Paint();
	/**
	 * Range 0 to 1, taken from the 0 to 100 "volume" preference, so the default of 50 gives 0.5.
	 */
	private float volume = .5f;
	private boolean isPremium = false;
	/**
	 * Makes button 3 alternate between animations 7 and 8.
	 */
	private boolean button3WasPressed = false;
	/**
	 * -1 means no limit; stopRecording sets it so that drawPattern ends the talking loop after a
	 * computed number of passes.
	 */
	private int animTalkRepeats = -1;

	/**
	 * Maps a sound number to the time in ms when randomFile last picked it.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Long> selections;
	/**
	 * The same bookkeeping as selections, but for randomAnimation.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Long> selectedAnimations;

	/**
	 * The current player or null. Several touch checks treat null as "no sound in progress", and
	 * onCompletion sets it back to null.
	 */
	private MediaPlayer mp;

	/**
	 * Loads only the first frame. initApplication is not called here, so the gesture detector,
	 * recording path, paint and stored settings are set up only by the two constructors below.
	 */
	public TalkingCatView(Context context) {
		super(context);
		selections = new HashMap<Integer, Long>(42);
		selectedAnimations = new HashMap<Integer, Long>(42);
		this.context = context;

		try {
			prepareBitmap();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public TalkingCatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selections = new HashMap<Integer, Long>(42);
		selectedAnimations = new HashMap<Integer, Long>(42);
		this.context = context;

		initApplication();
	}

	public TalkingCatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		selections = new HashMap<Integer, Long>(42);
		selectedAnimations = new HashMap<Integer, Long>(42);
		this.context = context;

		initApplication();
	}

	public void setOnAnimationChangedListener(OnAnimationChangedListener l) {
		this.onAnimationChangedListener = l;
	}

	public void setOnShowAdvListener(OnShowAdvListener l) {
		this.onShowAdvListener = l;
	}

	/**
	 * Reads settings, schedules a first talking animation, prepares the paint and recording path,
	 * and builds the tap detector.
	 */
	private void initApplication() {
		
		SharedPreferences	settings = PreferenceManager.getDefaultSharedPreferences(context);
		volume = .01f * settings.getInt("volume", 50);
		isPremium = settings.getBoolean("full_version" ,false);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Two seconds after start, animation 1 runs with a sound numbered from 1 to 5,
				// since nextInt(5) gives 0 to 4.
				runAnimationNo(1, 0,
						new Random().nextInt(5) + 1,
						0);

			}
		}, 2000);

		paint.setAntiAlias(true);
		paint.setColor(Color.argb(128, 128, 255, 255));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(10f);

		PATH_NAME = context.getFilesDir() + File.separator + FILE_NAME;
		// Only confirmed single taps are forwarded. Android passes the down event to
		// onSingleTapConfirmed, so its action is ACTION_DOWN, which proccessTap requires for every
		// region.
		gestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onSingleTapConfirmed(
							MotionEvent e) {
						TalkingCatView.this.proccessTap(
								(int) e.getX(),
								(int) e.getY(),
								e.getAction());
						return super.onSingleTapConfirmed(e);
					}

					@Override
					public boolean onDoubleTap(
							MotionEvent e) {
						return false;
					}
				}
		);

	}

	/** Loads the current frame's bitmap and returns the time it took in milliseconds. */
	private long prepareBitmap() throws IOException {

		// The load time is measured so that onDraw can subtract it from the frame's display time.
		long milisStart = Calendar.getInstance().getTimeInMillis();
		// The current volume is reapplied to the player on every frame load, so a changed volume
		// takes effect at the next frame.
		if (mp != null) {
			mp.setVolume(volume, volume);
		}
		InputStream input = null;
		try {
			// A frame value of 37, for example, gives "_37.jpg", which openFileInput reads from
			// the app's private files directory.
			final String frameImage = String
					.format(Locale.getDefault(), "_%d.jpg",
							Consts.appAnimationFrames[currentAnimation][currentFrame]);
			if (frameImage == null || frameImage.length() == 0) {
				return 0;
			}
			input = context.openFileInput(frameImage);

			// If opening throws, the exception is caught below and animationBitmap keeps the
			// previous frame. A stream that fails to decode yields null, and drawPattern then
			// skips drawing.
			animationBitmap = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		final long milisEnd = Calendar.getInstance().getTimeInMillis();
		return milisEnd - milisStart;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Takes a View visibility constant. This is not View's two-argument callback, so it runs only
	 * when called directly.
	 */
	public void onVisibilityChanged(int visible) {
		try {
			// The flag also decides whether onDraw reposts drawRunner, so a hidden view stops its
			// own draw loop.
			this.visible = visible == View.VISIBLE;
			if (this.visible) {

				// When shown again, the settings are reloaded and the view returns to idle without
				// sound. When hidden, drawing, the quiet check, recording and playback all stop.
				post(drawRunner);
				SharedPreferences	settings = PreferenceManager.getDefaultSharedPreferences(context);
				volume = .01f * settings.getInt("volume", 50);
				isPremium = settings.getBoolean("full_version" ,false);
				if (mp != null) {
					mp.setVolume(volume, volume);
				}
				// Animation 0 with sound -1 also stops any sound that is still playing.
				runAnimationNo(0, 0, -1, 0);

			} else {
				removeCallbacks(drawRunner);
				checkSoundHandler.removeCallbacks(checkSoundRunnable);
				// Stopping here skips stopRecording, so there is no playback and animTalkRepeats
				// is left unchanged.
				if (isRecording) {
					recorder.stop();
					recorder.reset();
					isRecording = false;
				}
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Hit regions are fractions of the view size and are created only here, once the view has
		// been sized. For a 1080x1920 view, rAnim4 becomes (164, 946, 779, 1585) after int
		// truncation.
		screenWidth = w;
		screenHeight = h;
		rAnim4 = new Rect((int) (0.152 * screenWidth),
				(int) (0.493 * screenHeight),
				(int) (0.722 * screenWidth),
				(int) (0.826 * screenHeight));

		rAnim5 = new Rect((int) (0.736 * screenWidth),
				(int) (0.396 * screenHeight),
				1 * screenWidth,
				(int) (0.865 * screenHeight));

		rAnim7 = new Rect((int) (0.022 * screenWidth),
				(int) (0.229 * screenHeight),
				(int) (0.994 * screenWidth),
				(int) (0.764 * screenHeight)
				);

		rAnim8 = new Rect((int) (0.152 * screenWidth),
				(int) (0.135 * screenHeight),
				(int) (0.722 * screenWidth),
				(int) (0.481 * screenHeight)
				);

		rInApp = new Rect((int) (0.281 * screenWidth),
				(int) (0.783 * screenHeight),
				(int) (0.845 * screenWidth),
				1 * screenHeight);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Reposting this runnable with a delay is the frame timer. Calling removeCallbacks before each
	 * repost keeps at most one pending draw.
	 */
	private final Runnable drawRunner = new Runnable() {
		public void run() {
			invalidate();
		}
	};
	/**
	 * rAnim4 taps start animation 3, rAnim5 drags drive animation 4, rAnim7 drags drive animation
	 * 5, rAnim8 taps start recording, and rInApp taps during animation 6 open the purchase screen.
	 */
	private Rect rAnim4;
	private Rect rAnim5;
	private Rect rAnim7;
	private Rect rAnim8;
	private Rect rInApp;

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		removeCallbacks(drawRunner);
		// Read before drawPattern advances the frame, so the delay belongs to the frame about to
		// be shown. With frameTime 100 and a 30 ms load, the next draw comes in 70 ms; a 120 ms
		// load gives 0.
		final int frameTime = Consts.appAnimationTimes[currentAnimation][currentFrame];
		long prepareTime = drawPattern(canvas);
		if (visible)
			postDelayed(drawRunner,
					prepareTime > frameTime
							? 0
							: frameTime
									- prepareTime);
	}

	/** Draws the current frame, advances the animation and loads the next frame. */
	private long drawPattern(Canvas canvas) {
		// Captured before prepareBitmap at the end replaces animationBitmap with the next frame.
		final Bitmap b = animationBitmap;
		final int frameLength = Consts.appAnimationFrames[currentAnimation].length - 1;
		Log.e("Anim-frame-repeat: ",
				currentAnimation + "-"
						+ currentFrame
						+ "-" + currentRepeat
						+ "   "
						+ Consts.appAnimationFrames[currentAnimation][currentFrame]);
		if (currentFrame < frameLength)
			currentFrame++;
		else
			currentFrame = 0;

		// Frame 0 here means one full pass has just ended.
		if (currentFrame == 0) {
			Log.e("CURRENT_REPEAT VS ANIMTALKREPEAT ", currentRepeat
					+ " " +
					animTalkRepeats);

			// When the talking loop has reached its computed count, the view goes idle and another
			// talk with a sound numbered from 6 to 10 is scheduled two seconds later.
			if (currentRepeat == animTalkRepeats) {
				animTalkRepeats = -1;
				currentAnimation = 0;
				currentFrame = 0;

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runAnimationNo(1, 0,
								new Random().nextInt(5) + 6,
								0);

					}
				}, 2000);

			}
			// A negative repeat count loops forever. With a count of 2, wraps raise currentRepeat
			// from 0 to 1 and then 2, and the third wrap returns to idle, so three passes play.
			if (currentRepeat >= Consts.appAnimationRepeats[currentAnimation] && Consts.appAnimationRepeats[currentAnimation] >= 0) {
				currentAnimation = 0;
				currentRepeat = 0;

			} else
				currentRepeat++;
		}

		// The bitmap is stretched to the whole view without keeping its aspect ratio.
		final Rect dest = new Rect(0, 0,
				screenWidth,
				screenHeight);

		if (b != null)
			canvas.drawBitmap(b, null, dest, null);

		try {
			// The next frame is loaded now, so its load time is returned to onDraw and taken off
			// the delay.
			return prepareBitmap();

		} catch (IOException e2) {
			e2.printStackTrace();
			return 0;
		}
	}

	/**
	 * A sound of -1 means none and stops the current player. The offset delays both the player's
	 * preparation and the first draw.
	 */
	private void runAnimationNo(int no, int frame,
			int sound, int offset) {
		currentFrame = frame;
		currentAnimation = no;
		currentRepeat = 0;
		if (sound != -1)
			createPlayer(
					String.format(
							Locale.getDefault(),
							"dzwiek%d.mp3",
							sound),
					offset);
		else if (mp != null && mp.isPlaying()) {
			mp.stop();
		}
		removeCallbacks(drawRunner);
		try {
			prepareBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
		postDelayed(drawRunner, offset);
		if (onAnimationChangedListener != null) {
			onAnimationChangedListener.OnAnimationChanged(no);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Move events go straight to proccessMove and bypass the gesture detector.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			proccessMove((int) event.getX(),
					(int) event.getY(),
					MotionEvent.ACTION_MOVE);
		} else if (event.getAction() ==
				MotionEvent.ACTION_UP) {
			// MediaPlayer.stop does not trigger onCompletion, so releasing during animation 4 or 5
			// resets the state here instead. The player object stays non-null.
			if (mp != null && mp.isPlaying() && currentAnimation == 4) {
				mp.stop();

				currentAnimation = 0;
				currentFrame = 0;
				currentRepeat = 0;
			} else if (mp != null && mp.isPlaying() && currentAnimation == 5) {
				mp.stop();
				currentAnimation = 11;
				currentFrame = 0;
				currentRepeat = 0;
			} else
				gestureDetector.onTouchEvent(event);
		} else {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the rest of each touch sequence coming to this view.
		return true;
	}

	/**
	 * The three checks are independent rather than else-if, so one tap could match more than one
	 * region.
	 */
	private void proccessTap(int x, int y, int action) {
		if (rAnim4.contains(x, y)
				&& currentAnimation == 0
				&& action == MotionEvent.ACTION_DOWN) {

			runAnimationNo(3, 0, 11, 0);
		}

		if (rInApp.contains(x, y)
				&& currentAnimation == 6
				&& action == MotionEvent.ACTION_DOWN) {
			// A non-premium user gets the billing screen, with the string resource id passed as an
			// extra; a premium user only sees a toast.
			if (!isPremium) {
				Intent intent = new Intent(
						getContext(),
						InAppBillingActivity.class
						);
				intent.putExtra("resourceID",
						R.string.getfullversionMilk_info
						);
				getContext()
						.startActivity(intent);
			} else {
				Toast
						.makeText(
								getContext(),
								getContext().getString(
										R.string.arleady_owned),
								Toast.LENGTH_LONG)
						.show();
			}
		}

		// Recording starts only from idle with no sound playing, after a 50 ms delay.
		if (rAnim8.contains(x, y) && currentAnimation == 0
				&& action == MotionEvent.ACTION_DOWN
				&& (mp == null || !mp.isPlaying())) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startRecording();
				}
			}, 50);
		}

	}

	private void proccessMove(int x, int y, int action) {
		if (rAnim5.contains(x, y) && currentAnimation == 0
				&& MotionEvent.ACTION_MOVE == action) {
			// The first drag into rAnim5 while idle starts animation 4 with its sound. Later moves
			// restart it only after onCompletion has set mp to null.
			runAnimationNo(4, 0, 13, 0);
		} else if (rAnim5.contains(x, y) && currentAnimation == 4
				&& MotionEvent.ACTION_MOVE == action &&
				mp == null
		) {
			runAnimationNo(4, 0, 13, 0);
		}

		// Animation 11 is reached through button 1 or by releasing during animation 5; dragging in
		// rAnim7 then starts animation 5.
		if (rAnim7.contains(x, y) && currentAnimation == 11
				&& MotionEvent.ACTION_MOVE == action) {
			runAnimationNo(5, 0, 14, 0);
		} else if (rAnim7.contains(x, y) && currentAnimation == 5
				&& MotionEvent.ACTION_MOVE == action
				&& mp == null) {
			runAnimationNo(5, 0, 14, 0);
		}
	}

	/**
	 * Ids without a case, such as 6, do nothing. Id 7 reports the current animation to the ad
	 * listener before going idle.
	 */
	public void onButtonPressed(int id) {
		Log.e("Clicked Button:", String.valueOf(id));
		switch (id) {
			case 1 :
				runAnimationNo(11, 0, -1, 0);
				break;
			case 2 :
				runAnimationNo(6, 0, 15, 0);
				break;
			case 3 :
				if (!button3WasPressed) {
					runAnimationNo(7, 0, 16, 0);
					button3WasPressed = true;
				} else {

					runAnimationNo(8, 0, 17, 0);
					button3WasPressed = false;
				}
				break;
			case 4 :
				runAnimationNo(9, 0, 18, 0);
				break;
			case 5 :
				runAnimationNo(10, 0, 19, 0);
				break;
			case 7 :
				if (onShowAdvListener != null){
					onShowAdvListener.OnShowAdv(currentAnimation);
				}
				runAnimationNo(0, 0, -1, 0);
		}

	}

	private void startRecording() {
		try {
			// The steps must run in order: output file, prepare, start. Only IllegalStateException
			// is caught, and it leaves isRecording false.
			recorder = ExtAudioRecorder.getInstanse(false);
			recorder.setOutputFile(PATH_NAME);
			recorder.prepare();
			recorder.start();
			isRecording = true;
			startRecordingTime = new Date();
			// Animation 2 plays silently during recording, and the first amplitude check follows
			// one second later.
			runAnimationNo(2, 0, -1, 0);
			checkSoundHandler
					.postDelayed(checkSoundRunnable, 1000);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void stopRecording() {


		// The duration is taken before the state is cleared, because it drives animTalkRepeats
		// below.
		final long milisSound = new Date().getTime() - startRecordingTime.getTime();
		recorder.stop();
		recorder.reset();
		isRecording = false;
		startRecordingTime = null;
		try {
			// Play the recording back with a raised pitch
			final SoundEnv env = SoundEnv.getInstance(context);
			Buffer snd = env.addBuffer("sound");
			Source sound = env.addSource(snd);

			sound.setPitch(1.5f);
			sound.setGain(1.3f);
			sound.play(false);

			// The recorded file is deleted right after playback is started.
			context.deleteFile(FILE_NAME);
			// Number of talking animation repeats that covers the recording length (200 ms per frame)
			final int framesToRemove = (int) (milisSound - Consts.appAnimationFrames[1].length * 200 * Math.floor(milisSound / (Consts.appAnimationFrames[1].length * 200))) / 200;
			// With 10 frames and 4500 ms, one pass is 2000 ms and the remainder is 500 ms, so
			// framesToRemove is 2. 2 / 10 gives 0, and animTalkRepeats is ceil(2.25) − 0 + 1 = 4.
			final int framesToRemoveToRepeats = framesToRemove / Consts.appAnimationFrames[1].length;
			currentRepeat = 0;
			animTalkRepeats = (int) Math.ceil(milisSound / (Consts.appAnimationFrames[1].length * 200.0))
					- framesToRemoveToRepeats + 1;
			Log.e("==== REPEATS:", String.valueOf(animTalkRepeats));
			// No player is created here; the sound comes from the SoundEnv source started above.
			runAnimationNo(1, 0, -1, 0

			);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Stops recording once the input gets quiet or after 15 seconds. */
	private final Runnable checkSoundRunnable = new Runnable() {
		@Override
		public void run() {
			// If recording was stopped elsewhere, polling ends here without rescheduling.
			if (isRecording) {
				int amp = recorder.getMaxAmplitude();
				// A reading of exactly 0 is not treated as quiet. Recording ends only on a nonzero
				// amplitude below 500 or after 15000 ms; otherwise the check repeats every 100 ms.
				if ((amp > 0 && amp < 500) ||
						recordingMilis() > 15000

				) {
					stopRecording();
				} else {

					checkSoundHandler
							.postDelayed(this, 100);
				}
			}
		}
	};

	public long recordingMilis() {
		if (startRecordingTime == null)
			return -1;
		else {
			return new Date().getTime() - startRecordingTime.getTime();
		}
	}

	/**
	 * Replaces any earlier player, loads an asset through its file descriptor, and prepares
	 * asynchronously after delayMSec. onPrepared then starts playback.
	 */
	public void createPlayer(final String pathToFile,
			int delayMSec) {

		try {
			if (mp != null)
				mp.release();
			mp = null;

			mp = new MediaPlayer();
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			mp.setOnErrorListener(this);

			final AssetFileDescriptor afd = context
					.getAssets()
					.openFd(pathToFile);
			if (mp != null && afd != null) {
				mp.setDataSource(
						afd.getFileDescriptor(),
						afd.getStartOffset(),
						afd.getLength());
				afd.close();

				mp.setVolume(volume, volume);
				Log.e("Prepare", "prepare");

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// This reads the field at run time, so if another createPlayer call
						// replaced mp in the meantime, the newest player is the one prepared.
						mp.prepareAsync();
					}
				}, delayMSec);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Picks a random number in [fileFrom, fileTo] that was not picked in the last MILIS_OFFSET ms.
	 * If the whole range was picked recently, its history is cleared first, so the retry loop
	 * always finds a number. For example, with range 1 to 3 all picked within the offset, the
	 * history is cleared and any of the three may come back.
	 */
	private String randomFile(int fileFrom, int fileTo,
			boolean checkTimeout,
			int MILIS_OFFSET) {
		if (checkTimeout) {
			long timeStamp = new Date().getTime();
			int i = fileFrom;
			boolean possible = false;
			for (; i <= fileTo; i++) {
				Long val = selections.get(i);
				if (val == null ||
						val + MILIS_OFFSET < timeStamp) {
					possible = true;
					break;
				}
			}
			if (!possible) {
				for (i = fileFrom; i <= fileTo; i++) {
					selections.remove(i);
				}
			}
			int selected;
			do {
				selected = (int) Math
						.floor(Math.random() * (fileTo - fileFrom + 1) + fileFrom);
			} while (selections.containsKey(selected) &&
					selections.get(selected) + MILIS_OFFSET >= timeStamp);
			selections.put(selected, timeStamp);
			return "dzwiek" + selected + ".mp3";
		}
		// Without the timeout check, the choice is plain random and the history is not updated.
		final int selected = (int) Math
				.floor(Math.random() * (fileTo - fileFrom + 1) + fileFrom);
		return "dzwiek" + selected + ".mp3";
	}

	/**
	 * Works like randomFile, but tracks selectedAnimations and returns the number itself.
	 */
	private int randomAnimation(int from, int to,
			boolean checkTimeout,
			int MILIS_OFFSET) {
		if (checkTimeout) {
			long timeStamp = new Date().getTime();
			int i = from;
			boolean possible = false;
			for (; i <= to; i++) {
				Long val = selectedAnimations.get(i);
				if (val == null ||
						val + MILIS_OFFSET < timeStamp) {
					possible = true;
					break;
				}
			}
			if (!possible) {
				for (i = from; i <= to; i++) {
					selectedAnimations.remove(i);
				}
			}
			int selected;
			do {
				selected = (int) Math
						.floor(Math.random() * (to - from + 1) + from);
			} while (selectedAnimations.containsKey(selected) &&
					selectedAnimations.get(selected) + MILIS_OFFSET >= timeStamp);
			selectedAnimations.put(selected, timeStamp);
			return selected;
		}
		return (int) Math
				.floor(Math.random() * (to - from + 1) + from);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// The parameter shadows the field; it is the player whose prepareAsync has just finished.
		mp.start();

	}

	/**
	 * runAnimationNo calls this with every new animation number.
	 */
	public interface OnAnimationChangedListener {
		public void OnAnimationChanged(int animationNumber);
	}

	public interface OnShowAdvListener {
		public void OnShowAdv(int animationNumber);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (currentAnimation != 5)
			onShowAdvListener.OnShowAdv(currentAnimation);
		currentAnimation = currentAnimation == 5 ? 11 : 0;
		runAnimationNo(currentAnimation, 0, -1, 0);
		mp.release();
		this.mp = null;

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("error", "Error");
		// Returning false lets MediaPlayer go on to call onCompletion, so an error resets the
		// animation the same way a normal end does.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
