/*
 * Fills the offender detail screen from an OffenderWatchPin. setLayoutID picks the
 * offender_watch_detail layout, and once it is inflated onViewInflated copies the pin's name,
 * subtitle and address into the three text views and loads a photo with Glide. newInstance ties a
 * new fragment to its CoordinatorActivity and stores the given OCVArgs under "args" in the
 * fragment's bundle.
 */
package com.norvario.core.features.offender_watch

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OffenderWatchPin
import com.norvario.core.utility.OCVArgs

/**
 * The detail of the offender under "pin": photo, name, status and address.
 */
class OffenderWatchDetailFragment : OCVFragment() {

    override fun onViewInflated() {
        val pin = arguments["pin"] as OffenderWatchPin
        findViewById<TextView>(R.id.offender_name).text = pin.name
        findViewById<TextView>(R.id.offender_status).text = pin.subtitle
        findViewById<TextView>(R.id.offender_address).text = pin.address
        // Only the first image URL is loaded. With no images, the photo view keeps what the layout
        // gives it.
        if (pin.images.isNotEmpty()) {
            // Glide.with(mAct) ties the load to the activity's lifecycle, so it stops when the
            // activity is destroyed.
            Glide.with(mAct).load(pin.images[0]).into(findViewById<ImageView>(R.id.offender_photo))
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.offender_watch_detail
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment = OffenderWatchDetailFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
