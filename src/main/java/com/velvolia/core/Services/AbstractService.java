package com.velvolia.core.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A service that talks to its clients through Messengers. A client that has bound registers its
 * own Messenger (ServiceManager does this as soon as it is connected); send() then reaches every
 * registered client. Messages from the clients, other than the register/unregister ones, go to
 * onReceiveMessage on the main thread.
 *
 * onStartService runs when the service is created and onStopService when it is destroyed, so the
 * service works whether it was started, bound, or both.
 */
public abstract class AbstractService extends Service {

	// Reserved message ids, used between ServiceManager and the service.
	public static final int MSG_REGISTER_CLIENT   = 9991;
	public static final int MSG_UNREGISTER_CLIENT = 9992;

	private final String LOG_TAG = AbstractService.class.getName();

	// Registered clients. send() may run on another thread (a timer), so every access is
	// synchronised on the list.
	private final ArrayList<Messenger> mClients = new ArrayList<Messenger>();

	// Target published for clients to send messages to IncomingHandler.
	private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

	/*
	 * METHODS TO BE OVERRIDEN TO SPECIALISE :
	 */

	public abstract void onStartService();
	public abstract void onStopService();
	public abstract void onReceiveMessage(Message msg);

	/**
	 * Handles the messages sent by the clients. Static with a weak reference, so a message still
	 * queued cannot keep a destroyed service alive.
	 */
	private static class IncomingHandler extends Handler {
		private final WeakReference<AbstractService> mService;

		IncomingHandler(AbstractService service) {
			super(Looper.getMainLooper());
			mService = new WeakReference<AbstractService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			AbstractService service = mService.get();
			if (service == null) return;

			switch (msg.what) {
				case MSG_REGISTER_CLIENT:
					service.addClient(msg.replyTo);
					break;
				case MSG_UNREGISTER_CLIENT:
					service.removeClient(msg.replyTo);
					break;
				default:
					service.onReceiveMessage(msg);
			}
		}
	}

	/* Service lifecycle */

	@Override
	public void onCreate() {
		super.onCreate();
		onStartService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not restarted by the system once killed: it is only useful to clients that are running.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		onStopService();
		synchronized (mClients) {
			mClients.clear();
		}
		super.onDestroy();
	}

	/* Clients */

	private void addClient(Messenger client) {
		if (client == null) return;
		synchronized (mClients) {
			if (!mClients.contains(client))
				mClients.add(client);
		}
	}

	private void removeClient(Messenger client) {
		synchronized (mClients) {
			mClients.remove(client);
		}
	}

	/**
	 * Sends a copy of msg to every registered client. A client whose process has gone is dropped.
	 */
	protected void send(Message msg) {
		synchronized (mClients) {
			// Backwards, so a dead client can be removed while iterating.
			for (int i = mClients.size() - 1; i >= 0; i--) {
				try {
					// A Message can only be queued once, so each client gets its own copy.
					mClients.get(i).send(Message.obtain(msg));
				} catch (RemoteException e) {
					Log.w(LOG_TAG, "Client is gone, removing it.");
					mClients.remove(i);
				}
			}
		}
	}
}
