package org.selralio.azahar.services.mediaplayer.impl;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.audio.IAudioListener;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.log.Log;
import org.selralio.azahar.services.mediaplayer.MediaPlayer;
import org.selralio.azahar.services.mediaplayer.Player;
import org.selralio.azahar.services.mediaplayer.PlayerListener;
import org.selralio.azahar.services.mediaplayer.wmp.WMPVideoPlayer;

/**
 * Implementación del servicio de reproducción de medios de vídeo y audio.
 * 
 */
public class MediaPlayerImpl implements MediaPlayer {

	/**
	 * One wrapper is shared by every audio player request; it wraps the object from
	 * AudioPlayer.getInstance.
	 */
	private PlayerWrapper playerInstance;

	private Log log;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.mediaplayer.MediaPlayer#createPlayer(java.net.URI,
	 *      org.selralio.azahar.core.ui.Panel)
	 */
	public Player createPlayer(URI source, Panel videoPanel) {
		// The source is applied only after the video player exists, through its setSource.
		Player player = this.createPlayer(videoPanel);
		player.setSource(source);
		return player;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.mediaplayer.MediaPlayer#createPlayer(java.net.URI)
	 */
	public Player createPlayer(URI source) {
		// Every call returns the same wrapper until it is disposed. The source argument is applied
		// to it.
		if (playerInstance == null || playerInstance.isDisposed()) {
			playerInstance = new PlayerWrapper(AudioPlayer.getInstance());
		}
		playerInstance.setSource(source);
		return playerInstance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selralio.azahar.services.mediaplayer.MediaPlayer#createPlayer(org.selralio.azahar.core.ui.Panel)
	 */
	public Player createPlayer (Panel videoPanel) {
	    return new WMPVideoPlayer(videoPanel);
	}

	/* (non-Javadoc)
	 * @see org.selralio.azahar.services.IService#getServiceInterface()
	 */
	public String getServiceInterface () {
		Class clazz = mediaPlayerClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("org.selralio.azahar.services.mediaplayer.MediaPlayer");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			mediaPlayerClass = clazz;
		}
		return clazz.getName();
	}

	/* (non-Javadoc)
	 * @see org.selralio.azahar.services.IService#start(org.selralio.azahar.services.IServiceContext, org.selralio.azahar.core.config.Config)
	 */
	public void start (IServiceContext context, Config config)
			throws Exception {
		Class clazz = logClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("org.selralio.azahar.services.log.Log");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			logClass = clazz;
		}
		// The log service must be available before this one starts; stop and privPlay use the
		// field without a null check.
		this.log = (Log) context.getService(clazz.getName());
		this.log.logInfo("MediaPlayer started");
	}

	/* (non-Javadoc)
	 * @see org.selralio.azahar.services.IService#stop()
	 */
	public void stop () throws Exception {
		this.log.logInfo("MediaPlayer stopped");
	}

	/**
	 * Player over the shared AudioPlayer. A new AudioListener is created per playback, and only
	 * the current one may change state.
	 */
	private final class PlayerWrapper implements Player {

		private final AudioPlayer audioPlayer;

		/**
		 * A raw list guarded by its own monitor, not by lock.
		 */
		private final List listeners = new ArrayList();

		private AudioListener audioListener;

		/**
		 * Changed in setNewState under lock and in dispose; read without a lock.
		 */
		private volatile int state = STATE_IDLE;

		private URI sourceUri;

		/** Section Lock */
		private final Object lock = new Object();

		public PlayerWrapper(AudioPlayer audioPlayer) {
			this.audioPlayer = audioPlayer;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#getState()
		 */
		public int getState() {
			return this.state;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#play()
		 */
		public synchronized void play() {
			this.privPlay();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#syncPlay()
		 */
		public synchronized void syncPlay() throws InterruptedException {
			// Blocks until this playback's onStop. The wait is on the listener, not on the
			// wrapper.
			AudioListener listener = this.privPlay();
			if (listener != null) {
				listener.waitToEnd();
			}
		}

		/**
		 * Reproducción por impplementación delegada
		 */
		private AudioListener privPlay() {
			checkDisposed();
			AudioListener listener;
			synchronized (this.lock) {
				// A source must be set first; otherwise this throws IllegalStateException.
				if (this.sourceUri == null) {
					throw new IllegalStateException("sourceUri is null");
				}
				// Replacing the listener makes the previous one stale, so its late callbacks no
				// longer change state.
				this.audioListener = new AudioListener();
				listener = this.audioListener;

				log.logInfo(new StringBuffer("PlayerWrapper play: sourceUri=").append(sourceUri.getPath()).toString());

				// Only the decoded URI path is passed on: file:/media/a%20b.wav becomes /media/a
				// b.wav. Scheme and host are dropped.
				this.audioPlayer.asyncPlay(this.sourceUri.getPath(), this.audioListener);
			}
			return listener;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#pause()
		 */
		public void pause () {
			this.checkDisposed();
			this.audioPlayer.pause();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#prepare()
		 */
		public void prepare () {
			this.checkDisposed();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#stop()
		 */
		public void stop () {
			this.checkDisposed();
			this.audioPlayer.stop();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#dispose()
		 */
		public void dispose () {
			if (!this.isDisposed()) {
				// Stop runs before the state is set, because checkDisposed would reject it
				// afterwards. A second dispose does nothing.
				this.stop();
				// The AudioPlayer is the process-wide instance, so it stays usable for the next
				// wrapper and for other users.
				// From here every method that calls checkDisposed throws IllegalStateException.
				this.state = STATE_DISPOSED;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#addPlayerListener(org.selralio.azahar.services.mediaplayer.PlayerListener)
		 */
		public void addPlayerListener(PlayerListener listener) {
			this.checkDisposed();
			synchronized (this.listeners) {
				this.listeners.add(listener);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#removePlayerListener(org.selralio.azahar.services.mediaplayer.PlayerListener)
		 */
		public void removePlayerListener(PlayerListener listener) {
			this.checkDisposed();
			synchronized (this.listeners) {
				this.listeners.remove(listener);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#removePlayerListeners()
		 */
		public void removePlayerListeners() {
			this.checkDisposed();
			synchronized (this.listeners) {
				this.listeners.clear();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#setSource(java.net.URI)
		 */
		public void setSource(URI source) {
			this.checkDisposed();
			synchronized (this.lock) {
				// Only STATE_IDLE counts as stopped, so paused or buffering playback is stopped
				// too.
				if (!this.isStopped()) {
					this.audioPlayer.stop();
					if (!this.isStopped()) {
						int oldState = this.state;
						this.state = STATE_IDLE;
						this.notifyStateChange(STATE_IDLE, oldState);
					}
				}
				this.sourceUri = source;
				// Detaches the running playback, so its callbacks no longer change state. Its
				// onStop still wakes a waiting syncPlay, because notify sits outside that check.
				this.audioListener = null;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#setSource(java.lang.String)
		 */
		public void setSource (String source) {
			this.checkDisposed();
			// File.toURI makes a relative path absolute against the working directory.
			File file = new File(source);
			this.setSource(file.toURI());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#setVolume(int)
		 */
		public void setVolume(int volume) {
			this.checkDisposed();
			this.audioPlayer.setVolume(volume);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#getVolume()
		 */
		public int getVolume() {
			this.checkDisposed();
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#isDisposed()
		 */
		public boolean isDisposed() {
			if (this.getState() == STATE_DISPOSED) {
				return true;
			}
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#isPaused()
		 */
		public boolean isPaused() {
			if (this.getState() == STATE_PAUSED) {
				return true;
			}
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#isPlaying()
		 */
		public boolean isPlaying() {
			if (this.getState() == STATE_PLAYING) {
				return true;
			}
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.selralio.azahar.services.mediaplayer.Player#isStopped()
		 */
		public boolean isStopped() {
			if (this.getState() == STATE_IDLE) {
				return true;
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see org.selralio.azahar.services.mediaplayer.Player#getBufferingLevel()
		 */
		public int getBufferingLevel () {
			this.checkDisposed();
			return -1;
		}

		/* (non-Javadoc)
		 * @see org.selralio.azahar.services.mediaplayer.Player#setPosition(int)
		 */
		public void setPosition (int position) {
			this.checkDisposed();
		}

		/* (non-Javadoc)
		 * @see org.selralio.azahar.services.mediaplayer.Player#getCurrentPosition()
		 */
		public int getCurrentPosition () {
			this.checkDisposed();
			return -1;
		}

		/* (non-Javadoc)
		 * @see org.selralio.azahar.services.mediaplayer.Player#getDuration()
		 */
		public int getDuration () {
			this.checkDisposed();
			// -1 is the contract value for an unknown duration.
			return -1;
		}

		private class AudioListener implements IAudioListener {

			private boolean ended;

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.selralio.azahar.core.audio.IAudioListener#onPause()
			 */
			public void onPause() {
				this.setNewState(STATE_PAUSED);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.selralio.azahar.core.audio.IAudioListener#onResume()
			 */
			public void onResume() {
				this.setNewState(STATE_PLAYING);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.selralio.azahar.core.audio.IAudioListener#onStart()
			 */
			public void onStart() {
				this.setNewState(STATE_PLAYING);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.selralio.azahar.core.audio.IAudioListener#onStop(boolean)
			 */
			public void onStop(boolean causedByApp) {
				this.setNewState(STATE_IDLE);
				synchronized (this) {
					// Wakes the thread blocked in waitToEnd on this same listener.
					this.ended = true;
					this.notify();
				}
			}

			/**
			 * Actualiza el estado y notifica a los receptores, solo si este
			 * receptor sigue siendo el activo del reproductor
			 */
			private void setNewState(int newState) {
				synchronized (lock) {
					// Ignores events from listeners replaced by a later play or setSource.
					if (audioListener == this) {
						int oldState = state;
						state = newState;
						// Listeners run on the callback thread while lock is held.
						notifyStateChange(state, oldState);
					}
				}
			}

			/**
			 * Espera hasta que la reproduccion se detiene
			 * 
			 * @throws InterruptedException
			 */
			public void waitToEnd() throws InterruptedException {
				synchronized (this) {
					while (!this.ended) {
						this.wait();
					}
				}
			}
		}

		private void checkDisposed() throws IllegalStateException {
			if (this.state == STATE_DISPOSED) {
				throw new IllegalStateException("Player is disposed");
			}
		}

		/**
		 * Notifica el cambio de estado a todos los receptores registrados
		 */
		private void notifyStateChange(int newState, int oldState) {
			// Iteration holds the list monitor. A listener that adds or removes listeners from
			// onStateChange on this thread risks a ConcurrentModificationException from the
			// iterator.
			synchronized (listeners) {
				Iterator itr = listeners.iterator();
				while (itr.hasNext()) {
					PlayerListener listener = (PlayerListener) itr.next();
					listener.onStateChange(newState, oldState);
				}
			}

		}
	}

	/** Clase de la interfaz del servicio, cargada bajo demanda */
	static Class mediaPlayerClass;

	/** Clase de la interfaz del servicio de Log, cargada bajo demanda */
	static Class logClass;

}
