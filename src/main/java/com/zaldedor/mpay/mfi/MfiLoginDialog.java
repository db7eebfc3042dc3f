/*
 * Asks for MFI credentials in an untitled dialog, prefilling the saved username and offering the
 * saved password from configuration as a hint. When OK is tapped, onClick picks the password to
 * pass on, optionally writes both values back to configuration, and hands them to the subclass
 * through onOk. The dialog is dismissed before any of this runs, so failures are reported only by
 * toast and log.
 */
package com.zaldedor.mpay.mfi;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.view.StoredValueWithHintEditText;

public abstract class MfiLoginDialog extends Dialog implements View.OnClickListener {

    private final EditText loginView;
    private final StoredValueWithHintEditText passView;
    private final Button okButton;
    private final CheckBox saveCheckBox;
    private String mfiUsernameSetting;
    private String mfiPasswordSetting;

    public MfiLoginDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(context).inflate(R.layout.mfi_login_dialog, null);
        setContentView(view);
        loginView = (EditText) view.findViewById(R.id.login);
        passView = (StoredValueWithHintEditText) view.findViewById(R.id.password);
        okButton = (Button) view.findViewById(R.id.okButton);
        saveCheckBox = (CheckBox) view.findViewById(R.id.saveCheckBox);
        passView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        okButton.setOnClickListener(this);

        this.mfiUsernameSetting = SConf.getString("MPAY_MFI_USERNAME");
        this.mfiPasswordSetting = SConf.getString("MPAY_MFI_PASSWORD");

        // Prefill the saved username and, if present, offer the saved password as hint
        if (!TextUtils.isEmpty(mfiUsernameSetting)) {
            loginView.setText(mfiUsernameSetting);

            if (!TextUtils.isEmpty(mfiPasswordSetting)) {
                passView.setStoredValueWithHint(mfiPasswordSetting, R.string.mfi_login_dialog_saved_password);
            }
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Stays empty when the field is blank and no stored value is kept, so onOk then receives
        // an empty password.
        String encryptedPassword = "";

        try {
            // A kept stored value is what onClick saved earlier, already in the form handed to
            // onOk, so it is not encrypted a second time.
            if (passView.shouldUseStoredValue()) {
                encryptedPassword = passView.getStoredValue();
            } else {
                if (!"".equals(passView.getText().toString())) {
                    // the user has filled out a new password which has not been stored before
                    encryptedPassword = SmopaUtils.getEncryptedPassword(passView.getText().toString());
                }
            }

            // Saving has its own try so that a failed write shows a toast but still lets the login
            // continue through onOk.
            if (saveCheckBox.isChecked()) {
                try {
                    SConf.set("MPAY_MFI_USERNAME", loginView.getText().toString(), SConf.TYPE_STRING);
                    SConf.set("MPAY_MFI_PASSWORD", encryptedPassword, SConf.TYPE_STRING);
                } catch (Exception e) {
                    SmopaSimpleAlert.showToastActionFailed(getContext());
                    SLog.e(e);
                }
            }

            onOk(loginView.getText().toString(), encryptedPassword);
        } catch (Exception e) {
            // Covers failures from encryption and from onOk; since the dialog is already gone,
            // only a toast and the log report them.
            SLog.e(e);
            SmopaSimpleAlert.showToastActionFailed(getContext());
        }
    }

    /**
     * Receives the typed username and the encrypted, stored or empty password; subclasses perform
     * the actual login with them.
     */
    public abstract void onOk(String username, String encryptedPassword);

}
