package com.norvario.core.features.digest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.widget.DigestView;

/**
 * The Digest tab: a DigestView of the digest feed, with search.
 */
public class DigestFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DigestView digest = new DigestView(mAct, getString(R.string.digest_feed));
        digest.setSearchEnabled(true);
        return digest;
    }
}
