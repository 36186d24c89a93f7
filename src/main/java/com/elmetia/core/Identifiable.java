package com.elmetia.core;

/** A model with an id of its own (null when it has none). */
public interface Identifiable {
    String getId();
}
