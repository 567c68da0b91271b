/*
 * Lazily creates one shared dispatcher through a synchronized getInstance. Each notify method does
 * nothing when the listener list is null or empty. Otherwise it reads every entry from the last
 * index down to zero.
 */
package com.dranonor.muslim.receiver;

import java.util.List;

public final class PackageChangeDispatcher {
	
	private List<Object> listeners;
	private static PackageChangeDispatcher instance;
			
	private PackageChangeDispatcher() {
	}
	
	public static synchronized PackageChangeDispatcher getInstance() {
		if (instance == null) {
			instance = new PackageChangeDispatcher();
		}
		return instance;
	}

	public final void notifyPackageAdded() {
		if (listeners != null) {
			int size = listeners.size();
			if (size > 0) {
				// Starting at size - 1 keeps the walk in range; for 3 listeners it reads indices
				// 2, 1 and 0.
				int index = size;
				index--;
				for (; index >= 0; index--) {		
					listeners.get(index);
				}
			}
			
		}
	}

	public final void notifyPackageRemoved() {
		if (listeners != null) {
			int size = listeners.size();
			if (size > 0) {
				int index = size;
				index--;
				for (; index >= 0; index--) {		
					listeners.get(index);
				}
			}
			
		}
	}



}
