/*
 * Orders descriptors by their ord strings, compared lexically, with a null or empty ord placed
 * after any non-empty one.
 */
package com.ixdavan.mmid.MobileSDK;

import java.util.Comparator;

class GNDescriptorComparator implements Comparator<GNDescriptor> {

	@Override
	public int compare(GNDescriptor a, GNDescriptor b) {
		int result = 0; 
	    // Nulls become empty strings, so the comparison is on text: "" versus "3" gives 1, and
	    // "10" sorts before "9".
	    String ordA = (a.getOrd() == null) ? "" : a.getOrd();
	    String ordB = (b.getOrd() == null) ? "" : b.getOrd();
	    
	    try{	
		    if ((ordB.equals(""))&&(ordA.equals(""))) {
	    		result = 0 ;
	    	} else if ((ordB == null)&&(ordA == null)) {
	    		result = 0 ;
	    	} else if ((ordA.equals(""))||(ordA == null)) {
	    		result = 1 ;
	    	} else if ((ordB.equals(""))||(ordB == null)) {
	    		result = -1 ;
	    	} else 
	    		result = ordA.compareTo(ordB) ;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return result;
	}
}
