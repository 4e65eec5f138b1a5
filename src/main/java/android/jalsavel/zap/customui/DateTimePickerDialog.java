/*
 * Shows a modal picker with five wheels for year, month, day, hour and minute, preset from the
 * given date or from the current time when it is null. On OK it formats the choice as "yyyy-MM-dd
 * HH:mm" and hands that string to the subclass through onDateSelected. One shared listener
 * rebuilds the day wheel whenever year, month or day changes, so the day range always matches the
 * chosen month. Year item i stands for year minYear + i, and the wheel ends at the current year.
 */
package android.jalsavel.zap.customui;

import android.app.Dialog;
import android.content.Context;
import android.jalsavel.R;
import android.jalsavel.util.CommonUtil;
import android.view.View;
import android.widget.Button;

import com.wheel.WheelView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public abstract   class DateTimePickerDialog extends Dialog {

    private Context context;

    private Date date;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /**
     * Lowest selectable year; year wheel index 0 maps to this value, and both the preset loop and
     * the OK handler add it to a wheel index.
     */
    private int minYear = 2000;

    public DateTimePickerDialog(Context context, Date date) {
	super(context, R.style.exitDialog); // 自定义dialog
	setContentView(R.layout.zap_datetime_layout);

	this.context = context;
	this.date = date;
	initWheels();
    }

    private void initWheels() {
	yearWheel = (WheelView) findViewById(R.id.year);
	monthWheel = (WheelView) findViewById(R.id.month);
	dayWheel = (WheelView) findViewById(R.id.day);
	hourWheel = (WheelView) findViewById(R.id.hour);
	minuteWheel = (WheelView) findViewById(R.id.mins);

	com.wheel.OnWheelChangedListener listener = new com.wheel.OnWheelChangedListener() {
	    @Override
	    public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Year, month and day changes all land here, so switching to a shorter month shrinks the
		// day list at once.
		updateDays(yearWheel, monthWheel, dayWheel, 5);
	    }
	};

	int curYear = Calendar.getInstance().get(Calendar.YEAR);
	yearWheel.setVisibleItems(5);// 设置显示行数
	com.wheel.adapters.NumericWheelAdapter yearAdapter = new com.wheel.adapters.NumericWheelAdapter(context, minYear, curYear, curYear, "年");
	yearWheel.setViewAdapter(yearAdapter);
	yearWheel.setCurrentItem(curYear);
	yearWheel.setCyclic(true);// 是否可循环滑动
	yearWheel.addChangingListener(listener);
	// Default selection is the last item, the current year, used when no date is given or its year
	// falls outside the wheel.
	int yearCurrentItem = yearAdapter.getItemsCount() - 1;

	Calendar calendar = Calendar.getInstance();
	if (null != date) {
	    calendar.setTime(date);
	    int year = calendar.get(Calendar.YEAR);
	    if (!(curYear == year)) {
		// Searches for the index whose year equals the date's year, e.g. a year of minYear + 15
		// selects item 15; a year below minYear keeps the default.
		for (int i = 0; i <= curYear; i++) {
		    if (year == minYear + i) {
			yearCurrentItem = i;
			break;
		    }
		}
	    }
	}

	yearWheel.setCurrentItem(yearCurrentItem);
	// Calendar.MONTH is 0-based, so it is used directly as the index into the 1..12 wheel (index 0
	// shows 1).
	int month = calendar.get(Calendar.MONTH);
	monthWheel.setVisibleItems(5);// 设置显示行数
	monthWheel.setViewAdapter(new com.wheel.adapters.NumericWheelAdapter(context, 1, 12, month, "月"));
	monthWheel.setCurrentItem(month);
	monthWheel.setCyclic(true);
	monthWheel.addChangingListener(listener);
	// Must run before the day is selected so the day wheel already has an adapter sized to this
	// month.
	updateDays(yearWheel, monthWheel, dayWheel, 5);
	// DAY_OF_MONTH is 1-based while wheel indexes start at 0.
	dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	dayWheel.addChangingListener(listener);

	hourWheel.setVisibleItems(5);// 设置显示行数
	hourWheel.setViewAdapter(new com.wheel.adapters.NumericWheelAdapter(context, 0, 23, 0, "时"));
	hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
	hourWheel.setCyclic(true);

	minuteWheel.setVisibleItems(5);// 设置显示行数
	minuteWheel.setViewAdapter(new com.wheel.adapters.NumericWheelAdapter(context, 0, 59, 59, "分"));
	minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
	minuteWheel.setCyclic(true);

	final Button okButton = (Button) findViewById(R.id.ok);
	final Button cancelButton = (Button) findViewById(R.id.cancel);
	View.OnClickListener clickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Dismisses for both buttons before deciding which one was pressed.
		DateTimePickerDialog.this.dismiss();
		if (v.equals(okButton)) {
		    CommonUtil.logInfo("", "确认");
		    StringBuilder builder = new StringBuilder();
		    DecimalFormat df = new DecimalFormat("00");
		    // Month and day indexes get +1 to turn them back into 1-based values, and "00" pads to
		    // two digits, e.g. month index 0, day index 4, hour 9, minute 5 give "-01-05 09:05".
		    builder.append(minYear + yearWheel.getCurrentItem()).append("-"); 
		    builder.append(df.format(monthWheel.getCurrentItem() + 1)).append("-");
		    builder.append(df.format(dayWheel.getCurrentItem() + 1)).append(" ");
		    builder.append(df.format(hourWheel.getCurrentItem())).append(":");
		    builder.append(df.format(minuteWheel.getCurrentItem()));
		    onDateSelected(builder.toString()); 
		} else if (v.equals(cancelButton)) {
		    CommonUtil.logInfo("", "取消");
		}
	    }
	};
	okButton.setOnClickListener(clickListener);
	cancelButton.setOnClickListener(clickListener);

    }

    abstract public void onDateSelected(String myDate);

  
    void updateDays(WheelView year, WheelView month, WheelView day, int visible) {
	Calendar calendar = Calendar.getInstance();
	// Day is set to 1 before year and month, so a current day such as 31 can't roll a short month
	// like February over into the next month.
	calendar.set(Calendar.DAY_OF_MONTH, 1);
	calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
	calendar.set(Calendar.MONTH, month.getCurrentItem());
	int maxNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

	day.setViewAdapter(new com.wheel.adapters.NumericWheelAdapter(context,1, maxNum, maxNum - 1, "日"));
	day.setVisibleItems(visible);// 设置显示行数
	day.setCyclic(true);

	// Keeps the previous day where possible, clamped to the month length: day 31 (index 30) in a
	// 30-day month becomes 30 (index 29).
	int curDay = Math.min(maxNum, day.getCurrentItem() + 1);
	day.setCurrentItem(curDay - 1, true);
    }
}
