/*
 * Adds nothing to PushMessage; its type alone distinguishes it.
 */
package com.teltebex.lili.event;

import com.teltebex.lili.model.PushMessage;

public class Event_LessPre extends PushMessage{
}
