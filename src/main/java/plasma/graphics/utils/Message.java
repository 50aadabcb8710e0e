package plasma.graphics.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A process-wide event bus. Listeners run in the thread that sends the event.
 */
public class Message {
	public interface EventListener {
		void event(Object... args);
	}

	private static final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();
	private static final Map<String, Map<String, Object>> subscriberMessages = new HashMap<String, Map<String, Object>>();

	/**
	 * A listener replaces an earlier one of the same class on the same event, so code that
	 * registers on every activity creation keeps one listener, the newest.
	 */
	public static synchronized void addEventListener(String event, EventListener listener) {
		List<EventListener> list = listeners.get(event);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(event, list);
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getClass() == listener.getClass()) {
				list.remove(i);
			}
		}
		list.add(listener);
	}

	public static void sync(String event, Object... args) {
		List<EventListener> copy;
		synchronized (Message.class) {
			List<EventListener> list = listeners.get(event);
			if (list == null) {
				return;
			}
			copy = new ArrayList<EventListener>(list);
		}
		for (EventListener l : copy) {
			l.event(args);
		}
	}

	/**
	 * One lasting map per subscriber name, for values handed between senders and receivers.
	 */
	public static synchronized Map<String, Object> getMessagesForSubscriber(String name) {
		Map<String, Object> map = subscriberMessages.get(name);
		if (map == null) {
			map = new HashMap<String, Object>();
			subscriberMessages.put(name, map);
		}
		return map;
	}
}
