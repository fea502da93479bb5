/*
 * Stores product groups from JSON into one local SQLite table and reads them back as a tree keyed
 * by ParentGuid and GroupGuid. Every method opens its own DBAdapter, uses its database handle and
 * closes it before returning, so no connection or state is shared between calls. Writers come as a
 * JSON array, a single JSON object or the instance itself, and updates match rows by Guid. Readers
 * rebuild objects from cursor columns by position, or pull one column from the first matching row.
 * Errors are reported through GlobalClass.StaticCore.SendRepotEx and turned into false, an empty
 * string, an empty list or null.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductGroup {
    public static String DATABASE_TABLE = "DistDeviceGr000";

    /**
     * Column names used by every query and ContentValues in this class; the JSON keys read in
     * SaveInDatabase match them except GroupGuid, which comes from "grGuid".
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_PARENT_GUID = "ParentGuid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";
    public static final String KEY_HAS_MATS = "HasMats";
    public static final String KEY_LEVEL = "Level";
    public static final String KEY_GROUP_GUID = "GroupGuid";
    public static final String KEY_ALL_CHILD_MATS_IS_EMPTY = "AllChildMatsIsEmpty";

    public String Guid;
    public String ParentGuid;
    public String Name;
    public String LatinName;
    /**
     * Kept as an int; HasProducts treats only the stored value 1 as true.
     */
    public int HasMats;
    public int Level;
    public String GroupGuid;
    /**
     * Written through ContentValues as a boolean and read back as true only when column 7 holds 1.
     */
    public boolean AllChildMatsIsEmpty;

    /**
     * Leaves every field at its default (null, 0, false); the cursor readers below fill the fields
     * after calling it.
     */
    public ProductGroup(Context context) {

    }

    public ProductGroup(Context context, String guid, String parentGuid, String name, String latinName,
                        int hasMats, int level, String groupGuid, boolean allChildMatsIsEmpty) {
        Guid = guid;
        ParentGuid = parentGuid;
        Name = name;
        LatinName = latinName;
        HasMats = hasMats;
        Level = level;
        GroupGuid = groupGuid;
        AllChildMatsIsEmpty = allChildMatsIsEmpty;
    }

    // Latin name for non-Arabic locales when available, otherwise the Arabic name
    public String getName() {
        if (!Locale.getDefault().getLanguage().equals("ar")) {
            if (LatinName != null && !LatinName.isEmpty()) {
                return LatinName;
            }
        }
        return Name;
    }

    /**
     * Returns false for a null array, true for an empty one, and stops at the first element that
     * fails to save. Each element commits in its own transaction, so rows saved before a failure
     * stay in the table.
     */
    public static boolean SaveInDatabase(Context context, JSONArray productsGroups) {
        if (productsGroups != null) {

            try {
                for (int i = 0; i < productsGroups.length(); i++) {
                    JSONObject jProductGroup = productsGroups.getJSONObject(i);
                    if (!ProductGroup.SaveInDatabase(context, jProductGroup)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Opens a fresh adapter and transaction for each object. A missing key makes getString throw
     * before insert, so the transaction ends without being marked successful and the method
     * returns false; false is also returned when insert reports -1.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jProductGroup) {
        boolean b = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        if (jProductGroup != null) {
            try {
                dBAdapter.Open();
                dBAdapter.database.beginTransaction();

                ContentValues values = new ContentValues();
                values.put(KEY_GUID, jProductGroup.getString("Guid"));
                values.put(KEY_PARENT_GUID, jProductGroup.getString("ParentGuid"));
                values.put(KEY_NAME, jProductGroup.getString("Name"));
                values.put(KEY_LATIN_NAME, jProductGroup.getString("LatinName"));
                values.put(KEY_HAS_MATS, jProductGroup.getString("HasMats"));
                values.put(KEY_LEVEL, jProductGroup.getString("Level"));
                // The JSON field is named "grGuid", not "GroupGuid".
                values.put(KEY_GROUP_GUID, jProductGroup.getString("grGuid"));
                values.put(KEY_ALL_CHILD_MATS_IS_EMPTY, jProductGroup.getString("AllChildMatsIsEmpty"));

                long a = dBAdapter.database.insert(DATABASE_TABLE, null, values);
                if (a > -1) {
                    b = true;
                }
                // Marked successful even when insert returned -1, so b, not the transaction,
                // carries the outcome.
                dBAdapter.database.setTransactionSuccessful();
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            } finally {
                dBAdapter.database.endTransaction();
                dBAdapter.Close();
            }
            return b;
        }
        return false;
    }

    /**
     * A null where clause removes every row. delete returns the row count, so the check passes for
     * zero rows too and false only comes from an exception.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter dBAdapter = new DBAdapter(context);

        try {
            boolean b = false;
            dBAdapter.Open();
            if (dBAdapter.database.delete(DATABASE_TABLE, null, null) > -1) {
                b = true;
            }
            return b;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dBAdapter.Close();
        }
    }

    public static boolean Delete(Context context, String Guid) {
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            boolean isDeleted = false;
            dBAdapter.Open();
            // String.valueOf turns a null guid into the text "null", which is then bound as the
            // match value.
            if (dBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) > -1) {
                isDeleted = true;
            }
            return isDeleted;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dBAdapter.Close();
        }
    }

    /**
     * Never returns null: on an exception the rows gathered so far, possibly none, are returned.
     */
    public static ArrayList<ProductGroup> GetGroupsList(Context context) {
        ArrayList<ProductGroup> groups = new ArrayList<ProductGroup>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE;
            dbAdapter.Open();
            Cursor c = dbAdapter.database.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    ProductGroup group = new ProductGroup(context);

                    // Columns are read by position 0 to 7, so the table's column order must be
                    // Guid, ParentGuid, Name, LatinName, HasMats, Level, GroupGuid,
                    // AllChildMatsIsEmpty for fields to land correctly.
                    group.Guid = c.getString(0);
                    group.ParentGuid = c.getString(1);
                    group.Name = c.getString(2);
                    group.LatinName = c.getString(3);
                    group.HasMats = c.getInt(4);
                    group.Level = c.getInt(5);
                    group.GroupGuid = c.getString(6);
                    group.AllChildMatsIsEmpty = c.getInt(7) == 1;

                    groups.add(group);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return groups;
    }

    /**
     * Returns the direct children of parentGuid, matched on the ParentGuid column, with the same
     * positional column mapping as GetGroupsList. The cursor is closed in finally so it is
     * released even when reading fails.
     */
    public static ArrayList<ProductGroup> GetChiledGroups(Context context, String parentGuid) {
        ArrayList<ProductGroup> groups = new ArrayList<ProductGroup>();
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor c = null;
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_PARENT_GUID + " = ?";
            dbAdapter.Open();
            c = dbAdapter.database.rawQuery(query, new String[]{String.valueOf(parentGuid)});
            if (c.moveToFirst()) {
                do {
                    ProductGroup group = new ProductGroup(context);

                    group.Guid = c.getString(0);
                    group.ParentGuid = c.getString(1);
                    group.Name = c.getString(2);
                    group.LatinName = c.getString(3);
                    group.HasMats = c.getInt(4);
                    group.Level = c.getInt(5);
                    group.GroupGuid = c.getString(6);
                    group.AllChildMatsIsEmpty = c.getInt(7) == 1;

                    groups.add(group);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        } finally {
            if (c != null) {
                c.close();
            }
            dbAdapter.Close();
        }
        return groups;
    }

    /**
     * Matches on GroupGuid rather than Guid and reads only the first matching row. With no match
     * it returns an object with default fields, and on an exception it returns null, so callers
     * must handle both.
     */
    public static ProductGroup Get(Context context, String productKey) {
        ProductGroup group = new ProductGroup(context);
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_GROUP_GUID + " = ?";
            dbAdapter.Open();
            Cursor c = dbAdapter.database.rawQuery(query, new String[]{String.valueOf(productKey)});
            if (c.moveToFirst()) {
                group.Guid = c.getString(0);
                group.ParentGuid = c.getString(1);
                group.Name = c.getString(2);
                group.LatinName = c.getString(3);
                group.HasMats = c.getInt(4);
                group.Level = c.getInt(5);
                group.GroupGuid = c.getString(6);
                group.AllChildMatsIsEmpty = c.getInt(7) == 1;
            }
            c.close();
            dbAdapter.Close();
            return group;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }
    }

    /**
     * Rewrites every column, Guid included, of the rows whose Guid equals group.Guid. Zero matched
     * rows still counts as success, so false means only that an exception occurred.
     */
    public static boolean Update(Context context, ProductGroup group) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean flag = false;
        try {
            dbAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, group.Guid);
            values.put(KEY_PARENT_GUID, group.ParentGuid);
            values.put(KEY_NAME, group.Name);
            values.put(KEY_LATIN_NAME, group.LatinName);
            values.put(KEY_HAS_MATS, group.HasMats);
            values.put(KEY_LEVEL, group.Level);
            values.put(KEY_GROUP_GUID, group.GroupGuid);
            values.put(KEY_ALL_CHILD_MATS_IS_EMPTY, group.AllChildMatsIsEmpty);

            int k = dbAdapter.database.update(DATABASE_TABLE, values, KEY_GUID + "=?",
                    new String[]{String.valueOf(group.Guid)});
            if (k > -1) {
                flag = true;
            }
            return flag;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }

    /**
     * Same update as the static overload, taking values and the Guid match from this instance.
     */
    public boolean Update(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean flag = false;
        try {
            dbAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_PARENT_GUID, ParentGuid);
            values.put(KEY_NAME, Name);
            values.put(KEY_LATIN_NAME, LatinName);
            values.put(KEY_HAS_MATS, HasMats);
            values.put(KEY_LEVEL, Level);
            values.put(KEY_GROUP_GUID, GroupGuid);
            values.put(KEY_ALL_CHILD_MATS_IS_EMPTY, AllChildMatsIsEmpty);

            int k = dbAdapter.database.update(DATABASE_TABLE, values, KEY_GUID + "=?",
                    new String[]{String.valueOf(Guid)});
            if (k > -1) {
                flag = true;
            }
            return flag;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }

    /**
     * Exact, case-sensitive match on the Name column only; LatinName is not searched.
     */
    public static boolean IsExists(Context context, String name) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean flag = false;
        try {
            dbAdapter.Open();
            Cursor c = dbAdapter.database.query(DATABASE_TABLE, new String[]{KEY_NAME},
                    KEY_NAME + "=?",
                    new String[]{name},
                    null, null, null);
            if (c.getCount() > 0) {
                flag = true;
            }
            c.close();
            return flag;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        } finally {
            dbAdapter.Close();
        }
    }

    /**
     * Reads HasMats from the first row whose GroupGuid matches. Returns true only if that value is
     * exactly 1; no match or an exception gives false.
     */
    public static boolean HasProducts(Context context, String groupGuid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean flag = false;
        try {
            dbAdapter.Open();
            Cursor c = dbAdapter.database.query(DATABASE_TABLE, new String[]{KEY_HAS_MATS},
                    KEY_GROUP_GUID + "=?",
                    new String[]{groupGuid},
                    null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                flag = c.getInt(0) == 1;
            }
            c.close();
            dbAdapter.Close();
            return flag;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }
    }

    /**
     * Returns the GroupGuid of the first row whose ParentGuid equals the fixed literal below, or
     * an empty string when there is none or the query fails.
     */
    public static String GetRootGroupGuid(Context context) {
        String groupGuid = "";

        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            Cursor c = dbAdapter.database.query(DATABASE_TABLE, new String[]{KEY_GROUP_GUID},
                    KEY_PARENT_GUID + "=?",
                    new String[]{"00000000-0000-0000-0000-000000000000"},
                    null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                groupGuid = c.getString(0);
            }
            c.close();
            dbAdapter.Close();
            return groupGuid;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return "";
        }
    }

    /**
     * Looks the row up by GroupGuid and returns its ParentGuid; empty string when nothing matches
     * or on error.
     */
    public static String GetParentGroupGuid(Context context, String groupGuid) {
        String parentGuid = "";
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            Cursor c = dbAdapter.database.query(DATABASE_TABLE, new String[]{KEY_PARENT_GUID},
                    KEY_GROUP_GUID + "=?",
                    new String[]{groupGuid},
                    null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                parentGuid = c.getString(0);
            }
            c.close();
            dbAdapter.Close();
            return parentGuid;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return "";
        }
    }

    /**
     * Returns the Name or LatinName of the row whose own GroupGuid matches, chosen only by
     * useLatinName. Unlike getName it does not fall back to Name when LatinName is empty.
     */
    public static String GetParentGroupName(Context context, String groupGuid, boolean useLatinName) {
        String groupName = "";
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            Cursor c;
            if (useLatinName) {
                c = dbAdapter.database.query(DATABASE_TABLE, new String[]{KEY_LATIN_NAME},
                        KEY_GROUP_GUID + "=?",
                        new String[]{groupGuid},
                        null, null, null);
            } else {
                c = dbAdapter.database.query(DATABASE_TABLE, new String[]{KEY_NAME},
                        KEY_GROUP_GUID + "=?",
                        new String[]{groupGuid},
                        null, null, null);
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
                groupName = c.getString(0);
            }
            c.close();
            dbAdapter.Close();
            return groupName;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return "";
        }
    }

    /**
     * Inserts this instance in its own transaction. The result of insert is not inspected, so true
     * means only that no exception was thrown.
     */
    public boolean SaveInDatabase(Context context) {
        boolean b = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            dBAdapter.database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_PARENT_GUID, ParentGuid);
            values.put(KEY_NAME, Name);
            values.put(KEY_LATIN_NAME, LatinName);
            values.put(KEY_HAS_MATS, HasMats);
            values.put(KEY_LEVEL, Level);
            values.put(KEY_GROUP_GUID, GroupGuid);
            values.put(KEY_ALL_CHILD_MATS_IS_EMPTY, AllChildMatsIsEmpty);
            dBAdapter.database.insert(DATABASE_TABLE, null, values);
            dBAdapter.database.setTransactionSuccessful();
            b = true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            dBAdapter.database.endTransaction();
            dBAdapter.Close();
        }
        return b;
    }


}
