/*
 * Wraps a native Windows Media Player control, loaded from a DLL, behind the Player interface, and
 * receives the control's events through WMPListener. Each constructor creates the native peer on
 * the SWT display thread and keeps its handle in peer; a zero handle marks the player as not
 * created or disposed. Playback commands run on the display thread through syncExec, while source,
 * volume, position and duration calls go straight to native code on the caller's thread. The
 * native side calls playStateChange, which turns WMP play states into this class's own state codes
 * and notifies the registered PlayerListeners.
 */
package org.selralio.azahar.services.mediaplayer.wmp;

import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.utilities.NativeInitializationException;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.services.mediaplayer.Player;
import org.selralio.azahar.services.mediaplayer.PlayerListener;
import org.eclipse.swt.widgets.Display;

/**
 * Reproductor de video basado en el control de Windows Media Player.
 *
 */
public final class WMPVideoPlayer implements Player, WMPListener
{
	/**
	 * Loads the native library when the class is initialized, so the native methods below are
	 * bound before any constructor calls createNativePeer.
	 */
	static
	{
		System.load(Utils.DIR_LIB + "wmpVideoPlayer.dll" );
	}

	/**
	 * Native handle. It is zero until creation succeeds and again after dispose, and isDisposed
	 * reads it.
	 */
	private long peer;
	/**
	 * Guarded by its own monitor in every method that touches it; notifyStateChange iterates over
	 * a copy.
	 */
	private final List listeners = new LinkedList();
	/**
	 * Player-level state code set only through setState: 0 stopped, 1 buffering, 2 ready, 3
	 * paused, 4 playing. Starting at 0 makes isStopped true before any native event.
	 */
	private int state = 0;

