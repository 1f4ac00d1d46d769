/*
 * Callback contract through which one change event is delivered to one listener.
 */
package events;

import eventdata.ChangeEvent;

public interface EventListener {
    void onEvent(ChangeEvent changeEvent);
}
