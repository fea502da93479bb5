/*
 * Shows a menu of extra operations for the visit in progress, where each button plays a click
 * animation and then opens another screen. Errors are reported through
 * GlobalClass.StaticCore.SendRepotEx and printed instead of crashing the screen. Questionnaire
 * names are loaded once in onCreate into an array that runs parallel to questionnairesList, and
 * the choice dialog reads that array. The shared countdown in GlobalClass.timer and its
 * TimeCountDown statics are torn down in onPause and rebuilt or restarted in onResume. Going back,
 * by the button or the system key, reopens VisitOperationsActivity with the visit received in the
 * intent.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.Bank;
import com.soltenix.ameendistribution.data.ChequeType;
import com.soltenix.ameendistribution.data.Questionnaire;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;

import java.util.ArrayList;

public class MoreVisitOperationsActivity extends Activity {
FrameLayout btnShelveShare,btnQuestionnaire,btnCustomerData,btnStockTaking,btnCustomerTarget,btnCheck;
FrameLayout btnBack;
/**
 * Kept only so onBackPressed can hand the same visit back to VisitOperationsActivity under the
 * "CurrentVisit" key.
 */
Visit currentVisitFromIntent;
ArrayList<Questionnaire> questionnairesList;
/**
 * Names indexed the same way as questionnairesList; it stays null when Questionnaire.GetList
 * returns null.
 */
