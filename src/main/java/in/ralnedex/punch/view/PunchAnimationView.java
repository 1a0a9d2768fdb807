/*
 * Plays a sound together with a sprite-sheet animation on a see-through TextureView. playAnimation
 * maps a type string to a sound resource, a sheet and a frame count. It stops any earlier
 * rendering thread and media player, then starts a new player and a RenderingThread. That thread
 * decodes the sheet and cuts it into equal-width frames laid side by side. It draws each frame
 * stretched to the view every 100 ms, then clears the surface or, when stay is set, keeps the last
 * frame, and finally calls the listener. width and height come from onSurfaceTextureAvailable, and
 * the thread reference is static, so every instance of the view shares it.
 */
package in.ralnedex.punch.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import in.ralnedex.ipunch.R;
import in.ralnedex.punch.interfaces.PunchAnimationListener;

public class PunchAnimationView extends TextureView implements
		TextureView.SurfaceTextureListener {
    /**
     * Decoded sprite sheet; each new rendering thread recycles the previous one before decoding
     * its own.
     */
    private Bitmap bitmap;
	private MediaPlayer mediaplayer;
    /**
     * Surface size recorded when the surface becomes available and used as the destination
     * rectangle, so every frame is stretched to fill the view; later size changes are not picked
     * up because onSurfaceTextureSizeChanged does nothing.
     */
    private int width, height;
    // stay: keep the last frame on screen after the animation ends
    private boolean stay = false , lastFrame  = false;
	/**
	 * Static, so one thread slot serves all instances: starting an animation in one view stops the
	 * thread running in another.
	 */
	static RenderingThread mThread;
	private Context context;
	private PunchAnimationListener animationListener;

	public PunchAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setSurfaceTextureListener(this);
		// A non-opaque view lets whatever lies beneath show through the pixels cleared with
		// PorterDuff CLEAR.
		this.setOpaque(false);
	}

	public PunchAnimationView(Context context) {
		super(context);
		this.context = context;
		setSurfaceTextureListener(this);
		this.setOpaque(false);
	}

	public PunchAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setSurfaceTextureListener(this);
         this.setOpaque(false);
	}

    public void setAnimationListener(PunchAnimationListener animationListener){
    	this.animationListener  = animationListener;
    }
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		this.setBackgroundColor(Color.TRANSPARENT);
		if (mThread != null) {
			try {
				Canvas canvas = lockCanvas();
				if (canvas != null) {
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					unlockCanvasAndPost(canvas);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		this.width = width;
		this.height = height;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (mThread != null)
			mThread.stopRendering();
		boolean retry = true;
		while (retry) {
			retry = false;
			try {
				if (mediaplayer != null) {
					// The player is not released here; the listener stops and releases it once its
					// current playback completes.
					mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mediaplayer) {
							mediaplayer.stop();
								mediaplayer.release();
						}
						
					});

				}
			} catch (Exception ex) {
			}
		}
       // Returning true tells the TextureView it may release the SurfaceTexture itself.
       return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public void playAnimation(String animationType) {
		// Reset on every call so that only the gun type, which sets it below, keeps its last
		// frame.
		stay = false;
	
		int sound, spriteId, totalSprites;
		// Each branch sets sound, sheet and frame count, and the count must match the sheet's
		// frames because frame width is the sheet width divided by it. A null type throws at this
		// first equals.
		if (animationType.equals("smear")) {
			sound = R.raw.ink;
			spriteId = R.drawable.ink_sprite;
			totalSprites = 11;
		} else if (animationType.equals("horn")) {
			sound = R.raw.bhopu;
			spriteId = R.drawable.horn_sprite;
			totalSprites = 7;
		} else if (animationType.equals("applause")) {
			sound = R.raw.appaluse;
			spriteId = R.drawable.applause_sprite;
			totalSprites = 12;
		} else if (animationType.equals("box")) {
			sound = R.raw.punch;
			spriteId = R.drawable.boxing_sprite;
			totalSprites = 9;
		} else if (animationType.equals("broom")) {
			sound = R.raw.broom;
			spriteId = R.drawable.broom_sprite;
			totalSprites = 11;
		} else if (animationType.equals("hand_speaker")) {
			sound = R.raw.speaker;
			spriteId = R.drawable.hand_speaker_sprite;
			totalSprites = 9;
		} else if (animationType.equals("fire")) {
			sound = R.raw.fire;
			spriteId = R.drawable.fire_sprite;
			totalSprites = 5;
		} else if (animationType.equals("gun")) {
			sound = R.raw.handgun;
			spriteId = R.drawable.hand_gun;
			totalSprites = 12;
			stay  = true;
		} else if (animationType.equals("jail")) {
			sound = R.raw.jail;
			spriteId = R.drawable.jail_sprite;
			totalSprites = 12;
		} else if (animationType.equals("rose")) {
			sound = R.raw.bouquet;
			spriteId = R.drawable.flower_sprite;
			totalSprites = 12;
		} else if (animationType.equals("ambulance")) {
			sound = R.raw.siren;
			spriteId = R.drawable.ambulance_sprite;
			totalSprites = 9;
		} else if (animationType.equals("hockey")) {
			sound = R.raw.bat;
			spriteId = R.drawable.hockey_sprite;
			totalSprites = 10;
		} else if (animationType.equals("nose_clip")) {
			sound = R.raw.nose;
			spriteId = R.drawable.nose_sprite;
			totalSprites = 12;
		} else if (animationType.equals("oxygen_mask")) {
			sound = R.raw.oxygen;
			spriteId = R.drawable.oxygen_sprite;
			totalSprites = 12;
		} else if (animationType.equals("egg")) {
			sound = R.raw.egg;
			spriteId = R.drawable.egg_sprite;
			totalSprites = 12;
		} else if (animationType.equals("water_sapling")) {
			sound = R.raw.water;
			spriteId = R.drawable.water_sprite;
			totalSprites = 12;
		} else if (animationType.equals("donkey")) {
			sound = R.raw.donkey;
			spriteId = R.drawable.donkey_sprite;
			totalSprites = 10;
		} else if (animationType.equals("dustbin")) {
			sound = R.raw.dustbin;
			spriteId = R.drawable.dustbin_sprite;
			totalSprites = 12;
		} else if (animationType.equals("nagada")) {
			sound = R.raw.nagada;
			spriteId = R.drawable.dhol_sprite;
			totalSprites = 9;
		} else if (animationType.equals("medel")) {
			sound = R.raw.medal;
			spriteId = R.drawable.medal_sprite;
			totalSprites = 13;
		} else if (animationType.equals("candle")) {
			sound = R.raw.candle;
			spriteId = R.drawable.candle_sprite;
			totalSprites = 12;
		} else if (animationType.equals("bhangda")) {
			sound = R.raw.bhangra;
			spriteId = R.drawable.bhangra_sprite;
			totalSprites = 10;
		} else if (animationType.equals("save_water")) {
			sound = R.raw.save_water_sound;
			spriteId = R.drawable.save_water_sprite;
			totalSprites = 12;
		} else if (animationType.equals("lion")) {
			sound = R.raw.lion_sound;
			spriteId = R.drawable.lion_sprite;
			totalSprites = 12;
		} else if (animationType.equals("road_roller")) {
			sound = R.raw.shoval;
			spriteId = R.drawable.shovel_sprite;
			totalSprites = 12;
		} else {
			sound = R.raw.speaker;
			spriteId = R.drawable.hand_speaker_sprite;
			totalSprites = 9;
		}
		// The old thread is stopped first so it cannot keep drawing over the new animation.
		if (mThread != null)
			mThread.stopRendering();
		try {
			if (mediaplayer != null) {
					if (mediaplayer.isPlaying())
						mediaplayer.stop();
					mediaplayer.release();
					mediaplayer = null;
				
			}
			if (sound != -1) {
				// MediaPlayer.create returns null when it fails; start then throws, the catch
				// prints it, and the animation still runs without sound.
				mediaplayer = MediaPlayer.create(context, sound);
					mediaplayer.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (this != null) {
			Log.e("ANIMATION", this+"::"+spriteId+":::"+totalSprites+":::"+animationType);
			// A Thread cannot be restarted, so each call builds a new one.
			mThread = new RenderingThread(this, spriteId, totalSprites);
			mThread.start();
		}

	}

	public void stopAnimation() {
		if (mThread != null) {
			mThread.stopRendering();
			try {
				if (mediaplayer != null) {
					if (mediaplayer.isPlaying())
						mediaplayer.stop();
					mediaplayer.release();
					mediaplayer = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public void clearLastScreen(){
		if(mThread != null){
			mThread.clearLastFrame();
		}
	}

	private class RenderingThread extends Thread {
		private TextureView mSurface;
		/**
		 * Volatile so the flag set by stopRendering on another thread is seen by the drawing loop.
		 */
		private volatile boolean mRunning = true;
		int spriteId_g;
		private int frameNr,spriteWidth,spriteHeight,currentFrame;
		private TextureView globalSurface;
		private Rect sourceRect;
       
		public RenderingThread(TextureView surface, int spriteId,
				int totalSprites) {
			mSurface = surface;
			mRunning = true;
			spriteId_g = spriteId;
			frameNr = totalSprites;
             
		}

		@Override
		public void run() {
			try {
				lastFrame = false;
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				// The old sheet is recycled before the new one is decoded, so only one sheet is
				// held at a time.
				System.gc();
			    bitmap = decodeSampledBitmapFromResource(getResources(),
						spriteId_g);
				currentFrame = 0;
				// Integer division: a 1320 px wide sheet with 11 frames gives 120 px frames, and
				// any leftover pixel columns are never drawn.
				spriteWidth = bitmap.getWidth() / frameNr;
				spriteHeight = bitmap.getHeight();
				sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);
				Log.e("PUNCH_IMAGE", "punch animation " + spriteId_g);
				// frames are laid out side by side in the sprite sheet
				while (mRunning && !Thread.interrupted()
						&& currentFrame < frameNr) {
					// When lockCanvas returns null nothing is drawn and currentFrame does not
					// advance, so the loop tries again at once without sleeping.
					Canvas canvas = mSurface.lockCanvas(null);
					if (canvas != null) {
						try {
							canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							// For frame 3 with 120 px frames the source spans 360 to 480; the
							// index is incremented only after this, so frame 0 is drawn first.
							sourceRect.left = currentFrame * spriteWidth;
							sourceRect.right = sourceRect.left + spriteWidth;
							++currentFrame;
							// If the surface has not yet reported its size, width and height are
							// still 0 and the frame is drawn into an empty rectangle.
							final Rect destRect = new Rect(0, 0, width, height);
							if (bitmap != null)
								canvas.drawBitmap(bitmap, sourceRect, destRect,
										null);
						} finally {
							try {
								mSurface.unlockCanvasAndPost(canvas);
								try {
									// About 100 ms per frame, so an 11-frame animation takes a
									// little over 1.1 s plus drawing time.
									Thread.sleep(100);
								} catch (Exception ex) {
								  ex.printStackTrace();
								  
								  // An interrupted sleep clears the surface here; the exception
								  // resets the interrupt status, so the loop condition does not
								  // see it and drawing goes on.
								  try{
								  Canvas can =  mSurface.lockCanvas();
								  can.drawColor(0,  PorterDuff.Mode.CLEAR);
								  mSurface.unlockCanvasAndPost(can);
								  }catch(Exception e){
									  e.printStackTrace();  
								  }
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								
							}
						}
					}
				}
               try{
				// Reached when every frame is shown or mRunning turned false; the surface is
				// cleared unless the animation keeps its last frame.
				if(!stay){
				   Canvas canvas = mSurface.lockCanvas();
				     Log.e("ANIMATION1", "insideIf "+stay);
                   canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                   mSurface.unlockCanvasAndPost(canvas);
               }else{
            	   Log.e("ANIMATION1", "insideELSE "+stay);
            	         lastFrame = true;
            	   
               } 
               // onFinish runs on the rendering thread, not the UI thread, and also after a stop
               // requested by stopRendering.
               if(animationListener != null)
            	   animationListener.onFinish();
               }catch(Exception e){
            	   e.printStackTrace();
               }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clears mRunning, waits on the thread stored in the static field for the loop to exit,
		 * which can take up to one 100 ms sleep, and then clears the surface.
		 */
		void stopRendering() {
			mRunning = false;
			try {
				mThread.join();
				Canvas canvas = mSurface.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					mSurface.unlockCanvasAndPost(canvas);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Does nothing unless a stay animation has finished and left its last frame on screen.
		 */
		public void clearLastFrame(){
			if(stay && lastFrame){
		    clearScreen();
			}
		}
        
		public void clearScreen(){
			try{
			   Canvas canvas = mSurface.lockCanvas();
			    if (canvas != null) {
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					mSurface.unlockCanvasAndPost(canvas);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes at full size (sample size 1) as RGB_565, which uses 2 bytes per pixel and has no
	 * alpha channel; a 1320 by 200 sheet therefore takes 528,000 bytes.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