	/**
	 * Takes the video area and window id from the panel and creates the control with its buttons
	 * hidden.
	 */
	public WMPVideoPlayer(final Panel panel)
	{
		final Rectangle videoArea = panel.getScreenBounds();
		final long handle = panel.getScreen().getScreenId();
		// syncExec blocks until run finishes, so peer is already assigned when it is checked
		// below.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				peer = createNativePeer(handle, videoArea.x, videoArea.y, videoArea.width, videoArea.height, false, WMPVideoPlayer.this);
			}

		});
		
		// A zero handle from createNativePeer means the native control could not be created.
		if(peer == 0)
			throw new NativeInitializationException();
	}

	/**
	 * Constructor del Video Player
	 * 
	 * @param windowId
	 *            id de la ventana padre
	 * @param x
	 *            x de la ventana
	 * @param y
	 *            y de la ventana
	 * @param width
	 *            ancho del panel a reproducir el video
	 * @param height
	 *            alto del panel a reproducir el video
	 * @param useButtons
	 *            si el control muestra sus botones
	 */
	public WMPVideoPlayer(final long windowId, final int x, final int y, final int width, final int height, final boolean useButtons)
	{
		// Blocks until the display thread has created the peer, as in the panel constructor.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				peer = createNativePeer(windowId, x, y, width, height, useButtons, WMPVideoPlayer.this);		
			}
			
		});

		if(peer == 0)
			throw new NativeInitializationException();
	}

	/**
	 * Null is rejected, and the contains check makes adding the same listener twice a no-op, so
	 * each listener hears each change once.
	 */
	public void addPlayerListener(PlayerListener playerListener)
	{
		if(playerListener == null)
			throw new IllegalArgumentException("listener cannot be null.");

		synchronized (listeners)
		{
			if(!listeners.contains(playerListener))
				listeners.add(playerListener);
		}
	}

	public void removePlayerListener(PlayerListener playerListener)
	{
		synchronized (listeners)
		{
			listeners.remove(playerListener);
		}
	}

	public void removePlayerListeners()
	{
		synchronized (listeners)
		{
			listeners.clear();
		}
	}

	/**
	 * A URI with the file scheme is turned into an absolute file path; any other URI is passed as
	 * its string form.
	 */
	public void setSource(URI uri)
	{
		checkDisposed(); 
		if(uri.getScheme().equals("file")) //$NON-NLS-1$
		{
			File file = new File(uri);
			setSource(file.getAbsolutePath());
		}
		else
		{
			setSource(peer, uri.toString()); 
		}
	}

	public void setSource(String filepath)
	{
		checkDisposed();
		setSource(peer, filepath);
	}

	public void play()
	{
		checkDisposed();
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				WMPVideoPlayer.this.play(peer);					
			}
			
		});
	}

	/**
	 * Blocks the calling thread until a state change to 0 (stopped) is seen. The listener is
	 * registered before play starts, so a stop that arrives quickly is not missed.
	 */
	public void syncPlay() throws InterruptedException
	{
		checkDisposed();
		final Object lock = new Object();				
		// A one-element array lets the anonymous listener set the flag that the waiting thread
		// reads under the same lock.
		final boolean[] stopped = new boolean[] { false };
		PlayerListener listener = new PlayerListener()
		{

			public void onStateChange(int newState, int oldState)
			{
				// 0 is the code playStateChange sets for WMPPS_STOPPED.
				if(newState == 0)
				{
					synchronized(lock)
					{
						stopped[0] = true;
						lock.notify();
					}
				}
			}
		};
		addPlayerListener(listener);
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				WMPVideoPlayer.this.play(peer);					
			}
			
		});
		synchronized(lock)
		{
			try
			{
				// The loop tolerates spurious wakeups, and it skips waiting entirely if the stop
				// already arrived before this point.
				while(!stopped[0])
					lock.wait();
			}
			catch(InterruptedException ex)
			{
				// On interrupt, native playback is stopped directly and the exception is rethrown;
				// the finally block removes the temporary listener in both the normal and the
				// interrupted path.
				stop(peer);
				throw ex;
			}	
			finally
			{
				removePlayerListener(listener);
			}
		}
	}

	public void prepare()
	{
		checkDisposed();
	}

	public void pause()
	{
		checkDisposed();
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				WMPVideoPlayer.this.pause(peer);					
			}
			
		});
	}

	public void stop()
	{
		checkDisposed();
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				WMPVideoPlayer.this.stop(peer);					
			}
			
		});
	}

	/**
	 * Compares against the codes from playStateChange: 4 is playing, 3 is paused and 0 is stopped.
	 */
	public boolean isPlaying()
	{
		if(getState() == 4)
			return true;
		return false;
	}

	public boolean isPaused()
	{
		if(getState() == 3)
			return true;
		return false;
	}

	public boolean isStopped()
	{
		if(getState() == 0)
			return true;
		return false;
	}

	public int getVolume()
	{
		checkDisposed();
		return getVolume(peer);
	}

	public void setVolume(int volume)
	{
		checkDisposed();
		// Clamps to 0..100, for example 150 becomes 100 and -5 becomes 0.
		volume = Math.min(100, Math.max(0, volume));
		setVolume(peer, volume);
	}

	/**
	 * Synchronized on this, the same monitor setState uses to update state.
	 */
	public synchronized int getState()
	{
		return state;
	}

	public int getBufferingLevel()
	{
		checkDisposed();
		return getBufferingLevel(peer);
	}

	public void setPosition(int position)
	{
		checkDisposed();
		setPosition(peer, position);
	}

	public int getCurrentPosition()
	{
		checkDisposed();
		return getPosition(peer);
	}

	public int getDuration()
	{
		checkDisposed();
		return getDuration(peer);
	}

	/**
	 * <p>
	 * Destruye completamente este Player.
	 */
	public void dispose()
	{
		// A second dispose call returns here. stop() runs while peer is still nonzero so its
		// disposed check passes, and peer is cleared only after the native peer is destroyed.
		if(isDisposed())
			return;

		stop();
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				WMPVideoPlayer.this.destroyNativePeer(peer);
			}
			
		});
		peer = 0;
	}

	public boolean isDisposed()	
	{
		if(peer == 0)
			return true;
		return false;
	}

	public void buffering(boolean Start) 
	{}

	public void click(short nButton, short nShiftState, int xPos, int yPos)
	{}

	public void currentItemChange(long pdispMedia)
	{}

	public void currentMediaItemAvailable(String bstrItemName)
	{}

	public void doubleClick(short nButton, short nShiftState, int xPos, int yPos)
	{}

	public void error() {}

	public void keyDown(short nKeyCode, short nShiftState)
	{}

	public void keyPress(short nKeyAscii)
	{}

	public void keyUp(short nKeyCode, short nShiftState)
	{}

	public void mediaChange(long Item)
	{}

	public void mediaError(long pMediaObject)
	{}

	public void mouseDown(short nButton, short nShiftState, int xPos, int yPos)
	{}

	public void mouseMove(short nButton, short nShiftState, int xPos, int yPos)
	{}

	public void mouseUp(short nButton, short nShiftState, int xPos, int yPos)
	{}

	public void openStateChange(int NewState) {}

	/**
	 * Only five WMP states are mapped: paused to 3, stopped to 0, playing to 4, buffering to 1 and
	 * ready to 2. Scanning, waiting, media ended, transitioning, reconnecting and undefined leave
	 * state unchanged.
	 */
	public void playStateChange(int NewState)
	{
		switch(NewState)
		{
		case WMPPS_PAUSED: // 2;
			setState(3);
			break;
		case WMPPS_STOPPED:// 1;
			setState(0);
			break;
		case WMPPS_PLAYING:// 3;
			setState(4);
			break;
		case WMPPS_BUFFERING:// 6;
			setState(1);
			break;
		case WMPPS_READY:// 10;
			setState(2);
			break;
		}
	}

	public void statusChange() {}

	private void checkDisposed()
	{
		if(isDisposed())
			throw new IllegalStateException("Player is disposed");
	}

	private void setState(int newState)
	{
		// -1 stays when the new state equals the current one, so a repeated event does not notify.
		// Example: two playing events in a row give 0→4 with notify(4, 0), then no call.
		int oldState = -1;

		synchronized(this)
		{
			if(newState != state)
			{
				oldState = state;
				state = newState;
			}
		}

		// Listeners are notified outside the monitor on this, so their callbacks do not run while
		// it is held.
		if(oldState >= 0)
			notifyStateChange(newState, oldState);
	}

	private void notifyStateChange(int newState, int oldState)
	{
		// Copies the list under its lock and calls the copy unlocked, so a listener can remove
		// itself during the callback, as syncPlay's does.
		PlayerListener[] clone;
		synchronized (listeners)
		{
			clone = new PlayerListener[listeners.size()];
			listeners.toArray(clone); 
		}
		for(int i=0; i<clone.length; i++)
			clone[i].onStateChange(newState, oldState);
	}

	/**
	 * Instancia un Player nativo para este OLE Client.
	 *
	 *  @param windowId handle de la ventana que contendra el control de video
	 *  @param x punto x (horizontal) donde se pondra el control de video
	 *  @param y punto y (vertial) donde se pondra el control de video
	 *  @param Width ancho del control
	 * @param height alto del control
	 * @param useButtons si el control muestra sus botones
	 * @param listener interface para el mediaplayer
	 */	
	private native long createNativePeer(long windowId, int x, int y, int Width, int height, boolean useButtons, WMPListener listener);

	/**
	 * Destruye el Player nativo asociado a un OLE Client.
	 */
	private native void destroyNativePeer(long pPlayer);

	/**
	 * The native methods take the peer handle explicitly, and the public wrappers pass the current
	 * value of peer.
	 */
	private native void setSource(long peer, String filepath);

	private native void play(long peer);

	private native void pause(long peer);
	
	private native void stop(long peer);

	private native int getVolume(long peer);

	private native void setVolume(long peer, int volume);

	private native int getBufferingLevel(long peer);

	private native void setPosition(long peer, int position);

	private native int getPosition(long peer);

	private native int getDuration(long peer);

	private native String getStatus(long peer);
	
	
	/*
	 * 0 WMPOS_UNDEFINED, 1 WMPOS_PLAYLISTCHANGING, 2 WMPOS_PLAYLISTLOCATING, 3
	 * WMPOS_PLAYLISTCONNECTING, 4 WMPOS_PLAYLISTLOADING, 5 WMPOS_PLAYLISTOPENING, 6
	 * WMPOS_PLAYLISTOPENNOMEDIA, 7 WMPOS_PLAYLISTCHANGED, 8 WMPOS_MEDIACHANGING, 9
	 * WMPOS_MEDIALOCATING, 10 WMPOS_MEDIACONNECTING, 11 WMPOS_MEDIALOADING, 12
	 * WMPOS_MEDIAOPENING, 13 WMPOS_MEDIAOPEN, 14 WMPOS_BEGINCODECACQUISITION, 15
	 * WMPOS_ENDCODECACQUISITION, 16 WMPOS_BEGINLICENSEACQUISITION, 17
	 * WMPOS_ENDLICENSEACQUISITION, 18 WMPOS_BEGININDIVIDUALIZATION, 19
	 * WMPOS_ENDINDIVIDUALIZATION, 20 WMPOS_MEDIAWAITING, 21 WMPOS_OPENINGUNKNOWNURL
	 */
	private static String openStateToString(int openState)
	{
		// Maps a WMPOS open-state code to its name and returns "Unknown" for any code outside
		// 0..21.
		switch(openState)
		{
		case 0:
			return "Undefined";
		case 1:
			return "PlaylistChanging";
		case 2:
			return "PlaylistLocating";
		case 3:
			return "PlaylistConnecting";
		case 4:
			return "PlaylistLoading";
		case 5:
			return "PlaylistOpening";
		case 6:
			return "PlaylistOpenNoMedia";
		case 7:
			return "PlaylistChanged";
		case 8:
			return "MediaChanging";
		case 9:
			return "MediaLocating";
		case 10:
			return "MediaConnecting";
		case 11:
			return "MediaLoading";
		case 12:
			return "MediaOpening";
		case 13:
			return "MediaOpen";
		case 14:
			return "BeginCodecAcquisition";
		case 15:
			return "EndCodecAcquisition";
		case 16:
			return "BeginLicenseAcquisition";
		case 17:
			return "EndLicenseAcquisition";
		case 18:
			return "BeginIndividualization";
		case 19:
			return "EndIndividualization";
		case 20:
			return "MediaWaiting";
		case 21:
			return "OpeningUnknownURL";
		default:
			return "Unknown";
		}
	}

	/*
	 * 0 WMPPS_UNDEFINED, 1 WMPPS_STOPPED, 2 WMPPS_PAUSED, 3 WMPPS_PLAYING, 4
	 * WMPPS_SCANFORWARD, 5 WMPPS_SCANREVERSE, 6 WMPPS_BUFFERING, 7 WMPPS_WAITING, 8
	 * WMPPS_MEDIAENDED, 9 WMPPS_TRANSITIONING, 10 WMPPS_READY, 11
	 * WMPPS_RECONNECTING, 12 WMPPS_LAST
	 */
	private static String playStateToString(int playState)
	{
		// Maps a WMPPS play-state code to its name and returns "Unknown" for any code outside
		// 0..12.
		switch(playState)
		{
		case 0:
			return "Undefined";
		case 1:
			return "Stopped";
		case 2:
			return "Paused";
		case 3:
			return "Playing";
		case 4:
			return "ScanForward";
		case 5:
			return "ScanReverse";
		case 6:
			return "Buffering";
		case 7:
			return "Waiting";
		case 8:
			return "MediaEnded";
		case 9:
			return "Transitioning";
		case 10:
			return "Ready";
		case 11:
			return "Reconnecting";
		case 12:
			return "Last";
		default:
			return "Unknown";
		}
	}
}
