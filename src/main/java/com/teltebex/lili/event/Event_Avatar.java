/*
 * Carries a single string key, set once by the constructor.
 */
package com.teltebex.lili.event;

public class Event_Avatar {
	public String key;

	public Event_Avatar(String key) {
		super();
		this.key = key;
	}
	
}
