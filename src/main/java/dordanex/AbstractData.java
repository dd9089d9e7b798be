/*
 * Defines a base for serializable data items with a string id; toString returns that id. getTags
 * returns null unless a subclass overrides it. IDBData lets an item export its fields as a DBValue
 * map and restore them from one.
 */
package dordanex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import dordanex.AbstractLoader.DBValue;

public abstract class AbstractData implements Serializable{

	abstract public String getId();
	
	abstract public void setId(String key);

	public ArrayList<Tag> getTags() {
		return null;
	}
	
    public interface IDBData
    {
        public HashMap<String, DBValue> Get();
        public void Set(HashMap<String, DBValue> map);
    }
	
	public static class Tag{
		public String value;
		
		public Tag(String value){
			this.value = value;
		}
		
		@Override
		public String toString() {
			return "Tag:[" + this.value + "]";
		}
	}

	@Override
	public String toString() {
		return getId();
	}

}
