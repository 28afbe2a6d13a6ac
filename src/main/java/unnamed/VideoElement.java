/*
 * Represents a Video markup element that drives one MediaPlayer. Attribute setters store the
 * source, size, volume and other settings and push position and size to the player. Script calls
 * dispatched in callMethod play, pause, resume, stop or query it. Playing builds an 11-argument
 * playvideo command from the stored fields and the absolute position and hands it to the player.
 * layout and recalculate keep the player's display area aligned with the element inside its
 * parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.VolumeControl;

/**
 * A Video element controls video playback through a media player.
 * 
 */
public final class VideoElement extends SkComponent
{	
	private String source = null, contentType = null;
	/**
	 * Applied as given within 0..100; out-of-range values are applied by applyVolume as level 50,
	 * unmuted.
	 */
	private int volume = 50;
	private String callback = null;	
	private boolean autostart = true;
	private MediaPlayer player = null;
	/**
	 * Passed unchanged as the loop argument of playvideo.
	 */
	private int loopCount = 1;
	private int rotation = 0;
	
	public VideoElement()
	{
		super();
		player = new MediaPlayer();
		// The player holds this element as its response target.
		player.response = this;
	}	

	public final void callMethod(CacheNode call)
	{
		// Method names are matched exactly; unknown names go to SkComponent.
		if ("play".equals(call.method)) play();
		else if ("pause".equals(call.method)) pauseOrResume(false);
		else if ("resume".equals(call.method)) pauseOrResume(true);		
		else if ("stop".equals(call.method)) stop();		
		else if ("fullscreen".equals(call.method)) toggleFullScreen();
		else if ("isFullscreen".equals(call.method))
		{
			if (isFullScreen()) call.result = ScriptVariant.TRUE_VALUE;
			else call.result = ScriptVariant.FALSE_VALUE;
		}
		else if ("isPlaying".equals(call.method))
		{
			if (isPlaying()) call.result = ScriptVariant.TRUE_VALUE;
			else call.result = ScriptVariant.FALSE_VALUE;
		}
		else super.callMethod(call);
	}
	
	private void play()
	{
		// A paused player is resumed instead of restarted.
		if (player != null && player.paused) 
		{
			pauseOrResume(true);
			return;
		}
		// Any current playback is disposed first; stop also fires event 121.
		stop();		
		ScriptVariant args[] = new ScriptVariant[11];
		// The position is absolute: posX 10 inside a parent at absolute x 40 gives display x 50.
		int xOffset = 0, yOffset = 0;
		if (parent != null)
		{
			xOffset = parent.getAbsoluteX();
			yOffset = parent.getAbsoluteY();
		}
		args[0] = new ScriptVariant(source);
		args[1] = new ScriptVariant(posX + xOffset);
		args[2] = new ScriptVariant(posY + yOffset);
		args[3] = new ScriptVariant(width);
		args[4] = new ScriptVariant(height);
		args[5] = new ScriptVariant(loopCount);
		args[6] = new ScriptVariant(contentType);
		args[7] = new ScriptVariant(volume);
		args[8] = new ScriptVariant(callback);
		args[9] = new ScriptVariant(rotation);
		// The last argument tells the player whether the visible flag bit is set.
		args[10] = new ScriptVariant((flags & 0x400000) != 0);
		CacheNode fc = new CacheNode("multimedia", "playvideo", args);
		player.handleCommand(fc, AppController.instance);
		// The parent is recalculated and laid out again, which also refreshes this element's
		// display area.
		if (parent != null) 
		{
			parent.recalculate();
			parent.layout();
		}
	}
	
	public final void paintContent(Graphics g, int xOffset, int yOffset)
	{		
		// Painting is skipped while paused; otherwise only the background is painted.
		if (player != null && player.paused) return;
		paintBackground(g, xOffset, yOffset);		
	}   
	
	public final boolean handleKey(int key)
	{
		return false;
	}
	
	/** The parsers call this when the attributes are complete; starts playback when autostart is set. */
	public final SkmlElement completeElement()
	{
		// With autostart, playback begins as soon as parsing finishes; with autostart false,
		// playback waits for a script call.
		if (autostart) play();
		return this;
	}
	
	private void stop()
	{		
		player.dispose();
		fireEvent((byte) 121, null);
	}

	private void pauseOrResume(boolean resume)
	{
		player.pauseOrResume(resume);
	}
	
	private void toggleFullScreen()
	{
		if (player != null) player.toggleFullScreen();
	}
	
	private boolean isFullScreen()
	{
		if (player != null)
			return player.fullScreen;
		else
			return false;
	}
	
	/** Returns true while video is playing and not paused. */
	private boolean isPlaying()
	{		
		if (player != null) 
		{
			// Playback counts only if MediaPlayer reports video playback and this player is not
			// paused.
			if (MediaPlayer.isVideoPlayback() && !player.paused) return true;
			else return false;
		}
		else return false;		
	}
	
