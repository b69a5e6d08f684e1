package app.valsanor.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import app.valsanor.R;

/**
 * Tells the user that the aircraft takes off now. OK closes it.
 */
public class TakeOffDialog extends Dialog {

    public TakeOffDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_take_off);
        findViewById(R.id.take_off_btn_ok).setOnClickListener(v -> dismiss());
    }
}
