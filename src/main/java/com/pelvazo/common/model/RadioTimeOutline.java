/*
 * Builds a tree of outline nodes from a JSON object: the children array becomes nested nodes and
 * every other key is stored as a string value. getValue reads those values and returns an empty
 * string for absent keys. getId, isHeading and getViewType derive a numeric id and a list view
 * type from them.
 */
package com.pelvazo.common.model;

import com.pelvazo.common.Log;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioTimeOutline implements Serializable
{
    private Hashtable<String, String>  mValues     = new Hashtable<String, String>();
    /**
     * Stays null unless the JSON has a children key, so hasChildren reports that key even for an
     * empty array; call childrenIterator only after hasChildren is true.
     */
    private Vector<RadioTimeOutline>   mChildren = null;
    /**
     * Cached result of getId; 0 means not yet derived or not parseable.
     */
    private int id = 0;
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_LIST_ITEM = 1;
    public static final int VIEW_TYPE_STATION = 2;
    
    public RadioTimeOutline(JSONObject jso)
    {
        try
        {
            Iterator<String> keys = jso.keys();

            while (keys.hasNext())
            {
                String key = String.valueOf(keys.next());
                if ("children".equals(key))
                {
                    // if this item has children, add all outline nodes to the vector
                    if (mChildren == null)
                    {
                        mChildren = new Vector<RadioTimeOutline>();
                    }
                    
                    JSONArray ja = jso.getJSONArray("children");
                    for (int i = 0; i< ja.length() ; i++)
                    {
                        JSONObject jo = ja.getJSONObject(i);
                        mChildren.add(new RadioTimeOutline(jo));
                    }                    
                }
                else
                {
                    String value = jso.getString(key);
                    mValues.put(key, value);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure ends parsing early; keys and children read so far stay in the node, and
            // the exception is only printed.
            ex.printStackTrace();
        }
    }

    public String getValue(String key)
    {
        String value = mValues.get(key);
        if (value == null)
        {
            value = "";
        }
        return value;
    }
    
    public Iterator<RadioTimeOutline> childrenIterator()
    {
        return mChildren.iterator();
    }
    
    public boolean hasChildren()
    {
        return (mChildren != null);
    }

    public String toString()
    {
        String type = getValue("type");
        if (type == null)
        {
            return "<<< null value: type = " + type + " >>>";
        }
        
        return getValue("text");
    }
    
    public String toDebugString()
    {
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = mValues.keySet().iterator();
        String key;
        
        while (it.hasNext())
        {
            key = it.next();
            sb.append(key);
            sb.append('=');
            sb.append(mValues.get(key));
            sb.append(", ");
        }
        
        return sb.toString();
    }
    
    public int getId()
    {
    	// Only a positive id is cached, so a zero id is worked out again on every call.
    	if(this.id > 0)
    	{
    		return this.id;
    	}
    	String id = getValue("show_id");
    	if(id == null || id.length() == 0)
    	{
    		id = getValue("now_playing_id");
    	}
    	if(id == null || id.length() == 0)
    	{
    		id = getValue("preset_id");
    	}
    	if(id != null && id.length() >1)
    	{
    		try
    		{
    			// show_id is tried first, then now_playing_id, then preset_id; getValue gives ""
    			// for absent keys, which drives the fallbacks. The chosen value loses its first
    			// character and the rest is parsed, e.g. "s1234" gives 1234; a one-character or
    			// non-numeric value leaves 0.
    			this.id = Integer.parseInt(id.substring(1));
    		}
    		catch(Exception e)
    		{
    			Log.e("RT Station","Unable to parse show id: " + id + " (" + e.getMessage() + ")");
    		}
    	}
    	return this.id;
    }
    
    public boolean isHeading()
    {
    	// Headings don't have the "item" property, everything else does
    	return !this.mValues.containsKey("item");
    }
    
    public int getViewType()
    {
    	// Heading with children gives VIEW_TYPE_HEADER, heading without children gives
    	// VIEW_TYPE_LIST_ITEM, and any node with an item value gives VIEW_TYPE_STATION.
    	return (isHeading() && hasChildren()) ? VIEW_TYPE_HEADER :
    			  (isHeading() ? VIEW_TYPE_LIST_ITEM : VIEW_TYPE_STATION);
    }
    
    public void addValue(String key, String value)
    {
    	mValues.put(key, value);
    }
}
