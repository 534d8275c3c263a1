package com.norvario.core.features.digest;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.utility.OCVArgs;

import java.text.SimpleDateFormat;

/**
 * The digest item under "item": title, date, description and first image.
 */
public class DigestDetailFragment extends OCVFragment
{
    public static BaseFragment newInstance(CoordinatorActivity activity, OCVArgs args)
    {
        DigestDetailFragment fragment = new DigestDetailFragment();
        fragment.setCoordinatorAct(activity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void setLayoutID()
    {
        layoutID = R.layout.digest_detail;
    }

    @Override
    protected void onViewInflated()
    {
        OCVItem item = (OCVItem) arguments.get("item");
        ((TextView) findViewById(R.id.digest_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.digest_date)).setText(new SimpleDateFormat("MMMM dd, yyyy @ hh:mm aa").format(item.getDate().getTime()));
        ((TextView) findViewById(R.id.digest_description)).setText(Html.fromHtml(item.getDescription()));
        if (!item.getImageUrls().isEmpty())
        {
            Glide.with(mAct).load(item.getImageUrls().get(0)).into((ImageView) findViewById(R.id.digest_image));
        }
    }

    @Override
    public void onClick(View v)
    {
    }
}
