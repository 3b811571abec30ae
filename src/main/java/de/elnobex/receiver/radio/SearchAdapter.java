/*
 * Backs a five-column grid of search results, where each cell shows a station image loaded with
 * Glide and its title, scales on focus and reports clicks with the bound station. The station list
 * is shared with the caller and grows in place. When a cell in the last row is bound and its
 * station carries a nextUrl, the next page is requested from the Repository while the shared
 * progress bar is shown. The new page is then appended and announced with notifyItemRangeInserted.
 * mMaxRows, the index of the last row, is recomputed after each append, so paging is triggered at
 * the current end of the list.
 */
package de.elnobex.receiver.radio;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.elnobex.receiver.R;
import de.elnobex.receiver.app.AnimManager;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.network.Repository;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder>
{
    public static final String TAG = SearchAdapter.class.getSimpleName();

    /**
     * Matches the span count 5 that SearchFragment gives its grid layout manager; a cell's row is
     * index / COL_COUNT.
     */
    private static final int COL_COUNT = 5;

	@SuppressWarnings("WeakerAccess")
    static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView albumCover;
		CardView cardView;
		TextView radioStation;

		ViewHolder(View v) {
			super(v);
			cardView = v.findViewById(R.id.cv_album_cover);
			radioStation = v.findViewById(R.id.tv_radio_station);
			albumCover = v.findViewById(R.id.iv_album_cover);
			// The default icon is set once per holder; onBindViewHolder puts it back when a
			// station has no image.
			albumCover.setImageResource(R.drawable.ic_default_station_icon_large);
		}
	}

    public interface OnRecyclerItemClickListener {
        void onRecyclerItemClicked(RadioStation station);
    }

    private int mMaxRows;
    private List<RadioStation> mRadioStations;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;

    private OnRecyclerItemClickListener mClickListener;

    SearchAdapter(RecyclerView recyclerView, ProgressBar progressBar,
                  OnRecyclerItemClickListener clickListener, List<RadioStation> stations)
    {
        mRecyclerView = recyclerView;
        mProgressBar = progressBar;
        mClickListener = clickListener;
        mRadioStations = stations;
        int fullRowCount = mRadioStations.size() / COL_COUNT;
        // mMaxRows is the zero-based index of the last row: 12 stations give 2 full rows plus a
        // partial one, so 2; 10 stations fill exactly 2 rows, so 1; an empty list gives -1, which
        // no row matches.
        mMaxRows = ((mRadioStations.size() % COL_COUNT) == 0) ? fullRowCount - 1 : fullRowCount;
    }

    @Override public int getItemCount() {
		return mRadioStations.size();
	}

	@Override public void onBindViewHolder(ViewHolder viewHolder, final int index)
    {
		final RadioStation radioStation = mRadioStations.get(index);

        String imageUrl128 = radioStation.getImage("128x128");
        String imageUrl256 = radioStation.getImage("256x256");

        // The 128x128 image is preferred and 256x256 is the fallback. If both are empty, no load
        // is started and a recycled holder goes back to the default icon.
        if (!TextUtils.isEmpty(imageUrl128)) {
            Glide.with(mRecyclerView.getContext())
                    .load(imageUrl128)
                    .error(R.drawable.ic_default_station_icon_large)
                    .into(viewHolder.albumCover);
        } else if (!TextUtils.isEmpty(imageUrl256)) {
            Glide.with(mRecyclerView.getContext())
                    .load(imageUrl256)
                    .error(R.drawable.ic_default_station_icon_large)
                    .into(viewHolder.albumCover);
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an image
            // from an earlier station cannot replace the default icon afterwards.
            Glide.with(mRecyclerView.getContext()).clear(viewHolder.albumCover);
            viewHolder.albumCover.setImageResource(R.drawable.ic_default_station_icon_large);
        }
		viewHolder.radioStation.setText(radioStation.title);

        // load the next page when the last row is bound
        int currentRow = (index / COL_COUNT);
        // Example: with 12 items and mMaxRows 2, index 11 gives 11 / 5 = 2, so binding it requests
        // the next page if that station has a nextUrl.
        if (currentRow == mMaxRows && !TextUtils.isEmpty(radioStation.nextUrl))
        {
            mProgressBar.setVisibility(View.VISIBLE);
            Repository.getInstance().requestFolders(radioStation.nextUrl,
                    new Repository.StationListRetrievedListener() {
                @Override public void onStationListRetrieved(List<RadioStation> stations) {
                    if (stations != null)
                    {
                        // Taken before addAll so the notification covers just the new positions:
                        // 12 old items plus 5 new gives notifyItemRangeInserted(12, 5).
                        int rangeStart = mRadioStations.size();
                        mRadioStations.addAll(stations);
                        int fullRowCount = mRadioStations.size() / COL_COUNT;
                        // Same formula as the constructor: 17 items give 3 full rows with
                        // remainder 2, so mMaxRows becomes 3.
                        mMaxRows = ((mRadioStations.size() % COL_COUNT) == 0) ? fullRowCount - 1 : fullRowCount;
                        notifyItemRangeInserted(rangeStart, stations.size());
                    }
                    // Hidden whether or not a list arrived, so a null result also clears the
                    // progress bar.
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
	}

	@Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_search, viewGroup, false);

        // A focused cell scales to SCALE_FACTOR_NORMAL on both axes, and losing focus calls the
        // default scale reset.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
                    AnimManager.startScaleAnimationXY(v, AnimManager.SCALE_FACTOR_NORMAL,
                            AnimManager.SCALE_FACTOR_NORMAL);
                } else {
				    AnimManager.startScaleAnimationXY(v);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The position is looked up when the click happens, not captured at bind time, so
                // it stays correct after pages are inserted.
                int itemPosition = mRecyclerView.getChildAdapterPosition(v);
                if (mClickListener != null) {
                    mClickListener.onRecyclerItemClicked(mRadioStations.get(itemPosition));
                }
            }
        });

        return new ViewHolder(view);
	}
}