	private void applyVolume()
	{		
		VolumeControl volume = player.getVolumeControl();
		if (volume != null) 
		{
			// Out-of-range values, for example 150 or -5, set level 50 and unmute.
			if ((this.volume > 100) || (this.volume < 0)) 
			{
				if (this.volume == 0) 
				{
					volume.setLevel(0);
					volume.setMute(true);					
				}
				else 
				{
					volume.setLevel(50);
					volume.setMute(false);					
				}				
			}
			else 
			{
				volume.setLevel(this.volume);
				volume.setMute(false);				
			}
		}		
	}
	
	/**
	 * Attribute references must be lower case.
	 * 
	 * @param tag
	 * @param value
	 * @return true if tag attribute successfully assigned false otherwise.
	 */
	public final boolean trySetAttribute(String tag, ScriptVariant value)
	{
		// Each handled tag updates both the stored field and the player. The method returns false
		// only for unknown tags.
		if ("visible".equals(tag))
		{
			if (value.toBoolean()) 
			{
				flags |= 0x400000;
				player.setVisible(true);
			}
			else
			{
				flags &= ~0x400000;
				player.setVisible(false);				
			}
		}
		else if ("x".equals(tag))
		{
			setPosX(value);
			player.setDisplayX(posX);
		}
		else if ("y".equals(tag))
		{
			setPosY(value);
			player.setDisplayY(posY);
		}
		else if ("h".equals(tag))
		{
			heightFixed = true;
			super.setHeight(value);
			player.setDisplayHeight(height);
		}
		else if ("w".equals(tag))
		{
			widthFixed = true;
			setWidth(value);
			player.setDisplayWidth(width);
		}
		else if ("volume".equals(tag))
		{
			this.volume = value.toInt();
			applyVolume();			
		}
		else if ("src".equals(tag))
		{
			source = value.toString();
			// Changing src or contentType restarts playback at once if video is already playing,
			// then clears paused.
			if (MediaPlayer.isVideoPlayback())
			{
				play();
				player.paused = false;
			}
		}		
		else if ("contentType".equals(tag))
		{
			contentType = value.toString();	
			if (MediaPlayer.isVideoPlayback())
			{
				play();
				player.paused = false;
			}
		}
		else if ("callback".equals(tag))
		{
			callback  = value.toString();	
		}
		else if ("loop".equals(tag))
		{
			loopCount = value.toInt();	
		}
		else if ("rotate".equals(tag)) {		
			rotation = value.toInt();
			player.rotation = rotation;
		}
		else if ("autostart".equals(tag))
		{
			autostart = value.toBoolean();			
		}
		// Taken and ignored, so no border is drawn over the video.
		else if ("bordercolor".equals(tag)) { }
		else return false;
		return true;
	}
	
	/**
	 * Attribute references must be lower case.
	 * 
	 * @param attributeReference
	 * @return a shared value representing the named attribute, null if attribute has not been defined.
	 */
	public final ScriptVariant tryGetAttribute(String attributeReference)
	{
		// Each call returns a new ScriptVariant. w and h come from the player, not the element
		// fields, and unlisted names such as x or y give null.
		if ("volume".equals(attributeReference)) return new ScriptVariant(volume);
		else if ("src".equals(attributeReference)) return new ScriptVariant(source);
		else if ("contentType".equals(attributeReference)) return new ScriptVariant(contentType);
		else if ("w".equals(attributeReference)) return new ScriptVariant(player.getDisplayWidth());
		else if ("h".equals(attributeReference)) return new ScriptVariant(player.getDisplayHeight());		
		else if ("autostart".equals(attributeReference)) return new ScriptVariant(autostart);		
		else return null;
	}
	
	public final String getTagName()
	{
		return "Video";
	}
	
	
	public final void setWidth(ScriptVariant widthValue)
	{   
		super.setWidth(widthValue);
	}	
	
	
	public final void setHeight(ScriptVariant heightValue)
	{
		super.setHeight(heightValue);
	}
	
	/** Also updates the player position and size. */
	public final void layout() 
	{
		super.layout();		
		updateDisplayArea();	
	}
	
	public final void recalculate() 
	{
		super.recalculate();
		updateDisplayArea();
	}
	
	private void updateDisplayArea()
	{
		// Uses the same absolute-position calculation as play, and passes width and height
		// unchanged.
		int xOffset = 0, yOffset = 0;
		if (parent != null)
		{
			xOffset = parent.getAbsoluteX();
			yOffset = parent.getAbsoluteY();
		}
		player.setDisplayX(posX + xOffset);		
		player.setDisplayY(posY + yOffset);
		player.setDisplayHeight(height);
		player.setDisplayWidth(width);
	}	
}
