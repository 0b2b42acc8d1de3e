/*
 * Wraps a JSONArray so it can pass through Java serialization: default serialization skips the
 * array, which is instead written as its JSON text and parsed back into a new JSONArray when read.
 */
package com.zalletro.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class SerializableJSONArray implements Serializable {

	/**
	 * Transient because JSONArray is not Serializable; writeObject and readObject carry it as a
	 * string instead.
	 */
	private transient JSONArray jsonArray;
	
	public SerializableJSONArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}
	
	public JSONArray getJSONArray() {
		return jsonArray;
	}
	
	/**
     * Write state to stream
     */   
	private void writeObject(ObjectOutputStream oos) throws IOException
	{      
		// A null array makes toString throw here, and like any other failure it surfaces as an
		// IOException.
		try {
			oos.defaultWriteObject();
			oos.writeObject(jsonArray.toString());
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	 
	/**
	 * Read state from stream
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException, JSONException
	{      
		try {
			ois.defaultReadObject();  
			// Reads in the same order writeObject wrote: default fields first, then the JSON
			// string.
			jsonArray = new JSONArray((String) ois.readObject());
		} catch (Exception e) {
			 throw new IOException(e);
		}
	}
	
}
