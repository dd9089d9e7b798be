/*
 * An in-memory byte cache shared by the whole process and keyed by string, with a running total of
 * stored bytes in size. Once that total reaches MAX (5 MiB), Put evicts entries in HashMap
 * iteration order rather than by age or use. Get and IsExist only read the map.
 */
package dordanex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ByteCashe {
    public static Integer MAX = 1024*1024*5;
    public static Integer MAX_DELETE = 1024*1024*1;
    static Integer size = 0;
    static Map<String, byte[]> map = new HashMap<String, byte[]>();

    public static byte[] Get(String key)
    {
        return map.get(key);
    }

    public static boolean IsExist(String key)
    {
        return map.containsKey(key);
    }

    public static void Put(String key, byte[] data)
    {
        // when full, evict entries until a little over MAX_DELETE bytes are freed
        if (size >= MAX)
        {
            // The check comes after each entry is added, so the last collected entry pushes the
            // total past 1 MiB. For example, entries of 600 KB and 500 KB are both removed,
            // freeing 1100 KB.
            Integer size_with_delete = 0;
            ArrayList<String> for_delete = new ArrayList<String>();
            for (Map.Entry<String, byte[]> entry : map.entrySet()) {
                for_delete.add(entry.getKey());
                size_with_delete += entry.getValue().length;
                if (size_with_delete > MAX_DELETE)
                    break;
            }
            size -= size_with_delete;
            for (String delete_k : for_delete) {
                map.remove(delete_k);
            }
        }
        // Replacing a key subtracts the old length, so size stays the sum of stored lengths.
        // Eviction runs before the insert, so size can end above MAX.
        byte[] old = map.put(key, data);
        if (old != null)
            size -= old.length;
        size += data.length;
    }
}
