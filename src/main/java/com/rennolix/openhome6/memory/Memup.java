/*
 * Runs one memory cleanup pass on a background task as soon as the activity is created, with a
 * spinner dialog shown throughout, then shows a toast and closes. onCreate calls doGc with the
 * aggressive flag set. In the task, onPreExecute shows the dialog that onCreateDialog builds,
 * doInBackground does the work and pads the wait, and onPostExecute dismisses the dialog and
 * finishes. Cancelling the dialog finishes the activity at once.
 */
package com.rennolix.openhome6.memory;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

public class Memup extends Activity implements DialogInterface.OnCancelListener {
	private static final int DLG_BASE = 0;
	/**
	 * onCreateDialog builds a dialog only for this id; any other id gets null.
	 */
	private static final int DLG_GC = DLG_BASE+1;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doGc(true);
	}
	
	@Override public Dialog onCreateDialog(int id) {
		Dialog r = null;
		switch(id) {
		case DLG_GC:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("Memory optimization in progress...");
			pd.setIndeterminate(true);
			pd.setOnCancelListener(this);
			r = pd;
			break;
		default:
			break;
		}
		return r;
	}
	
	private void doGc(final boolean bAggressive) {
		final ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		// Memory info is read once, before the task starts, so the lowMemory check in the
		// background uses this snapshot.
		am.getMemoryInfo(memInfo);
		
    	final AsyncTask<Void,Void,Void> gc = new AsyncTask<Void, Void, Void>() {
			@Override protected void onPreExecute() {
				showDialog(DLG_GC);
			}
			
			@Override protected Void doInBackground(Void... params) {
				final long time = System.currentTimeMillis();
				
				if(bAggressive){
					try {
						// Both calls share one try, so if the first one throws, the second is
						// skipped and the error is ignored.
						am.restartPackage("com.android.launcher");
						am.restartPackage("com.htc.launcher");
					} catch(Exception ignore) {}
				}
				// onCreate passes true, so on that path gc always runs whatever lowMemory says.
				if(memInfo.lowMemory || bAggressive) {
					System.gc();
				}
				
				/* keep the dialog up for at least two seconds in total */
				try {Thread.sleep(Math.max(0, 2000-(System.currentTimeMillis()-time)));} catch (InterruptedException e) {e.printStackTrace();}
				// The sleep pads the run to 2000 ms in total. A pass that took 500 ms sleeps for
				// 1500 ms, and Math.max keeps a pass longer than 2000 ms from asking for a
				// negative sleep.
				return null;
			}
			
			@Override protected void onPostExecute(Void result) {
				dismissDialog(DLG_GC);
				Toast.makeText(Memup.this, "Done.", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		gc.execute();
	}

	@Override public void onCancel(DialogInterface dialog) {
		finish();
	}
}
