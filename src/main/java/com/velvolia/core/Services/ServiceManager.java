package com.velvolia.core.Services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Starts, binds and stops an AbstractService for a client (usually an Activity). Once connected,
 * it registers itself with the service, and every message the service sends is handed to the
 * Handler given to the constructor.
 *
 * Typical use: start() in onResume, stop() then unbind() in onPause.
 */
public class ServiceManager {

	private final String LOG_TAG = ServiceManager.class.getName();

	private Context mContext;
	private Class<? extends AbstractService> mServiceClass;

	// Where the service's messages go; may be null, in which case they are dropped.
	private Handler mIncomingHandler;

	// The service's Messenger, set while connected.
	private Messenger mService = null;
	private boolean mIsBound = false;

	// Our own Messenger, registered with the service so it can reach us.
	private final Messenger mMessenger;

	/**
	 * Receives the service's messages and hands them on while bound. It runs on the looper of the
	 * given handler, so the handler sees them on its own thread.
	 */
	private class IncomingHandler extends Handler {
		IncomingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages still in flight after unbind are dropped.
			if (mIsBound && mIncomingHandler != null) {
				mIncomingHandler.dispatchMessage(msg);
			}
		}
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (service == null) {
				Log.w(LOG_TAG, "Service connected without a binder: " + mServiceClass.getName());
				return;
			}
			mService = new Messenger(service);

			// Register, so the service starts sending to us.
			try {
				Message msg = Message.obtain(null, AbstractService.MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				// The service crashed before we could even do anything with it.
				mService = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called when the service's process has unexpectedly gone.
			mService = null;
		}
	};

	public ServiceManager(Context context, Class<? extends AbstractService> serviceClass, Handler incomingHandler) {
		mContext = context;
		mServiceClass = serviceClass;
		mIncomingHandler = incomingHandler;

		Looper looper = (incomingHandler != null) ? incomingHandler.getLooper() : Looper.getMainLooper();
		mMessenger = new Messenger(new IncomingHandler(looper));
	}

	/**
	 * Starts the service and binds to it.
	 */
	public void start() {
		doStartService();
		doBindService();
	}

	/**
	 * Unbinds and stops the service.
	 */
	public void stop() {
		doUnbindService();
		doStopService();
	}

	/**
	 * Unbinds without stopping the service. Does nothing when not bound.
	 */
	public void unbind() {
		doUnbindService();
	}

	/* Private */

	private Intent serviceIntent() {
		return new Intent(mContext, mServiceClass);
	}

	private void doStartService() {
		mContext.startService(serviceIntent());
	}

	private void doStopService() {
		mContext.stopService(serviceIntent());
	}

	private void doBindService() {
		if (mIsBound) return;
		mIsBound = mContext.bindService(serviceIntent(), mConnection, Context.BIND_AUTO_CREATE);
		if (!mIsBound) {
			Log.e(LOG_TAG, "Unable to bind to " + mServiceClass.getName());
		}
	}

	private void doUnbindService() {
		if (!mIsBound) return;

		// Unregister first, so the service stops sending to us.
		if (mService != null) {
			try {
				Message msg = Message.obtain(null, AbstractService.MSG_UNREGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				// Nothing special to do if the service has crashed.
			}
		}

		mContext.unbindService(mConnection);
		mIsBound = false;
		mService = null;
	}
}
