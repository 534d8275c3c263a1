/*
 * Keeps the activity, the network name and the account text given at construction. On execute it
 * opens a link through the activity's transactionCoordinator.
 */
package com.norvario.core.transactions;

import com.norvario.core.base.CoordinatorActivity;

/**
 * Opens a social media account: for "Twitter" the handle's page.
 */
public class SocialMediaDelegate implements Delegate
{
    private final CoordinatorActivity mAct;
    private final String network, data;

    public SocialMediaDelegate(CoordinatorActivity activity, String type, String network, String data)
    {
        mAct = activity;
        this.network = network;
        this.data = data;
    }

    @Override
    public void execute()
    {
        // The match is exact and case-sensitive, so "twitter" or any other network opens nothing.
        if (network.equals("Twitter"))
        {
            // Drops one leading @, so "@news" and "news" give the same page address.
            mAct.transactionCoordinator.openLink("https://twitter.com/" + data.replaceFirst("^@", ""));
        }
    }
}
