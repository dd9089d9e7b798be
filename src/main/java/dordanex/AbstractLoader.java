/*
 * Binds a data type D to one database table and one server URL, and converts between D objects,
 * parsed server lists and database maps. Database work is delegated to Vova.DB with the context
 * from ReaderApplication.Self() and this loader itself. Server and stream reads parse into a
 * Getter that carries the list tag and receives the item list; failures are logged and become null
 * results. The item class is read at runtime from the first type argument of the runtime class's
 * direct generic superclass, so the concrete class must directly extend a parameterized base such
 * as AbstractGenre<SomeData>.
 */
package dordanex;

import android.annotation.SuppressLint;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Класс загрузчик дата класса
 * взаимодействие с сервером и БД
 * <p>
 * собпарсер объектов класс
 * загрузчик - погрузчик
 * генре - конкретный класс
 *
 * @param <D> параметр для дата класса
 */
public abstract class AbstractLoader<D extends AbstractData> {
    /**
     * Default true; AbstractGenre.SetCorrect uses it to choose the argument order of
     * GetMinusArrays.
     */
    public boolean IsOversave() {
        return true;
    }

    /**
     * -1 -> неограниченно
     *
     * @return
     */
    public int SaveCount() {
        return -1;
    }

    @SuppressWarnings("unchecked")
    public Class getParameterClass() {
        // Example: for SomeGenre extends AbstractGenre<SomeData> this returns SomeData; if the
        // direct superclass is not parameterized, the cast throws ClassCastException.
        return (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    ArrayList<AbstractData.Tag> tag;

    public ArrayList<AbstractData.Tag> getTag() {
        return tag;
    }

    /**
     * Replaces any existing tag list with a new single-element list, or sets it to null for a null
     * tag.
     */
    public final void setTag(AbstractData.Tag tag) {
        if (tag == null)
            this.tag = null;
        else {
            this.tag = new ArrayList<AbstractData.Tag>();
            this.tag.add(tag);
        }
    }

    /**
     * УРЛа адреса подгрузки
     */
    protected String url;
    /**
     * table names the database table; listtag is passed to Getter as the list name when parsing.
     */
    String table, listtag;
    Boolean isDeleteOld;

    public AbstractLoader(String table, String avalibleLibraryUrl, String avalibleLibraryTag,
                          ArrayList<AbstractData.Tag> tag, Boolean isDeleteOld) {
        this.tag = tag;
        this.isDeleteOld = isDeleteOld;
        url = avalibleLibraryUrl;
        this.table = table;
        this.listtag = avalibleLibraryTag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String u) {
        url = u;
    }

    public String GetDBTableName() {
        return table;
    }

    public void SetDBTableName(String name) {
        table = name;
    }

    /**
     * удаление всех данных БД
     */
    public void DeleteAllDatas() {
        Vova.DB.DeleteAllData(ReaderApplication.Self(), this);
    }

    protected void DeleteAllDatas(String maxId) {
        Vova.DB.DeleteAllData(ReaderApplication.Self(), this, maxId);
    }

    protected void DeleteData(final String id) {
        // Unlike the other database helpers, deletion by id runs on a background thread and
        // returns at once, and its result is ignored.
        ThreadTransanction.execute("delete from " + table + " data with id=" + id, new ThreadTransanction.ThreadRunnable<Object>() {

            @Override
            public void result(ThreadTransanction.ThreadStatus status, Object aResult) {
            }

            @Override
            public Object run() {
                Vova.DB.DeleteData(ReaderApplication.Self(), id, AbstractLoader.this);
                return null;
            }
        });
    }

    protected void DeleteDataList(ArrayList<D> items) {
        Vova.DB.DeleteDataList(ReaderApplication.Self(), (ArrayList) items, this);
    }

    protected void SaveDatas(ArrayList<D> items) {
        Vova.DB.SaveDataList(ReaderApplication.Self(), (ArrayList) items, this);
    }

    protected void SaveDatas(ArrayList<D> items, String maxId) {
        Vova.DB.SaveDataList(ReaderApplication.Self(), (ArrayList) items, this, maxId);
    }

    protected ArrayList<D> GetDatas(String maxId) {
        return (ArrayList<D>) (ArrayList) Vova.DB.GetDataList(ReaderApplication.Self(), this, maxId);
    }

    public ArrayList<D> GetDatas() {
        return (ArrayList<D>) (ArrayList) Vova.DB.GetDataList(ReaderApplication.Self(), this);
    }

    /**
     * сохранение информации
     *
     * @param data
     */
    public void SaveData(D data) {
        Vova.DB.SaveData(ReaderApplication.Self(), data, this);
    }

    /**
     * сохранение информации
     *
     * @param data
     */
    protected void SaveData(D data, String maxId) {
        Vova.DB.SaveData(ReaderApplication.Self(), data, this, maxId);
    }

    /**
     * сохранение информации
     *
     * @param data
     */
    protected void SaveDataAbs(AbstractData data, String maxId) {
        Vova.DB.SaveData(ReaderApplication.Self(), data, this, maxId);
    }

    /**
     * сохранение инфы в БД
     * <p>
     * по таблице и хэшмапу аттрибутов
     *
     * @param map
     * @param table
     */
    public void SaveData(HashMap<String, DBValue> map, String table) {
        Vova.DB.SaveData(ReaderApplication.Self(), map, table);
    }

    public HashMap<String, DBValue> GetDataMap(String id, String table) {
        return Vova.DB.GetDataMap(ReaderApplication.Self(), id, table);
    }


    protected D GetData(String id, String maxId) {
        return (D) Vova.DB.GetData(ReaderApplication.Self(), id, this, maxId);
    }

    public D GetData(String id) {
        return (D) Vova.DB.GetData(ReaderApplication.Self(), id, this);
    }

    protected Date GetLastUpdateDate(String maxId) {
        return Vova.DB.GetLastUpdateDate(ReaderApplication.Self(), this, maxId);
    }

    protected Date GetLastUpdateDate() {
        return Vova.DB.GetLastUpdateDate(ReaderApplication.Self(), this);
    }

    public void GetUpdateArray(Object values, String uri) {
        // Parses into a caller-supplied object; errors are only logged, so the caller cannot tell
        // a failure from an empty parse.
        try {
            ThreadTransanction.BAssert.log(uri);
            Vova.XMLExtension.VovaJSONparser.Parse(values, uri);
        } catch (Exception e) {
            ThreadTransanction.BAssert.log(e.getMessage() == null ? "error" : e.getMessage());
        }
    }

    /**
     * МЕТОД ПОЛУЧЕНИЯ МАССИВА ПО АДРЕСУ
     *
     * @return
     */
    public ArrayList<D> GetUpdateArray(String uri) {
        ArrayList<D> list;
        // Returns null on any exception, and also when parsing never assigned Getter.list.
        try {
            ThreadTransanction.BAssert.log(uri);
            Getter getter = new Getter(listtag);
            Vova.XMLExtension.VovaJSONparser.Parse(getter, uri);
            list = getter.list;
        } catch (Exception e) {
            ThreadTransanction.BAssert.log(e.getMessage() == null ? "error" : e.getMessage());
            list = null;
        }
        return list;
    }

    public ArrayList<D> GetArrayFromStream(InputStream stream) {
        ArrayList<D> list;
        // The stream is closed on both success and failure, and null signals a failed parse.
        try {
            Getter getter = new Getter(listtag);
            Vova.XMLExtension.VovaJSONparser.Parse(getter, stream);
            stream.close();
            list = getter.list;
        } catch (Exception e) {
            ThreadTransanction.BAssert.log(e.getMessage());
            try { stream.close(); } catch (Exception ignored) { }
            list = null;
        }
        return list;
    }

    public void GetArrayFromStream(Object values, InputStream stream) {
        try {
            Vova.XMLExtension.VovaJSONparser.Parse(values, stream);
            stream.close();
        } catch (Exception e) {
            ThreadTransanction.BAssert.log(e.getMessage());
            try { stream.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * обновление данных сервера
     *
     * @return
     */
    @SuppressLint("FieldGetter")
    protected ArrayList<D> GetUpdateArray() {
        // The default server source is the current url field, which setUrl can change.
        return GetUpdateArray(getUrl());
    }

    public boolean IsDeleteOld() {
        return isDeleteOld;
    }

    /**
     * Parse target: list_name carries the list tag under the field name "list", list receives the
     * items, and getParameterClass exposes the loader's item class.
     */
    class Getter {

        public Getter(String name) {
            list_name = name;
        }

        @Vova.XMLExtension.DataName(fieldname = "list")
        public String list_name;


        @Vova.XMLExtension.DataList
        public ArrayList<D> list;

        public Class getParameterClass() {
            return AbstractLoader.this.getParameterClass();
        }
    }

    /**
     * Column type and value pair; in GetTextFromData the map key is the column name.
     */
    public static class DBValue implements Serializable {
        public String type;
        public String value;

        public DBValue(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public DBValue() {
        }

        @Override
        public String toString() {
            return type + " " + value;
        }
    }

    public HashMap<String, DBValue> GetTextFromData(AbstractData data) {
        // id and save_date (the current time in ms as text) are always put first; IDBData items
        // then add their own map, and other items contribute each public field marked Data or
        // DataList but not DataNoBase.
        HashMap<String, DBValue> map = new HashMap<>();
        map.put("id", new DBValue("varchar(50)", data.getId()));
        map.put("save_date", new DBValue("varchar(50)", (new Date()).getTime() + ""));
        Class cl = data.getClass();
        Field fields[] = cl.getFields();
        try {
            if (data instanceof AbstractData.IDBData) {
                map.putAll(((AbstractData.IDBData) data).Get());
            } else
                for (Field f : fields) {
                    DBValue val = null;
                    f.setAccessible(true);


                    // Example: a public String field marked Data takes the annotation's type and
                    // its toString value (empty when that throws), while a DataList field or a
                    // non-String Data field becomes type text via Vova.Utils.ObjectToString.
                    if ((f.isAnnotationPresent(Vova.XMLExtension.Data.class) || f.isAnnotationPresent(Vova.XMLExtension.DataList.class))
                            && !f.isAnnotationPresent(Vova.XMLExtension.DataNoBase.class)) {
                        val = new DBValue();
                        val.type = "text";
                        if (f.isAnnotationPresent(Vova.XMLExtension.Data.class) && f.getType() == String.class) {
                            Vova.XMLExtension.Data ann = f.getAnnotation(Vova.XMLExtension.Data.class);
                            val.type = ann.type();
                            try {
                                val.value = f.get(data).toString();
                            } catch (Exception e) {
                                val.value = "";
                            }
                        } else
                            val.value = Vova.Utils.ObjectToString(f.get(data));
                    }
                    // Unannotated fields leave val null and are skipped.
                    if (val != null)
                        map.put(f.getName(), val);

                }
        } catch (Exception e) {
            // A reflection failure stops the loop but keeps the entries gathered so far.
            ThreadTransanction.BAssert.log("GetTextFromData Error: " + e.getMessage());
        }
        return map;
    }

    public AbstractData GetDataFromText(HashMap<String, DBValue> pairs) {
        AbstractData data;
        try {
            // Rebuilds an item with the parameter class's no-arg constructor; IDBData items read
            // the map themselves, and others fill the same annotated public fields that
            // GetTextFromData writes.
            data = (AbstractData) getParameterClass().newInstance();
            if (data instanceof AbstractData.IDBData) {
                ((AbstractData.IDBData) data).Set(pairs);
            } else {
                Field fields[] = getParameterClass().getFields();

                for (Field f : fields) {
                    f.setAccessible(true);


                    if ((f.isAnnotationPresent(Vova.XMLExtension.Data.class)
                            || f.isAnnotationPresent(Vova.XMLExtension.DataList.class)) &&
                            !f.isAnnotationPresent(Vova.XMLExtension.DataNoBase.class)) {
                        // A missing map entry throws here, and the outer catch turns that into a
                        // null result.
                        if (f.isAnnotationPresent(Vova.XMLExtension.Data.class) && f.getType() == String.class)
                            f.set(data, pairs.get(f.getName()).value);
                        else
                            f.set(data, Vova.Utils.StringToObject(pairs.get(f.getName()).value));
                    }
                }
            }
        } catch (Exception e) {
            data = null;
        }
        return data;
    }
}
