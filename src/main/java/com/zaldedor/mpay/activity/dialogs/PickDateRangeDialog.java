/*
 * Lets the user choose a start and an end date on two date pickers. Confirm turns each pair of
 * year, month and day values into a midnight Date and hands both to onDateRamgeChoosed, which
 * subclasses implement. Close only dismisses the dialog.
 */
package com.zaldedor.mpay.activity.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.mpay.R;

import java.util.Calendar;
import java.util.Date;

public abstract class PickDateRangeDialog extends AlertDialog {

	private DatePicker from;
	private DatePicker to;

	public PickDateRangeDialog(final Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    View view = LayoutInflater.from(context).inflate(R.layout.pick_date_range_dialog, null);
	    setView(view);  

		// A null listener leaves the negative button with no action beyond the dismissal that
		// AlertDialog buttons perform.
		this.setButton (AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.g_close), (DialogInterface.OnClickListener)null);
	    this.setButton (AlertDialog.BUTTON_POSITIVE, context.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    Calendar fromD = Calendar.getInstance();
			    // clear() resets every field, time of day included, so the result is midnight in
			    // the default time zone. DatePicker months are zero-based like Calendar.MONTH and
			    // are copied without any shift.
			    fromD.clear();
			    fromD.set(Calendar.YEAR, from.getYear());
			    fromD.set(Calendar.MONTH, from.getMonth());
			    fromD.set(Calendar.DAY_OF_MONTH, from.getDayOfMonth());
			    
			    Calendar toD = Calendar.getInstance();
			    toD.clear();
			    toD.set(Calendar.YEAR, to.getYear());
			    toD.set(Calendar.MONTH, to.getMonth());
			    toD.set(Calendar.DAY_OF_MONTH, to.getDayOfMonth());
			    
			    
			    long fromMilis = fromD.getTimeInMillis();
			    long toMilis = toD.getTimeInMillis();
			    SLog.i("Seleted range between " + fromMilis + " and " + toMilis);
			    
			    // Both dates are the start of their chosen day, so the end date stands for
			    // midnight at the start of that day, not its end.
			    onDateRamgeChoosed(new Date(fromMilis), new Date(toMilis));
			}
		});

		// The click handler reads these fields only when it runs, after they have been assigned
		// here.
		from = (DatePicker)view.findViewById(R.id.dateFrom);
		to = (DatePicker)view.findViewById(R.id.dateTo);
	}
	
	public abstract void onDateRamgeChoosed(Date fromDate, Date toDate);

}
