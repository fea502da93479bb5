/*
 * Keeps answers in a SQLite table reached through DBAdapter, each tied to a customer and a visit
 * and linked by QuestionGuid to a QuestionnaireQuestion Guid. DeleteByVisit relies on that link by
 * selecting from the question table. Rows arrive from JSON arrays or objects or from an object's
 * own fields, are read back singly or all at once, and an existing row is rewritten in place by
 * Update, keyed on Guid. Each call opens and closes its own adapter around the shared static
 * DBAdapter.database. Errors are reported through GlobalClass.StaticCore.SendRepotEx and turned
 * into false, null or a partial list.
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

public class QuestionnaireQuestionAnswer implements Serializable {
    public static String DATABASE_TABLE = "QuestionnaireQuestionAnswer";
    public static final String KEY_ANSWER = "Answer";
    public static final String KEY_CUSTOMER_GUID = "CustomerGuid";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_QUESTION_GUID = "QuestionGuid";
    public static final String KEY_SYNCED = "Synced";
    public static final String KEY_VISIT_GUID = "VisitGuid";
    public String Answer;
    public String CustomerGuid;
    public String Guid;
    public String QuestionGuid;
    /**
     * Stored through ContentValues as a boolean, which SQLite keeps as 1 or 0; the readers turn
     * column 5 back into true only when it equals 1.
     */
    public boolean Synced = false;
    public String VisitGuid;

    /**
     * Starts an unsaved answer with a fresh random Guid, empty strings and Synced false; the
     * context is not used.
     */
    public QuestionnaireQuestionAnswer(Context context) {
        this.Guid = UUID.randomUUID().toString();
        this.QuestionGuid = "";
        this.CustomerGuid = "";
        this.Answer = "";
        this.VisitGuid = "";
        this.Synced = false;
    }

    public QuestionnaireQuestionAnswer(Context context, String guid, String questionGuid, String customerGuid, String answer, String visitGuid, boolean synced) {
        this.Guid = guid;
        this.QuestionGuid = questionGuid;
        this.CustomerGuid = customerGuid;
        this.Answer = answer;
        this.VisitGuid = visitGuid;
        this.Synced = synced;
    }

    /**
     * Inserts each object in turn and returns false at the first one that fails, leaving earlier
     * inserts in place. Null gives false and an empty array gives true.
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
     * A null object gives false without opening the adapter. Otherwise every key must be present
     * with a convertible value, or JSONException is reported and false is returned.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jSONObject) {
        DBAdapter dBAdapter = new DBAdapter(context);
        if (jSONObject != null) {
            try {
                dBAdapter.Open();
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_GUID, jSONObject.getString(KEY_GUID));
                contentValues.put(KEY_QUESTION_GUID, jSONObject.getString(KEY_QUESTION_GUID));
                contentValues.put(KEY_CUSTOMER_GUID, jSONObject.getString(KEY_CUSTOMER_GUID));
                contentValues.put(KEY_ANSWER, jSONObject.getString(KEY_ANSWER));
                contentValues.put(KEY_VISIT_GUID, jSONObject.getString(KEY_VISIT_GUID));
                contentValues.put(KEY_SYNCED, Boolean.valueOf(jSONObject.getBoolean(KEY_SYNCED)));
                // The insert's return value is not checked, so true here means the insert was
                // attempted without an exception, not that a row was added.
                DBAdapter.database.insert(DATABASE_TABLE, null, contentValues);
                return true;
            } catch (JSONException e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
            } catch (Exception e2) {
                GlobalClass.StaticCore.SendRepotEx(e2);
                e2.printStackTrace();
            } finally {
                // Runs on the success path too, because finally executes after the return value is
                // fixed.
                dBAdapter.Close();
            }
        }
        return false;
    }

    /**
     * Clears the table. delete returns a row count and never -1, so any call that does not throw
     * returns true.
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
     * Removes the answer with this Guid and returns true even when no row matched. Unlike the
     * other methods, an exception here is only reported and not printed.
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
        } finally {
            dBAdapter.Close();
        }
        return result;
    }

    /**
     * Reads every row with no filter or ordering, so rows come in whatever order SQLite returns
     * them. An exception leaves the list holding the rows read so far, and that list is returned
     * rather than null.
     */
    public static ArrayList<QuestionnaireQuestionAnswer> GetList(Context context) {
        ArrayList<QuestionnaireQuestionAnswer> arrayList = new ArrayList();
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE;
            dBAdapter.Open();
            Cursor rawQuery = DBAdapter.database.rawQuery(query, null);
            if (rawQuery.moveToFirst()) {
                do {
                    QuestionnaireQuestionAnswer questionnaireQuestionAnswer = new QuestionnaireQuestionAnswer(context);
                    // Positions 0 to 5 must match the table's column order Guid, QuestionGuid,
                    // CustomerGuid, Answer, VisitGuid, Synced for these reads to land in the right
                    // fields.
                    questionnaireQuestionAnswer.Guid = rawQuery.getString(0);
                    questionnaireQuestionAnswer.QuestionGuid = rawQuery.getString(1);
                    questionnaireQuestionAnswer.CustomerGuid = rawQuery.getString(2);
                    questionnaireQuestionAnswer.Answer = rawQuery.getString(3);
                    questionnaireQuestionAnswer.VisitGuid = rawQuery.getString(4);
                    boolean synced = false;
                    if (rawQuery.getInt(5) == 1) {
                        synced = true;
                    }
                    questionnaireQuestionAnswer.Synced = synced;
                    arrayList.add(questionnaireQuestionAnswer);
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
     * Finds one answer by Guid. A miss returns the default object with a new random Guid and
     * Synced false, while an exception returns null.
     */
    public static QuestionnaireQuestionAnswer Get(Context context, String guid) {
        QuestionnaireQuestionAnswer questionnaireQuestionAnswer = new QuestionnaireQuestionAnswer(context);
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE Guid=?";
            dBAdapter.Open();
            Cursor rawQuery = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(guid)});
            if (rawQuery.moveToFirst()) {
                questionnaireQuestionAnswer.Guid = rawQuery.getString(0);
                questionnaireQuestionAnswer.QuestionGuid = rawQuery.getString(1);
                questionnaireQuestionAnswer.CustomerGuid = rawQuery.getString(2);
                questionnaireQuestionAnswer.Answer = rawQuery.getString(3);
                questionnaireQuestionAnswer.VisitGuid = rawQuery.getString(4);
                questionnaireQuestionAnswer.Synced = rawQuery.getInt(5) == 1;
            }
            rawQuery.close();
            dBAdapter.Close();
            return questionnaireQuestionAnswer;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        }
    }

    /**
     * Finds the answer for one question, customer and visit together. Unlike the Guid lookup, a
     * miss returns null, so null here means either no answer or an error. If several rows match,
     * only the first one read is returned.
     */
    public static QuestionnaireQuestionAnswer Get(Context context, String questionGuid, String customerGuid, String visitGuid) {
        QuestionnaireQuestionAnswer questionnaireQuestionAnswer;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_QUESTION_GUID + "=? AND " + KEY_CUSTOMER_GUID + "=? AND " + KEY_VISIT_GUID + "=?";
            dBAdapter.Open();
            Cursor rawQuery = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(questionGuid), String.valueOf(customerGuid), String.valueOf(visitGuid)});
            if (rawQuery.moveToFirst()) {
                questionnaireQuestionAnswer = new QuestionnaireQuestionAnswer(context);
                questionnaireQuestionAnswer.Guid = rawQuery.getString(0);
                questionnaireQuestionAnswer.QuestionGuid = rawQuery.getString(1);
                questionnaireQuestionAnswer.CustomerGuid = rawQuery.getString(2);
                questionnaireQuestionAnswer.Answer = rawQuery.getString(3);
                questionnaireQuestionAnswer.VisitGuid = rawQuery.getString(4);
                questionnaireQuestionAnswer.Synced = rawQuery.getInt(5) == 1;
            } else {
                questionnaireQuestionAnswer = null;
            }
            rawQuery.close();
            dBAdapter.Close();
            return questionnaireQuestionAnswer;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        }
    }

    /**
     * Removes every answer recorded for the visit to the questions of one questionnaire. Returns
     * true even when there were no such answers.
     */
    public static boolean DeleteByVisit(Context context, String visitGuid, String questionnaireGuid) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            // The subquery collects the Guids of questions whose ParentGuid is questionnaireGuid,
            // so only answers tied to questions still present in the question table are removed.
            // Answers for the same visit under other questionnaires are left alone.
            if (DBAdapter.database.delete(DATABASE_TABLE, KEY_VISIT_GUID + "=? AND " + KEY_QUESTION_GUID + " IN (SELECT " + QuestionnaireQuestion.KEY_GUID + " FROM " + QuestionnaireQuestion.DATABASE_TABLE + " WHERE " + QuestionnaireQuestion.KEY_PARENT_GUID + "=?)", new String[]{String.valueOf(visitGuid), String.valueOf(questionnaireGuid)}) > -1) {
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
     * Inserts this object's fields as a new row. True means the insert call returned without
     * throwing, because its -1 failure value is not checked.
     */
    public boolean SaveInDatabase(Context context) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_GUID, this.Guid);
            contentValues.put(KEY_QUESTION_GUID, this.QuestionGuid);
            contentValues.put(KEY_CUSTOMER_GUID, this.CustomerGuid);
            contentValues.put(KEY_ANSWER, this.Answer);
            contentValues.put(KEY_VISIT_GUID, this.VisitGuid);
            contentValues.put(KEY_SYNCED, Boolean.valueOf(this.Synced));
            DBAdapter.database.insert(DATABASE_TABLE, null, contentValues);
            dBAdapter.Close();
            result = true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rewrites every column of the row whose Guid equals this.Guid, including the Guid itself with
     * the same value. update returns the count of changed rows, so a Guid with no row still yields
     * true and nothing is inserted.
     */
    public boolean Update(Context context) {
        boolean result = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_GUID, this.Guid);
            contentValues.put(KEY_QUESTION_GUID, this.QuestionGuid);
            contentValues.put(KEY_CUSTOMER_GUID, this.CustomerGuid);
            contentValues.put(KEY_ANSWER, this.Answer);
            contentValues.put(KEY_VISIT_GUID, this.VisitGuid);
            contentValues.put(KEY_SYNCED, Boolean.valueOf(this.Synced));
            if (DBAdapter.database.update(DATABASE_TABLE, contentValues, "Guid=?", new String[]{String.valueOf(this.Guid)}) > -1) {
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
}
