package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the support library's alert dialog builder, handing on to android.app.AlertDialog.Builder.
 */
public class o {
    private final AlertDialog.Builder builder;

    public o(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** Sets the title. */
    public o a(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    /** Sets the dialog's content view. */
    public o b(View view) {
        builder.setView(view);
        return this;
    }

    /** Sets the positive button. */
    public o a(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /** Builds and shows the dialog. */
    public AlertDialog c() {
        return builder.show();
    }
}
