/*
 * Drives a four-step progress header inside a given layout. setStep and setTextStep only store
 * state, starting at First with no text, and nothing changes on screen until show is called. show
 * hides every step label, then shows the current one, sets the bar to 25, 50, 75 or 100, and
 * styles each index circle as done, current or pending.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.R;

public class StepsUtil {

    /**
     * View references are looked up once, when the object is built.
     */
    private ItemView mView;
    private Step currentStep = Step.First;
    private Context context;
    /**
     * When it is not null, this text replaces the label of whichever step is shown. It stays set
     * for later steps until it is changed.
     */
    private String currentStepText;


    public StepsUtil(View root) {
       this.context = root.getContext();
        mView = new ItemView(root);
    }

    public void setStep (Step step){
        this.currentStep = step;
    }

    public void setTextStep (String text){
        this.currentStepText = text;
    }

    public void show(){
        updateStep();
    }

    private void updateStep() {
        // Every label is hidden first, so only the current step's label stays visible.
        mView.stepOne.setVisibility(View.GONE);
        mView.stepTwo.setVisibility(View.GONE);
        mView.stepThree.setVisibility(View.GONE);
        mView.stepFour.setVisibility(View.GONE);

        switch (currentStep){
            case First:
                // Progress grows by 25 per step, so a step's position times 25 gives its value.
                mView.pdStepper.setProgress(25);
                mView.stepOne.setVisibility(View.VISIBLE);
                enabled(mView.indexOne);
                disabled(mView.indexSecond);
                disabled(mView.indexThird);
                disabled(mView.indexFourth);
                if(this.currentStepText != null){
                    mView.stepOne.setText(this.currentStepText);
                }
                break;
            case Second:
                mView.pdStepper.setProgress(50);
                mView.stepTwo.setVisibility(View.VISIBLE);
                // Earlier indices lose their number and get a check mark; the current index uses
                // the primary circle and later ones the secondary circle.
                success(mView.indexOne);
                enabled(mView.indexSecond);
                disabled(mView.indexThird);
                disabled(mView.indexFourth);
                if(this.currentStepText != null){
                    mView.stepTwo.setText(this.currentStepText);
                }
                break;
            case Third:
                mView.pdStepper.setProgress(75);
                mView.stepThree.setVisibility(View.VISIBLE);
                success(mView.indexOne);
                success(mView.indexSecond);
                enabled(mView.indexThird);
                disabled(mView.indexFourth);
                if(this.currentStepText != null){
                    mView.stepThree.setText(this.currentStepText);
                }
                break;
            case Fourth:
                mView.pdStepper.setProgress(100);
                mView.stepFour.setVisibility(View.VISIBLE);
                success(mView.indexOne);
                success(mView.indexSecond);
                success(mView.indexThird);
                enabled(mView.indexFourth);
                if(this.currentStepText != null){
                    mView.stepFour.setText(this.currentStepText);
                }
                break;
        }
    }

    /**
     * Pending and current circles differ only by background drawable; their text and icons are
     * left unchanged.
     */
    private void disabled(TextView txt) {
        txt.setBackgroundResource(R.drawable.bg_circle_secundary);
    }

    private void enabled(TextView txt) {
        txt.setBackgroundResource(R.drawable.bg_circle_primary);
    }

    private void success (TextView txt) {
        // Converts 3 dp to pixels with rounding. At density 2.0, 3 * 2 + 0.5 = 6.5, which
        // truncates to 6 px of right padding.
        float scale = context.getResources().getDisplayMetrics().density;
        txt.setText("");
        // The check icon is drawn on the right at its intrinsic size, in place of the index number
        // cleared above.
        txt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_check,0);
        txt.setPadding(0,0, (int) (3 * scale + 0.5f),0);
    }

    /**
     * findViewById returns null for an id missing from the layout, so updateStep would then throw
     * a NullPointerException on that field.
     */
    class ItemView{
        ProgressBar pdStepper;

        TextView stepOne, stepTwo, stepThree, stepFour;
        TextView indexOne, indexSecond, indexThird, indexFourth;

        public ItemView(View root) {
            pdStepper = root.findViewById(R.id.pdStepper);

            stepOne = root.findViewById(R.id.stepOne);
            stepTwo = root.findViewById(R.id.stepTwo);
            stepThree = root.findViewById(R.id.stepThree);
            stepFour = root.findViewById(R.id.stepFour);

            indexOne = root.findViewById(R.id.txtIndexOne);
            indexSecond = root.findViewById(R.id.txtIndexSecond);
            indexThird = root.findViewById(R.id.txtIndexThree);
            indexFourth = root.findViewById(R.id.txtIndexFour);
        }
    }

    /**
     * The order of the constants matches the cases and progress values in updateStep.
     */
    public enum Step {
        First, Second, Third, Fourth
    }
}
