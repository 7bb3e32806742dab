/*
 * Shows a closing dialog with a close icon and a finish button. The close icon only dismisses the
 * dialog, while finish dismisses it and starts FirstActivity with flags that clear the activities
 * above it. The style is applied in onCreate, the window is made transparent and title-less in
 * onCreateView, and onResume sizes the window and centres it on the screen.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class FinishDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which happens before onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_finish, container, false);

        getDialog().setTitle("About DialogFragment");

        Button iconButton = view.findViewById(R.id.ic_close);
        Button btnFinish = view.findViewById(R.id.buttonConfigEmail);

        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionClose();
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionClose();
                // FirstActivity.newInstance sets CLEAR_TOP and NEW_TASK, so the app returns to
                // that home screen instead of stacking a new copy above the current flow.
                startActivity(FirstActivity.newInstance(getContext()));
            }
        });

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Replacing the window background with a transparent drawable leaves only what the
            // inflated layout draws visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return view;
    }

    private void actionClose() {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizing happens here, once the dialog window exists, and is applied again on every
        // resume.
        Window window = getDialog().getWindow();
        Point size = new Point();

        window.getWindowManager().getDefaultDisplay().getSize(size);

        // Sizes the window to 95% of the display width and 70% of its height, with decimals cut
        // off: a 1080 x 1920 display gives 1026 x 1344.
        window.setLayout((int) (size.x * 0.95), (int) (size.y * 0.70));
        window.setGravity(Gravity.CENTER);
    }
}
