/*
 * Routes named events to observers. Each event name maps to one java.util.Observable: addObserver
 * creates it on first use, and postNotification hands the Event to every observer registered under
 * its name. Removing the last observer of a name drops its entry, so the table holds only names
 * that have observers. Every public method locks on the class object, and observers run while that
 * lock is held.
 */
package com.lanvotec.notification;

import android.text.TextUtils;

import com.lanvotec.util.KTLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

public class NotificationCenter {

	/**
	 * Keyed by event name. Hashtable is synchronized per call, but the compound steps here rely on
	 * the class lock.
	 */
	private static Hashtable<String, Observable> observablesByName = new Hashtable<String, Observable>();

	/**
	 * Builds a dump of observer counts per name, only when logging is on.
	 */
	private static final void logStatus() {
		if (!KTLog.isLogOn()) {
			return;
		}
		if (observablesByName != null) {
			Enumeration<String> keys = observablesByName.keys();
			StringBuffer sb = new StringBuffer();
			sb.append("KTNotificationCenter Status:\n");

			while (keys.hasMoreElements()) {
				String eventName = keys.nextElement();
				sb.append("KTNotificationCenter:" + eventName + ": "
						+ observablesByName.get(eventName).countObservers()
						+ "\n");
			}
			KTLog.d("KTNotificationCenter", sb.toString());
		}
	}

	public static final void postNotification(Event event) {
		synchronized (NotificationCenter.class) {
			if (event != null) {
				String eventName = event.name;
				// Events with an empty name, or a name nobody observes, are dropped without any
				// message.
				if (!TextUtils.isEmpty(eventName)) {
					Observable obs = observablesByName.get(eventName);
					if (obs != null) {
						obs.notifyObservers(event);

						KTLog.d("KTNotificationCenter",
								"Post Notification " + event);
					}
				}
			}
		}
	}

	public static final void postNotification(String event) {
		synchronized (NotificationCenter.class) {
			if (!TextUtils.isEmpty(event)) {
				// The class lock is reentrant, so entering it again in the Event overload does not
				// block.
				postNotification(new Event(event));
			}
		}
	}

	/**
	 * Removes the table entry whose value is each given Observable, compared by identity; break
	 * stops at the first match because each Observable is stored under exactly one name.
	 */
	private static void removeEmptyObservables(ArrayList<Observable> observables) {
		if (observables != null && !observables.isEmpty()) {
			for (Observable obs : observables) {
				Enumeration<String> keys = observablesByName.keys();
				while (keys.hasMoreElements()) {
					String eventName = keys.nextElement();
					if (obs == observablesByName.get(eventName)) {
						observablesByName.remove(eventName);
						break;
					}
				}
			}
		}
	}

	public static final void removeObserver(Observer observer) {
		synchronized (NotificationCenter.class) {
			if (observer != null) {
				Collection<Observable> observables = observablesByName.values();
				// Empty Observables are collected during the loop and removed afterwards, since
				// removing from the table while iterating its values view would break that
				// iteration.
				ArrayList<Observable> obsToRemove = new ArrayList<Observable>();
				for (Observable obs : observables) {
					obs.deleteObserver(observer);
					if (obs.countObservers() == 0) {
						obsToRemove.add(obs);
					}
				}
				KTLog.d("KTNotificationCenter",
						"Removed Observer " + observer.getClass().getName());
				removeEmptyObservables(obsToRemove);
				logStatus();
			}
		}
	}

	public static final void addObserver(Observer observer, String event) {
		synchronized (NotificationCenter.class) {
			if (event != null && observer != null) {
				Observable obs = observablesByName.get(event);
				if (obs == null) {
					// Marks a change before each post so every notification reaches the observers
					// (notifyObservers reads the changed flag, not hasChanged()).
					obs = new Observable() {
						@Override
						public void notifyObservers(Object data) {
							setChanged();
							super.notifyObservers(data);
						}
					};
				}
				obs.addObserver(observer);
				// For an existing name this stores the same Observable again, leaving the table
				// unchanged.
				observablesByName.put(event, obs);
				KTLog.d("KTNotificationCenter",
						"Added Observer " + observer.getClass().getName()
								+ " for " + event);
				logStatus();
			}
		}
	}

	public static final void removeObserverFromName(Observer observer,
			String event) {
		synchronized (NotificationCenter.class) {
			if (event != null && observer != null) {
				Observable obs = observablesByName.get(event);
				if (obs != null) {
					obs.deleteObserver(observer);
				}

				KTLog.d("KTNotificationCenter",
						"Removed Observer " + observer.getClass().getName()
								+ " for " + event);

				// Dropping the empty entry means the next addObserver for this name creates a
				// fresh Observable.
				if (obs != null && obs.countObservers() == 0) {
					observablesByName.remove(event);
				}

				logStatus();
			}
		}
	}
}
