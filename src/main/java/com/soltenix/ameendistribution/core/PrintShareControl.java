/*
 * Static helpers for sharing or printing a rendered bitmap and for moving on after a save. Share
 * turns the bitmap into a content Uri and opens a chooser. ShowPrintConfirmationDialog asks yes or
 * no, and on yes calls Print, which sends the bitmap to the printer model held in GlobalClass.
 * disconnectPrinter releases the shared printer object that GlobalClass also holds.
 */
package com.soltenix.ameendistribution.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.printing.Printing;

public class PrintShareControl {



    public static void Share(Activity activity,Bitmap bitmap)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri pic=null;
        try {
            // A failure to build the Uri is reported and leaves pic null, so nothing is shared.
            pic = GlobalClass.StaticCore.getImageUri(activity,bitmap);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
        if(pic!=null){

            shareIntent.putExtra(Intent.EXTRA_STREAM, pic);
            // The image MIME type lets the chooser offer only apps that accept images.
            shareIntent.setType("image/*");
            activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_by)));

        }

    }

    public static void disconnectPrinter() {
        try {
            if (GlobalClass.mBixolonPrinter != null) {
                GlobalClass.mBixolonPrinter.disconnect();
                // Cleared so later null checks treat the printer as gone; if disconnect throws,
                // the exception is swallowed and the reference stays set.
                GlobalClass.mBixolonPrinter = null;
            }
        } catch (Exception x) {

        }
    }



    public static void ShowPrintConfirmationDialog(final Context context, final Bitmap bitmap, final String param) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.confirm);
        alertDialog.setMessage(R.string.print_confirmation);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Print(context, bitmap, param);
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        AlertDialog alertDialog1 = alertDialog.create();
        // Asks for the soft keyboard to be shown when the dialog window opens.
        alertDialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog1.show();
        return;
    }

    public static void Print(Context context, Bitmap bitmap, String param) {
        Printing printing = new Printing();
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread.
        printing.PrintBitmap(context, GlobalClass.printerModel, bitmap, param, 1, new Handler());
    }

    // starts the given activity with the saved record's Guid and print type, then closes the current one
    public static void startAfterSave(Activity activity, Class<?> cls,String Guid, PrintOperationTypes param) {
        Intent i = new Intent(activity, cls);
        i.putExtra("Guid", Guid);
        // The enum goes in as a Serializable extra, since every Java enum is serializable.
        i.putExtra("PrintOperationTypes", param);
        activity.startActivity(i);
        // Finishing removes the saving screen, so back does not return to it.
        activity.finish();
    }

}
