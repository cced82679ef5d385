/*
 * Adds nothing to PushMessage; only its type sets it apart.
 */
package com.teltebex.lili.event;

import com.teltebex.lili.model.PushMessage;

public class Event_LessOver extends PushMessage{
}
