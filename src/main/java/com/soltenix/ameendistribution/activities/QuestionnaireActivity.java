/*
 * Shows the questions of one questionnaire for the current customer and visit, lets the user
 * answer each one, and saves, clears or discards those answers. onCreate loads the questions,
 * fills in answers already stored for this customer and visit, and opens a text dialog or a
 * single-choice dialog when a row is tapped. Each answer is written straight into the question
 * objects, which the adapter displays, and the flags changed, savedInDatabase and synced decide
 * what the save, delete and close menu items do. Save replaces the visit's stored answers, then
 * sends them to the server when working online.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.QuestionnaireQuestionsListAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.Questionnaire;
import com.soltenix.ameendistribution.data.QuestionnaireQuestion;
import com.soltenix.ameendistribution.data.QuestionnaireQuestionAnswer;
import com.soltenix.ameendistribution.data.QuestionnaireQuestionChoice;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class QuestionnaireActivity extends Activity {
	ListView lvQuestions;
	/**
	 * Set when a dialog commits an answer and cleared only after Save succeeds, so it means
	 * unsaved edits since the last save.
	 */
	protected boolean changed = false;
	/**
	 * Both hold the result of the most recent Save and keep it across later saves; savedInDatabase
	 * never goes back to false once a save succeeds.
	 */
	boolean synced = false, savedInDatabase = false;
	QuestionnaireQuestionsListAdapter adapter;
	/**
	 * State of the choice dialog that is open, shared by its builder and its button listeners;
	 * _position is the checked index, or -1 for none.
	 */
	CharSequence[] chiocesStringList;
	Questionnaire selectedQuestionnaire; 
	ArrayList<QuestionnaireQuestion> questionsArrayList = new ArrayList<QuestionnaireQuestion>();
	ArrayList<QuestionnaireQuestionChoice> choicesArrayList = new ArrayList<QuestionnaireQuestionChoice>();
	int _position = -1;
	/**
	 * The last text and the last choice committed in this session. The menu checks them as markers
	 * that the user entered something, so answers loaded from the store alone do not count.
	 */
	String UserInput = "", answerValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		lvQuestions = (ListView) findViewById(R.id.lvQuestions);
		selectedQuestionnaire = (Questionnaire) getIntent().getSerializableExtra("selectedQuestionnaire");
		// Questions are matched to the questionnaire passed in the intent by its Guid; the extra
		// must be present or this dereference fails.
		questionsArrayList = QuestionnaireQuestion.GeByParentGuid(QuestionnaireActivity.this, selectedQuestionnaire.Guid);
		adapter = new QuestionnaireQuestionsListAdapter(QuestionnaireActivity.this, questionsArrayList);
		lvQuestions.setAdapter(adapter);
		lvQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				QuestionnaireQuestion question = questionsArrayList.get(position);
				// Type 0 is a free-text question; every other type is answered from its stored
				// list of choices.
				if(question.Type == 0){
					// Text
					LayoutInflater li = LayoutInflater.from(QuestionnaireActivity.this);
					View promptsView = li.inflate(R.layout.text_input_dialog, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuestionnaireActivity.this);
					alertDialogBuilder.setView(promptsView);
					final EditText editTextDialogUserInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
	                alertDialogBuilder.setCancelable(false).setTitle(R.string.write_answer)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
		                UserInput = editTextDialogUserInput.getText().toString();
		                questionsArrayList.get(position).UserSelectedAnswer = editTextDialogUserInput.getText().toString();
		                adapter.notifyDataSetChanged();
		                changed = true;
					 }
					 }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int id) {
						    dialog.cancel();
					    }});
	                // The field starts with the current answer and selects it on focus, so typing
	                // replaces it; Cancel leaves the question untouched.
	                editTextDialogUserInput.setText(questionsArrayList.get(position).UserSelectedAnswer);
	                editTextDialogUserInput.setSelectAllOnFocus(true);
	                AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}else{
					// list
					choicesArrayList = QuestionnaireQuestionChoice.GetByParentGuid(QuestionnaireActivity.this, question.Guid);
					// The dialog shows the choices' text, and the entry equal to the current
					// answer is pre-checked. For example, with choices Yes, No and answer No,
					// _position becomes 1.
					chiocesStringList = new CharSequence[choicesArrayList != null ? choicesArrayList.size() : 0];
					_position = -1;
			        for (int i = 0; i < choicesArrayList.size(); i++) {
						chiocesStringList[i] = choicesArrayList.get(i).Choice;
						if (questionsArrayList.get(position).UserSelectedAnswer.equals(choicesArrayList.get(i).Choice))
			            	_position = i;
					}			
					AlertDialog.Builder builder = new AlertDialog.Builder(QuestionnaireActivity.this);
			        builder.setTitle(R.string.select_answer);
			        // Tapping an entry only moves _position; nothing is stored until the
			        // confirming button below is pressed.
			        builder.setSingleChoiceItems(chiocesStringList, _position, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int item) {
			            	_position = item;
			            }
			        });
			        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {
			                // With nothing checked (_position -1) the question keeps its answer
			                // and changed is not set.
			                if (_position != -1) {
			                    answerValue = (String) chiocesStringList[_position];
			                    questionsArrayList.get(position).UserSelectedAnswer = (String) chiocesStringList[_position];
			                    adapter.notifyDataSetChanged();
			                    changed = true;
			                }
			            }
			        });
			        builder.show();
				}
			}
		});
		// Runs after the adapter is attached so the stored answers appear as soon as they are
		// loaded.
		readFromDB();
	}

	/**
	 * For each question, looks up a stored answer by question, current customer and current visit
	 * and copies it into UserSelectedAnswer; questions without one keep their loaded value.
	 */
	public void readFromDB(){
		for (int i = 0; i < questionsArrayList.size(); i++) {
			QuestionnaireQuestionAnswer answer = QuestionnaireQuestionAnswer.Get(QuestionnaireActivity.this, questionsArrayList.get(i).Guid, GlobalClass.CurrentCustomer.CustomerGuid, GlobalClass.CurrentVisit.Guid);
			if(answer != null)
				questionsArrayList.get(i).UserSelectedAnswer = answer.Answer;
		}
        adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0, 1 and 2 are the save, delete and close actions handled by
		// onOptionsItemSelected.
		MenuItem item = menu.add(0, 0, 0, getResources().getString(R.string._new));
		item.setIcon(R.drawable.ic_menu_save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item = menu.add(0, 1, 1, getResources().getString(R.string.delete)); item.setIcon(R.drawable.ic_menu_delete);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item = menu.add(0, 2, 2, getResources().getString(R.string.close));
		item.setIcon(R.drawable.ic_menu_cancel);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Save is offered only if something was typed or chosen this session and there are
			// unsaved edits; loaded answers alone show the nothing-to-save message instead.
			if ((!UserInput.equals("") || !answerValue.equals("")) && changed){
				ShowSaveConfirmationDialog();
			}else if (UserInput.equals("") && answerValue.equals(""))
					Toast.makeText(QuestionnaireActivity.this, R.string.no_questionnaires_save, Toast.LENGTH_SHORT).show();
			else if (savedInDatabase && !changed)
				Toast.makeText(QuestionnaireActivity.this, R.string.questionnaires_saved, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// Clearing is offered after a save in this session, or when there are no unsaved edits
			// and at least one question has an answer.
			if ((savedInDatabase || (!changed && checkCustomerHasAnswer()))) ShowClearConfirmationDialog();
			else Toast.makeText(QuestionnaireActivity.this, R.string.no_questionnaires_delete, Toast.LENGTH_LONG).show();
			break;
		case 2:
			// Closes without asking when nothing was entered this session or a save has succeeded;
			// since savedInDatabase stays true, later edits also close without a prompt.
			if (UserInput.equals("") && answerValue.equals("") || savedInDatabase) {
				onBackPressed();
			} else {
				ShowDiscardConfirmationDialog();
			}
			break;
		}
		return false;
	}
	
	/**
	 * True as soon as any question has a non-empty answer, whether loaded or entered.
	 */
	boolean checkCustomerHasAnswer(){
		for (int i = 0; i < questionsArrayList.size(); i++) {
			if(!questionsArrayList.get(i).UserSelectedAnswer.equals("")){
				return true;
			}
		}
		return false;
	}

	private boolean Save(){
		if(!SaveCheck()) 
			return false;
		try{
			// Every stored answer to this questionnaire for the current visit is deleted before
			// inserting, so a question cleared to an empty answer is gone from the store after
			// saving. The delete is keyed by visit and questionnaire, not by customer.
			QuestionnaireQuestionAnswer.DeleteByVisit(QuestionnaireActivity.this, GlobalClass.CurrentVisit.Guid, selectedQuestionnaire.Guid);
			ArrayList<QuestionnaireQuestionAnswer> objectsToSave = new ArrayList<QuestionnaireQuestionAnswer>();
			for (int i = 0; i < questionsArrayList.size(); i++) {
				// Only answered questions become rows, each with a fresh Guid and a not-synced
				// flag. For example, three questions with two answered give two rows.
				if(!questionsArrayList.get(i).UserSelectedAnswer.equals(""))objectsToSave.add(new QuestionnaireQuestionAnswer(
						QuestionnaireActivity.this, 
						UUID.randomUUID().toString(),
						questionsArrayList.get(i).Guid, 
						GlobalClass.CurrentCustomer.CustomerGuid,
						questionsArrayList.get(i).UserSelectedAnswer,
						GlobalClass.CurrentVisit.Guid,
						false));
			}
			for (int i = 0; i < objectsToSave.size(); i++) {
				// Stops at the first row that fails to store, so savedInDatabase reflects the last
				// attempt. With no rows it keeps its earlier value.
				savedInDatabase = objectsToSave.get(i).SaveInDatabase(QuestionnaireActivity.this);
				if(!savedInDatabase) break;
			}
			if (!savedInDatabase && objectsToSave.size() > 0) {
				Toast.makeText(QuestionnaireActivity.this, getResources().getString(R.string.error_saving_questionnair), Toast.LENGTH_SHORT).show();
				return false;
			}
			if (savedInDatabase && GlobalClass.WorkOnline && objectsToSave.size() > 0) {
				// Each stored row is sent in turn and marked synced locally only when the server
				// accepts it; the loop stops at the first failure. For example, if row one is
				// accepted and row two is not, row one is flagged and rows two and three stay
				// unsynced.
				for (int i = 0; i < objectsToSave.size(); i++) {
					synced = DistributionServiceClient.SaveQuestionnaireQuestionAnswer(objectsToSave.get(i));
					if (synced) {
						objectsToSave.get(i).Synced = true;
						objectsToSave.get(i).Update(QuestionnaireActivity.this);
					}
					if(!synced) break;
				}
			}
			// Offline, a stored save shows done; otherwise the toast depends on synced from the
			// last send, and a failed send still counts as saved.
			if (savedInDatabase && !GlobalClass.WorkOnline) {
				Toast.makeText(QuestionnaireActivity.this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
			} else{
				if (synced)
					Toast.makeText(QuestionnaireActivity.this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(QuestionnaireActivity.this, getResources().getString(R.string.no_connection_data_will_be_synced_when_connection_available), Toast.LENGTH_LONG).show();
			}
			changed = false;
			return true;
		}catch(Exception e){
			Toast.makeText(QuestionnaireActivity.this, getResources().getString(R.string.error_saving_questionnair), Toast.LENGTH_SHORT).show();
			GlobalClass.StaticCore.SendRepotEx(e);
			return false;
		}
	}

	private void ShowSaveConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.save_confirmation));
		builder.setPositiveButton( getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				// The result of Save is not used; on failure Save has already shown its own
				// message.
				Save();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				return;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	private void ShowDiscardConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.discard_changes_confirmation));
		builder.setPositiveButton( getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				// Leaves without saving; answers committed since the last save are lost.
				onBackPressed();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				return;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	private void ShowClearConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.clear_saved_data_confirmation));
		builder.setPositiveButton( getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				DeleteAnswers();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				return;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Clears the answers only in memory and does not set changed; stored rows stay in place until
	 * a later Save runs its visit-wide delete.
	 */
	private void DeleteAnswers() {
		for (int i = 0; i < questionsArrayList.size(); i++) {
			questionsArrayList.get(i).UserSelectedAnswer = "";
		}
		adapter.notifyDataSetChanged();
	}
	
	private boolean SaveCheck(){
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The countdown timer is shared through GlobalClass and created only once, with a
		// one-second tick and this screen's timer view; every resume restarts it, including when
		// another screen created it.
		if(TimeCountDown.useTimer){
			if(GlobalClass.timer == null){
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer)); 
				TimeCountDown.mediaPlayer = MediaPlayer.create(QuestionnaireActivity.this, R.raw.beep); 
				// An alpha animation from 1 to 1 keeps the view fully opaque.
				TimeCountDown.anim = new AlphaAnimation(1,1);
			}
			GlobalClass.timer.start();
		}
		// The header shows the current customer and today's date as yyyy-MM-dd; a failure here is
		// reported rather than stopping the screen.
		try{
			((TextView)findViewById(R.id.tvCustomerName)).setText(GlobalClass.CurrentCustomer.getName());
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
			((TextView)findViewById(R.id.tvDate)).setText(sdfDate.format(new Date()));
		}catch(Exception e){
			GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

}
