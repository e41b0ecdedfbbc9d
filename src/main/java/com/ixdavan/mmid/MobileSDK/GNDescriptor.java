package com.ixdavan.mmid.MobileSDK;

/**
 * A GNDescriptor is a label that gives additional information about the search result. 
 * 
 */
public class GNDescriptor {

	private String id;
	private String data;
	private String ord;
	
	/**
	 * Argument order is id, ord, data.
	 */
	public GNDescriptor(String id, String ord , String data){
		this.id = id ;
		this.data = data ;
		this.ord = ord ;
	}
	
	/**
	 * Sort key used by GNDescriptorComparator.
	 */
	String getOrd(){
		return ord ;
	}

	/**
	 * Returns the descriptor ID.
	 * @return The descriptor ID.
	 */
	public String getId(){
		return this.id ;
	}
	
	/**
	 * Returns the descriptor data.
	 * @return descriptor data
	 */
	public String getData(){
		return this.data ;
	}
}
