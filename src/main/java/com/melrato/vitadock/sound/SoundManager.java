/*
 * A single shared instance preloads short sound effects into a SoundPool and plays them by event
 * constant. init must run before play: it takes the AudioManager, builds a pool of up to four
 * simultaneous streams on the music stream, and maps each event constant to the sample id that
 * load returns. play makes a sound only when sound is enabled and the constant has a mapping, and
 * its volume follows the music stream's current level.
 */
package com.melrato.vitadock.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.melrato.vitadock.R;

import junit.framework.Assert;

public class SoundManager {
	
	/**
	 * These values are keys into mSoundIds, so names that share a value share one sample; for
	 * example, POPUP_CONFIRMED and EVENT_DATA_SAVING are both 6.
	 */
	public static final int ZOOM_IN_V1 = 0;
	public static final int ZOOM_IN_V2 = 1;
	public static final int ZOOM_IN_V3 = 2;
	public static final int ZOOM_IN_V4 = 3;
	public static final int ZOOM_IN_SOUND_VERSIONS = 4;
	public static final int ZOOM_OUT = 4;
	
	public static final int NORMAL_BUTTON_PRESSED = 13;
	public static final int BUBBLE_PRESSED = 13;
	public static final int POPUP_SHOWN = 5;
	public static final int POPUP_CONFIRMED = 6;
	public static final int EVENT_DATA_SAVING = 6;
	public static final int POPUP_CANCELLED = 7;
	public static final int COMMENT_SUBMITTED = 8;
	public static final int CONTINUE_BUTTON_PRESSED = 8;
	public static final int DIALPAD_PRESSED = 9;
	public static final int DIALPAD_CLEARED = 10;
	public static final int ENTER_SCREEN = 11;
	public static final int EXIT_SCREEN = 12;

	/**
	 * Both playback and the volume reading in play use this stream.
	 */
	public static final int STREAM = AudioManager.STREAM_MUSIC;


    private static final SoundManager _INSTANCE = new SoundManager();

    private SoundPool mSoundPool;

    SparseArray<Integer> mSoundIds = new SparseArray<Integer>();

    public static final SoundManager getInstance(){

        return _INSTANCE;
    }

    private SoundManager(){

    }

    private AudioManager mAudioManager;
    
    /**
     * Starts as false, so play stays silent until setSoundEnabled(true) is called.
     */
    boolean mSoundEnabled; 

    public void init(Context ctx){

        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // No more than four sounds play at once, and SoundPool manages any request beyond that.
        mSoundPool = new SoundPool(4, STREAM, 0);  // max 4 streams

        addNewPlayer(ctx, ZOOM_IN_V1, R.raw.zoom_in1);
        addNewPlayer(ctx, ZOOM_IN_V2, R.raw.zoom_in2);
        addNewPlayer(ctx, ZOOM_IN_V3, R.raw.zoom_in3);
        addNewPlayer(ctx, ZOOM_IN_V4, R.raw.zoom_in4);
        
        addNewPlayer(ctx, ZOOM_OUT, R.raw.zoom_out);

        
    	addNewPlayer(ctx, POPUP_SHOWN, R.raw.positive2);
    	addNewPlayer(ctx, EVENT_DATA_SAVING, R.raw.positive1);
    	addNewPlayer(ctx, POPUP_CANCELLED, R.raw.negative2);
    	addNewPlayer(ctx, COMMENT_SUBMITTED, R.raw.positive3);
    	addNewPlayer(ctx, DIALPAD_PRESSED, R.raw.dialpad1_4);
    	addNewPlayer(ctx, DIALPAD_CLEARED, R.raw.negative_data);
    	

    	addNewPlayer(ctx, ENTER_SCREEN, R.raw.four_stars);
    	addNewPlayer(ctx, EXIT_SCREEN, R.raw.one_star);

    }

    private void addNewPlayer(Context ctx, int soundType, int resId){

        // load returns a sample id while decoding goes on in the background, so a play that comes
        // right after init may find the sample not yet ready.
        mSoundIds.put(soundType, mSoundPool.load(ctx, resId, 1));

    }

    public void setSoundEnabled(boolean isEnabled){

    	mSoundEnabled = isEnabled;
    	
    	if(!isEnabled && mSoundPool != null){
    		mSoundPool.stop(ZOOM_IN_V1);
    		mSoundPool.stop(ZOOM_IN_V2);
    	}
    	
    }
    
    public void play(int soundType){

        // Fails when init has not yet created the pool.
        Assert.assertTrue(mSoundPool != null);
        
        // indexOfKey returns a negative number for a constant that has no sample.
        if(mSoundEnabled && mSoundIds.indexOfKey(soundType)> -1){
	        int soundId = mSoundIds.get(soundType);
	
	        float volume = mAudioManager.getStreamVolume(STREAM);
	        float maxVolume = mAudioManager.getStreamMaxVolume(STREAM);
	
	        // Turns the level into a fraction; for example, level 10 of a maximum 15 gives 0.667,
	        // and dividing by 12 then gives about 0.056 for each channel.
	        volume /= maxVolume;
	
	        // Uses priority 1, loop 0 (play once) and a rate of 1.0, which is normal speed.
	        mSoundPool.play(soundId, volume / 12.f, volume / 12.f, 1, 0, 1.f);
        }

    }
}
