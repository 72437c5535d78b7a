/*
 * Sets up process-wide state when the application starts. This covers debug-only StrictMode and
 * Stetho, a background thread that preloads server, device and user settings, a binding to
 * AdpocketManagerService, the HTTP sender, the locale, the server addresses, the image loader and
 * a few stored flags. Once the service connects, a callback is registered with it. The callback
 * turns each service event into a Message whose Bundle carries a state code, and the handler turns
 * that back into a call on the single StateListener set through setListener. It also holds the
 * static ad mode and the current list of ad items for other components to read.
 */
package net.dalnebex.havana;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;

import com.b.a.a.util.LogUtil;
import com.facebook.stetho.Stetho;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Locale;

import net.dalnebex.havana.remote.RemoteService;
import net.dalnebex.havana.remote.RemoteServiceCallback;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.ui.lock.LockCenterFragment;
import net.dalnebex.havanacore.AppPreferences;
import net.dalnebex.havanacore.device.DeviceInfoLoader;
import net.dalnebex.havanacore.request.HttpRequestSender;
import net.dalnebex.havanacore.response.ResponseAdItemInfo;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.havanacore.user.UserPrefs;

/**
 * @className   : net.dalnebex.havana.AdpocketApp
 * @description : Application class for loading setting.
 */
public class AdpocketApp extends android.support.multidex.MultiDexApplication {

	static {
		// Runs once when the class is loaded, before onCreate; if the native library cannot be
		// loaded, class initialisation fails.
		System.loadLibrary("dummy");
	}

	Intent serviceIntent;
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected.
	 */
	RemoteService service = null;
	/**
	 * Holds the result of bindService, true only if the bind request was accepted; it is not reset
	 * on disconnect.
	 */
	Boolean bound = false;

	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
			logBindStatus();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Registering the callback here is what lets the service report events, so a
			// RemoteException leaves the listener without any updates.
			service = RemoteService.RemoteServiceStub.asInterface(binder);
			try {
				service.registerCallback(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			logBindStatus();
		}

	};

	/**
	 * Bundle keys shared by the callback methods that write messages and the handler that reads
	 * them.
	 */
	private static String stateKey = "REMOTE_SERVICE_KEY_RESPONSE_STATE";
	private static String errorCodeKey = "REMOTE_SERVICE_KEY_ERROR_CODE";
	private static String errorMsgKey = "REMOTE_SERVICE_KEY_ERROR_MSG";

	/**
	 * State codes carried under stateKey; a missing key reads as 0, which matches none of them and
	 * is ignored by the handler.
	 */
	private static int STATE_READY = 1;
	private static int STATE_ERROR = 2;
	private static int STATE_FAILURE = 3;
	private static int STATE_DONE = 4;

	/**
	 * Its methods may be called on a binder thread, so each one only packs a Message and hands it
	 * to handler instead of calling the listener directly.
	 */
	private RemoteServiceCallback callback = new RemoteServiceCallback.RemoteServiceCallbackStub() {

		@Override
		public void onStarted() {
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putInt(stateKey, STATE_READY);
			message.setData(bundle);

			handler.sendMessage(message);
		}

		// onEvent is reported as STATE_ERROR, which the handler passes to listener.onFailed.
		@Override
		public void onEvent(int code, String log) {
			Message msg = Message.obtain();

			Bundle bundle = new Bundle();
			bundle.putInt(stateKey, STATE_ERROR);
			bundle.putInt(errorCodeKey, code);
			bundle.putString(errorMsgKey, log);

			msg.setData(bundle);

			handler.sendMessage(msg);
		}

		// onUpdate is reported as STATE_FAILURE, which the handler passes to listener.onError, not
		// onUpdated.
		@Override
		public void onUpdate(int code, String log) {
			Message msg = Message.obtain();

			Bundle bundle = new Bundle();
			bundle.putInt(stateKey, STATE_FAILURE);
			bundle.putInt(errorCodeKey, code);
			bundle.putString(errorMsgKey, log);

			msg.setData(bundle);

			handler.sendMessage(msg);
		}

		@Override
		public void onStopped() {
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putInt(stateKey, STATE_DONE);
			message.setData(bundle);

			handler.sendMessage(message);
		}

	};

