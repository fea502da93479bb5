/*
 * Robolectric tests for filling the visit's questionnaire from MoreVisitOperationsActivity: a text
 * answer through an input dialog and a choice answer through a list dialog. Menu items 0, 1 and 2
 * save, delete and close. The boolean given to InVisit.start decides whether saving reaches the
 * server. With true, answers are stored as Synced and posted as SaveQuestionnaireQuestionAnswer;
 * with false they stay unsynced. The second test covers the empty-save and empty-delete toasts,
 * the discard confirmation, saving beside another questionnaire's answer, a repeated save and a
 * visit with no questionnaires.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Questionnaire;
import com.soltenix.ameendistribution.data.QuestionnaireQuestionAnswer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fill a questionnaire in the visit. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest {
    /**
     * Only the last two characters of these question GUIDs (from index 34 of 36) are kept in the
     * server check, giving "11" and "12".
     */
    private static final String TEXT_QUESTION = "e5000000-0000-4000-8000-000000000011";
    private static final String CHOICE_QUESTION = "e5000000-0000-4000-8000-000000000012";
    private static final String OTHER_QUESTION = "e5000000-0000-4000-8000-000000000099";

    @Test
    public void answerByTextAndChoiceThenSaveOnlineAndReopen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MoreVisitOperationsActivity more = InVisit.start(app, true);
        QuestionnaireActivity questionnaire = open(more);
        assertEquals(Arrays.asList("What does the owner ask for?", "Is the fridge clean?"), rows(questionnaire));
        answer(questionnaire, 0, "Cola & chips #2");
        // Row 1 is the choice question, which opens a select_answer list instead of a text input.
        InVisit.tap((ListView) questionnaire.findViewById(R.id.lvQuestions), 1);
        assertEquals(questionnaire.getString(R.string.select_answer), shadowOf((AlertDialog) BackOffice.dialog()).getTitle());
        // Choice 1 is "No", as the rows below show.
        InVisit.tap(((AlertDialog) BackOffice.dialog()).getListView(), 1);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE); // its OK button
        // Each answered question is followed in the list by its answer.
        assertEquals(Arrays.asList("What does the owner ask for?", "Cola & chips #2", "Is the fridge clean?", "No"), rows(questionnaire));

        shadowOf(questionnaire).clickMenuItem(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(questionnaire.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        String visit = GlobalClass.CurrentVisit.Guid;
        QuestionnaireQuestionAnswer text = QuestionnaireQuestionAnswer.Get(app, TEXT_QUESTION, InVisit.CUSTOMER, visit);
        QuestionnaireQuestionAnswer choice = QuestionnaireQuestionAnswer.Get(app, CHOICE_QUESTION, InVisit.CUSTOMER, visit);
        assertEquals("Cola & chips #2", text.Answer);
        assertEquals("No", choice.Answer);
        assertTrue(text.Synced && choice.Synced);
        List<String> onServer = new ArrayList<>();
        // Only posts for this visit are kept, so answers from other visits cannot affect the
        // comparison.
        JSONArray sent = InVisit.savedOnServer("SaveQuestionnaireQuestionAnswer");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject a = sent.getJSONObject(i);
            if (a.getString("visitGuid").equals(visit))
                onServer.add(a.getString("questionGuid").substring(34) + " " + a.getString("answer") + " "
                        + a.getString("customerGuid").equals(InVisit.CUSTOMER));
        }
        // Sorting makes the comparison independent of the order in which answers were posted.
        onServer.sort(null);
        assertEquals(Arrays.asList("11 Cola & chips #2 true", "12 No true"), onServer);

        questionnaire.onBackPressed();
        // Reopening after back shows the saved answers loaded from the database.
        assertEquals(Arrays.asList("What does the owner ask for?", "Cola & chips #2", "Is the fridge clean?", "No"), rows(open(more)));
    }

    @Test
    public void checksOnSaveDeleteAndClose() {
        Application app = RuntimeEnvironment.getApplication();
        MoreVisitOperationsActivity more = InVisit.start(app, false);
        QuestionnaireActivity questionnaire = open(more);
        shadowOf(questionnaire).clickMenuItem(0);
        // Saving with no answers shows a toast instead of a confirmation.
        assertEquals(questionnaire.getString(R.string.no_questionnaires_save), ShadowToast.getTextOfLatestToast());
        shadowOf(questionnaire).clickMenuItem(1);
        assertEquals(questionnaire.getString(R.string.no_questionnaires_delete), ShadowToast.getTextOfLatestToast());
        shadowOf(questionnaire).clickMenuItem(2);
        // With nothing changed, close finishes without asking.
        assertTrue(questionnaire.isFinishing());

        questionnaire = open(more);
        answer(questionnaire, 0, "Water");
        shadowOf(questionnaire).clickMenuItem(2);
        // With an unsaved answer, close asks whether to discard changes.
        assertEquals(questionnaire.getString(R.string.discard_changes_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(questionnaire.isFinishing());
        // An answer to another questionnaire in the same visit, saved directly, which saving this
        // questionnaire must keep.
        new QuestionnaireQuestionAnswer(app, "e5000000-0000-4000-8000-000000000091", OTHER_QUESTION, InVisit.CUSTOMER, "Daily",
                GlobalClass.CurrentVisit.Guid, false).SaveInDatabase(app); // another questionnaire's answer in this visit
        shadowOf(questionnaire).clickMenuItem(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(questionnaire.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // The visit was started with false, so the saved answer stays unsynced.
        assertFalse(QuestionnaireQuestionAnswer.Get(app, TEXT_QUESTION, InVisit.CUSTOMER, GlobalClass.CurrentVisit.Guid).Synced);
        QuestionnaireQuestionAnswer other = QuestionnaireQuestionAnswer.Get(app, OTHER_QUESTION, InVisit.CUSTOMER, GlobalClass.CurrentVisit.Guid);
        // A missing row gives null here, so the assertion fails instead of throwing.
        assertEquals("Daily", other == null ? null : other.Answer);
        shadowOf(questionnaire).clickMenuItem(0);
        // A second save with no new changes only reports that the questionnaires are already
        // saved.
        assertEquals(questionnaire.getString(R.string.questionnaires_saved), ShadowToast.getTextOfLatestToast());

        shadowOf(questionnaire).clickMenuItem(1);
        assertEquals(questionnaire.getString(R.string.clear_saved_data_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("What does the owner ask for?", "Is the fridge clean?"), rows(questionnaire));
        assertEquals("Water", QuestionnaireQuestionAnswer.Get(app, TEXT_QUESTION, InVisit.CUSTOMER, GlobalClass.CurrentVisit.Guid).Answer);
        shadowOf(questionnaire).clickMenuItem(2);
        assertTrue(questionnaire.isFinishing());

        Questionnaire.DeleteAll(app);
        // With every questionnaire deleted, a fresh More screen shows a toast and starts nothing.
        more = InVisit.more(app);
        more.findViewById(R.id.btnQuestionnaire).performClick();
        assertEquals(more.getString(R.string.no_questionnaires_declared), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    /** btnQuestionnaire, then the questionnaire in the select_questionnaire list. */
    private static QuestionnaireActivity open(MoreVisitOperationsActivity more) {
        more.findViewById(R.id.btnQuestionnaire).performClick();
        AlertDialog names = (AlertDialog) BackOffice.dialog();
        assertEquals(more.getString(R.string.select_questionnaire), shadowOf(names).getTitle());
        // The select_questionnaire list's first item is the one opened.
        assertEquals("Shop survey", names.getListView().getAdapter().getItem(0));
        InVisit.tap(names.getListView(), 0);
        return InVisit.opened(more, QuestionnaireActivity.class);
    }

    private static void answer(QuestionnaireActivity questionnaire, int question, String text) {
        InVisit.tap((ListView) questionnaire.findViewById(R.id.lvQuestions), question);
        ((EditText) BackOffice.dialog().findViewById(R.id.editTextDialogUserInput)).setText(text);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static List<String> rows(QuestionnaireActivity questionnaire) {
        // Idling first lets the list pick up changes made by the dialogs that just closed.
        ShadowLooper.idleMainLooper();
        return BackOffice.texts(questionnaire.findViewById(R.id.lvQuestions));
    }
}
