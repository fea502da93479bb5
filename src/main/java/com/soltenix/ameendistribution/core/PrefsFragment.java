/*
 * Presents the app's settings screen and keeps a set of static GlobalClass fields in step with the
 * stored preference values. Every change written to the fragment's SharedPreferences reaches
 * onSharedPreferenceChanged, which copies the value into GlobalClass and, for some keys, enables,
 * disables or resets dependent preferences and starts or stops SyncUnpostedDataIntentService. One
 * class serves two screens, chosen by the ShowOurPreferenceScreen intent extra: with it, the
 * printing sub-screen and its logo picker; without it, the main screen with background picker,
 * delete, backup, restore and sync actions. Choosing an image runs permissionGetImage, then
 * onRequestPermissionsResult when a permission prompt was needed, then GetImageFromGallery and
 * onActivityResult, with the request code telling logo from background all the way through.
 * Preference backups are the whole preference map written with Java serialization to a .pref file
 * on external storage and read back through a class-name allow-list.
 */
package com.soltenix.ameendistribution.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.SetPreferenceActivity;
import com.soltenix.ameendistribution.activities.SyncActivity;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillDiscount;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.DBAdapter;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.LocationData;
import com.soltenix.ameendistribution.data.MaterialStock;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.QuestionnaireQuestionAnswer;
import com.soltenix.ameendistribution.data.SN_serialNumber;
import com.soltenix.ameendistribution.data.SerialNumber;
import com.soltenix.ameendistribution.data.ShelveShare;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.data.VisitDetail;
import com.soltenix.ameendistribution.printing.Printing;
import com.soltenix.ameendistribution.service.SyncUnpostedDataIntentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered in onCreate as the listener of the PreferenceManager's SharedPreferences, so it hears
 * writes the framework makes when the user edits a preference and writes made by this class's own
 * code.
 */
