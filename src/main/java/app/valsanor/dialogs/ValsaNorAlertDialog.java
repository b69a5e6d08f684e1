package app.valsanor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.valsanor.R;

/**
 * The app's alert: a title, a message, OK and an optional cancel button. setTitleAndMessage is
 * called after show(). OK dismisses and then runs the callback; cancel only dismisses.
 */
public class ValsaNorAlertDialog extends Dialog {

    public ValsaNorAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
    }

    public void setTitleAndMessage(String title, String message, boolean showCancel, Runnable onOk) {
        ((TextView) findViewById(R.id.alert_title)).setText(title);
        ((TextView) findViewById(R.id.alert_message)).setText(message);
        View cancel = findViewById(R.id.alert_btn_cancel);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> dismiss());
        findViewById(R.id.alert_btn_ok).setOnClickListener(v -> {
            dismiss();
            onOk.run();
        });
    }
}
