package com.lanvotec.notification;

/**
 * What NotificationCenter hands its observers: the event's name and an optional payload.
 */
public class Event {

	public String name;

	public Object data;

	/** The SNS plugin a "kt.friend.snsinv" event is about. */
	public String pluginName;

	public Event(String name) {
		this.name = name;
	}

	public boolean isEvent(String eventName) {
		return name != null && name.equals(eventName);
	}

	@Override
	public String toString() {
		return "Event[" + name + (data != null ? ", " + data : "") + "]";
	}
}
