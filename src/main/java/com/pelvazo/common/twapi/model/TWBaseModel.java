package com.pelvazo.common.twapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base object which Pelvazo API objects extend from.
 */
public class TWBaseModel<T extends TWBaseModel.Response> {
	private T response;
	
	public T getResponse() {
		return response;
	}
	
	public static class Response implements Serializable {
		private static final long serialVersionUID = 1;
		
		/**
		 * Maps the JSON key hash_string.
		 */
		@SerializedName("hash_string")
		private String hashString;
		/**
		 * The success flag and error of the response, read from JSON and kept by Java serialization.
		 */
		private boolean success;
		private Error error;
		
		public String getHashString() {
			return hashString;
		}
		
		public boolean isSuccess() {
			return success;
		}
		
		public Error getError() {
			return error;
		}
		
	}
	
	public static class Error implements Serializable {
		private static final long serialVersionUID = 1;
		
		private int code;
		private String value;
		
		public int getCode() {
			return code;
		}
		
		public String getValue() {
			return value;
		}
		
	}
	
}
