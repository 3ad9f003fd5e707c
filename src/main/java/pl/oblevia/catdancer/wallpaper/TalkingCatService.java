/*
 * Live wallpaper that plays a frame animation read from app-private files, drawing each frame
 * full-screen with optional headdress and neckdress overlays on top. The engine drives itself
 * through drawRunner on a Handler: draw paints the already-decoded bitmaps, advances the frame,
 * decodes the files for the next frame, then reposts itself after that frame's duration minus the
 * decode time. Visibility changes re-read the background and accessory choices from default shared
 * preferences to pick the animation row, and hiding the wallpaper stops the loop. On first run the
 * engine starts LauncherActivity and paints a pending message instead of animating. Once files are
 * marked present, a double tap opens TalkingCatActivity.
 */
package pl.oblevia.catdancer.wallpaper;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import pl.oblevia.catdancer.R;
import pl.oblevia.catdancer.application.LauncherActivity;
import pl.oblevia.catdancer.application.TalkingCatActivity;
import pl.oblevia.catdancer.conf.Consts;

public class TalkingCatService extends WallpaperService 
{
	/**
	 * Holds the most recently created engine; each onCreateEngine call replaces it.
	 */
	private TalkingCatWallpapperEngine _engine;

	@Override
	public Engine onCreateEngine() 
	{
		_engine = new TalkingCatWallpapperEngine();
		return _engine;
	}

	public class TalkingCatWallpapperEngine extends Engine implements GestureOverlayView.OnGestureListener 
	{
	    /**
	     * Bound to the looper of the thread that constructs the engine; every drawing runnable is
	     * posted here, so draws are serialised on that queue.
	     */
	    private final Handler drawHandler = new Handler();

		private GestureDetector gestureDetector;
		private Rect rect1;
		private int screenWidth;
		private int screenHeight;

	    private final Runnable drawRunner = new Runnable() 
		{
			@Override
			public void run() 
			{
				// The flag stays false on first run, so posted draws do nothing until files are
				// marked present.
				if(filesOnDevice)
				{
					try { draw(); } catch (Exception e) { e.printStackTrace(); }
				}
			}
		};

