/*
 * Holds conditions in insertion order: any stops at the first true one and all stops at the first
 * false one, so later conditions may not be evaluated. With no conditions, any is false and all is
 * true.
 */
package com.pelvazo.lyricplayer.android.community.maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ConditionSequence {
	
	private ArrayList<Conditional> conditionals = new ArrayList<Conditional>();
	
	public boolean any() {
		for (Conditional c : conditionals) {
			if (c.eval()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean all() {
		for (Conditional c : conditionals) {
			if (!c.eval()) {
				return false;
			}
		}
		return true;	
	}
	
	public void addConditional(Conditional c) {
		conditionals.add(c);
	}
	
    protected Collection<Conditional> getConditionals() {
    	return Collections.unmodifiableCollection(conditionals);
    }

	public interface Conditional {
		public boolean eval();
	}
}
