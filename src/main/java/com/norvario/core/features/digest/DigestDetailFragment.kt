/*
 * Shows one digest item, taken from the "item" entry of the screen's OCVArgs. newInstance ties the
 * fragment to the activity and stores the args under "args", and OCVFragment.setArguments unpacks
 * them before onViewInflated reads them.
 */
package com.norvario.core.features.digest

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.models.OCVItem
import com.norvario.core.utility.OCVArgs
import java.text.SimpleDateFormat

/**
 * The digest item under "item": title, date, description and first image.
 */
class DigestDetailFragment : OCVFragment() {

    override fun onViewInflated() {
        // The cast throws if "item" is missing or is not an OCVItem.
        val item = arguments["item"] as OCVItem
        findViewById<TextView>(R.id.digest_title).text = item.title
        // hh is a 12-hour clock and aa the AM/PM marker; the format uses the device's default
        // locale.
        findViewById<TextView>(R.id.digest_date).text = SimpleDateFormat("MMMM dd, yyyy @ hh:mm aa").format(item.date.time)
        // The description is HTML and is shown as styled text rather than as raw tags.
        findViewById<TextView>(R.id.digest_description).text = Html.fromHtml(item.description)
        // Only the first image is loaded; with no images, the image view stays as the layout
        // defines it.
        if (item.imageUrls.isNotEmpty()) {
            Glide.with(mAct).load(item.imageUrls[0]).into(findViewById<ImageView>(R.id.digest_image))
        }
    }

    override fun setLayoutID() {
        layoutID = R.layout.digest_detail
    }

    override fun onClick(v: View?) {}

    companion object {
        @JvmStatic
        fun newInstance(activity: CoordinatorActivity, args: OCVArgs): BaseFragment {
            val fragment = DigestDetailFragment()
            fragment.setCoordinatorAct(activity)
            val bundle = Bundle()
            bundle.putSerializable("args", args)
            // Called after putSerializable, so the setArguments overrides in OCVFragment and
            // BaseFragment see "args" when they set the header and the hash.
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
