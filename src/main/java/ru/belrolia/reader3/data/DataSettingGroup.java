/*
 * Holds a named group of settings whose values are kept as strings, and converts the group to and
 * from storage forms. Get and Set turn the group into a map of name, type and a settings text
 * built by Vova.Utils from each DataSetting's own Get/Set string form. readExternal and
 * writeExternal stream the id, name, type and a serialized settings list, each followed by a
 * separator byte. A DataSetting reaches its group and the Loader through Loader.Self(), so
 * SetValue reports changes only when a Loader instance exists.
 */
package ru.belrolia.reader3.data;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import dordanex.AbstractData;
import dordanex.AbstractLoader;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;

public class DataSettingGroup extends AbstractData implements AbstractData.IDBData, Externalizable {

	private static final long serialVersionUID = -4280436608343981545L;

	public static class DataSetting implements Serializable, Vova.Utils.IStringable {

		public interface IConstraint {

			boolean isValid(String value);
		}

		public interface IBoolean {
			boolean isEnabled();
		}

		private static final long serialVersionUID = -2092191609977446402L;
		
		// локальный идентификатор настройки
		public String id;
		// имя настройки
		public String nam;

		// описание
		public String desc;
		// тип данных
		public String type;
		// значение. в любом случае приходит и уходит в виде стринга.
		public String value;
		/**
		 * Marked transient, so default Java serialization skips both the constraint and the
		 * enabled callback; after such a round trip isEnabled returns true.
		 */
		transient public IConstraint constraint;

		transient public IBoolean isenabled_method;

		public String getFlurryOnOff() {
			return this.getBoolean() ? "On" : "Off";
		}

		/**
		 * Any value other than "true" (ignoring case) gives false. A null value throws inside
		 * toString, which is caught and also gives false.
		 */
		public boolean getBoolean() {
			boolean ret = false;

			try {
				ret = Boolean.parseBoolean(GetValue().toString());
			} catch (Exception e) {

			}

			return ret;
		}

		/**
		 * A null value makes toString throw, which is caught and yields an empty string.
		 */
		public String getString() {
			String ret = "";

			try {
				ret = GetValue().toString();
			} catch (Exception e) {

			}

			return ret;
		}

		/**
		 * Stores the value before notifying, and notifies only when Loader.Self() is non-null. The
		 * group passed may be null when the setting is not found.
		 */
		public void SetValue(String aarg) {
			value = aarg;
			if (Loader.Self() != null)
				Loader.Self().ChangeValue(this.group(), this);
		}

		public Object GetValue() {
			return value;
		}
		
		public boolean isEnabled(){
			return isenabled_method == null ? true : isenabled_method.isEnabled();
		}

