/*
 * Shows a dialog whose close and back buttons both just dismiss it, and whose third button
 * dismisses it and opens ConfigEmailActivity. onCreate applies the dialog style, onCreateView
 * wires the buttons and clears the window background and title, and onResume sizes the window each
 * time the dialog returns to the screen.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron;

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

import androidx.fragment.app.DialogFragment;

public class ConfigEmailDialogFragment extends DialogFragment {

    /**
     * Empty public constructor, which Android needs in order to recreate the fragment, for example
     * after a configuration change.
     */
    public ConfigEmailDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which happens before onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_config_email, container, false);
        getDialog().setTitle("About DialogFragment");

        Button btnClose = view.findViewById(R.id.ic_close);
        Button btnBack = view.findViewById(R.id.button_back);
        Button btnConfigEmail = view.findViewById(R.id.buttonConfigEmail);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                actionClose();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionClose();
            }
        });

        btnConfigEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog first, then starts the e-mail screen from the fragment's
                // context.
                actionClose();
                startActivity(ConfigEmailActivity.newInstance(getContext()));
            }
        });
        if (getDialog() != null ) {
            if (getDialog().getWindow() != null) {
                // A transparent window background, so only the layout's own drawing shows.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        return view;
    }

    private void actionClose(){
        this.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // Size the dialog to 95% of the screen width and 80% of its height
        window.setLayout((int) (size.x * 0.95), (int) (size.y * 0.8));
        // With the sizes above, a 1080x1920 screen gives a 1026x1536 window, which is then
        // centred.
        window.setGravity(Gravity.CENTER);
    }
}
