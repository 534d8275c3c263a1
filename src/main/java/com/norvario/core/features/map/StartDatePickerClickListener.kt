/*
 * Opens a date picker for the start of the map's date filter, saving the chosen day as minDate on
 * the map model and showing it on the button as MM/dd/yyyy. An end date above zero becomes the
 * picker's latest selectable day.
 */
package com.norvario.core.features.map

import android.view.View
import android.widget.Button
import com.norvario.core.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StartDatePickerClickListener(private val panel: FilterPanelBinder, private val startDateSelector: Button) : View.OnClickListener{
    override fun onClick(view: View?) {
        val dpd = panel.fragment.mAct.fragmentCoordinator.manager.findFragmentByTag("date")
        // A picker already found under the shared tag date means a tap opens no second one.
        if (dpd == null) {
            val datePickerDialog = DatePickerDialog.newInstance(
                    object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                            val calendar = Calendar.getInstance()
                            // Cleared first, so minDate is the start of the chosen day.
                            calendar.clear()
                            calendar.set(year, monthOfYear, dayOfMonth)
                            panel.fragment.ocvMap.minDate = calendar.timeInMillis
                            startDateSelector.text = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(panel.fragment.ocvMap.minDate)
                        }
                    })
            val cal = Calendar.getInstance()
            cal.timeInMillis = panel.fragment.ocvMap.maxDate
            // A maxDate of 0, the value the reset listeners set, leaves the picker without an
            // upper bound.
            if (panel.fragment.ocvMap.maxDate > 0) {
                datePickerDialog.maxDate = cal
            }
            datePickerDialog.setStyle(R.style.OCVDefaultDialog, 0)
            // Shown under the tag date so the lookup above finds it on the next tap.
            datePickerDialog.show(panel.fragment.mAct.supportFragmentManager, "date")
        }
    }
}
