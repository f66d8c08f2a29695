package com.dortatec.FTWT4A.dialogs.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps listeners in the order added. Duplicates are allowed, and remove drops only the first
 * match.
 */
class ListenerList<L> {

	private List<L> listenerList = new ArrayList<L>();

	public interface FireHandler<L> {
		void fireEvent(L listener);
	}

	/**
	 * Append a listener to the list.
	 * @param l The listener
	 */
	public void add(L l) {
		listenerList.add(l);
	}

	/**
	 * Fire an event to all of the listeners.
	 * @param fireHandler The handler which fires the event.
	 */
	public void fireEvent(FireHandler<L> fireHandler) {
			// Iterating over a copy lets a listener add or remove listeners during an event
			// without ConcurrentModificationException. Such changes apply from the next event.
			List<L> copy = new ArrayList<>(listenerList);
		for (L l : copy) {
				fireHandler.fireEvent(l);
		}
	}

	/**
	 * Remove a listener from the list.
	 * @param l The listener
	 */
	public void remove(L l) {
		listenerList.remove(l);
	}

	/**
	 * Get the list of listeners
	 * @return The list of listeners
	 */
	public List<L> getListenerList() {
		// Returns the live list, so changes to it affect later events.
		return listenerList;
	}
}
