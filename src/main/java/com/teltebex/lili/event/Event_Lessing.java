/*
 * Adds nothing to PushMessage; only the type itself differs.
 */
package com.teltebex.lili.event;

import com.teltebex.lili.model.PushMessage;

public class Event_Lessing extends PushMessage{
}
