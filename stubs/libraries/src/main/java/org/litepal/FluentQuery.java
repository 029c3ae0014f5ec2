// Stand-in for LitePal's FluentQuery (org.litepal.guolindev:core): order(..).limit(..).find(..).
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only order and limit; the library's FluentQuery also offers where, select and offset.
 */
public class FluentQuery {
    private String order;
    private int limit = -1;

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<Field> fields = LitePal.columns(modelClass);
        List<T> out = new ArrayList<>();
        try (Cursor c = LitePal.getDatabase().query(LitePal.tableName(modelClass), null, null, null, null, null,
                order, limit >= 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) f.set(row, LitePal.read(c, i, f.getType()));
                }
                ((LitePalSupport) row).assignBaseObjId(c.getLong(c.getColumnIndexOrThrow("id")));
                out.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + modelClass.getName(), e);
        }
        return out;
    }
}
