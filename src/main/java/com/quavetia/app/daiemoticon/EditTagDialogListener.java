/*
 * Positive-button handler for the tag edit dialog. It reads the dialog's EditText, saves the text
 * through EmoticonOverlay.updateCustomEmoticon for this position, shows it on the grid cell and
 * refreshes the cell's ItemTag.
 */
package com.quavetia.app.daiemoticon;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

final class EditTagDialogListener implements DialogInterface.OnClickListener {
    final EmoticonOverlay overlay;
    final View view;
    final int position;
    final TextView textView;

    EditTagDialogListener(EmoticonOverlay overlay, View view, int position, TextView textView) {
        this.overlay = overlay;
        this.view = view;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        String text = ((EditText)view.findViewById(R.id.edittext)).getText().toString();
        EmoticonOverlay.updateCustomEmoticon(text, true, position);
        textView.setText(text);
        ItemTag tag = (ItemTag)textView.getTag();
        // An empty entry marks the cell as blank again, so EmoticonClickListener opens the edit
        // dialog on the next tap instead of copying.
        tag.hasText = !text.equals("");
        textView.setTag(tag);
    }
}
