package com.norvario.core.models

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.SpinnerAdapter
import com.norvario.core.R
import com.norvario.core.transactions.Delegate
import java.util.Vector

/**
 * Builds the search dialogs' spinner adapters: one row (layoutId) holding a check box per filter,
 * pin type or tag, bound to its checked flag; the listener runs after any box changes.
 */
class MapFilterSpinnerFactory(private val context: Context) {
    private var layoutId = 0
    private var filters = Vector<OCVMap.Filter>()
    private var types = Vector<OCVMap.PinType>()
    private var tags = Vector<OCVMap.Tag>()
    private var listener: Delegate? = null

    fun setLayoutId(layoutId: Int) = apply { this.layoutId = layoutId }
    fun setFilters(filters: Vector<OCVMap.Filter>) = apply { this.filters = filters }
    fun setTypes(types: Vector<OCVMap.PinType>) = apply { this.types = types }
    fun setTags(tags: Vector<OCVMap.Tag>) = apply { this.tags = tags }
    fun setListener(listener: Delegate) = apply { this.listener = listener }

    fun generateFilter(): SpinnerAdapter = adapter(filters, { it.name }, { it.checked }, { f, c -> f.checked = c })
    fun generateType(): SpinnerAdapter = adapter(types, { it.name }, { it.checked }, { t, c -> t.checked = c })
    fun generateTag(): SpinnerAdapter = adapter(tags, { it.name }, { it.checked }, { t, c -> t.checked = c })

    private fun <T> adapter(items: Vector<T>, name: (T) -> String, checked: (T) -> Boolean, check: (T, Boolean) -> Unit) =
        object : BaseAdapter() {
            override fun getCount() = items.size
            override fun getItem(position: Int) = items[position]
            override fun getItemId(position: Int) = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // The row holds its box: a dropdown marks its selected row checked, and only a box
                // that the user ticks may change a filter.
                val row = LayoutInflater.from(context).inflate(layoutId, parent, false)
                val box = row.findViewById<CheckBox>(R.id.check_spinner_box)
                val item = items[position]
                box.text = name(item)
                box.isChecked = checked(item)
                box.setOnCheckedChangeListener { _, isChecked ->
                    check(item, isChecked)
                    listener?.execute()
                }
                return row
            }
        }
}
