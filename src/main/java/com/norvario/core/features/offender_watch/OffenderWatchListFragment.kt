/*
 * Shows a searchable list of offender-watch pins taken from the fragment's arguments, and opens a
 * detail screen for the tapped pin. Once the view is inflated, the pins and subtype are read and
 * bind builds an anonymous BaseAdapter over them. bind also wires the search box to that adapter's
 * filter and switches an empty-state image on and off. Each row's click forwards the pin, the
 * whole pin list, the subtype and two form-related argument values to OffenderWatchDetailFragment.
 * newInstance attaches the coordinator activity and stores the given OCVArgs in the bundle under
 * "args".
 */
package com.norvario.core.features.offender_watch

import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.QuickTextWatcher
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

import java.util.Locale
import java.util.Vector

class OffenderWatchListFragment : OCVFragment() {

    private var markers = Vector<OffenderWatchPin>()
    private lateinit var subtype: String
    private lateinit var offenderList: RecyclerView

    override fun onViewInflated() {
        offenderList = findViewById(R.id.offenders_list)

        mAct.updateBGToAppColor(findViewById(R.id.searchBar))

        // bind runs only when arguments exist, so without them the list gets no adapter and no
        // search wiring.
        if (arguments != null) {
            markers = arguments?.get("pins") as Vector<OffenderWatchPin>
            subtype = arguments!!["subtype"] as String
            bind()
        }
    }

    fun bind() {
        // The list is made visible only when there is at least one pin; with zero pins its
        // visibility stays whatever the layout sets.
        if(markers.size != 0){
            offenderList.visibility = View.VISIBLE
        }

        offenderList.layoutManager = LinearLayoutManager(mAct)
        // The search handlers below read offenderList.adapter as a BaseAdapter, so this object
        // must be the adapter attached to the list.
        object: BaseAdapter<OffenderViewHolder, OffenderWatchPin>(mAct,offenderList,markers,R.layout.offender_watch_cell) {
            override fun instantiateViewHolder(parent: ViewGroup, viewType: Int): OffenderViewHolder {
                val view = getView(parent)
                return OffenderViewHolder(view)
            }

            override fun onBind(holder: OffenderViewHolder, item: OffenderWatchPin, position: Int) {
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Arguments are read at click time; a missing form key is passed on as
                        // null.
                        mAct.fragmentCoordinator.newFragment(OffenderWatchDetailFragment.newInstance(OCVArgs(
                            Pair("pin", item),
                            Pair("pins", markers),
                            Pair("subtype", subtype),
                            Pair("formDetailID", arguments!!["formDetailID"]),
                            Pair("formAutofillFieldId", arguments!!["formAutofillFieldId"])
                        ),mAct))
                    }

                })
                // Only the first image is loaded, so each pin needs at least one entry in images.
                Glide.with(mAct).load(item.images[0]).into(holder.offenderPhoto)
                holder.offenderName.text = item.title
                holder.offenderSubtitle.text = item.subtitle
                holder.offenderAddress.text = item.address

            }

            // The filter arrives already lower-cased by the search handlers, and each field is
            // lower-cased before comparing. For example, typing "Main" becomes "main" and matches
            // the address "12 Main St".
            override fun inFilter(item: OffenderWatchPin, filter: String): Boolean {
                return item.name.toLowerCase().contains(filter) ||
                        item.subtitle.toLowerCase().contains(filter) ||
                        item.address.toLowerCase().contains(filter)
            }

            // Shows the no-entries image when the filtered list is empty; onNonEmpty hides it
            // again.
            override fun onEmpty() {
                super.onEmpty()
                findViewById<ImageView>(R.id.no_entries).visibility = View.VISIBLE
            }

            override fun onNonEmpty() {
                super.onNonEmpty()
                findViewById<ImageView>(R.id.no_entries).visibility = View.GONE
            }

        }


        val searchEditText = findViewById<EditText>(R.id.offender_search)
        searchEditText.addTextChangedListener(object: QuickTextWatcher(){
            override fun onTextUpdated(s: String) {
                val adp = offenderList.adapter as BaseAdapter<*, *>
                adp.filter(s.lowercase(Locale.getDefault()))
            }
        })
        // Pressing search on the keyboard applies the same filter as typing and returns true to
        // consume the action; any other action returns false.
        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val adp = offenderList.adapter as BaseAdapter<*, *>
                    adp.filter(v?.text.toString().lowercase(Locale.getDefault()))
                    return true
                }
                return false
            }

        })
    }

    /**
     * Inner class, so each row can reach the fragment. The subtitle is shown in the
     * offender_status view.
     */
    inner class OffenderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        lateinit var offenderPhoto:ImageView
        lateinit var offenderName:TextView
        lateinit var offenderSubtitle:TextView
        lateinit var offenderAddress:TextView

        override fun bindViews() {
            offenderPhoto = findViewById(R.id.offender_photo)
            offenderName = findViewById(R.id.offender_name)
            offenderSubtitle = findViewById(R.id.offender_status)
            offenderAddress = findViewById(R.id.offender_address)
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_list_frag
    }

    override fun onClick(v: View?) {

    }

    companion object{
        /**
         * The caller's OCVArgs must hold the "pins" and "subtype" values that onViewInflated
         * reads.
         */
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity):BaseFragment{

            val fragment = OffenderWatchListFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)

            return fragment
        }
    }
}
