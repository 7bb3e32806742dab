/*
 * Declares the contract between the send screen and its presenter: the presenter sends a patient's
 * measurements with an email, and the view shows progress, alerts or success.
 */
package jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.util;

import java.util.List;

import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Measurement;
import jp.co.ixdadex.healthcare.sampleapps.ble.blesampleomron.data.model.Patient;

public interface SendDataInterface {

    interface View {
        void showSuccess();
        void showProgress(boolean show);
        void showAlert(String message);

    }

    interface Presenter {
        void sendData(Patient patient, List<Measurement> measurements, String email);
    }
}
