/*
 * Builds the Digest tab's page in code instead of from a layout: each onCreateView creates a new
 * DigestView for the digest feed with search on. mAct must already be set, which HomeFragment does
 * through setCoordinatorAct.
 */
package com.norvario.core.features.digest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.widget.DigestView

/**
 * The Digest tab: a DigestView of the digest feed, with search.
 */
class DigestFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val digest = DigestView(mAct, getString(R.string.digest_feed))
        digest.setSearchEnabled(true)
        return digest
    }
}
