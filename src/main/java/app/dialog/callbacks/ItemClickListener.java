package app.dialog.callbacks;

import android.view.View;

// Interfaccia per gestire il click sugli elementi
public interface ItemClickListener {
    /**
     * Single-method interface, so a lambda can serve as listener.
     */
    void onItemClick(View view, int position);
}