public class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Tells createListDialog which restore to offer: backupData lists .db files and hands the
     * chosen one to GlobalClass.RestoreData, while BackupPreference lists .pref files and hands
     * the chosen one to restorePreference.
     */
    enum backup {
        backupData,
        BackupPreference
    }

    /**
     * Each of these two codes serves as both the permission request code and the activity result
     * code, so onRequestPermissionsResult and onActivityResult know whether the picked image is
     * the login background or the printed logo.
     */
    private static final int SELECT_BACKGROUND = 1;
    private static final int SELECT_LOGO = 2;
    private static final int CONNECT_TO_BLUETOOTH_PRINTER_DEVICE = 3;
    /**
     * Class names that resolveClass in loadSharedPreferencesFromFile lets through; any other class
     * named in the stream raises InvalidClassException and the restore fails. java.lang.Number is
     * listed because deserializing an Integer, Long or Float also resolves its superclass
     * descriptor, and HashSet lets a map holding string-set values load, although the restore loop
     * writes no set values back.
     */
    private static final Set<String> PREFERENCE_FILE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Boolean",
            "java.lang.Float",
            "java.lang.Integer",
            "java.lang.Long"));
    /**
     * Set in onCreate to the PreferenceManager's default SharedPreferences; every handler in this
     * class reads and writes through this one instance.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Dependent checkboxes: onCreate enables each one when its parent flag in GlobalClass is on,
     * and onSharedPreferenceChanged enables, disables and unchecks them when the parent preference
     * changes.
     */
    CheckBoxPreference backgroundSync, enforceDailySyncPreference, sendMyLocationToServerPreference, CheckSerialNumber;
    EditTextPreference taxNumberEditTextPreference;
    /**
     * Kept so that a successful restore can call onCreate again with the same bundle to rebuild
     * the screen.
     */
    Bundle savedInstanceState;
    /**
     * The printing sub-screen. When present, it gets an intent that opens a fresh
     * SetPreferenceActivity with ShowOurPreferenceScreen set, and that activity's fragment then
     * shows this sub-screen as its root.
     */
    PreferenceScreen ourPreferenceScreen;
    final int requsetcode = 1992;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.preferences);

        // Null when the inflated XML has no such key; the intent below is attached only when the
        // sub-screen exists.
        ourPreferenceScreen = (PreferenceScreen) findPreference("button_printing_category_key");

        sendMyLocationToServerPreference = (CheckBoxPreference) findPreference("send_my_location_to_server");
        backgroundSync = (CheckBoxPreference) findPreference("background_sync");
        CheckSerialNumber = (CheckBoxPreference) findPreference("CheckSerialNumber");
        enforceDailySyncPreference = (CheckBoxPreference) findPreference("enforce_daily_sync");
        taxNumberEditTextPreference = (EditTextPreference) findPreference("tax_number_et");
        // Loads the stored tax number into GlobalClass at startup and shows it as the summary;
        // later edits go through the tax_number_et case of onSharedPreferenceChanged.
        GlobalClass.TAX_NUMBER = taxNumberEditTextPreference.getText();
        taxNumberEditTextPreference.setSummary(GlobalClass.TAX_NUMBER);
        if (ourPreferenceScreen != null) {
            Intent intent = new Intent(getActivity(), SetPreferenceActivity.class);
            intent.putExtra("ShowOurPreferenceScreen", true);
            ourPreferenceScreen.setIntent(intent);
        }

        // When launched from the printing category's intent, the whole screen is replaced by that
        // sub-screen, so every later findPreference call searches only it.
        boolean showPrintPreferenceScreen = getActivity().getIntent().getBooleanExtra("ShowOurPreferenceScreen", false);
        if (showPrintPreferenceScreen) {
            this.setPreferenceScreen(ourPreferenceScreen);
        }
        // Reads the same extra again. True means the printing sub-screen is showing, and it
        // decides below which preferences get click handlers: the logo when true; background,
        // delete, feedback, backup and sync when false.
        boolean global = getActivity().getIntent().getBooleanExtra("ShowOurPreferenceScreen", false);

        // Registering here is what makes every later write, including the ones this class makes
        // itself, run onSharedPreferenceChanged.
        sharedPreferences = getPreferenceManager().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // getDefaultAdapter returns null on hardware without Bluetooth; the printer model listener
        // checks for that before listing devices.
        GlobalClass.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        this.savedInstanceState = savedInstanceState;
        final ListPreference printing_button = (ListPreference) findPreference("printer_model");
        printing_button.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();

                // Position of the chosen value among the list's entry values. It must be a valid
                // ordinal of Printing.PrinterModel, so the XML entries and the enum have to stay
                // in the same order. Example: the third entry gives index 2,
                // PrinterModel.values()[2], and the string "2" written under printer_model.
                int index = printing_button.findIndexOfValue(stringValue);
                GlobalClass.printerModel = Printing.PrinterModel.values()[index];
                sharedPreferences.edit().putString("printer_model", "" + index).apply();
                // Without a Bluetooth adapter the model still changes, but no device is asked for;
                // otherwise every bonded device is listed as name[address].
                if (GlobalClass.mBluetoothAdapter != null) {
                    // Only devices already paired with the phone are offered.
                    final Set<BluetoothDevice> pairedDevices = GlobalClass.mBluetoothAdapter.getBondedDevices();
                    List<String> pairedDevicesNames = new ArrayList<>();
                    for (BluetoothDevice device : pairedDevices) {
                        pairedDevicesNames.add(device.getName() + "[" + device.getAddress() + "]");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.select_bluetooth_device));
                    builder.setItems(pairedDevicesNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped row number is mapped back by turning the same
                            // bonded-device set into an array. Both the name list and this array
                            // follow the set's iteration order, so row n is device n.
                            String printerAddress = pairedDevices.toArray(new BluetoothDevice[0])[which].getAddress();
                            // The address is kept both in preferences and in GlobalClass, so
                            // printing code reading either one sees the new device.
                            sharedPreferences.edit().putString("printer_address", printerAddress).apply();
                            GlobalClass.printerAddress = printerAddress;
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                // Returning true lets the ListPreference accept the new value.
                return true;
            }
        });
        // These lines only enable. When a parent flag is off, the dependent checkbox keeps
        // whatever enabled state it was inflated with.
        if (GlobalClass.WorkOnline)
            backgroundSync.setEnabled(true);
        if (GlobalClass.BackgroundSync)
            sendMyLocationToServerPreference.setEnabled(true);
        if (GlobalClass.ShowSyncReminderMessage)
            enforceDailySyncPreference.setEnabled(true);
        // A preference missing from the current screen makes findPreference return null and the
        // next call on it throw. That lands in this catch, is reported, and any wiring after it is
        // skipped.
        try {
            if (!global) {
                // Lets the user pick a gallery image or go back to the default login background.
                Preference background = (Preference) findPreference("background");
                background.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The gallery button goes through the storage permission check first; the
                        // default button writes a fixed path.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.choose_backgound_title);
                        builder.setNegativeButton(R.string.choose_backgound_gralley, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionGetImage(SELECT_BACKGROUND);
                            }
                        });
                        builder.setPositiveButton(R.string.choose_backgound_default, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Resets the background to a fixed path string. This write reaches
                                // onSharedPreferenceChanged, which copies it into
                                // GlobalClass.LoginBackgroundUriString, the same field a gallery
                                // pick fills with base64 image data.
                                editor.putString("background", "sdcard/background_img/background_img_.jpeg");
                                editor.apply();

                            }
                        });

                        builder.show();
                        return true;
                    }
                });
            }
            if (global) {
                Preference logo = (Preference) findPreference("logo");
                logo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The dialog states the allowed size, using GetMaxWidth for both width and
                        // height. Clear blanks the stored logo; OK starts the permission check and
                        // gallery pick under SELECT_LOGO.
                        new MaterialDialog.Builder(getActivity())
                                .contentColorRes(android.R.color.black)
                                .titleColorRes(android.R.color.black)
                                .title(R.string.size_image_title)
                                .content(getActivity().getString(R.string.size_image_msg2) + " " + GlobalClass.GetMaxWidth() + "*" + GlobalClass.GetMaxWidth() + " " + getActivity().getString(R.string.pixel))
                                .neutralText(R.string.cancel)
                                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .negativeText(R.string.clear)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        ClearLogo();

                                    }
                                })
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        permissionGetImage(SELECT_LOGO);
                                    }
                                })
                                .show();

                        return true;
                    }
                });
            }

            if (!global) {
                Preference db = (Preference) findPreference("delete_data");
                // Delete can be clicked only when GlobalClass.Distributor_2 is set, because
                // DeleteData reads its bill numbering type.
                db.setEnabled(!(GlobalClass.Distributor_2 == null));
                db.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ShowDeleteDataConfirmationDialog();
                        return true;
                    }

                });
                Preference feedback = (Preference) findPreference("feedback");
                feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The click only runs this network check; nothing else follows here.
                        GlobalClass.StaticCore.IsNetworkAvailable(getActivity());
                        return true;
                    }
                });
                Preference backupData = (Preference) findPreference("backup_data");
                // backup_data and backup_preferences are null-checked, so either may be absent
                // from the screen without aborting the wiring that follows.
                if (backupData != null) {
                    backupData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ShowBackupDataConfirmationDialog();
                            return true;
                        }

                    });
                }
                Preference backupPreference = (Preference) findPreference("backup_preferences");
                if (backupPreference != null)
                    backupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ShowBackupPreferencesConfirmationDialog();
                            return true;
                        }
                    });
                Preference sync = (Preference) findPreference("sync");
                sync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // Opens the sync screen as a separate activity.
                        Intent i=new Intent(getActivity(), SyncActivity.class);
                        startActivity(i);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
    }

    /**
     * Blanks only logo_bitmap, the encoded image; the logo key holding the picked URI is left
     * unchanged.
     */
    private void ClearLogo() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("logo_bitmap", "");
        editor.apply();
        Toast.makeText(getActivity(), getString(R.string.done), Toast.LENGTH_SHORT).show();
    }

    /**
     * ACTION_PICK with any image type. The chosen item comes back in onActivityResult under the
     * same request code.
     */
    void GetImageFromGallery(int requestCode) {
        // Create the Intent to Get Image
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Yes runs DeleteData on the UI thread and reports its boolean result with a toast; No only
     * closes the dialog.
     */
    protected void ShowDeleteDataConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.delete_data_confirmation));

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DeleteData())
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.delete_data_info_message), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.delete_data_error_message), Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    /**
     * Backup calls GlobalClass.BackupData. Only when it returns true does a dialog appear naming
     * DBAdapter.DATABASE_BACKUP_NAME; a false result shows nothing. Restore opens the list of .db
     * files.
     */
    protected void ShowBackupDataConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.backup_data));
        builder.setMessage(getResources().getString(R.string.ask_backup));

        builder.setPositiveButton(getResources().getString(R.string.backup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean result = GlobalClass.BackupData(getActivity());
                if (result) {
                    dialog.dismiss();
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.done)
                            .setMessage(getActivity().getResources().getString(R.string.backup_created) + "(" + DBAdapter.DATABASE_BACKUP_NAME + ")")
                            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.restore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createListDialog(backup.backupData);
            }
        });

        AlertDialog alert = builder.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    /**
     * The typed text becomes the file name: entering shopA and pressing Backup writes shopA.pref
     * at the external storage root through save. Restore ignores the text and opens the list of
     * .pref files.
     */
    protected void ShowBackupPreferencesConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.backup_preferences));
        final EditText input = new EditText(getActivity());
        builder.setView(input);

        builder.setPositiveButton(getResources().getString(R.string.backup), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save(input.getText().toString());
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.restore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createListDialog(backup.BackupPreference);
            }
        });
        AlertDialog alert = builder.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    /**
     * Sets each bill type's last number to the value stored under that type's Guid in mPref, or 0
     * when there is none, then lets the bill type save it. Per-type numbering therefore continues
     * from the saved numbers once the local bills are gone.
     */
    void UpdateBillType(ArrayList<BillType> billTypes, SharedPreferences mPref) {
        for (BillType bt : billTypes) {
            bt.LastBuNumber = mPref.getInt(bt.Guid, 0);
            bt.UpdateLastNumberForBillType(getActivity());
        }
    }

    /**
     * Clears locally recorded work, and the order matters. RestBalance and RestBudget read the
     * unsynced bills, entries and cheques to undo their effect on balances and promotion budgets,
     * so they must run before the DeleteAll calls remove those rows. Next, statements,
     * transactions, visits, stock counts, serial numbers and locations are cleared, stock and
     * product values are reset, and bill numbering is reset according to the distributor's
     * numbering type. Any exception is reported and returns false; steps already done stay done.
     */
    protected boolean DeleteData() {
        try {
            RestBalance();
            RestBudget(getActivity(), Bill.GetBillsList(getActivity(), false));
            // Statements are cleared relative to the last sync time, which is stored as text in
            // the yyyy-MM-dd HH:mm form.
            Statement.DeleteAll(getActivity(), GlobalClass.StaticCore.StringToDate(sharedPreferences.getString("LastSyncDate", ""), "yyyy-MM-dd HH:mm"));
            BillHeader.DeleteAll(getActivity());
            BillItem.DeleteAll(getActivity());
            BillDiscount.DeleteAll(getActivity());
            Cheque.DeleteAll(getActivity());
            Entry.DeleteAll(getActivity());
            Visit.DeleteAll(getActivity());
            VisitDetail.DeleteAll(getActivity());
            ShelveShare.DeleteAll(getActivity());
            QuestionnaireQuestionAnswer.DeleteAll(getActivity());
            CustomerStockItem.DeleteAll(getActivity());
            MaterialStock.ResetValues(getActivity());
            Product.ResetValues(getActivity());
            Customer.DeleteLastVisitType(getActivity());
            SN_serialNumber.DeleteAll(getActivity());
            SerialNumber.DeleteAllOperation(getActivity());
            LocationData.DeleteAll(getActivity());
            // Distributor_2 is read here without a null check; onCreate disables the delete
            // preference when it is null.
            Distributor.TypeOfSortNumberBill type = GlobalClass.Distributor_2.GetTypeOfNumberingBill();
            // Per-type numbering restores each bill type from the SaveBillTypelstNumber file.
            // Shared numbering restores the last sales and return numbers from SaveBilllstNumber,
            // each 0 when absent, then calls DeleteNumberAllTypeSales once with true and once with
            // false.
            if (type.equals(Distributor.TypeOfSortNumberBill.numberingForEveryType)) {
                UpdateBillType(BillType.GetBillTypesList(getActivity()), getActivity().getSharedPreferences(GlobalClass.SaveBillTypelstNumber, Context.MODE_PRIVATE));
            } else if (type.equals(Distributor.TypeOfSortNumberBill.numberingForAllType)) {
                SharedPreferences mPref = getActivity().getSharedPreferences(GlobalClass.SaveBilllstNumber, Context.MODE_PRIVATE);
                int lastReturnNumber = mPref.getInt("LastReturnNumber", 0);
                int lastSalesNumber = mPref.getInt("LastSalesNumber", 0);
                GlobalClass.Distributor_2.lstNumberSalesReturn = lastReturnNumber;
                GlobalClass.Distributor_2.lstNumberSales = lastSalesNumber;
                GlobalClass.Distributor_2.DeleteNumberAllTypeSales(getActivity(), true);
                GlobalClass.Distributor_2.DeleteNumberAllTypeSales(getActivity(), false);

            }
            // Customers created on the device are listed as #-separated GUIDs in the
            // NewCustomerGuids preferences, and each one still present locally is deleted.
            // Example: g1#g2 with only g1 in the customer table deletes g1 and skips g2.
            ArrayList<Customer> customers = Customer.GetCustomersList(getActivity(), null, null);
            SharedPreferences mPref = getActivity().getSharedPreferences(GlobalClass.NewCustomerGuids_key, Context.MODE_PRIVATE);
            String guids = mPref.getString("Guids", "");
            if (!guids.equals("") && customers.size() > 0) {
                String[] arrGuids = guids.split("#");
                for (String guid : arrGuids) {
                    for (Customer c : customers) {
                        if (guid.equals(c.Guid))
                            Customer.Delete(getActivity(), guid);
                    }
                }
            }
            // The GUID list is emptied on every successful run, even when there were no customers
            // or no GUIDs.
            mPref.edit().clear().apply();

            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }
    }

    /**
     * Undoes the balance effect of unsynced records only. Each unsynced bill goes through
     * updateBalance_forDelete, and each unsynced entry is posted with false. An unsynced cheque is
     * posted with false only when its account belongs to a local customer. Synced records are left
     * as they are.
     */
    private void RestBalance() {
        ArrayList<Customer> customers = new ArrayList<>();
        for (Bill bill : Bill.GetBillsList(getActivity(), false)) {
            if (!bill.Header.IsSync) {
                Customer.updateBalance_forDelete(getActivity(), bill);
            }
        }
        ArrayList<Entry> entriesList = new ArrayList<>();
        for (Entry entry : Entry.GetEntriesList(getActivity())) {
            if (!entry.IsSync) {
                Entry.Post(getActivity(), entry.Guid, false);
            }

        }
        for (Cheque cheque : Cheque.GetChequesList(getActivity())) {
            if (!cheque.IsSync) {
                Customer c = Customer.GetByAccountGuid(getActivity(), cheque.AccountGuid);
                if (c != null)
                    Cheque.Post(getActivity(), cheque.Guid, false);
            }
        }
    }

    /**
     * For every unsynced bill, passes its items, the promotions for the bill customer's type and
     * the "-" operation to updateBudgetPro; synced bills are skipped.
     */
    private void RestBudget(Context context, ArrayList<Bill> bills) {
        for (Bill bill : bills) {
            if (!bill.Header.IsSync) {
                new CalculatePromotion().updateBudgetPro(context, bill.Items,
                        Promotion.GetPromotionsList(context, -1, Customer.Get(context, bill.Header.CustomerGuid).CustomerTypeGuid), "-");
            }
        }
    }

    /**
     * From API 23 on, the storage read permission is granted at run time. If it is missing, it is
     * requested under the same request code, and onRequestPermissionsResult opens the gallery once
     * it is granted. If it is present, or below API 23 where grants happen at install, the gallery
     * opens at once. PERMISSION_GRANTED is the PackageManager constant, reached through an
     * instance.
     */
    public void permissionGetImage(int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {

            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != getActivity().getPackageManager().PERMISSION_GRANTED) {

                // The request is made whether or not a rationale should be shown.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            } else {
                GetImageFromGallery(requestCode);
            }
        } else {
            GetImageFromGallery(requestCode);
        }
    }

    /**
     * Runs for each key whose stored value changes, whether the user edited it or this class wrote
     * it. A write made inside a case re-enters this method for its own key when it changes the
     * stored value: turning work_online off writes background_sync false, and that case then
     * clears send_my_location_to_server. Keys not listed fall to default and change nothing.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            switch (key) {
                case "numbers_format":
                    // The list stores a position as text; "1" selects
                    // LocalNumbersFormat.values()[1]. A value that does not parse, or is out of
                    // range, throws into the catch below and leaves the field unchanged.
                    String localNumbersFormat = sharedPreferences.getString(key, "0");
                    GlobalClass.localNumbersFormat = GlobalClass.LocalNumbersFormat.values()[Integer.parseInt(localNumbersFormat)];
                    break;
                case "background":
                    GlobalClass.LoginBackgroundUriString = sharedPreferences.getString(key, "");
                    break;
                case "custom_company_name":
                    GlobalClass.CustomCompanyName = sharedPreferences.getString(key, "Example Company");
                    break;
                case "add_products_method":
                    GlobalClass.AddProductsMethod = Integer.parseInt(sharedPreferences.getString(key, "0"));
                    break;
                case "show_quantity_on_product_image":
                    GlobalClass.ShowQuantityOnProductImage = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_product_name_on_image":
                    GlobalClass.ShowProductNameOnImage = sharedPreferences.getBoolean(key, true);
                    break;
                // Background sync depends on working online. Turning this on enables the checkbox
                // and writes back its current state, so the preference and GlobalClass agree.
                // Turning it off unchecks it, stores false and stops the sync service.
                case "work_online":
                    GlobalClass.WorkOnline = sharedPreferences.getBoolean(key, false);
                    backgroundSync = (CheckBoxPreference) findPreference("background_sync");
                    if (GlobalClass.WorkOnline) {
                        backgroundSync.setEnabled(true);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("background_sync", backgroundSync.isChecked());
                        editor.apply();
                        GlobalClass.BackgroundSync = backgroundSync.isChecked();
                    } else {
                        backgroundSync.setEnabled(false);
                        // Unchecking also stores false, which re-enters this method under
                        // background_sync and runs its off branch when the stored value changes.
                        backgroundSync.setChecked(false);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("background_sync", false);
                        editor.apply();
                        GlobalClass.BackgroundSync = false;
                        getActivity().stopService(new Intent(getActivity(), SyncUnpostedDataIntentService.class));
                    }

                    break;
                // Location sending depends on background sync. Turning this on also starts
                // SyncUnpostedDataIntentService; turning it off unchecks location sending and
                // stops the service.
                case "background_sync":
                    GlobalClass.BackgroundSync = sharedPreferences.getBoolean(key, false);
                    sendMyLocationToServerPreference = (CheckBoxPreference) findPreference("send_my_location_to_server");
                    if (GlobalClass.BackgroundSync) {
                        sendMyLocationToServerPreference.setEnabled(true);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("send_my_location_to_server", sendMyLocationToServerPreference.isChecked());
                        editor.apply();
                        GlobalClass.SendMyLocationToServer = sendMyLocationToServerPreference.isChecked();
                        // The service starts each time background sync turns on. Turning off
                        // work_online, background_sync or show_sync_reminder_message each stop it.
                        getActivity().startService(new Intent(getActivity(), SyncUnpostedDataIntentService.class));
                    } else {
                        sendMyLocationToServerPreference.setEnabled(false);
                        sendMyLocationToServerPreference.setChecked(false);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("send_my_location_to_server", false);
                        editor.apply();
                        GlobalClass.SendMyLocationToServer = false;
                        getActivity().stopService(new Intent(getActivity(), SyncUnpostedDataIntentService.class));
                    }


                    break;
                // Turning the reminder off unchecks enforce_daily_sync, stores false for it and
                // stops the sync service. Turning it on only enables the checkbox.
                case "show_sync_reminder_message":
                    GlobalClass.ShowSyncReminderMessage = sharedPreferences.getBoolean(key, false);
                    if (GlobalClass.ShowSyncReminderMessage)
                        enforceDailySyncPreference.setEnabled(true);
                    else {
                        enforceDailySyncPreference.setEnabled(false);
                        enforceDailySyncPreference.setChecked(false);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("enforce_daily_sync", false);
                        editor.apply();
                        GlobalClass.EnforceDailySync = false;
                        getActivity().stopService(new Intent(getActivity(), SyncUnpostedDataIntentService.class));
                    }

                    break;
                case "auto_check_offers":
                    GlobalClass.AutoCheckOffers = sharedPreferences.getBoolean(key, false);
                    break;
                case "add_offer_as_Discount":
                    GlobalClass.AddOfferAsDiscount = sharedPreferences.getBoolean(key, false);
                    break;
                case "enforce_daily_sync":
                    GlobalClass.EnforceDailySync = sharedPreferences.getBoolean(key, false);
                    break;
                case "products_view_style":
                    GlobalClass.ProductsViewStyle = Integer.parseInt(sharedPreferences.getString(key, "0"));
                    break;
                case "show_LatinName_field":
                    GlobalClass.PrintLatinName = sharedPreferences.getBoolean(key, true);
                    break;
                // Grouped printing turns off six per-item columns, both on screen and in storage.
                // Each setChecked also stores its value, so the matching cases below run and clear
                // their GlobalClass flags. Turning grouping off leaves those columns unchecked.
                case "print_group_product_field":
                    GlobalClass.PrintGroupProduct = sharedPreferences.getBoolean(key, true);
                    if (GlobalClass.PrintGroupProduct) {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        CheckBoxPreference c = (CheckBoxPreference) findPreference("show_unit_field");
                        c.setChecked(false);
                        c = (CheckBoxPreference) findPreference("show_single_price_field");
                        c.setChecked(false);
                        c = (CheckBoxPreference) findPreference("show_item_disc_field");
                        c.setChecked(false);
                        c = (CheckBoxPreference) findPreference("show_printed_price_field");
                        c.setChecked(false);
                        c = (CheckBoxPreference) findPreference("show_tax_value");
                        c.setChecked(false);
                        c = (CheckBoxPreference) findPreference("show_tax_ratio");
                        c.setChecked(false);
                        edit.putBoolean("show_unit_field", false);
                        edit.putBoolean("show_single_price_field", false);
                        edit.putBoolean("show_item_disc_field", false);
                        edit.putBoolean("show_printed_price_field", false);
                        edit.putBoolean("show_tax_value", false);
                        edit.putBoolean("show_tax_ratio", false);
                        edit.apply();
                        edit.commit();
                    }
                    break;
                case "custon_header":
                    GlobalClass.Customer_Header = sharedPreferences.getString(key, "");
                    break;
                case "show_unit_field":
                    GlobalClass.ShowUnitFieldInPrint = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_indian_number":
                    GlobalClass.Show_Indian_Numbers = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_single_price_field":
                    GlobalClass.ShowSinglePriceFieldInPrint = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_total_field":
                    GlobalClass.ShowTotalFieldInPrint = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_item_disc_field":
                    GlobalClass.ShowItemDiscFieldInPrint = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_tax_value":
                    GlobalClass.ShowVatValueInPrint = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_tax_ratio":
                    GlobalClass.ShowVatRatioInPrint = sharedPreferences.getBoolean(key, false);
                    break;
                case "using_print_model2":
                    GlobalClass.ShowUsingPrintModel2 = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_bonus_field":
                    GlobalClass.ShowBonusFieldInPrint = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_printed_price_field":
                    GlobalClass.ShowPrintedPriceFieldInPrint = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_customer_tax_number":
                    GlobalClass.ShowCustomerTaxNumber = sharedPreferences.getBoolean(key, false);
                    break;
                case "send_my_location_to_server":
                    GlobalClass.SendMyLocationToServer = sharedPreferences.getBoolean(key, true);
                    break;
                case "tax_number_et":
                    GlobalClass.TAX_NUMBER = sharedPreferences.getString(key, "");
                    // Keeps the preference summary showing the number just entered.
                    taxNumberEditTextPreference.setSummary(GlobalClass.TAX_NUMBER);
                    break;
                case "show_bill_type_title":
                    GlobalClass.HeaderShowBillTypeTitleField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_distributor_field":
                    GlobalClass.HeaderShowDistributorField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_distributor_code_field":
                    GlobalClass.HeaderShowDistributorCodeField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_bill_number_field":
                    GlobalClass.HeaderShowBillNumberField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_pay_type_field":
                    GlobalClass.HeaderShowPayTypeField = sharedPreferences.getBoolean(key, true);
                    break;
                case "Add_Decimal_Number_Bonus":
                    GlobalClass.Add_Decimal_Number_Bonus = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_date_field":
                    GlobalClass.HeaderShowDateField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_customer_field":
                    GlobalClass.HeaderShowCustomerField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_address_field":
                    GlobalClass.HeaderShowAddressField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_note_field":
                    GlobalClass.HeaderShowNoteField = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_item_name":
                    GlobalClass.ShowItemNameH = sharedPreferences.getBoolean(key, true);
                    break;
                case "transactions_by_Several_Currency":
                    GlobalClass.TransactionByMultiCurrency = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_prev_balance_field":
                    GlobalClass.FooterShowPrevBalanceField = sharedPreferences.getBoolean(key, false);
                    break;
                case "show_total1_field":
                    GlobalClass.FooterShowTotalField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_discount_field":
                    GlobalClass.FooterShowDiscountField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_total_Tax_field":
                    GlobalClass.FooterShowTotalTaxField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_net_field":
                    GlobalClass.FooterShowNetField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_balance_field":
                    GlobalClass.FooterShowBalanceField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_first_pay_field":
                    GlobalClass.FooterShowFirstPayField = sharedPreferences.getBoolean(key, true);
                    break;
                case "show_remaining_field":
                    GlobalClass.FooterShowRemainingField = sharedPreferences.getBoolean(key, true);
                    break;
                case "print_string_size":
                    GlobalClass.PrintStringSize = Integer.parseInt(sharedPreferences.getString(key, "1"));
                    break;
                // Turning serial checks off disables the type list and stores "1" as its value.
                // Once applied, that write re-enters this method under typeofserialnumber when it
                // changes the stored value. Turning checks on only re-enables the list.
                case "CheckSerialNumber":
                    GlobalClass.CheckSerialNumber = sharedPreferences.getBoolean(key, true);
                    if (!GlobalClass.CheckSerialNumber) {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        ListPreference checkSn = (ListPreference) findPreference("typeofserialnumber");
                        checkSn.setEnabled(false);
                        edit.putString("typeofserialnumber","1");
                        GlobalClass.TypeOfSerialNumber = Integer.parseInt(sharedPreferences.getString("typeofserialnumber","0"));
                        edit.apply();
                    } else {
                        ListPreference checkSn = (ListPreference) findPreference("typeofserialnumber");
                        checkSn.setEnabled(true);
                    }
                    break;
                case "typeofserialnumber":
                    GlobalClass.TypeOfSerialNumber = Integer.parseInt(sharedPreferences.getString(key, "0"));
                    break;
                case "print_string_type":
                    GlobalClass.PrintStringType = Integer.parseInt(sharedPreferences.getString(key, "1"));
                    break;
                case "allow_repeat_product_in_bill":
                    GlobalClass.AllowRepeatProduct = sharedPreferences.getBoolean(key, true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }

    }

    /**
     * Handles the gallery result for both image requests; a cancelled pick or null data changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences.Editor editor;
        Uri uri;
        switch (requestCode) {
            case SELECT_LOGO:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // The URI is put in the editor first but applied only in the accepted-size
                    // branch, so a failed decode or an oversize image leaves the logo key as it
                    // was.
                    editor = sharedPreferences.edit();
                    editor.putString("logo", data.getData().toString());
                    uri = data.getData();
                    InputStream inputStream = null;
                    try {
                        inputStream = getActivity().getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Decoding the stream here serves only as a size check; the bitmap that gets
                    // stored is decoded again from the file path below.
                    Bitmap image = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (image == null) {
                        Toast.makeText(getActivity(), R.string.error2, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Both sides must be at most GetMaxWidth. If it were 400, a 400x300 image
                    // would pass and a 401x300 image would open the size error dialog.
                    if (image.getHeight() <= GlobalClass.GetMaxWidth() && image.getWidth() <= GlobalClass.GetMaxWidth()) {
                        Uri uri2 = Uri.parse(uri.toString());
                        // Looks up the file path in the MediaStore DATA column. With no cursor, no
                        // row or no such column, the path stays null, nothing decodes, and
                        // logo_bitmap is not written.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = getActivity().getContentResolver().query(uri2, filePath, null, null, null);
                        String destPath = null;
                        if (c != null) {
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            if (c.moveToFirst() && columnIndex != -1)
                                destPath = c.getString(columnIndex);
                            c.close();
                        }
                        Bitmap original = BitmapFactory.decodeFile(destPath);
                        if (original != null) {
                            // Stored as base64 text through GlobalClass.encodeTobase64, so that a
                            // preference string can hold the image.
                            editor.putString("logo_bitmap", GlobalClass.encodeTobase64(original));
                        }
                        editor.apply();
                        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                    } else {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.error2)
                                .contentColorRes(android.R.color.black)
                                .titleColorRes(android.R.color.black)
                                .content(getActivity().getString(R.string.size_image_msg1) + GlobalClass.GetMaxWidth() + "*" + GlobalClass.GetMaxWidth() + " " + getActivity().getString(R.string.pixel))
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                break;
            // Background images get no size check. The base64 text replaces whatever was under
            // background, including the default path string, and the listener copies it into
            // GlobalClass.LoginBackgroundUriString.
            case SELECT_BACKGROUND:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        editor = sharedPreferences.edit();
                        // Only the URI string from the result is used, to query its file path in
                        // MediaStore.
                        uri = Uri.parse(data.getData().toString());
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = getActivity().getContentResolver().query(uri, filePath, null, null, null);
                        String destPath = null;
                        if (c != null) {
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            if (c.moveToFirst() && columnIndex != -1)
                                destPath = c.getString(columnIndex);
                            c.close();
                        }
                        Bitmap original = BitmapFactory.decodeFile(destPath);
                        if (original != null) {
                            editor.putString("background", GlobalClass.encodeTobase64(original));
                        }
                        editor.apply();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only one permission is ever requested, so grantResults[0] carries its answer. A denial
        // shows a short toast; a grant opens the gallery for the same image request.
        switch (requestCode) {
            case SELECT_BACKGROUND:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getActivity(), "try again", Toast.LENGTH_SHORT).show();
                } else {
                    GetImageFromGallery(requestCode);
                }
                break;
            case SELECT_LOGO:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getActivity(), "try again", Toast.LENGTH_SHORT).show();
                } else {
                    GetImageFromGallery(requestCode);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Writes the whole map from getAll as one serialized object, so the file holds every key with
     * its typed value. Returns true once writeObject has finished; flushing and closing happen in
     * finally, and a failure there is reported without changing the result.
     */
    private boolean saveSharedPreferencesToFile(File dst) {
        boolean res = false;
        ObjectOutputStream output = null;
        try {
            // The target file is created or truncated here, before the preference map is read.
            output = new ObjectOutputStream(new FileOutputStream(dst));
            SharedPreferences pref = getPreferenceManager().getSharedPreferences();
            output.writeObject(pref.getAll());
            res = true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Reads one object back and rewrites the preferences from it. clear() takes effect only when
     * apply runs, so a file that fails to read, or does not hold a Map, leaves the current
     * preferences untouched. After apply, keys missing from the file are gone and the restored
     * keys reach onSharedPreferenceChanged, which updates GlobalClass.
     */
    private boolean loadSharedPreferencesFromFile(File src) {
        boolean res = false;
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(src);
            input = new ObjectInputStream(fileInput) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Checked before any class is loaded, so a stream naming anything outside
                    // PREFERENCE_FILE_CLASSES stops with InvalidClassException, which the catch
                    // below receives as an IOException.
                    if (!PREFERENCE_FILE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in preferences file");
                    }
                    return super.resolveClass(desc);
                }
            };
            SharedPreferences.Editor prefEdit = getPreferenceManager().getSharedPreferences().edit();
            prefEdit.clear();
            Object stored = input.readObject();
            // A stream whose top object is not a Map returns false without applying anything.
            if (!(stored instanceof Map)) {
                return res;
            }
            Map<String, ?> entries = (Map<String, ?>) stored;
            // Only Boolean, Float, Integer, Long and String values are written back; any other
            // value, such as a string set, is dropped.
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                if (value instanceof Boolean)
                    prefEdit.putBoolean(key, ((Boolean) value).booleanValue());
                else if (value instanceof Float)
                    prefEdit.putFloat(key, ((Float) value).floatValue());
                else if (value instanceof Integer)
                    prefEdit.putInt(key, ((Integer) value).intValue());
                else if (value instanceof Long)
                    prefEdit.putLong(key, ((Long) value).longValue());
                else if (value instanceof String)
                    prefEdit.putString(key, ((String) value));
            }
            prefEdit.apply();
            res = true;
        } catch (IOException | ClassNotFoundException ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the file stream under it. The file stream
            // is closed on its own only when the ObjectInputStream was never built, for example
            // when the stream header did not match.
            try {
                if (input != null) {
                    input.close();
                } else if (fileInput != null) {
                    fileInput.close();
                }
            } catch (IOException ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            }
        }
        return res;
    }

    //Ask for restore overwites old stuff
    private void createListDialog(final backup backup) {
        // Builds the restore picker from every file under the external storage root whose path
        // ends in the chosen extension. names and copyFiles are filled side by side, so the tapped
        // row picks the file: row 2 restores copyFiles.get(2). Only file names are shown, so files
        // with the same name in different folders look identical.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getResources().getString(R.string.select));
        String ext;
        if (backup == PrefsFragment.backup.backupData)
            ext = ".db";
        else
            ext = ".pref";
        ArrayList<String> names = new ArrayList<>();
        final ArrayList<File> copyFiles = new ArrayList<>();
        // This is the same storage root that save writes to, so preference backups made by save
        // appear in this list.
        File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        getFiles(root.listFiles(), ext, names, copyFiles);
        final ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, names);

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A preferences restore goes through restorePreference. A data restore calls
                // GlobalClass.RestoreData and, on success, shows a toast and reruns onCreate to
                // reload the screen; a failed one shows nothing.
                if (backup == PrefsFragment.backup.BackupPreference)
                    restorePreference(copyFiles.get(which));
                else {
                    boolean res = GlobalClass.RestoreData(getActivity(), copyFiles.get(which));
                    if (res) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.backup_restored), Toast.LENGTH_SHORT).show();
                        onCreate(savedInstanceState);

                    }
                }
            }
        });
        builderSingle.show();
    }

    /**
     * Walks the tree depth first, adding each matching file's name and File to the two lists in
     * the same order. listFiles returns null for folders it cannot read, and the null check skips
     * them. An exception is reported and ends only the scan of the folder where it happened, since
     * each recursive call has its own catch.
     */
    private void getFiles(File[] files, String ext, ArrayList<String> names, ArrayList<File> copyFiles) {
        try {
            if (files != null && files.length > 0)
                for (File file : files) {
                    if (file.isDirectory()) {
                        getFiles(file.listFiles(), ext, names, copyFiles);
                    } else {
                        // Matches on the end of the full path, so x.db matches .db, and a file
                        // named just .pref matches .pref.
                        if (file.getPath().endsWith(ext)) {
                            names.add(file.getName());
                            copyFiles.add(file);
                        }
                    }
                }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }

    }

    /**
     * Shows a toast and reruns onCreate only when the load succeeded; a failed load shows nothing
     * here.
     */
    public void restorePreference(File file) {
        boolean res = loadSharedPreferencesFromFile(file);
        if (res) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.backup_restored), Toast.LENGTH_SHORT).show();
            onCreate(savedInstanceState);
        }
    }

    /**
     * Writes prefName plus .pref at the external storage root, replacing any file of that name; an
     * empty name gives a file named just .pref. Only success is shown to the user; failures are
     * reported inside saveSharedPreferencesToFile.
     */
    public void save(String prefName) {
        File path = Environment.getExternalStorageDirectory();
        File file = new File(path, prefName + ".pref");
        boolean res = saveSharedPreferencesToFile(file);
        if (res) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.backup_created), Toast.LENGTH_SHORT).show();

        }
    }
}
