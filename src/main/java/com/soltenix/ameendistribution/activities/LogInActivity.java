/*
 * Start screen. It registers Crashlytics with Fabric, loads settings through
 * GlobalClass.UpdateSetting, and starts SyncUnpostedDataIntentService when
 * GlobalClass.BackgroundSync is set. The login button leads to MainActivity and the settings
 * button to SetPreferenceActivity, each behind a NumberPad check against Distributor_2's
 * DistributorPassword or SupervisorPassword. onStart and onActivityResult both apply the custom
 * background image and company name, so returning from settings with request code 0 refreshes
 * them. onStart also asks for runtime permissions, and back asks before finishing.
 */
package com.soltenix.ameendistribution.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.service.SyncUnpostedDataIntentService;
import com.soltenix.ameendistribution.views.NumberPad;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogInActivity extends Activity {
    Button btnSettings;
    TextView tvVersionName;
    FrameLayout btnLogin;
    TextView tvDistributorName;
    TextView tvCompanyName;
    /**
     * Root layout that receives the decoded background bitmap in onStart and onActivityResult.
     */
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        Fabric.with(this, new Crashlytics());
        // Settings load here, before BackgroundSync is read below and before onStart reads the
        // background and company name.
        GlobalClass.UpdateSetting(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.loLogIn);
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        tvVersionName.setText(GlobalClass.getVersionName(this));
        tvDistributorName = (TextView) findViewById(R.id.tvDistributorName);
        tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        btnSettings = (Button) findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(LogInActivity.this,
                        R.anim.image_click));

                AdminShowPassDialog();
            }
        });
        btnLogin = (FrameLayout) findViewById(R.id.btnlogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(LogInActivity.this,
                        R.anim.image_click));
                DistShowPassDialog();
            }
        });
        // The sync service starts only when the BackgroundSync setting is on.
        if (GlobalClass.BackgroundSync)
            startService(new Intent(this.getBaseContext(), SyncUnpostedDataIntentService.class));

        // When the launcher sends MAIN with the launcher category and this activity is not the
        // root of its task, it finishes, so the existing task is shown instead of a second login
        // screen on top. The sync service may already have been started above.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null &&
                getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

    }

    /**
     * With no Distributor_2, this only shows the sync-data-first toast. If ShowNearbyCustomersOnly
     * is set, the GPS helper is connected with this activity before any password check. An empty
     * DistributorPassword opens MainActivity without the pad.
     */
    private void DistShowPassDialog() {
        if (GlobalClass.Distributor_2 != null) {
            if (GlobalClass.Distributor_2.ShowNearbyCustomersOnly) {
                GlobalClass.gpsHelper.setActivity(this);
                GlobalClass.gpsHelper.connect();
            }

            if (GlobalClass.Distributor_2.DistributorPassword.equals(""))
                startActivity(new Intent().setClass(this, MainActivity.class));
            else {
                NumberPad distNumberPad = new NumberPad(this);
                distNumberPad.show(this, getResources().getString(R.string.enter_password), NumberPad.HIDE_INPUT, new NumberPad.numbPadInterface() {
                    @Override
                    public String numPadInputValue(String value) {
                        // Distributor_2 is checked for null again inside the callback before the
                        // entered text is compared with DistributorPassword.
                        if (GlobalClass.Distributor_2 != null && value.equals(GlobalClass.Distributor_2.DistributorPassword))
                            startActivity(new Intent().setClass(LogInActivity.this, MainActivity.class));
                        else {

                            Toast.makeText(LogInActivity.this, getResources().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
                            // A wrong password shows a toast and then calls this method again,
                            // which opens a new pad. Cancelling just closes the pad.
                            DistShowPassDialog();

                        }
                        return null;
                    }

                    @Override
                    public String numPadCanceled() {
                        return null;
                    }
                });
            }
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sync_data_first), Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the login path, a null Distributor_2 opens settings with no password. An empty
     * SupervisorPassword also skips the pad. Every route uses request code 0, which
     * onActivityResult handles.
     */
    private void AdminShowPassDialog() {
        if (GlobalClass.Distributor_2 != null) {
            if (GlobalClass.Distributor_2.SupervisorPassword.equals(""))
                startActivityForResult(new Intent().setClass(this, SetPreferenceActivity.class), 0);
            else {
                NumberPad numpad = new NumberPad(this);
                numpad.show(this, getResources().getString(R.string.enter_password), NumberPad.HIDE_INPUT, new NumberPad.numbPadInterface() {
                    @Override
                    public String numPadInputValue(String value) {
                        if (GlobalClass.Distributor_2 != null && value.equals(GlobalClass.Distributor_2.SupervisorPassword))
                            startActivityForResult(new Intent().setClass(LogInActivity.this, SetPreferenceActivity.class), 0);
                        else {
                            Toast.makeText(LogInActivity.this, getResources().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
                            // A wrong supervisor password shows a toast and reopens the pad by
                            // calling this method again.
                            AdminShowPassDialog();
                        }
                        return null;
                    }

                    @Override
                    public String numPadCanceled() {
                        return null;
                    }
                });
            }

        } else
            startActivityForResult(new Intent().setClass(this, SetPreferenceActivity.class), 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onStart() {
        // Runs on every start, so the name, background and company name follow the current
        // GlobalClass values.
        if (GlobalClass.Distributor_2 != null)
            tvDistributorName.setText(GlobalClass.Distributor_2.getName());
        if (!GlobalClass.LoginBackgroundUriString.equals(""))
            try {
                Bitmap bitmap;
                // The background is stored as a Base64 string. If decoding or applying it throws,
                // the exception goes to SendRepotEx and the earlier background stays.
                bitmap = GlobalClass.decodeBase64(GlobalClass.LoginBackgroundUriString);
                relativeLayout.setBackground(new BitmapDrawable(bitmap));

            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
            }
        tvCompanyName.setText(GlobalClass.CustomCompanyName);
        // Permissions are checked on every start, so a denied permission is asked for again the
        // next time the screen starts.
        RequestAllPermission();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            TextView tv_date = (TextView) findViewById(R.id.tvDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = new Date();
            // The date label is refreshed in yyyy-MM-dd form each time the activity resumes.
            tv_date.setText(formatter.format(currentDate));
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
    }

    // Runtime Permission check
    private void RequestAllPermission() {
        String[] permissionsList = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // If any one of the five permissions is missing, all five are requested together with
        // request code 1. The request is made only on API 23 and above, where requestPermissions
        // exists.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.
                ACCESS_FINE_LOCATION) != getPackageManager().PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.
                        ACCESS_COARSE_LOCATION) != getPackageManager().PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.
                        READ_PHONE_STATE) != getPackageManager().PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.
                        WRITE_EXTERNAL_STORAGE) != getPackageManager().PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.
                        READ_EXTERNAL_STORAGE) != getPackageManager().PERMISSION_GRANTED
                )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(permissionsList, 1);
    }

    @Override
    public void onBackPressed() {
        // Overrides the default back action so the user must confirm leaving. Yes finishes this
        // activity, and No keeps it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.confirm));
        alert.setMessage(getResources().getString(R.string.exit_application_confirmation));
        alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDlg = alert.create();
        alertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDlg.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from every settings launch. resultCode is not checked, so settings
        // are reloaded and the background and company name re-applied however the settings screen
        // closed.
        if (requestCode == 0) {
            GlobalClass.UpdateSetting(this);
            if (!GlobalClass.LoginBackgroundUriString.equals(""))
                try {
                    relativeLayout.setBackground(new BitmapDrawable(GlobalClass.decodeBase64(GlobalClass.LoginBackgroundUriString)));
                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
            tvCompanyName.setText(GlobalClass.CustomCompanyName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
