/*
 * Row holder with no fields of its own; it wraps the given view.
 */
package app.home.helpers;

import android.view.View;

import androidx.recyclerview.widget.d1_2;

public final class EmptyViewHolder extends d1_2 {
    public EmptyViewHolder(View view) {
        super(view);
    }
}
