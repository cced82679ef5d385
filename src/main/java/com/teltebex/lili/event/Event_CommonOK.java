/*
 * Carries no data; receivers tell it apart only by its type.
 */
package com.teltebex.lili.event;

public class Event_CommonOK {
}
