/*
 * Shows blood-pressure measurements, one row each with pressure, pulse, date and hour. submitList
 * swaps in a copy of the given list, redraws all rows, then tells the listener whether the list is
 * empty. getList hands back the current list.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.R;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;

public class SeeMeasuresAdapter extends RecyclerView.Adapter<SeeMeasuresAdapter.ViewHolder> {

    private final Context mCtx;
    private final OnActionListener actionListener;
    private List<Measurement> mList = new ArrayList<>();

    public SeeMeasuresAdapter(Context ctx, OnActionListener listener) {
        this.mCtx = ctx;
        this.actionListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.adapter_measures, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Measurement measurement = mList.get(position);

        // The pressure string resource receives systolic then diastolic, so its placeholders must
        // take them in that order.
        holder.txtPressure.setText(mCtx.getString(R.string.adapter_measure_pressure, measurement.getSystolic(), measurement.getDiastolic()));
        holder.txtPulse.setText(mCtx.getString(R.string.adapter_measure_pulse, measurement.getPulseRate()));
        holder.txtDate.setText(measurement.getDateFormat());
        holder.txtHour.setText(measurement.getHourFormat());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the adapter's own list, not a copy; changing it without a notify call leaves the
     * shown rows out of step with the data.
     */
    public List<Measurement> getList() {
        return mList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void submitList(List<Measurement> list) {
        // Copies the list, so the caller may keep changing its own list without affecting the rows
        // shown.
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
        // Runs after the redraw is requested, so the listener sees the size of the list now shown.
        actionListener.onActionEmptyListener(mList.size() == 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtPressure;
        TextView txtPulse;
        TextView txtDate;
        TextView txtHour;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtPressure = itemView.findViewById(R.id.txtPressure);
            txtPulse = itemView.findViewById(R.id.txtPulse);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtHour = itemView.findViewById(R.id.txtHour);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }

    public interface OnActionListener {
        void onActionEmptyListener(Boolean empty);
    }


}
