/*
 * Keeps answer choices in a SQLite table reached through DBAdapter, each row tied by ParentGuid to
 * its parent and ordered by Number. JSON arrays and objects, or an object's own fields, are
 * inserted as rows, and GetByParentGuid and Get rebuild objects from query rows. Every method
 * opens its own adapter, works on the shared static DBAdapter.database and closes it. Errors are
 * reported through GlobalClass.StaticCore.SendRepotEx and become false, null or a partial list.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireQuestionChoice implements Serializable {
    public static String DATABASE_TABLE = "QuestionnaireQuestionChoice";
    public static final String KEY_CHOICE = "Choice";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_PARENT_GUID = "ParentGuid";
    public String Choice;
    public String Guid;
    /**
     * Position among the choices of one parent; GetByParentGuid sorts on it.
     */
    public int Number;
    public String ParentGuid;

    /**
     * Creates an unsaved choice with a new random Guid, Number 0 and empty strings; the context is
     * not used.
     */
    public QuestionnaireQuestionChoice(Context context) {
        this.Guid = UUID.randomUUID().toString();
        this.Number = 0;
        this.ParentGuid = "";
        this.Choice = "";
    }

    public QuestionnaireQuestionChoice(Context context, String guid, int number, String parentGuid, String choice) {
        this.Guid = guid;
        this.Number = number;
        this.ParentGuid = parentGuid;
        this.Choice = choice;
    }

    /**
     * Returns false at the first object that fails to save, without undoing earlier ones. Null
     * gives false and an empty array gives true.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!SaveInDatabase(context, jsonArray.getJSONObject(i))) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Needs the Guid, Number, ParentGuid and Choice keys; a missing or unconvertible one throws
     * JSONException, which is reported here and leaves result false. A null object also ends in
     * false, through the general Exception branch.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jSONObject) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_GUID, jSONObject.getString(KEY_GUID));
            contentValues.put(KEY_NUMBER, Integer.valueOf(jSONObject.getInt(KEY_NUMBER)));
            contentValues.put(KEY_PARENT_GUID, jSONObject.getString(KEY_PARENT_GUID));
            contentValues.put(KEY_CHOICE, jSONObject.getString(KEY_CHOICE));
            // insert returns -1 on failure, so only an added row sets result to true.
            if (DBAdapter.database.insert(DATABASE_TABLE, null, contentValues) > -1) {
                result = true;
            }
        } catch (JSONException e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } catch (Exception e2) {
            GlobalClass.StaticCore.SendRepotEx(e2);
            e2.printStackTrace();
        } finally {
            dBAdapter.Close();
        }
        return result;
    }

    /**
     * Clears all choices. delete returns a row count, so this is true whenever nothing throws.
     */
    public static boolean DeleteAll(Context context) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            if (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1) {
                result = true;
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            dBAdapter.Close();
        }
        return result;
    }

    /**
     * Deletes by Guid and still returns true when no row matched.
     */
    public static boolean Delete(Context context, String guid) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            if (DBAdapter.database.delete(DATABASE_TABLE, "Guid=?", new String[]{String.valueOf(guid)}) > -1) {
                result = true;
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            dBAdapter.Close();
        }
        return result;
    }

    /**
     * Returns the choices of one parent sorted by Number. No match gives an empty list, and an
     * exception gives the rows read so far instead of null.
     */
    public static ArrayList<QuestionnaireQuestionChoice> GetByParentGuid(Context context, String parentGuid) {
        DBAdapter dBAdapter = new DBAdapter(context);
        ArrayList<QuestionnaireQuestionChoice> arrayList = new ArrayList();
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_PARENT_GUID + " = ? ORDER BY " + KEY_NUMBER;
            dBAdapter.Open();
            Cursor rawQuery = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(parentGuid)});
            if (rawQuery.moveToFirst()) {
                do {
                    QuestionnaireQuestionChoice questionnaireQuestionChoice = new QuestionnaireQuestionChoice(context);
                    // Columns are read by position and must follow the order Guid, Number,
                    // ParentGuid, Choice.
                    questionnaireQuestionChoice.Guid = rawQuery.getString(0);
                    questionnaireQuestionChoice.Number = rawQuery.getInt(1);
                    questionnaireQuestionChoice.ParentGuid = rawQuery.getString(2);
                    questionnaireQuestionChoice.Choice = rawQuery.getString(3);
                    arrayList.add(questionnaireQuestionChoice);
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
            dBAdapter.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Looks up a choice by Guid. Without a match, the default object with its new random Guid
     * comes back, and only an exception yields null.
     */
    public static QuestionnaireQuestionChoice Get(Context context, String guid) {
        DBAdapter dBAdapter = new DBAdapter(context);
        QuestionnaireQuestionChoice questionnaireQuestionChoice = new QuestionnaireQuestionChoice(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_GUID + "=?";
            dBAdapter.Open();
            Cursor rawQuery = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(guid)});
            if (rawQuery.moveToFirst()) {
                questionnaireQuestionChoice.Guid = rawQuery.getString(0);
                questionnaireQuestionChoice.Number = rawQuery.getInt(1);
                questionnaireQuestionChoice.ParentGuid = rawQuery.getString(2);
                questionnaireQuestionChoice.Choice = rawQuery.getString(3);
            }
            rawQuery.close();
            dBAdapter.Close();
            return questionnaireQuestionChoice;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        }
    }

    /**
     * Inserts this object's fields. The insert result is not checked, so true means only that
     * nothing threw before the end of the try.
     */
    public boolean SaveInDatabase(Context context) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_GUID, this.Guid);
            contentValues.put(KEY_NUMBER, Integer.valueOf(this.Number));
            contentValues.put(KEY_PARENT_GUID, this.ParentGuid);
            contentValues.put(KEY_CHOICE, this.Choice);
            DBAdapter.database.insert(DATABASE_TABLE, null, contentValues);
            dBAdapter.Close();
            result = true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return result;
    }
}
