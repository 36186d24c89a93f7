package com.elmetia.common;

import com.elmetia.net.ApiRequests;

import java.util.ArrayList;

/**
 * The pending work behind a loading layer: the tags of its requests. cancel() cancels them all.
 */
public class LoadingParam {
	private final ArrayList<Integer> tags = new ArrayList<Integer>();

	public synchronized void addRequest(int tag) {
		tags.add(tag);
	}

	public synchronized void cancel() {
		for (int tag : tags) {
			ApiRequests.cancelByTag(tag);
		}
		tags.clear();
	}
}
