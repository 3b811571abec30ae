/*
 * Feeds a RecyclerView from a list of RadioStation entries that mixes folders (directory, genre,
 * place and language entries), stations or podcasts, and episodes; episodes are shown with the
 * station card. The list is replaced by setRadioStations or extended by addRadioStations, which
 * skips entries already present, and every bind reads it through getItems. Focus is coordinated
 * with the shared RadioStationViewModel: a bind at vm.focusedViewPosition takes focus once when
 * vm.requestListFocus is set, and each card reports its position back through vm.onCardFocused.
 * For editing favourites, the swap button toggles vm.move and posts a sorting event, onItemMove
 * swaps two entries and passes the new order to MainViewmodel, and the delete button unfavourites
 * an entry through Repository and moves focus to a neighbour.
 */
package de.elnobex.receiver.radio;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import de.elnobex.receiver.MainActivity;
import de.elnobex.receiver.MainViewmodel;
import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.app.CacheManager;
import de.elnobex.receiver.app.ItemTouchHelperAdapter;
import de.elnobex.receiver.app.LOG;
import de.elnobex.receiver.databinding.ItemText2Binding;
import de.elnobex.receiver.databinding.ItemTextBinding;
import de.elnobex.receiver.events.StartStopSortingFavoritesEvent;
import de.elnobex.receiver.models.RadioStation;
import de.elnobex.receiver.network.Repository;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RadioStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    public static final String TAG = RadioStationAdapter.class.getSimpleName();
    /**
     * Only the folder type gets its own layout; onCreateViewHolder gives radio and episode rows
     * the same StationHolder.
     */
    private static final int VIEW_TYPE_FOLDER = 0;
    private static final int VIEW_TYPE_RADIO = 1;
    private static final int VIEW_TYPE_EPISODE = 2;
    /**
     * Adapter position of the row whose swap button was clicked last; -1 before any click.
     */
    int moveFromIndex = -1;
    private Context mCtx;
    private MainViewmodel mainViewmodel;
    private RadioStationViewModel vm;
    private RecyclerView mRecyclerView;
    private RadioStationClickListener clickListener;
    /**
     * Distinct station id names in first-seen order, rebuilt by setRadioStations and extended by
     * addRadioStations.
     */
    private List<String> sections = new ArrayList<>();
    /**
     * setRadioStations stores the caller's list itself, so deletions and swaps made here change
     * that same list.
     */
    private List<RadioStation> mRadioStations = new ArrayList<>();

    /**
     * The MainViewmodel comes from the activity's provider, so it is the same instance the
     * activity's fragments use.
     */
    RadioStationAdapter(final MainActivity ctx, final RecyclerView recyclerView, final RadioStationViewModel model, final RadioStationClickListener listener) {
        mCtx = ctx;
        mainViewmodel = ViewModelProviders.of(ctx).get(MainViewmodel.class);
        vm = model;
        mRecyclerView = recyclerView;
        clickListener = listener;
    }

    private void bindFolderViewHolder(@NonNull final FolderHolder holder, final int position) {

        holder.cardView.setStation(getItems().get(position));
        // The focus request is used up by the first bind at the stored position; clearing the flag
        // keeps later rebinds from taking focus again.
        if (vm.requestListFocus && position == vm.focusedViewPosition) {
            holder.cardView.requestFocus();
            vm.requestListFocus = false;
        }

        // A folder directly followed by a station gets one item height of bottom margin,
        // separating folders from stations; any other folder gets none.
        if (position + 1 < getItemCount() && getItemViewType(position + 1) == VIEW_TYPE_RADIO) {
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            layoutParams.bottomMargin = (int) mCtx.getResources().getDimension(R.dimen.item_height);
            holder.cardView.setLayoutParams(layoutParams);
        } else {
            ((RecyclerView.LayoutParams) holder.cardView.getLayoutParams()).bottomMargin = 0;
        }

        // Only position 0 leads focus up to vm.firstCardViewNextFocusUpId. View.NO_ID clears
        // it on recycled holders.
        holder.cardView.setNextFocusUpId(position == 0 ? vm.firstCardViewNextFocusUpId : View.NO_ID);
        setDirIcon(holder, position);
    }

    private void bindRadioViewHolder(@NonNull final StationHolder holder, final int position) {

        holder.cardView.setStation(getItems().get(position));
        if (vm.requestListFocus && position == vm.focusedViewPosition) {
            holder.cardView.requestFocus();
            vm.requestListFocus = false;
        }

        holder.cardView.setNextFocusUpId(position == 0 ? vm.firstCardViewNextFocusUpId : View.NO_ID);

        // Each click flips vm.move for the whole list, so one click starts sorting with this row
        // and the next stops it; the event tells other listeners, while setMove updates only this
        // card.
        holder.cardView.getSwapButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                moveFromIndex = holder.getAdapterPosition();
                vm.move = !vm.move;
                LOG.d("RadioStationAdapter Swapbutton " + moveFromIndex + "clicked");
                EventBus.getDefault().post(new StartStopSortingFavoritesEvent(vm.move));
                holder.cardView.setMove(vm.move);
            }
        });

        holder.cardView.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The position is read at click time, so it is still right after earlier deletions
                // or moves have shifted the row.
                final int deletePos = holder.getAdapterPosition();
                LOG.d("RadioStationAdapter deleteButton " + deletePos + "clicked");
                if (deletePos == RecyclerView.NO_POSITION)
                    return;

                final RadioStation fav = getItems().get(deletePos);
                if (fav != null) {
                    Repository.getInstance().setFavorite(fav, false);
                    // When the removed favourite is the station now playing, its cached copy is
                    // written again after setFavorite.
                    if (fav.equals(ReceiverApp.getCurrentStation()))
                        CacheManager.writeRadioStation(mCtx, fav);
                    // Removes the first entry equal to fav.
                    getItems().remove(fav);
                }
                // A full refresh rebinds every row, which also updates last-item flags, folder
                // margins and the first row's focus-up target after positions shift.
                notifyDataSetChanged();
                if (!getItems().isEmpty()) {
                    // Posted so the RecyclerView lays out the changed data before the holder
                    // lookup. Focus goes to the previous item's delete button, clamped to
                    // 0..itemCount-1: deleting position 0 focuses 0, deleting 4 focuses 3. A row
                    // not laid out yet, or a folder row, keeps the focus where it is.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            int newFocusIndex = deletePos - 1;
                            int max = getItemCount() - 1;
                            if (newFocusIndex > max) {
                                newFocusIndex = max;
                            } else if (newFocusIndex < 0) {
                                newFocusIndex = 0;
                            }

                            final RecyclerView.ViewHolder rvHolder = mRecyclerView.findViewHolderForAdapterPosition(newFocusIndex);
                            if (rvHolder instanceof StationHolder)
                                ((StationHolder) rvHolder).cardView.getDeleteButton().requestFocus();
                        }
                    });
                }
            }
        });

        // Applied on every bind so recycled cards follow the current edit mode.
        holder.cardView.setEditing(vm.editMode);
    }

    private void mapDirIcon(@NonNull final FolderHolder holder, final int position) {

        // Directory ids are first mapped to an index 0 to 4 and then to a navigation icon; an id
        // not listed keeps -1, so no image is set and the card keeps the one it already had.
        final String id = getItems().get(position).id.value;
        int dir = -1;

        switch (id) {
            case "genres":
                dir = 0;
                break;
            case "popular":
                dir = 1;
                break;
            case "hq":
                dir = 2;
                break;
            case "new":
                dir = 3;
                break;
            case "cities":
                dir = 4;
                break;
        }

        switch (dir) {
            case 0:
                holder.cardView.setImageResource(R.drawable.nav_genre);

                break;
            case 1:
                holder.cardView.setImageResource(R.drawable.nav_popular);
                break;
            case 2:
                holder.cardView.setImageResource(R.drawable.nav_hq);
                break;
            case 3:
                holder.cardView.setImageResource(R.drawable.nav_new);
                break;
            case 4:
                holder.cardView.setImageResource(R.drawable.nav_cities);
                break;
        }
    }

    private void mapGenreIcon(@NonNull final FolderHolder holder, final int position) {

        final String id = getItems().get(position).id.value;
        // getIdentifier returns 0 when no string exists, and getString(0) throws
        // NotFoundException; a missing "_small" drawable is turned into the same exception, so
        // both cases show bg_dummie_small. For example, id "12" reads string "_12", and if it
        // reads "rock" the drawable "bg_rock_small" is used.
        final int resId = mCtx.getResources().getIdentifier("_" + id, "string", mCtx.getPackageName());

        try {
            final String translation = mCtx.getString(resId);
            final int drawableResId = mCtx.getResources().getIdentifier("bg_" + translation + "_small", "drawable", mCtx.getPackageName());

            if (drawableResId == 0)
                throw new Resources.NotFoundException();
            holder.cardView.setImageResource(drawableResId);
        } catch (final Resources.NotFoundException e) {
            holder.cardView.setImageResource(R.drawable.bg_dummie_small);
        }
    }

    private void mapLocationIcon(@NonNull final FolderHolder holder, final int position) {

        // Only the first ISO code is used; a null or empty code list falls back to the drawable
        // "icon_" plus the entry's id value.
        String countryCode = "";
        if (getItems().get(position).iso != null && !getItems().get(position).iso.isEmpty()) {
            countryCode = getItems().get(position).iso.get(0);
        }
        int resId;
        if (TextUtils.isEmpty(countryCode)) {
            final String language = getItems().get(position).id.value;
            resId = mCtx.getResources().getIdentifier("icon_" + language, "drawable", mCtx.getPackageName());
        } else {
            // A string resource named after the code gives the drawable name: if code "de" has a
            // string reading "germany", "_germany" is used; with no such string, "_de" is tried
            // directly.
            int tempResId = mCtx.getResources().getIdentifier(countryCode, "string", mCtx.getPackageName());
            if (tempResId != 0) {
                resId = mCtx.getResources().getIdentifier("_" + mCtx.getResources().getString(tempResId), "drawable", mCtx.getPackageName());
            } else {
                resId = mCtx.getResources().getIdentifier("_" + countryCode, "drawable", mCtx.getPackageName());
            }
        }
        // Every lookup that finds nothing returns 0, and all of them end in the same placeholder.
        if (resId == 0) {
            holder.cardView.setImageResource(R.drawable.bg_dummie_small);
        } else {
            holder.cardView.setImageResource(resId);
        }
    }

    private void setDirIcon(@NonNull final FolderHolder holder, final int position) {

        // The icon depends on the id's name: place and language entries both use the location
        // lookup, and a name not listed sets no image.
        final String sectionName = getItems().get(position).id.name;
        switch (sectionName) {
            case "places":
            case "place":
                mapLocationIcon(holder, position);
                break;
            case "languages":
            case "language":
                mapLocationIcon(holder, position);
                break;
            case "directory":
                mapDirIcon(holder, position);
                break;
            case "genre":
            case "genres":
                mapGenreIcon(holder, position);
                break;
        }
    }

    /**
     * Entries already in the list are skipped by equals(), and the adapter is only notified when
     * at least one entry was added, so a batch of duplicates causes no rebind.
     */
    void addRadioStations(final List<RadioStation> stations) {

        boolean didAdded = false;
        for (final RadioStation station : stations) {
            if (!sections.contains(station.id.name)) {
                sections.add(station.id.name);
            }
            if (!mRadioStations.contains(station)) {
                mRadioStations.add(station);
                didAdded = true;
            }
        }

        if (didAdded) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {

        return getItems().size();
    }

    @Override
    public int getItemViewType(final int position) {

        // Podcast and radio are checked first, so an entry that also counts as an episode is shown
        // as a station; anything that is none of these is a folder.
        final RadioStation station = getItems().get(position);
        if (station.isPodcast() || station.isRadio()) {
            return VIEW_TYPE_RADIO;
        } else if (station.isEpisode()) {
            return VIEW_TYPE_EPISODE;
        } else {
            return VIEW_TYPE_FOLDER;
        }
    }

    /**
     * Returns the live list, so changes made through it alter what is shown without notifying the
     * adapter.
     */
    List<RadioStation> getItems() {

        return mRadioStations;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Binding and listeners read holder.getAdapterPosition() when they run, so clicks and
        // focus target the item's current position after moves. Episodes bind as stations.
        switch (getItemViewType(holder.getAdapterPosition())) {
            case VIEW_TYPE_EPISODE:
            case VIEW_TYPE_RADIO:
                final StationHolder rViewHolder = (StationHolder) holder;
                bindRadioViewHolder(rViewHolder, holder.getAdapterPosition());
                rViewHolder.cardView.setOnCardClickListener(new ReceiverCardView.CardViewOnClickListener() {
                    @Override
                    public void onCardViewClicked(final ReceiverCardView cardView) {

                        final RadioStation station = getItems().get(holder.getAdapterPosition());
                        clickListener.onRadioStationClicked(station, holder.getAdapterPosition());
                    }
                });
                rViewHolder.cardView.setOnFocusGainedListener(new OnFocusGainedListener() {
                    @Override
                    public void onFocusGained(final ReceiverCardView card) {

                        vm.onCardFocused(holder.getAdapterPosition());
                    }
                });
                // Computed at bind time; onItemMove resets it for the two rows it swaps, since
                // their positions change without a rebind.
                rViewHolder.cardView.setLastItem(holder.getAdapterPosition() == getItemCount() - 1);
                break;
            case VIEW_TYPE_FOLDER:
                final FolderHolder dViewHolder = (FolderHolder) holder;
                bindFolderViewHolder(dViewHolder, holder.getAdapterPosition());
                dViewHolder.cardView.setOnCardClickListener(new CardViewOnClickListener() {
                    @Override
                    public void onCardViewClicked(final ReceiverFolderCardView cardView) {

                        final RadioStation station = getItems().get(holder.getAdapterPosition());
                        clickListener.onRadioStationClicked(station, holder.getAdapterPosition());
                    }
                });
                dViewHolder.cardView.setOnFocusGainedListener(new OnFolderFocusGainedListener() {
                    @Override
                    public void onFocusGained(final ReceiverFolderCardView card) {

                        vm.onCardFocused(holder.getAdapterPosition());
                    }
                });
                dViewHolder.cardView.setLastItem(holder.getAdapterPosition() == getItemCount() - 1);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than VIEW_TYPE_FOLDER inflates a station card, which matches the
        // StationHolder cast for episodes in onBindViewHolder.
        return viewType != VIEW_TYPE_FOLDER ? new StationHolder(ItemTextBinding.inflate(inflater, parent, false).stationCardview) : new FolderHolder(ItemText2Binding.inflate(inflater, parent, false).folderCardview);
    }

    @Override
    public void onItemDismiss(final int position) {

    }

    // swap two items in list
    @Override
    public void onItemMove(final int fromPos, final int toPos) {

        final RadioStation from = getItems().get(fromPos);
        final RadioStation to = getItems().get(toPos);

        getItems().set(fromPos, to);
        getItems().set(toPos, from);

        // MainViewmodel gets the whole list after every single swap, so a drag over several rows
        // reports several times.
        mainViewmodel.favoritesOrderChanged(getItems());

        notifyItemMoved(fromPos, toPos);

        // A row moved into or out of the last position changes its last-item flag: with 5 rows,
        // swapping 3 and 4 sets the flag on the row now at 4 and clears it on the row now at 3.
        final StationHolder fH = (StationHolder) mRecyclerView.findViewHolderForAdapterPosition(fromPos);
        final StationHolder tH = (StationHolder) mRecyclerView.findViewHolderForAdapterPosition(toPos);
        fH.cardView.setLastItem(fromPos == getItemCount() - 1);
        tH.cardView.setLastItem(toPos == getItemCount() - 1);
    }

    /**
     * Unlike addRadioStations, this always notifies, even when the new list equals the old one.
     */
    void setRadioStations(final List<RadioStation> stations) {

        mRadioStations = stations;
        sections.clear();

        for (final RadioStation station : mRadioStations) {
            if (!sections.contains(station.id.name)) {
                sections.add(station.id.name);
            }
        }
        notifyDataSetChanged();
    }

    private static class StationHolder extends RecyclerView.ViewHolder {

        ReceiverCardView cardView;

        StationHolder(final ReceiverCardView v) {

            // itemView is the top of the card's view hierarchy, which right after inflation with
            // attachToRoot false is the inflated layout's root.
            super(v.getRootView());
            cardView = v;
        }
    }

    private static class FolderHolder extends RecyclerView.ViewHolder {

        ReceiverFolderCardView cardView;

        FolderHolder(final ReceiverFolderCardView v) {

            // itemView is taken the same way as in StationHolder, and cardView is the folder card
            // inside it.
            super(v.getRootView());
            cardView = v;
        }
    }
}
