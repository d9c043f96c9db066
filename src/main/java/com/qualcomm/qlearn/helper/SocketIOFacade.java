/*
 * Shares one Socket.IO client and queues work until it is connected. run() creates the client on
 * demand for the EEC base URL. It runs a task at once when connected; otherwise it queues the
 * task, attaches connection listeners once per client instance and starts connecting. Each connect
 * event drains the queue in insertion order. disconnect() drops the client and the queue, so the
 * next run builds a new client.
 */
package com.qualcomm.qlearn.helper;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SocketIOFacade {

	private static final String TAG = SocketIOFacade.class.getName();
	private static SocketIOFacade instance;
	private Socket client;
	private List<ISocketRunnable> runables = new ArrayList<>();
	private Socket listenedClient;

	public static SocketIOFacade getInstance () {
		if (instance == null) {
			instance = new SocketIOFacade();
		}
		return instance;
	}
	
	private void initiateClientIfNecessary() {
		if (client == null) {
			try {
				IO.Options opts = new IO.Options();
				// With delay and maximum equal, reconnect attempts are spaced a fixed 60000 ms,
				// one minute, apart.
				opts.reconnectionDelay = 60000;
				opts.reconnectionDelayMax = 60000;
				client = IO.socket(Environments.getInstance().getEecBaseUrl(), opts);
			} catch (Exception e) {
				// On failure client stays null, and run() logs and drops the task.
				EPLog.e(TAG, e.getMessage());
			}
		}
	}
	
	public synchronized void run(ISocketRunnable runable) {
		initiateClientIfNecessary();
		if (client == null) {
			EPLog.e(TAG, "socket client not available");
			return;
		}
		if (client.connected()) {
			EPLog.d(TAG, "already connected.");
			//run run-able if connected
			runable.run();
			//call other bulked functions
			runRunnables();
		} else {
			runables.add(runable);
			//init all and reconnect
			if (listenedClient != client) {
			listenedClient = client;
			client
			.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			      public void call(Object... args) {
			      	EPLog.d(TAG, "connected");
					//every time we got connect
					runRunnables();
			      }
			})
			.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			    public void call(Object... args) {
			    	EPLog.d(TAG, "disconnected" + args[0]);
			    }
			})
			.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
			    public void call(Object... args) {
					EPLog.d(TAG, "connetion timeout" + args[0]);
			    }
			})
			.on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
			    public void call(Object... args) {
			    	EPLog.d(TAG, "reconnection fail");
			    }
			});
			}
			client.connect();
		}
	}

	private synchronized void runRunnables() {
		//run other runnables together with connect
		//run all listeners to notify them that connection is called
		Iterator<ISocketRunnable> i = runables.iterator();
		while (i.hasNext()) {
			ISocketRunnable next = i.next();
			next.run();
			// Each task is removed after running, so it runs once per queueing.
			i.remove();
		}
	}

	/**
	 * These methods use client directly and expect it to exist from an earlier run().
	 */
	public synchronized void on(String event, Emitter.Listener listener) {
		client.on(event, listener);
	}

	public void emit(String event, Object toSubscribe) {
		client.emit(event, toSubscribe);
	}

	public void off(String event) {
		if(event != null) {
			EPLog.d(TAG, "clean event " + event);
			client.off(event);
		}
	}

	public void off(String event, Emitter.Listener fn) {
		client.off(event, fn);
	}
	
	public synchronized void disconnect () {
		// A client that is not connected is kept, together with its queued tasks.
		if (client != null && client.connected()) {
			client.disconnect();
			client = null;
			runables.clear();
		}
	}
	
	public interface ISocketRunnable {
		void run();
	}
	
	
}
