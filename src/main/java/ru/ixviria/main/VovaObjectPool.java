package ru.ixviria.main;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply newObject(). Released objects in unlocked are handed out before any new one is
 * created.
 */
public abstract class VovaObjectPool<T> {
	// Storing objects handed out by the pool in locked
	private ArrayList<T> locked = new ArrayList<T>();
	// Storing unoccupied objects in unlocked
	private ArrayList<T> unlocked = new ArrayList<T>();

	// Getting an object from the pool
	public synchronized T getObject() {
		T object = null; // Link for object
		if (unlocked.size() > 0) {
			// remove(0) reuses objects in the order they were released, oldest first.
			object = unlocked.remove(0); // We get an object from an array of unoccupied objects
		} else {
			object = newObject(); // Create a new object
			locked.add(object);
		}
		return object; // We give the client an object from the pool
	}

	// Use after work:
	public synchronized void closeObject(T object) {
		if (object != null) {
			locked.remove(object); // Remove an object from the list of locked objects
			unlocked.add(object); // We place an object in the list of unoccupied objects
		}
	}

	// Use after work:
	public synchronized void closeObjects(List<T> add) {
		// A null list is ignored, just as closeObject ignores a null object.
		if (add != null) {
			for (T object : add) {
				locked.remove(object); // Remove an object from the list of locked objects
				unlocked.add(object); // We place an object in the list of unoccupied objects
			}
		}
	}

	protected abstract T newObject();
	// Overriding this method returns a particular object
}
