/*
 * Shows patients and narrows them by name. It keeps two lists: patientList holds every patient and
 * listFiltered holds those shown. Neither list exists until submitList runs, so getItemCount
 * reports 0 before that, and addItem and filtering need submitList to have been called first. The
 * listener is the Context itself, cast at construction; it gets clicks, plus an empty flag after
 * each submit, add and filter pass.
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

public class PatientAdapter extends RecyclerView.Adapter<PatientAdapter.PatientViewHolder> implements Filterable {

    private ArrayList<Patient> patientList;
    private final Context mCtx;
    private final OnActionListener actionListener;
    private final ItemFilter mFilter;
    private ArrayList<Patient> listFiltered;

    public PatientAdapter(Context ctx) {
        this.mCtx = ctx;
        // The context must implement OnActionListener, or this cast throws ClassCastException.
        this.actionListener = (OnActionListener) ctx;
        this.mFilter = new ItemFilter();
    }

    @NonNull
    @Override
    public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.adapter_patient, parent, false);
        return new PatientViewHolder(view);
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull PatientViewHolder holder, int position) {
        Patient patient = listFiltered.get(position);
        holder.txtName.setText(patient.getName());
        holder.txtStartDate.setText(mCtx.getString(R.string.adapter_patient_start_date, patient.getStartedDateFormat()));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void submitList(List<Patient> list) {
        patientList = new ArrayList<>(list);
        // Both lists are rebuilt as fresh copies on each submit, so the previous filter result is
        // dropped and every patient shows again.
        listFiltered = new ArrayList<>();
        listFiltered.addAll(list);
        actionListener.onActionEmptyListener(list.size() == 0);
        notifyDataSetChanged();
    }

    public void addItem(Patient patient) {
        // The new patient goes to the top of both lists and is shown whatever the current filter
        // text is; the next filter pass checks it against the name like any other.
        patientList.add(0, patient);
        listFiltered.add(0, patient);
        notifyItemInserted(0);
        actionListener.onActionEmptyListener(listFiltered.size() == 0);
    }

    @Override
    public int getItemCount() {
        // listFiltered is null until the first submitList, and 0 keeps RecyclerView from binding
        // any row before then.
        return listFiltered != null ? listFiltered.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    class ItemFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {

            // Matches on a lowercase substring, so "ana" keeps both "Ana" and "Mariana"; an empty
            // string keeps everyone.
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
            // A null or empty constraint shows the full patientList again rather than the filter's
            // result.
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

        public PatientViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.txtName);
            txtStartDate = itemView.findViewById(R.id.txtStartDate);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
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