	    private final Runnable drawStartDownloadRunner = new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// Shows 0% together with the pending message; posted once from onCreate on
					// first run.
					drawProgress(getString(R.string.app_files_scaleandcrop_pending), 0);
				} catch (Exception e) {	e.printStackTrace(); }
			}
		};	    

	    private boolean visible = true;
	    
	    /**
	     * Set only in onCreate when FIRSTRUN is false; it gates drawing, frame loading and
	     * double-tap handling.
	     */
	    private Boolean filesOnDevice = false;
	    
    	/**
    	 * Column index into Consts.wallpaperAnimationFrames[currentAnimation] and the matching
    	 * times row; drawPattern wraps it to 0 after the last frame.
    	 */
    	private int currentFrame = 0;
    	/**
    	 * Row of the animation tables, chosen in onVisibilityChanged: 0 or 2 without a headdress,
    	 * 1 or 3 with one.
    	 */
    	private int currentAnimation = 0;
    	private String background = "first";
    	private String headdress = "none";
    	private String neckdress = "none";
    	
        /**
         * Decoded by prepareBitmap for the next draw; a null bitmap means that layer is skipped.
         */
        private Bitmap animationBitmap = null;
    	private Bitmap headdressBitmap = null;
    	private Bitmap neckdressBitmap = null;
    	
		private Paint paint = new Paint();
	
		/**
		 * Read from "FIRSTRUN" in the constructor, defaulting to true when absent; nothing in this
		 * class writes it.
		 */
		Boolean isFirstRun = true;
    	
    	public TalkingCatWallpapperEngine() 
    	{	
        	SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(TalkingCatService.this);
        	// Only headdress is read here; background and neckdress keep their field defaults
        	// until the first visible callback re-reads all three.
        	headdress = shared.getString("select_headdress", "none");
			isFirstRun = shared.getBoolean("FIRSTRUN", true);
			
			paint.setAntiAlias(true);
			// Semi-transparent stroke setup; drawProgress later switches the same Paint to FILL
			// for text.
			paint.setColor(Color.argb(128, 128, 255, 255));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}
    	
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 
		{
			super.onCreate(surfaceHolder);

			Intent intent;
			try 
			{
				if(isFirstRun)
				{
					// A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the
					// pending message is drawn instead of the animation.
					intent = new Intent(TalkingCatService.this.getApplicationContext(),
										LauncherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					drawHandler.post(drawStartDownloadRunner);
				}
				else
				{
					filesOnDevice = true;
					// Decodes frame 0 of row 0 right away so the first visible draw already has a
					// bitmap.
					prepareBitmap();
				}
						
				// Only double taps act; single taps fall back to the default. The detector must
				// exist before onTouchEvent forwards events to it.
				gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
				{
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) 
					{
						return super.onSingleTapConfirmed(e);
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) 
					{
						if(filesOnDevice)
							proccessDoubleTap((int)e.getX(), (int)e.getY(), e.getAction());
						
						return false;
					}
				
				});

				// Without this call the engine receives no onTouchEvent callbacks.
				setTouchEventsEnabled(true);
			} 
			catch (IOException e) 
			{ 
				e.printStackTrace(); 
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void onDestroy() 
		{
			super.onDestroy();			
		}

		// Loads the current frame and overlays; returns the time spent in ms
		private long prepareBitmap() throws IOException
		{
			long milisStart, milisEnd;
			InputStream in = null;
			
			milisStart = Calendar.getInstance().getTimeInMillis();
			
			try 
			{
				// The frame file name is "_" plus the table entry plus ".jpg". Example: an entry
				// of 7 at [currentAnimation][currentFrame] opens "_7.jpg" from the app's private
				// files.
				String locFile = String.format(Locale.getDefault(), "_%d.jpg", Consts.wallpaperAnimationFrames[currentAnimation][currentFrame]);
				
				if (locFile == null || locFile.length() == 0) 
					return 0;

				in = TalkingCatService.this.openFileInput(locFile);
	        	animationBitmap = BitmapFactory.decodeStream(in);

	        	if(!headdress.equalsIgnoreCase("none"))
	        	{
					// The preference value itself is used as the private file name of the overlay.
					locFile = String.format(Locale.getDefault(), "%s", headdress);
					if (locFile != null && locFile.length() != 0) 
					{
						// The previous stream is closed before the variable is reused; the finally
						// block closes the last one opened.
						in.close();
						in = openFileInput(locFile);
						headdressBitmap = BitmapFactory.decodeStream(in);
					}
				}
	        	else
	        		headdressBitmap = null;

	        	if(!neckdress.equalsIgnoreCase("none"))
	        	{
					locFile = String.format(Locale.getDefault(), "%s", neckdress);
					if (locFile != null && locFile.length() != 0) 
					{
						in.close();
						in = openFileInput(locFile);
						neckdressBitmap = BitmapFactory.decodeStream(in);
					}
	        	}
	        	else
	        		neckdressBitmap = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
			     if (in != null) {
			             try {
			                     in.close();
			             } catch (IOException e) {
			                     e.printStackTrace();
			             }
			     }
			}

			// Wall-clock difference in ms; draw subtracts it from the frame's duration.
			milisEnd = Calendar.getInstance().getTimeInMillis();
			return (milisEnd - milisStart);
		}

		@Override
		public void onVisibilityChanged(boolean visible) 
		{
			try
			{
				this.visible = visible;
				if(visible) 
				{
					// The posted runnable runs after this callback returns, so it uses the
					// animation row chosen below.
					drawHandler.post(drawRunner);
	
					SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(TalkingCatService.this);
					background = shared.getString("select_background", "first");				
					headdress = shared.getString("select_headdress", "none");				
					neckdress = shared.getString("select_neck", "none");				
	
					// Example: headdress "none" with background "first" gives row 0 and any other
					// background gives 2; with a headdress, "first" gives 1 and anything else 3.
					// The neckdress does not affect the row.
					if(headdress.equalsIgnoreCase("none"))
					{
						if(background.equalsIgnoreCase("first"))currentAnimation = 0; 
						else currentAnimation = 2; 
					} 
					else 
					{
						if(!headdress.equalsIgnoreCase("none"))
						{
							if(background.equalsIgnoreCase("first")) currentAnimation = 1; 
							else currentAnimation = 3;						
						}
					}				
				}
				else 
				{
					// Hiding resets to row 0, frame 0 and cancels pending draws, so the next show
					// starts from the beginning.
					currentAnimation = 0;
					currentFrame = 0;
					drawHandler.removeCallbacks(drawRunner);
				}
			}
			catch(Exception ex) {}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			
			// Marks the engine hidden so draw will not reschedule itself, and drops any queued
			// draw.
			this.visible = false;
			drawHandler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			// Used for the destination rectangle and text positions; both stay 0 until the first
			// surface change.
			screenWidth = width;
			screenHeight = height;

			super.onSurfaceChanged(holder, format, width, height);
		}

		private void draw()
		{
			draw(true);
		}

		private void draw(boolean withNext)
		{
			long timePrepare = 0L;
			
			if(filesOnDevice)
			{
				SurfaceHolder holder = getSurfaceHolder();
				Canvas canvas = null;
				
				// Cancels any queued draw so at most one loop stays pending; draw reschedules
				// itself below.
				drawHandler.removeCallbacks(drawRunner);
				
				Log.e("Anim-frame: ", currentAnimation + "-" + currentFrame+"   " + Consts.wallpaperAnimationFrames[currentAnimation][currentFrame]+"   " + Consts.wallpaperAnimationTimes[currentAnimation][currentFrame]);
	
				try 
				{
					// lockCanvas may return null; drawPattern then skips painting but still
					// advances the frame and decodes the next one.
					canvas = holder.lockCanvas();
					timePrepare = drawPattern(canvas);
				} 
				finally 
				{
					if (canvas != null) holder.unlockCanvasAndPost(canvas);
				}
	
				if (visible && withNext)
				{
					int frameTime = Consts.wallpaperAnimationTimes[currentAnimation][currentFrame];
					// Delay is the frame duration minus the decode time, floored at 0. Example: a
					// 100 ms frame with 30 ms decoding waits 70 ms; 120 ms decoding gives 0.
					drawHandler.postDelayed(drawRunner, (frameTime > timePrepare) ? frameTime - timePrepare : 0);
				}
			}
		}

		private void drawProgress(Object info, Integer progress)
		{
			if(visible) 
			{
				SurfaceHolder holder = getSurfaceHolder();
				Canvas canvas = null;

				if(holder == null) return;
				
				// A progress screen also cancels drawRunner, which stops the animation loop.
				drawHandler.removeCallbacks(drawRunner);
				
				try 
				{
					canvas = holder.lockCanvas();

					paint.setStyle(Paint.Style.FILL);
					paint.setAntiAlias(true);
			        
					// Clears the surface to fully transparent before drawing text.
					canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
				
					String infoMessage = info.toString();
					
			        paint.setTextSize(100);

					// The percentage sits at a quarter of the height aligned by its top edge; the
					// message at mid-height aligned by its bottom edge, so it ends just above the
					// centre line.
					int xPos = (screenWidth / 2);
			        int yPos = screenHeight/4;
					drawHvAlignedText(canvas, xPos, yPos, String.valueOf(progress) + "%", paint, Paint.Align.CENTER, TextVertAlign.Top);
					
					paint.setTextSize(20);
					xPos = (screenWidth / 2);
			        yPos = screenHeight/2;
					drawHvAlignedText(canvas, xPos, yPos, infoMessage, paint, Paint.Align.CENTER, TextVertAlign.Bottom);
				} 
				catch (Exception e)
				{
				} 
				finally 
				{
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}
			}			
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) 
		{
			// Taps the home screen delivers through onCommand.
			if (action.equals(WallpaperManager.COMMAND_TAP))
				proccessTap(x, y);

			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		private void proccessTap(int x, int y)
		{
			if (!isVisible()) return;			
		}

		private void proccessDoubleTap(int x, int y, int action)
		{
			// Started from a Service context, so FLAG_ACTIVITY_NEW_TASK is required.
			Intent launchAppIntent = new Intent(TalkingCatService.this, TalkingCatActivity.class);
			launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			TalkingCatService.this.startActivity(launchAppIntent);
		}

		public void onTouchEvent(MotionEvent event) 
		{
			// Events are ignored while hidden; the detector turns them into the double-tap
			// callback.
			if (isVisible()) 
				gestureDetector.onTouchEvent(event);
		}

		private long drawPattern(Canvas canvas) 
		{
        	// The bitmap painted is the one decoded on the previous call; the index then advances
        	// and prepareBitmap loads that frame for the next draw. Example: with 4 frames, index
        	// 3 wraps to 0.
        	Bitmap bitmap = animationBitmap;
        	if (currentFrame < Consts.wallpaperAnimationFrames[currentAnimation].length - 1)
        		currentFrame++;
        	else
        		currentFrame = 0;

        	// Every layer is stretched to the full surface; the null source rectangle takes the
        	// whole bitmap.
        	Rect dst = new Rect(0, 0, screenWidth, screenHeight);
       	
            if (bitmap != null && canvas != null)
            	canvas.drawBitmap(bitmap, null, dst, null);

            if (headdressBitmap != null && canvas != null)
            	canvas.drawBitmap(headdressBitmap, null, dst, null);

            if (neckdressBitmap != null && canvas != null)
            	canvas.drawBitmap(neckdressBitmap, null, dst, null);

            long timePrepare = 0L;
            try {
            	timePrepare = prepareBitmap(); 
			} catch (IOException e) {
				e.printStackTrace();
			}

            return timePrepare;
        }

		private void drawHvAlignedText(Canvas c, float x, float y, String text, Paint p, Paint.Align horizAlign, TextVertAlign vertAlign) 
		{
		    p.setTextAlign(horizAlign);  // In case you forgot to do this where you create the Paint

		    Rect r = new Rect();
		    // Bounds are relative to the baseline, so r.top is negative for text above it.
		    p.getTextBounds(text, 0, text.length(), r);

		    float textX = x;
		    float textY = y;

		    switch(vertAlign) 
		    {
		        // Top: subtracting the negative r.top moves the baseline down so the text top
		        // touches y. Example: r.top -70 at y 200 gives baseline 270. Bottom: y minus
		        // r.bottom puts the text bottom on y.
		        case Top: textY = y - r.top; break;
		        case Middle: textY = y - r.top - (r.height()/2); break;
		        case Baseline: textY = y; break;
		        case Bottom: textY = y - (r.height() + r.top); break;
		    }

		    c.drawText(text, textX, textY, p);
		}

		/**
		 * The GestureOverlayView callbacks are empty; touch gestures are handled through
		 * gestureDetector.
		 */
		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) 
		{
		}

		@Override
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) 
		{
		}

		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) 
		{
		}

		@Override
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) 
		{
		}
	}
}