String[] questionnaires;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_visit_operations_activity);
		currentVisitFromIntent=(Visit) getIntent().getSerializableExtra("CurrentVisit");
		btnShelveShare=(FrameLayout)findViewById(R.id.btnShelveShare);
		btnShelveShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(
						MoreVisitOperationsActivity.this, R.anim.image_click));
				try{
					Intent in= new Intent(MoreVisitOperationsActivity.this, ShelveShareActivity.class);
					startActivity(in);
				}catch(Exception e){
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
				}
			}
		});
		 btnQuestionnaire=(FrameLayout)findViewById(R.id.btnQuestionnaire);
			btnQuestionnaire.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.startAnimation(AnimationUtils.loadAnimation(
							MoreVisitOperationsActivity.this, R.anim.image_click));
					
					try{
						ShowQuestionnaireChoiceDialog();
					}catch(Exception e){
						GlobalClass.StaticCore.SendRepotEx(e);
						e.printStackTrace();
					}
				}
			});
			 btnCustomerData=(FrameLayout)findViewById(R.id.btnCustomerData);
				btnCustomerData.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.startAnimation(AnimationUtils.loadAnimation(
								MoreVisitOperationsActivity.this, R.anim.image_click));
						try{
							Intent in= new Intent(MoreVisitOperationsActivity.this, DistributorBillsAndPaymentsActivity.class);
							// The customer guid comes from the global current customer, so a null
							// GlobalClass.CurrentCustomer throws here and ends in the catch below
							// without opening the screen.
							in.putExtra("customerGuid",GlobalClass.CurrentCustomer.CustomerGuid);
						startActivity(in);
							
						}catch(Exception e){
							GlobalClass.StaticCore.SendRepotEx(e);
							e.printStackTrace();
						}
					}
				});
				 btnStockTaking=(FrameLayout)findViewById(R.id.btnStockTaking);
					btnStockTaking.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							v.startAnimation(AnimationUtils.loadAnimation(
									MoreVisitOperationsActivity.this, R.anim.image_click));
							try{
								Intent in= new Intent(MoreVisitOperationsActivity.this, CustomerStockActivity.class);
								
							startActivity(in);
								
							}catch(Exception e){
								GlobalClass.StaticCore.SendRepotEx(e);
								e.printStackTrace();
							}
						}
					});
					
					 btnCustomerTarget=(FrameLayout)findViewById(R.id.btnCustomerTarget);
						btnCustomerTarget.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								v.startAnimation(AnimationUtils.loadAnimation(
										MoreVisitOperationsActivity.this, R.anim.image_click));
								try{
									Intent in= new Intent(MoreVisitOperationsActivity.this, CustomerTargetActivity.class);
									
								startActivity(in);
									
								}catch(Exception e){
									GlobalClass.StaticCore.SendRepotEx(e);
									e.printStackTrace();
								}
							}
						});
						
						 btnCheck=(FrameLayout)findViewById(R.id.btnCheck);
							btnCheck.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									v.startAnimation(AnimationUtils.loadAnimation(
											MoreVisitOperationsActivity.this, R.anim.image_click));
									try{
										// The cheque screen needs at least one cheque type and at
										// least one bank. Both checks always run, so both toasts
										// can appear. For example, with 2 cheque types and 0
										// banks, only the no_bank_declared toast shows and
										// ChequeActivity is not started.
										ArrayList<ChequeType> all_cheque_elements=ChequeType.GetList(MoreVisitOperationsActivity.this);
										ArrayList<Bank> all_Bank_elements=Bank.GetList(MoreVisitOperationsActivity.this);
										boolean allowBill = true;
										if(all_cheque_elements.size() > 0){
										}else{
											Toast.makeText(MoreVisitOperationsActivity.this , getResources().getString(R.string.no_checks_declared), Toast.LENGTH_LONG).show();
											allowBill = false;
										}
										if(all_Bank_elements.size() > 0){
										}else{
											Toast.makeText(MoreVisitOperationsActivity.this , getResources().getString(R.string.no_bank_declared), Toast.LENGTH_LONG).show();
											allowBill = false;
										}
										if(allowBill){
											Intent in= new Intent();
											in.setClass(MoreVisitOperationsActivity.this, ChequeActivity.class);
											startActivity(in);
										}
										
									}catch(Exception e){
										GlobalClass.StaticCore.SendRepotEx(e);
										e.printStackTrace();
									}
								}
							});
		btnBack=(FrameLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(
						MoreVisitOperationsActivity.this, R.anim.image_click));
				// Delegates to onBackPressed so the button returns exactly like the system back
				// key.
				onBackPressed();
			}
		});
		
		
		// Built once at creation, so the dialog lists the questionnaires as they were when this
		// screen was created. If GetList returns null, questionnaires stays null and the dialog's
		// guard handles it.
		questionnairesList=Questionnaire.GetList(this);
		if(questionnairesList != null) {
			questionnaires = new String[questionnairesList.size()];
			for (int i = 0; i < questionnairesList.size(); i++) {
				questionnaires[i] = questionnairesList.get(i).Name;
			}
		}
	}

	private void ShowQuestionnaireChoiceDialog() {
		// Covers both a null list and an empty one, so setItems is never given a null or empty
		// array.
		if(questionnairesList == null || questionnairesList.size() == 0){
			Toast.makeText(MoreVisitOperationsActivity.this,getResources().getString(R.string.no_questionnaires_declared), Toast.LENGTH_LONG).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.select_questionnaire));
		// which indexes the questionnaires name array. The questionnaire is fetched again by that
		// name through GetByName and sent as the "selectedQuestionnaire" extra.
		builder.setItems(questionnaires, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent in= new Intent(MoreVisitOperationsActivity.this, QuestionnaireActivity.class);
					in.putExtra("selectedQuestionnaire", Questionnaire.GetByName(MoreVisitOperationsActivity.this, questionnaires[which]));
					startActivity(in);
				} catch(Exception e){
					GlobalClass.StaticCore.SendRepotEx(e);
					e.printStackTrace();
				}
				// The 'which' argument contains the index position
				// of the selected item
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onPause() {
		// Works only when timers are enabled and one exists. It cancels the timer, releases the
		// beep player and nulls the statics, so onResume sees null and builds fresh objects.
		if(TimeCountDown.useTimer){
			if(GlobalClass.timer != null){
				GlobalClass.timer.cancel();
				GlobalClass.timer = null;
				if(TimeCountDown.mediaPlayer != null){
					TimeCountDown.mediaPlayer.release();
				}
				TimeCountDown.mediaPlayer = null;
				TimeCountDown.anim = null;
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(TimeCountDown.useTimer){
			// A new timer ticks every 1000 ms from TimeCountDown.startTime and is bound to this
			// screen's tvTimer. When a timer already exists it is reused, and start() is called in
			// both cases.
			if(GlobalClass.timer == null){
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView)findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f,1.0f);
			}
			GlobalClass.timer.start();
		}
		try{
			// The customer name is refreshed on every resume. A null customer or a missing view is
			// reported rather than allowed to crash.
			TextView tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
			tvCustomerName.setText(GlobalClass.CurrentCustomer.getName());
		} catch(Exception e){
			GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Starts a new VisitOperationsActivity carrying the original visit and finishes this one,
		// so this screen does not remain in the back stack.
		Intent in = new Intent(this , VisitOperationsActivity.class);
		in.putExtra("CurrentVisit", currentVisitFromIntent);	
		startActivity(in);
		finish();
	}
}