		/**
		 * Scans every group of the loaded settings for the first setting with an equal id and
		 * returns that group. The result is null when there is no Loader, the settings are not
		 * loaded, nothing matches, or the scan throws, for example on a setting whose id is null.
		 */
		public DataSettingGroup group() {
			DataSettingGroup ret = null;

			if (Loader.Self() != null) {
				try {
					if (Loader.Self().GetSettings().IsLoaded()) {
						for (final DataSettingGroup gr : Loader.Self().GetSettings().GetUpdateArray()) {
							for (final DataSetting setting : gr.settings) {
								if (setting.id.equals(id)) {
									ret = gr;
									break;
								}
							}
							if (ret != null)
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return ret;
		}

		public DataSetting() {

		}

		public DataSetting(String id, String name, String desc, String type, String value, IConstraint constraint) {
			this.id = id;
			this.value = value;
			this.desc = desc;
			this.type = type;
			this.constraint = constraint;
			this.nam = name;

		}

		public DataSetting(String id, String name, String desc, String type, String value) {
			this(id, name, desc, type, value, null);
		}

		/**
		 * Packs nam, type, desc, value and id in that order with Vova.Utils.ToString at level 2;
		 * Set must read them back in the same order.
		 */
		@Override
		public String Get() {
			ArrayList<String> map = new ArrayList<String>();
			map.add(nam);
			map.add(type);
			map.add(desc);
			map.add(value);
			map.add(id);
			return Vova.Utils.ToString(map, 2);
		}

		@Override
		public void Set(String arg) {
			ArrayList<String> map = Vova.Utils.ToArray(arg, 2);
			nam = map.get(0);
			type = map.get(1);
			desc = map.get(2);
			value = map.get(3);

			// A four-field string has no fifth element, so the lookup throws and id falls back to
			// nam.
			try {
				id = map.get(4);
			} catch (Exception e) {
				id = nam;
			}
		}

	}

	public String id;
	@Vova.XMLExtension.Data(type = "varchar(50)")
	public String name;
	@Vova.XMLExtension.Data(type = "varchar(50)")
	public String type = "";
	@Vova.XMLExtension.DataList
	public ArrayList<DataSetting> settings = new ArrayList<DataSetting>();

	/**
	 * Externalizable needs this public no-argument constructor to rebuild instances before
	 * readExternal runs.
	 */
	public DataSettingGroup() {
	}

	public DataSettingGroup(String id, String name, String type, ArrayList<DataSetting> settings) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.settings = settings;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String string) {
		id = string;
	}

	/**
	 * Joins settings as nam###type###desc###value with &&& between settings, writing "_" for null
	 * or empty fields; id is not written. Example: nam "a", empty type, desc "d" and value "1"
	 * give "a###_###d###1".
	 */
	String getStringFromArrayEnc(ArrayList<DataSetting> array) {
		StringBuilder sb = new StringBuilder("");
		if (array != null) {
			int i = 1;
			int n = array.size();
			for (DataSetting e : array) {
				sb.append(e.nam != null && !e.nam.equals("") ? e.nam : "_");
				sb.append("###");
				sb.append(e.type != null && !e.type.equals("") ? e.type : "_");
				sb.append("###");
				sb.append(e.desc != null && !e.desc.equals("") ? e.desc : "_");
				sb.append("###");
				sb.append(e.value != null && !e.value.equals("") ? e.value : "_");
				if (i != n) {
					sb.append("&&&");
				}
				i++;

			}
		}
		return sb.toString();
	}

	/**
	 * Reverses getStringFromArrayEnc: each "_" becomes an empty string, so null fields come back
	 * empty, ids stay null, and a field whose real text is "_" also comes back empty. Every piece
	 * needs four parts; otherwise indexing nt throws.
	 */
	ArrayList<DataSetting> getArrayEncFromString(String str) {
		ArrayList<DataSetting> result = new ArrayList<DataSetting>();
		if (!str.equals("")) {
			for (String e : str.split("&&&")) {
				String[] nt = e.split("###");
				DataSetting en = new DataSetting();
				result.add(en);
				en.nam = nt[0].equals("_") ? "" : nt[0];
				en.type = nt[1].equals("_") ? "" : nt[1];
				en.desc = nt[2].equals("_") ? "" : nt[2];
				en.value = nt[3].equals("_") ? "" : nt[3];
			}
		}
		return result;
	}

	/**
	 * Expects the "name", "type" and "settings" keys written by Get; a missing key makes the
	 * lookup return null and the .value access throw. The settings text is rebuilt at level 1,
	 * with the factory supplying a new DataSetting for each element.
	 */
	@Override
	public void Set(HashMap<String, AbstractLoader.DBValue> map) {
		this.name = map.get("name").value;
		this.type = map.get("type").value;

		this.settings = Vova.Utils.ToObjects(map.get("settings").value, 1, new Vova.Utils.IStringableGetter() {
			@Override
			public Vova.Utils.IStringable Get() {
				return new DataSetting();
			}
		});

	}

	@Override
	public HashMap<String, AbstractLoader.DBValue> Get() {
		HashMap<String, AbstractLoader.DBValue> ret = new HashMap<String, AbstractLoader.DBValue>();

		ret.put("name", new AbstractLoader.DBValue("varchar(50)", (name != null) ? name : ""));
		ret.put("type", new AbstractLoader.DBValue("varchar(100)", (type != null) ? type : ""));
		ret.put("settings", new AbstractLoader.DBValue("text", Vova.Utils.ToStringFromIStringable(settings, 1)));

		return ret;
	}

	/**
	 * Reads the fields in exactly the order writeExternal writes them, discarding the separator
	 * byte after each. If the settings string cannot be turned back into a list, the error is
	 * printed and the list keeps its previous value, or becomes empty if that is null.
	 */
	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		this.id = input.readUTF();
		input.readByte();
		this.name = input.readUTF();
		input.readByte();
		this.type = input.readUTF();
		input.readByte();
		try {
			this.settings = (ArrayList<DataSetting>) Vova.Utils.StringToObject(input.readUTF());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.settings == null)
			this.settings = new ArrayList<DataSetting>();
		input.readByte();

	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeUTF(this.id);
		output.writeByte(0);
		output.writeUTF(this.name);
		output.writeByte(0);
		output.writeUTF(this.type);
		output.writeByte(0);

		String str = Vova.Utils.ObjectToString(settings);

		if (str == null)
			str = "";

		output.writeUTF(str);
		output.writeByte(0);

	}
}
