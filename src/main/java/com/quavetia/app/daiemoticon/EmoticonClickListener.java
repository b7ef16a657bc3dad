/*
 * Tap handler for emoticon cells. A cell with text copies that text through the overlay. An empty
 * cell is stored as overlay.selectedView and, if its ItemTag is editable, opens the edit dialog
 * for the tag's index.
 */
package com.quavetia.app.daiemoticon;

import android.view.View;
import android.widget.TextView;

final class EmoticonClickListener implements View.OnClickListener {
    final EmoticonOverlay overlay;

    EmoticonClickListener(EmoticonOverlay overlay) {
        super();
        this.overlay = overlay;
    }

    @Override
    public final void onClick(View view) {
        TextView textView = (TextView)view;
        String text = textView.getText().toString();
        if (text.equals("")){
            overlay.selectedView = textView;
            // Every tapped view must carry an ItemTag, or this cast throws.
            ItemTag tag = (ItemTag)overlay.selectedView.getTag();
            if(tag.editable) {
                overlay.showEditDialog(tag.index, overlay.selectedView);
            }
        } else {
            overlay.copyToClipboard(text);
        }
    }
}
