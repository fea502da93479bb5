/*
 * Stores questionnaire questions in a SQLite table reached through DBAdapter and reads them back.
 * The static SaveInDatabase overloads insert rows taken from JSON, one object per row. The
 * instance SaveInDatabase inserts the fields of an existing object, and GeByParentGuid and Get
 * rebuild objects from query rows. Every method opens its own DBAdapter, uses the shared static
 * DBAdapter.database and then closes it, so Open must come before any use of that handle. Failures
 * are passed to GlobalClass.StaticCore.SendRepotEx and turned into false or null rather than
 * thrown.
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

public class QuestionnaireQuestion implements Serializable {
    public static String DATABASE_TABLE = "QuestionnaireQuestion";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_PARENT_GUID = "ParentGuid";
    public static final String KEY_TEXT = "Text";
    public static final String KEY_TYPE = "Type";
    public String Guid;
    public int Number;
    public String ParentGuid;
    public String Text;
    public int Type;
    /**
     * Both readers reset this to an empty string, so a value set here does not survive a read from
     * the table.
     */
    public String UserSelectedAnswer = "";

    /**
     * Builds an unsaved question with a fresh random Guid and empty or zero fields; the context
     * argument is not used.
     */
    public QuestionnaireQuestion(Context context) {
        this.Guid = UUID.randomUUID().toString();
        this.Number = 0;
        this.ParentGuid = "";
        this.Text = "";
        this.Type = 0;
        this.UserSelectedAnswer = "";
    }

    public QuestionnaireQuestion(Context context, String guid, int number, String parentGuid, String text, int type, String userSelectedAnswer) {
        this.Guid = guid;
        this.Number = number;
        this.ParentGuid = parentGuid;
        this.Text = text;
        this.Type = type;
        this.UserSelectedAnswer = userSelectedAnswer;
    }

    /**
     * Saves each object in order and stops at the first one whose save returns false; objects
     * saved before it are not removed here. A null array gives false and an empty array gives
     * true. A non-object element makes getJSONObject throw, which is reported and gives false.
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
     * Copies the Guid, Number, ParentGuid, Text and Type keys into one row. A missing key or a
     * value that cannot be converted throws JSONException, which is reported and leaves the result
     * false. The adapter is closed in finally on every path.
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
            contentValues.put(KEY_TEXT, jSONObject.getString(KEY_TEXT));
            contentValues.put(KEY_TYPE, Double.valueOf(jSONObject.getDouble(KEY_TYPE)));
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
     * Empties the whole table. SQLiteDatabase.delete returns the number of removed rows and never
     * -1, so the result is true whenever no exception is thrown, including on an empty table.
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
     * Removes the row whose Guid matches, and zero matches still give true. String.valueOf turns a
     * null guid into the text "null", so it is bound as that text rather than as SQL NULL.
     */
    public static boolean Delete(Context context, String guid) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            if (DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(guid)}) > -1) {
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
     * Returns the questions whose ParentGuid equals parentGuid, sorted by their Guid text. The
     * list is empty when none match, and the method returns null when anything throws.
     */
    public static ArrayList<QuestionnaireQuestion> GeByParentGuid(Context context, String parentGuid) {
        DBAdapter dBAdapter = new DBAdapter(context);
        ArrayList<QuestionnaireQuestion> arrayList = new ArrayList();
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_PARENT_GUID + " = ? ORDER BY " + KEY_GUID;
            dBAdapter.Open();
            Cursor rawQuery = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(parentGuid)});
            if (rawQuery.moveToFirst()) {
                do {
                    QuestionnaireQuestion questionnaireQuestion = new QuestionnaireQuestion(context);
                    // Columns are read by position, so the table must keep the order Guid, Number,
                    // ParentGuid, Text, Type for SELECT * to map onto these fields.
                    questionnaireQuestion.Guid = rawQuery.getString(0);
                    questionnaireQuestion.Number = rawQuery.getInt(1);
                    questionnaireQuestion.ParentGuid = rawQuery.getString(2);
                    questionnaireQuestion.Text = rawQuery.getString(3);
                    questionnaireQuestion.Type = rawQuery.getInt(4);
                    questionnaireQuestion.UserSelectedAnswer = "";
                    arrayList.add(questionnaireQuestion);
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
            dBAdapter.Close();
            return arrayList;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        }
    }

    /**
     * Looks up one question by Guid. When no row matches, the caller gets the constructor
     * defaults, including a newly generated random Guid, so an absent question is not signalled by
     * null. Null comes back only when an exception occurs.
     */
    public static QuestionnaireQuestion Get(Context context, String guid) {
        QuestionnaireQuestion questionnaireQuestion = new QuestionnaireQuestion(context);
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_GUID + "=?";
            dBAdapter.Open();
            Cursor rawQuery = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(guid)});
            if (rawQuery.moveToFirst()) {
                questionnaireQuestion.Guid = rawQuery.getString(0);
                questionnaireQuestion.Number = rawQuery.getInt(1);
                questionnaireQuestion.ParentGuid = rawQuery.getString(2);
                questionnaireQuestion.Text = rawQuery.getString(3);
                questionnaireQuestion.Type = rawQuery.getInt(4);
                questionnaireQuestion.UserSelectedAnswer = "";
            }
            rawQuery.close();
            dBAdapter.Close();
            return questionnaireQuestion;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        }
    }

    /**
     * Returns true only when the insert adds a row; insert returns -1 on failure.
     * UserSelectedAnswer is not stored.
     */
    public boolean SaveInDatabase(Context context) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            ContentValues contentValues = new ContentValues();
            // The Guid comes from the object itself, either generated by the short constructor or
            // passed to the full one, so it is fixed before the row exists.
            contentValues.put(KEY_GUID, this.Guid);
            contentValues.put(KEY_NUMBER, Integer.valueOf(this.Number));
            contentValues.put(KEY_PARENT_GUID, this.ParentGuid);
            contentValues.put(KEY_TEXT, this.Text);
            contentValues.put(KEY_TYPE, Integer.valueOf(this.Type));
            result = DBAdapter.database.insert(DATABASE_TABLE, null, contentValues) > -1;
            dBAdapter.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return result;
    }
}
