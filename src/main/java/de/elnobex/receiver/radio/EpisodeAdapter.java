/*
 * Feeds a RecyclerView with RadioStation items shown in ReceiverCardView rows, and shares focus
 * state with a RadioStationViewModel. Binding a row can pull focus to the position stored in the
 * view model, and it points the first row's upward focus at a view-model id. It also wires click
 * and focus callbacks that read the holder's current adapter position. Items can be appended
 * without duplicates or replaced as a whole list.
 */
package de.elnobex.receiver.radio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.elnobex.receiver.databinding.ItemTextBinding;
import de.elnobex.receiver.models.RadioStation;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder> {


    private List<RadioStation> mRadioStations = new ArrayList<>();
    private RadioStationClickListener clickListener;
    private RadioStationViewModel vm;

    EpisodeAdapter(RadioStationViewModel vm, RadioStationClickListener clickListener) {
        this.vm = vm;
        this.clickListener = clickListener;
    }

    /**
     * Uses List.contains, so duplicates are decided by RadioStation.equals and repeats within the
     * input are added once. For example, with [A,B] held, adding [B,C] appends C and notifies,
     * while adding [A] changes nothing and sends no notification.
     */
    void addRadioStations(List<RadioStation> radioStations) {
        boolean newItem = false;
        for (RadioStation station : radioStations) {
            if (!mRadioStations.contains(station)) {
                mRadioStations.add(station);
                newItem = true;
            }
        }
        if (newItem) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    List<RadioStation> getItems() {
        return mRadioStations;
    }

    @Override
    public void onBindViewHolder(final EpisodeHolder holder, final int position) {
        // The pending focus request is cleared by the first bind of the stored position, so later
        // rebinds do not take focus again.
        if (vm.requestListFocus) {
            if (position == vm.focusedViewPosition) {
                holder.cardView.requestFocus();
                vm.requestListFocus = false;
            }
        }
        holder.cardView.setEpisode(getItems().get(position));
        // Only row 0 gets the custom up target; other rows are reset to NO_ID because recycled
        // holders keep old values.
        holder.cardView.setNextFocusUpId(position == 0 ? vm.firstCardViewNextFocusUpId : View.NO_ID);
        holder.itemView.setNextFocusUpId(position == 0 ? vm.firstCardViewNextFocusUpId : View.NO_ID);

        holder.cardView.setOnCardClickListener(new ReceiverCardView.CardViewOnClickListener() {
            @Override
            public void onCardViewClicked(ReceiverCardView cardView) {
                // The position is read at click time, so the right item is used even after the
                // list shifts.
                RadioStation station = getItems().get(holder.getAdapterPosition());
                clickListener.onRadioStationClicked(station, holder.getAdapterPosition());
            }
        });
        holder.cardView.setOnFocusGainedListener(new OnFocusGainedListener() {
            @Override
            public void onFocusGained(ReceiverCardView cardView) {
                vm.onCardFocused(holder.getAdapterPosition());
            }
        });

        // Uses the holder's adapter position rather than the position argument to mark the final
        // row.
        holder.cardView.setLastItem(holder.getAdapterPosition() == getItemCount() - 1);
    }

    @Override
    public EpisodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemTextBinding binding = ItemTextBinding.inflate(inflater, parent, false);
        return new EpisodeHolder(binding.stationCardview);
    }


    /**
     * Keeps the caller's list object itself, so later changes to it, including those from
     * addRadioStations, are shared with the caller.
     */
    void setRadioStations(List<RadioStation> radioStations) {
        mRadioStations = radioStations;
        notifyDataSetChanged();
    }

    static class EpisodeHolder extends RecyclerView.ViewHolder {

        ReceiverCardView cardView;

        EpisodeHolder(ReceiverCardView cardView) {
            super(cardView.getRootView());
            this.cardView = cardView;
        }
    }
}
