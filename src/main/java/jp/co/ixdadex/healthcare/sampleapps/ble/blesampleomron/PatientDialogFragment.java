/*
 * Shows a name form as a dialog. onAttach takes the host as the listener, onCreateView builds the
 * form and wires its buttons, and onResume sizes the window. The host drives the rest: it gets the
 * name, switches the state to LOADING while it saves, and then calls actionClose.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Registers a patient by name. Register hands the name to the activity, which must implement
 * OnActionListener, shows LOADING while it saves and closes the dialog with actionClose.
 */
public class PatientDialogFragment extends DialogFragment {

    private OnActionListener mListener;
    private Button mBtnRegister;
    private ProgressBar mPbLoading;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnActionListener.
        mListener = (OnActionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_patient, container, false);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog);

        final EditText edtName = view.findViewById(R.id.edtName);
        mBtnRegister = view.findViewById(R.id.btnRegister);
        mPbLoading = view.findViewById(R.id.pbLoading);

        view.findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionClose();
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edtName.getText().toString().trim();
                // An empty or whitespace-only name does nothing and shows no message.
                if (!name.isEmpty()) {
                    mListener.onRegisterPatient(name);
                }
            }
        });

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window lets the layout's own background show, and the no-title feature
            // removes the dialog's title bar.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    /**
     * LOADING shows the progress in place of the register button.
     */
    public void updateState(States state) {
        // Any other state, NONE included, shows the button again.
        boolean loading = state == States.LOADING;
        mPbLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        mBtnRegister.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public void actionClose() {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the fragment is shown as a dialog; otherwise getDialog() is null here.
        Window window = getDialog().getWindow();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // The width is 95% of the screen, for example 1080 px becomes 1026 px, and the height
        // follows the content.
        window.setLayout((int) (size.x * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public enum States {
        NONE, LOADING
    }

    public interface OnActionListener {
        void onRegisterPatient(String name);
    }
}
