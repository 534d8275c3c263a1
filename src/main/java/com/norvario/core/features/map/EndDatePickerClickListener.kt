/*
 * Opens a date picker for the end of the map's date filter, saving the chosen day as maxDate on
 * the map model and showing it on the button as MM/dd/yyyy. A start date above zero becomes the
 * picker's earliest selectable day.
 */
package com.norvario.core.features.map

import android.view.View
import android.widget.Button
import com.norvario.core.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EndDatePickerClickListener(private val panel: FilterPanelBinder, private val endDateSelector: Button) : View.OnClickListener{

    override fun onClick(view: View?) {
        // Both date pickers are shown under the tag date, so while either one is found here, a tap
        // opens nothing.
        val dpd = panel.fragment.mAct.fragmentCoordinator.manager.findFragmentByTag("date")
        if(dpd == null) {
            val datePickerDialog = DatePickerDialog.newInstance(
                    object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                            val calendar = Calendar.getInstance()
                            // The calendar is not cleared, so maxDate keeps the current time of
                            // day.
                            calendar.set(year, monthOfYear, dayOfMonth)
                            panel.fragment.ocvMap.maxDate = calendar.timeInMillis
                            endDateSelector.text = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(panel.fragment.ocvMap.maxDate)
                        }
                    })
            val cal = Calendar.getInstance()
            cal.timeInMillis = panel.fragment.ocvMap.minDate
            if (panel.fragment.ocvMap.minDate > 0) {
                datePickerDialog.minDate = cal
            }
            datePickerDialog.setStyle(R.style.OCVDefaultDialog, 0)
            datePickerDialog.show(panel.fragment.mAct.supportFragmentManager, "date")
        }
    }
}
