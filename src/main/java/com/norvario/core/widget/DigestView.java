/*
 * Shows a refreshable, optionally searchable list of digest items, loaded first from a cache and
 * then from the network. build() binds any cached list at once, then starts a thread that runs
 * DigestParser and binds its result, falling back to the cache on error; pull-to-refresh repeats
 * this. bind() writes the list back to the cache and updates the views on the UI thread. It
 * creates the adapter only while no items are held and otherwise swaps the adapter's items. The
 * cache key is "digest" with the eid, or "public" when the eid is empty, and preCache fills that
 * same key ahead of time.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.digest.DigestDetailFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.DigestParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class DigestView extends BaseView {

    /**
     * Items currently shown; bind checks whether this is null or empty to decide between creating
     * an adapter and updating the existing one.
     */
    Vector<OCVItem> items;

    String eid = "";
    SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.getDefault());

    private static AttributeSet attrs;
    private String type = "auto";

    SwipeRefreshLayout refresh;
    RecyclerView recycler;
    ShimmerRecyclerView loading;

    // Analytics
    private String formDetailID;
    /**
     * These IDs and formDetailID are passed to DigestDetailFragment on item click, and are null
     * unless their setters were called.
     */
    private String formAutofillFieldID;
    private String formAnalyticsID;

    /**
     * When set, clicks on items whose type is in typeOverrides go to this delegate instead of
     * opening the detail fragment.
     */
    private ValueDelegate<OCVItem> onClickOverride = null;
    private ArrayList<Integer> typeOverrides = new ArrayList<>();

    /**
     * Optional hex colors; cellHex and cellTextHex are passed to Color.parseColor only when
     * non-empty.
     */
    private String cellHex, cellAlpha, cellTextHex, separatorHex;

    /**
     * Read inside each bind, so a change takes effect from the next bind.
     */
    private boolean searchEnabled;

    /**
     * The three layout constructors neither set eid nor call build(), so they never load any data
     * themselves.
     */
    public DigestView(Context context) {
        super(context);
    }

    public DigestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DigestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Leaves all cell colors empty, so rows keep the colors from the layout.
     */
    public DigestView(CoordinatorActivity cAct, String eid) {
        super(cAct);

        this.eid = eid;

        build();
    }

    /**
     * Stores the styling before build(), so even a bind from the cache can apply the cell and text
     * colors.
     */
    public DigestView(CoordinatorActivity cAct, String type, String cellHex, String cellAlpha, String cellText, String separatorTint, String eid) {
        super(cAct);

        this.type = type;
        this.cellHex = cellHex;
        this.cellAlpha = cellAlpha;
        this.cellTextHex = cellText;
        this.separatorHex = separatorTint;

        this.eid = eid;

        build();
    }

    /**
     * Replaces any earlier override by copying the varargs into a new list; with no types given,
     * the delegate never fires.
     */
    public void overrideOnClick(ValueDelegate<OCVItem> onClickOverride, Integer... types) {
        this.onClickOverride = onClickOverride;
        this.typeOverrides = new ArrayList<>(Arrays.asList(types));
    }

    /**
     * Downloads and caches the digest without a view, under the same key build() reads, so a later
     * DigestView can show it from the cache. The caller gets a fixed success or failure message,
     * not the parser's own error text.
     */
    public static void preCache(final CoordinatorActivity cAct, final String eid, final ReturnDelegate<String> onFinish) {
        DigestParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                cAct.transactionCoordinator.cache("digest", cAct.isNullOrEmpty(eid) ? "public" : eid, items);
                onFinish.receive("Digest downloaded successfully.");
            }

            @Override
            public void error(String humanError) {
                onFinish.error("Digest couldn't be downloaded.");
            }
        }, eid);
    }

    /**
     * Looks up the list, the shimmer placeholder and the swipe layout; build() needs refresh
     * assigned here. A pull restarts the whole cache-then-network load.
     */
    @Override
    protected void inflate() {
        inflate(mAct, R.layout.digest_view, this);
        recycler = (RecyclerView) findViewById(R.id.digest_list);
        loading = (ShimmerRecyclerView) findViewById(R.id.digest_loading);
        refresh = (SwipeRefreshLayout) findViewById(R.id.digest_refresh);

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                build();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Views are touched only inside runOnUiThread, so bind can be called from the parser callback
     * as well as from build().
     */
    private void bind(final Vector<OCVItem> items) {
        try {
            // A cache failure is ignored, so the list is still shown.
            mAct.transactionCoordinator.cache("digest", mAct.isNullOrEmpty(eid) ? "public" : eid, items);
        } catch (Exception e) {/* No digest to cache. Ignore this. */}

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing when the search
                // keyboard opens.
                mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                final EditText search = (EditText) findViewById(R.id.digest_search);
                // The bar is hidden first and shown again only when search is enabled, so each
                // bind matches the current flag.
                findViewById(R.id.searchBar).setVisibility(View.GONE);
                if (searchEnabled) {
                    search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the keyboard's search action filters. It hides the keyboard,
                            // clears focus and returns true to consume the event; other actions
                            // return false so default handling continues.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                try {
                                    ((BaseAdapter) recycler.getAdapter()).filter(search.getText().toString());
                                } catch (Exception e) {/* No content passed in to search onto. No worries! */}
                                InputMethodManager in = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                v.clearFocus();
                                return true;
                            } else return false;
                        }
                    });
                    findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
                }

                // Every bind stops the spinner that build() started, whether the data came from
                // the cache or the network.
                refresh.setRefreshing(false);

                // A null or empty list hides the shimmer and shows the empty message; a non-empty
                // one hides the message.
                if (items == null || items.size() == 0) {
                    loading.setVisibility(View.GONE);
                    findViewById(R.id.no_entries_digest).setVisibility(View.VISIBLE);
                } else findViewById(R.id.no_entries_digest).setVisibility(View.GONE);

                // The adapter is created only while no items are held, which covers the first
                // non-empty bind, whether from the cache or the network. Later binds replace the
                // field and hand the new items to the adapter instead of building a new one.
                if (DigestView.this.items == null || DigestView.this.items.size() == 0) {
                    DigestView.this.items = items;

                    // The layout manager and shimmer are set up only on this path, because later
                    // binds keep both.
                    recycler.setLayoutManager(new LinearLayoutManager(mAct));
                    loading.setVisibility(View.GONE);
                    new BaseAdapter<DigestViewHolder, OCVItem>(mAct, recycler, items, R.layout.digest_item) {

                        @Override
                        protected DigestViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                            return new DigestViewHolder(getView(parent));
                        }

                        @Override
                        public void onBind(DigestViewHolder holder, final OCVItem item, int position) {
                            // Colors are applied each time a holder is bound, so recycled rows
                            // keep the same styling; Color.parseColor throws on a malformed hex
                            // string.
                            if (!mAct.isNullOrEmpty(cellTextHex)) {
                                holder.title.setTextColor(Color.parseColor(cellTextHex));
                                holder.description.setTextColor(Color.parseColor(cellTextHex));
                                holder.date.setTextColor(Color.parseColor(cellTextHex));
                                holder.origin.setTextColor(Color.parseColor(cellTextHex));
                            }

                            CardView bg = (CardView) holder.itemView;
                            if (!mAct.isNullOrEmpty(cellHex))
                                bg.setCardBackgroundColor(Color.parseColor(cellHex));

                            holder.title.setText(item.getTitle());

                            // Summaries are rendered as HTML, and an empty or null summary shows a
                            // fixed placeholder.
                            if (!mAct.isNullOrEmpty(item.getSummary()))
                                holder.description.setText(Html.fromHtml(item.getSummary()));
                            else
                                holder.description.setText("No description available.");
                            SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy @ hh:mm aa");

                            // getTimeDifference takes seconds, hence the division; e.g. 90,000 ms
                            // becomes 90.
                            holder.date.setText(mAct.getTimeDifference(item.getDate().getTimeInMillis() / 1000) + " | " + df.format(item.getDate().getTime()));

                            // Only the first image URL is loaded, through Glide with the
                            // application context. Without images the frame is hidden, so a
                            // recycled row drops its old image.
                            if (item.getImageUrls() != null && item.getImageUrls().size() > 0) {
                                holder.findViewById(R.id.digest_image_frame).setVisibility(View.VISIBLE);

                                Glide.with(mAct.getApplicationContext())
                                        .load(item.getImageUrls().get(0))
                                        .into(holder.image);
                            } else
                                holder.findViewById(R.id.digest_image_frame).setVisibility(View.GONE);

                            // Types 1 and 5 share one drawable, and 2 to 4 use tinted Material
                            // icons; any other type leaves the icon as it was.
                            switch (item.getType()) {
                                case 1:
                                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.androidicon));
                                    break;
                                case 2:
                                    // Set twitter icon
                                    holder.icon.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.TWITTER).setColor(getResources().getColor(R.color.twitter_blue)).build());
                                    break;
                                case 3:
                                    // Set facebook icon
                                    holder.icon.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.FACEBOOK).setColor(getResources().getColor(R.color.fb_blue)).build());
                                    break;
                                case 4:
                                    // Set calendar icon
                                    holder.icon.setImageDrawable(MaterialDrawableBuilder.with(mAct).setIcon(MaterialDrawableBuilder.IconValue.CALENDAR).setColor(getResources().getColor(R.color.red)).build());
                                    break;
                                case 5:
                                    holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.androidicon));
                                    break;
                            }

                            // The override applies only when one is set and the item's type is
                            // listed; otherwise a DigestDetailFragment opens with the item, the
                            // list and the three form IDs.
                            holder.itemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (onClickOverride != null && typeOverrides.contains(item.getType()))
                                        onClickOverride.execute(item);
                                    else
                                        mAct.fragmentCoordinator.newFragment(DigestDetailFragment.newInstance(mAct, new OCVArgs(new SerialPair("title", "Detail View"), new SerialPair("item", item), new SerialPair("items", items), new SerialPair("formDetailID", formDetailID), new SerialPair("formAutofillFieldID", formAutofillFieldID), new SerialPair("formAnalyticsID", formAnalyticsID))));
                                }
                            });
                        }

                        // Case-insensitive substring match on title or description; e.g. the
                        // filter "park" matches the title "City Park Events".
                        @Override
                        protected boolean inFilter(OCVItem item, String filterText) {
                            return (item.getTitle().toLowerCase().contains(filterText.toLowerCase()) || item.getDescription().toLowerCase().contains(filterText.toLowerCase()));
                        }
                    };
                } else {
                    // Later binds only swap the list, keeping the existing adapter and layout
                    // manager.
                    DigestView.this.items = items;
                    ((BaseAdapter<DigestViewHolder, OCVItem>) recycler.getAdapter()).setItems(items);
                }
            }
        });
    }

    /**
     * Shows the spinner, binds any cached list right away, then fetches fresh data on a new
     * thread. A null network result is treated as an error, which rebinds from the cache; if that
     * load also throws, nothing is bound.
     */
    private void build() {
        refresh.setRefreshing(true);

        try {
            // A cache miss throws here and is only logged; the network fetch below runs either
            // way.
            Vector<OCVItem> items = (Vector<OCVItem>) mAct.transactionCoordinator.load("digest", mAct.isNullOrEmpty(eid) ? "public" : eid);
            bind(items);
        } catch (Exception e) {
            OCVLog.d("OCV - Caching Error", "No digest cached, resorting to network...");
        }

        Thread buildThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DigestParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
                    @Override
                    public void receive(Vector<OCVItem> items) {
                        if (items != null) bind(items);
                        else error("No content");
                    }

                    @Override
                    public void error(String humanError) {
                        try {
                            Vector<OCVItem> items = (Vector<OCVItem>) mAct.transactionCoordinator.load("digest", mAct.isNullOrEmpty(eid) ? "public" : eid);
                            bind(items);
                        } catch (Exception e) {
                            OCVLog.d("OCV - Caching Error", "No digest cached. No data will display...");
                        }
                    }
                }, eid);
            }
        });

        buildThread.start();

        // The thread is registered with the network coordinator after it has started.
        mAct.networkCoordinator.addThread(buildThread);
    }

    @Override
    public void onDestroy() {
        // Clears eid, so any bind or build after this uses the "public" cache key.
        super.onDestroy();
        eid = "";
    }

    public void setFormDetailID(String formDetailID) { this.formDetailID = formDetailID; }

    public String getFormDetailID() { return this.formDetailID; }

    public void setFormAnalyticsID(String formAnalyticsID) { this.formAnalyticsID = formAnalyticsID; }

    public String getFormAnalyticsID() { return this.formAnalyticsID; }

    public void setFormAutofillFieldID(String formAutofillFieldID) { this.formAutofillFieldID = formAutofillFieldID; }

    public String getFormAutofillFieldID() { return this.formAutofillFieldID; }

    public void setSearchEnabled(boolean en) { this.searchEnabled = en; }

    public boolean getSearchEnabled() { return this.searchEnabled; }

    /**
     * Views for one digest_item row, looked up in bindViews and filled by the adapter's onBind.
     */
    private class DigestViewHolder extends BaseViewHolder {
        TextView title, description, date, origin;
        ImageView icon, more, image;

        public DigestViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = (TextView) findViewById(R.id.digest_title);
            description = (TextView) findViewById(R.id.digest_description);
            date = (TextView) findViewById(R.id.digest_date);
            origin = (TextView) findViewById(R.id.digest_source);
            icon = (ImageView) findViewById(R.id.digest_icon);
            image = (ImageView) findViewById(R.id.digest_image);
            more = (ImageView) findViewById(R.id.digest_more);
        }
    }
}