	/**
	 * Created in a field initializer, so it is tied to the looper of the thread constructing the
	 * application, normally the main thread; listener calls therefore run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			// Messages that arrive while no listener is set are dropped, not queued, so a listener
			// set later never sees earlier events.
			if (listener != null) {
				Bundle bundle = message.getData();

				if (bundle != null) {
					int state = bundle.getInt(stateKey);
					// For READY and DONE messages these keys are absent, giving 0 and null, which
					// those branches do not use.
					int errorCode = bundle.getInt(errorCodeKey);
					String errorMessage = bundle.getString(errorMsgKey);

					if (state == STATE_READY) {
						listener.onLoaded();
					} else if (state == STATE_ERROR) {
						listener.onFailed(errorCode, errorMessage);
					} else if (state == STATE_FAILURE) {
						listener.onError(errorCode, errorMessage);
					} else if (state == STATE_DONE) {
						listener.onUpdated();
					}
				}
			}

		}
	};

	private StateListener listener;
	private LockCenterFragment.ContentsPagerAdapter lockListener;

	@Override
	public void onCreate() {

		// FLAG_DEBUGGABLE is set only for debuggable builds, so the StrictMode checks,
		// LogUtil.enabled and Stetho below are switched on only there.
		boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		if (debug) {
			StrictMode.setThreadPolicy(
					new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(
					new StrictMode.VmPolicy.Builder().penaltyLog().penaltyDeath().build());
		}

		LogUtil.configure(this);

		Log.d("adpocket", "AdpocketApp LoadSetting");

		// Thread to warm up key caches
		cacheThread = new CacheWarmupThread();
		// Runs at the same time as the rest of onCreate, so code that starts right after cannot
		// assume the preloaded settings are ready.
		cacheThread.start();

		// bind adpocket manager service
		serviceIntent = new Intent(this, AdpocketManagerService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connection callbacks arrive later, so
		// service is still null when onCreate returns.
		bound = bindService(serviceIntent, connection, BIND_AUTO_CREATE);
		Log.d("adpocket", "AdpocketApp AdpocketMangerSerivce bind");

		// init http request sender
		HttpRequestSender.init(getApplicationContext());

		Log.d("adpocket", "AdpocketApp Locale");
		// locale
		AppPreferences.setLocale(this, Locale.getDefault().getLanguage());

		Log.d("adpocket", "AdpocketApp setTestVersion");
		// Re-applies the stored test flag so the static server addresses in AppPreferences match
		// it in every new process.
		AdPreferences.setTestVersion(this, AdPreferences.isTestVersion(this));

		if (debug) {
			LogUtil.enabled = true;
			Stetho.initializeWithDefaults(this);
		}

		Log.d("adpocket", "AdpocketApp ImageLoader");
		// ImageLoader
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(5)
				.threadPriority(5)
				.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
				.diskCacheFileCount(500).diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
				.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this))
				.imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false))
				.defaultDisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple());
		// The memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes and the disk cache at
		// 500 files, and LIFO order loads the most recently requested image first.
		ImageLoader.getInstance().init(config.build());

		Log.d("adpocket", "AdpocketApp NTP");
		// ntp check
		AppPreferences.setNtpGap(getApplicationContext(), 6000L);

		// clear gcm register error
		Log.d("adpocket", "AdpocketApp GCM");
		AppPreferences.clearGcmRegisterError(this);

		// screen ratio
		Log.d("adpocket", "AdpocketApp ScreenResolution");
		HavanaUtils.applyScreenRatioFlag(this);

		Log.d("adpocket", "AdpocketApp onCreate End");
	}

	@Override
	public void onTerminate() {
		stopService(serviceIntent);
	}

	public void setListener(StateListener listener) {
		this.listener = listener;
	}

	public interface StateListener {
		public void onLoaded();

		public void onFailed(int code, String msg);

		public void onUpdated();

		public void onError(int code, String msg);
	}

	private CacheWarmupThread cacheThread;

	class CacheWarmupThread extends Thread {
		@Override
		public void run() {
			super.run();
			ServerPrefs.getInstance().loadAll(getApplicationContext());
			DeviceInfoLoader.getInstance().load(getApplicationContext());
			UserPrefs.getInstance().loadAll(getApplicationContext());
		}
	}

	public void logBindStatus() {
		// A new Handler on the calling thread queues the check, so the log reflects service and
		// bound after the current callback returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (service == null || bound == false) {
					LogUtil.logDebug("service bind failed");

				} else {
					LogUtil.logDebug("service binded");

				}
			}
		});

	}

	public void setLockListener(LockCenterFragment.ContentsPagerAdapter listener) {
		this.lockListener = listener;
	}

	/**
	 * adMode is static, so it is shared across the process and goes back to its initial value 2 on
	 * every restart; isTestMode stays false until setAdMode(1) is called.
	 */
	public static int getAdMode() {
		return adMode;
	}

	public static void setAdMode(int adMode) {
		AdpocketApp.adMode = adMode;
	}

	// ad mode 1 marks test mode
	public static boolean isTestMode () {
		return adMode == 1;
	}

	/**
	 * Looks up by list position, not by a category field; returns null when no list has been set,
	 * and an index outside the list throws IndexOutOfBoundsException.
	 */
	public ResponseAdItemInfo getAdItem(int category) {
		return adItems != null ? adItems.get(category) : null;
	}

	public List<ResponseAdItemInfo> getAdItems() {
		return adItems;
	}

	/**
	 * The list is kept as given, not copied, so later changes the caller makes to it show through
	 * getAdItems.
	 */
	public void setAdItems(List<ResponseAdItemInfo> result) {
		this.adItems = result;
	}

	private List<ResponseAdItemInfo> adItems;

	private static int adMode = 2;
}
