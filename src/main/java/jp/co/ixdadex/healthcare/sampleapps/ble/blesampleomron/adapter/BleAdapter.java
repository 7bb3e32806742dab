/*
 * Lists discovered BLE peripherals and shows each one's connection state. Callers replace the
 * whole list with submitList, change one row's state with updateState, and use checkItemLoading to
 * ask whether any connection attempt is in progress. Each row's look is rebuilt in
 * onBindViewHolder from the state stored on the peripheral object itself. Taps pass the peripheral
 * and its position to the listener, which also hears whether the list is empty after every submit.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.R;
import jp.co.ixdadex.healthcare.samplelibs.ble.blenativewrapper.DiscoverPeripheral;

public class BleAdapter extends RecyclerView.Adapter<BleAdapter.BleViewHolder> {

    private final Context mCtx;
    private final OnActionListener actionListener;

    private List<DiscoverPeripheral> mList = new ArrayList<>();

    public BleAdapter(Context ctx, OnActionListener listener) {
        this.mCtx = ctx;
        this.actionListener = listener;
    }

    @NonNull
    @Override
    public BleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.adapter_connection, parent, false);
        return new BleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BleViewHolder holder, int position) {

        DiscoverPeripheral item = mList.get(position);
        holder.txtName.setText(item.getLocalName());
        // Resets colors and hides the icon and spinner before the switch, because a recycled
        // holder may still show the look of a LOADING or SELECTED row.
        holder.txtStatus.setTextColor(ContextCompat.getColor(mCtx, R.color.colorAccent));
        holder.mCard.setStrokeColor(ContextCompat.getColor(mCtx, R.color.white));
        holder.icActive.setVisibility(View.GONE);
        holder.pbLoading.setVisibility(View.GONE);

        // Each case changes only what differs from those defaults: NONE shows the tap prompt,
        // LOADING shows the spinner, SELECTED adds the accent stroke and icon, and FAIL turns the
        // text red.
        switch (item.getSelected()) {
            case NONE:
                holder.txtStatus.setText("Toque para conectar");
                break;

            case LOADING:
                holder.pbLoading.setVisibility(View.VISIBLE);
                holder.txtStatus.setText("Aguarde. Conectando.");
                break;

            case SELECTED:
                holder.mCard.setStrokeColor(ContextCompat.getColor(mCtx, R.color.colorAccent));
                holder.icActive.setVisibility(View.VISIBLE);
                holder.txtStatus.setText("Equipamento conectado com sucesso");
                break;

            case FAIL:
                holder.txtStatus.setTextColor(ContextCompat.getColor(mCtx, R.color.red));
                holder.txtStatus.setText("Falhou ao tentar conectar. Tente novamente");
                break;
        }
    }

    /**
     * Writes the state onto the peripheral object held in the list, so the next bind of that row
     * reads it; the item is passed as the change payload. The size check only skips an empty list,
     * so position must still be in range.
     */
    public void updateState(int position, DiscoverPeripheral.States states) {
        if (mList.size() > 0) {
            DiscoverPeripheral item = mList.get(position);
            item.setSelected(states);
            notifyItemChanged(position, item);
        }
    }

    /**
     * Returns true as soon as one row is LOADING: states NONE, LOADING, FAIL give true, while an
     * empty list or one with no LOADING row gives false.
     */
    public boolean checkItemLoading() {
        if (getItemCount() > 0) {
            for (int index = 0; index < mList.size(); index++) {
                DiscoverPeripheral discover = mList.get(index);
                if (discover.getSelected() == DiscoverPeripheral.States.LOADING) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void submitList(List<DiscoverPeripheral> list) {
        // Copies the list, so later edits to the caller's list do not change rows without a new
        // submit.
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
        actionListener.onActionEmptyListener(mList.size() == 0);
    }
    
    public DiscoverPeripheral getItem(int position) {
        return mList.get(position);
    }

    class BleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtName;
        TextView txtStatus;
        MaterialCardView mCard;
        ImageView icActive;
        ProgressBar pbLoading;

        public BleViewHolder(@NonNull View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            mCard = itemView.findViewById(R.id.cardBluetooth);
            icActive = itemView.findViewById(R.id.icActive);
            pbLoading = itemView.findViewById(R.id.pbLoading);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            DiscoverPeripheral item = mList.get(getAdapterPosition());
            actionListener.onActionClickListener(item, getAdapterPosition());
        }
    }

    public interface OnActionListener {
        void onActionClickListener(DiscoverPeripheral discoverPeripheral, int position);

        void onActionEmptyListener(Boolean empty);
    }
}
