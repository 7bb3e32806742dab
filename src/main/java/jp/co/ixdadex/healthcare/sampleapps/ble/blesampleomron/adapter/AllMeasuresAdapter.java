/*
 * Shows a list of patients in a RecyclerView and narrows it by name through a Filter. The
 * constructor copies the given patients into a master list and a displayed list. Binding, item
 * count and clicks all read the displayed list, while filtering reads the master list and refills
 * the displayed one. Returning patients get an extra status line with a regress date and a
 * different start-date text. The listener hears of clicks, and of whether the shown list is empty,
 * at construction and after each filter pass.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.R;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;

public class AllMeasuresAdapter extends RecyclerView.Adapter<AllMeasuresAdapter.PatientViewHolder> implements Filterable {

    private final Context mCtx;
    private final OnActionListener actionListener;
    private final List<Patient> patientList;
    private final ArrayList<Patient> listFiltered;
    private final ItemFilter mFilter;

    public AllMeasuresAdapter(Context ctx, OnActionListener listener, List<Patient> patientList) {
        this.mCtx = ctx;
        this.actionListener = listener;
        // Both lists are copies, so later changes to the caller's list do not appear here;
        // filtering only clears and refills listFiltered, never the master copy.
        this.patientList = new ArrayList<>(patientList);
        this.listFiltered = new ArrayList<>();
        listFiltered.addAll(patientList);
        this.mFilter = new ItemFilter();
        // Reports emptiness at once, before any row is bound, so the caller can show its empty
        // state from the start.
        this.actionListener.onActionEmptyListener(patientList.size() == 0);
    }

    @NonNull
    @Override
    public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.adapter_patient, parent, false);
        return new PatientViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PatientViewHolder holder, int position) {
        Patient patient = listFiltered.get(position);
        holder.txtName.setText(patient.getName());
        // Hidden first because holders are recycled; a holder last bound to a returning patient
        // would otherwise keep showing its status line.
        holder.txtStatus.setVisibility(View.GONE);
        String startDate;
        if (patient.isReturn()) {
            startDate = mCtx.getString(R.string.adapter_return_patient_start_date, patient.getStartedDateSimple());
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(mCtx.getString(R.string.adapter_return_patient_regress_date, patient.getRegressedDateFormat()));
        } else {
            startDate = mCtx.getString(R.string.adapter_patient_start_date, patient.getStartedDateFormat());
        }
        holder.txtStartDate.setText(startDate);
    }

    @Override
    public int getItemCount() {
        return listFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    class ItemFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            // An empty constraint matches every name, since contains("") is true: with 5 patients,
            // "" yields 5 results, while "an" keeps only names containing those letters in any
            // case.
            String filterString = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();

            final List<Patient> list = patientList;

            ArrayList<Patient> newList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                Patient patient = list.get(i);
                if (patient.getName().toLowerCase().contains(filterString)) {
                    newList.add(patient);
                }
            }

            results.values = newList;
            results.count = newList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            listFiltered.clear();
            // A null or empty constraint restores the full master list instead of the filtered
            // values; the empty flag still comes from the count that performFiltering produced.
            if (constraint != null && !constraint.equals("")) {
                listFiltered.addAll((ArrayList<Patient>) results.values);
            } else {
                listFiltered.addAll(patientList);
            }
            actionListener.onActionEmptyListener(results.count == 0);
            notifyDataSetChanged();
        }
    }

    class PatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtName;
        TextView txtStartDate;
        TextView txtStatus;

        public PatientViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            txtStartDate = itemView.findViewById(R.id.txtStartDate);
            txtStatus = itemView.findViewById(R.id.txtStatus);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row can be tapped while it is being removed or rebound; NO_POSITION means there is
            // no item to look up, so the click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Patient patient = listFiltered.get(getAdapterPosition());
            actionListener.onActionClickListener(patient);
        }
    }

    public interface OnActionListener {
        void onActionClickListener(Patient patient);

        void onActionEmptyListener(Boolean empty);
    }
}
